package net.brarinex.easywalking;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import net.brarinex.easywalking.api.GeneralApi;
import net.brarinex.easywalking.application.MyApplication;
import net.brarinex.easywalking.been.UserInfoBean;
import net.brarinex.easywalking.util.AppConfig;
import net.brarinex.easywalking.util.LocationHelper;
import net.brarinex.easywalking.util.ViewAnimations;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Helpers shared by the tests: waiting for replies that come back on OkHttp's threads, a Handler
 * that keeps its messages, logging a seeded user in, the payment provider's notice, the phone's
 * position, and reading screens.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Idles the main looper until the condition holds (10 s at most). */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out waiting");
    }

    /** A Handler on the main looper that records every message it gets. */
    public static class RecordingHandler extends Handler {
        public final List<Message> messages = new ArrayList<>();

        public RecordingHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            Message copy = Message.obtain();
            copy.copyFrom(msg);
            messages.add(copy);
        }

        /** Waits for the first message and returns it. */
        public Message await() {
            waitFor(() -> !messages.isEmpty());
            return messages.get(0);
        }
    }

    /** The payment provider's notice that the order (pay, VIP) with this number is paid; only tests make it. */
    public static void notifyPaid(String orderNo) throws Exception {
        new OkHttpClient().newCall(new Request.Builder().url(TestApp.baseUrl + "alipay/pay/notify")
                .post(new FormBody.Builder().add("out_trade_no", orderNo).build()).build()).execute().close();
    }

    /** Stores the seeded user's tokens as the login screen does; returns that user's record. */
    public static JsonObject loginSeededUser() {
        JsonObject user = TestApp.backend.findUserByMobile("13800000001");
        MyApplication.prefs.putString("access_token", user.get("access_token").getAsString());
        MyApplication.prefs.putString("auth_token", user.get("auth_token").getAsString());
        return user;
    }

    /** Logs the seeded user in and loads the user info as the app's screens do; returns that user's record. */
    public static JsonObject signIn() {
        JsonObject user = loginSeededUser();
        RecordingHandler info = new RecordingHandler();
        GeneralApi.getUserInfo(info);
        MyApplication.userBean = ((UserInfoBean) info.await().obj).getData();
        return user;
    }

    /** The seeded user's coins: the sum of the coin ledger. */
    public static long coins() {
        long sum = 0;
        synchronized (TestApp.backend) {
            for (JsonElement e : TestApp.backend.obj("menu").getAsJsonArray("coinLedger")) {
                JsonObject t = e.getAsJsonObject();
                sum += t.get("addAndSub").getAsInt() == 1 ? t.get("score").getAsLong() : -t.get("score").getAsLong();
            }
        }
        return sum;
    }

    /** The phone by the seeded bikes, with Bluetooth LE, no route recording and the ride animation not shown. */
    public static void phoneByTheBikes() {
        LocationHelper.getInstance().stopLocation();
        AppConfig.routeRecording = 0;
        ViewAnimations.isShown = false;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        moveTo(22.5431, 114.0579, null);
    }

    /** Puts the device at a position; a city name comes with the fix as its extra "city". */
    public static void moveTo(double lat, double lon, String city) {
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(10);
        if (city != null) {
            Bundle extras = new Bundle();
            extras.putString("city", city);
            fix.setExtras(extras);
        }
        shadowOf(lm).simulateLocation(fix);
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Clicks after the app's double-click guard has let time pass. */
    public static void click(Activity activity, int id) {
        idle(600);
        activity.findViewById(id).performClick();
    }

    /** Waits with the clock going on (the app's timers and the lock's radio run on it). */
    public static void until(Callable<Boolean> condition) {
        waitFor(() -> {
            idle(100);
            return condition.call();
        });
    }

    /** The dialog on screen that holds a view with this id, or null. */
    public static Dialog dialogWith(int id) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                return d;
            }
        }
        return null;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** A picture file (a JPEG), its folders made. */
    public static File writePicture(String path) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
