/*
 * Helpers for MainActivity that fetch the newest version and the user info through MainUtilsHttp
 * and handle the replies on one Handler. A version reply shows an update dialog that can start the
 * DownLoadVersion service. A user-info reply stores the user with converted balances and
 * broadcasts OPEN_DrawerLayout. The class also shows a network settings dialog, uploads the ride
 * distance and route kept in prefs, and clears those ride keys. Replies and setClass use the
 * context from the latest searchVersion or getUserInfo call.
 */
package net.brarinex.easywalking.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import net.brarinex.easywalking.activity.MainActivity;
import net.brarinex.easywalking.application.MyApplication;
import net.brarinex.easywalking.R;
import net.brarinex.easywalking.been.UserInfoBean;
import net.brarinex.easywalking.been.Version;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.http.MainUtilsHttp;
import net.brarinex.easywalking.service.DownLoadVersion;
import net.brarinex.easywalking.util.Logger;
import net.brarinex.easywalking.view.MessageDialog;

/**
 * 描述：MainActivity工具类
 */
public class MainUtils {

  private static MainUtils mUtils;
  /**
   * Overwritten by searchVersion and getUserInfo and read later by the handler, so replies use
   * whichever context was set last.
   */
  private Context mContext;

  public static MainUtils getInstance() {
    if (mUtils == null) mUtils = new MainUtils();
    return mUtils;
  }

  /**
   * 检查版本更新
   */
  public void searchVersion(Context context) {
    mContext = context;
    // The result arrives on mHandler as GET_VERSION_SUCCESS.
    MainUtilsHttp.getNewVersion(mHandler);
  }

  /**
   * 获取用户信息
   */
  public void getUserInfo(Context context) {
    mContext = context;
    MainUtilsHttp.getUserInfo(mHandler);
  }

  /**
   * 调用网络设置
   */
  public void setNetWork(Context context) {
    ((MainActivity) context).messageDialog =
        new MessageDialog(
            context, "网络无法访问，请检查网络连接!",
            "配置",
            "取消",
            new View.OnClickListener() {

              @Override
              public void onClick(View v) {
                ((MainActivity) context).messageDialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                context.startActivity(intent);
              }
            },
            new View.OnClickListener() {

              @Override
              public void onClick(View v) {
                ((MainActivity) context).messageDialog.dismiss();
              }
            });
    ((MainActivity) context).messageDialog.show();
  }

  
  /**
   * Created without a Looper argument, so it runs on the looper of the thread that first builds
   * the singleton.
   */
  private Handler mHandler = new Handler() {
    public void handleMessage(android.os.Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case HandlerConstant.GET_VERSION_SUCCESS: // 获取最新版本回调
          Version version = (Version) msg.obj;
          if (version != null && version.isSussess()) {
            Logger.log(version.getData().getDownload_url());
            // The download address is kept in the shared Constant.upload_path before the dialog is
            // shown.
            Constant.upload_path = version.getData().getDownload_url();
            final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
            dialog.setCancelable(false);
            // The dialog is shown first, and its window content is then replaced with the custom
            // layout, whose views are looked up from the window.
            dialog.show();
            Window win = dialog.getWindow();
            win.setContentView(R.layout.dialog);
            TextView tv_dialog_title = (TextView) win.findViewById(R.id.tv_dialog_title);
            TextView tv_cancle = (TextView) win.findViewById(R.id.tv_cancle);
            TextView tv_confirm = (TextView) win.findViewById(R.id.tv_confirm);
            TextView tv_dialog_content = (TextView) win.findViewById(R.id.tv_dialog_content);
            tv_dialog_title.setText("版本更新");
            if (TextUtils.isEmpty(version.getData().getChange_log())) {
              tv_dialog_content.setText("亲，有新版本请更新！");
            } else {
              tv_dialog_content.setText(Html.fromHtml(version.getData().getChange_log()));
            }
            // Together with setCancelable(false), hiding cancel leaves confirm as the only way out
            // of a forced update.
            if (version.getData().isEnforce()) {
              tv_cancle.setVisibility(View.GONE); // 强制更新
            }

            tv_confirm.setOnClickListener(new View.OnClickListener() {

              @Override
              public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(mContext, DownLoadVersion.class);
                mContext.startService(intent);
                ((MainActivity) mContext).showShortToast("已转入后台下载安装!");
              }
            });

            tv_cancle.setOnClickListener(new View.OnClickListener() {

              @Override
              public void onClick(View v) {
                dialog.dismiss();
              }
            });
          }
          break;
        case HandlerConstant.GET_USERINFO_SUCCESS: // 获取用户信息回调
          UserInfoBean userInfoBean = (UserInfoBean) msg.obj;
          if (userInfoBean != null && userInfoBean.isSussess()) {
            MyApplication.userBean = userInfoBean.getData();
            // Each balance is divided by 100.0, so a stored 1234 becomes 12.34.
            MyApplication.userBean.setBalance(MyApplication.userBean.getBalance() / 100.0);
            MyApplication.userBean.setNormalBalance(MyApplication.userBean.getNormalBalance() / 100.0);
            MyApplication.userBean.setSaleBalance(MyApplication.userBean.getSaleBalance() / 100.0);
            MyApplication.userBean.setRedPacketBalance(MyApplication.userBean.getRedPacketBalance() / 100.0);
            MyApplication.userBean.setScenicBalance(MyApplication.userBean.getScenicBalance() / 100.0);
            MyApplication.prefs.putString("userBean",
                MyApplication.gson.toJson(userInfoBean.getData()));
            // The broadcast is sent only after userBean and prefs are updated, so receivers read
            // the new data.
            mContext.sendBroadcast(new Intent("OPEN_DrawerLayout"));
          }
          break;
      }
    }
  };

  /**
   * 取消预约
   */
  public void cancleReserve(String barnNo) {
    MainUtilsHttp.cancleOccupy(barnNo, mHandler);
  }

  /**
   * 骑行完成后 上传骑行距离和路线
   */
  public void uploadDistance() {
    int distances = MyApplication.prefs.getInt("distance");
    String cyclingId = MyApplication.prefs.getString("cyclingId");
    String route = MyApplication.prefs.getString("route");
    if(!TextUtils.isEmpty(cyclingId)){
      // The stored distance is multiplied by 10, so 123 is sent as 1230. The upload happens only
      // when a cyclingId exists, but the ride keys are cleared in every case.
      MainUtilsHttp.uploadDistance(String.valueOf(distances*10), cyclingId,route, mHandler);
    }
    clearDistance();
  }

  /**
   * Removes the ride distance, id, route and flags, as well as the saved lock device_mac, so the
   * reconnect in GetLocation has no address afterwards.
   */
  public void clearDistance() {
    MyApplication.prefs.remove("distance"); // 清除骑行距离缓存
    MyApplication.prefs.remove("cyclingId");
    MyApplication.prefs.remove("isVibrator");
    MyApplication.prefs.remove("ABSTATE");
    MyApplication.prefs.remove("route");
    MyApplication.prefs.remove("distance");
    MyApplication.prefs.remove("device_mac");
    Logger.log("清除了骑行距离");
  }
  
  /**
   * 转Activity
   * 
   * @param cls 目标Activity
   */
  @SuppressWarnings("unused")
  protected void setClass(Class<?> cls) {
    Intent intent = new Intent();
    // Relies on mContext having been set by an earlier searchVersion or getUserInfo call.
    intent.setClass(mContext, cls);
    mContext.startActivity(intent);
  }

}
