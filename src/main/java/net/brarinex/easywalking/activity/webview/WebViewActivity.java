/*
 * Shows one web page in a com.tencent.smtt WebView, with the page and header title chosen by the
 * integer "type" intent extra. onCreate reads the "type", "address" and "title" extras, sets up
 * the WebView clients, then switches on type to call loadPage, which stores the title and address,
 * shows the title and loads the address. The header back button and the hardware back key both
 * step back through WebView history before closing the screen. confirmDeduct and goScan are marked
 * for calls from page script. onDestroy detaches and destroys the WebView.
 */
package net.brarinex.easywalking.activity.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.zbar.lib.CaptureActivity;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.activity.MBaseActivity;
import net.brarinex.easywalking.util.AppUtils;
import net.brarinex.easywalking.util.WebViewConfigurator;

/**
 * @desciption : WebView
 */
public class WebViewActivity extends MBaseActivity implements View.OnClickListener {

    /**
     * Parent layout that releaseWebView removes the WebView from before destroying it.
     */
    private RelativeLayout rootView;
    private TextView tvTitle;
    private WebView mWebView;
    private ProgressBar progressBar;
    /**
     * Start as the "title" and "address" extras, then loadPage overwrites them with what is shown.
     * Only type 7 uses the extra address, and only type 11 uses both extras.
     */
    private String title, address;
    /**
     * 0 when the extra is absent, which reaches the default branch, so no page loads and the
     * header keeps its layout text.
     */
    private int type;
    private ImageView ivAdvert;

    @SuppressLint({"JavascriptInterface"})
    @TargetApi(21)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        rootView = findViewById(R.id.lin_web_view);
        tvTitle = findViewById(R.id.tv_head);
        mWebView = findViewById(R.id.web_view);
        progressBar = findViewById(R.id.progressBar);
        type = getIntent().getIntExtra("type", 0);
        address = getIntent().getStringExtra("address");
        title = getIntent().getStringExtra("title");
        ivAdvert = findViewById(R.id.advert_webview);

        findViewById(R.id.lin_back).setOnClickListener(this);

        //全局配置
        WebViewConfigurator.getInstance().configure(mWebView, this);
        // Keeps followed links inside this WebView instead of handing them to another app.
        mWebView.setWebViewClient(new WebClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView arg0, String arg1, String arg2, JsResult arg3) {
                // Returning false leaves the alert to the WebView's default handling.
                return false;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden at completion and shown with the value otherwise. For example,
                // 40 shows the bar at 40, and 100 hides it.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        // Types 10 and 16 share a page, and values with no case (such as 9 or 12) load nothing.
        // Only type 1 loads the banner into ivAdvert and gives it a click listener.
        switch (type) {
            case 1://使用说明
                Glide.with(this).load("http://m.cyclehub.example/app/benner5.png").into(ivAdvert);
                ivAdvert.setOnClickListener(this);
                loadPage(getString(R.string.instructions), "http://m.rideguide.example/app/instruction.html");
                break;
            case 2://收费规则
                loadPage(getString(R.string.charging_rule), "http://m.rideguide.example/app/rule.html");
                break;
            case 3://信用
                loadPage(getString(R.string.CreditActivity), "http://m.rideguide.example/app/Credit.html");
                break;
            case 4://关于我们
                loadPage(getString(R.string.leftmenu_aboutus), "http://m.rideguide.example/app/our.html");
                break;
            case 5://服务协议
                loadPage(getString(R.string.service_agreement), "http://m.rideguide.example/app/agreement.html");
                break;
            case 6://活动规则
                loadPage(getString(R.string.activity_rule), "http://a1.cycleevents.example/activity/rule/");
                break;
            case 7://活动中心
                loadPage(getString(R.string.activity_center), address);
                break;
            case 8://信用规则
                loadPage(getString(R.string.credit_rule), "http://www.cyclehub.example/xm/index3.html");
                break;
            case 10:
            case 16://充值协议
                loadPage(getString(R.string.recharge_arrgement), "http://m.cyclehub.example/app/chongzhixieyi.html");
                break;
            case 11://传入的标题和地址
                loadPage(title, address);
                break;
            case 13://提现说明
                loadPage(getString(R.string.withdraw_instruction), "http://www.cyclehub.example/tp/explain.html");
                break;
            case 14://优惠规则
                loadPage(getString(R.string.discount_rule), "http://www.cyclehub.example/hd/czsxy.html");
                break;
            case 15://风火轮说明
                loadPage(getString(R.string.Windy_Fire_Wheel_related), "http://m.rideguide.example/app/a_fhl.html");
                break;
            case 17://红包车活动规则
                loadPage(getString(R.string.red_bag_rule2), "http://m.cyclehub.example/app/test/hbcxy.html");
                break;
            case 18://违停协议
                loadPage(getString(R.string.parking), "http://m.cyclehub.example/app/violateParting.html");
                break;
            case 19://红包车使用说明
                loadPage(getString(R.string.red_bag_car_explain), "http://m.cyclehub.example/app/a_hbc.html");
                break;
            case 20://关于我们
                // Appends the app version as a query parameter, so the page can depend on the
                // installed version.
                loadPage(getString(R.string.leftmenu_aboutus), "http://m.cyclehub.example/app/about_us/?appVersion=" + AppUtils.getAppVersion(context));
                break;
            case 21://VIP年卡
                // This title is a literal string, not a resource, so it is not localised with the
                // others.
                loadPage("购买VIP年卡即将开放", "http://m.cyclehub.example/app/hyk/hyk.html");
                break;
            default:
                break;
        }
    }

    @JavascriptInterface
    public void confirmDeduct () {
        // Called from page script and simply closes this screen.
        finish();
    }

    @JavascriptInterface
    public void goScan () {
        // Broadcasts the close action for any listening balance screen, opens the zbar capture
        // screen, then finishes, so backing out of the scanner does not return here.
        sendBroadcast(new Intent("net.brarinex.adminapp.ACTION_CLOSE_BALANCEACTIVITY"));
        startActivity(new Intent(context, CaptureActivity.class));
        finish();
    }

    /**
     * Single entry point for showing a page: the fields, header text, window title and WebView
     * always change together.
     */
    private void loadPage(String title, String address) {
        this.title = title;
        this.address = address;
        tvTitle.setText(this.title);
        this.setTitle(this.title);
        mWebView.loadUrl(this.address);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lin_back:
                goBack();
                break;
            case R.id.advert_webview:
                Intent intentAdvert = new Intent(this, OtherAdvertWebViewActivity.class);
                // Opens a separate advert page, passing its address as the "url" extra.
                intentAdvert.putExtra("url", "http://m.cyclehub.example/app/link5.html");
                startActivity(intentAdvert);
                break;
            default:
                break;
        }
    }

    /**
     * Loads every requested URL in the same view and returns true, so the system never chooses
     * another app for a link.
     */
    private class WebClient
            extends WebViewClient {
        private WebClient() {
        }

        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed;
        // Key code 4 is KeyEvent.KEYCODE_BACK. It is consumed only while the WebView has history;
        // otherwise the base class handles it, which normally closes the screen.
        if ((keyCode == 4) && (mWebView.canGoBack())) {
            mWebView.goBack();
            consumed = true;
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

    /**
     * Same rule as the hardware back key, for the header back button: go back in page history if
     * possible, else finish.
     */
    private void goBack() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is released after the superclass teardown.
        releaseWebView();
    }

    private void releaseWebView() {
        if (mWebView != null) {
            // Detached from its parent before destroy so the view tree no longer holds the
            // destroyed WebView.
            rootView.removeView(mWebView);
            mWebView.removeAllViews();
            mWebView.destroy();
        }
    }
}
