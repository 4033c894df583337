/*
 * Shows the signed-in user's avatar, nickname or masked phone, certification state and VIP level,
 * and routes taps to editing or purchase screens. The displayed data comes from
 * MyApplication.userBean and a VipInfo cached in preferences. refreshUserInfo repaints the screen
 * whenever an "update_user_info" broadcast arrives. Nickname edits and avatar uploads go through
 * UserApi with the shared handler, which closes the progress dialog and reports the outcome.
 * Avatar changes follow a chain of activity results: a picked or captured image is sent to a crop
 * activity, and the cropped file is uploaded.
 */
package net.brarinex.easywalking.activity.user;

import android.os.Build;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.api.UserApi;
import net.brarinex.easywalking.activity.MBaseActivity;
import net.brarinex.easywalking.activity.certification.QualificationActivity;
import net.brarinex.easywalking.activity.vip.BuySuccessActivity;
import net.brarinex.easywalking.activity.vip.BuyVipActivity;
import net.brarinex.easywalking.activity.webview.WebViewActivity;
import net.brarinex.easywalking.application.MyApplication;
import net.brarinex.easywalking.been.HttpBaseBean;
import net.brarinex.easywalking.been.UploadFileBen;
import net.brarinex.easywalking.been.VipInfo;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.helper.gate.AdvertChecker;
import net.brarinex.easywalking.util.AppUtils;
import net.brarinex.easywalking.util.ImageUtil;
import net.brarinex.easywalking.util.Logger;
import net.brarinex.easywalking.util.PhotoPicker;
import net.brarinex.easywalking.view.CircleImageView;

public class UserInfoActivity extends MBaseActivity implements View.OnClickListener {
    private CircleImageView avatarView;
    private ImageView nextArrow, authIcon, levelIcon;
    private TextView phoneView, authStatusView, vipLevelView;
    /**
     * Holds the last nickname the user confirmed in the edit dialog. refreshUserInfo uses its own
     * local variable of the same name instead.
     */
    String nickname;
    /**
     * Reacts only to the "update_user_info" action. It is registered in onCreate and unregistered
     * in onDestroy, so its lifetime matches the activity's.
     */
    private BroadcastReceiver userInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("update_user_info")) {
                refreshUserInfo();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_userinfo);
        initViews();

        IntentFilter filter = new IntentFilter();
        filter.addAction("update_user_info");
        // The exported-state flag exists only from API 33, so older versions use the two-argument
        // registration. RECEIVER_NOT_EXPORTED keeps other apps from delivering this action here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(userInfoReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(userInfoReceiver, filter);
        }
    }

    private void initViews() {
        TextView headText = (TextView) findViewById(R.id.tv_head);
        avatarView = (CircleImageView) findViewById(R.id.au_image);
        phoneView = (TextView) findViewById(R.id.tv_au_phone);
        authStatusView = (TextView) findViewById(R.id.tv_au_rz);
        vipLevelView = (TextView) findViewById(R.id.tv_au_level);
        LinearLayout lin_back = (LinearLayout) findViewById(R.id.lin_back);
        nextArrow = (ImageView) findViewById(R.id.img_au_next1);
        authIcon = (ImageView) findViewById(R.id.img_au_rz);
        levelIcon = (ImageView) findViewById(R.id.img_au_level);

        // All five views share this activity's onClick, which dispatches on the view id.
        avatarView.setOnClickListener(this);
        authStatusView.setOnClickListener(this);
        lin_back.setOnClickListener(this);
        phoneView.setOnClickListener(this);
        vipLevelView.setOnClickListener(this);

        headText.setText(R.string.user_info);
    }

    private void refreshUserInfo() {
        // Does nothing while no user is loaded.
        if (MyApplication.userBean != null) {
            String avatar_url = MyApplication.userBean.getHead();
            // Skips loading when the URL is empty or the literal text "null", which leaves the
            // current image in place.
            if (!TextUtils.isEmpty(avatar_url) && !avatar_url.equals("null"))
                Glide.with(getApplicationContext()).load(avatar_url).placeholder(R.mipmap.img_photo_start).into(avatarView);

            String nickname = MyApplication.userBean.getNickname();

            // Without a nickname, the phone number is shown masked: the first three and last four
            // characters are kept, so 12345678901 becomes 123****8901.
            if (TextUtils.isEmpty(nickname)) {
                String phone = MyApplication.userBean.getMobile();
                if (!TextUtils.isEmpty(phone))
                    phoneView.setText(phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4, phone.length()));
            } else {
                phoneView.setText(nickname);
            }

            // Status 0 means not certified. Any other value shows the certified state, hides the
            // arrow and makes the text unclickable, so the tv_au_rz branch in onClick no longer
            // opens the qualification screen.
            if (MyApplication.userBean.getStatus() == 0) {
                authStatusView.setText(R.string.renzheng_no);
                authIcon.setImageDrawable(getResources().getDrawable(R.mipmap.no_rz));
            } else {
                authStatusView.setText(R.string.renzheng_yes);
                authIcon.setImageDrawable(getResources().getDrawable(R.mipmap.yes_rz));
                nextArrow.setVisibility(View.GONE);
                authStatusView.setClickable(false);
            }
            // A type of 1 shows the yearly VIP label. Otherwise the label is the user's type
            // description, unless advert 8 is active; in that case it offers the yearly plan at
            // the template price. With no cached VipInfo, the label is left unchanged.
            VipInfo vipInfo = (VipInfo) MyApplication.prefs.getObject("vip_object", VipInfo.class);
            if (vipInfo != null) {
                if (vipInfo.getData().getType() == 1) {
                    vipLevelView.setText("VIP1/年卡");
                } else {
                    if (!AdvertChecker.hasActiveAdvert(8)) {
                        vipLevelView.setText(MyApplication.userBean.getTypeDesc());
                    } else {
                        vipLevelView.setText("只需" + vipInfo.getData().getTemplateMoney() + "元开通年会员");
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_back:
                finish();
                break;
            case R.id.au_image:
                PhotoPicker.showChooser(this);
                break;
            case R.id.tv_au_phone:
                // Opens a nickname dialog prefilled with whatever the name line currently shows,
                // with the cursor placed after the last character.
                LayoutInflater inflater = getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.set_name, null);
                final Dialog nameDialog = new Dialog(this);
                nameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                nameDialog.setContentView(dialogView);
                nameDialog.show();

                final EditText nicknameEdit = (EditText) dialogView.findViewById(R.id.et_setName);
                nicknameEdit.setText(phoneView.getText().toString().trim());
                nicknameEdit.setSelection(phoneView.getText().toString().trim().length());
                TextView confirmText = (TextView) dialogView.findViewById(R.id.tv_confirm);
                TextView cancleText = (TextView) dialogView.findViewById(R.id.tv_cancle);

                confirmText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The trimmed text must be non-empty and pass isChineseOrLetter. Only then
                        // is the dialog closed, progress shown and the update sent, with handler's
                        // SET_NIK_NAME_SUCCESS case reporting the server's answer.
                        nickname = nicknameEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(nickname)) {
                            showLongToast(getString(R.string.please_print_your_nickname));
                        } else {
                            if (!AppUtils.isChineseOrLetter(nickname)) {
                                showLongToast(getString(R.string.name_can_only_be_chinese_or_letter));
                            } else {
                                nameDialog.dismiss();
                                showProgress(getString(R.string.refreshing_nickname));
                                UserApi.updateNickname(nickname, handler);
                            }
                        }
                    }
                });
                cancleText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nameDialog.dismiss();
                    }
                });
                break;
            case R.id.tv_au_rz:
                openActivity(getApplicationContext(), QualificationActivity.class);
                break;
            case R.id.tv_au_level:
                Intent mIntent = new Intent();
                // VIP routing works as follows. With no cached VipInfo, nothing opens. Type 1
                // opens BuySuccessActivity with the info and returns. Otherwise nothing happens
                // unless advert 8 is active. In that case, the type 21 web page opens when advert
                // 7 is inactive or the is_show_vip flag is set. BuyVipActivity opens only when
                // advert 7 is active and the flag is false.
                boolean isShowVipAdvert = MyApplication.prefs.getBoolean("is_show_vip");
                VipInfo vipInfo = (VipInfo) MyApplication.prefs.getObject("vip_object", VipInfo.class);
                if (vipInfo != null) {
                    if (vipInfo.getData().getType() == 1) {
                        mIntent.setClass(context, BuySuccessActivity.class);
                        mIntent.putExtra("VipInfo", vipInfo);
                        startActivity(mIntent);
                        return;
                    }
                    if (AdvertChecker.hasActiveAdvert(8)) {
                        if (!AdvertChecker.hasActiveAdvert(7)) {
                            mIntent.setClass(context, WebViewActivity.class);
                            mIntent.putExtra("type", 21);
                            startActivity(mIntent);
                        } else if (isShowVipAdvert) {
                            mIntent.setClass(context, WebViewActivity.class);
                            mIntent.putExtra("type", 21);
                            startActivity(mIntent);
                        } else {
                            mIntent.setClass(context, BuyVipActivity.class);
                            mIntent.putExtra("VipInfo", vipInfo);
                            startActivity(mIntent);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri;
        switch (requestCode) {
            // Request code 160 delivers a chosen image's Uri in data, which goes straight to the
            // crop step. A null data means nothing was returned, so nothing is cropped.
            case 160:
                if (null != data)
                    cropImage(data.getData());
                break;
            case 161://手机拍照
                // Request code 161 reads the capture from PhotoPicker.picturesFile and crops it
                // only when the result was RESULT_OK and the file exists.
                if (resultCode == RESULT_OK) {
                    File picture = new File(PhotoPicker.picturesFile);
                    if (picture.isFile()) {
                        uri = Uri.fromFile(picture);
                        cropImage(uri);
                    }
                }
                break;
            case 162:

                // Request code 162 is the crop result started by cropImage. The cropped file at
                // PhotoPicker.cropFile is uploaded whenever it exists, behind a progress dialog
                // that handler later closes.
                File cropFile = new File(PhotoPicker.cropFile);
                // 查看图片最终的大小
                Logger.log(ImageUtil.formatFileSize(cropFile.length()) + "_____________");
                if (cropFile.isFile()) {
                    showProgress(getString(R.string.head_icon_uploading));
                    UserApi.uploadAvatar("user/head/picupload", cropFile, handler);
                }
                break;
        }
    }

    /**
     * Asks the system crop activity for a square 100 by 100 crop. The result is written to
     * PhotoPicker.cropFile rather than returned in the intent, and it arrives back under request
     * code 162.
     */
    public void cropImage(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("output", Uri.fromFile(new File(PhotoPicker.cropFile)));
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1); // 宽高的比例，这里是方形截图，所以是1:1
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 100);
        intent.putExtra("outputY", 100);
        intent.putExtra("return-data", false);
        startActivityForResult(intent, 162);
    }

    /**
     * Every message first dismisses the progress dialog, because both the nickname update and the
     * avatar upload show one before their request starts. A null result object produces no toast,
     * and an unsuccessful one shows the server's message.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            dismissProgress();
            switch (msg.what) {
                case HandlerConstant.REQUST_ERROR:
                    showLongToast(getString(R.string.http_error));
                    break;
                case HandlerConstant.SET_NIK_NAME_SUCCESS:
                    HttpBaseBean bean = (HttpBaseBean) msg.obj;
                    if (bean != null) {
                        if (bean.isSussess()) {
                            // After a successful nickname change or avatar upload, this runs the
                            // same attachContext(context) call that onResume makes, before the
                            // success toast.
                            attachContext(context);
                            showLongToast(getString(R.string.set_nickname_success));
                        } else {
                            showLongToast(bean.getMsg());
                        }
                    }
                    break;
                case HandlerConstant.UPLOAD_HEAD_SUCCESS:
                    UploadFileBen ben = (UploadFileBen) msg.obj;
                    if (ben != null) {
                        if (ben.isSussess()) {
                            attachContext(context);
                            showLongToast(getString(R.string.head_icon_upload_success));
                        } else {
                            showLongToast(ben.getMsg());
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, not only on the first start.
        attachContext(context);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver from onCreate; registering and unregistering must stay paired.
        // It also passes handler to removeHandlerCallbacks.
        unregisterReceiver(userInfoReceiver);
        removeHandlerCallbacks(handler);
    }
}
