/*
 * Walks through the wallet screens under Robolectric against the in-process backend in
 * TestApp.backend. The tests read and change the seeded user's JSON record directly, both to set
 * up cases and to check results. A typical test logs the seeded user in, opens WalletActivity,
 * clicks, then opens whatever screen the click started with the open helper. Every tap goes
 * through click, which first advances the main looper 600 ms so the screens' 500 ms double-tap
 * guard lets it through. The backend keeps money in hundredths of a yuan while the screens show
 * yuan: 1234 in the record reads as ¥12.34.
 */
package net.brarinex.easywalking.wallet;

import static net.brarinex.easywalking.TestSupport.text;
import static net.brarinex.easywalking.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.TestApp;
import net.brarinex.easywalking.TestSupport;
import net.brarinex.easywalking.activity.certification.QualificationActivity;
import net.brarinex.easywalking.activity.user.LoginActivity;
import net.brarinex.easywalking.activity.vip.BuySuccessActivity;
import net.brarinex.easywalking.activity.vip.BuyVipActivity;
import net.brarinex.easywalking.activity.wallet.CreditMoneyActivity;
import net.brarinex.easywalking.activity.wallet.IsRechargeActivity;
import net.brarinex.easywalking.activity.wallet.MyRedBagActivity;
import net.brarinex.easywalking.activity.wallet.NotPayOrderActivity;
import net.brarinex.easywalking.activity.wallet.RechargeActivity;
import net.brarinex.easywalking.activity.wallet.RedBagDetailActivity;
import net.brarinex.easywalking.activity.wallet.RedPackageActivity;
import net.brarinex.easywalking.activity.wallet.RefoundSuccessActivity;
import net.brarinex.easywalking.activity.wallet.WalletActivity;
import net.brarinex.easywalking.activity.wallet.WithdrawRecordActivity;
import net.brarinex.easywalking.api.BikeApi;
import net.brarinex.easywalking.api.PaymentApi;
import net.brarinex.easywalking.application.MyApplication;
import net.brarinex.easywalking.been.VipInfo;
import net.brarinex.easywalking.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The wallet jobs through the screens as the wallet opens them, against the stand-in backend; then
 * the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {

    /**
     * The screens' double-tap guard keeps its last tap across tests while each test's clock restarts;
     * the Alipay stand-in answers unpaid unless a test says otherwise.
     */
    @Before
    public void forgetLastTapAndPayment() throws Exception {
        // lastClickTime is static, so setLong takes null in place of an instance; zero makes the
        // first tap of every test pass the guard.
        Field last = AppUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
        // Clears an answer a previous test set but never used, so pay() falls back to 6001 and the
        // order stays unpaid.
        PayTask.answerNext(null);
    }

    // ---- balances ----

    @Test
    public void walletShowsTheBalancesTheBackendHolds() {
        WalletActivity wallet = openWallet();
        // The seeded record holds balance 1234 = normalBalance 1000 + saleBalance 234, shown here
        // as ¥12 and .34. The later tests assert these figures, and also redPacketBalance 1500.
        assertEquals("¥12", text(wallet, R.id.tv_aw_balance));
        assertEquals(".34", text(wallet, R.id.tv_aw_balance_depart));
        assertEquals("¥10.00", text(wallet, R.id.tv_zc_money));
        assertEquals("¥2.34（不可退）", text(wallet, R.id.tv_yh_money));
        assertEquals("¥15.00", text(wallet, R.id.tv_hb_money));
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.rel_aw_hb).getVisibility());
        assertEquals(View.GONE, wallet.findViewById(R.id.rel_aw_cz).getVisibility());
        assertEquals("未缴纳", text(wallet, R.id.tv_is_yajin));
    }

    // ---- recharge ----

    @Test
    public void rechargeListsTheBackendAmountsAndOnlyAPaidOrderRaisesTheBalance() throws Exception {
        WalletActivity wallet = openWallet();
        click(wallet.findViewById(R.id.img_aw));
        RechargeActivity recharge = open(RechargeActivity.class, waitForStart(wallet));
        // Waits for at least three amounts, which the screen only has once the backend has
        // answered.
        Adapter items = waitForAdapter(recharge.findViewById(R.id.gv_money_list), 3);
        assertEquals(View.VISIBLE, recharge.findViewById(R.id.lin_recharge_activity).getVisibility());
        // opening the screen asks for no balance refund
        assertEquals(1000, user().get("normalBalance").getAsLong());
        // The single seeded refund is still the only one, so opening the screen started no refund.
        assertEquals(1, wallet().getAsJsonArray("refunds").size());

        AbsListView gridView = recharge.findViewById(R.id.gv_money_list);
        // Position 1 is the 50-yuan amount with a 5-yuan bonus; its order below is 5000 and its
        // bonus 500.
        View second = items.getView(1, null, gridView);
        assertEquals("50元", text(second, R.id.tv_money));
        assertEquals("送5元", text(second, R.id.tv_giving_money));
        gridView.performItemClick(second, 1, 0);
        click(recharge.findViewById(R.id.rel_ar_zhi));

        click(recharge.findViewById(R.id.btn_art_submit));
        waitFor(() -> "支付已取消".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // With no answer set, pay() reports cancelled, so the balance stays at 1234.
        assertEquals(1234, user().get("balance").getAsLong());

        // 9000 makes the next pay() report success, so the screen shows its success toast and
        // finishes.
        PayTask.answerNext("9000");
        click(recharge.findViewById(R.id.btn_art_submit));
        waitFor(recharge::isFinishing);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        JsonArray payOrders = TestApp.backend.obj("base").getAsJsonArray("payOrders");
        JsonObject order = payOrders.get(payOrders.size() - 1).getAsJsonObject();
        assertEquals(5000, order.get("amount").getAsLong());
        // The screen's success alone changes no balance; only the provider's paid notice for this
        // payNo credits the account.
        TestSupport.notifyPaid(order.get("payNo").getAsString());
        // 1234 + 5000 + 500 = 6734. The 500 bonus also goes to saleBalance (234 + 500 = 734), so
        // the wallet shows ¥67.
        assertEquals(1234 + 5000 + 500, user().get("balance").getAsLong());
        assertEquals(234 + 500, user().get("saleBalance").getAsLong());
        assertEquals("¥67", text(openWallet(), R.id.tv_aw_balance));
    }

    // ---- refund ----

    @Test
    public void refundReturnsTheRechargedBalanceAfterConfirming() {
        WalletActivity wallet = openWallet();
        // Opens the refund panel; the refund link inside it is only clicked once the panel is
        // shown.
        click(wallet.findViewById(R.id.img_aw_refund));
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.exv_aw).getVisibility());
        click(wallet.findViewById(R.id.tv_refound));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定要退还账户余额吗？", text(confirm, R.id.tv_md_msg));
        confirm.findViewById(R.id.tv_md_confirm).performClick();

        Intent next = waitForStart(wallet);
        assertEquals(RefoundSuccessActivity.class.getName(), next.getComponent().getClassName());
        // The whole rechargeable 1000 is returned: normalBalance drops to 0, and balance drops to
        // 234, the non-refundable part.
        assertEquals(0, user().get("normalBalance").getAsLong());
        assertEquals(234, user().get("balance").getAsLong());
    }

    // ---- deposit ----

    @Test
    public void depositScreenFollowsTheStatusAndSendsAnUnpaidOrderFirst() {
        WalletActivity wallet = openWallet();
        click(wallet.findViewById(R.id.rl_is_yajin));
        // nextStarted covers a screen started through the application rather than through the
        // wallet.
        IsRechargeActivity deposit = open(IsRechargeActivity.class, nextStarted(wallet));
        waitFor(() -> deposit.findViewById(R.id.btn_air_next).getVisibility() == View.VISIBLE);
        assertEquals("立即缴纳", text(deposit, R.id.btn_air_next));
        assertEquals(View.VISIBLE, deposit.findViewById(R.id.lin_air).getVisibility());

        // Status 3 with a deposit of 19900 makes the screen show ¥199.0 and offer a refund instead
        // of payment.
        user().addProperty("status", 3);
        user().addProperty("deposit", 19900);
        IsRechargeActivity paid = open(IsRechargeActivity.class, new Intent());
        waitFor(() -> "去退款".equals(text(paid, R.id.btn_air_next)));
        assertEquals("¥199.0", text(paid, R.id.tv_aw_balance));

        // the seeded user still owes a ride: 412 leads to the unpaid order
        click(paid.findViewById(R.id.btn_air_next));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog owes = ShadowDialog.getLatestDialog();
        assertEquals("您有未支付的订单，请先支付", text(owes, R.id.tv_md_msg));
        owes.findViewById(R.id.tv_md_confirm).performClick();
        assertEquals(NotPayOrderActivity.class.getName(), waitForStart(paid).getComponent().getClassName());
        // Still 3, because the refund was turned away while an order is unpaid.
        assertEquals(3, user().get("status").getAsLong());
    }

    // ---- red packets ----

    @Test
    public void redPacketsWithdrawIsRefusedByTheSignInMoveWorksAndHistoryLists() {
        // 1250 reads as ¥12.50 on the wallet and as 12.50 on the red packet screen.
        user().addProperty("redcarBalance", 1250);
        WalletActivity wallet = openWallet();
        assertEquals("¥12.50", text(wallet, R.id.tv_rb_num));
        click(wallet.findViewById(R.id.rl_red_bag_balance));
        MyRedBagActivity redBag = open(MyRedBagActivity.class, nextStarted(wallet));
        assertEquals("12.50", text(redBag, R.id.tv_red_bag_balance));

        // the WeChat sign-in stand-in refuses, so nothing is withdrawn
        click(redBag.findViewById(R.id.cv_red_bag_withdraw));
        // Gives the refused sign-in a second of main-looper time; the unchanged 1250 shows that no
        // withdrawal was made.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1250, user().get("redcarBalance").getAsLong());

        click(redBag.findViewById(R.id.tv_translate_to_biking_account));
        waitFor(() -> "已转入骑行账户".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, user().get("redcarBalance").getAsLong());
        // The whole 1250 moves from redcarBalance to redPacketBalance: 1500 + 1250 = 2750.
        assertEquals(1500 + 1250, user().get("redPacketBalance").getAsLong());

        click(redBag.findViewById(R.id.tv_right));
        // The detail screen is started by the red packet screen itself, so its own shadow holds
        // the intent.
        RedBagDetailActivity detail = open(RedBagDetailActivity.class, shadowOf(redBag).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ListView list = detail.findViewById(R.id.list);
        waitForAdapter(list, 3);
        // The test reads row 1 as the transfer just made, a debit of 12.50 yuan.
        View newest = list.getAdapter().getView(1, null, list);
        assertEquals("转入骑行账户", text(newest, R.id.tv_red_bag_desc));
        assertEquals("-12.50元", text(newest, R.id.tv_red_bag_num));
    }

    @Test
    public void redPacketsShowInYuanAfterLoginTheWalletRefreshAndARestart() {
        user().addProperty("redcarBalance", 1250);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_login_phone)).setText("13800000001");
        login.findViewById(R.id.tv_login_sendCode).performClick();
        // The backend records each code it sends by mobile number, so the test can type in the
        // real code.
        waitFor(() -> TestApp.backend.smsCodes.containsKey("13800000001"));
        ((EditText) login.findViewById(R.id.et_login_code)).setText(TestApp.backend.smsCodes.get("13800000001"));
        login.findViewById(R.id.tv_login_submit).performClick();
        waitFor(login::isFinishing);
        // Takes the screen the login started off the queue. Otherwise nextStarted(wallet) below,
        // which falls back to the application's queue, could return it.
        nextStarted(login);
        assertEquals("12.50", text(open(MyRedBagActivity.class, new Intent()), R.id.tv_red_bag_balance));

        WalletActivity wallet = Robolectric.setupActivity(WalletActivity.class);
        // Waits for the broadcast the wallet's user refresh sends before checking the red packet
        // balance again.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "update_user_info".equals(i.getAction())));
        click(wallet.findViewById(R.id.rl_red_bag_balance));
        assertEquals("12.50", text(open(MyRedBagActivity.class, nextStarted(wallet)), R.id.tv_red_bag_balance));

        // a restart restores the saved user
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals("12.50", text(open(MyRedBagActivity.class, new Intent()), R.id.tv_red_bag_balance));
    }

    // ---- refund records ----

    @Test
    public void refundRecordsListTheUsersRefunds() {
        WalletActivity wallet = openWallet();
        click(wallet.findViewById(R.id.rel_aw_refound_detai));
        WithdrawRecordActivity records = open(WithdrawRecordActivity.class, nextStarted(wallet));
        assertEquals("退款记录", text(records, R.id.tv_head));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ListView list = records.findViewById(R.id.list);
        // Two rows are awaited; row 1 holds the seeded balance refund of 20.00 that succeeded.
        waitForAdapter(list, 2);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("余额退款", text(row, R.id.tv_withdraw));
        assertEquals("20.00", text(row, R.id.tv_withdraw_money));
        assertEquals("退款成功", text(row, R.id.tv_withdraw_status));
    }

    // ---- credit deposit return ----

    @Test
    public void creditMoneyPaidAsTheCreditScreenPaysIsReturnedAfterConfirming() throws Exception {
        TestSupport.loginSeededUser();
        TestSupport.RecordingHandler order = new TestSupport.RecordingHandler();
        // Creates a CREDIT order for 99.0 through PaymentApi, as the credit screen's own payment
        // does, and blocks until the backend answers.
        PaymentApi.createPayOrder("99.0", "CREDIT", "", "充值", "充值", "", "", order);
        order.await();
        JsonArray payOrders = TestApp.backend.obj("base").getAsJsonArray("payOrders");
        // The paid notice for that order is what makes 99.00 returnable.
        TestSupport.notifyPaid(payOrders.get(payOrders.size() - 1).getAsJsonObject().get("payNo").getAsString());
        CreditMoneyActivity credit = open(CreditMoneyActivity.class,
                new Intent().putExtra("creditMoney", "99.00"));
        assertEquals("99.00", text(credit, R.id.tv_my_credit_money_number));
        click(credit.findViewById(R.id.return_credit_money));
        // dialog is read straight off the activity, because the confirm button sits in that
        // dialog, not in the screen's layout.
        credit.dialog.findViewById(R.id.tv_credit_confirm).performClick();
        waitFor(credit::isFinishing);
        assertEquals("信用金退还成功", ShadowToast.getTextOfLatestToast());
        // creditStatus 3 and a last refund with applyAmount 99.00 are what the backend records for
        // a returned credit deposit.
        assertEquals(3, user().get("creditStatus").getAsLong());
        JsonArray refunds = wallet().getAsJsonArray("refunds");
        assertEquals("99.00", refunds.get(refunds.size() - 1).getAsJsonObject().get("applyAmount").getAsString());
    }

    // ---- VIP card ----

    @Test
    public void vipCardIsOfferedAtItsPriceStaysUnpaidAndOncePaidAMemberSeesTheExpiryDate() throws Exception {
        TestSupport.loginSeededUser();
        // the side menu caches the VIP info and hands it to the buy screen
        VipInfo offer = vipInfo();
        // Type 0 is the non-member answer; the same call after payment gives 1.
        assertEquals(0, offer.getData().getType());
        BuyVipActivity buy = open(BuyVipActivity.class, new Intent().putExtra("VipInfo", offer));
        assertEquals("99元", text(buy, R.id.tv_money));
        click(buy.findViewById(R.id.img_buy));
        View sheet = buy.popupWindow.getContentView();
        click(sheet.findViewById(R.id.rel_zhi));
        // With no answer set, the payment is cancelled; the order exists at 9900 but stays unpaid.
        click(sheet.findViewById(R.id.tv_pay));
        waitFor(() -> "支付已取消".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        JsonObject vipOrder = wallet().getAsJsonArray("vipOrders").get(0).getAsJsonObject();
        assertEquals(9900, vipOrder.get("amount").getAsLong());
        assertFalse(vipOrder.get("paid").getAsBoolean());
        assertEquals(0, vipInfo().getData().getType());

        // the provider's notice pays it: a year's membership, bought with Alipay
        TestSupport.notifyPaid(vipOrder.get("orderNo").getAsString());
        VipInfo member = vipInfo();
        assertEquals(1, member.getData().getType());
        assertEquals(2, member.getData().getPayMethod());
        BuySuccessActivity success = open(BuySuccessActivity.class, new Intent().putExtra("VipInfo", member));
        // A year from today, printed by LocalDate as year-month-day, which is how the screen must
        // show the expiry.
        assertEquals("悦途出行VIP年会员将于" + LocalDate.now().plusYears(1) + "到期", text(success, R.id.tv_time));
    }

    // ---- rules ----

    @Test
    public void refundIsRefusedAtZeroWithTheScreensMessage() {
        user().addProperty("normalBalance", 0);
        // Balance is set to saleBalance alone, matching a record whose rechargeable part is 0.
        user().addProperty("balance", 234);
        WalletActivity wallet = openWallet();
        click(wallet.findViewById(R.id.tv_refound));
        assertEquals("账户余额为0，无法退款", ShadowToast.getTextOfLatestToast());
        // The refusal comes before any confirmation, so no dialog was ever created.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void anUnverifiedUserIsSentToTheRealNameCheckBeforeRecharging() {
        // Status 0 stops recharging before the recharge screen opens.
        user().addProperty("status", 0);
        WalletActivity wallet = openWallet();
        click(wallet.findViewById(R.id.img_aw));
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("充值前请先完成实名认证", text(dialog, R.id.tv_md_msg));
        dialog.findViewById(R.id.tv_md_confirm).performClick();
        assertEquals(QualificationActivity.class.getName(), waitForStart(wallet).getComponent().getClassName());
    }

    @Test
    public void depositRefundOnceOrdersArePaidTurnsTheScreenToRefunding() {
        user().addProperty("status", 3);
        user().addProperty("deposit", 19900);
        // Marks the seeded unpaid order paid, so the deposit refund no longer meets the
        // unpaid-order refusal.
        TestApp.backend.obj("base").getAsJsonArray("unpaidOrders").get(0).getAsJsonObject().addProperty("paid", true);
        openWallet();
        IsRechargeActivity deposit = open(IsRechargeActivity.class, new Intent());
        waitFor(() -> "去退款".equals(text(deposit, R.id.btn_air_next)));
        click(deposit.findViewById(R.id.btn_air_next));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("押金退款申请已提交",
                text(ShadowDialog.getLatestDialog(), R.id.tv_md_msg));
        // The backend moves the user to status 5, which the reopened screen shows as refunding.
        assertEquals(5, user().get("status").getAsLong());

        IsRechargeActivity again = open(IsRechargeActivity.class, new Intent());
        waitFor(() -> "退款中".equals(text(again, R.id.btn_air_next)));
        // While refunding, the button is not clickable, so no second request can be sent.
        assertFalse(again.findViewById(R.id.btn_air_next).isClickable());
    }

    @Test
    public void aRefundTurnedBackOnTheNextResumeCanBeAskedForAgain() {
        TestSupport.signIn();
        user().addProperty("status", 5);
        ActivityController<IsRechargeActivity> controller = Robolectric.buildActivity(IsRechargeActivity.class).setup();
        IsRechargeActivity deposit = controller.get();
        waitFor(() -> "退款中".equals(text(deposit, R.id.btn_air_next)));
        user().addProperty("status", 3);
        // pause and resume without recreating prove the screen reads the status again in onResume.
        controller.pause().resume();
        waitFor(() -> "去退款".equals(text(deposit, R.id.btn_air_next)));
        // A clickable button means a turned-back refund can be asked for again.
        assertTrue(deposit.findViewById(R.id.btn_air_next).isClickable());
    }

    @Test
    public void aRedPacketIsAddedOnceWhenItsScreenIsRecreated() {
        TestSupport.signIn();
        double before = MyApplication.userBean.getRedcarBalance();
        Intent packet = new Intent(RuntimeEnvironment.getApplication(), RedPackageActivity.class).putExtra("redMoney", 500.0);
        // redMoney is in hundredths: 500.0 adds 5 yuan. Recreating the screen must not add it a
        // second time.
        Robolectric.buildActivity(RedPackageActivity.class, packet).setup().recreate();
        assertEquals(before + 5, MyApplication.userBean.getRedcarBalance(), 0.001);
    }

    @Test
    public void redPacketsUnderTenCannotBeWithdrawn() {
        // 990 is 9.90 yuan, just under the 10-yuan threshold for withdrawal.
        user().addProperty("redcarBalance", 990);
        WalletActivity wallet = openWallet();
        click(wallet.findViewById(R.id.rl_red_bag_balance));
        MyRedBagActivity redBag = open(MyRedBagActivity.class, nextStarted(wallet));
        click(redBag.findViewById(R.id.cv_red_bag_withdraw));
        assertEquals("红包余额满10元才可以提现", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void creditMoneyNotPaidIsNotReturned() {
        TestSupport.loginSeededUser();
        CreditMoneyActivity credit = open(CreditMoneyActivity.class, new Intent());
        click(credit.findViewById(R.id.return_credit_money));
        credit.dialog.findViewById(R.id.tv_credit_confirm).performClick();
        // With no credit deposit paid, the backend's answer keeps the screen open with this toast.
        waitFor(() -> "没有可退还的信用金".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(credit.isFinishing());
    }

    // ---- helpers ----

    private static WalletActivity openWallet() {
        TestSupport.loginSeededUser();
        WalletActivity wallet = Robolectric.setupActivity(WalletActivity.class);
        // The balance text stays empty until the backend's user data has arrived, so callers see
        // final values.
        waitFor(() -> !text(wallet, R.id.tv_aw_balance).isEmpty());
        return wallet;
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setClass lets a picked-up intent, or a blank one, be launched as the given type; setup
        // then runs create, start and resume.
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /** Clicks as a user would: the screens ignore taps closer than 500 ms to the last one. */
    private static void click(View view) {
        // 600 ms is more than the 500 ms guard, so consecutive clicks are never dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // performClick returns true only when a click listener ran, which catches a view with no
        // handler.
        assertTrue(view.performClick());
    }

    /** The screen the activity opened, whether through itself or through the application. */
    private static Intent nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent != null ? intent : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Intent waitForStart(Activity activity) {
        Intent[] next = new Intent[1];
        // Repeats nextStarted until some screen has been started, storing the intent in a one-slot
        // array the lambda can assign.
        waitFor(() -> (next[0] = nextStarted(activity)) != null);
        return next[0];
    }

    private static Adapter waitForAdapter(AbsListView list, int count) {
        // Accepts more rows than asked for, because some lists may hold extra rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= count);
        return list.getAdapter();
    }

    private static VipInfo vipInfo() {
        TestSupport.RecordingHandler handler = new TestSupport.RecordingHandler();
        BikeApi.getVipInfo(handler);
        // Blocks until BikeApi delivers its message, whose obj carries the parsed VipInfo.
        return (VipInfo) handler.await().obj;
    }

    private static JsonObject user() {
        // The seeded user's live record: addProperty on it changes the backend directly, and the
        // screens then read the changed values.
        return TestApp.backend.findUserByMobile("13800000001");
    }

    private static JsonObject wallet() {
        return TestApp.backend.obj("wallet");
    }
}
