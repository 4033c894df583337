/*
 * Builds the parameter set for a signed request: the caller's entries plus the stored access
 * token, a client type and a millisecond timestamp, then an MD5 sign over them. signParams gathers
 * everything in a TreeMap and hands it to sign, which hashes the pairs in key order. One shared
 * instance comes from getInstance.
 */
package net.brarinex.easywalking.util;

import android.text.TextUtils;

import net.brarinex.easywalking.application.MyApplication;
import net.brarinex.easywalking.utils.MD5Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 请求参数签名: 加上令牌、客户端类型和时间戳, 再对排序后的参数做 MD5
 */
public class ParamSigner {

    private static ParamSigner instance;

    public static synchronized ParamSigner getInstance() {
        if (instance == null) {
            instance = new ParamSigner();
        }
        return instance;
    }

    /**
     * @param type 1 普通请求, 2 上传和令牌刷新
     */
    public Map<String, String> signParams(Map<String, String> map, int type) {
        Map<String, String> params = new TreeMap<>();
        // A null map is allowed and yields only the added entries.
        if (map != null) {
            params.putAll(map);
        }
        if (MyApplication.prefs != null) {
            String accessToken = MyApplication.prefs.getString("access_token");
            if (!TextUtils.isEmpty(accessToken)) {
                params.put("access_token", accessToken);
            }
        }
        params.put("client", String.valueOf(type));
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        // Any caller-supplied "sign" is replaced here, and sign skips that key, so the value never
        // hashes itself.
        params.put("sign", sign(params));
        return new HashMap<>(params);
    }

    /**
     * 按键排序的 key=value&... 的 MD5
     */
    public static String sign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if ("sign".equals(entry.getKey())) {
                continue;
            }
            // Each pair keeps a trailing '&', so {a=1, b=2} hashes "a=1&b=2&".
            sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        return MD5Utils.getIntesen().GetMD5Code(sb.toString());
    }
}
