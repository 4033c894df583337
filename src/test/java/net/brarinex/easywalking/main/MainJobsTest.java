/*
 * Robolectric tests walk the start flow (guide, welcome, advert, what's-new), SMS login, the side
 * menu, map markers and routes, notices, customer service and the update download against the test
 * backend. @Before marks today's pop-up as seen, resets AppUtils.lastClickTime, places the device
 * and binds BleService. Activities are launched through start() so @After can end each one. next()
 * takes an intent the app started and launches it, which lets flows pass from screen to screen,
 * and click() moves the clock a second before each tap. Map checks read markers and overlays from
 * main.mapFragment.baiduMap and match bikes to backend records by exact coordinates.
 */
package net.brarinex.easywalking.main;

import static org.junit.Assert.assertArrayEquals;
import static net.brarinex.easywalking.TestSupport.dialogWith;
import static net.brarinex.easywalking.TestSupport.idle;
import static net.brarinex.easywalking.TestSupport.moveTo;
import static net.brarinex.easywalking.TestSupport.phoneByTheBikes;
import static net.brarinex.easywalking.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import net.brarinex.easywalking.AbountActivity;
import net.brarinex.easywalking.R;
import net.brarinex.easywalking.TestApp;
import net.brarinex.easywalking.TestSupport;
import net.brarinex.easywalking.activity.MainActivity;
import net.brarinex.easywalking.activity.sidebar.SettingActivity;
import net.brarinex.easywalking.activity.start.AbvertActivity;
import net.brarinex.easywalking.activity.start.FirstMainActivity;
import net.brarinex.easywalking.activity.start.GuideActivity;
import net.brarinex.easywalking.activity.start.WellcomeActivity;
import net.brarinex.easywalking.activity.user.LoginActivity;
import net.brarinex.easywalking.application.MyApplication;
import net.brarinex.easywalking.been.UserInfoBean;
import net.brarinex.easywalking.fragment.BespokeFragment;
import net.brarinex.easywalking.service.BleService;
import net.brarinex.easywalking.service.DownLoadVersion;
import net.brarinex.easywalking.util.AppConfig;
import net.brarinex.easywalking.util.AppUtils;
import net.brarinex.easywalking.util.DateUtil;
import net.brarinex.easywalking.utils.Constant;
import net.brarinex.easywalking.view.HelpDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** The start and main screen's jobs, the side menu's among them, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {

    /** The device's position: by the seeded bikes. */
    static final double LAT = 22.5431, LON = 114.0579;
    /**
     * Every activity launched through start(); close() ends each after the test, and a test that
     * removes an entry must end that activity itself.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * The Robolectric application, whose shadow records the started activities, services and
     * broadcasts that next() and the checks read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void device() throws Exception {
        // the daily pop-up is seen already today (the notice test shows it)
        MyApplication.prefs.putString("abvert_status", DateUtil.formatDayStamp(System.currentTimeMillis()));
        // lastClickTime is a private static field of AppUtils, so reflection sets it back to 0; as
        // a static it would otherwise keep its value from the previous test.
        Field lastClick = AppUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.set(null, 0L);
        phoneByTheBikes();
        // Binding BleService hands back the binder of a BleService that Robolectric has set up, so
        // screens that bind to it get a running service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class),
                Robolectric.setupService(BleService.class).onBind(null));
    }

    @After
    public void close() {
        // Pause, stop, destroy takes each started activity through the end of its lifecycle in
        // order, so none stays alive into the next test.
        for (ActivityController<?> c : started) {
            c.pause().stop().destroy();
        }
    }

    /**
     * setup() takes the activity through create, start, resume and visible; the controller is
     * recorded for close().
     */
    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        started.add(c);
        return c.get();
    }

    /** The screen the app opened last, started as Android would. */
    private <T extends Activity> T next(Class<T> cls) {
        // Consumes one started intent from the shadow's record, asserts it targets cls and
        // launches it with that same intent, so its extras reach the new screen.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return start(cls, intent);
    }

    private static void click(Activity a, int id) {
        // A one-second step of the Robolectric-controlled clock keeps successive taps a second
        // apart.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        a.findViewById(id).performClick();
    }

    /** Logs the seeded user in as the login screen does (tokens and the cached user). */
    private static void login() {
        JsonObject user = TestSupport.loginSeededUser();
        // Also caches the user in MyApplication.userBean, turning the backend JSON into
        // UserInfoBean.DataBean with the app's own Gson.
        MyApplication.userBean = MyApplication.gson.fromJson(user, UserInfoBean.DataBean.class);
    }

    /** The main screen after a returning user's start (guide and what's-new seen, no-parking tip shown). */
    private MainActivity main() {
        MyApplication.prefs.putBoolean("is_open_main", true);
        MyApplication.prefs.putInteger("savedVersion", 1);
        MyApplication.prefs.putInteger("isFirst", 1);
        MainActivity main = start(MainActivity.class, null);
        // idle(1000) runs the first second of posted work; the wait then lasts until bike markers
        // from the backend's reply are on the map, so callers can tap them at once.
        idle(1000);
        TestSupport.waitFor(() -> !bikes(main).isEmpty());
        return main;
    }

    private static List<Marker> bikes(MainActivity main) {
        // Markers are read under the bikeIcon key, so this list holds bike markers only, not
        // parking spots.
        return main.mapFragment.baiduMap.markers("bikeIcon");
    }

    private static Marker bike(MainActivity main, String code) {
        for (Marker m : bikes(main)) {
            // The seeded record is looked up again for each marker, and a marker matches only when
            // both coordinates equal the record's exactly, so this depends on markers sitting at
            // the unchanged backend coordinates.
            JsonObject b = seededBike(code);
            if (m.getPosition().latitude == b.get("latitude").getAsDouble()
                    && m.getPosition().longitude == b.get("longitude").getAsDouble()) {
                return m;
            }
        }
        // Reached when no marker sits on the bike's coordinates, for example a reserved or far-off
        // bike.
        throw new AssertionError("no marker for " + code);
    }

    /**
     * Returns the backend's own JSON object from ride.bikes, so a change made to it, as in
     * mapShowsBikesFencesAndParking, alters what the backend serves; an unknown code throws an
     * AssertionError naming it.
     */
    private static JsonObject seededBike(String code) {
        for (JsonElement e : TestApp.backend.obj("ride").getAsJsonArray("bikes")) {
            if (code.equals(e.getAsJsonObject().get("bikeCode").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError(code);
    }

    /** The first run shows the guide, then the welcome page, the main screen and the what's-new overlay; later runs skip the guide. */
    @Test
    public void firstRunGuideThenWhatsNew() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        GuideActivity guide = start(GuideActivity.class, launch);
        View button = guide.findViewById(R.id.img_ag_btn);
        // The start button stays hidden until the pager reaches index 3, the fourth page.
        assertEquals(View.GONE, button.getVisibility());
        ((ViewPager) guide.findViewById(R.id.viewPager)).setCurrentItem(3);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // The click records is_first_open and opens the welcome page with type 1.
        assertTrue(MyApplication.prefs.getBoolean("is_first_open"));
        Intent welcome = shadowOf(app).getNextStartedActivity();
        assertEquals(1, welcome.getIntExtra("type", 0));
        start(WellcomeActivity.class, welcome);
        // 2500 ms of idling lets the welcome page open MainActivity; a further 1000 ms lets
        // MainActivity open the what's-new overlay and set is_open_main.
        idle(2500);
        next(MainActivity.class);
        idle(1000);
        FirstMainActivity whatsNew = next(FirstMainActivity.class);
        assertTrue(MyApplication.prefs.getBoolean("is_open_main"));
        // Back is ignored on the overlay; only img_af_btn closes it.
        whatsNew.onBackPressed();
        assertFalse(whatsNew.isFinishing());
        whatsNew.findViewById(R.id.img_af_btn).performClick();
        assertTrue(whatsNew.isFinishing());

        // Clearing earlier started intents means next() sees only what the second guide launch
        // opens: the guide finishes at once and goes straight to the welcome page now that
        // is_first_open is set.
        shadowOf(app).clearNextStartedActivities();
        assertTrue(start(GuideActivity.class, launch).isFinishing());
        next(WellcomeActivity.class);
    }

    /** The welcome page refreshes the session and caches the ad config, then the advert counts down into the main screen. */
    @Test
    public void welcomeRefreshesSessionThenAdvertCountsDown() {
        // login() leaves the seeded auth token seed-auth-1 in preferences; the wait ends once the
        // welcome page has cached the ad config under abvert and replaced auth_token with a new
        // one.
        login();
        start(WellcomeActivity.class, null);
        TestSupport.waitFor(() -> !MyApplication.prefs.getString("abvert").isEmpty()
                && !"seed-auth-1".equals(MyApplication.prefs.getString("auth_token")));
        JsonObject user = TestApp.backend.findUserByMobile("13800000001");
        // The refreshed access_token must match the one the backend now holds for the seeded
        // mobile.
        assertEquals(user.get("access_token").getAsString(), MyApplication.prefs.getString("access_token"));
        idle(2500);
        AbvertActivity advert = next(AbvertActivity.class);
        // The skip label starts at 3 and drops to 2 after 1000 ms; 2100 ms more takes the total to
        // 3100 ms, past 3 s, when the advert finishes and opens MainActivity.
        assertEquals("3" + advert.getString(R.string.skip), text(advert.getWindow().getDecorView(), R.id.tv_close));
        idle(1000);
        assertEquals("2" + advert.getString(R.string.skip), text(advert.getWindow().getDecorView(), R.id.tv_close));
        idle(2100);
        next(MainActivity.class);
        assertTrue(advert.isFinishing());
    }

    /** The main screen's login check opens the login screen; the SMS code logs in and returns to the map. */
    @Test
    public void loginBySmsCodeFromMainScreen() {
        MainActivity main = main();
        // No token is saved at this point, so the main button's login check opens LoginActivity.
        click(main, R.id.rel_am_btn);
        LoginActivity login = next(LoginActivity.class);
        EditText phone = (EditText) login.findViewById(R.id.et_login_phone);
        EditText code = (EditText) login.findViewById(R.id.et_login_code);
        login.findViewById(R.id.tv_login_sendCode).performClick();
        assertEquals(login.getString(R.string.p_set_phone), ShadowToast.getTextOfLatestToast());
        phone.setText("1380000");
        login.findViewById(R.id.tv_login_sendCode).performClick();
        TestSupport.waitFor(() -> "手机号格式不正确".equals(ShadowToast.getTextOfLatestToast()));
        phone.setText("13800000001");
        login.findViewById(R.id.tv_login_sendCode).performClick();
        // A sent code shows two ways: the backend stores it under that mobile, and the send button
        // turns into a countdown ending in the seconds unit.
        TestSupport.waitFor(() -> TestApp.backend.smsCodes.containsKey("13800000001")
                && text(login.getWindow().getDecorView(), R.id.tv_login_sendCode).endsWith("秒"));
        String sms = TestApp.backend.smsCodes.get("13800000001");
        // Whichever of 0000 and 1111 differs from the real code is entered, so this submit is
        // always wrong; a code of 0000 gets 1111.
        code.setText(sms.equals("0000") ? "1111" : "0000");
        login.findViewById(R.id.tv_login_submit).performClick();
        TestSupport.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code leaves access_token empty.
        assertTrue(MyApplication.prefs.getString("access_token").isEmpty());
        code.setText(sms);
        login.findViewById(R.id.tv_login_submit).performClick();
        TestSupport.waitFor(login::isFinishing);
        JsonObject user = TestApp.backend.findUserByMobile("13800000001");
        // On success both backend tokens are saved, MainActivity is started and the
        // ACTION_LOGIN_SUCCESS broadcast goes out, the same action noticesAndDailyPopup sends to
        // the main screen.
        assertEquals(user.get("access_token").getAsString(), MyApplication.prefs.getString("access_token"));
        assertEquals(user.get("auth_token").getAsString(), MyApplication.prefs.getString("auth_token"));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "net.brarinex.adminapp.ACTION_LOGIN_SUCCESS".equals(i.getAction())));
    }

    /** The side menu: the drawer opens each of its screens; settings log the user out to the login screen. */
    @Test
    public void sideMenuOpensItsScreensAndSettingsLogOut() {
        login();
        MainActivity main = main();
        // The drawer stays locked closed until the logo tap unlocks it; the menu items are then
        // clicked directly.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, main.drawerLayout.getDrawerLockMode(Gravity.LEFT));
        click(main, R.id.img_am_logo);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, main.drawerLayout.getDrawerLockMode(Gravity.LEFT));
        // items and screens are parallel arrays: the view at each index must open the activity
        // named at the same index, under net.brarinex.easywalking.activity.
        int[] items = {R.id.lin_lm_user, R.id.menu_wallet, R.id.menu_favorable, R.id.menu_shopping, R.id.menu_credit,
                R.id.menu_distance, R.id.menu_activity, R.id.menu_task, R.id.menu_invite, R.id.menu_service, R.id.menu_setting};
        String[] screens = {"user.UserInfoActivity", "wallet.WalletActivity", "sidebar.VoucherListActivity",
                "webview.GoodsWebViewActivity", "webview.CreditWebViewActivity", "webview.DistanceWebViewActivity",
                "sidebar.CampaignActivity", "task.MyTaskActivity", "sidebar.RequestActivity", "webview.WebViewActivity",
                "sidebar.SettingActivity"};
        for (int i = 0; i < items.length; i++) {
            main.findViewById(items[i]).performClick();
            assertEquals("net.brarinex.easywalking.activity." + screens[i],
                    shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        // Log-out asks in a dialog whose confirm clears both tokens, starts LoginActivity with
        // FLAG_ACTIVITY_CLEAR_TASK so the earlier screens are dropped, and finishes settings.
        SettingActivity settings = start(SettingActivity.class, null);
        click(settings, R.id.cd_log_out);
        dialogWith(R.id.tv_md_confirm).findViewById(R.id.tv_md_confirm).performClick();
        assertTrue(MyApplication.prefs.getString("access_token").isEmpty());
        assertTrue(MyApplication.prefs.getString("auth_token").isEmpty());
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(settings.isFinishing());
    }

    /** The map shows the backend's free bikes, its fences and the parking spots around the position, and the task buoy in an enabled city. */
    @Test
    public void mapShowsBikesFencesAndParking() {
        // State 2 is set on the backend's record before main() asks for bikes, so the change
        // already applies to the first reply.
        seededBike("100003").addProperty("state", 2);
        // The buoy depends on the city given with the position: for an enabled city it turns
        // visible and loads a GIF.
        moveTo(LAT, LON, "深圳市");
        MainActivity main = main();
        View buoy = main.findViewById(R.id.img_main_advertisementbuoy);
        TestSupport.waitFor(() -> buoy.getVisibility() == View.VISIBLE);
        TestSupport.waitFor(() -> ((ImageView) buoy).getDrawable() instanceof GifDrawable);
        BaiduMap map = main.mapFragment.baiduMap;
        assertEquals(LAT, map.getLocationData().latitude, 0);
        // 100004 and the third parking spot are far away; 100003 is reserved
        assertEquals(4, bikes(main).size());
        // Parking markers and fences come in later replies, so the wait covers both before
        // overlays are counted.
        TestSupport.waitFor(() -> map.markers("parkIcon").size() == 2
                && map.overlays.stream().anyMatch(o -> o.options instanceof PolygonOptions));
        // Overlays are counted by options type: the fences are the 2 polygons and exactly 1
        // polyline is dotted; solid route lines are not counted here.
        int polygons = 0, lines = 0;
        for (Overlay o : map.overlays) {
            polygons += o.options instanceof PolygonOptions ? 1 : 0;
            lines += o.options instanceof PolylineOptions && ((PolylineOptions) o.options).dotted ? 1 : 0;
        }
        assertEquals(2, polygons);
        assertEquals(1, lines);
        // the screen stays on through the main window alone, which lets it go off once the user leaves
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertNull(ShadowPowerManager.getLatestWakeLock());
    }

    /** A tapped bike gets the walking route from the position and its distance and time. */
    @Test
    public void tappedBikeGetsWalkingRoute() {
        login();
        MainActivity main = main();
        // Tapping the marker and then idle(0) runs the posted work that adds bespokeFragment with
        // the bike's details.
        main.mapFragment.baiduMap.clickMarker(bike(main, "100003"));
        idle(0);
        BespokeFragment bespoke = main.bespokeFragment;
        assertTrue(bespoke.isAdded());
        assertEquals("100003", text(bespoke.rootView, R.id.tv_fb_code));
        // Distance is LatLng.distance from the position to the bike's coordinates, rounded to
        // whole metres; time divides it by 1.2 m/s, rounds to seconds and then truncates to
        // minutes: 1000 m gives round(833.3) = 833 s and 833 / 60 = 13.
        int expected = (int) Math.round(LatLng.distance(new LatLng(LAT, LON), new LatLng(22.55, 114.065)));
        assertEquals(String.valueOf(expected), text(bespoke.rootView, R.id.tv_fb_distance));
        assertEquals(String.valueOf(Math.round(expected / 1.2) / 60), text(bespoke.rootView, R.id.tv_fb_time));
        // Exactly one solid polyline, the walking route, is on the map.
        assertEquals(1, main.mapFragment.baiduMap.overlays.stream().filter(o -> o.options instanceof PolylineOptions
                && !((PolylineOptions) o.options).dotted).count());
        // routeRecording is 4 once a tapped bike's route is shown; after a reservation it becomes
        // 3, as secondTapAfterARouteGetsTheOtherSpotAndBike checks.
        assertEquals(4, AppConfig.routeRecording);
    }

    /** A tapped parking spot gets the cycling route with its distance, and after it is closed so does another; the same for a second bike, which is then reserved. */
    @Test
    public void secondTapAfterARouteGetsTheOtherSpotAndBike() {
        login();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MainActivity main = main();
        BaiduMap map = main.mapFragment.baiduMap;
        TestSupport.waitFor(() -> map.markers("parkIcon").size() == 2);
        for (int i = 0; i < 2; i++) {
            Marker spot = map.markers("parkIcon").get(i);
            map.clickMarker(spot);
            // Each wait step idles 100 ms so the route result that fills the info window gets to
            // run.
            TestSupport.waitFor(() -> {
                idle(100);
                return map.infoWindow != null;
            });
            // The info window text joins the length string, the straight-line distance rounded to
            // whole metres and the meter string.
            int expected = (int) Math.round(LatLng.distance(new LatLng(LAT, LON), spot.getPosition()));
            assertEquals(main.getString(R.string.length) + expected + main.getString(R.string.meter),
                    ((TextView) map.infoWindow.view).getText().toString());
            // Tapping the map at the position closes the info window, so the next spot's tap
            // starts afresh.
            map.clickMap(new LatLng(LAT, LON));
        }
        map.clickMarker(bike(main, "100003"));
        idle(0);
        // A map tap also removes bespokeFragment, checked just below before the second bike is
        // tapped.
        map.clickMap(new LatLng(LAT, LON));
        idle(0);
        assertFalse(main.bespokeFragment.isAdded());
        map.clickMarker(bike(main, "100001"));
        idle(0);
        assertEquals("100001", text(main.bespokeFragment.rootView, R.id.tv_fb_code));
        // After switching bikes only one solid route remains, so the first bike's route has been
        // taken off.
        assertEquals(1, map.overlays.stream().filter(o -> o.options instanceof PolylineOptions
                && !((PolylineOptions) o.options).dotted).count());
        // routeRecording reaching 3 and main.order's bike code confirm the reservation of 100001.
        click(main, R.id.tv_confirm_bespoke);
        TestSupport.waitFor(() -> AppConfig.routeRecording == 3);
        assertEquals("100001", main.order.getBikeCode());
    }

    /** The first notice runs along the top; the pop-up shows once a day, never on the week's first day. */
    @Test
    public void noticesAndDailyPopup() {
        MainActivity main = main();
        // The first notice reaches tvText, while the pop-up stays hidden because @Before stored
        // today's stamp.
        TestSupport.waitFor(() -> "文明骑行，规范停车".equals(main.tvText.getText().toString()));
        assertNull(dialogWith(R.id.img_aap));

        // With the stamp removed, the login-success broadcast makes the main screen consider the
        // pop-up again; on day 1 of DateUtil's week nothing is checked, since the pop-up never
        // shows then.
        MyApplication.prefs.remove("abvert_status");
        main.sendBroadcast(new Intent("net.brarinex.adminapp.ACTION_LOGIN_SUCCESS"));
        idle(0);
        if (DateUtil.currentDayOfWeek() != 1) {
            TestSupport.waitFor(() -> dialogWith(R.id.img_aap) != null);
            assertEquals(DateUtil.formatDayStamp(System.currentTimeMillis()), MyApplication.prefs.getString("abvert_status"));
        }
    }

    /** The map's phone button opens the customer-service dialog, whose hotline row calls. */
    @Test
    public void customerServiceDialsHotline() {
        login();
        MainActivity main = main();
        // The clock is stepped by hand as in click(), then the phone button is tapped and the
        // dialog holding rel_cs_service is found.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        main.findViewById(R.id.img_main_phone).performClick();
        Dialog dialog = dialogWith(R.id.rel_cs_service);
        assertTrue(dialog instanceof HelpDialog);
        dialog.findViewById(R.id.rel_cs_service).performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        // The hotline row starts ACTION_CALL with a tel: URI built from the help_tel string.
        assertEquals("tel:" + main.getString(R.string.help_tel), dial.getDataString());
    }

    /** A newer version on the server is offered, also on the about screen, and downloaded; the current one is not. */
    @Test
    public void updateCheckOffersAndDownloadsNewerVersion() throws Exception {
        MainActivity current = main();
        TestSupport.waitFor(() -> "文明骑行，规范停车".equals(current.tvText.getText().toString()));
        // While the server's version is not newer, no update dialog appears, and the about screen
        // shows 1.0 with its update row hidden.
        assertNull(dialogWith(R.id.tv_md_msg));
        AbountActivity plain = start(AbountActivity.class, null);
        assertEquals("1.0", text(plain, R.id.tv_version));
        assertEquals(View.GONE, plain.findViewById(R.id.lin_aa_update).getVisibility());
        // started.remove(0) takes out the first MainActivity and ends it here, so close() does not
        // destroy it a second time and it does not run beside the next one.
        started.remove(0).pause().stop().destroy();

        // versionCode 2 with a change log and enforce true makes the next MainActivity offer a
        // forced update.
        TestApp.backend.obj("version").addProperty("versionCode", 2);
        TestApp.backend.obj("version").addProperty("change_log", "修复了已知问题");
        TestApp.backend.obj("version").addProperty("enforce", true);
        start(MainActivity.class, null);
        idle(1000);
        TestSupport.waitFor(() -> dialogWith(R.id.tv_md_msg) != null);
        Dialog dialog = dialogWith(R.id.tv_md_msg);
        assertEquals("修复了已知问题", text(dialog, R.id.tv_md_msg));
        dialog.onBackPressed(); // a forced update can't be put off
        assertTrue(dialog.isShowing());
        // Clearing started services first means the next one read is the service the confirm
        // starts.
        shadowOf(app).clearStartedServices();
        dialog.findViewById(R.id.tv_md_confirm).performClick();
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(DownLoadVersion.class.getName(), download.getComponent().getClassName());

        AbountActivity about = start(AbountActivity.class, null);
        assertEquals(View.VISIBLE, about.findViewById(R.id.lin_aa_update).getVisibility());
        about.findViewById(R.id.btn_aa_update).performClick();
        // filterEquals compares action, data, type, class and categories but not extras, so the
        // about screen's button must start the same download service request.
        assertTrue(download.filterEquals(shadowOf(app).getNextStartedService()));
        // The service runs with the captured intent; Constant.upload_path becoming null marks the
        // download as over.
        Robolectric.buildService(DownLoadVersion.class, download).create().startCommand(0, 1);
        TestSupport.waitFor(() -> Constant.upload_path == null);
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
        // The install intent carries the APK MIME type, and the file written as brarinex.apk on
        // the sdcard path must equal, byte for byte, the Base64-decoded app.apk the backend
        // serves.
        byte[] served = Base64.getDecoder().decode(TestApp.backend.obj("old").getAsJsonObject("files").get("app.apk").getAsString());
        assertArrayEquals(served, Files.readAllBytes(new File(AppUtils.getSdcardPath() + "brarinex.apk").toPath()));
    }

    /** The notification that ends the update download carries an icon, which Android requires. */
    @Test
    public void theFinishedUpdateDownloadIsNotifiedWithAnIcon() {
        // Setting Constant.upload_path to the version's download_url by hand runs the download
        // without the dialog; the finishing notification is looked up under ID 1.
        Constant.upload_path = TestApp.backend.obj("version").get("download_url").getAsString();
        Robolectric.buildService(DownLoadVersion.class).create().startCommand(0, 1);
        TestSupport.waitFor(() -> Constant.upload_path == null);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(manager).getNotification(1).getSmallIcon());
    }

    /** Bikes reload after the map is dragged 250 m or more, around the new centre. */
    @Test
    public void draggingTheMapReloadsBikesAroundTheCentre() {
        MainActivity main = main();
        BaiduMap map = main.mapFragment.baiduMap;
        // 0.001° of latitude is about 111 m, under the 250 m threshold, so no reload runs and the
        // 5 free seeded bikes stay; the far move to 22.7, 114.2 reloads around that centre, where
        // 1 bike is found.
        map.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(LAT + 0.001, LON)));
        idle(300);
        assertEquals(5, bikes(main).size());
        map.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(22.7, 114.2)));
        idle(300);
        TestSupport.waitFor(() -> bikes(main).size() == 1);
    }

    /** A "first come" bike (type 2) only says it can't be reserved. */
    @Test
    public void firstComeBikeCannotBeReserved() {
        login();
        MainActivity main = main();
        // Bike 100006 is type 2, so its tap shows the message dialog instead of adding
        // bespokeFragment.
        main.mapFragment.baiduMap.clickMarker(bike(main, "100006"));
        idle(0);
        assertFalse(main.bespokeFragment.isAdded());
        assertEquals(main.getString(R.string.this_vehicle_too_hot_first_come_first_do_not_support_the_appointment),
                text(dialogWith(R.id.tv_md_msg), R.id.tv_md_msg));
    }

    /** Parking spots are fetched again only once a fix is 800 m or more from where they were last fetched. */
    @Test
    public void parkingIsRefetchedOnlyAfterMovingFar() {
        MainActivity main = main();
        // The wait makes sure the first parking fetch has stored its latitude in p_latitude.
        TestSupport.waitFor(() -> String.valueOf(LAT).equals(MyApplication.prefs.getString("p_latitude")));
        // A 0.001° move, about 111 m, is under 800 m: after 8000 ms of idling the shown location
        // updates, but p_latitude keeps its old value, so no refetch ran.
        moveTo(LAT + 0.001, LON, null);
        idle(8000);
        assertEquals(LAT + 0.001, main.mapFragment.baiduMap.getLocationData().latitude, 0);
        assertEquals(String.valueOf(LAT), MyApplication.prefs.getString("p_latitude"));
        // The jump to 22.7, 114.2 is far past 800 m, so parking is fetched there, 1 spot is found
        // and p_latitude becomes 22.7.
        moveTo(22.7, 114.2, null);
        idle(8000);
        TestSupport.waitFor(() -> main.mapFragment.baiduMap.markers("parkIcon").size() == 1);
        assertEquals("22.7", MyApplication.prefs.getString("p_latitude"));
    }
}
