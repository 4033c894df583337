/*
 * Shows the page named by the url extra in a WebView, with a close button that finishes the
 * activity.
 */
package net.brarinex.easywalking.activity.webview;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.activity.MBaseActivity;
import net.brarinex.easywalking.util.WebViewConfigurator;

public class OtherAdvertWebViewActivity extends MBaseActivity {
    private ImageView closeButton;

    /**
     * WebView from the com.tencent.smtt SDK, written with its full name because it is not
     * imported.
     */
    private com.tencent.smtt.sdk.WebView webView;

    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ymma_web_view);
        initViews();
        url = getIntent().getStringExtra("url");
        // The client passes each URL to the default handling.
        webView.setWebViewClient(new com.tencent.smtt.sdk.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView webView, String s) {
                return super.shouldOverrideUrlLoading(webView, s);
            }
        });
        webView.loadUrl(url);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initViews() {
        closeButton = (ImageView) findViewById(R.id.ymma_web_close);
        webView = (com.tencent.smtt.sdk.WebView) findViewById(R.id.ymma_web);
        // Shared WebView setup, done before onCreate sets the client and loads the URL.
        WebViewConfigurator.getInstance().configure(webView, this);
    }
}
