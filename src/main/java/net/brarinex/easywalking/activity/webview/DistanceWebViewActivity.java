/*
 * Hosts the trip pages of the web app in a WebView and lets a page share one trip to social
 * targets. onCreate loads either the trip root or a single trip's detail route, chosen by the
 * detailId extra, and registers a receiver for a share-success broadcast. Sharing runs in steps:
 * the page calls shareTrip, a tap in the popup picks shareMedia, and startShare either reuses
 * shareUrl or captures the WebView to a file and uploads it. shareHandler then receives the upload
 * reply, sets shareUrl and calls shareWeb, and a finished share calls onShareDone to request the
 * trip data.
 */
package net.brarinex.easywalking.activity.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.api.CyclingApi;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.net.ApiClient;
import net.brarinex.easywalking.activity.MBaseActivity;
import net.brarinex.easywalking.application.MyApplication;
import net.brarinex.easywalking.been.ShareImg;
import net.brarinex.easywalking.util.WebViewConfigurator;
import net.brarinex.easywalking.util.Logger;

public class DistanceWebViewActivity extends MBaseActivity implements View.OnClickListener {

    /**
     * Fixed file in the external storage root. Each new capture deletes and rewrites it, so it
     * holds only the latest image, and uploadShareImage reads it back from here.
     */
    private final String shareImagePath = Environment.getExternalStorageDirectory() +
            "/ebaidu_share.png";
    private WebView webView;
    /**
     * detailId comes from the launch intent and picks the start page. cyclingId is set by the page
     * through shareTrip and is sent with both the upload and the data request after a share.
     */
    private String detailId,cyclingId;
    private RelativeLayout container;
    private ProgressBar progressBar;
    /**
     * Latest capture of the WebView; it is written to shareImagePath, reused as the share
     * thumbnail, and recycled in onDestroy.
     */
    private Bitmap shareBitmap;
    /**
     * Link returned by the upload; once set, later taps share with it straight away and skip the
     * capture and upload.
     */
    private String shareUrl;
    private SHARE_MEDIA shareMedia;
    /**
     * Built during field initialisation on the main thread. Every message first closes the
     * progress dialog opened by startShare, so the spinner ends whatever the reply is.
     */
    private Handler shareHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissProgress();
            switch (msg.what){
                // share image uploaded
                case HandlerConstant.UPLOAD_SHARE_SUCCESS:
                    ShareImg shareImg = (ShareImg) msg.obj;
                    if (shareImg != null){
                        // A share starts only when the reply object and its data string are both
                        // non-null; otherwise the dialog just closes and nothing is shared.
                        shareUrl = shareImg.getData();
                        if (shareUrl != null){
                            shareWeb();
                        }
                    }
                    break;
                // request failed
                case HandlerConstant.REQUST_ERROR:
                    showLongToast(getString(R.string.http_error));
                    break;
            }
        }
    };
    @Override
    @SuppressLint("JavascriptInterface")
    @TargetApi(21)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        initViews();

        // A missing or empty extra opens the root route of h5_trip; otherwise the hash route opens
        // one trip, e.g. detailId "42" loads baseUrl + "h5_trip/#/detail?id=42".
        detailId = getIntent().getStringExtra("detailId");
        if (TextUtils.isEmpty(detailId)) {
            webView.loadUrl(ApiClient.baseUrl + "h5_trip/#/");
        } else {
            webView.loadUrl(ApiClient.baseUrl + "h5_trip/#/detail?id=" + detailId);
        }

        // Paired with unregisterReceiver in onDestroy; that call throws for a receiver that was
        // never registered, so the two must stay balanced.
        registerShareReceiver();
    }

    private void initViews() {
        container = (RelativeLayout) findViewById(R.id.lin_web_view);
        webView = (WebView) findViewById(R.id.web_view);
        findViewById(R.id.lin_head).setVisibility(View.GONE);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The configurator runs before the clients below are set, so these two clients are the
        // ones in effect afterwards.
        WebViewConfigurator.getInstance().configure(webView,this);
        webView.setWebViewClient(new DistanceUrlClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView webView, String s, String s1, JsResult jsResult) {
                // Returning false leaves JavaScript alerts to the default handling.
                return false;
            }

            @Override
            public void onProgressChanged(WebView webView, int i) {
                // At 100 the bar hides; any lower value shows it with that progress, so a page
                // that starts loading again shows the bar again.
                if (i==100){
                    progressBar.setVisibility(View.GONE);
                }else{
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(i);
                }
                super.onProgressChanged(webView, i);
            }
        });
    }

    @JavascriptInterface
    public String parameter(){
        // Called from page JavaScript; returns the request parameters signed by the shared
        // configurator.
        return WebViewConfigurator.getInstance().getSignedParams();
    }

    @JavascriptInterface
    public String uParameter(){
        // Builds a JSON object of the current user's mobile and head, adding detailId only when
        // the screen was opened on a detail page, e.g. {"mobile":"…","head":"…","detailId":"42"}.
        Map<String,String> params = new HashMap<>();
        params.put("mobile", MyApplication.userBean.getMobile());
        params.put("head",MyApplication.userBean.getHead());
        if (!TextUtils.isEmpty(detailId)){
            params.put("detailId",detailId);
        }
        return MyApplication.gson.toJson(params);
    }

    @JavascriptInterface
    public void finishWeb(){
        finish();
    }

    @JavascriptInterface
    public void shareTrip(String cyclingId){
        // The id is stored before the popup appears, because uploadShareImage and onShareDone read
        // it later. The popup is posted to the UI thread because this method is invoked from
        // JavaScript.
        this.cyclingId = cyclingId;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showShareDialog();
            }
        });
    }

    private void showShareDialog() {
        // Inflates the share panel and shows it through the base activity's showPopupWindow; each
        // of the five target views sends its click to onClick below.
        View view = LayoutInflater.from(this).inflate(R.layout.share,null);
        this.showPopupWindow(0,0,view);

        TextView tv_acd_wei = (TextView) view.findViewById(R.id.tv_acd_wei);
        TextView tv_acd_peng = (TextView) view.findViewById(R.id.tv_acd_peng);
        TextView tv_acd_qq = (TextView) view.findViewById(R.id.tv_acd_qq);
        TextView tv_acd_bo = (TextView) view.findViewById(R.id.tv_acd_bo);
        TextView tv_acd_kong = (TextView) view.findViewById(R.id.tv_acd_kong);

        tv_acd_wei.setOnClickListener(this);
        tv_acd_peng.setOnClickListener(this);
        tv_acd_qq.setOnClickListener(this);
        tv_acd_bo.setOnClickListener(this);
        tv_acd_kong.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each target view sets shareMedia before startShare, since shareWeb reads it later,
        // possibly only after the upload reply arrives.
        switch (view.getId()){
            case R.id.tv_acd_wei:
                shareMedia = SHARE_MEDIA.WEIXIN;
                startShare();
                break;
            case R.id.tv_acd_peng:
                shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
                startShare();
                break;
            case R.id.tv_acd_qq:
                shareMedia = SHARE_MEDIA.QQ;
                startShare();
                break;
            case R.id.tv_acd_bo:
                shareMedia = SHARE_MEDIA.SINA;
                startShare();
                break;
            case R.id.tv_acd_kong:
                shareMedia = SHARE_MEDIA.QZONE;
                startShare();
                break;
        }
    }

    private void startShare() {
        // A shareUrl from an earlier upload is reused, so sharing the same trip to a second target
        // needs no new capture or upload.
        if (!TextUtils.isEmpty(shareUrl)) {
            shareWeb();
        } else {
            // This dialog is closed by shareHandler on a reply, by the catch on an exception, or
            // by uploadShareImage when the file is missing.
            showProgress(getString(R.string.sharing));
            try {
                File file = new File(shareImagePath);
                if (file.isFile()) {
                    file.delete();
                }

                // The capture must come before compress, which reads shareBitmap.
                this.captureWebContent();
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                // Quality 100; the stream is flushed and closed only when compress reports
                // success.
                if (shareBitmap.compress(Bitmap.CompressFormat.JPEG,100,fileOutputStream)){
                    fileOutputStream.flush();
                    fileOutputStream.close();
                }
                // Any exception from capture, write or the upload call lands in the catch, which
                // closes the dialog and shows share_failed.
                uploadShareImage();
            } catch (Exception e) {
                e.printStackTrace();
                dismissProgress();
                showLongToast(getString(R.string.share_failed));
            }
        }

    }

    /**
     * Sizes the bitmap by summing the heights of the WebView's direct children, e.g. children of
     * 1200 and 800 px give a width×2000 image. Each child is painted white, so areas the page
     * leaves transparent come out white rather than as the zeroed RGB_565 pixels. With no children
     * the height stays 0, createBitmap throws, and startShare's catch reports share_failed.
     */
    public void captureWebContent(){
        int height = 0;
        for (int i=0;i<webView.getChildCount();i++){
            height += webView.getChildAt(i).getHeight();
            webView.getChildAt(i).setBackgroundColor(Color.parseColor("#ffffff"));
        }
        shareBitmap = Bitmap.createBitmap(webView.getWidth(),height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(shareBitmap);
        webView.draw(canvas);
    }

    private void uploadShareImage() {
        File file = new File(shareImagePath);
        // Uploads only when the file exists, with the reply going to shareHandler; otherwise it
        // just closes the dialog and shows no message.
        if (file.isFile()){
            CyclingApi.uploadCyclingShare(cyclingId,file,shareHandler);
        }else{
            dismissProgress();
        }
    }

    private void shareWeb(){
        // The share link carries shareUrl after the share page's query mark. Title and description
        // come from resources, the last captured bitmap is the thumbnail, and the target is the
        // shareMedia chosen in onClick.
        UMImage umImage = new UMImage(this,shareBitmap);
        UMWeb umWeb = new UMWeb("http://m.vendor-share.example/app/share.html?" + shareUrl + "?");
        umWeb.setTitle(getString(R.string.biking_detail));
        umWeb.setDescription(getString(R.string.so_happy_to_biking_so_far));
        umWeb.setThumb(umImage);
        new ShareAction(this).setPlatform(shareMedia).setCallback(shareListener)
                .withMedia(umWeb).share();
    }

    /**
     * Only onResult leads on to onShareDone; errors and cancel just show a toast.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            // A WEIXIN_FAVORITE result shows collect_success instead of share_success.
            if (share_media.name().equals("WEIXIN_FAVORITE")){
                showLongToast(getString(R.string.collect_success));
            }else{
                showLongToast(getString(R.string.share_success));
            }
            onShareDone();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            // When the message contains "2008", WEIXIN and WEIXIN_CIRCLE show the install-WeChat
            // text and QQ and QZONE the install-QQ text, then return. Every other error, including
            // "2008" on other targets, falls through to share_failed.
            if (throwable.getMessage() != null && throwable.getMessage().indexOf("2008") != -1){
                if (share_media.name().equals("WEIXIN") ||
                        share_media.name().equals("WEIXIN_CIRCLE")
                        ){
                    showLongToast(getString(R.string.share_failed_install_wechat));
                    return;
                }else if (share_media.name().equals("QQ") ||
                        share_media.name().equals("QZONE")){
                    showLongToast(getString(R.string.share_failed_install_qq));
                    return;
                }
            }
            showLongToast(getString(R.string.share_failed));
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            showLongToast(getString(R.string.share_canceled));
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to UMShareAPI so the share SDK can deliver its callbacks for
        // targets that return through an activity result.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reached after a share succeeds, from shareListener or the broadcast; asks CyclingApi for the
     * trip data, with the reply going to the same shareHandler.
     */
    private void onShareDone() {
        Logger.log("cyclingDataId="+cyclingId);
        CyclingApi.fetchCyclingData(cyclingId,shareHandler);
    }

    private BroadcastReceiver shareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On API 33 and later the receiver is registered as not exported, so there only
            // broadcasts from this app arrive here.
            if (intent.getAction().equals("net.brarinex.easywalking.SHARE_SUCCESS")){
               onShareDone();
            }
        }
    };

    private void registerShareReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("net.brarinex.easywalking.SHARE_SUCCESS");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(shareReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(shareReceiver, intentFilter);
        }
    }

    /**
     * Loads each URL passed to this callback inside this WebView; returning true marks it as
     * handled, so no other app is opened.
     */
    private static class DistanceUrlClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String s) {
            webView.loadUrl(s);
            return true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the page history first; only when there is no history does the activity
        // handle the key and close.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the bitmap, removes the receiver registered in onCreate, then detaches and
        // destroys the WebView.
        recycleBitmap();
        unregisterReceiver(shareReceiver);
        destroyWebView();
    }

    private void recycleBitmap() {
        if (shareBitmap != null){
            shareBitmap.recycle();
            shareBitmap = null;
        }
    }

    private void destroyWebView() {
        if (webView != null) {
            // The WebView is removed from its layout before destroy is called.
            container.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }
    }
}
