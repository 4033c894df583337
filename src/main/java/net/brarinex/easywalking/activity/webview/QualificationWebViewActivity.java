/*
 * Loads a fixed address in a WebView under a native header titled with the leftmenu_truename
 * string. The page can read signed parameters through parameter, set the cached user's status to 1
 * through isSuccess, and close the screen through finishWeb. Links stay inside the same WebView,
 * Back walks page history first, and onDestroy detaches and destroys the view.
 */
package net.brarinex.easywalking.activity.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.activity.MBaseActivity;
import net.brarinex.easywalking.application.MyApplication;
import net.brarinex.easywalking.util.WebViewConfigurator;
import net.brarinex.easywalking.util.Logger;

public class QualificationWebViewActivity extends MBaseActivity {

    private WebView webView;
    private RelativeLayout container;
    private ProgressBar progressBar;

    @Override
    @SuppressLint("JavascriptInterface")
    @TargetApi(21)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        initViews();
        webView.loadUrl("http://192.168.20.32:3010");
    }

    private void initViews() {
        ((TextView)findViewById(R.id.tv_head)).setText(getString(R.string.leftmenu_truename));

        container = (RelativeLayout) findViewById(R.id.lin_web_view);
        webView = (WebView) findViewById(R.id.web_view);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        WebViewConfigurator.getInstance().configure(webView,this);
        webView.setWebViewClient(new QualificationUrlClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView webView, String s, String s1, JsResult jsResult) {
                return false;
            }

            @Override
            public void onProgressChanged(WebView webView, int i) {
                // Hidden at 100; any lower value shows the bar and sets its progress.
                progressBar.setVisibility(i==100?View.GONE:View.VISIBLE);
                if (i!=100){
                    progressBar.setProgress(i);
                }
                super.onProgressChanged(webView, i);
            }
        });

        findViewById(R.id.lin_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @JavascriptInterface
    public String parameter(){
        // Returns the same signed parameters the configurator gives the other pages.
        return WebViewConfigurator.getInstance().getSignedParams();
    }

    @JavascriptInterface
    public void isSuccess(){
        Logger.log("认证成功");
        // Sets status 1 on the user bean held by MyApplication, so code reading that bean sees the
        // new status without a reload.
        MyApplication.userBean.setStatus(1);
    }

    @JavascriptInterface
    public void finishWeb(){
        // Lets the page close the activity itself.
        finish();
    }

    private static class QualificationUrlClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String s) {
            webView.loadUrl(s);
            return true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the page history first; only when there is none does the activity handle the
        // key and close.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void destroyWebView() {
        if (webView != null) {
            container.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    protected void onDestroy() {
        // super.onDestroy runs first, then the WebView is removed from container and destroyed.
        super.onDestroy();
        destroyWebView();
    }
}
