/*
 * Part of the stand-in backend (see Backend): the endpoints of the mid screens: credit records and
 * credit-for-coupon exchange (the coupon goes to the menu part's vouchers), the trip list with its
 * totals, mall points and their exchange into coins, the e-bike money ledger, lottery tickets,
 * pleasure cards and the WeChat pay switch. Records live under "mid", each keyed to its user by
 * "userId"; the user's credit is the user's "prestige".
 */
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static stub.backend.Backend.array;
import static stub.backend.Backend.isToday;
import static stub.backend.Backend.mine;
import static stub.backend.Backend.newestFirst;
import static stub.backend.Backend.page;
import static stub.backend.Backend.strip;

final class MidEndpoints {

    private static final int PAGE = 10;

    static void register(Backend b) {
        b.on("user/prestige/record/find", req -> {
            String uid = Backend.str(req.user(), "id");
            return b.ok(strip(page(newestFirst(mine(b.obj("mid"), "credits", uid)), req.param("page"), PAGE)));
        });
        b.on("user/prestige/couponList", req -> {
            JsonObject data = new JsonObject();
            data.addProperty("effiPrestige", Backend.num(req.user(), "prestige"));
            data.add("coupons", array(b.obj("mid"), "prestigeCoupons"));
            return b.ok(data);
        });
        b.on("user/prestige/ex", req -> {
            JsonObject user = req.user();
            String batchId = req.need("batchId");
            for (JsonElement e : array(b.obj("mid"), "prestigeCoupons")) {
                JsonObject c = e.getAsJsonObject();
                if (batchId.equals(Backend.str(c, "batchId"))) {
                    long prestige = Backend.num(user, "prestige");
                    long cost = Backend.num(c, "prestige");
                    if (prestige < cost) {
                        return b.fail(403, "信用值不足");
                    }
                    user.addProperty("prestige", prestige - cost);
                    JsonObject r = new JsonObject();
                    r.addProperty("userId", Backend.str(user, "id"));
                    r.addProperty("item", "兑换" + Backend.str(c, "displayName"));
                    r.addProperty("addOrSub", 0);
                    r.addProperty("score", cost);
                    r.addProperty("createDate", System.currentTimeMillis());
                    array(b.obj("mid"), "credits").add(r);
                    MenuEndpoints.giveCoupon(b, Backend.str(user, "id"), c);
                    return b.ok(null);
                }
            }
            return b.fail(404, "兑换券不存在");
        });

        b.on("user/journey", req -> {
            String uid = Backend.str(req.user(), "id");
            List<JsonObject> trips = newestFirst(mine(b.obj("mid"), "journeys", uid), "startDate");
            long todayKm = 0, todayCalorie = 0, todayCost = 0, totalKm = 0;
            double totalCalorie = 0, totalEmission = 0;
            for (JsonObject t : trips) {
                totalKm += Backend.num(t, "totalKm");
                totalCalorie += t.get("calorie").getAsDouble();
                totalEmission += t.get("emissionReduction").getAsDouble();
                if (isToday(Backend.num(t, "startDate"))) {
                    todayKm += Backend.num(t, "totalKm");
                    todayCalorie += Backend.num(t, "calorie");
                    todayCost += Backend.num(t, "cyclingCost") + Backend.num(t, "reserveCost");
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("todayTotalkm", todayKm);
            data.addProperty("todayCalorie", todayCalorie);
            data.addProperty("todayCost", todayCost);
            data.addProperty("totalKm", totalKm);
            data.addProperty("totalCalorie", totalCalorie);
            data.addProperty("totalEmissionReduction", totalEmission);
            data.add("list", strip(page(trips, req.param("page"), PAGE)));
            return b.ok(data);
        });

        b.on("user/integral/info", req -> b.ok(integral(b, Backend.str(req.user(), "id"))));
        b.on("user/integral/exchange", req -> {
            JsonObject points = points(b, Backend.str(req.user(), "id"));
            long integral = Backend.num(points, "integral");
            if (integral <= 0) {
                return b.fail(403, "暂无可兑换积分");
            }
            points.addProperty("integralCoin", Backend.num(points, "integralCoin") + integral);
            points.addProperty("integral", 0);
            return b.ok(integral(b, Backend.str(req.user(), "id")));
        });
        b.on("user/ebike/money/detail", req -> {
            String uid = Backend.str(req.user(), "id");
            return b.ok(strip(page(newestFirst(mine(b.obj("mid"), "moneyDetails", uid)), req.param("page"), PAGE)));
        });

        b.on("user/lottery/list", req -> {
            String uid = Backend.str(req.user(), "id");
            return b.ok(tickets(page(newestFirst(mine(b.obj("mid"), "lottery", uid)), req.param("page"), PAGE)));
        });
        b.on("user/lottery/winning", req -> {
            String uid = Backend.str(req.user(), "id");
            List<JsonObject> won = new ArrayList<>();
            for (JsonObject t : newestFirst(mine(b.obj("mid"), "lottery", uid))) {
                if (t.get("status").getAsBoolean() && Backend.num(t, "awardAmount") > 0) {
                    won.add(t);
                }
            }
            return b.ok(tickets(page(won, req.param("page"), PAGE)));
        });

        b.on("user/lexiang/card/list", req -> {
            String uid = Backend.str(req.user(), "id");
            return b.ok(strip(page(mine(b.obj("mid"), "cards", uid), req.param("page"), PAGE)));
        });

        b.on("weChat/display", req -> {
            JsonObject wechat = b.obj("mid").getAsJsonObject("wechat");
            if (wechat == null) {
                wechat = new JsonObject();
                wechat.addProperty("flag", false);
            }
            return b.ok(wechat);
        });
    }

    /** The user's points record, created at 0 when absent. */
    private static JsonObject points(Backend b, String uid) {
        JsonObject all = b.obj("mid").has("points") ? b.obj("mid").getAsJsonObject("points") : new JsonObject();
        b.obj("mid").add("points", all);
        if (!all.has(uid)) {
            JsonObject p = new JsonObject();
            p.addProperty("integral", 0);
            p.addProperty("integralCoin", 0);
            all.add(uid, p);
        }
        return all.getAsJsonObject(uid);
    }

    /** Points as the app reads them: both counts as text. */
    private static JsonObject integral(Backend b, String uid) {
        JsonObject p = points(b, uid);
        JsonObject o = new JsonObject();
        o.addProperty("integral", String.valueOf(Backend.num(p, "integral")));
        o.addProperty("integralCoin", String.valueOf(Backend.num(p, "integralCoin")));
        return o;
    }

    /** Lottery tickets as the app reads them: the prize in yuan. */
    private static JsonArray tickets(List<JsonObject> list) {
        JsonArray out = strip(list);
        for (JsonElement e : out) {
            JsonObject o = e.getAsJsonObject();
            o.addProperty("awardAmount", Backend.num(o, "awardAmount") / 100.0);
        }
        return out;
    }
}
