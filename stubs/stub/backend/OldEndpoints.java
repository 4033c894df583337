/*
 * Part of the stand-in backend (see Backend): the endpoints of the old screens. Feedback with a
 * picture, bank details for a deposit refund, the lock firmware check and the files it serves
 * (firmware, app packages), kept under the "old" key of the state.
 */
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;

final class OldEndpoints {

    static void register(Backend b) {
        b.on("user/feedback", req -> {
            JsonObject user = req.user();
            String content = req.need("content");
            JsonObject fb = new JsonObject();
            fb.addProperty("id", b.newId());
            fb.addProperty("userId", Backend.str(user, "id"));
            fb.addProperty("content", content);
            byte[] picture = req.files.get("file");
            fb.addProperty("pictureBytes", picture == null ? 0 : picture.length);
            fb.addProperty("createDate", System.currentTimeMillis());
            list(b, "feedback").add(fb);
            return b.ok(null);
        });
        b.on("user/gather", req -> {
            JsonObject user = req.user();
            String payNum = req.need("payNum");
            String name = req.need("name");
            String bankCard = req.need("bankCard");
            String bankName = req.need("bankName");
            if (!bankCard.matches("\\d{12,19}")) {
                return b.fail(400, "银行卡号格式不正确");
            }
            JsonObject refund = null;
            for (JsonElement e : list(b, "refunds")) {
                JsonObject r = e.getAsJsonObject();
                if (payNum.equals(Backend.str(r, "payNum")) && Backend.str(user, "id").equals(Backend.str(r, "userId"))) {
                    refund = r;
                }
            }
            if (refund == null) {
                return b.fail(404, "退款单不存在");
            }
            if (refund.has("userGather") && refund.get("userGather").getAsBoolean()) {
                return b.fail(409, "已提交过银行卡信息");
            }
            refund.addProperty("userGather", true);
            refund.addProperty("name", name);
            refund.addProperty("bankCard", bankCard);
            refund.addProperty("bankName", bankName);
            JsonObject reply = b.ok(null);
            reply.addProperty("msg", "提交成功，" + Backend.yuan(Backend.num(refund, "amount"))
                    + "元将退至尾号" + bankCard.substring(bankCard.length() - 4) + "的银行卡");
            return reply;
        });
        // The lock reports its versions; a newer firmware for its hardware is offered for download.
        b.on("firmware/version/update", req -> {
            int hardware = Integer.parseInt(req.need("hardwareVersion"));
            int software = Integer.parseInt(req.need("softwareVersion"));
            for (JsonElement e : list(b, "firmware")) {
                JsonObject f = e.getAsJsonObject();
                if (Backend.num(f, "hardwareVersion") == hardware && Backend.num(f, "softwareVersion") > software
                        && file(b, Backend.str(f, "fileName")) != null) {
                    JsonObject data = f.deepCopy();
                    data.addProperty("downloadUrl", "http://" + req.host + "/old/files?name=" + Backend.str(f, "fileName"));
                    return b.ok(data);
                }
            }
            return b.fail(201, "已是最新版本");
        });
        b.on("old/files", req -> {
            byte[] bytes = file(b, req.need("name"));
            if (bytes == null) {
                throw new Backend.Fail(404, "文件不存在");
            }
            return bytes;
        });
    }

    /** The array under key inside the "old" part of the state. */
    private static JsonArray list(Backend b, String key) {
        JsonObject old = b.obj("old");
        if (!old.has(key) || !old.get(key).isJsonArray()) {
            old.add(key, new JsonArray());
        }
        return old.getAsJsonArray(key);
    }

    /** A file kept as base64 under "old"."files", or null. */
    private static byte[] file(Backend b, String name) {
        JsonObject old = b.obj("old");
        if (name == null || !old.has("files") || !old.getAsJsonObject("files").has(name)) {
            return null;
        }
        return Base64.getDecoder().decode(old.getAsJsonObject("files").get(name).getAsString());
    }
}
