package net.brarinex.easywalking;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import net.brarinex.easywalking.application.MyApplication;

import com.google.gson.JsonObject;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Helpers shared by the tests: waiting for replies that come back on OkHttp's threads, a Handler
 * that keeps its messages, logging a seeded user in and the payment provider's notice.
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
}
