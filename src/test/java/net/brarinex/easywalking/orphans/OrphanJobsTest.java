/*
 * Starts screens directly with Robolectric against TestApp.backend and checks both what each
 * screen shows and what the backend recorded. Most tests sign in through TestSupport.signIn, set
 * up one activity, act on its views, then use the local waitFor, which idles the main looper for
 * 300 ms before polling, until an asynchronous result appears as a toast, a finished activity or a
 * changed view. Backend collections are read and written inside synchronized blocks on
 * TestApp.backend, and orphans() hands back a deep copy for assertions. The scanner, gallery and
 * crop answers are simulated through ShadowActivity.receiveResult, and riding() performs a full
 * unlock so the wheel-light test runs during a ride.
 */
package net.brarinex.easywalking.orphans;

import static net.brarinex.easywalking.TestSupport.click;
import static net.brarinex.easywalking.TestSupport.coins;
import static net.brarinex.easywalking.TestSupport.idle;
import static net.brarinex.easywalking.TestSupport.phoneByTheBikes;
import static net.brarinex.easywalking.TestSupport.signIn;
import static net.brarinex.easywalking.TestSupport.text;
import static net.brarinex.easywalking.TestSupport.until;
import static net.brarinex.easywalking.TestSupport.writePicture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zbar.lib.CaptureActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Locale;
import java.util.concurrent.Callable;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.TestApp;
import net.brarinex.easywalking.TestSupport;
import net.brarinex.easywalking.activity.MainActivity;
import net.brarinex.easywalking.activity.award.TaskDetailsActivity;
import net.brarinex.easywalking.activity.dazzle.DazzleActivity;
import net.brarinex.easywalking.activity.dazzle.AdditionDazzleActivity;
import net.brarinex.easywalking.activity.dazzle.EditPictureActivity;
import net.brarinex.easywalking.activity.dazzle.MineUpdateDazzleActivity;
import net.brarinex.easywalking.activity.dazzle.MoreDazzleActivity;
import net.brarinex.easywalking.activity.fault.FaultActivity;
import net.brarinex.easywalking.activity.fault.ReportActivity;
import net.brarinex.easywalking.activity.parkstation.RequestParkStationActivity;
import net.brarinex.easywalking.activity.sidebar.ExchangeTiketDialogActivity;
import net.brarinex.easywalking.activity.sidebar.TaskActivity;
import net.brarinex.easywalking.activity.user.SetIpActivity;
import net.brarinex.easywalking.activity.user.UserTypeActivity;
import net.brarinex.easywalking.activity.wallet.CreditRechargeActivity;
import net.brarinex.easywalking.application.MyApplication;
import net.brarinex.easywalking.net.ApiClient;
import net.brarinex.easywalking.util.AppConfig;
import net.brarinex.easywalking.util.AppUtils;
import net.brarinex.easywalking.util.PhotoPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import stub.lock.BikeLock;

/**
 * The screens that nothing opens, each started from its manifest entry against the stand-in
 * backend, then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class OrphanJobsTest {

    // ---- set the server ----

    @Test
    public void choosingAServerStoresItAndPointsTheAppAtIt() {
        // The header shows the base URL the app currently uses, taken from TestApp.baseUrl.
        SetIpActivity setIp = Robolectric.setupActivity(SetIpActivity.class);
        assertEquals("当前是：" + TestApp.baseUrl, text(setIp, R.id.tv_ip));
        ListView list = setIp.findViewById(R.id.listview);
        // The server list has nine entries, and the first is checked by building its row view
        // directly from the adapter.
        assertEquals(9, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("测试：", text(first, R.id.tvName));

        // Clicking row 0 must save that entry's URL under "IP", rebuild ApiClient's Retrofit with
        // the same base URL, and finish the screen.
        list.performItemClick(first, 0, 0);
        assertEquals("http://ui.test-server.example/", MyApplication.prefs.getString("IP"));
        assertEquals("http://ui.test-server.example/", ApiClient.getRetrofit().baseUrl().toString());
        assertTrue(setIp.isFinishing());
    }

    // ---- coins for a ride coupon ----

    @Test
    public void hundredCoinsBuyARideCoupon() {
        signIn();
        // The signed-in user already has 20 coins, which the refused case below shows. Adding 100
        // makes 120, and the expected 20 afterwards means one coupon costs 100.
        earnCoins(100);
        ExchangeTiketDialogActivity exchange = Robolectric.setupActivity(ExchangeTiketDialogActivity.class);
        exchange.findViewById(R.id.tv_exchange).performClick();
        waitFor(exchange::isFinishing);
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        assertEquals(20, coins());
        assertEquals(1, coupons("骑行券"));
    }

    @Test
    public void tooFewCoinsAreRefusedAndTheDialogStays() {
        signIn();
        ExchangeTiketDialogActivity exchange = Robolectric.setupActivity(ExchangeTiketDialogActivity.class);
        exchange.findViewById(R.id.tv_exchange).performClick();
        // A refused exchange is visible only as a toast, so the wait is on the toast text rather
        // than on the screen finishing.
        waitFor(() -> "兑换失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(exchange.isFinishing());
        assertEquals(20, coins());
        assertEquals(0, coupons("骑行券"));
    }

    // ---- report wrong parking ----

    @Test
    public void wrongParkingIsReportedWithCodePhotoAndText() throws Exception {
        signIn();
        ReportActivity report = Robolectric.setupActivity(ReportActivity.class);
        // scanCode answers the scanner request with this seven-character code, after which the
        // code row becomes visible.
        scanCode(report, "8012345");
        assertEquals(View.VISIBLE, report.findViewById(R.id.lin_ar_code).getVisibility());
        // The box tv_ar_t7 is expected to show "5", the seventh character of the scanned code.
        assertEquals("5", text(report, R.id.tv_ar_t7));
        pickPhoto(report);
        assertEquals(View.VISIBLE, report.findViewById(R.id.img_ar_photo).getVisibility());
        ((EditText) report.findViewById(R.id.et_ar_content)).setText("车停在盲道上");
        // The counter reads 6/140 because the typed text is six characters long.
        assertEquals("6/140", text(report, R.id.tv_ar_num));

        click(report, R.id.btn_ar_submit);
        waitFor(report::isFinishing);
        assertEquals("举报成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
        // orphans() returns a copy of the backend's records, and the first parkingReports entry is
        // the request this screen just sent.
        JsonObject sent = orphans().getAsJsonArray("parkingReports").get(0).getAsJsonObject();
        assertEquals("8012345", sent.get("bikecode").getAsString());
        assertEquals("车停在盲道上", sent.get("content").getAsString());
        // A positive photoSize shows that the cropped picture was uploaded along with the code and
        // text.
        assertTrue(sent.get("photoSize").getAsLong() > 0);
    }

    /**
     * Submitting reports only the first missing input, in the order code, photo, text. Each step
     * fills one more input and the message moves on to the next.
     */
    @Test
    public void aReportNeedsCodeThenPhotoThenText() throws Exception {
        signIn();
        ReportActivity report = Robolectric.setupActivity(ReportActivity.class);
        click(report, R.id.btn_ar_submit);
        assertEquals("请输入车辆编号或扫码", ShadowToast.getTextOfLatestToast());
        scanCode(report, "8012345");
        click(report, R.id.btn_ar_submit);
        assertEquals("请拍摄违停照片", ShadowToast.getTextOfLatestToast());
        pickPhoto(report);
        click(report, R.id.btn_ar_submit);
        assertEquals("请填写举报内容", ShadowToast.getTextOfLatestToast());
        assertFalse(report.isFinishing());
        // No parkingReports key at all means none of the three refused submits reached the
        // backend.
        assertFalse(orphans().has("parkingReports"));
    }

    @Test
    public void aCancelledCropLeavesTheReportWithoutAPhoto() throws Exception {
        signIn();
        ReportActivity report = Robolectric.setupActivity(ReportActivity.class);
        scanCode(report, "8012345");
        // A crop file is still written, but the crop is answered with RESULT_CANCELED, so the
        // screen must treat the photo as missing.
        pickPhoto(report, Activity.RESULT_CANCELED);
        ((EditText) report.findViewById(R.id.et_ar_content)).setText("车停在盲道上");
        click(report, R.id.btn_ar_submit);
        assertEquals("请拍摄违停照片", ShadowToast.getTextOfLatestToast());
        assertFalse(report.isFinishing());
    }

    // ---- propose a parking station ----

    @Test
    public void aParkingStationIsProposedAtTheMapCentre() {
        signIn();
        // The stored last position is kept as strings under these keys, spelled as shown, and the
        // map is expected to open centred on it.
        MyApplication.prefs.putString("cycle_latitude", "30.5");
        MyApplication.prefs.putString("cycle_longtitude", "114.3");
        RequestParkStationActivity request = Robolectric.setupActivity(RequestParkStationActivity.class);
        // Idling lets the map apply its initial status before its centre is read.
        idle(100);
        MapView map = request.findViewById(R.id.map_park_station);
        assertEquals(30.5, map.getMap().status.target.latitude, 1e-9);
        // the user pans the map a little
        map.getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(30.51, 114.32)));
        ((EditText) request.findViewById(R.id.et_park_station_content)).setText("小区门口");

        // The request is expected to send the map's centre after the pan, not the stored position:
        // lon 114.32 and lat 30.51 instead of 114.3 and 30.5.
        request.findViewById(R.id.btn_park_station_submit).performClick();
        waitFor(request::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        JsonObject sent = orphans().getAsJsonArray("parkingApplies").get(0).getAsJsonObject();
        assertEquals(114.32, sent.get("lon").getAsDouble(), 1e-9);
        assertEquals(30.51, sent.get("lat").getAsDouble(), 1e-9);
        assertEquals("小区门口", sent.get("remarks").getAsString());
    }

    // ---- badge tasks ----

    @Test
    public void eachFaultReportRaisesTheFaultBarAndTheBadgeIsClaimedOnceEarned() throws Exception {
        // the screens' double-tap guard keeps its last tap across tests while each test's clock restarts
        Field last = AppUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // The static field is reset to 0 through reflection before any tap on this screen.
        last.setLong(null, 0);
        signIn();
        TaskActivity tasks = Robolectric.setupActivity(TaskActivity.class);
        ListView list = tasks.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null
                && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
        // The wait above counts two rows without header and footer views, while adapter position 2
        // includes any header view. The row there is the badge task.
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("城市卫士", text(row, R.id.tv_task_name));
        assertEquals("未开始", text(row, R.id.tv_ti_status));

        // The intent this click starts is kept and used twice, first for the details screen and
        // later for a second visit.
        list.performItemClick(row, 2, 2);
        Intent opened = shadowOf(tasks).getNextStartedActivity();
        ActivityController<TaskDetailsActivity> controller = Robolectric.buildActivity(TaskDetailsActivity.class, opened).setup();
        TaskDetailsActivity details = controller.get();
        // The fault counter starts at 0 of the 2 reports the badge needs.
        waitFor(() -> "0/2".equals(text(details, R.id.tv_fault_num)));
        // Each reportFault call sends one fault and returns to the details screen, which then
        // shows the higher count.
        reportFault(controller);
        waitFor(() -> "1/2".equals(text(details, R.id.tv_fault_num)));
        assertEquals("暂无徽章", text(details, R.id.tv_atd_level));
        GridView badges = details.findViewById(R.id.grid_reward);
        // the badge needs its rule done: it has nothing to tap yet
        assertFalse(badges.getAdapter().getView(0, null, badges).findViewById(R.id.img_adi_type).performClick());

        reportFault(controller);
        waitFor(() -> "2/2".equals(text(details, R.id.tv_fault_num)));
        // After two reports the progress bar reads 2, the same as the counter.
        assertEquals(2, ((ProgressBar) details.findViewById(R.id.progress_atd_fault)).getProgress());
        // Lets pending main-looper work run before the badge cell is rebuilt and tapped.
        idle(600);
        badges.getAdapter().getView(0, null, badges).findViewById(R.id.img_adi_type).performClick();
        // dialogText returns null until a dialog is showing that contains the view, so this waits
        // for the claim dialog.
        waitFor(() -> dialogText(R.id.tv_md_msg) != null);
        assertEquals("领取成功，获得城市卫士徽章", dialogText(R.id.tv_md_msg));

        // the next visit shows the badge and, once, its pop-up
        TaskDetailsActivity again = Robolectric.buildActivity(TaskDetailsActivity.class, opened).setup().get();
        // Building a second instance from the same intent must show the congratulation dialog and
        // the badge name in place of the empty badge text.
        waitFor(() -> dialogText(R.id.tv_dialog_content) != null);
        assertEquals("恭喜获得城市卫士徽章", dialogText(R.id.tv_dialog_content));
        assertEquals("城市卫士", text(again, R.id.tv_atd_level));
    }

    // ---- credit deposit ----

    @Test
    public void creditDepositShowsItsAmountAndStaysUnpaid() {
        signIn();
        CreditRechargeActivity credit = Robolectric.setupActivity(CreditRechargeActivity.class);
        // The amount arrives asynchronously, so the test waits until the text view is non-empty.
        waitFor(() -> text(credit, R.id.tv_money).length() > 0);
        assertEquals("99.00元", text(credit, R.id.tv_money));
        // A payment option is chosen before submitting. The payment then ends as cancelled and the
        // screen stays open.
        credit.findViewById(R.id.rel_ar_zhi).performClick();
        credit.findViewById(R.id.btn_art_submit).performClick();
        waitFor(() -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(credit.isFinishing());
        // ordered in yuan, as the other pay screens order, and kept in cents
        JsonObject order = TestApp.backend.obj("base").getAsJsonArray("payOrders").get(0).getAsJsonObject();
        // The 99.00 shown on screen is stored as 9900, which is 99.00 × 100 cents.
        assertEquals(9900, order.get("amount").getAsLong());
    }

    // ---- wheel-light designer ----

    @Test
    public void aTemplateDraggedOnAWheelIsSetAndSentToTheLockDuringARide() {
        // The lock is created before riding() so the unlock has a lock to reach, and wheelFrame
        // later reads the frames it recorded.
        BikeLock lock = new BikeLock("ZX100001", "C0:00:00:00:00:01");
        // riding() returns the MainActivity controller. Both the controller and the lock are torn
        // down in finally even if an assertion fails.
        ActivityController<MainActivity> main = riding();
        try {
            ActivityController<DazzleActivity> controller = Robolectric.buildActivity(DazzleActivity.class).setup();
            DazzleActivity dazzle = controller.get();
            // the guide shows on the first visit, the add button once it is tapped away
            assertEquals(View.VISIBLE, dazzle.findViewById(R.id.iv_lead).getVisibility());
            // Tapping the guide away is what makes the add button visible.
            dazzle.findViewById(R.id.iv_lead).performClick();
            assertEquals(View.VISIBLE, dazzle.findViewById(R.id.fab_add_dazzle).getVisibility());
            RecyclerView list = dazzle.findViewById(R.id.rlv_my_dazzle_list);
            // The wait requires both templates to be in the adapter and laid out as child views,
            // since the long press and drag use the child views.
            waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);

            ((ViewGroup) list.getChildAt(0)).getChildAt(0).performLongClick();
            // Idling lets the long press bring up the floating template view before it is dragged.
            idle(300);
            View wheel = dazzle.findViewById(R.id.img_left);
            int[] at = new int[2];
            // The left wheel's position in the window is the base point for the drop.
            wheel.getLocationInWindow(at);
            View floating = dazzle.findViewById(R.id.img_dazzle);
            // The touch point is the wheel's corner plus half the floating view's size. For a
            // wheel at (40, 200) and an 80 by 80 floating view, the touch goes to (80, 240), which
            // puts a view centred on the touch with its corner on the wheel's.
            float x = at[0] + floating.getWidth() / 2f;
            float y = at[1] + floating.getHeight() / 2f;
            // A move to the point followed by a release at the same point completes the drag and
            // drop.
            dazzle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
            dazzle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));

            // Once the drop lands, the left wheel's progress bar becomes visible.
            assertEquals(View.VISIBLE, dazzle.findViewById(R.id.roundProgressBar_left).getVisibility());
            // The backend keeps the choice under wheels, then "1", then wheel1, and the dropped
            // template is expected to be "w1".
            waitFor(() -> orphans().getAsJsonObject("wheels").getAsJsonObject("1").has("wheel1"));
            assertEquals("w1", orphans().getAsJsonObject("wheels").getAsJsonObject("1").get("wheel1").getAsString());
            // MainActivity's receiver turns the broadcast into the lock's wheel-picture frame
            until(() -> wheelFrame(lock) != null);
            assertEquals(10, wheelFrame(lock)[12]);
            // The designer screen is destroyed inside the try block, so the main screen and the
            // lock are torn down after it in finally.
            controller.pause().stop().destroy();
        } finally {
            lock.powerOff();
            main.pause().stop().destroy();
            // routeRecording is static and riding() waits for it to become 1, so it is set back to
            // 0 for the tests that follow.
            AppConfig.routeRecording = 0;
        }
    }

    @Test
    public void categoriesListTemplatesAndOneIsAdded() {
        signIn();
        AdditionDazzleActivity addition = Robolectric.setupActivity(AdditionDazzleActivity.class);
        RecyclerView groups = addition.findViewById(R.id.rlv_dazzle_list);
        // The six categories load asynchronously, and bind() builds a fresh holder to read each
        // row.
        waitFor(() -> groups.getAdapter().getItemCount() == 6);
        RecyclerView.ViewHolder first = bind(groups, 0);
        assertEquals("智能推荐", text(first.itemView, R.id.tv_dazzle_type));
        // The first category shows two templates, matching the two on its more screen below, so
        // slot 02 is visible and slot 03 is invisible.
        assertEquals(View.VISIBLE, first.itemView.findViewById(R.id.img_dazzle_02).getVisibility());
        assertEquals(View.INVISIBLE, first.itemView.findViewById(R.id.img_dazzle_03).getVisibility());
        assertTrue(first.itemView.findViewById(R.id.tv_added_01).isEnabled());

        first.itemView.findViewById(R.id.tv_added_01).performClick();
        waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        // The holder bound before the click does not change, so a new binding is made to see the
        // add button turn disabled.
        waitFor(() -> !bind(groups, 0).itemView.findViewById(R.id.tv_added_01).isEnabled());

        first.itemView.findViewById(R.id.tv_more_dazzle).performClick();
        Intent more = shadowOf(addition).getNextStartedActivity();
        // The more button passes the first category's id "5" as the DazzleTypeID extra.
        assertEquals("5", more.getStringExtra("DazzleTypeID"));
        MoreDazzleActivity moreScreen = Robolectric.buildActivity(MoreDazzleActivity.class, more).setup().get();
        RecyclerView all = moreScreen.findViewById(R.id.rlv_more_dazzle);
        waitFor(() -> all.getAdapter() != null && all.getAdapter().getItemCount() == 2);
        assertEquals("智能推荐", text(moreScreen, R.id.tv_title));
        // The template added above is shown on the more screen with its add button disabled.
        assertFalse(bind(all, 0).itemView.findViewById(R.id.tv_added).isEnabled());
    }

    @Test
    public void anEditedPictureIsUploadedAndListedInAudit() throws Exception {
        signIn();
        AdditionDazzleActivity addition = Robolectric.setupActivity(AdditionDazzleActivity.class);
        addition.findViewById(R.id.tv_upload_dazzle).performClick();
        // The upload button opens the picture-source dialog, and its gallery entry starts a
        // request for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.textview_choseimg_gallery).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(addition).getNextStartedActivityForResult();
        File picture = writePicture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "wheel.jpg").getPath());
        // Answering with the picture's file URI makes the screen start EditPictureActivity, whose
        // intent is captured next.
        shadowOf(addition).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent editing = shadowOf(addition).getNextStartedActivity();
        EditPictureActivity edit = Robolectric.buildActivity(EditPictureActivity.class, editing).setup().get();
        // Selecting a type moves the selection away from the default type.
        edit.findViewById(R.id.tv_couples_outing).performClick();
        assertTrue(edit.findViewById(R.id.tv_couples_outing).isSelected());
        assertFalse(edit.findViewById(R.id.tv_dazzle_type_default).isSelected());

        edit.findViewById(R.id.tv_start_upload).performClick();
        waitFor(edit::isFinishing);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        // The upload record stores type 1 after the default type was replaced by the selected one.
        assertEquals(1, orphans().getAsJsonArray("uploads").get(0).getAsJsonObject().get("type").getAsInt());

        // tv_right opens the user's upload list, which is built from the intent it started.
        addition.findViewById(R.id.tv_right).performClick();
        MineUpdateDazzleActivity mine = Robolectric.buildActivity(MineUpdateDazzleActivity.class,
                shadowOf(addition).getNextStartedActivity()).setup().get();
        RecyclerView uploads = mine.findViewById(R.id.rlv_mine_update);
        waitFor(() -> uploads.getAdapter() != null && uploads.getAdapter().getItemCount() == 1);
        // The only upload is listed with the audit-pending state text.
        assertEquals("审核中", text(bind(uploads, 0).itemView, R.id.tv_audit_state));
    }

    @Test
    public void thePictureEditorOpensWhereTheDecimalMarkIsAComma() throws Exception {
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma, and the editor must still load the
        // picture given only the editImage extra.
        Locale.setDefault(Locale.GERMANY);
        try {
            File picture = writePicture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "wheel.jpg").getPath());
            EditPictureActivity edit = Robolectric.buildActivity(EditPictureActivity.class,
                    new Intent().putExtra("editImage", Uri.fromFile(picture))).setup().get();
            assertNotNull(((BitmapDrawable) ((ImageView) edit.findViewById(R.id.iv_un_edit)).getDrawable()).getBitmap());
        } finally {
            // The default locale is restored in finally so later tests run with the previous
            // locale.
            Locale.setDefault(locale);
        }
    }

    // ---- the user type screen ----

    @Test
    public void userTypeShowsTheMaskedPhoneTheTypeAndItsRidingPrice() {
        signIn();
        UserTypeActivity type = Robolectric.setupActivity(UserTypeActivity.class);
        // The phone is shown with its first three and last four digits kept and the four between
        // replaced by asterisks.
        assertEquals("138****0001", text(type, R.id.tv_aut_phone));
        assertEquals("用户类型", text(type, R.id.tv_head));
        assertEquals("您好，您的用户类型是：普通用户", text(type, R.id.tv_aut_type));
        assertEquals("您当前的骑行价格为：1元/30分钟", text(type, R.id.tv_aut_money));
    }

    // ---- helpers ----

    /** The unlock as the ride part's screens do it: the main screen, the scanner, the lock opens. */
    private static ActivityController<MainActivity> riding() {
        Application app = RuntimeEnvironment.getApplication();
        phoneByTheBikes();
        // Bluetooth is enabled on the shadow adapter before MainActivity is built.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        signIn();
        // These preferences are set before MainActivity is built so they are in place when it
        // starts.
        MyApplication.prefs.putBoolean("is_open_main", true);
        MyApplication.prefs.putInteger("savedVersion", 1);
        MyApplication.prefs.putInteger("isFirst", 1);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The scan is not started until MainActivity has its bleService.
        until(() -> main.bleService != null);
        // The shadow clock moves forward one second before the first tap, in line with the
        // double-tap guard mentioned in the badge test.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        main.findViewById(R.id.rel_am_btn).performClick();
        // The scanner's intent is read from the application's shadow, not from the activity's.
        Intent scan = shadowOf(app).getNextStartedActivity();
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        // The bike number is typed into the scanner's field in place of a camera scan.
        scanner.codeField.setText("100001");
        scanner.scanButton.performClick();
        // The ride has begun once routeRecording is 1 and the order has a cycling id.
        until(() -> AppConfig.routeRecording == 1 && main.order != null && main.order.getCyclingId() != null);
        return controller;
    }

    /** A fault report from the task details' fault button: a fault is sent and its thanks confirmed, then back. */
    private static void reportFault(ActivityController<TaskDetailsActivity> details) {
        click(details.get(), R.id.tv_atd_fault);
        // No scanner runs here, so the fault screen's intent is given its "code" extra directly.
        Intent intent = shadowOf(details.get()).getNextStartedActivity().putExtra("code", "7654321");
        FaultActivity fault = Robolectric.buildActivity(FaultActivity.class, intent).setup().get();
        fault.findViewById(R.id.checkbox_prepare_2).performClick();
        click(fault, R.id.button_prepare_submit);
        // The confirm dialog appears only after the report has been answered, and tapping it must
        // finish the fault screen.
        waitFor(() -> dialogText(R.id.tv_md_confirm) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_md_confirm).performClick();
        assertTrue(fault.isFinishing());
        // Pausing and resuming the details screen runs its resume step again before the caller
        // waits for the new count.
        details.pause().resume();
    }

    /** Coins earned elsewhere (the menu part keeps the coin ledger). */
    private static void earnCoins(int coins) {
        // A ledger entry with addAndSub 1 and the given score is the form the coin count is read
        // from.
        JsonObject t = new JsonObject();
        t.addProperty("userId", "1");
        t.addProperty("wisdomName", "签到");
        t.addProperty("createDate", System.currentTimeMillis());
        t.addProperty("addAndSub", 1);
        t.addProperty("score", coins);
        // The ledger is changed under the same lock that the other backend reads in this class
        // take.
        synchronized (TestApp.backend) {
            TestApp.backend.obj("menu").getAsJsonArray("coinLedger").add(t);
        }
    }

    private static int coupons(String name) {
        int n = 0;
        synchronized (TestApp.backend) {
            for (JsonElement e : TestApp.backend.obj("menu").getAsJsonArray("coupons")) {
                // Counts coupons whose displayName matches exactly, so a count of 0 means that
                // name is absent.
                n += name.equals(e.getAsJsonObject().get("displayName").getAsString()) ? 1 : 0;
            }
        }
        return n;
    }

    private static JsonObject orphans() {
        synchronized (TestApp.backend) {
            // A deep copy lets assertions read the records after the lock is released.
            return TestApp.backend.obj("orphans").deepCopy();
        }
    }

    /** Taps "scan" and answers the scanner with a bike code. */
    private static void scanCode(Activity activity, String code) {
        click(activity, R.id.rel_ar_scan);
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        // The scan button must start CaptureActivity for a result before the code is sent back as
        // the "code" extra.
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("code", code));
    }

    /** Picks a gallery picture and answers the crop with a cropped file. */
    private static void pickPhoto(Activity activity) throws Exception {
        pickPhoto(activity, Activity.RESULT_OK);
    }

    /**
     * cropResult lets a caller answer the crop with RESULT_CANCELED. The crop file is written in
     * either case.
     */
    private static void pickPhoto(Activity activity, int cropResult) throws Exception {
        click(activity, R.id.lin_ar_photo);
        ShadowDialog.getLatestDialog().findViewById(R.id.textview_choseimg_gallery).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        File picture = writePicture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "park.jpg").getPath());
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        // After the gallery answer, the screen must request a crop with the standard crop action.
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop file is written at PhotoPicker.cropFile before answering, because the crop
        // answer carries no data intent.
        writePicture(PhotoPicker.cropFile);
        shadowOf(activity).receiveResult(crop.intent, cropResult, null);
    }

    private static RecyclerView.ViewHolder bind(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // A new holder is created and bound on every call, so it reflects the adapter's data at
        // that moment.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    private static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when there is no dialog, when it is not showing, or when it lacks the view.
        View view = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(id);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    private static void waitFor(Callable<Boolean> condition) {
        // Idles 300 ms first so posted work runs before TestSupport.waitFor starts polling.
        idle(300);
        TestSupport.waitFor(condition);
    }

    /** The wheel-picture frame (0x98) with pattern 1 on the left wheel and none on the right, or null. */
    private static byte[] wheelFrame(BikeLock lock) {
        // Returns the first recorded frame that matches these bytes. Null lets the caller keep
        // polling.
        for (byte[] f : lock.frames) {
            if ((f[2] & 0xff) == 0x98 && f[3] == 10 && f[4] == 1 && f[5] == 0 && f[8] == 0 && f[9] == 0) {
                return f;
            }
        }
        return null;
    }
}
