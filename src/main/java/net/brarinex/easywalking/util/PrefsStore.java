/*
 * Wraps one SharedPreferences file named usermessage behind a lazily created singleton, with typed
 * getters and setters. Every write goes through one shared Editor and is committed synchronously
 * before the method returns. Objects are stored as Gson JSON strings and read back by class.
 * Missing keys read as an empty string, 0 or false instead of null.
 */
package net.brarinex.easywalking.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import net.brarinex.easywalking.application.MyApplication;

public class PrefsStore {
    private static PrefsStore instance = null;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    /**
     * The context is used only on first creation. Later calls return the same instance and ignore
     * their argument.
     */
    public static PrefsStore getInstance(Context context) {
        if (instance == null) {
            instance = new PrefsStore(context, "usermessage");
        }
        return instance;
    }

    @SuppressLint("WrongConstant")
    private PrefsStore(Context context, String name) {
        preferences = context.getSharedPreferences(name, 0x8000);
        editor = preferences.edit();
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    public void putInteger(String key, Integer value) {
        editor.putInt(key, value);
        editor.commit();
    }

    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void putObject(String key, Object object) {
        String json = MyApplication.gson.toJson(object);
        editor.putString(key, json);
        editor.commit();
    }

    /**
     * Returns null for a missing or empty key. Otherwise it returns the Gson result for cls, which
     * the caller must cast.
     */
    public Object getObject(String key, Class cls) {
        String json = preferences.getString(key, null);
        if (!TextUtils.isEmpty(json)) {
            return MyApplication.gson.fromJson(json, cls);
        }
        return null;
    }

    public void put(String key, Object value) {
        // Dispatches by runtime type: null and String go to putString, and Integer and Boolean go
        // to their typed setters. Anything else, such as a List, is saved as JSON.
        if (value == null || value instanceof String) {
            putString(key, (String) value);
        } else if (value instanceof Integer) {
            putInteger(key, (Integer) value);
        } else if (value instanceof Boolean) {
            putBoolean(key, (Boolean) value);
        } else {
            putObject(key, value);
        }
    }

    public String get(String key) {
        return getString(key);
    }

    public void remove(String key){
        editor.remove(key);
        editor.commit();
    }

    public String getString(String key) {
        return preferences.getString(key, "");// 后面这个值表示默认
    }

    public Integer getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    static String base64Alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    static char base64Pad = '=';

}
