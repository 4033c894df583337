/*
 * Shows one fixed web page in a com.tencent.smtt WebView with a close button that finishes the
 * screen. initViews looks up the views and applies the shared WebView configuration before
 * onCreate sets the client and loads the page. onDestroy detaches and destroys the WebView.
 */
package net.brarinex.easywalking.activity.webview;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.util.WebViewConfigurator;

/**
 * @desciption : WebView
 */
public class YmmaWebViewActivity extends Activity {

    private WebView webView;

    private ImageView closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ymma_web_view);

        initViews();

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Defers to the default client, so link handling is the same as with no override.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        webView.loadUrl("http://m.cyclehub.example/app/link.html");

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews () {
        closeButton = findViewById(R.id.ymma_web_close);
        webView = findViewById(R.id.ymma_web);


        //全局配置
        WebViewConfigurator.getInstance().configure(webView, this);
    }

    @Override
    protected void onDestroy() {
        ((ViewGroup) webView.getParent()).removeView(webView);
        webView.destroy();
        super.onDestroy();
    }
}
