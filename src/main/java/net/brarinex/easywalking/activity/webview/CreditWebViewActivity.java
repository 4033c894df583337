/*
 * Shows the credit page from ApiClient.baseUrl with the header hidden and a progress bar tracking
 * loading. Links under baseUrl stay in the WebView while others go to an outside app, and the back
 * key steps through web history before leaving. The annotated methods give page script signed
 * parameters, the user's prestige as JSON, and a way to close the activity.
 */
package net.brarinex.easywalking.activity.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;
import java.util.Map;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.net.ApiClient;
import net.brarinex.easywalking.activity.MBaseActivity;
import net.brarinex.easywalking.application.MyApplication;
import net.brarinex.easywalking.util.WebViewConfigurator;

/**
 * 信用
 */
public class CreditWebViewActivity extends MBaseActivity {

    private WebView webView;
    private RelativeLayout webContainer;
    private ProgressBar progressBar;

    @SuppressLint("JavascriptInterface")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        initViews();
        webView.loadUrl( ApiClient.baseUrl + "h5_credit/#/");
    }

    private void initViews() {
        webContainer = findViewById(R.id.lin_web_view);
        webView = findViewById(R.id.web_view);
        findViewById(R.id.lin_head).setVisibility(View.GONE);
        progressBar=findViewById(R.id.progressBar);
        WebViewConfigurator.getInstance().configure(webView, this);
        webView.setWebViewClient(new SimpleWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView webView, String s, String s1, JsResult jsResult) {
                // Returning false leaves alerts to the WebView's default handling.
                return false;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar hides; any lower value, for example 40, shows the bar filled to
                // 40.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    @JavascriptInterface
    public String parameter() {
        // Returns whatever signed parameter string WebViewConfigurator builds; nothing is added
        // here.
        return WebViewConfigurator.getInstance().getSignedParams();
    }
    //当前用户信誉值
    @JavascriptInterface
    public String uParameter() {
        // Serialised by the app's Gson instance into a one-key object of the form {"prestige":
        // value}.
        Map map = new HashMap();
        map.put("prestige", MyApplication.userBean.getPrestige());
        return MyApplication.gson.toJson(map);
    }
    @JavascriptInterface
    public void finishWeb() {
        finish();
    }
    /**
     * Static, so it holds no activity reference and starts intents through the WebView's context.
     * A null URL is swallowed, URLs starting with baseUrl load in place, and anything else goes to
     * an ACTION_VIEW intent limited to browsable handlers in a new task. If no app handles it, the
     * exception is only printed, and returning true in every case means the WebView never
     * navigates on its own.
     */
    private static class SimpleWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            if (url == null) {
                return true;
            }
            if (url.startsWith(ApiClient.baseUrl)) {
                webView.loadUrl(url);
            } else {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    webView.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }
    }

    /**
     * 返回键：网页可后退时先后退
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    protected void onDestroy() {
        // The WebView is removed from its container before destroy(), and only if it was found.
        super.onDestroy();
        if (webView != null) {
            webContainer.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }
    }
}
