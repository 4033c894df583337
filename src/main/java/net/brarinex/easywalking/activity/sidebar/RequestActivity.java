/*
 * Invites friends by sharing a link that carries the current user's id through the Umeng share
 * SDK. initViews prepares the title, description and link once. Each platform button passes its
 * SHARE_MEDIA value to share, which wraps them in a web card and starts a ShareAction. The outcome
 * comes back later to shareListener, which turns it into a toast, and onActivityResult forwards
 * non-cancelled results to UMShareAPI. An underlined text link opens WebViewActivity with a fixed
 * type.
 */
package net.brarinex.easywalking.activity.sidebar;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.activity.MBaseActivity;
import net.brarinex.easywalking.activity.webview.WebViewActivity;
import net.brarinex.easywalking.application.MyApplication;

public class RequestActivity extends MBaseActivity implements OnClickListener {

    /**
     * Platform of the latest share call, set at the start of share.
     */
    private SHARE_MEDIA shareMedia;
    private String shareTitle;
    private String shareDescription;
    private String shareUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, because Android throws once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_request);
        initViews();
    }

    private void initViews() {
        shareTitle = getString(R.string.how_do_you_ride_so_well_the_first_choice_for_healthy_and_comfortable_riding);
        shareDescription = getString(R.string.second_drive_lock_half_an_hour_a_civilized_car_enjoy_riding_fun);
        // The link embeds the id from MyApplication.userBean, so userBean must be set before this
        // screen opens.
        shareUrl = "http://a1.sharedride-activity.example/activity/register/?invitNo=" + MyApplication.userBean.getId();
        ((TextView) findViewById(R.id.tv_head)).setText(getString(R.string.RequestActivity));
        LinearLayout lin_back = (LinearLayout) findViewById(R.id.lin_back);
        TextView tv_acd_wei = (TextView) findViewById(R.id.tv_acd_wei);
        TextView tv_acd_peng = (TextView) findViewById(R.id.tv_acd_peng);
        TextView tv_acd_qq = (TextView) findViewById(R.id.tv_acd_qq);
        TextView tv_acd_bo = (TextView) findViewById(R.id.tv_acd_bo);
        TextView tv_acd_kong = (TextView) findViewById(R.id.tv_acd_kong);
        TextView tv_ar = (TextView) findViewById(R.id.tv_ar);

        tv_acd_wei.setOnClickListener(this);
        tv_acd_peng.setOnClickListener(this);
        tv_acd_qq.setOnClickListener(this);
        tv_acd_bo.setOnClickListener(this);
        tv_acd_kong.setOnClickListener(this);
        tv_ar.setOnClickListener(this);

        lin_back.setOnClickListener(this);

        // setFlags replaces every paint flag with underline only, so anti-aliasing is switched
        // back on right after.
        tv_ar.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        tv_ar.getPaint().setAntiAlias(true);// 抗锯齿

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_back:
                finish();
                break;
            case R.id.tv_acd_wei:
                // 分享微信好友
                share(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.tv_acd_peng:
                // 分享微信朋友圈
                share(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.tv_acd_qq:
                // 分享qq好友
                share(SHARE_MEDIA.QQ);
                break;
            case R.id.tv_acd_bo:
                // 分享新浪微博
                share(SHARE_MEDIA.SINA);
                break;
            case R.id.tv_acd_kong:
                // 分享qq空间
                share(SHARE_MEDIA.QZONE);
                break;
            case R.id.tv_ar:
                Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
                intent.putExtra("type", 6);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * @Title: share
     * @Description: 分享入口
     */
    private void share(SHARE_MEDIA platform) {
        shareMedia = platform;
        // The card's title, description and thumbnail are all set before the ShareAction is built,
        // and withText also sends the description as plain text.
        UMImage thumb = new UMImage(getApplicationContext(), R.mipmap.ebike_about);
        UMWeb web = new UMWeb(shareUrl);
        web.setTitle(shareTitle);// 标题
        web.setDescription(shareDescription);// 描述
        web.setThumb(thumb);// 缩略图

        // This only starts the flow; success, error or cancel arrives later through shareListener.
        new ShareAction(this).setPlatform(platform).setCallback(shareListener).withText(shareDescription)
                .withMedia(web).share();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 0 is RESULT_CANCELED, so cancelled results are not passed to the SDK.
        if (resultCode != 0) {
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Maps share outcomes to toasts; onStart does nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {

        @Override
        public void onStart(SHARE_MEDIA media) {
        }

        @Override
        public void onResult(SHARE_MEDIA media) {
            // Platforms are compared by enum name; WEIXIN_FAVORITE gets a collect message even
            // though no button here shares to it.
            if (media.name().equals("WEIXIN_FAVORITE")) {
                showLongToast(getString(R.string.collect_success));
            } else {
                showLongToast(getString(R.string.share_success));
            }
        }

        @Override
        public void onError(SHARE_MEDIA media, Throwable throwable) {
            // An error whose message contains "2008" gets an install-the-app hint for WeChat and
            // QQ platforms, and everything else gets the generic failure text.
            if (throwable.getMessage() != null && throwable.getMessage().indexOf("2008") != -1) {
                if (media.name().equals("WEIXIN") || media.name().equals("WEIXIN_CIRCLE")) {
                    showLongToast(getString(R.string.share_failed_install_wechat));
                    return;
                }
                if (media.name().equals("QQ") || media.name().equals("QZONE")) {
                    showLongToast(getString(R.string.share_failed_install_qq));
                    return;
                }
            }
            // Also reached when the message contains "2008" but the platform is not WEIXIN,
            // WEIXIN_CIRCLE, QQ or QZONE, for example SINA.
            showLongToast(getString(R.string.share_failed));
        }

        @Override
        public void onCancel(SHARE_MEDIA media) {
            showLongToast(getString(R.string.share_canceled));
        }
    };
}
