/*
 * Lets a user send a report for a scanned code, with one required photo and a required remark,
 * uploaded by ErrorReportApi.uploadErrorReport. The code comes only from a CaptureActivity scan,
 * and every picked image goes through a square crop before it can be used. onActivityResult chains
 * these steps: an image arriving under 160 or 161 is passed to cropPhoto, whose reply under 162
 * sets photoFile and the preview. handler receives the upload reply and closes the screen on
 * success.
 */
package net.brarinex.easywalking.activity.fault;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zbar.lib.CaptureActivity;

import java.io.File;
import java.io.FileInputStream;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.api.ErrorReportApi;
import net.brarinex.easywalking.activity.MBaseActivity;
import net.brarinex.easywalking.been.HttpBaseBean;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.util.AppUtils;
import net.brarinex.easywalking.util.PhotoPicker;
import net.brarinex.easywalking.view.ClickTextView;

/**
 * 上报界面
 */
public class ReportActivity extends MBaseActivity implements OnClickListener {
    /**
     * Seven cells that each show one character of the scanned code.
     */
    private TextView firstCodeView, secondCodeView, thirdCodeView, fourthCodeView,
            fifthCodeView, sixthCodeView, seventhCodeView;
    /**
     * Placeholder that opens the picker. It is hidden once a cropped photo is shown, and after
     * that photoView itself opens the picker.
     */
    private LinearLayout photoLayout;
    private ImageView photoView;
    private RelativeLayout scanLayout;
    private LinearLayout codeLayout;
    /**
     * Set only from a successful crop result; submit refuses to go on while it is null.
     */
    private File photoFile;
    private EditText contentEdit;
    /**
     * Set only by a scan result. It stays null until then, and submit rejects null.
     */
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate but still before setContentView, which is the point after
        // which a window feature can no longer be requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_report);
        initViews();
    }


    private void initViews() {
        TextView titleView = (TextView) findViewById(R.id.tv_head);
        titleView.setText(R.string.report);
        ScrollView scrollView = (ScrollView) findViewById(R.id.sc);
        scrollView.smoothScrollTo(0, 20);
        codeLayout = (LinearLayout) findViewById(R.id.lin_ar_code);
        scanLayout = (RelativeLayout) findViewById(R.id.rel_ar_scan);
        photoLayout = (LinearLayout) findViewById(R.id.lin_ar_photo);
        photoView = (ImageView) findViewById(R.id.img_ar_photo);
        contentEdit = (EditText) findViewById(R.id.et_ar_content);
        ClickTextView submitBtn = (ClickTextView) findViewById(R.id.btn_ar_submit);
        firstCodeView = (TextView) findViewById(R.id.tv_ar_t1);
        secondCodeView = (TextView) findViewById(R.id.tv_ar_t2);
        thirdCodeView = (TextView) findViewById(R.id.tv_ar_t3);
        fourthCodeView = (TextView) findViewById(R.id.tv_ar_t4);
        fifthCodeView = (TextView) findViewById(R.id.tv_ar_t5);
        sixthCodeView = (TextView) findViewById(R.id.tv_ar_t6);
        seventhCodeView = (TextView) findViewById(R.id.tv_ar_t7);
        // Final so the watcher below can update it.
        final TextView numView = (TextView) findViewById(R.id.tv_ar_num);

        findViewById(R.id.lin_back).setOnClickListener(this);
        scanLayout.setOnClickListener(this);
        codeLayout.setOnClickListener(this);
        photoLayout.setOnClickListener(this);
        photoView.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        contentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, 145 characters shows "145/140" in red, while 140 or fewer use the
                // gray color. The counter only signals; this watcher does not trim the text.
                int length = s.toString().length();
                numView.setText(length + "/140");
                if (length <= 140) {
                    numView.setTextColor(getResources().getColor(R.color.qian_gray_two));
                } else {
                    numView.setTextColor(getResources().getColor(R.color.red));
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Clicks refused by AppUtils.isClickAllowed do nothing. The scanner intent is built on
        // every click, but only the two scan targets launch it, and its result returns under
        // request code 1.
        if (AppUtils.isClickAllowed()) {
            Intent intent = new Intent(getApplicationContext(),
                    CaptureActivity.class);
            intent.putExtra("type", 1);
            switch (v.getId()) {
                case R.id.lin_back:
                    finish();
                    break;
                case R.id.rel_ar_scan:
                    startActivityForResult(intent, 1);
                    break;
                case R.id.lin_ar_code:
                    startActivityForResult(intent, 1);
                    break;
                case R.id.lin_ar_photo:
                    PhotoPicker.showChooser(this);
                    break;
                case R.id.img_ar_photo:
                    PhotoPicker.showChooser(this);
                    break;
                case R.id.btn_ar_submit:
                    // Checks run in this order: code, photo, non-empty trimmed content, then
                    // AppUtils.isInvalidRemark. The first failure shows a toast and stops.
                    // Whitespace-only text counts as empty because of the trim.
                    String content = contentEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(code)) {
                        showLongToast(getString(R.string.please_print_number_or_scan_code));
                        return;
                    }
                    if (photoFile == null) {
                        showLongToast(getString(R.string.please_choose_report_picture));
                        return;
                    }
                    if (TextUtils.isEmpty(content)) {
                        showLongToast(getString(R.string.please_print_report_content));
                        return;
                    }
                    if (AppUtils.isInvalidRemark(content)) {
                        showLongToast(getString(R.string.remark_rule));
                        return;
                    }

                    // handler dismisses this indicator on any reply.
                    showProgress(getString(R.string.data_commiting));
                    ErrorReportApi.uploadErrorReport(photoFile, code, content, handler);
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (data != null) {
                    // A result without a "code" extra sets code to null. The digits already shown
                    // stay, but submit asks for a code again.
                    code = data.getStringExtra("code");
                    try {
                        // Same seven-character rule as the digit views. A shorter code leaves the
                        // later digits blank.
                        if (!TextUtils.isEmpty(code)) {
                            codeLayout.setVisibility(View.VISIBLE);
                            scanLayout.setVisibility(View.GONE);
                            firstCodeView.setText(AppUtils.codeChar(code, 0));
                            secondCodeView.setText(AppUtils.codeChar(code, 1));
                            thirdCodeView.setText(AppUtils.codeChar(code, 2));
                            fourthCodeView.setText(AppUtils.codeChar(code, 3));
                            fifthCodeView.setText(AppUtils.codeChar(code, 4));
                            sixthCodeView.setText(AppUtils.codeChar(code, 5));
                            seventhCodeView.setText(AppUtils.codeChar(code, 6));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 160:
                if (data != null) {
                    // The returned image Uri is not used directly; it is cropped first.
                    cropPhoto(data.getData());
                }
                break;
            case 161:
                if (resultCode == Activity.RESULT_OK) {
                    File picture = new File(PhotoPicker.picturesFile);
                    // The crop starts only if a RESULT_OK reply left a file at
                    // PhotoPicker.picturesFile.
                    if (picture.isFile()) {
                        cropPhoto(Uri.fromFile(picture));
                    }
                }
                break;
            case 162:
                // photoFile is set only when the crop returned OK and wrote its file.
                File cropped = new File(PhotoPicker.cropFile);
                if (resultCode == Activity.RESULT_OK && cropped.isFile()) {
                    photoFile = cropped;
                    try {
                        // The preview is decoded from the same file that will be uploaded. An
                        // exception here is only printed, and photoFile stays set even if no
                        // preview appears.
                        FileInputStream fis = new FileInputStream(PhotoPicker.cropFile);
                        photoBitmap = BitmapFactory.decodeStream(fis);
                        photoView.setImageBitmap(photoBitmap);
                        photoView.setVisibility(View.VISIBLE);
                        photoLayout.setVisibility(View.GONE);
                        fis.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Starts a crop activity that writes its output to PhotoPicker.cropFile as a 1:1 square scaled
     * to 400 by 400. return-data false makes the result arrive as that file rather than as a
     * bitmap in the reply, which is why request 162 reads the file.
     */
    public void cropPhoto(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("output", Uri.fromFile(new File(PhotoPicker.cropFile)));
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 400);
        intent.putExtra("return-data", false);
        startActivityForResult(intent, 162);
    }

    /**
     * Preview from the last crop; each crop replaces it, and onDestroy recycles the last one.
     */
    Bitmap photoBitmap = null;

    @Override
    protected void onDestroy() {
        // Recycles the preview and drops pending handler callbacks before super.onDestroy tears
        // the activity down.
        if (photoBitmap != null) {
            photoBitmap.recycle();
            photoBitmap = null;
        }
        removeHandlerCallbacks(handler);
        super.onDestroy();
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dismissed for every message so the indicator ends on error and on success alike.
            dismissProgress();
            switch (msg.what) {
                case HandlerConstant.REQUST_ERROR:
                    showLongToast(getString(R.string.http_error));
                    break;
                case HandlerConstant.UPLOAD_REPORT_SUCCESS:
                    // Success shows a toast and closes the screen. A non-success reply shows the
                    // server message and keeps the screen open, and a null object does nothing
                    // more.
                    HttpBaseBean reportBean = (HttpBaseBean) msg.obj;
                    if (reportBean != null) {
                        if (reportBean.isSussess()) {
                            showLongToast(getString(R.string.report_success));
                            finish();
                        } else {
                            showLongToast(reportBean.getMsg());
                        }
                    }
                    break;
            }
        }
    };

}
