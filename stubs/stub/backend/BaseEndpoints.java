/*
 * Part of the stand-in backend (see Backend): the endpoints of the base screens. The real-name
 * check, the user's unpaid order, and the pay orders that the Alipay and WeChat stand-ins take.
 * Nothing is paid until the notify entry (alipay/pay/notify, wechat/pay/notify) is called, as the
 * payment provider would; here only a test calls it. It settles recharge and unpaid-order payments
 * here, VIP, deposit and credit orders in the wallet part.
 */
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;

/**
 * Registers the base screens' endpoints on a Backend and keeps their records under the state's
 * "base" object (payOrders, unpaidOrders), while also reading and changing "users", the "wallet"
 * part and the "ride" part. An apply endpoint must run first: newPayOrder records an unpaid pay
 * order, and the endpoint answers with that channel's payload. The shared notify endpoint later
 * finds the order by its number, marks it paid once and credits the user. An order tied to an
 * order number clears that unpaid order or the user's ride debt, a recharge adds to the balances,
 * and anything else is passed to WalletEndpoints.settle.
 */
final class BaseEndpoints {

    static void register(Backend b) {
        b.on("user/auth/name", req -> {
            JsonObject u = req.user();
            String name = req.need("name").trim();
            // Upper-casing here lets a lower-case x check digit pass validIdCard.
            String idCard = req.need("idCard").trim().toUpperCase();
            if (!validIdCard(idCard)) {
                throw new Backend.Fail(400, "身份证号码有误");
            }
            for (JsonElement e : b.list("users")) {
                JsonObject other = e.getAsJsonObject();
                // Identity comparison is enough: user() returns the very object held in the users
                // array, so only other users holding this ID number are refused.
                if (other != u && idCard.equals(Backend.str(other, "idCard"))) {
                    throw new Backend.Fail(400, "该身份证已被认证");
                }
            }
            u.addProperty("realName", name);
            u.addProperty("idCard", idCard);
            u.addProperty("status", 1);
            return b.ok(null);
        });

        b.on("user/order/unpay", req -> {
            JsonObject u = req.user();
            // A stored unpaid order takes precedence; the user's ride debt is offered only when
            // there is none. The answer is a deep copy, so removing userId does not touch the
            // stored record.
            JsonObject order = unpaidOrder(b, Backend.str(u, "id"), null);
            if (order == null) {
                order = debtOrder(b, u);
            }
            if (order == null) {
                throw new Backend.Fail(400, "没有未支付的订单");
            }
            JsonObject data = order.deepCopy();
            data.remove("userId");
            return b.ok(data);
        });

        b.on("user/alipay/apply", req -> {
            JsonObject pay = newPayOrder(b, req, "alipay");
            String payNo = Backend.str(pay, "payNo");
            // notify_url is built from the request's Host header, so the notify returns to
            // whichever server answered. total_fee is the amount in yuan, e.g. 1234 cents gives
            // 12.34.
            String info = "_input_charset=utf-8&body=" + Backend.str(pay, "body")
                    + "&notify_url=http://" + req.host + "/alipay/pay/notify&out_trade_no=" + payNo
                    + "&payment_type=1&service=mobile.securitypay.pay&subject=" + Backend.str(pay, "subject")
                    + "&total_fee=" + Backend.yuan(Backend.num(pay, "amount"));
            // The sign here is just the MD5 of the order string itself, with no key mixed in.
            return b.ok(info + "&sign=" + Backend.md5(info) + "&sign_type=MD5");
        });

        b.on("user/wechat/apply", req -> {
            JsonObject pay = newPayOrder(b, req, "wechat");
            String payNo = Backend.str(pay, "payNo");
            JsonObject data = new JsonObject();
            // Every field comes from the pay order: prepayId is "wx" plus payNo, nonceStr is the
            // first 16 hex digits of MD5(payNo), timeStamp is the creation time in seconds, and
            // sign is the MD5 of those three joined as a query string.
            data.addProperty("prepayId", "wx" + payNo);
            data.addProperty("nonceStr", Backend.md5(payNo).substring(0, 16));
            data.addProperty("timeStamp", String.valueOf(Backend.num(pay, "created") / 1000));
            data.addProperty("sign", Backend.md5("prepayId=wx" + payNo + "&nonceStr=" + data.get("nonceStr").getAsString()
                    + "&timeStamp=" + data.get("timeStamp").getAsString()));
            return b.ok(data);
        });

        Backend.Endpoint notify = req -> {
            String payNo = req.need("out_trade_no");
            JsonObject pay = null;
            // Both the base pay orders and the wallet's VIP orders (matched on orderNo) are
            // searched; if both match, the VIP order wins because it is checked last.
            for (JsonElement e : array(b, "payOrders")) {
                if (payNo.equals(Backend.str(e.getAsJsonObject(), "payNo"))) {
                    pay = e.getAsJsonObject();
                }
            }
            for (JsonElement e : Backend.array(b.obj("wallet"), "vipOrders")) {
                if (payNo.equals(Backend.str(e.getAsJsonObject(), "orderNo"))) {
                    pay = e.getAsJsonObject();
                }
            }
            if (pay == null) {
                throw new Backend.Fail(404, "no such pay order");
            }
            // An order that is already paid answers ok without crediting again, so a repeated
            // notify changes nothing.
            if (pay.get("paid").getAsBoolean()) {
                return b.ok(null);
            }
            pay.addProperty("paid", true);
            JsonObject u = null;
            for (JsonElement e : b.list("users")) {
                if (Backend.str(pay, "userId").equals(Backend.str(e.getAsJsonObject(), "id"))) {
                    u = e.getAsJsonObject();
                }
            }
            String outOrderNo = Backend.str(pay, "outOrderNo");
            // With an order number, the matching unpaid order is marked paid. The "D" + user id
            // form stands for the ride debt instead, which drops by the amount but never below 0:
            // debt 500 paid with 800 leaves 0.
            if (outOrderNo != null && !outOrderNo.isEmpty()) {
                // Pays the unpaid order it was made for.
                JsonObject order = unpaidOrder(b, Backend.str(pay, "userId"), outOrderNo);
                if (order != null) {
                    order.addProperty("paid", true);
                } else if (u != null && outOrderNo.equals("D" + Backend.str(u, "id"))) {
                    u.addProperty("debt", Math.max(0, Backend.num(u, "debt") - Backend.num(pay, "amount")));
                }
            } else if ("RECHARGE".equals(Backend.str(pay, "orderType")) && u != null) {
                long amount = Backend.num(pay, "amount");
                u.addProperty("balance", Backend.num(u, "balance") + amount);
                u.addProperty("normalBalance", Backend.num(u, "normalBalance") + amount);
                // The recharge item's bonus goes to the gift balance, which can't be refunded.
                for (JsonElement e : b.obj("wallet").getAsJsonArray("rechargeItems")) {
                    JsonObject item = e.getAsJsonObject();
                    if (Backend.str(item, "id").equals(Backend.str(pay, "rechargeId")) && Backend.num(item, "amount") == amount) {
                        u.addProperty("balance", Backend.num(u, "balance") + Backend.num(item, "saleAmount"));
                        u.addProperty("saleBalance", Backend.num(u, "saleBalance") + Backend.num(item, "saleAmount"));
                    }
                }
            } else if (u != null) {
                WalletEndpoints.settle(b, u, pay);
            }
            return b.ok(null);
        };
        b.on("alipay/pay/notify", notify);
        b.on("wechat/pay/notify", notify);
    }

    /** The user's first unpaid order, or the one with that number. */
    private static JsonObject unpaidOrder(Backend b, String userId, String orderNo) {
        // Returns the first match in list order; a null orderNo matches any of the user's unpaid
        // orders. A record without "paid" counts as unpaid.
        for (JsonElement e : array(b, "unpaidOrders")) {
            JsonObject o = e.getAsJsonObject();
            boolean paid = o.has("paid") && o.get("paid").getAsBoolean();
            if (!paid && userId.equals(Backend.str(o, "userId"))
                    && (orderNo == null || orderNo.equals(Backend.str(o, "accountOrderNo")))) {
                return o;
            }
        }
        return null;
    }

    /** The debt a ride left on the user (the ride endpoints' "debt"), as an unpaid order of its last ride. */
    private static JsonObject debtOrder(Backend b, JsonObject u) {
        long debt = Backend.num(u, "debt");
        if (debt <= 0) {
            return null;
        }
        JsonObject order = new JsonObject();
        // The order number "D" + user id is what newPayOrder and notify recognise as the debt
        // rather than a stored order.
        order.addProperty("accountOrderNo", "D" + Backend.str(u, "id"));
        order.addProperty("debt", debt);
        JsonElement ride = b.state.get("ride");
        JsonElement rides = ride != null && ride.isJsonObject() ? ride.getAsJsonObject().get("rides") : null;
        if (rides != null && rides.isJsonArray()) {
            // Each matching ride overwrites the fields, so the user's last ride in the array is
            // the one shown. The end date is raised to at least the start, so an unfinished ride
            // with end 0 shows its start time.
            for (JsonElement e : rides.getAsJsonArray()) {
                JsonObject r = e.getAsJsonObject();
                if (Backend.str(u, "id").equals(Backend.str(r, "userId"))) {
                    order.addProperty("cyclingDataId", Backend.str(r, "id"));
                    order.addProperty("cyclingStartDate", Backend.num(r, "cyclingStartDate"));
                    order.addProperty("cyclingEndDate", Math.max(Backend.num(r, "cyclingStartDate"),
                            Backend.num(r, "cyclingEndDate")));
                }
            }
        }
        return order;
    }

    /** Records an unpaid pay order from the app's apply request (amount in yuan, kept in cents). */
    private static JsonObject newPayOrder(Backend b, Backend.Req req, String channel) {
        JsonObject u = req.user();
        long amount;
        try {
            // Yuan are turned exactly into cents: "12.34" gives 1234. "12.345" still has a
            // fraction after the shift, so longValueExact throws and the request is refused, as is
            // any non-number.
            amount = new BigDecimal(req.need("amount")).movePointRight(2).longValueExact();
        } catch (ArithmeticException | NumberFormatException e) {
            throw new Backend.Fail(400, "金额有误");
        }
        if (amount <= 0) {
            throw new Backend.Fail(400, "金额有误");
        }
        String outOrderNo = req.param("outOrderNo");
        // When paying a specific order, it must exist unpaid (or be the debt) and its "debt" in
        // cents must equal the amount exactly.
        if (outOrderNo != null && !outOrderNo.isEmpty()) {
            JsonObject order = unpaidOrder(b, Backend.str(u, "id"), outOrderNo);
            if (order == null && outOrderNo.equals("D" + Backend.str(u, "id"))) {
                order = debtOrder(b, u);
            }
            if (order == null) {
                throw new Backend.Fail(400, "订单不存在或已支付");
            }
            if (Backend.num(order, "debt") != amount) {
                throw new Backend.Fail(400, "支付金额与订单金额不符");
            }
        }
        JsonObject pay = new JsonObject();
        // Pay numbers are "P" plus the shared id counter, which starts at 1000. Optional fields
        // the app did not send are stored as JSON null.
        pay.addProperty("payNo", "P" + b.newId());
        pay.addProperty("userId", Backend.str(u, "id"));
        pay.addProperty("channel", channel);
        pay.addProperty("amount", amount);
        for (String k : new String[]{"orderType", "outOrderNo", "subject", "body", "payType", "rechargeId"}) {
            pay.addProperty(k, req.param(k));
        }
        pay.addProperty("created", System.currentTimeMillis());
        pay.addProperty("paid", false);
        array(b, "payOrders").add(pay);
        return pay;
    }

    /** The array under key in this part's state, created empty when absent. */
    private static JsonArray array(Backend b, String key) {
        return Backend.array(b.obj("base"), key);
    }

    /** 18 digits with the GB 11643 check digit (X for 10), or the old 15-digit form. */
    static boolean validIdCard(String id) {
        // The 15-digit form is accepted on its length alone, with no check digit.
        if (id.matches("\\d{15}")) {
            return true;
        }
        if (!id.matches("\\d{17}[\\dX]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        // The first 17 digits are weighted, and the sum mod 11 indexes the check table: a sum of
        // 167 gives 167 % 11 = 2, so the last character must be 'X'.
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }
}
