/*
 * Robolectric tests drive the base screens (the real-name check, the unpaid order, prepay, the web
 * page and MBaseActivity.handleResponse) against the backend whose JSON state TestApp.backend
 * exposes. Each test logs in the seeded user in @Before, clicks views, and waits with
 * TestSupport.waitFor for replies that arrive off the main thread. It then checks toasts, started
 * intents and the backend's own records: the user object and the base payOrders list. Pay outcomes
 * are steered through PayTask.answerNext and WXAPIFactory, which @After puts back so one test's
 * settings never reach the next.
 */
package net.brarinex.easywalking.base;

import static net.brarinex.easywalking.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.WebView;
import com.zbar.lib.CaptureActivity;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.TestApp;
import net.brarinex.easywalking.TestSupport;
import net.brarinex.easywalking.activity.MBaseActivity;
import net.brarinex.easywalking.activity.certification.QualificationActivity;
import net.brarinex.easywalking.activity.wallet.BeforehandActivity;
import net.brarinex.easywalking.activity.wallet.NotPayOrderActivity;
import net.brarinex.easywalking.activity.webview.WebViewActivity;
import net.brarinex.easywalking.been.HttpBaseBean;
import net.brarinex.easywalking.util.WebViewConfigurator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The base screens' jobs and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class BaseJobsTest {

    /**
     * The seeded user's record as loginSeededUser returns it; the real-name test reads the saved
     * name and ID number back from this object.
     */
    private JsonObject user;

    /**
     * Runs before every test, so each screen starts with the seeded user's session in place and a
     * fresh handle on that user's record.
     */
    @Before
    public void login() {
        user = TestSupport.loginSeededUser();
    }

    /**
     * Returns PayTask and WXAPIFactory to no queued pay result, WeChat reported as not installed
     * and no captured request, because these static settings would otherwise carry into the next
     * test.
     */
    @After
    public void resetStandIns() {
        PayTask.answerNext(null);
        WXAPIFactory.setInstalled(false);
        WXAPIFactory.lastReq = null;
    }

    private static void waitForToast(String text) {
        TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Walks the whole payOrders array and keeps the last element, which the tests take as the
     * order their submit just made; on an empty array last stays null and getAsJsonObject throws a
     * NullPointerException.
     */
    private static JsonObject lastPayOrder() {
        JsonElement last = null;
        for (JsonElement e : TestApp.backend.obj("base").getAsJsonArray("payOrders")) {
            last = e;
        }
        return last.getAsJsonObject();
    }

    /** The name and ID number are saved by the backend; an empty field gets the code's message. */
    @Test
    public void realNameCheckSavesNameAndIdNumber() {
        QualificationActivity activity = Robolectric.buildActivity(QualificationActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_aq_name)).setText("张三");
        activity.findViewById(R.id.btn_aq_next).performClick();
        // With only the name filled, the click stops at the ID-number check and the toast carries
        // the screen's own message.
        assertEquals("请输入身份证号码", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.et_aq_identity_code)).setText("11010519491231002X");
        activity.findViewById(R.id.btn_aq_next).performClick();
        // Finishing is the sign the backend accepted the pair, so the user object is read only
        // after it.
        TestSupport.waitFor(activity::isFinishing);
        // These checks rely on the object loginSeededUser returned showing the backend's saved
        // realName and idCard fields.
        assertEquals("张三", user.get("realName").getAsString());
        assertEquals("11010519491231002X", user.get("idCard").getAsString());
    }

    @Test
    public void realNameCheckShowsTheBackendRefusal() {
        QualificationActivity activity = Robolectric.buildActivity(QualificationActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_aq_name)).setText("张三");
        ((EditText) activity.findViewById(R.id.et_aq_identity_code)).setText("110105194912310021");
        activity.findViewById(R.id.btn_aq_next).performClick();
        // This number differs from the accepted one only in its last character; the backend
        // refuses it, its message is toasted and the screen stays open.
        waitForToast("身份证号码有误");
        assertFalse(activity.isFinishing());
    }

    /** The debt is shown; the stand-in pays nothing; once notified as paid, the order is gone. */
    @Test
    public void unpaidOrderIsShownAndGoneOncePaid() throws Exception {
        NotPayOrderActivity activity = Robolectric.buildActivity(NotPayOrderActivity.class).setup().get();
        // sc_an turns visible once the unpaid order has loaded, so the money and order number
        // below are read only after that reply.
        TestSupport.waitFor(() -> activity.findViewById(R.id.sc_an).getVisibility() == View.VISIBLE);
        assertEquals("2.5", text(activity, R.id.tv_an_money));
        assertEquals("A2026121000001", text(activity, R.id.tv_an_orderno));

        activity.findViewById(R.id.rel_ar_zhi).performClick();
        // With no result queued through PayTask.answerNext, the submit ends in the
        // cancelled-payment toast, yet the pay order already exists on the backend, as
        // lastPayOrder shows.
        activity.findViewById(R.id.btn_an_submit).performClick();
        waitForToast("支付已取消");
        assertFalse(activity.isFinishing());
        JsonObject pay = lastPayOrder();
        // The screen shows 2.5 while the order stores 250, so amounts reach the backend in
        // hundredths: 2.5 × 100 = 250.
        assertEquals(250, pay.get("amount").getAsLong());
        assertEquals("A2026121000001", pay.get("outOrderNo").getAsString());

        // The payment provider's notify, which only a test makes here.
        new OkHttpClient().newCall(new Request.Builder().url(TestApp.baseUrl + "alipay/pay/notify")
                .post(new FormBody.Builder().add("out_trade_no", pay.get("payNo").getAsString()).build())
                .build()).execute().close();

        // A fresh NotPayOrderActivity asks the backend again; after the notify with this payNo,
        // rel_an_no shows and the order panel sc_an stays gone.
        NotPayOrderActivity again = Robolectric.buildActivity(NotPayOrderActivity.class).setup().get();
        TestSupport.waitFor(() -> again.findViewById(R.id.rel_an_no).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, again.findViewById(R.id.sc_an).getVisibility());
    }

    /** The fee dialog of handleResponse opens BeforehandActivity, which orders the prepay. */
    @Test
    public void feeDialogLeadsToPrepay() {
        // MBaseActivity is built on its own so handleResponse can be called with a hand-made
        // reply; code 436 with amount and price in content makes it show the fee dialog and return
        // true.
        MBaseActivity base = Robolectric.buildActivity(MBaseActivity.class).setup().get();
        HttpBaseBean reply = new HttpBaseBean();
        reply.setCode(436);
        reply.setContent("{\"amount\":\"3\",\"priceAndUnit\":\"1元/30分钟\"}");
        assertTrue(base.handleResponse(reply));
        Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The content's amount 3 is shown with a suffix appended, while the price string is passed
        // through as given.
        assertEquals("3元", text(dialog, R.id.tv_prepay));
        assertEquals("1元/30分钟", text(dialog, R.id.tv_charge_standard));
        dialog.findViewById(R.id.tv_sd_confirm).performClick();
        // Confirm starts BeforehandActivity; that same intent is handed to the prepay screen
        // below, so what it carries sets the ¥ 3 shown there.
        Intent intent = shadowOf(base).getNextStartedActivity();
        assertEquals(BeforehandActivity.class.getName(), intent.getComponent().getClassName());

        BeforehandActivity prepay = Robolectric.buildActivity(BeforehandActivity.class, intent).setup().get();
        assertEquals("¥ 3", text(prepay, R.id.tv_ab_money));
        prepay.findViewById(R.id.rel_ar_zhi).performClick();
        // The code 9000 is queued before the submit so PayTask hands it back next; the screen
        // treats it as success, toasts and finishes.
        PayTask.answerNext("9000");
        prepay.findViewById(R.id.btn_ab_submit).performClick();
        TestSupport.waitFor(prepay::isFinishing);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        JsonObject pay = lastPayOrder();
        // The 3 shown becomes 300 stored, the same hundredths rule, and this prepay is recorded
        // with payType 3.
        assertEquals(300, pay.get("amount").getAsLong());
        assertEquals("3", pay.get("payType").getAsString());
    }

    /** A web page loads its address into the web view with the page's JavaScript bridge joined. */
    @Test
    public void webPageLoadsItsAddressWithItsBridge() {
        // The type extra 2 selects this page's title and address.
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("type", 2)).setup().get();
        assertEquals("收费规则", text(activity, R.id.tv_head));
        // The com.tencent.smtt WebView holds a platform WebView at child 0, whose shadow records
        // the loaded URL and the registered bridge.
        android.webkit.WebView inner = (android.webkit.WebView)
                ((WebView) activity.findViewById(R.id.web_view)).getChildAt(0);
        assertEquals("http://m.rideguide.example/app/rule.html", shadowOf(inner).getLastLoadedUrl());
        assertTrue(inner.getSettings().getJavaScriptEnabled());
        // The object registered under WebViewConfigurator.JS_NAME is the activity itself, so page
        // scripts reach its methods such as goScan.
        assertSame(activity, shadowOf(inner).getJavascriptInterface(WebViewConfigurator.JS_NAME));

        // goScan both opens CaptureActivity and finishes this page.
        activity.goScan();
        assertEquals(CaptureActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** handleResponse: 434 asks and opens the real-name check, 435 opens the unpaid order, 442 says out of area. */
    @Test
    public void handleResponseRoutesTheActionCodes() {
        // One reply object is reused for every code; only code and content change afterwards, so
        // the message set here stays in place throughout.
        MBaseActivity base = Robolectric.buildActivity(MBaseActivity.class).setup().get();
        HttpBaseBean reply = new HttpBaseBean();
        reply.setCode(434);
        reply.setMsg("请先实名认证");
        assertTrue(base.handleResponse(reply));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("请先实名认证", text(prompt, R.id.tv_md_msg));
        // Confirm both dismisses the prompt and starts QualificationActivity.
        prompt.findViewById(R.id.tv_md_confirm).performClick();
        assertFalse(prompt.isShowing());
        assertEquals(QualificationActivity.class.getName(),
                shadowOf(base).getNextStartedActivity().getComponent().getClassName());

        reply.setCode(435);
        // For 435 the started intent is read straight after the call, with no dialog step in
        // between.
        assertTrue(base.handleResponse(reply));
        assertEquals(NotPayOrderActivity.class.getName(),
                shadowOf(base).getNextStartedActivity().getComponent().getClassName());

        reply.setCode(442);
        // 442 reuses the fee dialog of 436, with the out-of-area hint line and the amount 5 shown
        // with its suffix.
        reply.setContent("{\"amount\":\"5\"}");
        assertTrue(base.handleResponse(reply));
        Dialog fee = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您已超出运营区域", text(fee, R.id.tv_dialog_hint));
        assertEquals("5元", text(fee, R.id.tv_prepay));

        reply.setCode(200);
        // Code 200 is none of the action codes, so handleResponse returns false, marking the reply
        // as not handled there.
        assertFalse(base.handleResponse(reply));
    }

    /** The pay result codes: 8000 and 4000 keep the screen open with their messages; WeChat needs its client. */
    @Test
    public void payResultCodesAndWeChatClient() {
        // The money extra 2 is the amount this prepay screen charges.
        Intent intent = new Intent().putExtra("money", "2");
        BeforehandActivity prepay = Robolectric.buildActivity(BeforehandActivity.class, intent).setup().get();
        prepay.findViewById(R.id.rel_ar_zhi).performClick();
        // 8000 and 4000 each get their own toast and neither finishes the screen, so one screen
        // takes several submits in a row.
        PayTask.answerNext("8000");
        prepay.findViewById(R.id.btn_ab_submit).performClick();
        waitForToast("支付结果确认中");
        PayTask.answerNext("4000");
        prepay.findViewById(R.id.btn_ab_submit).performClick();
        waitForToast("请先安装支付宝客户端");
        assertFalse(prepay.isFinishing());

        // Choosing rel_ar_weixin sends the submit to WeChat, which first checks that the client is
        // installed; WXAPIFactory.setInstalled turns that check.
        prepay.findViewById(R.id.rel_ar_weixin).performClick();
        prepay.findViewById(R.id.btn_ab_submit).performClick();
        waitForToast("请先安装微信客户端");
        WXAPIFactory.setInstalled(true);
        prepay.findViewById(R.id.btn_ab_submit).performClick();
        // The pay request is sent only after the screen's own work finishes, so the test waits
        // until WXAPIFactory has captured it.
        TestSupport.waitFor(() -> WXAPIFactory.lastReq != null);
        PayReq req = (PayReq) WXAPIFactory.lastReq;
        // prepayId is "wx" followed by the payNo of the order just created, tying the request to
        // that backend order; the sign is only checked to be present.
        assertEquals("wx" + lastPayOrder().get("payNo").getAsString(), req.prepayId);
        assertEquals("Sign=WXPay", req.packageValue);
        assertNotNull(req.sign);
    }
}
