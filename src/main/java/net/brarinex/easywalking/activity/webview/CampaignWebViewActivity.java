/*
 * Hosts a campaign web page and lets the user share it through the Umeng share SDK; the page's
 * address, title, description, type id and thumbnail arrive as intent extras. onCreate binds
 * views, reads the extras, sets a user id cookie for the address, configures the WebView and loads
 * the page, in that order, so the cookie exists before the first request. A header button opens a
 * popup of five share targets that all route back to onClick, which records the target in
 * shareMedia and calls share3. For type id "2", each navigation the page makes can switch
 * shareMode between sharing a link and sharing a rendered snapshot of the WebView. Page script can
 * also ask to open recharge, which fetches pay state through PaymentApi and reacts in payHandler.
 */
package net.brarinex.easywalking.activity.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.api.PaymentApi;
import net.brarinex.easywalking.activity.MBaseActivity;
import net.brarinex.easywalking.activity.certification.QualificationActivity;
import net.brarinex.easywalking.activity.wallet.RechargeActivity;
import net.brarinex.easywalking.application.MyApplication;
import net.brarinex.easywalking.been.PayMoneyBean;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.util.WebViewConfigurator;
import net.brarinex.easywalking.view.MessageDialog;

/**
 * 活动webView
 */
public class CampaignWebViewActivity extends MBaseActivity implements View.OnClickListener {

    private WebView webView;
    private RelativeLayout webContainer;
    private TextView shareButton;
    private TextView titleView;
    private Bitmap snapshot;
    /**
     * 1 shares address as a link card and 2 shares a bitmap of the page; parseShareMode switches
     * it, and share3 does nothing for any other value.
     */
    private int shareMode = 1;
    private String address;
    private String title;
    private String describe;
    private String typeId;
    private String smallIcon;
    /**
     * Target platform chosen in onClick just before share3 reads it.
     */
    private SHARE_MEDIA shareMedia;
    private MessageDialog messageDialog;
    /**
     * Cookie string read back in syncCookies; it stays null when no user is logged in, and
     * clearCookies uses that to decide whether to wipe cookies.
     */
    private String cookie;

    @SuppressLint("JavascriptInterface")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        initViews();
        // Extras must be read before setupWebView, since syncCookies and loadPage both use
        // address.
        readIntentExtras();
        setupWebView();
    }

    private void initViews() {
        webContainer = findViewById(R.id.lin_web_view);
        titleView = findViewById(R.id.tv_head);
        shareButton = findViewById(R.id.tv_right);
        shareButton.setOnClickListener(this);
        webView = findViewById(R.id.web_view);
        findViewById(R.id.lin_back).setOnClickListener(this);
    }

    private void readIntentExtras() {
        address = getIntent().getStringExtra("address");
        title = getIntent().getStringExtra("title");
        describe = getIntent().getStringExtra("describe");
        typeId = getIntent().getStringExtra("typeId");
        smallIcon = getIntent().getStringExtra("smallIcon");
    }

    private void setupWebView() {
        syncCookies();
        WebViewConfigurator.getInstance().configure(webView, this);
        // Set after configure, so this client is the one in effect whatever configure installs.
        webView.setWebViewClient(new ShareWebViewClient());
        initShareButton();
        loadPage(title, address);
    }

    /**
     * Adds userid_buried_point=<user id> for address only when a user bean exists. Before Lollipop
     * the legacy CookieSyncManager is synced so the cookie reaches the WebView; newer versions
     * skip that step.
     */
    public void syncCookies() {
        if (MyApplication.userBean != null) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setCookie(address, "userid_buried_point=" + MyApplication.userBean.getId());
            cookie = cookieManager.getCookie(address);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.createInstance(getApplicationContext()).sync();
            }
        }
    }

    //h5调用充值界面
    @JavascriptInterface
    public void Recharge() {
        // Bridge calls from page script do not arrive on the UI thread, so the progress display
        // and the request are posted to it; the result comes back through payHandler.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgress(getString(R.string.loading));
                PaymentApi.getPayMoney("RECHARGE", payHandler);
            }
        });
    }

    /**
     * Receives PaymentApi's reply, and the progress started in Recharge is dismissed for every
     * message. A successful bean opens RechargeActivity. A failed bean with code 416 gets a dialog
     * whose confirm button opens QualificationActivity, other failures toast the server message,
     * and a null bean does nothing.
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissProgress();
            switch (msg.what) {
                case HandlerConstant.GET_PAY_MODEL_SUCCESS:
                    PayMoneyBean bean = (PayMoneyBean) msg.obj;
                    if (bean != null) {
                        if (bean.isSussess()) {
                            Intent intent = new Intent(CampaignWebViewActivity.this, RechargeActivity.class);
                            startActivity(intent);
                        } else {
                            if (bean.getCode() == 416) {
                                messageDialog = new MessageDialog(CampaignWebViewActivity.this, bean.getMsg(),
                                        getString(R.string.go_to_identify), getString(R.string.cancel),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                messageDialog.dismiss();
                                                openActivity(getApplicationContext(), QualificationActivity.class);
                                            }
                                        }, null);
                                messageDialog.show();
                            } else {
                                showLongToast(bean.getMsg());
                            }
                        }
                    }
                    break;
                // Request failures show a generic network error toast; any other what value only
                // dismisses progress.
                case HandlerConstant.REQUST_ERROR:
                    showLongToast(getString(R.string.http_error));
            }
        }
    };

    private void initShareButton() {
        Drawable drawable = getResources().getDrawable(R.mipmap.img_activity_share);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first or the icon would not appear.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        shareButton.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Stores the title and address, shows the title in the header and as the activity title, and
     * loads the address; setupWebView passes the values read from the intent.
     */
    private void loadPage(String title, String address) {
        this.title = title;
        this.address = address;
        titleView.setText(this.title);
        setTitle(this.title);
        webView.loadUrl(this.address);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_back:
                goBackOrFinish();
                break;
            case R.id.tv_right:
                showShareMenu();
                break;
            // The five share ids belong to views in the popup built by showShareMenu, which
            // registers this activity as their listener.
            case R.id.tv_acd_wei:
                shareMedia = SHARE_MEDIA.WEIXIN;
                share3();
                break;
            case R.id.tv_acd_peng:
                shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
                share3();
                break;
            case R.id.tv_acd_qq:
                shareMedia = SHARE_MEDIA.QQ;
                share3();
                break;
            case R.id.tv_acd_bo:
                shareMedia = SHARE_MEDIA.SINA;
                share3();
                break;
            case R.id.tv_acd_kong:
                shareMedia = SHARE_MEDIA.QZONE;
                share3();
                break;
        }
    }

    /**
     * 显示分享菜单
     */
    private void showShareMenu() {
        // Inflated with no parent and shown through the base class popup at offset 0, 0; the five
        // targets get their listeners after it is shown.
        View view = LayoutInflater.from(this).inflate(R.layout.share, null);
        showPopupWindow(0, 0, view);
        TextView wechat = view.findViewById(R.id.tv_acd_wei);
        TextView wechatCircle = view.findViewById(R.id.tv_acd_peng);
        TextView qq = view.findViewById(R.id.tv_acd_qq);
        TextView weibo = view.findViewById(R.id.tv_acd_bo);
        TextView qzone = view.findViewById(R.id.tv_acd_kong);
        wechat.setOnClickListener(this);
        wechatCircle.setOnClickListener(this);
        qq.setOnClickListener(this);
        weibo.setOnClickListener(this);
        qzone.setOnClickListener(this);
    }

    /**
     * Builds a thumbnail from the smallIcon string, or from a bundled image when none was passed,
     * though only the link share uses it. In mode 1 a UMWeb card carrying address, title and
     * describe goes to shareMedia; in mode 2 the WebView is rendered into snapshot and sent as an
     * image.
     */
    private void share3() {
        UMImage thumb;
        if (smallIcon == null) {
            Bitmap b = BitmapFactory.decodeResource(getResources(), R.mipmap.ebike_about);
            thumb = new UMImage(this, b);
        } else {
            thumb = new UMImage(this, smallIcon);
        }
        switch (shareMode) {
            case 1:
                UMWeb web = new UMWeb(address);
                web.setTitle(title);
                web.setDescription(describe);
                web.setThumb(thumb);
                new ShareAction(this).setPlatform(shareMedia).setCallback(shareListener)
                        .withMedia(web).share();
                break;
            case 2:
                captureSnapshot();
                UMImage image = new UMImage(this, snapshot);
                new ShareAction(this).withMedia(image).setPlatform(shareMedia).setCallback(shareListener).share();
                break;
        }
    }

    /**
     * Measuring with UNSPECIFIED specs lets the WebView report the size it wants rather than its
     * on-screen size. Laying it out at that size before drawing makes draw() paint at that size
     * into an ARGB_8888 bitmap of the same dimensions.
     */
    private void captureSnapshot() {
        webView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        webView.layout(0, 0, webView.getMeasuredWidth(),
                webView.getMeasuredHeight());
        webView.setDrawingCacheEnabled(true);
        webView.buildDrawingCache();
        // The bitmap stays in snapshot until a later capture replaces it or recycleSnapshot frees
        // it in onDestroy.
        snapshot = Bitmap.createBitmap(webView.getMeasuredWidth(),
                webView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(snapshot);
        Paint paint = new Paint();
        int iHeight = snapshot.getHeight();
        canvas.drawBitmap(snapshot, 0, iHeight, paint);
        webView.draw(canvas);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the share SDK so it can finish callbacks from the app that
        // handled the share.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /** 分享*/
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Enum names are compared, which matches the same constant; WEIXIN_FAVORITE gets the
            // collected message instead of the shared one.
            if (platform.name().equals(SHARE_MEDIA.WEIXIN_FAVORITE.name())) {
                showLongToast(getString(R.string.collect_success));
            }else{
                showLongToast(getString(R.string.share_success));
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // Only an error message containing 2008 leads to an install-app hint, and only for the
            // WEIXIN, WEIXIN_CIRCLE, QQ and QZONE targets. Every other error, including any for
            // SINA, falls through to the generic failure toast.
            if (t.getMessage() != null && t.getMessage().indexOf("2008") != -1) {
                if (platform.name().equals(SHARE_MEDIA.WEIXIN.name()) ||
                        platform.name().equals(SHARE_MEDIA.WEIXIN_CIRCLE.name())) {
                    showLongToast(getString(R.string.share_failed_install_wechat));
                    return;
                } else if (platform.name().equals(SHARE_MEDIA.QQ.name()) ||
                        platform.name().equals(SHARE_MEDIA.QZONE.name())) {
                    showLongToast(getString(R.string.share_failed_install_qq));
                    return;
                }
            }
            showLongToast(getString(R.string.share_failed));
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            showLongToast(getString(R.string.share_canceled));
        }
    };

    /**
     * Every link the page follows is first checked for a share mode, then loaded in this same
     * WebView; returning true stops the WebView from handling it on its own.
     */
    private class ShareWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            checkShareUrl(url);
            view.loadUrl(url);
            return true;
        }
    }

    private void checkShareUrl(String url) {
        // Only pages with type id "2" can change the share mode; for others shareMode stays 1.
        if (typeId != null && typeId.equals("2")) {
            parseShareMode(url);
        }
    }

    /**
     * Checks run in order, so a URL containing share=1 wins even if it also holds another marker.
     * A URL with share=2 becomes the new address and selects the link share, so the next share3
     * sends that URL. share=3 selects the link share but keeps the old address, and a URL with
     * none of them leaves the mode as it was.
     */
    private void parseShareMode(String url) {
        if (url != null) {
            if (url.contains("share=1")) {
                shareMode = 2;
            } else if (url.contains("share=2")) {
                this.address = url;
                shareMode = 1;
            } else if (url.contains("share=3")) {
                shareMode = 1;
            }
        }
    }

    /**
     * 返回键：网页可后退时先后退
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        // Back first steps through web history; only when the WebView cannot go back does the
        // default handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * Gives the header back button the same behaviour as the hardware back key.
     */
    private void goBackOrFinish() {
        //当WebView中有页面跳转时，后退到上一个页面
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The snapshot bitmap is freed, then the WebView is detached from its container before
        // being destroyed, then cookies are cleared.
        super.onDestroy();
        recycleSnapshot();
        destroyWebView();
        clearCookies();
    }

    private void recycleSnapshot() {
        if (snapshot != null) {
            snapshot.recycle();
            snapshot = null;
        }
    }

    private void destroyWebView() {
        if (webView != null) {
            webContainer.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }
    }

    private void clearCookies() {
        if (cookie != null) {
            // removeAllCookie clears every cookie in the WebView's store, not only the one
            // syncCookies set, and runs only when a user was logged in at startup.
            CookieManager.getInstance().removeAllCookie();
        }
    }
}
