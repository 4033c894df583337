/*
 * Part of the stand-in backend (see Backend): SMS login, token refresh, user info, ads and the
 * version check.
 */
package stub.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;

final class UserEndpoints {

    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(Backend b) {
        b.on("sms/send", req -> {
            String mobile = req.need("mobile");
            if (!mobile.matches("1\\d{10}")) {
                return b.fail(400, "手机号格式不正确");
            }
            String code = String.format("%04d", RANDOM.nextInt(10000));
            b.smsCodes.put(mobile, code);
            // The code only goes to standard output here and no text message is sent, unlike a
            // real SMS login service, which delivers it to the phone.
            System.out.println("SMS code for " + mobile + ": " + code);
            return b.ok(null);
        });
        b.on("sms/login", req -> {
            String mobile = req.need("mobile");
            String code = b.smsCodes.get(mobile);
            if (code == null || !code.equals(req.param("smscode"))) {
                return b.fail(402, "验证码错误");
            }
            b.smsCodes.remove(mobile);
            JsonObject user = b.findUserByMobile(mobile);
            if (user == null) {
                user = newUser(b, mobile);
            }
            issueTokens(user);
            return b.ok(user.deepCopy());
        });
        b.on("auth/login", req -> {
            String auth = req.need("auth_token");
            for (JsonElement e : b.list("users")) {
                JsonObject user = e.getAsJsonObject();
                if (auth.equals(Backend.str(user, "auth_token"))) {
                    issueTokens(user);
                    return b.ok(user.deepCopy());
                }
            }
            return b.fail(403, "请重新登录");
        });
        b.on("user/info", req -> b.ok(req.user().deepCopy()));
        b.on("ad/get", req -> b.ok(b.obj("ad")));
        b.on("version/update", req -> b.ok(b.obj("version")));
    }

    static JsonObject newUser(Backend b, String mobile) {
        JsonObject user = new JsonObject();
        user.addProperty("id", b.newId());
        user.addProperty("mobile", mobile);
        user.addProperty("nickname", mobile.substring(0, 3) + "****" + mobile.substring(7));
        user.addProperty("status", 0);
        for (String k : new String[]{"balance", "normalBalance", "saleBalance", "redPacketBalance",
                "scenicBalance", "cardBalance", "redcarBalance", "totalKm", "activityNum", "prestige"}) {
            user.addProperty(k, 0);
        }
        // a new user is of the default type (description, riding price, icons)
        for (Map.Entry<String, JsonElement> e : b.obj("defaultUserType").entrySet()) {
            user.add(e.getKey(), e.getValue().deepCopy());
        }
        b.list("users").add(user);
        return user;
    }

    /** Gives the user a fresh access token and auth token; the old access token stops working. */
    static void issueTokens(JsonObject user) {
        user.addProperty("access_token", UUID.randomUUID().toString().replace("-", ""));
        user.addProperty("auth_token", UUID.randomUUID().toString().replace("-", ""));
    }
}
