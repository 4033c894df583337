/*
 * Sets up process-wide state when the Android process starts. The constructor registers
 * share-platform keys. onCreate then starts the share API and the Mintegral ad SDK and fills the
 * static gson and prefs. It restores userBean from the JSON stored under "userBean", installs a
 * crash handler, applies any saved API base URL, and starts Bugly, the X5 web core and an
 * activity-stack tracker. Other code reads instance, gson, prefs and userBean, so they hold values
 * only after onCreate has run.
 */
package net.brarinex.easywalking.application;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import java.util.Map;

import net.brarinex.easywalking.been.UserInfoBean;
import net.brarinex.easywalking.net.ApiClient;
import net.brarinex.easywalking.util.AppUtils;
import net.brarinex.easywalking.util.ActivityStackManager;
import net.brarinex.easywalking.util.PrefsStore;
import net.brarinex.easywalking.util.crash.CrashReporter;

public class MyApplication extends Application {

  public static UserInfoBean.DataBean userBean;
  public static MyApplication instance;

  /**
   * Share keys are registered in the constructor, which runs before onCreate, so they are already
   * set when UMShareAPI.get is called.
   */
  public MyApplication() {
    PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
    PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET",
            "http://sns.whalecloud.com");
    PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
  }

  public static PrefsStore prefs;
  public static Gson gson;

  @Override
  public void onCreate() {
    super.onCreate();
    UMShareAPI.get(this);
    Config.DEBUG = false;
    instance = this;

    //初始化Mintegral
    initMintegral();

    gson = new Gson();
    prefs = PrefsStore.getInstance(this);
    String bean = prefs.getString("userBean");
    // A missing or empty "userBean" preference leaves userBean null, and a parse that yields null
    // skips the scaling below.
    if (!TextUtils.isEmpty(bean)) {
      userBean = gson.fromJson(bean, UserInfoBean.DataBean.class);
      if (userBean != null) {
        // The stored amounts are divided by 100 on every launch, so 1250 in the stored JSON
        // becomes 12.5 in memory.
        userBean.setBalance(userBean.getBalance() / 100d);
        userBean.setNormalBalance(userBean.getNormalBalance() / 100d);
        userBean.setSaleBalance(userBean.getSaleBalance() / 100d);
        userBean.setRedPacketBalance(userBean.getRedPacketBalance() / 100d);
        userBean.setScenicBalance(userBean.getScenicBalance() / 100d);
        userBean.setCardBalance(userBean.getCardBalance() / 100d);
        userBean.setActivityNum(userBean.getActivityNum());
        // totalKm uses a divisor of 10000, so 25000 in the stored JSON becomes 2.5.
        userBean.setTotalKm(userBean.getTotalKm() / 10000.0);
        userBean.setRedcarBalance(userBean.getRedcarBalance() / 100d);
      }
    }
    //注册异常捕获
    CrashReporter.installCrashReporter();
    // A non-empty "IP" preference replaces ApiClient.baseUrl. Otherwise the default value stays.
    String url = prefs.getString("IP");
    if (!TextUtils.isEmpty(url)) {
      ApiClient.baseUrl = url;
    }
    initBugly();
    initX5();
    registerActivityLifecycleCallbacks(ActivityStackManager.getInstance());
  }

  private void initMintegral() {
    MIntegralSDK mIntegralSDK = MIntegralSDKFactory.getMIntegralSDK();
    // 1. 获取 MTGConfiguration Map
    Map<String, String> configurationMap = mIntegralSDK.getMTGConfigurationMap(
        "YOUR_MINTEGRAL_APP_ID",
        "YOUR_MINTEGRAL_APP_KEY"
    );

    // 2. 初始化SDK
    mIntegralSDK.init(configurationMap, this);
  }

  /**
   * 初始化腾讯内核
   */
  private void initX5() {
    // x5内核初始化接口
    QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

      @Override
      public void onViewInitFinished(boolean b) {

      }

      @Override
      public void onCoreInitFinished() {
      }
    };

    QbSdk.initX5Environment(getApplicationContext(), cb);
  }

  private void initBugly() {
    // Any exception while building the strategy or starting Bugly is caught and dropped, so
    // startup goes on without crash upload.
    try {
      Context context = getApplicationContext();

      CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
      strategy.setAppChannel(AppUtils.getChannel(this));
      strategy.setAppVersion(AppUtils.getVersionCode(this) + "");
      boolean isDebug;
      isDebug = false;
      // 初始化Bugly日志上报
      CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", isDebug, strategy);
    } catch (Exception e) {
    }
  }
}
