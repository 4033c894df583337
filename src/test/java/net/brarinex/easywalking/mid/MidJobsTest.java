/*
 * Opens the app's mid-level screens under Robolectric, most of them after signIn, and checks what
 * each shows and what it changes in the backend held by TestApp.backend. Several tests edit the
 * backend's "mid" object or its state before building a screen, so the screen loads the changed
 * data. Asynchronous loads are awaited with until. The rows and rowText helpers count and read
 * list rows past any header views, and findList picks a ViewPager page by a marker view it holds.
 * Tests that turn on ShareAction success, or that stop the backend, reset it in a finally block.
 */
package net.brarinex.easywalking.mid;

import static net.brarinex.easywalking.TestSupport.signIn;
import static net.brarinex.easywalking.TestSupport.text;
import static net.brarinex.easywalking.TestSupport.until;
import static net.brarinex.easywalking.TestSupport.writePicture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.umeng.socialize.ShareAction;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.TestApp;
import net.brarinex.easywalking.TestSupport.RecordingHandler;
import net.brarinex.easywalking.activity.award.LotteryActivity;
import net.brarinex.easywalking.activity.certification.BigPhotoActivity;
import net.brarinex.easywalking.activity.certification.RechargeDepositActivity;
import net.brarinex.easywalking.activity.certification.SchoolCerActivity;
import net.brarinex.easywalking.activity.credit.ConvertActivity;
import net.brarinex.easywalking.activity.credit.CreditActivity;
import net.brarinex.easywalking.activity.credit.CreditListActivity;
import net.brarinex.easywalking.activity.mall.EBikeMoneyDetailActivity;
import net.brarinex.easywalking.activity.mall.MallActivity;
import net.brarinex.easywalking.activity.sidebar.AboutUsActivity;
import net.brarinex.easywalking.activity.sidebar.DistanceListActivity;
import net.brarinex.easywalking.activity.sidebar.MyVoucherActivity;
import net.brarinex.easywalking.activity.user.CarDetailsActivity;
import net.brarinex.easywalking.api.VoucherApi;
import net.brarinex.easywalking.application.MyApplication;
import net.brarinex.easywalking.been.Distance;
import net.brarinex.easywalking.been.Voucher;
import net.brarinex.easywalking.view.RefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/**
 * The mid screens, each opened from its manifest entry against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class MidJobsTest {

    @Test
    public void creditScreenShowsBalanceAndRecords() {
        signIn();
        CreditActivity activity = Robolectric.buildActivity(CreditActivity.class).setup().get();
        // The credit balance is shown as soon as the screen is set up, while the records list
        // loads asynchronously.
        assertEquals("100", text(activity, R.id.tv_ac_num));
        ListView list = activity.findViewById(R.id.list);
        until(() -> rows(list) == 2);
        assertEquals("完成骑行", rowText(list, 0, R.id.tv_ci_des));
        assertEquals("+2", rowText(list, 0, R.id.tv_ci_fen));
        // Gains and losses are shown with their signs, as +2 and -5.
        assertEquals("-5", rowText(list, 1, R.id.tv_ci_fen));
    }

    @Test
    public void creditListSaysSoWhenThereAreNoRecords() {
        signIn();
        // With the credits array removed from the backend, the list ends with no_more_data and no
        // rows.
        TestApp.backend.obj("mid").remove("credits");
        CreditListActivity activity = Robolectric.buildActivity(CreditListActivity.class).setup().get();
        until(() -> activity.getString(R.string.no_more_data).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, rows(activity.findViewById(R.id.list)));
    }

    @Test
    public void creditRecordsThatFailToLoadStopTheSpinner() {
        signIn();
        // With the backend stopped, every request fails and the screen has to report http_error.
        TestApp.backend.stop();
        try {
            CreditActivity activity = Robolectric.buildActivity(CreditActivity.class).setup().get();
            until(() -> activity.getString(R.string.http_error).equals(ShadowToast.getTextOfLatestToast()));
            // Even when the load fails, the refresh spinner has to stop.
            assertFalse(((RefreshLayout) activity.findViewById(R.id.swipe_container)).isRefreshing());
        } finally {
            // The stopped backend is cleared from TestApp.backend so that later tests do not use
            // it.
            TestApp.backend = null;
        }
    }

    @Test
    public void exchangingCreditForCouponLowersBalanceAndGivesTheCouponOrIsRefused() {
        signIn();
        ConvertActivity activity = Robolectric.buildActivity(ConvertActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list_ac);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("3元骑行券", rowText(list, 0, R.id.tv_ci_name));

        // The second coupon costs more credit than the 100 held, so it is refused and the balance
        // stays at 100.
        list.getAdapter().getView(1, null, list).findViewById(R.id.tv_ci_convert).performClick();
        until(() -> "信用值不足".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("100", text(activity, R.id.tv_ac_num));

        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_ci_convert).performClick();
        // The first coupon costs 30 credit, taking the balance from 100 to 70 both on screen and
        // in the backend's user record.
        until(() -> "70".equals(text(activity, R.id.tv_ac_num)));
        assertEquals(70, TestApp.backend.findUserByMobile("13800000001").get("prestige").getAsInt());
        // the coupon is among the user's vouchers
        RecordingHandler vouchers = new RecordingHandler();
        VoucherApi.getVouchers(vouchers);
        List<Voucher.DataBean> mine = ((Voucher) vouchers.await().obj).getData();
        // The newly gained coupon is the last voucher in the list, and its amount of 300 cents is
        // the 3 yuan in its name.
        assertEquals("3元骑行券", mine.get(mine.size() - 1).getDisplayName());
        assertEquals(300, mine.get(mine.size() - 1).getAmount());
    }

    @Test
    public void mallShowsCoinsAndExchangesPoints() {
        signIn();
        MallActivity activity = Robolectric.buildActivity(MallActivity.class).setup().get();
        until(() -> "30".equals(text(activity, R.id.tv_am_integral)));
        Dialog popup = ShadowDialog.getLatestDialog();
        // The screen's popup shows 120, the points that are waiting to be exchanged.
        assertEquals("120", text(popup, R.id.tv_mp_num));

        activity.findViewById(R.id.tv_am_dui).performClick();
        // Exchanging adds those 120 points to the 30 already shown, giving 150.
        until(() -> "150".equals(text(activity, R.id.tv_am_integral)));

        activity.findViewById(R.id.tv_right).performClick();
        assertEquals(EBikeMoneyDetailActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void moneyDetailListsEntries() {
        signIn();
        EBikeMoneyDetailActivity activity = Robolectric.buildActivity(EBikeMoneyDetailActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        until(() -> rows(list) == 2);
        assertEquals("E单车收益", rowText(list, 0, R.id.tv_mdi_title));
        assertEquals("+5.2", rowText(list, 0, R.id.tv_mdi_money));
        assertEquals("-2.0", rowText(list, 1, R.id.tv_mdi_money));
        // The no-data view stays hidden while entries exist.
        assertEquals(View.GONE, activity.findViewById(R.id.lin_an_no).getVisibility());
    }

    @Test
    public void campusFormPicksSchoolAndChecksName() {
        // This screen is opened without signIn, so the school list and the name check work without
        // a user.
        SchoolCerActivity activity = Robolectric.buildActivity(SchoolCerActivity.class).setup().get();
        activity.findViewById(R.id.tv_as_school).performClick();
        ListView schools = activity.popupWindow.getContentView().findViewById(R.id.listView);
        View row = schools.getAdapter().getView(1, null, schools);
        // The row at index 1 of the school popup is 清华大学.
        schools.performItemClick(row, 1, 1);
        assertEquals("清华大学", text(activity, R.id.tv_as_school));

        ((EditText) activity.findViewById(R.id.et_as_name)).setText("Zhang");
        ((EditText) activity.findViewById(R.id.et_as_stuId)).setText("2026001");
        // The button is not yet clickable, but performClick still runs its listener, which checks
        // the name and rejects a Latin one with chinese_word_only.
        assertFalse(activity.findViewById(R.id.cd_certification).isClickable());
        activity.findViewById(R.id.cd_certification).performClick();
        assertEquals(activity.getString(R.string.chinese_word_only), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bigPhotoShowsTheSavedPicture() throws Exception {
        File file = writePicture(new File(MyApplication.instance.getCacheDir(), "student_card.jpg").getPath());
        Intent intent = new Intent(MyApplication.instance, BigPhotoActivity.class).putExtra("imgPath", file.getPath());
        BigPhotoActivity activity = Robolectric.buildActivity(BigPhotoActivity.class, intent).setup().get();
        // The screen decodes the file named by the imgPath extra into its image view.
        assertNotNull(((ImageView) activity.findViewById(R.id.img_ab)).getDrawable());
    }

    @Test
    public void depositPaymentGoesThroughStandInSdkAndStaysUnpaid() {
        signIn();
        RechargeDepositActivity activity = Robolectric.buildActivity(RechargeDepositActivity.class).setup().get();
        // The WeChat row becomes visible only once the deposit data has loaded.
        until(() -> activity.findViewById(R.id.rel_ar_weixin).getVisibility() == View.VISIBLE);
        assertEquals("199.0" + activity.getString(R.string.primary), text(activity, R.id.tv_ar_deposit));

        activity.findViewById(R.id.rel_ar_zhi).performClick();
        activity.findViewById(R.id.btn_ad_submit).performClick();
        // The payment is canceled, so the activity stays open rather than finishing.
        until(() -> activity.getString(R.string.paymnet_canceled).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aboutPageShowsVersionAndChecksForUpdate() {
        // Setting the server's versionCode to 2 makes the about page offer an update, which opens
        // a dialog when clicked.
        TestApp.backend.state.getAsJsonObject("version").addProperty("versionCode", 2);
        AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertTrue(text(activity, R.id.tv_version).startsWith("V"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lin_aa_update).getVisibility());
        activity.findViewById(R.id.btn_aa_update).performClick();
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void rideListShowsTotalsAndOpensRideDetail() {
        signIn();
        DistanceListActivity activity = Robolectric.buildActivity(DistanceListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        until(() -> rows(list) == 1);
        // The total distance shown for the user is 3.2.
        assertTrue(text(activity, R.id.tv_ad_dis).startsWith("3.2"));
        assertEquals("单车编号：B1001", rowText(list, 0, R.id.tv_di_bikecode));

        // The first ride is clicked at adapter position 1, just past the list's header.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CarDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("B1001", ((Distance.DistanceBean.DistanceBeans) next.getSerializableExtra("distance")).getBikeCode());
    }

    @Test
    public void rideListShowsARideOverAnHourInWholeMinutes() {
        signIn();
        // the seeded ride starts at 1765843200000; it now lasts 90 minutes
        TestApp.backend.obj("mid").getAsJsonArray("journeys").get(0).getAsJsonObject()
                .addProperty("endDate", 1765843200000L + 90 * 60 * 1000L);
        DistanceListActivity activity = Robolectric.buildActivity(DistanceListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        until(() -> rows(list) == 1);
        // A ride lasting 90 minutes is shown as a whole number of minutes, 90min.
        assertEquals("骑行时间：90min", rowText(list, 0, R.id.tv_di_cyclingTime));
    }

    @Test
    public void rideDetailSharesTheRideAndReportsIt() {
        signIn();
        ShareAction.setShareSucceeds(true);
        try {
            RecordingHandler trips = new RecordingHandler();
            // The ride is fetched straight through HttpRequester, so the detail screen gets the
            // same serialized bean that the list would pass.
            net.brarinex.easywalking.http.HttpRequester.getDistanceList("1", 20008, trips);
            Distance.DistanceBean.DistanceBeans ride = ((Distance) trips.await().obj).getData().getList().get(0);
            Bundle extras = new Bundle();
            extras.putSerializable("distance", ride);
            Intent intent = new Intent(MyApplication.instance, CarDetailsActivity.class).putExtras(extras);
            CarDetailsActivity activity = Robolectric.buildActivity(CarDetailsActivity.class, intent).setup().get();
            assertEquals("单车编号：B1001", text(activity, R.id.tv_acd_code));
            assertEquals("3.2", text(activity, R.id.tv_acd_qiche));

            activity.findViewById(R.id.tv_acd_share).performClick();
            activity.popupWindow.getContentView().findViewById(R.id.tv_acd_wei).performClick();
            until(() -> activity.getString(R.string.share_success).equals(ShadowToast.getTextOfLatestToast()));
            // Reporting the successful share raises the user's prestige above its starting 100.
            until(() -> TestApp.backend.findUserByMobile("13800000001").get("prestige").getAsLong() > 100);
        } finally {
            ShareAction.setShareSucceeds(false);
        }
    }

    @Test
    public void myVouchersShowPleasureCardsTab() {
        signIn();
        MyVoucherActivity activity = Robolectric.buildActivity(MyVoucherActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        // The pager has two tabs, and the second holds the pleasure cards.
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        // Pager pages are created lazily, so the page's list is looked up again on each retry.
        until(() -> {
            ListView list = findList(pager, R.id.lin_no);
            return list != null && rows(list) == 1;
        });
        assertEquals("乐享月卡", rowText(findList(pager, R.id.lin_no), 0, R.id.tv_li_name));
    }

    @Test
    public void lotteryShowsTicketsAndWinnings() {
        signIn();
        LotteryActivity activity = Robolectric.buildActivity(LotteryActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        // Both pages have to be created and loaded: 2 tickets on the first page and 1 winning on
        // the second.
        until(() -> pager.getChildCount() == 2 && rows(pager.getChildAt(0).findViewById(R.id.list)) == 2
                && rows(pager.getChildAt(1).findViewById(R.id.list)) == 1);
        ListView tickets = pager.getChildAt(0).findViewById(R.id.list);
        // A ticket that has not been drawn yet shows the waiting text instead of a number.
        assertEquals(activity.getString(R.string.waitting_open_lottery), rowText(tickets, 0, R.id.tv_lottery_num));
        assertEquals("0817", rowText(tickets, 1, R.id.tv_lottery_num));
        ListView winnings = pager.getChildAt(1).findViewById(R.id.list);
        assertEquals("10.0" + activity.getString(R.string.primary), rowText(winnings, 0, R.id.tv_bonus));
    }

    // ---- helpers ----

    /** Data rows of a list, its header and footer views left out. */
    private static int rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // The adapter's count includes header and footer views, so both are subtracted.
        return adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static String rowText(ListView list, int row, int id) {
        // Data row indexes are shifted past the header views to get the adapter position.
        return text(list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list), id);
    }

    /** The list of the pager page that holds the view withId. */
    private static ListView findList(ViewPager pager, int withId) {
        // The pager's children are searched in order, and the result is null when no page holds
        // the marker view.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.findViewById(withId) != null) {
                return page.findViewById(R.id.list);
            }
        }
        return null;
    }
}
