/*
 * Robolectric tests of the feedback, bank refund and deposit screens, and of the network layer's
 * token refresh, run against the backend that TestApp starts and resets for each test. Each test
 * drives a screen through its views and waits with TestSupport.waitFor for replies. It then checks
 * the toast shown and what the backend recorded in its state, under the old or base section. Most
 * tests first store the seeded user's tokens with loginSeededUser, so requests go out as that
 * user.
 */
package net.brarinex.easywalking;

import static net.brarinex.easywalking.TestSupport.text;
import static net.brarinex.easywalking.TestSupport.writePicture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lzy.okgo.model.HttpParams;

import net.brarinex.easywalking.activity.certification.QualificationActivity;
import net.brarinex.easywalking.application.MyApplication;
import net.brarinex.easywalking.been.UserInfoBean;
import net.brarinex.easywalking.http.AsherHttpListener;
import net.brarinex.easywalking.http.AsherNetwork;
import net.brarinex.easywalking.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The old screens, each opened from its manifest entry as nothing in the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class OldJobsTest {

    /**
     * The section of the backend state from which the feedback and refund submissions are read
     * back.
     */
    private static JsonObject old() {
        return TestApp.backend.state.getAsJsonObject("old");
    }

    @Test
    public void feedbackSendsTextAndPicture() throws Exception {
        TestSupport.loginSeededUser();
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ShadowActivity screen = shadowOf(activity);

        // picture: gallery pick, then the crop step writes its output file
        activity.findViewById(R.id.lin_af_phone).performClick();
        // A condition that holds at once makes waitFor idle the main looper one time, so the
        // picture-choice dialog is showing before it is read.
        TestSupport.waitFor(() -> true);
        ShadowDialog.getLatestDialog().findViewById(R.id.textview_choseimg_gallery).performClick();
        // The gallery choice must start a pick for a result; replying with a content URI moves the
        // screen on to its crop step.
        Intent pick = screen.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        screen.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        Intent crop = screen.getNextStartedActivityForResult().intent;
        // The crop intent names its output file in the output extra; the test writes a real JPEG
        // there itself and returns a result with no data.
        Uri out = crop.getParcelableExtra("output");
        writePicture(out.getPath());
        screen.receiveResult(crop, Activity.RESULT_OK, null);
        // With a picture chosen, the preview shows and the placeholder is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_af).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.img_select).getVisibility());

        ((EditText) activity.findViewById(R.id.et_af_content)).setText("车座松了");
        activity.findViewById(R.id.btn_af_submit).performClick();
        TestSupport.waitFor(activity::isFinishing);

        assertEquals("已提交反馈！", ShadowToast.getTextOfLatestToast());
        JsonObject fb = old().getAsJsonArray("feedback").get(0).getAsJsonObject();
        assertEquals("车座松了", fb.get("content").getAsString());
        assertEquals("1", fb.get("userId").getAsString());
        // The recorded picture size must equal the cropped file's length, which shows the file
        // itself was uploaded.
        assertEquals(new File(out.getPath()).length(), fb.get("pictureBytes").getAsLong());
    }

    @Test
    public void feedbackNeedsTextAndALoggedInUser() throws Exception {
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        // Submitting with empty text is refused on the device, so the toast can be read without
        // waiting.
        activity.findViewById(R.id.btn_af_submit).performClick();
        assertEquals("请您输入要反馈的信息！", ShadowToast.getTextOfLatestToast());

        // no token: the server refuses, the screen stays open and says why
        writePicture(AppUtils.getSdcardPath() + "brarinex_feedback.jpg");
        ((EditText) activity.findViewById(R.id.et_af_content)).setText("hello");
        // A picture file is written and text is filled in, so only the missing tokens stop this
        // submit; the server then refuses it with token expired.
        activity.findViewById(R.id.btn_af_submit).performClick();
        TestSupport.waitFor(() -> "token expired".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        // Nothing may have reached the feedback list on the backend.
        assertEquals(0, old().getAsJsonArray("feedback").size());
    }

    /**
     * Opens the refund screen for the order number passed in its payNum extra.
     */
    private static PaymentActivity openPayment() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class)
                .putExtra("payNum", "D202612010001");
        return Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
    }

    /**
     * Fills in the name, card and bank, then submits, all in one call; each caller then reads the
     * toast this produced.
     */
    private static void fillBank(Activity a, String name, String card, String bank) {
        ((EditText) a.findViewById(R.id.et_ap_name)).setText(name);
        ((EditText) a.findViewById(R.id.et_ap_code)).setText(card);
        ((EditText) a.findViewById(R.id.et_aq_bank)).setText(bank);
        a.findViewById(R.id.btn_ap_submit).performClick();
    }

    @Test
    public void bankPaymentSendsTheCardForTheRefund() {
        TestSupport.loginSeededUser();
        PaymentActivity activity = openPayment();
        fillBank(activity, "张三", "6222020200112233", "工商银行");
        TestSupport.waitFor(activity::isFinishing);

        // The toast names the refund amount and only the card's last four digits, 2233 of
        // 6222020200112233.
        assertEquals("提交成功，299.00元将退至尾号2233的银行卡", ShadowToast.getTextOfLatestToast());
        JsonObject refund = old().getAsJsonArray("refunds").get(0).getAsJsonObject();
        // userGather true marks the refund record as holding the user's bank card.
        assertTrue(refund.get("userGather").getAsBoolean());
        assertEquals("6222020200112233", refund.get("bankCard").getAsString());
        assertEquals("工商银行", refund.get("bankName").getAsString());
    }

    @Test
    public void bankPaymentChecksFieldsAndRefusesASecondCard() {
        TestSupport.loginSeededUser();
        PaymentActivity activity = openPayment();
        // An empty card number is refused on the device, so the toast is there at once.
        fillBank(activity, "张三", "", "工商银行");
        assertEquals("请输入您的银行卡号！", ShadowToast.getTextOfLatestToast());

        fillBank(activity, "张三", "12ab", "工商银行");
        // This refusal is awaited rather than read at once, as the test expects it to come back in
        // a reply.
        TestSupport.waitFor(() -> "银行卡号格式不正确".equals(ShadowToast.getTextOfLatestToast()));

        // Marking the stored refund record as already holding a card makes the next valid submit a
        // second one, which must be refused and leave the screen open.
        old().getAsJsonArray("refunds").get(0).getAsJsonObject().addProperty("userGather", true);
        fillBank(activity, "张三", "6222020200112233", "工商银行");
        TestSupport.waitFor(() -> "已提交过银行卡信息".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }

    private static TrustMoneyActivity openDeposit(int status) {
        // Logs in, puts the record's fields into the app's user info with the given status, opens
        // the deposit screen, and waits until the amount field has text, that is, until its query
        // has answered.
        JsonObject user = TestSupport.loginSeededUser();
        MyApplication.userBean = MyApplication.gson.fromJson(user, UserInfoBean.DataBean.class);
        MyApplication.userBean.setStatus(status);
        TrustMoneyActivity activity = Robolectric.buildActivity(TrustMoneyActivity.class).setup().get();
        TextView money = activity.findViewById(R.id.textview_trusmoney_needpay);
        TestSupport.waitFor(() -> money.getText().length() > 0);
        return activity;
    }

    @Test
    public void depositPaymentGoesToAlipayAndStaysUnpaidUntilTheProviderNotifies() throws Exception {
        TrustMoneyActivity activity = openDeposit(1);
        // The deposit is shown with one decimal place.
        assertEquals("￥:199.0", text(activity, R.id.textview_trusmoney_needpay));

        ((CheckBox) activity.findViewById(R.id.checkBox_trustmoney_zhifubao)).setChecked(true);
        activity.findViewById(R.id.button_trustmoney_next).performClick();
        // The test expects the payment step to end with the 支付取消 toast, while the order made for
        // it stays unpaid.
        TestSupport.waitFor(() -> "支付取消".equals(ShadowToast.getTextOfLatestToast()));

        JsonArray orders = TestApp.backend.state.getAsJsonObject("base").getAsJsonArray("payOrders");
        // The order this click made is the last one in payOrders.
        JsonObject order = orders.get(orders.size() - 1).getAsJsonObject();
        assertEquals("DEPOSIT", order.get("orderType").getAsString());
        // 19900 against the ￥:199.0 shown: the order amount is kept in hundredths of a yuan.
        assertEquals(19900, order.get("amount").getAsLong());
        assertFalse(order.get("paid").getAsBoolean());
        assertFalse(activity.isFinishing());

        // Only the notice from notifyPaid marks the order paid; a fresh screen opened with status
        // 3 must then show the paid text, the refund button and Alipay ticked.
        TestSupport.notifyPaid(order.get("payNo").getAsString());
        TrustMoneyActivity paid = openDeposit(3);
        assertEquals("已缴纳", ((TextView) paid.findViewById(R.id.textview_trusmoney_needpay)).getText().toString());
        assertEquals("退款", ((TextView) paid.findViewById(R.id.button_trustmoney_next)).getText().toString());
        assertTrue(((CheckBox) paid.findViewById(R.id.checkBox_trustmoney_zhifubao)).isChecked());
    }

    @Test
    public void depositNeedsRealNameAndAPayWay() {
        // Status 0 sends the user to QualificationActivity instead of paying.
        TrustMoneyActivity unverified = openDeposit(0);
        unverified.findViewById(R.id.button_trustmoney_next).performClick();
        assertEquals(QualificationActivity.class.getName(),
                shadowOf(unverified).getNextStartedActivity().getComponent().getClassName());

        TrustMoneyActivity verified = openDeposit(1);
        verified.findViewById(R.id.button_trustmoney_next).performClick();
        // With no pay way ticked, the click stops on the device, and afterwards payOrders must be
        // absent or empty.
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        JsonObject base = TestApp.backend.state.getAsJsonObject("base");
        assertTrue(!base.has("payOrders") || base.getAsJsonArray("payOrders").size() == 0);
    }

    @Test
    public void depositAmountShowsAfterTheOldLayerRefreshesAnExpiredToken() {
        JsonObject user = TestSupport.loginSeededUser();
        // Changing the record's access_token after login leaves the app holding a token the
        // backend no longer matches. The screen must still show the amount once the refresh has
        // run, and the stored token must then equal the record's new one.
        user.addProperty("access_token", "no-longer-valid-on-the-app");
        TrustMoneyActivity activity = Robolectric.buildActivity(TrustMoneyActivity.class).setup().get();
        TextView money = activity.findViewById(R.id.textview_trusmoney_needpay);
        TestSupport.waitFor(() -> money.getText().length() > 0);
        assertEquals("￥:199.0", money.getText().toString());
        assertEquals(user.get("access_token").getAsString(), MyApplication.prefs.getString("access_token"));
    }

    @Test
    public void aRefusedTokenRefreshEndsTheDepositQueryWithAnError() {
        JsonObject user = TestSupport.loginSeededUser();
        user.addProperty("access_token", "no-longer-valid-on-the-app");
        // Changing auth_token as well makes the refresh itself fail, so the query ends with the
        // http_error toast and its progress dialog closed.
        user.addProperty("auth_token", "signed-in-on-another-phone");
        TrustMoneyActivity activity = Robolectric.buildActivity(TrustMoneyActivity.class).setup().get();
        TestSupport.waitFor(() -> activity.getString(R.string.http_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.progressDialog.isShowing());
    }

    @Test
    public void aRequestStillRefusedAfterATokenRefreshReachesItsListener() {
        TestSupport.loginSeededUser();
        // This route answers 401 on every call, so the request is still refused after the refresh.
        TestApp.backend.on("old/still-refused", req -> TestApp.backend.fail(401, "token expired"));
        // A one-element array, so the anonymous listener can hand its result back to the test.
        String[] reply = new String[1];
        AsherNetwork.getInstance(RuntimeEnvironment.getApplication()).posthttp(TestApp.baseUrl + "old/still-refused",
                new HttpParams(), new AsherHttpListener() {
                    @Override
                    public void onAsherHttpsucces(String request, int requestid) {
                        reply[0] = request;
                    }

                    @Override
                    public void onAsherHttperror(int requestid) {
                        reply[0] = "error";
                    }
                }, 0);
        TestSupport.waitFor(() -> reply[0] != null);
        // A refusal that persists reaches the success callback with the 401 body, not
        // onAsherHttperror; the reply doubles as the assertion message if this fails.
        assertTrue(reply[0], reply[0].contains("\"code\":401"));
    }
}
