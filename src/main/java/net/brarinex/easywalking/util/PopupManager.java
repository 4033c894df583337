/*
 * Coordinates main-screen popups and ride bookkeeping from one shared instance. It covers login
 * checks, the no-parking notice, the campaign ad popup, the notice ticker, the unread-news dot,
 * and uploading or clearing the stored ride. Network replies are posted to the shared handler,
 * which branches on message code: 20048 for notices, 20054 for unread news and 20077 for ad data.
 * bindNoticeHandler or bindRedNewsHandler must set context to a MainActivity before those replies
 * arrive, because the handler casts context to MainActivity. Ride state lives in
 * MyApplication.prefs under keys such as cyclingId, route and distance.
 */
package net.brarinex.easywalking.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.activity.MainActivity;
import net.brarinex.easywalking.activity.start.FirstMainActivity;
import net.brarinex.easywalking.activity.user.LoginActivity;
import net.brarinex.easywalking.activity.webview.CampaignWebViewActivity;
import net.brarinex.easywalking.api.BikeApi;
import net.brarinex.easywalking.api.GeneralApi;
import net.brarinex.easywalking.api.NewsApi;
import net.brarinex.easywalking.net.ApiClient;
import net.brarinex.easywalking.application.MyApplication;
import net.brarinex.easywalking.been.AbvertVideo;
import net.brarinex.easywalking.been.IsRedNews;
import net.brarinex.easywalking.been.Notice;

public class PopupManager {

    /**
     * Set only by the two bind methods. The handler and showNotice read it as the MainActivity
     * that shows notice and unread-news results.
     */
    private Context context;

    private static PopupManager instance = null;

    public static PopupManager getInstance() {
        if (instance == null) {
            instance = new PopupManager();
        }
        return instance;
    }

    // 判断是否登录
    public boolean isLoggedIn(Context context) {
        // An empty token counts as logged out: LoginActivity is started and false is returned, so
        // callers should drop the action they were guarding.
        if (TextUtils.isEmpty(MyApplication.prefs.getString("access_token"))) {
            context.startActivity(new Intent(context, LoginActivity.class));
            return false;
        }
        return true;
    }

    /**
     * Description: 禁停暂不支持弹窗
     */
    public void showNoParkingPop(final Context context, int isAlwaysShow) {
        // Shows the dialog while isFirst is still 0, or when the caller passes a non-zero
        // isAlwaysShow. For example, isFirst 1 with isAlwaysShow 0 shows nothing. The context must
        // be a MainActivity, because that class builds the dialog.
        if (MyApplication.prefs.getInt("isFirst") == 0 || isAlwaysShow != 0) {
            LayoutInflater inflaterDl = LayoutInflater.from(context);
            View layout = inflaterDl.inflate(R.layout.no_parking_pop, null);

            final Dialog dialog = ((MainActivity) context).showDialog(layout, true);
            ImageView imgDpClose = (ImageView) layout.findViewById(R.id.img_dp_close);
            imgDpClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            MyApplication.prefs.putInteger("isFirst", 1);
        }
    }


    /*************** 广告部分数据 *******************************/
    public List<AbvertVideo.AbvertVideoBean> adverts;

    /**
     * Without a token no request is made, and adverts keeps its previous value. With a token, the
     * reply reaches the handler as message 20077.
     */
    public void requestAd(Context context) {
        String access_token = MyApplication.prefs.getString("access_token");
        if (!TextUtils.isEmpty(access_token)) {
            String url = "http://api.example/yx/app/ad?token=" + access_token;
            ApiClient.requestData(url, handler, 20077, context);
        }
    }

    /**
     * Returns the material of the first advert whose adPlace equals position. When isShowSmallIcon
     * is non-zero, its showForm must also equal that value. For example, position 3 with 0 takes
     * the first adPlace-3 advert of any form. Returns null before ad data arrives or when nothing
     * matches.
     */
    public AbvertVideo.AbvertVideoBean.MaterialBean getMaterial2(int position, int isShowSmallIcon) {
        if (adverts != null) {
            int advertsSize = getInstance().adverts.size();
            for (int i = 0; i < advertsSize; i++) {
                if (isShowSmallIcon == 0) {
                    if (getInstance().adverts.get(i).getAdPlace() == position) {
                        return getInstance().adverts.get(i).getMaterial();
                    }
                } else {
                    if (getInstance().adverts.get(i).getAdPlace() == position
                            && getInstance().adverts.get(i).getShowForm() == isShowSmallIcon) {
                        return getInstance().adverts.get(i).getMaterial();
                    }
                }
            }
        }
        return null;
    }

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 20048: // 公告
                    Notice notice = (Notice) msg.obj;
                    // A reply that comes after the main screen is gone has nowhere to show.
                    if (notice == null || ((MainActivity) context).isDestroyed()) break;
                    if (notice.isSussess() && notice.getData() != null) {
                        if (notice.getData().isNoticeFlag()) {
                            showNotice(notice.getData().getNoticeVO());
                        }
                        // An active lottery suppresses the ad popup. Otherwise popFlag allows it,
                        // subject to the day check and the once-a-day rule below.
                        if (notice.getData().isLotteryFlag()) {
                            // 有抽奖时不显示广告弹窗
                        } else if (notice.getData().isPopFlag()) {
                            // The popup is skipped whenever DateUtil.currentDayOfWeek() returns 1.
                            if (DateUtil.currentDayOfWeek() != 1) {
                                String abvertStatus = MyApplication.prefs.getString("abvert_status");
                                // abvert_status holds the day stamp of the last popup shown. Empty
                                // means it was never shown, and any other stamp than today's lets
                                // it show again, so it appears at most once a day.
                                if (TextUtils.isEmpty(abvertStatus)) {
                                    showAbvertPop(notice.getData().getPop(), context);
                                } else {
                                    String currentDay = DateUtil.formatDayStamp(System.currentTimeMillis());
                                    if (!currentDay.equals(abvertStatus)) {
                                        showAbvertPop(notice.getData().getPop(), context);
                                    }
                                }
                            }
                        }
                    }
                    break;
                case 20054:
                    // 是否有未读信息
                    IsRedNews isRedNews = (IsRedNews) msg.obj;
                    if (isRedNews == null) break;
                    // The red dot shows only for a successful reply whose data is true. Any other
                    // reply hides it.
                    if (isRedNews.isSussess() && isRedNews.isData()) {
                        ((MainActivity) context).imgNew.setVisibility(View.VISIBLE);
                    } else {
                        ((MainActivity) context).imgNew.setVisibility(View.GONE);
                    }
                    break;
                case 20077: // 广告
                    // Unlike the other cases, this one receives raw JSON text and parses it here.
                    // A null body leaves adverts unchanged.
                    if (msg.obj != null) {
                        Logger.log(msg.obj.toString());
                        AbvertVideo abvertVideo = MyApplication.gson.fromJson((String) msg.obj, AbvertVideo.class);
                        if (abvertVideo != null) {
                            adverts = abvertVideo.getData();
                        }
                    }
            }
        }
    };


    private void showNotice(List<Notice.NoticeBean.noticeVOBean> noticeVO) {
        if (noticeVO == null || noticeVO.size() == 0) return;
        MainActivity mainActivity = (MainActivity) context;
        if (mainActivity != null) {
            mainActivity.tvText.setText(noticeVO.get(0).getDetails());
            mainActivity.tvText.setTag(0);
        }
    }

    /**
     * Forwards to BikeApi.reportBikeException with no handler, so no reply comes back to this
     * class.
     */
    public void requestWithParams(String paraams, int reason) {
        BikeApi.reportBikeException(paraams, reason, null);
    }


    /**
     * Description:  请求公告
     */
    public void bindNoticeHandler(Context context) {
        this.context = context;
        BikeApi.getNotices(handler);
    }

    public void bindRedNewsHandler(Context context) {
        this.context = context;
        NewsApi.hasUnreadNews(handler);
    }

    /**
     * Uploads the stored ride only when a cyclingId exists, sending the stored distance times ten
     * as text. For example, 25 is sent as "250". Ride data is cleared once the upload call
     * returns, whether or not there was a ride to send.
     */
    public void submitRide() {
        int distance = MyApplication.prefs.getInt("distance");
        String cyclingId = MyApplication.prefs.getString("cyclingId");
        String route = MyApplication.prefs.getString("route");
        if (!TextUtils.isEmpty(cyclingId)) {
            GeneralApi.uploadCyclingRecord(String.valueOf(distance * 10), cyclingId, route, "1", handler);
        }
        clearRideData();
    }

    /**
     * Removes every key of the current ride, including the stored position and MAC values.
     * Afterwards getDistance and submitRide read defaults, such as a distance of 0.
     */
    public void clearRideData() {
        MyApplication.prefs.remove("cyclingId");
        MyApplication.prefs.remove("isVibrator");
        MyApplication.prefs.remove("route");
        MyApplication.prefs.remove("distance");
        MyApplication.prefs.remove("device_mac");

        MyApplication.prefs.remove("p_latitude");
        MyApplication.prefs.remove("p_longtitude");
        MyApplication.prefs.remove("mark_mac");
    }

    /**
     * Returns the stored integer distance as a BigDecimal with scale 0. The value is already
     * whole, so rounding up never changes it: 37 stays 37. A missing key gives 0.
     */
    public BigDecimal getDistance() {
        int distance = MyApplication.prefs.getInt("distance");
        return new BigDecimal(distance).setScale(0, RoundingMode.UP);
    }

    /**
     * Description: 显示活动广告弹窗
     */
    public void showAbvertPop(final Notice.NoticeBean.PopBean popBean, final Context context) {
        LayoutInflater inflaterDl = LayoutInflater.from(context);
        View layout = inflaterDl.inflate(R.layout.abvert_pop, null);
        final Dialog dialog = ((MainActivity) context).showDialog(layout, true);

        final ImageView imgAap = (ImageView) layout.findViewById(R.id.img_aap);
        ImageView imgAapClose = (ImageView) layout.findViewById(R.id.img_aap_close);

        // 显示
        Glide.with(context)
                .load(popBean.getImgAddress()).placeholder(R.mipmap.img_photo_start).into(imgAap);

        // 点击关闭
        imgAapClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // 记录今天已显示
        MyApplication.prefs.putString("abvert_status", DateUtil.formatDayStamp(System.currentTimeMillis()));

        // Only a click value of "1" makes the image open CampaignWebViewActivity with the
        // campaign's address, title, description and type. The small icon is added only when it is
        // present.
        if (popBean.getClick().equals("1")) {
            imgAap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CampaignWebViewActivity.class);
                    intent.putExtra("address", popBean.getAddress());
                    intent.putExtra("title", popBean.getTitle());
                    intent.putExtra("describe", popBean.getDescribe());
                    intent.putExtra("typeId", popBean.getTypeId());
                    if (!TextUtils.isEmpty(popBean.getSmallIcon())) {
                        intent.putExtra("smallIcon", popBean.getSmallIcon());
                    }
                    context.startActivity(intent);
                    dialog.dismiss();
                }
            });
        }
    }

    protected void startActivityOf(Context context, Class<?> clazz) {
        /**界面跳转*/
        Intent intent = new Intent();
        intent.setClass(context, clazz);
        context.startActivity(intent);
    }

    /**
     * Opens FirstMainActivity when is_open_main was never set to true, or when the installed
     * version code is above savedVersion, for example 12 against 11. Missing keys read as false
     * and 0, so a fresh install always opens it.
     */
    public void checkFirstRun(Context context) {
        // 检查是不是第一次启动
        int currentVersionCode = AppUtils.getVersionCode(context);
        int savedVersionCode = MyApplication.prefs.getInt("savedVersion");
        if (!MyApplication.prefs.getBoolean("is_open_main") || currentVersionCode > savedVersionCode)
            startActivityOf(context, FirstMainActivity.class);
    }


}
