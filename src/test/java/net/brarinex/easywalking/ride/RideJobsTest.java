package net.brarinex.easywalking.ride;

import static net.brarinex.easywalking.TestSupport.dialogWith;
import static net.brarinex.easywalking.TestSupport.phoneByTheBikes;
import static net.brarinex.easywalking.TestSupport.text;
import static net.brarinex.easywalking.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zbar.lib.CaptureActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.TestApp;
import net.brarinex.easywalking.TestSupport;
import net.brarinex.easywalking.activity.MainActivity;
import net.brarinex.easywalking.activity.user.BalanceActivity;
import net.brarinex.easywalking.activity.wallet.NotPayOrderActivity;
import net.brarinex.easywalking.api.BikeApi;
import net.brarinex.easywalking.application.MyApplication;
import net.brarinex.easywalking.been.UserInfoBean;
import net.brarinex.easywalking.util.AppConfig;
import net.brarinex.easywalking.util.AppUtils;
import net.brarinex.easywalking.util.DateUtil;
import net.brarinex.easywalking.util.PopupManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import stub.lock.BikeLock;

/**
 * The riding jobs from the main screen, with the stand-in backend and the stand-in lock of
 * bike 100001 (BLE name ZX100001) by the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class RideJobsTest {

    private final List<ActivityController<?>> started = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private JsonObject user;
    private BikeLock lock;

    @Before
    public void phone() {
        phoneByTheBikes();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        user = TestSupport.loginSeededUser();
        MyApplication.userBean = MyApplication.gson.fromJson(user, UserInfoBean.DataBean.class);
        lock = new BikeLock("ZX100001", "C0:00:00:00:00:01");
    }

    /**
     * Lets the last frames reach the lock and their replies the app before the screens close and
     * drop the link, and the last backend replies arrive before the next test starts.
     */
    @After
    public void close() throws InterruptedException {
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (ActivityController<?> c : started) {
            c.pause().stop().destroy();
        }
        lock.powerOff();
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The same, for what waits on the app's real-time timers (the 20 s scan window, the ride view's 7 s upload). */
    private static void untilLater(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; !condition.call(); Thread.sleep(50)) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        started.add(c);
        return c.get();
    }

    private <T extends Activity> T next(Class<T> cls) {
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return start(cls, intent);
    }

    /** A tap a second after any other (the app drops taps within 500 ms of the last one). */
    private static void click(View root, int id) {
        AppUtils.isClickAllowed();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        root.findViewById(id).performClick();
    }

    /** The message dialog on screen with this text, or null. */
    private static Dialog shown(String msg) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.tv_md_msg) != null
                    && msg.equals(text(d.getWindow().getDecorView(), R.id.tv_md_msg))) {
                return d;
            }
        }
        return null;
    }

    /** The main screen of a returning user, its map loaded and the lock-borne ads fetched. */
    private MainActivity main() {
        MyApplication.prefs.putBoolean("is_open_main", true);
        MyApplication.prefs.putInteger("savedVersion", 1);
        MyApplication.prefs.putInteger("isFirst", 1);
        MyApplication.prefs.putString("abvert_status", DateUtil.formatDayStamp(System.currentTimeMillis()));
        MainActivity main = start(MainActivity.class, null);
        until(() -> main.bleService != null && PopupManager.getInstance().getMaterial2(1, 0) != null);
        return main;
    }

    private static JsonObject record(String key, String bikeCode) {
        for (JsonElement e : TestApp.backend.obj("ride").getAsJsonArray(key)) {
            if (bikeCode.equals(e.getAsJsonObject().get("bikeCode").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private MainActivity ride() {
        return ride("100001");
    }

    /** The unlock through the scanner: the code typed there, then the lock and the backend. */
    private MainActivity ride(String bikeCode) {
        MainActivity main = main();
        click(main.getWindow().getDecorView(), R.id.rel_am_btn);
        CaptureActivity scan = next(CaptureActivity.class);
        scan.codeField.setText(bikeCode);
        scan.scanButton.performClick();
        until(() -> AppConfig.routeRecording == 1 && main.order != null && main.order.getCyclingId() != null);
        return main;
    }

    /** A reservation from the random hint (the other bikes taken, so it gives 100001): the bike shows, then is reserved. */
    private MainActivity reserve() {
        for (JsonElement e : TestApp.backend.obj("ride").getAsJsonArray("bikes")) {
            if (!"100001".equals(e.getAsJsonObject().get("bikeCode").getAsString())) {
                e.getAsJsonObject().addProperty("state", 3);
            }
        }
        MainActivity main = main();
        click(main.getWindow().getDecorView(), R.id.lin_bottom);
        until(() -> main.bespokeFragment.isAdded() && AppConfig.routeRecording == 4);
        assertEquals("100001", text(main.bespokeFragment.rootView, R.id.tv_fb_code));
        click(main.bespokeFragment.rootView, R.id.tv_confirm_bespoke);
        until(() -> AppConfig.routeRecording == 3);
        return main;
    }

    private JsonObject backdate(String bikeCode, int minutes) {
        JsonObject ride = record("rides", bikeCode);
        ride.addProperty("cyclingStartDate", System.currentTimeMillis() - minutes * 60000L);
        return ride;
    }

    /** The random hint shows a bike; reserving it starts the free countdown and the unlock bar. */
    @Test
    public void hintedBikeIsReserved() {
        MainActivity main = reserve();
        JsonObject reservation = record("reservations", "100001");
        assertEquals(0, reservation.get("status").getAsInt());
        assertEquals(reservation.get("id").getAsString(), main.order.getResserveId());
        assertEquals(main.getString(R.string.unlock_the_car), text(main.getWindow().getDecorView(), R.id.tv_am_bottom));
        until(() -> text(main.bespokeFragment.rootView, R.id.tv_fb_time).startsWith("14:5"));
    }

    /** A reservation found on opening an hour and a quarter after it was made is past its time, and the reservation view closes. */
    @Test
    public void reservationPastItsTimeClosesOnOpening() {
        reserve();
        record("reservations", "100001").addProperty("reserveDate", System.currentTimeMillis() - 75 * 60000L);
        AppConfig.routeRecording = 0; // the app started anew
        MainActivity main = main();
        until(() -> main.bespokeFragment.rootView != null && !main.bespokeFragment.isAdded());
        assertEquals("100001", text(main.bespokeFragment.rootView, R.id.tv_fb_code));
    }

    /** Cancelling asks with the backend's count of cancellations left, then frees the bike. */
    @Test
    public void reservationIsCancelled() {
        MainActivity main = reserve();
        click(main.bespokeFragment.rootView, R.id.tv_main_cancel_bespoke);
        until(() -> shown("今日还可取消3次预约，确定取消吗？") != null);
        shown("今日还可取消3次预约，确定取消吗？").findViewById(R.id.tv_md_confirm).performClick();
        until(() -> AppConfig.routeRecording == 0);
        assertEquals(2, record("reservations", "100001").get("status").getAsInt());
        assertFalse(main.bespokeFragment.isAdded());
    }

    /** The bell connects to the reserved bike's lock and rings it. */
    @Test
    public void reservedBikeRings() {
        MainActivity main = reserve();
        click(main.bespokeFragment.rootView, R.id.img_main_bell);
        until(() -> lock.last(0x83) != null);
        assertFalse(lock.isOpen());
        assertEquals(3, AppConfig.routeRecording);
    }

    /** The reserved bike unlocks playing the ad's audio, then shows the ad's wheel pictures. */
    @Test
    public void reservedBikeUnlocksWithTheLockBorneAds() {
        MainActivity main = reserve();
        click(main.getWindow().getDecorView(), R.id.rel_am_bg);
        until(() -> AppConfig.routeRecording == 1 && main.order.getCyclingId() != null);
        assertTrue(lock.isOpen());
        assertEquals(7, lock.last(0x9A)[12]);
        assertEquals(1, record("reservations", "100001").get("status").getAsInt());
        assertEquals(record("reservations", "100001").get("id"), record("rides", "100001").get("reservationId"));
        until(() -> lock.last(0x98) != null);
        assertEquals(3, lock.last(0x98)[4]);
        assertEquals(5, lock.last(0x98)[8]);
    }

    /** When the unlock ad has no audio, the plain unlock opens the lock. */
    @Test
    public void reservedBikeUnlocksWithoutAdAudio() {
        TestApp.backend.obj("ride").getAsJsonArray("lockAds").get(0).getAsJsonObject()
                .getAsJsonObject("material").addProperty("audio", "");
        MainActivity main = reserve();
        click(main.getWindow().getDecorView(), R.id.rel_am_bg);
        until(() -> AppConfig.routeRecording == 1 && main.order.getCyclingId() != null);
        assertTrue(lock.isOpen());
        assertNull(lock.last(0x9A));
    }

    /** A scanned code unlocks the bike, the ride starts at the backend and the ride view shows. */
    @Test
    public void scanUnlocksAndStartsTheRide() {
        MainActivity main = ride();
        assertTrue(lock.isOpen());
        assertEquals("100001", text(main.getWindow().getDecorView(), R.id.tv_fc_bikeCode));
        assertEquals(main.getString(R.string.settlement_in_car), text(main.getWindow().getDecorView(), R.id.tv_am_bottom));
        JsonObject ride = record("rides", "100001");
        assertEquals(0, ride.get("status").getAsInt());
        assertEquals(main.order.getCyclingId(), ride.get("id").getAsString());
    }

    /** The ride view's clock runs, its cost comes from the backend, and a low balance is alerted. */
    @Test
    public void rideViewShowsTheBackendsCostAndLowBalance() throws Exception {
        MainActivity main = ride();
        backdate("100001", 45);
        user.addProperty("balance", 250);
        View view = main.getWindow().getDecorView();
        untilLater(() -> shown(main.getString(R.string.your_account_money_is_lacking_please_charge)) != null);
        assertEquals(AppUtils.formatNumber(2.0) + main.getString(R.string.primary), text(view, R.id.tv_am_money));
        assertTrue(text(view, R.id.tv_am_qiche).matches("\\d\\d:\\d\\d"));
    }

    /** A temporary park closes the lock and tells the backend; continuing opens it again. */
    @Test
    public void parkAndContinue() {
        MainActivity main = ride();
        JsonObject ride = record("rides", "100001");
        click(main.getWindow().getDecorView(), R.id.rel_am_btn);
        until(() -> AppConfig.routeRecording == 2 && ride.get("lockStatus").getAsInt() == 1);
        assertFalse(lock.isOpen());
        assertEquals(main.getString(R.string.continue_to_use_bike), text(main.getWindow().getDecorView(), R.id.tv_am_btn));
        click(main.getWindow().getDecorView(), R.id.rel_am_btn);
        until(() -> AppConfig.routeRecording == 1 && ride.get("lockStatus").getAsInt() == 0);
        assertTrue(lock.isOpen());
    }

    /** Returning closes the lock, the backend charges the ride, and the bill screen opens. */
    @Test
    public void returnClosesTheLockAndChargesTheRide() {
        MainActivity main = ride();
        JsonObject ride = backdate("100001", 45);
        click(main.getWindow().getDecorView(), R.id.lin_bottom);
        until(() -> ride.get("status").getAsInt() == 1 && AppConfig.routeRecording == 0);
        assertFalse(lock.isOpen());
        assertEquals(1234 - 200, user.get("balance").getAsLong());
        Intent bill = shadowOf(app).getNextStartedActivity();
        assertEquals(BalanceActivity.class.getName(), bill.getComponent().getClassName());
    }

    /** A return when the lock is gone: the backend returns the bike remotely and bills the ride. */
    @Test
    public void lockGoneReturnsRemotely() throws Exception {
        MainActivity main = ride();
        JsonObject ride = record("rides", "100001");
        lock.powerOff();
        until(() -> main.bleService.connectionState == 0);
        click(main.getWindow().getDecorView(), R.id.lin_bottom);
        untilLater(() -> ride.get("status").getAsInt() == 1 && AppConfig.routeRecording == 0);
        assertEquals(BalanceActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** A return outside the service area: the closed lock's return is refused with the fee; confirming returns it with the fee. */
    @Test
    public void returnOutsideTheAreaCostsTheFee() {
        BikeLock far = new BikeLock("ZX100004", "C0:00:00:00:00:04");
        MainActivity main = ride("100004");
        JsonObject ride = record("rides", "100004");
        click(main.getWindow().getDecorView(), R.id.lin_bottom);
        until(() -> dialogWith(R.id.tv_dm_confirm) != null);
        View dialog = dialogWith(R.id.tv_dm_confirm).getWindow().getDecorView();
        assertEquals(main.getString(R.string.You_are_currently_outside_the_operation_area_and_cannot_return_the_car2) + "50.00"
                + main.getString(R.string.You_are_currently_outside_the_operation_area_and_cannot_return_the_car3),
                text(dialog, R.id.tv_dmc_money));
        click(dialog, R.id.tv_dm_confirm);
        until(() -> ride.get("status").getAsInt() == 1);
        assertFalse(far.isOpen());
        assertEquals(5000, ride.getAsJsonObject("bill").get("totalCost").getAsInt());
        far.powerOff();
    }

    /** The bill shows the ride's time, cost and balance; a failed payment offers the unpaid order. */
    @Test
    public void billShowsTheRideAndOffersTheUnpaidOrder() {
        MainActivity main = ride();
        JsonObject ride = backdate("100001", 45);
        user.addProperty("saleBalance", 0);
        user.addProperty("normalBalance", 150);
        user.addProperty("balance", 150);
        click(main.getWindow().getDecorView(), R.id.lin_bottom);
        until(() -> ride.get("status").getAsInt() == 1);
        BalanceActivity bill = next(BalanceActivity.class);
        View view = bill.getWindow().getDecorView();
        assertTrue(text(view, R.id.tv_ab_cyclTime).startsWith("45" + bill.getString(R.string.minute)));
        assertEquals("¥2.00", text(view, R.id.tv_ab_totalMoney));
        assertEquals("1.5" + bill.getString(R.string.primary), text(view, R.id.tv_ab_balance));
        assertEquals(bill.getString(R.string.payment_failed), text(view, R.id.tv_balance_type));
        assertEquals(200, user.get("debt").getAsLong());
        until(() -> ride.has("latandlonType"));
        click(view, R.id.tv_ab_pay);
        next(NotPayOrderActivity.class);
    }

    /** After a restart the ride in progress comes back, parked as it was. */
    @Test
    public void rideInProgressComesBackAfterRestart() {
        TestSupport.RecordingHandler h = new TestSupport.RecordingHandler();
        BikeApi.getBikeDetail("100001", h);
        h.await();
        record("rides", "100001").addProperty("lockStatus", 1);
        MainActivity main = main();
        until(() -> AppConfig.routeRecording == 2);
        assertEquals("100001", text(main.getWindow().getDecorView(), R.id.tv_fc_bikeCode));
        assertEquals(main.getString(R.string.continue_to_use_bike), text(main.getWindow().getDecorView(), R.id.tv_am_btn));
    }

    /** A bike whose lock doesn't answer the scan: the code's own dialog, and the bike is released. */
    @Test
    public void lockNotFoundReleasesTheBike() throws Exception {
        MainActivity main = main();
        click(main.getWindow().getDecorView(), R.id.rel_am_btn);
        CaptureActivity scan = next(CaptureActivity.class);
        scan.codeField.setText("100002");
        scan.scanButton.performClick();
        JsonObject bike = TestApp.backend.obj("ride").getAsJsonArray("bikes").get(1).getAsJsonObject();
        until(() -> bike.get("state").getAsInt() == 1);
        String notFound = main.getString(R.string.can_not_find_bluttooth_please_close_bike_and_connect_custom_service);
        untilLater(() -> shown(notFound) != null && bike.get("state").getAsInt() == 0);
    }
}
