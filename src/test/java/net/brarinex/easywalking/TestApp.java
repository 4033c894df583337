package net.brarinex.easywalking;

import android.content.Context;

import java.io.File;
import java.lang.reflect.Field;

import net.brarinex.easywalking.application.MyApplication;
import net.brarinex.easywalking.net.ApiClient;
import net.brarinex.easywalking.util.PrefsStore;

import stub.backend.Backend;

/**
 * The app under test: before MyApplication starts, the stand-in backend is started (once) and
 * reset, and the app's own "IP" setting is pointed at it.
 */
public class TestApp extends MyApplication {

    public static Backend backend;
    public static String baseUrl;

    @Override
    public void onCreate() {
        try {
            if (backend == null) {
                backend = new Backend(new File(System.getProperty("backend.data")));
                baseUrl = backend.start(0);
                for (String host : Backend.FIXED_HOSTS) {
                    backend.startFixedHost(host);
                }
            }
            backend.reset();
            Field prefs = PrefsStore.class.getDeclaredField("instance");
            prefs.setAccessible(true);
            prefs.set(null, null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // bindService starts the manifest's real service (MainActivity binds service.BleService)
        System.setProperty("robolectric.bindRealServices", "true");
        MyApplication.userBean = null;
        ApiClient.resetRetrofit();
        getSharedPreferences("usermessage", Context.MODE_PRIVATE).edit().putString("IP", baseUrl).commit();
        super.onCreate();
    }
}
