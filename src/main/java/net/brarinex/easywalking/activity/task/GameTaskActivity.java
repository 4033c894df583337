/*
 * Runs a web game inside a WebView and connects it to native code. On the first visit a guide
 * image from a ViewStub is shown instead of the game, and tapping the guide loads the game URL.
 * When a page on the game's scheme, host and port finishes loading, the stored auth token is
 * passed to the page's getToken function. The page calls back through the QiQiNative bridge to
 * close the screen or to claim a 10-coin reward. The reward result comes back to the handler,
 * which may show a dialog and then calls the page's lastStep. currentPageUrl, written on each page
 * start, decides whether those bridge calls are accepted.
 */
package net.brarinex.easywalking.activity.task;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.activity.MBaseActivity;
import net.brarinex.easywalking.api.RewardApi;
import net.brarinex.easywalking.application.MyApplication;
import net.brarinex.easywalking.been.ExchangeTiketBean;
import net.brarinex.easywalking.view.MessageDialog;

public class GameTaskActivity extends MBaseActivity implements View.OnClickListener {
    /**
     * Used as the first page, as the reload target after a 404, and as the reference whose scheme,
     * host and port decide which pages get the token and may use the bridge.
     */
    private String gameUrl = "http://m.sample-rides.example/app/zhaocha/index.html";

    private WebView webView;
    private ImageView guideImage;
    private MessageDialog confirmDialog;
    /**
     * Volatile because the WebView calls bridge methods on its own background thread, while
     * onPageStarted writes this field on the UI thread.
     */
    private volatile String currentPageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_task);

        webView = (WebView) findViewById(R.id.web_game);
        WebSettings webSettings = webView.getSettings();
        // Wide viewport plus overview mode fit the page to the screen width; zoom uses built-in
        // gestures with the on-screen buttons hidden.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true); //支持js
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");


        View back = findViewById(R.id.iv_back);
        back.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.tv_title);
        TextView right = (TextView) findViewById(R.id.tv_right);
        title.setText("大家来找茬");
        right.setText("帮助");
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(this);

        // Exposes this activity to page script as the object QiQiNative; only the
        // @JavascriptInterface methods (finishGame and success) can be called from the page.
        webView.addJavascriptInterface(this,"QiQiNative");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only a 404 reloads the game URL; other error codes leave the WebView as it is.
                switch (errorCode) {
                    case 404:
                        view.loadUrl(gameUrl);
                        break;
                }
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link opens in this same WebView rather than an outside browser; returning
                // true marks the load as handled here.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Recorded as soon as a navigation starts, so a bridge call made during the load
                // is checked against the page being loaded, not the previous one.
                currentPageUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The token goes only to game-origin pages; a token "abc" becomes the call
                // javascript:getToken('abc'), so the page must define getToken.
                if (isGamePage(url)) {
                    String token = MyApplication.prefs.getString("auth_token");
                    webView.loadUrl("javascript:getToken('"+token+"')");
                }
                super.onPageFinished(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

                return super.onJsAlert(view, url, message, result);
            }
        });
        // Runs after both clients are set, so the first game load already passes through them.
        checkFirstOpen();
    }

    @JavascriptInterface
    public void finishGame(){
        // Before any page has started the URL is null and the call is allowed; after that, only a
        // page on the game's origin can close the activity.
        if (currentPageUrl != null && !isGamePage(currentPageUrl)) {
            return;
        }
        finish();
    }

    @JavascriptInterface
    public void success(){
        if (currentPageUrl != null && !isGamePage(currentPageUrl)) {
            return;
        }
        // Asks for 10 coins under this activity's label; the result arrives on the handler as
        // message 20093.
        RewardApi.exchangeCoinForActivity(handler, 10, "找茬小游戏");
    }

    private void checkFirstOpen() {
        // The flag is set on the first visit, so the guide appears only once; on that path the
        // game is not loaded until the guide is tapped.
        boolean is_open_game_task = MyApplication.prefs.getBoolean("is_open_game_task");
        if (!is_open_game_task){
            MyApplication.prefs.putBoolean("is_open_game_task",true);
            showGuideImage();
        }else{
            loadGameUrl();
        }
    }

    private void showGuideImage() {
        // A ViewStub can be inflated only once, so later calls, such as from the help button, just
        // show the image that was already inflated.
        if (guideImage != null){
            guideImage.setVisibility(View.VISIBLE);
        }else{
            ViewStub testViewStub1 = (ViewStub)findViewById(R.id.vs_first_game);
            View guideView = testViewStub1.inflate();
            guideImage = guideView.findViewById(R.id.iv_view_stub);
            guideImage.setImageResource(R.mipmap.ic_game_task);
            guideImage.setOnClickListener(this);
        }
    }

    private void loadGameUrl() {
        webView.loadUrl(gameUrl);
    }

    private boolean isGamePage(String url) {
        if (url == null) {
            return false;
        }
        // Path and query are ignored. For example, an https page does not match the http game URL,
        // and neither does a page with an explicit port 8080, because 8080 is not equal to -1 (no
        // port).
        Uri page = Uri.parse(url);
        Uri game = Uri.parse(gameUrl);
        return game.getScheme() != null && game.getScheme().equalsIgnoreCase(page.getScheme())
                && game.getHost() != null && game.getHost().equalsIgnoreCase(page.getHost())
                && game.getPort() == page.getPort();
    }

    @Override
    protected void onDestroy() {
        ((ViewGroup) webView.getParent()).removeView(webView);
        webView.destroy();
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_right:
                showGuideImage();
                break;
            case R.id.iv_back:
                // The back button first steps back through the WebView's history and finishes the
                // activity only when there is no history left.
                if (webView.canGoBack()){
                    webView.goBack();
                }else{
                    finish();
                }
                break;
            // The game is loaded only when the WebView has no URL yet, which is the first-visit
            // case; when the guide was opened through help, the current page stays.
            case R.id.iv_view_stub:
                guideImage.setVisibility(View.GONE);
                String url = webView.getUrl();
                if (url == null)
                    loadGameUrl();
                break;
        }
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 20093:
                    ExchangeTiketBean exchangeTiketBean = (ExchangeTiketBean) msg.obj;
                    // A null result counts as code 0, so no dialog is shown.
                    int code = exchangeTiketBean != null ? exchangeTiketBean.getCode() : 0;
                    // For code 460 the server message is shown in a dialog; its confirm button
                    // goes back a page, or finishes the activity when there is no history.
                    if (code == 460) {
                        String msg1 = exchangeTiketBean.getMsg();
                        confirmDialog = new MessageDialog(GameTaskActivity.this, msg1, getString(R.string.confirm), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmDialog.dismiss();
                                if (webView.canGoBack()) {
                                    webView.goBack();
                                } else {
                                    finish();
                                }
                            }
                        });
                        confirmDialog.show();
                    }

                    // lastStep is called for every 20093 result, whatever the code, even while the
                    // dialog is open.
                    webView.loadUrl("javascript:lastStep()");
                    break;
            }
            return false;
        }
    });

}
