/*
 * Shows a fixed web page full screen in a WebView set up by the shared WebViewConfigurator. A
 * close image finishes the activity, and the WebView is detached from its parent and destroyed
 * when the activity is destroyed.
 */
package net.brarinex.easywalking.activity.webview;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.activity.MBaseActivity;
import net.brarinex.easywalking.util.WebViewConfigurator;

public class AbvertWebViewActivity extends MBaseActivity {

    private ImageView close;
    private WebView ymma;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ymma_web_view);
        initView();
        // The client only defers to the base WebViewClient, so navigation behaves exactly as the
        // default does.
        ymma.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                return super.shouldOverrideUrlLoading(webView, s);
            }
        });
        ymma.loadUrl("http://www.rideshare.example/app/link2.html");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    private void initView(){
        close = (ImageView)findViewById(R.id.ymma_web_close);
        ymma = (WebView)findViewById(R.id.ymma_web);
        WebViewConfigurator.getInstance().configure(ymma, this);
    }

    /**
     * The WebView is pulled out of its parent before destroy(), and both steps run before
     * super.onDestroy().
     */
    @Override
    protected void onDestroy() {
        ((ViewGroup) ymma.getParent()).removeView(ymma);
        ymma.destroy();
        super.onDestroy();
    }
}
