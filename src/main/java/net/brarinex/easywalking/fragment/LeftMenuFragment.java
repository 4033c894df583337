/*
 * Drives the side menu. onCreateView inflates the layout and sends taps on every clickable item to
 * onClick, which opens the matching activity. A receiver registered in onCreate, as not exported
 * on API 33 and up, and unregistered in onDestroy refreshes the profile area from
 * MyApplication.userBean on "update_user_info" and expands the menu on "open_leftMenu". On each
 * resume with a stored auth token it requests the coin count and VIP info into dataHandler, which
 * fills the labels and caches the VIP info in prefs as "vip_object"; a tap on the level label
 * later branches on that cached copy.
 */
package net.brarinex.easywalking.fragment;

import android.os.Build;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.api.BikeApi;
import net.brarinex.easywalking.api.RewardApi;
import net.brarinex.easywalking.activity.sidebar.CampaignActivity;
import net.brarinex.easywalking.activity.sidebar.RequestActivity;
import net.brarinex.easywalking.activity.sidebar.SettingActivity;
import net.brarinex.easywalking.activity.sidebar.VoucherListActivity;
import net.brarinex.easywalking.activity.task.MyTaskActivity;
import net.brarinex.easywalking.activity.user.UserInfoActivity;
import net.brarinex.easywalking.activity.vip.BuySuccessActivity;
import net.brarinex.easywalking.activity.vip.BuyVipActivity;
import net.brarinex.easywalking.activity.wallet.WalletActivity;
import net.brarinex.easywalking.activity.webview.CreditWebViewActivity;
import net.brarinex.easywalking.activity.webview.DistanceWebViewActivity;
import net.brarinex.easywalking.activity.webview.GoodsWebViewActivity;
import net.brarinex.easywalking.activity.webview.WebViewActivity;
import net.brarinex.easywalking.application.MyApplication;
import net.brarinex.easywalking.been.VipInfo;
import net.brarinex.easywalking.been.ZXCoinBean;
import net.brarinex.easywalking.helper.gate.AdvertChecker;
import net.brarinex.easywalking.util.AppUtils;
import net.brarinex.easywalking.view.CircleImageView;
import net.brarinex.easywalking.view.ExpandView;

public class LeftMenuFragment extends Fragment implements View.OnClickListener {

    /**
     * Kept so that refreshUserInfo can look up more views after inflation; it is null until
     * onCreateView runs.
     */
    private View rootView;
    private TextView phoneText, balanceText, levelText, creditText,zxCoinText;
    private CircleImageView avatarImage;
    /**
     * Expanded by the "open_leftMenu" broadcast.
     */
    private ExpandView expandView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("update_user_info");
        filter.addAction("open_leftMenu");
        // From API 33 a receiver for non-system broadcasts must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering these two actions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(menuReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(menuReceiver, filter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_left_menu, container, false);
        initViews();
        return rootView;
    }

    /**
     * Only looks up fields and wires listeners; the shown values come later from refreshUserInfo
     * and dataHandler.
     */
    public void initViews() {

        expandView = (ExpandView) rootView.findViewById(R.id.exv_lm);
        LinearLayout userLinear = (LinearLayout) rootView.findViewById(R.id.lin_lm_user);

        avatarImage = (CircleImageView) rootView.findViewById(R.id.menu_image);
        RelativeLayout walletLayout = (RelativeLayout) rootView.findViewById(R.id.menu_wallet);
        RelativeLayout distanceLayout = (RelativeLayout) rootView.findViewById(R.id.menu_distance);
        LinearLayout creditLayout = (LinearLayout) rootView.findViewById(R.id.menu_credit);
        LinearLayout shoppingLayout = (LinearLayout) rootView.findViewById(R.id.menu_shopping);
        LinearLayout favorableLayout = (LinearLayout) rootView.findViewById(R.id.menu_favorable);
        RelativeLayout activityLayout = (RelativeLayout) rootView.findViewById(R.id.menu_activity);
        LinearLayout taskLayout = (LinearLayout) rootView.findViewById(R.id.menu_task);
        ImageView inviteImage = (ImageView) rootView.findViewById(R.id.menu_invite);
        ImageView serviceImage = (ImageView) rootView.findViewById(R.id.menu_service);
        ImageView setting = (ImageView) rootView.findViewById(R.id.menu_setting);


        phoneText = (TextView) rootView.findViewById(R.id.textview_layout_phone);
        balanceText = (TextView) rootView.findViewById(R.id.tv_lm_balance);
        zxCoinText=(TextView)rootView.findViewById(R.id.tv_zxcoin_count);
        levelText = (TextView) rootView.findViewById(R.id.tv_lm_level);
        creditText = (TextView) rootView.findViewById(R.id.tv_lm_credit);

        walletLayout.setOnClickListener(this);
        distanceLayout.setOnClickListener(this);
        creditLayout.setOnClickListener(this);
        shoppingLayout.setOnClickListener(this);
        favorableLayout.setOnClickListener(this);
        activityLayout.setOnClickListener(this);
        taskLayout.setOnClickListener(this);
        inviteImage.setOnClickListener(this);
        setting.setOnClickListener(this);
        serviceImage.setOnClickListener(this);
        // The level label is clickable too, and where it leads depends on the cached VIP info.
        levelText.setOnClickListener(this);
        userLinear.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // A new Intent is built for each click; ids not listed below leave it unused.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.lin_lm_user:
                intent.setClass(getActivity(), UserInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_lm_level:
                // is_show_vip only matters in the innermost branch, where both advert checks pass.
                boolean isShow = MyApplication.prefs.getBoolean("is_show_vip");
                VipInfo info = (VipInfo) MyApplication.prefs.getObject("vip_object", VipInfo.class);
                // Without a cached "vip_object", for example before the first VIP reply, the tap
                // does nothing.
                if (info != null) {
                    // Type 1 goes straight to BuySuccessActivity. For other types the advert
                    // checks decide: no active advert 8 opens UserInfoActivity, advert 8 without 7
                    // opens the web view with type 21, and with both active is_show_vip chooses
                    // between that web view and BuyVipActivity.
                    if (info.getData().getType() == 1) {
                        intent.setClass(getActivity(), BuySuccessActivity.class);
                        intent.putExtra("VipInfo", info);
                        startActivity(intent);
                    } else {
                        if (!AdvertChecker.hasActiveAdvert(8)) {
                            intent.setClass(getActivity(), UserInfoActivity.class);
                            startActivity(intent);
                        } else {
                            if (!AdvertChecker.hasActiveAdvert(7)) {
                                intent.setClass(getActivity(), WebViewActivity.class);
                                intent.putExtra("type", 21);
                                startActivity(intent);
                            } else {
                                if (isShow) {
                                    intent.setClass(getActivity(), WebViewActivity.class);
                                    intent.putExtra("type", 21);
                                    startActivity(intent);
                                } else {
                                    intent.setClass(getActivity(), BuyVipActivity.class);
                                    intent.putExtra("VipInfo", info);
                                    startActivity(intent);
                                }
                            }
                        }
                    }
                }
                break;
            case R.id.menu_wallet:
                intent.setClass(getActivity(), WalletActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_favorable:
                intent.setClass(getActivity(), VoucherListActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_shopping:
                intent.setClass(getActivity(), GoodsWebViewActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_credit:
                intent.setClass(getActivity(), CreditWebViewActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_distance:
                intent.setClass(getActivity(), DistanceWebViewActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_activity:
                intent.setClass(getActivity(), CampaignActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_task:
                intent.setClass(getActivity(), MyTaskActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_invite:
                intent.setClass(getActivity(), RequestActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_setting:
                intent.setClass(getActivity(), SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_service:
                // WebViewActivity is also opened from the level label with type 21; only the type
                // extra differs between the two uses.
                intent.setClass(getActivity(), WebViewActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
        }
    }

    /**
     * Replies come from the RewardApi.queryZxCoin and BikeApi.getVipInfo calls made in onResume.
     * Returning false lets Handler.handleMessage run as well, and its default does nothing.
     */
    private Handler dataHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 20099:
                    VipInfo info = (VipInfo) msg.obj;
                    if (info != null) {
                        // Only a successful reply is cached, so the level click keeps using the
                        // last good copy when a later request fails.
                        if (info.isSussess()) {
                            MyApplication.prefs.put("vip_object", info);
                            // Type 1 gets a fixed label. For other types, with no active advert 8
                            // the user's type description is shown; with it active, a purchase
                            // prompt built around getTemplateMoney is shown.
                            if (info.getData().getType() == 1) {
                                levelText.setText("VIP1/年卡");
                            } else {
                                if (!AdvertChecker.hasActiveAdvert(8)) {
                                    levelText.setText(MyApplication.userBean.getTypeDesc());
                                } else {
                                    levelText.setText("只需" + info.getData().getTemplateMoney() + "元开通年会员");
                                }
                            }
                        }
                    }
                    break;
                case 20081:
                    ZXCoinBean zxCoinBean=(ZXCoinBean)msg.obj;
                    if (zxCoinBean != null) {
                        // Shows the count behind a fixed label.
                        zxCoinText.setText("金币："+zxCoinBean.getCount());
                    }
                    break;
            }
            return false;
        }
    });

    private BroadcastReceiver menuReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Actions are compared as strings, matching the two added to the filter in onCreate.
            if (action.equals("update_user_info")) {
                refreshUserInfo();
            } else if (action.equals("open_leftMenu")) {
                expandView.expand();
            }
        }
    };

    private void refreshUserInfo() {
        // With no loaded user, nothing on the panel changes.
        if (MyApplication.userBean != null) {

            ///Model - 头像
            String url = MyApplication.userBean.getHead();
            if (!TextUtils.isEmpty(url)) {

                // The view tag holds the URL of the last avatar request, so an unchanged URL is
                // not loaded again; the tag is cleared before each Glide load and set to the new
                // URL after it.
                if (avatarImage.getTag() != null) {

                    if (!avatarImage.getTag().toString().equals(url))  {

                        avatarImage.setTag(null);
                        Glide.with(getActivity())
                                .load(url)
                                .placeholder(R.mipmap.img_photo_start)
                                .into(avatarImage);
                        avatarImage.setTag(url);
                    }

                } else {

                    // No tag means no avatar has been requested yet, so this branch always loads.
                    avatarImage.setTag(null);
                    Glide.with(getActivity())
                            .load(url)
                            .placeholder(R.mipmap.img_photo_start)
                            .into(avatarImage);
                    avatarImage.setTag(url);
                }
            }

            // Model - 昵称/手机号码
            String nickName = MyApplication.userBean.getNickname();
            // A nickname is used if present; otherwise a non-empty mobile number is masked to its
            // first three and last four characters, so 12345678901 becomes 123****8901, which
            // needs at least four characters.
            if (TextUtils.isEmpty(nickName)) {
                String phone = MyApplication.userBean.getMobile();
                if (!TextUtils.isEmpty(phone))
                    phoneText.setText(phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4, phone.length()));
            } else
                phoneText.setText(nickName);


            // Icon - 余额
            balanceText.setText(AppUtils.formatNumber(MyApplication.userBean.getBalance()));

            // These four views are looked up on every refresh instead of being kept in fields.
            ImageView userType = (ImageView) rootView.findViewById(R.id.img_user_type);
            TextView authText = (TextView) rootView.findViewById(R.id.tv_lm_type);
            TextView distance = (TextView) rootView.findViewById(R.id.tv_lm_distance);
            TextView activity = (TextView) rootView.findViewById(R.id.tv_lm_activity);
            // Status 0 shows renzheng_no; any other value shows renzheng_yes.
            if (MyApplication.userBean.getStatus() == 0) {
                authText.setText(getString(R.string.renzheng_no));
            } else {
                authText.setText(getString(R.string.renzheng_yes));
            }
            // The type image is loaded on each refresh, without a placeholder.
            Glide.with(getActivity()).load(MyApplication.userBean.getTypeImage()).into(userType);

            creditText.setText(MyApplication.userBean.getPrestige() + "");
            distance.setText(AppUtils.formatNumber(MyApplication.userBean.getTotalKm()) + "");
            activity.setText(MyApplication.userBean.getActivityNum() + "");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both requests are skipped when no auth_token is stored, so the coin and level text keep
        // whatever they showed before.
        if (!TextUtils.isEmpty(MyApplication.prefs.getString("auth_token"))) {
            RewardApi.queryZxCoin(dataHandler);
            BikeApi.getVipInfo(dataHandler);
        }
    }

    @Override
    public void onDestroy() {
        // Paired with the registration in onCreate, on the same activity.
        getActivity().unregisterReceiver(menuReceiver);
        super.onDestroy();
    }

}
