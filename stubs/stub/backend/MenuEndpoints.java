/*
 * Part of the stand-in backend (see Backend): the endpoints of the menu screens: messages with
 * per-user read flags, vouchers redeemed from code batches, campaigns, the coin ledger with its
 * daily limits, nickname and avatar, fault reports and trip shares (uploads kept in the state).
 */
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import static stub.backend.Backend.array;
import static stub.backend.Backend.contains;
import static stub.backend.Backend.isToday;
import static stub.backend.Backend.mine;
import static stub.backend.Backend.newestFirst;
import static stub.backend.Backend.page;
import static stub.backend.Backend.strip;
import static stub.backend.Backend.toArray;

final class MenuEndpoints {

    private static final int PAGE = 10;

    static void register(Backend b) {
        b.on("user/message", req -> {
            String uid = Backend.str(req.user(), "id");
            JsonArray out = new JsonArray();
            for (JsonObject m : page(newestFirst(mine(b.obj("menu"), "messages", uid)), req.param("page"), PAGE)) {
                JsonObject o = m.deepCopy();
                o.remove("userId");
                o.remove("readBy");
                o.addProperty("status", readBy(m, uid) ? 1 : 0);
                out.add(o);
            }
            return b.ok(out);
        });
        b.on("user/message/read/", req -> {
            String uid = Backend.str(req.user(), "id");
            String id = req.need("id");
            for (JsonObject m : mine(b.obj("menu"), "messages", uid)) {
                if (id.equals(Backend.str(m, "id"))) {
                    if (!readBy(m, uid)) {
                        array(m, "readBy").add(uid);
                    }
                    return b.ok(null);
                }
            }
            return b.fail(404, "消息不存在");
        });
        b.on("user/unread/message", req -> {
            String uid = Backend.str(req.user(), "id");
            boolean unread = false;
            for (JsonObject m : mine(b.obj("menu"), "messages", uid)) {
                unread |= !readBy(m, uid);
            }
            return b.ok(unread);
        });

        b.on("user/coupon/list", req -> {
            String uid = Backend.str(req.user(), "id");
            long now = System.currentTimeMillis();
            JsonArray out = new JsonArray();
            for (JsonObject c : mine(b.obj("menu"), "coupons", uid)) {
                if (!used(c) && Backend.num(c, "endTime") >= now) {
                    out.add(coupon(c));
                }
            }
            return b.ok(out);
        });
        b.on("user/coupon/expire", req -> {
            String uid = Backend.str(req.user(), "id");
            long now = System.currentTimeMillis();
            List<JsonObject> past = new ArrayList<>();
            for (JsonObject c : mine(b.obj("menu"), "coupons", uid)) {
                if (used(c) || Backend.num(c, "endTime") < now) {
                    past.add(c);
                }
            }
            JsonArray out = new JsonArray();
            for (JsonObject c : page(past, req.param("page"), PAGE)) {
                JsonObject o = coupon(c);
                o.addProperty("useStatus", used(c) ? 0 : 1);
                out.add(o);
            }
            return b.ok(out);
        });
        b.on("user/coupon/redeem/ex", req -> {
            String uid = Backend.str(req.user(), "id");
            String code = req.need("batchId");
            for (JsonElement e : array(b.obj("menu"), "voucherBatches")) {
                JsonObject batch = e.getAsJsonObject();
                if (code.equals(Backend.str(batch, "batchId"))) {
                    if (contains(array(batch, "redeemedBy"), uid)) {
                        return b.fail(403, "该兑换码已兑换过");
                    }
                    array(batch, "redeemedBy").add(uid);
                    giveCoupon(b, uid, batch);
                    return b.ok(null);
                }
            }
            return b.fail(404, "兑换码不存在");
        });

        // campaigns carry no userId: they belong to everyone
        b.on("activity/get", req -> b.ok(toArray(page(mine(b.obj("menu"), "campaigns", null), req.param("page"), PAGE))));

        b.on("user/query/zxcoin", req -> {
            JsonObject o = b.ok(null);
            o.addProperty("count", coins(b, Backend.str(req.user(), "id")));
            return o;
        });
        b.on("user/zxcoin/list", req -> {
            String uid = Backend.str(req.user(), "id");
            int size = Integer.parseInt(req.need("pageSize"));
            JsonObject data = new JsonObject();
            data.addProperty("coinNum", coins(b, uid));
            data.add("list", strip(page(newestFirst(mine(b.obj("menu"), "coinLedger", uid)), req.param("pageNo"), size)));
            return b.ok(data);
        });
        b.on("user/quickspot/gain/zxcoin", req -> {
            String uid = Backend.str(req.user(), "id");
            int coin = Integer.parseInt(req.need("coinNum"));
            String activity = req.need("activityName");
            JsonObject limits = b.obj("menu").getAsJsonObject("coinLimits");
            if (coin <= 0 || limits == null || !limits.has(activity)) {
                return b.fail(400, "无此活动");
            }
            long today = 0;
            for (JsonObject t : mine(b.obj("menu"), "coinLedger", uid)) {
                if (activity.equals(Backend.str(t, "wisdomName")) && Backend.num(t, "addAndSub") == 1
                        && isToday(Backend.num(t, "createDate"))) {
                    today += Backend.num(t, "score");
                }
            }
            if (today + coin > limits.get(activity).getAsLong()) {
                return b.fail(460, "今日" + activity + "金币已达上限");
            }
            JsonObject t = new JsonObject();
            t.addProperty("userId", uid);
            t.addProperty("wisdomName", activity);
            t.addProperty("createDate", System.currentTimeMillis());
            t.addProperty("addAndSub", 1);
            t.addProperty("score", coin);
            array(b.obj("menu"), "coinLedger").add(t);
            return b.ok(true);
        });
        b.on("user/get/adcount", req -> {
            JsonObject seen = b.obj("menu").getAsJsonObject("adCounts");
            JsonObject mine = seen == null ? null : seen.getAsJsonObject(Backend.str(req.user(), "id"));
            boolean today = mine != null && LocalDate.now().toString().equals(Backend.str(mine, "day"));
            return b.ok(today ? Backend.num(mine, "count") : 0);
        });
        b.on("user/update/adcount", req -> {
            String uid = Backend.str(req.user(), "id");
            long count = Long.parseLong(req.need("count"));
            JsonObject menu = b.obj("menu");
            if (!menu.has("adCounts")) {
                menu.add("adCounts", new JsonObject());
            }
            JsonObject mine = new JsonObject();
            mine.addProperty("day", LocalDate.now().toString());
            mine.addProperty("count", count);
            menu.getAsJsonObject("adCounts").add(uid, mine);
            return b.ok(null);
        });

        b.on("user/nickname/set", req -> {
            JsonObject user = req.user();
            user.addProperty("nickname", req.need("nickname"));
            return b.ok(null);
        });
        b.on("user/head/picupload", req -> {
            JsonObject user = req.user();
            String url = "http://" + req.host + "/upload/file?id=" + store(b, req, "head");
            user.addProperty("head", url);
            return b.ok(url);
        });
        b.on("upload/file", req -> {
            for (JsonElement e : array(b.obj("menu"), "uploads")) {
                if (req.need("id").equals(Backend.str(e.getAsJsonObject(), "id"))) {
                    return Base64.getDecoder().decode(Backend.str(e.getAsJsonObject(), "bytes"));
                }
            }
            throw new Backend.Fail(404, "文件不存在");
        });
        b.on("user/bike/repair", req -> {
            String uid = Backend.str(req.user(), "id");
            JsonObject r = new JsonObject();
            r.addProperty("userId", uid);
            r.addProperty("bikecode", req.need("bikecode"));
            r.addProperty("content", req.need("content"));
            r.addProperty("remark", req.param("remark"));
            r.addProperty("photo", req.files.containsKey("file") ? store(b, req, "repair") : null);
            r.addProperty("createDate", System.currentTimeMillis());
            array(b.obj("menu"), "repairs").add(r);
            JsonObject data = new JsonObject();
            data.addProperty("coupon", false);
            data.addProperty("copywriter", Backend.str(b.obj("menu"), "repairThanks"));
            data.addProperty("num", String.valueOf(mine(b.obj("menu"), "repairs", uid).size()));
            return b.ok(data);
        });
        b.on("user/share", req -> {
            String uid = Backend.str(req.user(), "id");
            String cyclingId = req.need("cyclingId");
            if (!req.files.containsKey("file")) {
                return b.fail(400, "missing file");
            }
            String id = store(b, req, "share");
            JsonObject s = new JsonObject();
            s.addProperty("userId", uid);
            s.addProperty("cyclingId", cyclingId);
            s.addProperty("image", id);
            s.addProperty("credited", false);
            array(b.obj("menu"), "shares").add(s);
            return b.ok("shareId=" + id);
        });
        b.on("user/share/prestige", req -> {
            JsonObject user = req.user();
            String cyclingId = req.need("cyclingDataId");
            for (JsonObject s : mine(b.obj("menu"), "shares", Backend.str(user, "id"))) {
                if (cyclingId.equals(Backend.str(s, "cyclingId"))) {
                    if (s.get("credited").getAsBoolean()) {
                        return b.fail(403, "该行程已分享过");
                    }
                    s.addProperty("credited", true);
                    user.addProperty("prestige", Backend.num(user, "prestige") + Backend.num(b.obj("menu"), "sharePrestige"));
                    return b.ok(null);
                }
            }
            return b.fail(404, "行程未分享");
        });
    }

    /** Gives the user a coupon of the batch (displayName, amount, days it is valid), from now on. */
    static void giveCoupon(Backend b, String uid, JsonObject batch) {
        long now = System.currentTimeMillis();
        JsonObject c = new JsonObject();
        c.addProperty("userId", uid);
        c.addProperty("displayName", Backend.str(batch, "displayName"));
        c.addProperty("amount", Backend.num(batch, "amount"));
        c.addProperty("startTime", now);
        c.addProperty("endTime", now + Backend.num(batch, "days") * 86_400_000L);
        c.addProperty("used", false);
        array(b.obj("menu"), "coupons").add(c);
    }

    /** Keeps the upload "file" of the request; returns its id. */
    private static String store(Backend b, Backend.Req req, String kind) {
        byte[] bytes = req.files.get("file");
        if (bytes == null || bytes.length == 0) {
            throw new Backend.Fail(400, "missing file");
        }
        String id = b.newId();
        JsonObject f = new JsonObject();
        f.addProperty("id", id);
        f.addProperty("kind", kind);
        f.addProperty("bytes", Base64.getEncoder().encodeToString(bytes));
        array(b.obj("menu"), "uploads").add(f);
        return id;
    }

    static long coins(Backend b, String uid) {
        long sum = 0;
        for (JsonObject t : mine(b.obj("menu"), "coinLedger", uid)) {
            sum += Backend.num(t, "addAndSub") == 1 ? Backend.num(t, "score") : -Backend.num(t, "score");
        }
        return sum;
    }

    private static JsonObject coupon(JsonObject c) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"displayName", "amount", "startTime", "endTime"}) {
            o.add(k, c.get(k));
        }
        return o;
    }

    private static boolean used(JsonObject c) {
        return c.has("used") && c.get("used").getAsBoolean();
    }

    private static boolean readBy(JsonObject m, String uid) {
        return contains(array(m, "readBy"), uid);
    }
}
