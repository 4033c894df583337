/*
 * Part of the stand-in backend (see Backend): the endpoints of the orphan screens: wheel-light
 * templates (catalogue, each user's added templates and the pattern on each wheel, uploads kept
 * in the state), badge tasks with their progress (counted from the menu part's shares and fault
 * reports and the users invited) and claims, coins exchanged for a ride coupon,
 * wrong-parking reports and parking station proposals.
 */
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import static stub.backend.Backend.array;
import static stub.backend.Backend.contains;
import static stub.backend.Backend.page;
import static stub.backend.Backend.toArray;

final class OrphanEndpoints {

    /** Wheel template categories by the type id the app sends ("5" = recommended). */
    private static final String[] CATEGORIES = {"defaultList", "lovers", "enjoyTour", "mapleLeaves", "iceSnows", "recommends"};

    static void register(Backend b) {
        b.on("user/wheel/template", req -> {
            JsonObject mine = wheels(b, req.user());
            List<JsonObject> added = new ArrayList<>();
            for (JsonElement id : mine.getAsJsonArray("added")) {
                added.add(template(b, req.user(), id.getAsString()));
            }
            JsonArray details = new JsonArray();
            for (int wheel = 1; wheel <= 2; wheel++) {
                String id = Backend.str(mine, "wheel" + wheel);
                if (id != null) {
                    JsonObject t = template(b, req.user(), id);
                    JsonObject d = new JsonObject();
                    d.addProperty("bikeWheelNum", wheel);
                    d.add("wheelNumber", t.get("number"));
                    d.add("imgUrl", t.get("imgUrl"));
                    details.add(d);
                }
            }
            JsonObject userTemplate = new JsonObject();
            userTemplate.add("id", mine.get("id"));
            JsonObject data = new JsonObject();
            data.add("templateList", toArray(page(added, req.param("pageNo"), size(req.param("pageSize")))));
            data.add("templateDeatil", details);
            data.add("userTemplate", userTemplate);
            return b.ok(data);
        });
        b.on("user/wheel/classification/list", req -> {
            JsonObject data = new JsonObject();
            for (int type = 0; type < CATEGORIES.length; type++) {
                // a category shows at most 8 templates; the rest are under "more"
                data.add(CATEGORIES[type], toArray(page(category(b, req.user(), type), "1", 8)));
            }
            return b.ok(data);
        });
        b.on("user/wheel/more/list", req -> {
            int type = Integer.parseInt(req.need("type"));
            if (type < 0 || type >= CATEGORIES.length) {
                return b.fail(400, "分类不存在");
            }
            return b.ok(toArray(page(category(b, req.user(), type), req.param("pageNo"), size(req.param("pageSize")))));
        });
        b.on("user/add/templateId", req -> {
            JsonObject mine = wheels(b, req.user());
            String id = req.need("id");
            if (find(array(b.obj("orphans"), "templates"), "id", id) == null) {
                return b.fail(404, "模板不存在");
            }
            if (contains(mine.getAsJsonArray("added"), id)) {
                return b.fail(403, "已添加过该模板");
            }
            mine.getAsJsonArray("added").add(id);
            return b.ok(null);
        });
        b.on("user/update/wheel/template", req -> {
            JsonObject mine = wheels(b, req.user());
            String templateId = req.need("templateId");
            String wheel = req.need("bikeWheelNum");
            if (!req.need("userTemplateId").equals(Backend.str(mine, "id"))) {
                return b.fail(403, "用户模板不存在");
            }
            if (!"1".equals(wheel) && !"2".equals(wheel)) {
                return b.fail(400, "车轮编号错误");
            }
            if (!contains(mine.getAsJsonArray("added"), templateId)) {
                return b.fail(403, "请先添加该模板");
            }
            mine.addProperty("wheel" + wheel, templateId);
            return b.ok(null);
        });
        b.on("user/wheel/myupload/list", req -> {
            String uid = Backend.str(req.user(), "id");
            List<JsonObject> uploads = new ArrayList<>();
            for (JsonElement e : array(b.obj("orphans"), "uploads")) {
                if (uid.equals(Backend.str(e.getAsJsonObject(), "userId"))) {
                    JsonObject o = new JsonObject();
                    o.add("imgUrl", e.getAsJsonObject().get("imgUrl"));
                    o.add("auditStatus", e.getAsJsonObject().get("auditStatus"));
                    uploads.add(0, o);
                }
            }
            return b.ok(toArray(page(uploads, req.param("pageNo"), size(req.param("pageSize")))));
        });
        b.on("user/upload/wheel/template", req -> {
            String uid = Backend.str(req.user(), "id");
            int type = Integer.parseInt(req.need("type"));
            byte[] file = req.files.get("file");
            if (type < 0 || type > 4) {
                return b.fail(400, "分类不存在");
            }
            if (file == null || file.length == 0) {
                return b.fail(400, "missing file");
            }
            String id = b.newId();
            JsonObject upload = new JsonObject();
            upload.addProperty("id", id);
            upload.addProperty("userId", uid);
            upload.addProperty("type", type);
            upload.addProperty("imgUrl", "http://" + req.host + "/wheel/upload/img?id=" + id);
            upload.addProperty("auditStatus", 0);
            upload.addProperty("bytes", Base64.getEncoder().encodeToString(file));
            array(b.obj("orphans"), "uploads").add(upload);
            return b.ok(null);
        });
        b.on("wheel/upload/img", req -> {
            JsonObject upload = find(array(b.obj("orphans"), "uploads"), "id", req.need("id"));
            if (upload == null) {
                throw new Backend.Fail(404, "文件不存在");
            }
            return Base64.getDecoder().decode(Backend.str(upload, "bytes"));
        });

        b.on("user/task/centre", req -> {
            String uid = Backend.str(req.user(), "id");
            List<JsonObject> tasks = new ArrayList<>();
            for (JsonElement e : array(b.obj("orphans"), "tasks")) {
                JsonObject task = e.getAsJsonObject();
                int done = 0;
                long progress = 0;
                for (JsonElement rule : task.getAsJsonArray("rules")) {
                    long current = current(b, uid, rule.getAsJsonObject());
                    progress += current;
                    done += current >= Backend.num(rule.getAsJsonObject(), "completeNum") ? 1 : 0;
                }
                JsonObject o = new JsonObject();
                for (String k : new String[]{"taskId", "taskName", "taskIntro", "imgUrl", "template"}) {
                    o.add(k, task.get(k));
                }
                // 1 all rules done, 0 under way, 2 not started
                o.addProperty("status", done == task.getAsJsonArray("rules").size() ? 1 : progress > 0 ? 0 : 2);
                tasks.add(o);
            }
            return b.ok(toArray(page(tasks, req.param("page"), 10)));
        });
        b.on("user/task/details", req -> {
            String uid = Backend.str(req.user(), "id");
            JsonObject task = task(b, req.need("taskId"));
            JsonArray rules = new JsonArray();
            for (JsonElement e : task.getAsJsonArray("rules")) {
                JsonObject rule = e.getAsJsonObject();
                long current = current(b, uid, rule);
                JsonObject o = new JsonObject();
                o.add("taskType", rule.get("taskType"));
                o.addProperty("currentNum", Math.min(current, Backend.num(rule, "completeNum")));
                o.add("completeNum", rule.get("completeNum"));
                o.addProperty("stop", current >= Backend.num(rule, "completeNum") ? 1 : 0);
                rules.add(o);
            }
            JsonArray badges = new JsonArray();
            JsonObject current = null;
            boolean claimable = false;
            for (JsonElement e : task.getAsJsonArray("badges")) {
                JsonObject badge = e.getAsJsonObject();
                int status = badgeStatus(b, uid, task, badge);
                claimable |= status == 0;
                if (status == 1) {
                    current = badge;
                }
                JsonObject o = new JsonObject();
                for (String k : new String[]{"id", "badgeImgUrl", "badgeLevel"}) {
                    o.add(k, badge.get(k));
                }
                o.addProperty("badgeStatus", status);
                badges.add(o);
            }
            JsonObject data = new JsonObject();
            data.addProperty("currentBadgeName", current == null ? "暂无徽章" : Backend.str(current, "badgeName"));
            data.addProperty("currentBadgeImgUrl", current == null ? null : Backend.str(current, "badgeImgUrl"));
            data.addProperty("currentBadgeLevel", current == null ? "0" : Backend.str(current, "badgeLevel"));
            data.addProperty("dadgeStatus", claimable);
            data.add("ruleList", rules);
            data.add("badgeList", badges);
            return b.ok(data);
        });
        b.on("user/task/award", req -> {
            String uid = Backend.str(req.user(), "id");
            JsonObject task = task(b, req.need("taskId"));
            JsonObject badge = find(task.getAsJsonArray("badges"), "id", req.need("taskRelustId"));
            if (badge == null || !req.need("level").equals(Backend.str(badge, "badgeLevel"))) {
                return b.fail(404, "徽章不存在");
            }
            int status = badgeStatus(b, uid, task, badge);
            if (status != 0) {
                return b.fail(403, status == 1 ? "该徽章已领取" : "任务未完成，还不能领取");
            }
            JsonObject claim = new JsonObject();
            claim.addProperty("userId", uid);
            claim.add("badgeId", badge.get("id"));
            claim.addProperty("popped", false);
            array(b.obj("orphans"), "badgeClaims").add(claim);
            JsonObject reply = b.ok(null);
            reply.addProperty("msg", "领取成功，获得" + Backend.str(badge, "badgeName") + "徽章");
            return reply;
        });
        b.on("user/task/badge/popup", req -> {
            String uid = Backend.str(req.user(), "id");
            JsonObject task = task(b, req.need("taskId"));
            JsonObject badge = find(task.getAsJsonArray("badges"), "badgeLevel", req.need("level"));
            JsonObject claim = badge == null ? null : claim(b, uid, Backend.str(badge, "id"));
            // the pop-up shows a claimed badge once
            if (claim == null || claim.get("popped").getAsBoolean()) {
                return b.fail(404, "没有新的徽章");
            }
            claim.addProperty("popped", true);
            JsonObject data = new JsonObject();
            data.add("badgeImgUrl", badge.get("badgeImgUrl"));
            data.add("popupInformation", badge.get("popupInformation"));
            return b.ok(data);
        });

        b.on("user/zxconin/exchange/coupon", req -> {
            String uid = Backend.str(req.user(), "id");
            long coins = Long.parseLong(req.need("coinNum"));
            String shopName = req.need("shopName");
            JsonObject item = b.obj("orphans").getAsJsonObject("coinShop").getAsJsonObject(shopName);
            if (item == null || coins != Backend.num(item, "coinNum")) {
                return b.fail(404, "兑换商品不存在");
            }
            // the coin ledger and the coupons are the menu part's records
            JsonObject menu = b.obj("menu");
            if (MenuEndpoints.coins(b, uid) < coins) {
                return b.fail(300, "金币不足");
            }
            long now = System.currentTimeMillis();
            JsonObject spend = new JsonObject();
            spend.addProperty("userId", uid);
            spend.addProperty("wisdomName", "兑换" + shopName);
            spend.addProperty("createDate", now);
            spend.addProperty("addAndSub", 0);
            spend.addProperty("score", coins);
            array(menu, "coinLedger").add(spend);
            MenuEndpoints.giveCoupon(b, uid, item);
            return b.ok(true);
        });

        b.on("user/error/park", req -> {
            byte[] file = req.files.get("file");
            if (file == null || file.length == 0) {
                return b.fail(400, "请上传照片");
            }
            JsonObject report = new JsonObject();
            report.addProperty("userId", Backend.str(req.user(), "id"));
            report.addProperty("bikecode", req.need("bikecode"));
            report.addProperty("content", req.need("content"));
            report.addProperty("photoSize", file.length);
            report.addProperty("createDate", System.currentTimeMillis());
            array(b.obj("orphans"), "parkingReports").add(report);
            return b.ok(null);
        });
        b.on("user/parking/spots/apply", req -> {
            double lon;
            double lat;
            try {
                lon = Double.parseDouble(req.need("lon"));
                lat = Double.parseDouble(req.need("lat"));
            } catch (NumberFormatException e) {
                return b.fail(400, "位置无效");
            }
            if (Math.abs(lon) > 180 || Math.abs(lat) > 90) {
                return b.fail(400, "位置无效");
            }
            JsonObject apply = new JsonObject();
            apply.addProperty("userId", Backend.str(req.user(), "id"));
            apply.addProperty("lon", lon);
            apply.addProperty("lat", lat);
            apply.addProperty("remarks", req.param("remarks"));
            apply.addProperty("createDate", System.currentTimeMillis());
            array(b.obj("orphans"), "parkingApplies").add(apply);
            return b.ok(null);
        });
    }

    /** The user's wheel record: user template id, added template ids, the template on each wheel. */
    private static JsonObject wheels(Backend b, JsonObject user) {
        String uid = Backend.str(user, "id");
        JsonObject all = b.obj("orphans").getAsJsonObject("wheels");
        if (all == null) {
            all = new JsonObject();
            b.obj("orphans").add("wheels", all);
        }
        if (!all.has(uid)) {
            // a new user starts with the default templates
            JsonObject mine = new JsonObject();
            mine.addProperty("id", "ut" + uid);
            JsonArray added = new JsonArray();
            for (JsonElement e : array(b.obj("orphans"), "templates")) {
                if (Backend.num(e.getAsJsonObject(), "type") == 0) {
                    added.add(e.getAsJsonObject().get("id"));
                }
            }
            mine.add("added", added);
            all.add(uid, mine);
        }
        return all.getAsJsonObject(uid);
    }

    /** A template as the app reads it, with "add" telling whether the user has added it. */
    private static JsonObject template(Backend b, JsonObject user, String id) {
        JsonObject t = find(array(b.obj("orphans"), "templates"), "id", id);
        if (t == null) {
            throw new Backend.Fail(404, "模板不存在");
        }
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "imgUrl", "number", "duration"}) {
            o.add(k, t.get(k));
        }
        o.addProperty("add", contains(wheels(b, user).getAsJsonArray("added"), id));
        return o;
    }

    private static List<JsonObject> category(Backend b, JsonObject user, int type) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array(b.obj("orphans"), "templates")) {
            JsonObject t = e.getAsJsonObject();
            boolean in = type == 5 ? t.has("recommend") && t.get("recommend").getAsBoolean() : Backend.num(t, "type") == type;
            if (in) {
                out.add(template(b, user, Backend.str(t, "id")));
            }
        }
        return out;
    }

    private static JsonObject task(Backend b, String taskId) {
        JsonObject task = find(array(b.obj("orphans"), "tasks"), "taskId", taskId);
        if (task == null) {
            throw new Backend.Fail(404, "任务不存在");
        }
        return task;
    }

    /**
     * The user's count for a rule, from the records of what the user did, by its task type: 1 trips
     * shared (credited by user/share/prestige), 5 friends registered under the user's invite number
     * (their "invitNo"), any other fault reports sent (user/bike/repair).
     */
    private static long current(Backend b, String uid, JsonObject rule) {
        long type = Backend.num(rule, "taskType");
        JsonArray records = type == 1 ? array(b.obj("menu"), "shares") : type == 5 ? b.list("users") : array(b.obj("menu"), "repairs");
        long count = 0;
        for (JsonElement e : records) {
            JsonObject r = e.getAsJsonObject();
            if (type == 5 ? uid.equals(Backend.str(r, "invitNo"))
                    : uid.equals(Backend.str(r, "userId")) && (type != 1 || r.get("credited").getAsBoolean())) {
                count++;
            }
        }
        return count;
    }

    /** 1 claimed, 0 earned and claimable, 2 not yet earned: level n needs n of the task's rules done. */
    private static int badgeStatus(Backend b, String uid, JsonObject task, JsonObject badge) {
        if (claim(b, uid, Backend.str(badge, "id")) != null) {
            return 1;
        }
        int done = 0;
        for (JsonElement rule : task.getAsJsonArray("rules")) {
            done += current(b, uid, rule.getAsJsonObject()) >= Backend.num(rule.getAsJsonObject(), "completeNum") ? 1 : 0;
        }
        return done >= Backend.num(badge, "badgeLevel") ? 0 : 2;
    }

    private static JsonObject claim(Backend b, String uid, String badgeId) {
        for (JsonElement e : array(b.obj("orphans"), "badgeClaims")) {
            JsonObject c = e.getAsJsonObject();
            if (uid.equals(Backend.str(c, "userId")) && badgeId.equals(Backend.str(c, "badgeId"))) {
                return c;
            }
        }
        return null;
    }

    private static JsonObject find(JsonArray a, String key, String value) {
        for (JsonElement e : a) {
            if (value.equals(Backend.str(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static int size(String n) {
        try {
            return Math.max(1, Integer.parseInt(n));
        } catch (RuntimeException e) {
            return 20;
        }
    }
}
