/*
 * Part of the stand-in backend (see Backend): the endpoints of the wallet screens. Balances live on
 * the user record in cents; the price lists, refund records and red-packet history live under the
 * state's "wallet" key. Per-user fields added here (deposit, creditStatus, vipExpireTime, ...) may be
 * absent and then read as 0; the base part's payment notify sets them through settle().
 */
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.ZoneId;
import java.util.Collections;
import java.util.List;

import static stub.backend.Backend.yuan;

final class WalletEndpoints {

    /** Rows per page of the paged lists (the screens take a shorter page as the last one). */
    static final int PAGE = 10;

    static void register(Backend b) {
        b.on("user/recharge/item", req -> {
            JsonObject user = req.user();
            if (Backend.num(user, "status") == 0) {
                return b.fail(416, "充值前请先完成实名认证");
            }
            JsonObject data = new JsonObject();
            data.addProperty("flag", wallet(b).get("rechargeFlag").getAsBoolean());
            data.addProperty("content", Backend.str(wallet(b), "rechargeContent"));
            data.add("list", wallet(b).getAsJsonArray("rechargeItems"));
            return b.ok(data);
        });
        b.on("user/recharge/refund", req -> {
            JsonObject user = req.user();
            long refundable = Backend.num(user, "normalBalance");
            if (refundable <= 0) {
                return b.fail(400, "没有可退的充值余额");
            }
            user.addProperty("normalBalance", 0);
            user.addProperty("balance", Backend.num(user, "balance") - refundable);
            addRefund(b, user, refundable, "余额退款");
            return b.ok(null);
        });
        // deposit: user status 3 = paid, 5 = refund requested; otherwise not paid
        b.on("user/credit/price", req -> {
            JsonObject user = req.user();
            long status = Backend.num(user, "status");
            JsonObject data = new JsonObject();
            long deposit = status == 3 ? Backend.num(user, "deposit") : Backend.num(wallet(b), "depositPrice");
            data.addProperty("price", deposit / 100.0);
            data.addProperty("payNum", Backend.str(user, "depositOrderNo"));
            data.addProperty("createDate", Backend.num(user, "depositDate"));
            data.addProperty("payWay", Backend.num(user, "depositPayWay"));
            data.addProperty("userGather", false);
            JsonObject reply = b.ok(data);
            reply.addProperty("code", status == 3 ? 201 : status == 5 ? 202 : 200);
            reply.addProperty("msg", status == 3 ? "押金已缴纳" : status == 5 ? "押金退款中" : "未缴纳押金");
            return reply;
        });
        b.on("user/credit/refund", req -> {
            JsonObject user = req.user();
            if (Backend.num(user, "status") != 3) {
                return b.fail(400, "您没有可退的押金");
            }
            if (hasUnpaidOrder(b, user)) {
                return b.fail(412, "您有未支付的订单，请先支付");
            }
            user.addProperty("status", 5);
            addRefund(b, user, Backend.num(user, "deposit"), "押金退款");
            return b.ok(null);
        });
        // credit deposit: creditStatus 1 (or absent) = unpaid, 2 = paid, 3 = returned
        b.on("user/credit/recharge", req -> b.ok(credit(b, req.user())));
        b.on("user/emsure/refund", req -> {
            JsonObject user = req.user();
            if (creditStatus(user) != 2) {
                return b.fail(400, "没有可退还的信用金");
            }
            user.addProperty("creditStatus", 3);
            addRefund(b, user, Backend.num(user, "creditAmount"), "信用金退款");
            return b.ok(credit(b, user));
        });
        // red packets of the red-packet bikes (redcarBalance)
        b.on("user/withdraw/cash", req -> {
            JsonObject user = req.user();
            req.need("code");
            long amount = Backend.num(user, "redcarBalance");
            if (amount < 1000) {
                return b.fail(400, "红包余额满10元才可以提现");
            }
            user.addProperty("redcarBalance", 0);
            addRed(b, user, 5, amount, "提现到微信");
            return b.ok(null);
        });
        b.on("", req -> {
            JsonObject user = req.user();
            long amount = Backend.num(user, "redcarBalance");
            if (amount <= 0) {
                return b.fail(400, "红包余额为0");
            }
            user.addProperty("redcarBalance", 0);
            user.addProperty("redPacketBalance", Backend.num(user, "redPacketBalance") + amount);
            addRed(b, user, 5, amount, "转入骑行账户");
            return b.ok(null);
        });
        b.on("user/red/detail", req -> b.ok(Backend.toArray(Backend.page(list(b, "redDetails", req.user()), req.param("page"), PAGE))));
        b.on("user/refund/list", req -> b.ok(Backend.toArray(Backend.page(list(b, "refunds", req.user()), req.param("page"), PAGE))));
        // VIP annual card: a member while vipExpireTime lies ahead
        b.on("user/member/info", req -> {
            JsonObject user = req.user();
            JsonObject data = new JsonObject();
            data.addProperty("templateMoney", Backend.num(wallet(b), "vipPrice") / 100);
            data.addProperty("type", Backend.num(user, "vipExpireTime") > System.currentTimeMillis() ? 1 : 0);
            data.addProperty("payMethod", Backend.num(user, "vipPayMethod"));
            data.addProperty("buyTime", Backend.num(user, "vipBuyTime"));
            data.addProperty("expireTime", Backend.num(user, "vipExpireTime"));
            return b.ok(data);
        });
        b.on("user/member/recharge", req -> {
            JsonObject user = req.user();
            int payMethod = Integer.parseInt(req.need("payMethod"));
            long price = Backend.num(wallet(b), "vipPrice");
            if (Math.round(Double.parseDouble(req.need("amount")) * 100) != price) {
                return b.fail(400, "金额不正确");
            }
            JsonObject order = new JsonObject();
            order.addProperty("orderNo", "VIP" + b.newId());
            order.addProperty("userId", Backend.str(user, "id"));
            order.addProperty("amount", price);
            order.addProperty("payMethod", payMethod);
            order.addProperty("subject", req.param("subject"));
            order.addProperty("paid", false);
            list(b, "vipOrders").add(order);
            return b.ok(payString(b, order, payMethod));
        });
    }

    /** Settles a paid VIP (wallet.vipOrders), DEPOSIT or CREDIT order on its user. */
    static void settle(Backend b, JsonObject user, JsonObject order) {
        long now = System.currentTimeMillis();
        if (order.has("orderNo")) {
            // a year's membership, from a running expiry on
            long from = Math.max(now, Backend.num(user, "vipExpireTime"));
            user.addProperty("vipBuyTime", now);
            user.addProperty("vipPayMethod", Backend.num(order, "payMethod"));
            user.addProperty("vipExpireTime", Instant.ofEpochMilli(from).atZone(ZoneId.systemDefault()).plusYears(1).toInstant().toEpochMilli());
        } else if ("DEPOSIT".equals(Backend.str(order, "orderType"))) {
            user.addProperty("status", 3);
            user.addProperty("deposit", Backend.num(order, "amount"));
            user.addProperty("depositOrderNo", Backend.str(order, "payNo"));
            user.addProperty("depositDate", now);
            // as payMethod: 1 WeChat, 2 Alipay
            user.addProperty("depositPayWay", "alipay".equals(Backend.str(order, "channel")) ? 2 : 1);
        } else if ("CREDIT".equals(Backend.str(order, "orderType"))) {
            user.addProperty("creditStatus", 2);
            user.addProperty("creditAmount", Backend.num(order, "amount"));
        }
    }

    /** The string handed to the payment SDK: WeChat (1) takes a JSON, Alipay (2) an order string. */
    private static String payString(Backend b, JsonObject order, int payMethod) {
        String orderNo = Backend.str(order, "orderNo");
        if (payMethod == 1) {
            // The prepay id, nonce and sign here are built from the order number and amount, not
            // issued by WeChat Pay. The Alipay string below carries no signature, unlike real SDK
            // order strings. No payment provider is involved.
            JsonObject wx = new JsonObject();
            wx.addProperty("prepayId", "wx" + orderNo);
            wx.addProperty("nonceStr", Backend.md5(orderNo).substring(0, 16));
            wx.addProperty("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
            wx.addProperty("sign", Backend.md5(orderNo + Backend.num(order, "amount")));
            return b.gson.toJson(wx);
        }
        return "out_trade_no=\"" + orderNo + "\"&subject=\"" + Backend.str(order, "subject")
                + "\"&total_fee=\"" + yuan(Backend.num(order, "amount")) + "\"";
    }

    static JsonObject wallet(Backend b) {
        return b.obj("wallet");
    }

    private static JsonArray list(Backend b, String key) {
        return Backend.array(wallet(b), key);
    }

    /** The user's rows of a wallet list, newest first. */
    private static List<JsonObject> list(Backend b, String key, JsonObject user) {
        List<JsonObject> rows = Backend.mine(wallet(b), key, Backend.str(user, "id"));
        Collections.reverse(rows);
        return rows;
    }

    private static void addRefund(Backend b, JsonObject user, long cents, String orderType) {
        JsonObject row = new JsonObject();
        row.addProperty("userId", Backend.str(user, "id"));
        row.addProperty("applyAmount", yuan(cents));
        row.addProperty("createDate", System.currentTimeMillis());
        row.addProperty("orderType", orderType);
        row.addProperty("status", 20);
        row.addProperty("statusDesc", "退款中");
        list(b, "refunds").add(row);
    }

    /** type 1 = a red packet received, 5 = money taken out. */
    private static void addRed(Backend b, JsonObject user, int type, long cents, String status) {
        JsonObject row = new JsonObject();
        row.addProperty("id", b.newId());
        row.addProperty("userId", Backend.str(user, "id"));
        row.addProperty("type", type);
        row.addProperty("status", status);
        row.addProperty("amount", yuan(cents));
        row.addProperty("createDate", System.currentTimeMillis());
        list(b, "redDetails").add(row);
    }

    private static long creditStatus(JsonObject user) {
        long status = Backend.num(user, "creditStatus");
        return status == 0 ? 1 : status;
    }

    private static JsonObject credit(Backend b, JsonObject user) {
        JsonObject data = new JsonObject();
        data.addProperty("payCreditAmount", Backend.num(wallet(b), "creditPrice"));
        data.addProperty("creditAmount", Backend.num(user, "creditAmount"));
        data.addProperty("payStatus", creditStatus(user));
        return data;
    }

    /** An unpaid order (the base screens' "unpaidOrders", a debt left by a ride) blocks the deposit refund. */
    private static boolean hasUnpaidOrder(Backend b, JsonObject user) {
        JsonElement orders = b.obj("base").get("unpaidOrders");
        if (orders != null && orders.isJsonArray()) {
            for (JsonElement e : orders.getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                if (Backend.str(user, "id").equals(Backend.str(o, "userId"))
                        && !(o.has("paid") && o.get("paid").getAsBoolean())) {
                    return true;
                }
            }
        }
        return false;
    }
}
