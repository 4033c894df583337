/*
 * Drives the side-menu screens under Robolectric after signIn, and checks both what each screen
 * shows and what the backend in TestApp.backend holds afterwards. Each test builds its activity
 * and waits with until for asynchronous loads to land. It then clicks views, dialogs or popup
 * windows and asserts on toasts, started intents or backend JSON. The menu helper fetches the
 * backend's "menu" object under a lock on TestApp.backend, so a test can seed or change data
 * before or during a screen's life. The items and row helpers unwrap a HeaderViewListAdapter, so
 * their counts and indexes skip header and footer views.
 */
package net.brarinex.easywalking.menu;

import static net.brarinex.easywalking.TestSupport.click;
import static net.brarinex.easywalking.TestSupport.coins;
import static net.brarinex.easywalking.TestSupport.idle;
import static net.brarinex.easywalking.TestSupport.signIn;
import static net.brarinex.easywalking.TestSupport.text;
import static net.brarinex.easywalking.TestSupport.until;
import static net.brarinex.easywalking.TestSupport.writePicture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.smtt.sdk.WebView;
import com.umeng.socialize.ShareAction;
import com.zbar.lib.CaptureActivity;


import net.brarinex.easywalking.R;
import net.brarinex.easywalking.TestApp;
import net.brarinex.easywalking.TestSupport.RecordingHandler;
import net.brarinex.easywalking.activity.award.VoucherRecordActivity;
import net.brarinex.easywalking.activity.fault.FaultActivity;
import net.brarinex.easywalking.activity.news.NewsActivity;
import net.brarinex.easywalking.activity.news.NewsDetailsActivity;
import net.brarinex.easywalking.activity.sidebar.CampaignActivity;
import net.brarinex.easywalking.activity.sidebar.RequestActivity;
import net.brarinex.easywalking.activity.sidebar.VoucherListActivity;
import net.brarinex.easywalking.activity.task.GameTaskActivity;
import net.brarinex.easywalking.activity.task.MyTaskActivity;
import net.brarinex.easywalking.activity.task.TaskSelectActivity;
import net.brarinex.easywalking.activity.task.ZXVideoActivity;
import net.brarinex.easywalking.activity.user.UserInfoActivity;
import net.brarinex.easywalking.activity.webview.DistanceWebViewActivity;
import net.brarinex.easywalking.activity.webview.GoodsWebViewActivity;
import net.brarinex.easywalking.api.NewsApi;
import net.brarinex.easywalking.application.MyApplication;
import net.brarinex.easywalking.been.IsRedNews;
import net.brarinex.easywalking.util.PhotoPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The side-menu jobs through their screens against the stand-in backend, then the rules they rest
 * on.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {

    // ---- messages ----

    @Test
    public void messagesListOpensOneAndItsUnreadDotClears() {
        signIn();
        NewsActivity news = Robolectric.setupActivity(NewsActivity.class);
        ListView list = news.findViewById(R.id.list);
        // The message list fills asynchronously, so the test waits for both messages before
        // reading the unread flag.
        until(() -> items(list) == 2);
        // hasUnread asks the server through NewsApi, so this checks server state rather than
        // anything drawn on screen.
        assertTrue(hasUnread());

        // row renders a fresh view from the adapter with no convertView, so it reflects the
        // adapter's current data rather than a stale on-screen child.
        View row = row(list, 0);
        assertEquals("骑行券到账", text(row, R.id.tv_ni2_title));
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_ni2_status).getVisibility());

        // Row index 0 is clicked as list position 1, one past the position its header takes in
        // this list.
        list.performItemClick(row, 1, 0);
        Intent opened = shadowOf(news).getNextStartedActivity();
        assertEquals(NewsDetailsActivity.class.getName(), opened.getComponent().getClassName());
        // Opening a message marks it read on the server; once the flag clears, the row is rendered
        // again to confirm that the dot is hidden.
        until(() -> !hasUnread());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.img_ni2_status).getVisibility());

        // The details screen is built from the captured intent, so it reads the same extras that
        // the list click put there.
        NewsDetailsActivity details = Robolectric.buildActivity(NewsDetailsActivity.class, opened).setup().get();
        assertEquals("骑行券到账", text(details, R.id.tv_and_title));
        assertTrue(text(details, R.id.tv_and_content).contains("已发放"));
    }

    // ---- vouchers ----

    @Test
    public void vouchersShownACodeRedeemedAndHistoryListed() {
        signIn();
        VoucherListActivity vouchers = Robolectric.setupActivity(VoucherListActivity.class);
        ListView list = vouchers.findViewById(R.id.list_av);
        until(() -> items(list) == 1);
        assertEquals("新人骑行券", text(row(list, 0), R.id.tv_vi_des));
        assertTrue(text(row(list, 0), R.id.tv_vi_money).contains("1.00"));

        // Redeeming a valid code adds a second voucher to the list and hides the code field again.
        redeem(vouchers, "RIDE2026");
        until(() -> items(list) == 2);
        assertEquals(View.GONE, vouchers.findViewById(R.id.et_exchange_discount).getVisibility());

        // The right-hand title action is what opens the redemption history.
        vouchers.findViewById(R.id.tv_right).performClick();
        Intent history = shadowOf(vouchers).getNextStartedActivity();
        assertEquals(VoucherRecordActivity.class.getName(), history.getComponent().getClassName());
        VoucherRecordActivity records = Robolectric.buildActivity(VoucherRecordActivity.class, history).setup().get();
        ListView recordList = records.findViewById(R.id.list);
        until(() -> items(recordList) == 1);
        assertEquals("周末骑行券", text(row(recordList, 0), R.id.tv_ari_name));
    }

    // ---- campaigns ----

    @Test
    public void campaignsListedAndOneOpens() {
        signIn();
        CampaignActivity campaigns = Robolectric.setupActivity(CampaignActivity.class);
        ListView list = campaigns.findViewById(R.id.list);
        until(() -> items(list) == 2);

        // The second campaign sits at list position 2 with id 1, which is again one past its row
        // index.
        list.performItemClick(row(list, 1), 2, 1);
        Intent opened = shadowOf(campaigns).getNextStartedActivity();
        assertEquals("net.brarinex.easywalking.activity.webview.CampaignWebViewActivity", opened.getComponent().getClassName());
        // The title, typeId and address extras carry that campaign's fields from the backend into
        // the web page screen.
        assertEquals("充值返现", opened.getStringExtra("title"));
        assertEquals("2", opened.getStringExtra("typeId"));
        assertEquals("http://api.example/activity/recharge.html", opened.getStringExtra("address"));
    }

    @Test
    public void campaignsRefreshedToNoneLeaveAnEmptyList() {
        signIn();
        CampaignActivity campaigns = Robolectric.setupActivity(CampaignActivity.class);
        ListView list = campaigns.findViewById(R.id.list);
        until(() -> items(list) == 2);
        // The campaigns array is replaced with an empty one in the backend while the screen is
        // open, so only a refresh can pick up the change.
        menu().add("campaigns", new JsonArray());

        campaigns.onRefresh();
        // The second condition also requires the wrapped list to hold nothing but its header and
        // footer views, so no stale rows survive the refresh.
        until(() -> items(list) == 0 && list.getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount());
    }

    // ---- coin tasks ----

    @Test
    public void coinLedgerAndTasksEarnCoinsThroughTheBackend() {
        signIn();
        MyTaskActivity ledger = Robolectric.setupActivity(MyTaskActivity.class);
        ListView list = ledger.findViewById(R.id.list);
        // The balance starts at 20, and the ledger's first entry is the matching +20.
        until(() -> "20".equals(text(ledger, R.id.tv_wisdom_coin)));
        assertEquals("+20", text(row(list, 0), R.id.tv_integral_change));

        // The controller is kept so that the screen can be paused and resumed later in the test.
        ActivityController<TaskSelectActivity> tasksScreen = Robolectric.buildActivity(TaskSelectActivity.class).setup();
        TaskSelectActivity tasks = tasksScreen.get();
        until(() -> "20".equals(text(tasks, R.id.task_coin_num)));
        tasks.findViewById(R.id.cl_task_game).performClick();
        // Each task tile first shows a confirm dialog, and only that dialog's button starts the
        // task.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_task).performClick();
        Intent game = shadowOf(tasks).getNextStartedActivity();
        assertEquals(GameTaskActivity.class.getName(), game.getComponent().getClassName());

        GameTaskActivity gameScreen = Robolectric.buildActivity(GameTaskActivity.class, game).setup().get();
        // A finished game credits 10 coins, taking the balance from 20 to 30.
        gameScreen.success();
        until(() -> coins() == 30);

        Intent videoIntent = new Intent(tasks, ZXVideoActivity.class).putExtra("currentVideo", 1);
        ZXVideoActivity video = Robolectric.buildActivity(ZXVideoActivity.class, videoIntent).setup().get();
        // The video's prepared listener is fired by hand so the screen behaves as if playback had
        // loaded, which lets the add-coin button work.
        shadowOf((android.widget.VideoView) video.findViewById(R.id.video)).getOnPreparedListener().onPrepared(null);
        // Watching a video adds 5 coins, taking the balance from 30 to 35.
        video.findViewById(R.id.tv_add_zx_coin).performClick();
        until(() -> "金币添加成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(35, coins());
        // an exchange that the server refuses is not shown as added
        menu().getAsJsonObject("coinLimits").remove("智享视频");
        video.findViewById(R.id.tv_add_zx_coin).performClick();
        until(() -> "无此活动".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(35, coins());

        tasks.findViewById(R.id.cl_task_video).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_task).performClick();
        // The reward video shows a progress dialog while it loads.
        assertTrue(tasks.progressDialog.isShowing());
        tasks.findViewById(R.id.cl_task_download).performClick();

        // Pausing and resuming the screen makes it load its task state again; the zxvideo tile is
        // clicked inside until, so each retry repeats the click and the dialog.
        tasksScreen.pause().resume();
        until(() -> {
            tasks.findViewById(R.id.cl_task_zxvideo).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_task).performClick();
            Intent next = shadowOf(tasks).getNextStartedActivity();
            // The next video offered is number 2, one past the video watched above with
            // currentVideo 1.
            return next.getIntExtra("currentVideo", 0) == 2;
        });
    }

    @Test
    public void rewardVideoThatFailsToLoadClosesItsProgress() {
        signIn();
        TaskSelectActivity tasks = Robolectric.setupActivity(TaskSelectActivity.class);
        // Lets the screen's first loads finish before the tile is clicked.
        idle(100);
        tasks.findViewById(R.id.cl_task_video).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_task).performClick();
        // In this environment the reward video fails to load, and the failure path must both show
        // its toast and dismiss the progress dialog.
        until(() -> "视频加载失败，请稍后重试！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(tasks.progressDialog.isShowing());
    }

    // ---- profile ----

    @Test
    public void profileShownNicknameSetAndAvatarUploaded() throws Exception {
        JsonObject user = signIn();
        UserInfoActivity profile = Robolectric.setupActivity(UserInfoActivity.class);
        // The tv_au_phone view shows the nickname, which starts as rider.
        until(() -> "rider".equals(text(profile, R.id.tv_au_phone)));
        assertEquals(profile.getString(R.string.renzheng_yes), text(profile, R.id.tv_au_rz));

        setNickname(profile, "Alice");
        until(() -> "Alice".equals(text(profile, R.id.tv_au_phone)));
        // The JsonObject returned by signIn is the backend's own user record, so the new nickname
        // shows up in it directly.
        assertEquals("Alice", user.get("nickname").getAsString());

        profile.findViewById(R.id.au_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.textview_choseimg_gallery).performClick();
        ShadowActivity shadow = shadowOf(profile);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        // The gallery is opened with request code 160; the camera uses 161 in the fault report
        // test.
        assertEquals(160, pick.requestCode);
        // Returning a content URI as the picked image makes the screen start a crop intent next.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // A picture is written where PhotoPicker expects the cropped file, so the crop result has
        // an image to upload.
        writePicture(PhotoPicker.cropFile);
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, null);
        until(() -> profile.getString(R.string.head_icon_upload_success).equals(ShadowToast.getTextOfLatestToast()));
        // After the upload, the user's head field holds a link to the uploaded file.
        assertTrue(user.get("head").getAsString().contains("upload/file?id="));
    }

    // ---- invite ----

    @Test
    public void inviteSharesTheLinkWithTheUsersInviteNumber() {
        signIn();
        RequestActivity invite = Robolectric.setupActivity(RequestActivity.class);
        invite.findViewById(R.id.tv_acd_wei).performClick();
        // Running the main looper lets the share callback post its toast.
        shadowOf(Looper.getMainLooper()).idle();
        // The invite link ends with invitNo=1, taken from the signed-in user.
        assertEquals("http://a1.sharedride-activity.example/activity/register/?invitNo=1",
                ShareAction.getLastShare().getWeb().getUrl());
        // Shares are not set to succeed in this test, so the share ends as canceled.
        assertEquals(invite.getString(R.string.share_canceled), ShadowToast.getTextOfLatestToast());
    }

    // ---- shop ----

    @Test
    public void shopPageIsAskedForOverHttpsWithTheToken() {
        signIn();
        GoodsWebViewActivity shop = Robolectric.setupActivity(GoodsWebViewActivity.class);
        String url = ((WebView) shop.findViewById(R.id.web_view)).getUrl();
        // The shop page is requested over https with the access_token stored in
        // MyApplication.prefs as a query parameter.
        assertTrue(url, url.startsWith("https://mall.vendor-test.example/index?token=" + MyApplication.prefs.getString("access_token")));
    }

    // ---- trip share ----

    @Test
    public void tripShareUploadsTheCaptureAndCreditsPrestigeWhenTheShareSucceeds() throws Exception {
        JsonObject user = signIn();
        // The capture is written under external storage, so that directory has to exist first.
        Environment.getExternalStorageDirectory().mkdirs();
        DistanceWebViewActivity trips = Robolectric.setupActivity(DistanceWebViewActivity.class);
        idle(100);
        // Robolectric's WebView renders no page and can't be sized: a plain view stands for the
        // rendered page that the capture draws.
        ViewGroup page = trips.findViewById(R.id.web_view);
        page.addView(new View(trips), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        idle(100);
        // Shares succeed only while this flag is on; the finally block turns it off again, so
        // later tests see canceled shares.
        ShareAction.setShareSucceeds(true);
        try {
            // the page calls the bridge on the web view's own thread
            Thread bridge = new Thread(() -> trips.shareTrip("c1"));
            bridge.start();
            bridge.join();
            idle(100);
            // shareTrip shows a popup sheet of share targets, which is fetched from the
            // application's shadow.
            PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            sheet.getContentView().findViewById(R.id.tv_acd_peng).performClick();
            // A successful trip share credits 2 prestige, so the user record reaches 102.
            until(() -> user.get("prestige").getAsInt() == 102);
        } finally {
            ShareAction.setShareSucceeds(false);
        }
        assertTrue(ShareAction.getLastShare().getWeb().getUrl().startsWith("http://m.vendor-share.example/app/share.html?shareId="));
        assertEquals(trips.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
        // The share is recorded in the backend under the trip id that was passed to shareTrip.
        assertEquals("c1", menu().getAsJsonArray("shares").get(0).getAsJsonObject().get("cyclingId").getAsString());
    }

    @Test
    public void tripShareWhoseCaptureFailsClosesItsProgress() {
        signIn();
        DistanceWebViewActivity trips = Robolectric.setupActivity(DistanceWebViewActivity.class);
        idle(100);
        // Here the web view has no child page to draw, so the capture fails once a target is
        // chosen.
        trips.shareTrip("c1");
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_acd_wei).performClick();
        // The failure has to close the progress dialog as well as show share_failed.
        assertFalse(trips.progressDialog.isShowing());
        assertEquals(trips.getString(R.string.share_failed), ShadowToast.getTextOfLatestToast());
    }

    // ---- fault report ----

    @Test
    public void faultReportScannedTickedPhotographedAndUploaded() throws Exception {
        signIn();
        // Mounted external storage lets the camera path save its picture.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FaultActivity fault = Robolectric.setupActivity(FaultActivity.class);
        ShadowActivity shadow = shadowOf(fault);

        click(fault, R.id.rel_af_scan);
        ShadowActivity.IntentForResult scan = shadow.getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scanner is started with type 2, and the scanned code comes back in the code extra.
        assertEquals(2, scan.intent.getIntExtra("type", 0));
        shadow.receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("code", "1234567"));
        assertEquals("7", text(fault, R.id.tv_ar_t7));

        // Items 1 and 3 are ticked, and the report's content joins their labels in order as 车铃,车锁.
        fault.findViewById(R.id.checkbox_prepare_1).performClick();
        fault.findViewById(R.id.checkbox_prepare_3).performClick();
        ((EditText) fault.findViewById(R.id.et_af_content)).setText("铃铛不响");

        click(fault, R.id.rel_af_phone);
        ShadowDialog.getLatestDialog().findViewById(R.id.textview_choseimg_camera).performClick();
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        // The camera uses request code 161, as opposed to 160 for the gallery.
        assertEquals(161, camera.requestCode);
        // A picture is written where the camera result is read from, so the thumbnail can be
        // decoded.
        writePicture(PhotoPicker.picturesFile);
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
        // Gives the picture time to decode before the thumbnail's visibility is checked.
        idle(300);
        assertEquals(View.VISIBLE, fault.findViewById(R.id.img_af).getVisibility());

        click(fault, R.id.button_prepare_submit);
        // The test waits for the dialog that holds tv_md_msg, because an earlier dialog may still
        // be the latest one.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_md_msg) != null);
        assertEquals(fault.getString(R.string.prepared_success), text(ShadowDialog.getLatestDialog(), R.id.tv_md_msg));
        JsonObject report = menu().getAsJsonArray("repairs").get(0).getAsJsonObject();
        assertEquals("1234567", report.get("bikecode").getAsString());
        assertEquals("车铃,车锁", report.get("content").getAsString());
        assertEquals("铃铛不响", report.get("remark").getAsString());
        // The uploaded photo reaches the report, so its photo field is not JSON null.
        assertFalse(report.get("photo").isJsonNull());
    }

    // ---- rules ----

    @Test
    public void faultRemarkAndItemsAreChecked() {
        signIn();
        FaultActivity fault = Robolectric.buildActivity(FaultActivity.class,
                new Intent().putExtra("code", "7654321")).setup().get();
        // Submitting with no item ticked is refused at once, with a toast and no request.
        click(fault, R.id.button_prepare_submit);
        assertEquals(fault.getString(R.string.please_choose_repair_item), ShadowToast.getTextOfLatestToast());

        fault.findViewById(R.id.checkbox_prepare_2).performClick();
        ((EditText) fault.findViewById(R.id.et_af_content)).setText("刹车失灵\uD83D\uDE00");
        click(fault, R.id.button_prepare_submit);
        assertEquals(fault.getString(R.string.remark_rule), ShadowToast.getTextOfLatestToast());
        // The repairs array may not exist yet, so an absent array counts as zero reports.
        assertEquals(0, menu().getAsJsonArray("repairs") == null ? 0 : menu().getAsJsonArray("repairs").size());

        ((EditText) fault.findViewById(R.id.et_af_content)).setText("");
        click(fault, R.id.button_prepare_submit);
        until(() -> menu().getAsJsonArray("repairs") != null && menu().getAsJsonArray("repairs").size() == 1);
    }

    @Test
    public void nicknameMustBeLettersOrChinese() {
        JsonObject user = signIn();
        UserInfoActivity profile = Robolectric.setupActivity(UserInfoActivity.class);
        // A digit makes the nickname fail the letters-or-Chinese rule.
        setNickname(profile, "Bob1");
        assertEquals(profile.getString(R.string.name_can_only_be_chinese_or_letter), ShadowToast.getTextOfLatestToast());
        // A name of only whitespace is treated as empty and gets the please-enter message instead.
        setNickname(profile, " ");
        assertEquals(profile.getString(R.string.please_print_your_nickname), ShadowToast.getTextOfLatestToast());
        setNickname(profile, "小明");
        until(() -> "小明".equals(user.get("nickname").getAsString()));
    }

    @Test
    public void voucherAmountKeepsItsCents() {
        signIn();
        // The amount is stored in cents, so 150 has to show as ¥1.50 and not lose its fraction.
        menu().getAsJsonArray("coupons").get(0).getAsJsonObject().addProperty("amount", 150);
        VoucherListActivity vouchers = Robolectric.setupActivity(VoucherListActivity.class);
        ListView list = vouchers.findViewById(R.id.list_av);
        until(() -> items(list) == 1);
        assertEquals("¥1.50", text(row(list, 0), R.id.tv_vi_money));
    }

    @Test
    public void voucherCodeEmptyUnknownOrRedeemedTwiceGetsItsMessage() {
        signIn();
        VoucherListActivity vouchers = Robolectric.setupActivity(VoucherListActivity.class);
        until(() -> items(vouchers.findViewById(R.id.list_av)) == 1);
        // This message is asserted without waiting, so a blank code is caught before any request
        // is made.
        redeem(vouchers, "  ");
        assertEquals(vouchers.getString(R.string.please_enter_convert_code), ShadowToast.getTextOfLatestToast());
        redeem(vouchers, "NOSUCHCODE");
        until(() -> "兑换码不存在".equals(ShadowToast.getTextOfLatestToast()));
        redeem(vouchers, "RIDE2026");
        until(() -> items(vouchers.findViewById(R.id.list_av)) == 2);
        // Redeeming the same code a second time is refused by the server with its own message.
        redeem(vouchers, "RIDE2026");
        until(() -> "该兑换码已兑换过".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void messagesArePagedByTenUntilAShortPage() {
        signIn();
        // Ten messages are added to the two already present, for 12 in all.
        JsonArray messages = menu().getAsJsonArray("messages");
        for (int i = 0; i < 10; i++) {
            JsonObject m = new JsonObject();
            m.addProperty("id", "p" + i);
            m.addProperty("title", "通知" + i);
            m.addProperty("detail", "内容" + i);
            // createDate falls as i rises, so 通知9 is the oldest added message and is listed last.
            m.addProperty("createDate", 1700000000000L - i);
            messages.add(m);
        }
        NewsActivity news = Robolectric.setupActivity(NewsActivity.class);
        ListView list = news.findViewById(R.id.list);
        // The first page holds 10 items, the page size.
        until(() -> items(list) == 10);

        news.onLoadMore();
        idle(1000);
        // The second page returns only 2 items, which makes it a short page and ends the paging.
        until(() -> items(list) == 12);
        assertEquals("通知9", text(row(list, 11), R.id.tv_ni2_title));

        // Loading more after a short page must add nothing; the extra idle gives any late response
        // time to arrive.
        news.onLoadMore();
        idle(1000);
        idle(500);
        assertEquals(12, items(list));
    }

    @Test
    public void gameCoinsStopAtTheDailyLimitWithCode460() {
        signIn();
        GameTaskActivity game = Robolectric.setupActivity(GameTaskActivity.class);
        for (int i = 1; i <= 3; i++) {
            game.success();
            // Each game adds 10 coins, so the three wins take the balance to 30, 40 and 50.
            int expected = 20 + 10 * i;
            until(() -> coins() == expected);
        }
        // The fourth win goes over the daily limit; the server's 460 code shows a dialog, and the
        // balance stays at 50.
        game.success();
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("今日找茬小游戏金币已达上限", text(ShadowDialog.getLatestDialog(), R.id.tv_md_msg));
        assertEquals(50, coins());
    }

    // ---- helpers ----

    private static void redeem(VoucherListActivity vouchers, String code) {
        // Opens the code field, types the code and submits it; nothing here waits for the server's
        // answer.
        vouchers.findViewById(R.id.bt_exchange_discount).performClick();
        ((EditText) vouchers.findViewById(R.id.et_exchange_discount)).setText(code);
        vouchers.findViewById(R.id.bt_exchange).performClick();
    }

    private static void setNickname(UserInfoActivity profile, String name) {
        // Clicking the nickname view opens the rename dialog, which is then taken as the latest
        // dialog.
        profile.findViewById(R.id.tv_au_phone).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_setName)).setText(name);
        dialog.findViewById(R.id.tv_confirm).performClick();
    }

    private static boolean hasUnread() {
        // The handler records the API's reply message, and await blocks until that reply arrives.
        RecordingHandler unread = new RecordingHandler();
        NewsApi.hasUnreadNews(unread);
        return ((IsRedNews) unread.await().obj).isData();
    }

    private static JsonObject menu() {
        // The menu object is fetched while holding the backend's lock.
        synchronized (TestApp.backend) {
            return TestApp.backend.obj("menu");
        }
    }

    /** The app's own adapter of the list, without the header and footer views. */
    private static Adapter adapter(ListView list) {
        Adapter adapter = list.getAdapter();
        // Lists with header or footer views wrap the app's adapter in a HeaderViewListAdapter, so
        // the wrapped adapter is taken out.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static int items(ListView list) {
        // Before a list's adapter is set, it counts as having no items.
        return list.getAdapter() == null ? 0 : adapter(list).getCount();
    }

    private static View row(ListView list, int index) {
        // Passing null as the convertView makes the adapter build a new row for the given index.
        return adapter(list).getView(index, null, list);
    }
}
