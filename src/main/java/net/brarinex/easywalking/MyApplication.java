/*
 * Holds process-wide state. Share-platform keys are registered while the object is built. onCreate
 * then sets up the static Gson and preferences helper and restores the cached user from JSON
 * stored under "userBean". Other screens read and update these statics directly.
 */
package net.brarinex.easywalking;

import android.app.Application;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import net.brarinex.easywalking.been.UserInfoBean;
import net.brarinex.easywalking.utils.SPUtil;

public class MyApplication extends Application {

    public static MyApplication application;
    public static SPUtil spUtil;
    public static Gson gson;

    /**
     * Stays null unless onCreate finds a non-empty stored user or other code assigns it, so
     * readers check for null first.
     */
    public static UserInfoBean.DataBean userBean;

    {
        // An instance initializer runs during construction, before onCreate, so these keys are in
        // place by the time UMShareAPI.get is called.
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        //新浪微博(第三个参数为回调地址)
        PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET","http://sns.whalecloud.com");
        //QQ
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
    }
    @Override
    public void onCreate() {
        super.onCreate();
        UMShareAPI.get(this);
        Config.DEBUG = false;
        application = this;
        gson = new Gson();
        spUtil = SPUtil.getInstance(this);
        String user = spUtil.getString("userBean");
        if (!TextUtils.isEmpty(user)) {
            userBean = gson.fromJson(user, UserInfoBean.DataBean.class);
            // Each load divides the stored amount by 100, e.g. 1250 becomes 12.5; only these five
            // amounts are scaled here.
            userBean.setBalance(userBean.getBalance() / 100.0);
            userBean.setNormalBalance(userBean.getNormalBalance() / 100.0);
            userBean.setSaleBalance(userBean.getSaleBalance() / 100.0);
            userBean.setRedPacketBalance(userBean.getRedPacketBalance() / 100.0);
            userBean.setScenicBalance(userBean.getScenicBalance() / 100.0);
        }
    }
}
