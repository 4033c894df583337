package net.brarinex.easywalking;

import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;

import net.brarinex.easywalking.application.MyApplication;
import net.brarinex.easywalking.http.AsherNetwork;
import net.brarinex.easywalking.net.ApiClient;
import net.brarinex.easywalking.util.PrefsStore;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedMessageQueue;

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
            AsherNetwork.asherNetwork = null;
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

    /**
     * Replies still under way belong to the test that is ending: let them arrive, then drop them,
     * so that none reaches the next test's screens.
     */
    @Override
    public void onTerminate() {
        long end = System.currentTimeMillis() + 5000;
        try {
            while (backend != null && backend.inFlight() > 0 && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        ((ShadowPausedMessageQueue) Shadow.extract(Looper.getMainLooper().getQueue())).reset();
        super.onTerminate();
    }
}
