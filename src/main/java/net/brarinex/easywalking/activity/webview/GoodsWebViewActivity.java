/*
 * Opens the mall site in a WebView with the stored access token and exposes this activity to the
 * page as ZX_SP for payments and closing. PayMent checks that the page shown is still on the mall
 * host, then hands the payload to PayManager for one of two payment routes. The payment result
 * returns to paymentHandler, which shows a toast and, for success or plain failure, calls the
 * page's payNotify. A PAY_ACTION broadcast feeds a result from elsewhere in the app into the same
 * notifyPayResult.
 */
package net.brarinex.easywalking.activity.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.net.ApiClient;
import net.brarinex.easywalking.activity.MBaseActivity;
import net.brarinex.easywalking.application.MyApplication;
import net.brarinex.easywalking.been.PayResult;
import net.brarinex.easywalking.util.WebViewConfigurator;
import net.brarinex.easywalking.util.PayManager;

public class GoodsWebViewActivity extends MBaseActivity {

    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Mall base address, kept so PayMent can compare its host with the page currently shown.
     */
    private String mallUrl;

    /**
     * Only what == 1 is handled; PayResult parses msg.obj and its status picks the toast. 9000
     * shows success and sends payNotify('1'); 8000, 6001 and 4000 show their own texts without
     * notifying the page; any other status shows failure and sends payNotify('0').
     */
    private Handler paymentHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    PayResult payResult = new PayResult(msg.obj.toString());
                    String resultStatus = payResult.getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000")) {
                        showLongToast(getString(R.string.payment_success));
                        notifyPayResult(1);
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        showLongToast(getString(R.string.payment_confirming));
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        showLongToast(getString(R.string.paymnet_canceled));
                    } else if (TextUtils.equals(resultStatus, "4000")) {
                        showLongToast(getString(R.string.Please_install_alipay_client_first));
                    } else {
                        showLongToast(getString(R.string.payment_failed));
                        notifyPayResult(0);
                    }
                    break;
                }
            }
        }
    };

    @Override
    @SuppressLint("JavascriptInterface")
    @TargetApi(21)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan mode keeps the layout size when the keyboard opens and moves the window so the
        // focused field stays visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.webview);

        initWebView();

        registerPayReceiver();
    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.web_view);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        findViewById(R.id.lin_head).setVisibility(View.GONE);
        WebViewConfigurator.getInstance().configure(webView,this);
        // Makes this activity's @JavascriptInterface methods callable from the page as ZX_SP.
        webView.addJavascriptInterface(this,"ZX_SP");
        webView.setWebViewClient(new GoodsUrlClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView webView, String s, String s1, JsResult jsResult) {
                return false;
            }

            @Override
            public void onProgressChanged(WebView webView, int i) {
                if (i == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(i);
                }
                super.onProgressChanged(webView, i);
            }
        });
        String baseUrl;
        // The mall host follows the API base: only the production API address selects the
        // production mall, and any other base selects the test mall.
        if (ApiClient.baseUrl.equals("http://ui.vendor.example/")){
            baseUrl = "https://mall.vendor.example/";
        }else{
            baseUrl = "https://mall.vendor-test.example/";
        }
        mallUrl = baseUrl;
        // The stored access token and source=2 are passed as query parameters on the index page.
        webView.loadUrl(baseUrl + "index?token=" + MyApplication.prefs.getString("access_token") + "&source=2");
    }

    @JavascriptInterface
    public void PayMent(final int type,final String payload) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // WebView calls belong on the UI thread, hence runOnUiThread. The call is ignored
                // when no URL is loaded, when the current host differs from mallUrl's host (e.g.
                // after a link led off the mall), or when payload is empty. Type 2 goes to
                // payWithAlipay and any other value to payWithWeChat.
                String currentUrl = webView.getUrl();
                if (currentUrl == null || !TextUtils.equals(Uri.parse(currentUrl).getHost(), Uri.parse(mallUrl).getHost())) {
                    return;
                }
                if (!TextUtils.isEmpty(payload)) {
                    if (type == 2) {
                        PayManager.getInstance(GoodsWebViewActivity.this).payWithAlipay(payload, paymentHandler);
                    } else {
                        PayManager.getInstance(GoodsWebViewActivity.this).payWithWeChat(payload, paymentHandler);
                    }
                }
            }
        });
    }

    @JavascriptInterface
    public void closeWeb(){
        finish();
    }

    private static class GoodsUrlClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String s) {
            // Each URL passed to this callback is loaded in the same WebView and reported as
            // handled.
            webView.loadUrl(s);
            return true;
        }
    }

    private void notifyPayResult(int result) {
        // Calls the page's payNotify with the result as a quoted string, e.g. payNotify('1'); the
        // loaded page must define payNotify.
        webView.loadUrl("javascript:payNotify('" + result + "')");
    }

    private BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("PAY_ACTION")) {
                // A missing extra gives 0, the same value the handler sends for a failed payment.
                int type = intent.getIntExtra("type", 0);
                notifyPayResult(type);
            }
        }
    };

    private void registerPayReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("PAY_ACTION");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and later only broadcasts from this app reach this receiver.
            registerReceiver(payReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(payReceiver, intentFilter);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Removes the receiver registered in onCreate, then clears every cookie held by the
        // WebView engine, not only the mall's.
        unregisterReceiver(payReceiver);
        CookieSyncManager.createInstance(context);
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();

        // Clients and JavaScript are turned off and the cache is cleared before the view is
        // detached and destroyed; super.onDestroy runs last.
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.getSettings().setJavaScriptEnabled(false);
        webView.clearCache(true);
        if (webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.destroy();
        super.onDestroy();
    }
}
