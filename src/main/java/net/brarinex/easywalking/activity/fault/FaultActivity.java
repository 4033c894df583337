/*
 * Lets a user send a repair report for a code, with one or more checked repair items, an optional
 * remark and an optional photo, all submitted through BikeRepairApi.reportBikeRepair. The code
 * arrives as the "code" intent extra or from a CaptureActivity scan. The fields code, repairItems
 * and photoFile carry state between the click, result and checkbox callbacks, and submit reads all
 * three. A picked photo is first resolved to a file path, then decoded, shrunk and rewritten to
 * PhotoPicker.newPhotoFile by a delayed task on handler. The same handler receives the network
 * reply, clears the progress indicator and on success shows a dialog whose button deletes the
 * rewritten copy and closes the screen.
 */
package net.brarinex.easywalking.activity.fault;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zbar.lib.CaptureActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.api.BikeRepairApi;
import net.brarinex.easywalking.activity.MBaseActivity;
import net.brarinex.easywalking.been.FaultLottery;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.util.AppUtils;
import net.brarinex.easywalking.util.ImageUtil;
import net.brarinex.easywalking.util.PhotoPicker;
import net.brarinex.easywalking.view.ClickTextView;
import net.brarinex.easywalking.view.MessageDialog;

/**
 * 故障反馈界面
 */
public class FaultActivity extends MBaseActivity implements OnClickListener, OnCheckedChangeListener {

    /**
     * Seven cells that each show one character of code, filled by showCodeDigits.
     */
    private TextView firstCodeView, secondCodeView, thirdCodeView, fourthCodeView,
            fifthCodeView, sixthCodeView, seventhCodeView;
    /**
     * scanLayout and codeLayout swap places: once a non-empty code is shown, codeLayout becomes
     * visible and scanLayout is hidden. Tapping either one opens the scanner.
     */
    private RelativeLayout scanLayout;
    private LinearLayout codeLayout;
    /**
     * Code being reported. It is set from the launching intent's "code" extra and then replaced by
     * each scan result. Submit refuses to go on while it is null or empty.
     */
    private String code;
    /**
     * Labels of the checked repair items, in the order they were checked, which is also the order
     * they are joined at submit. Checking a box adds one entry and unchecking removes the first
     * equal one.
     */
    private List<String> repairItems = new ArrayList<>();
    private EditText contentEdit;
    private ImageView photoView, takePhotoView;
    /**
     * Kept in a field so that the dialog's own button listener can dismiss it.
     */
    private MessageDialog messageDialog;
    /**
     * Photo sent with the report. It is null until one is picked, and submit accepts null. It
     * points at the picked original until the delayed task in loadPhoto replaces it with the
     * rewritten copy.
     */
    private File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before setContentView, since a window feature can no longer be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens, even though contentEdit can take
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_fault);
        initViews();
    }

    private void initViews() {
        ScrollView scrollView = (ScrollView) findViewById(R.id.sc_af);
        scrollView.smoothScrollTo(0, 20);
        LinearLayout backLayout = (LinearLayout) findViewById(R.id.lin_back);
        TextView titleView = (TextView) findViewById(R.id.tv_head);
        scanLayout = (RelativeLayout) findViewById(R.id.rel_af_scan);
        titleView.setText(R.string.leftmenu_prepare);
        codeLayout = (LinearLayout) findViewById(R.id.lin_af_code);
        firstCodeView = (TextView) findViewById(R.id.tv_ar_t1);
        secondCodeView = (TextView) findViewById(R.id.tv_ar_t2);
        thirdCodeView = (TextView) findViewById(R.id.tv_ar_t3);
        fourthCodeView = (TextView) findViewById(R.id.tv_ar_t4);
        fifthCodeView = (TextView) findViewById(R.id.tv_ar_t5);
        sixthCodeView = (TextView) findViewById(R.id.tv_ar_t6);
        seventhCodeView = (TextView) findViewById(R.id.tv_ar_t7);
        takePhotoView = (ImageView) findViewById(R.id.img_take_photo);
        RelativeLayout photoLayout = (RelativeLayout) findViewById(R.id.rel_af_phone);
        photoView = (ImageView) findViewById(R.id.img_af);
        contentEdit = (EditText) findViewById(R.id.et_af_content);
        CheckBox checkBox1 = (CheckBox) findViewById(R.id.checkbox_prepare_1);
        CheckBox checkBox2 = (CheckBox) findViewById(R.id.checkbox_prepare_2);
        CheckBox checkBox3 = (CheckBox) findViewById(R.id.checkbox_prepare_3);
        CheckBox checkBox4 = (CheckBox) findViewById(R.id.checkbox_prepare_4);
        CheckBox checkBox5 = (CheckBox) findViewById(R.id.checkbox_prepare_5);
        CheckBox checkBox6 = (CheckBox) findViewById(R.id.checkbox_prepare_6);
        CheckBox checkBox7 = (CheckBox) findViewById(R.id.checkbox_prepare_7);
        CheckBox checkBox8 = (CheckBox) findViewById(R.id.checkbox_prepare_8);
        CheckBox checkBox9 = (CheckBox) findViewById(R.id.checkbox_prepare_9);
        CheckBox checkBox10 = (CheckBox) findViewById(R.id.checkbox_prepare_10);
        CheckBox checkBox11 = (CheckBox) findViewById(R.id.checkbox_prepare_11);
        CheckBox checkBox12 = (CheckBox) findViewById(R.id.checkbox_prepare_12);
        CheckBox checkBox13 = (CheckBox) findViewById(R.id.checkbox_prepare_13);
        CheckBox checkBox14 = (CheckBox) findViewById(R.id.checkbox_prepare_14);
        CheckBox checkBox15 = (CheckBox) findViewById(R.id.checkbox_prepare_15);
        CheckBox checkBox16 = (CheckBox) findViewById(R.id.checkbox_prepare_16);
        checkBox1.setOnCheckedChangeListener(this);
        checkBox2.setOnCheckedChangeListener(this);
        checkBox3.setOnCheckedChangeListener(this);
        checkBox4.setOnCheckedChangeListener(this);
        checkBox5.setOnCheckedChangeListener(this);
        checkBox6.setOnCheckedChangeListener(this);
        checkBox7.setOnCheckedChangeListener(this);
        checkBox8.setOnCheckedChangeListener(this);
        checkBox9.setOnCheckedChangeListener(this);
        checkBox10.setOnCheckedChangeListener(this);
        checkBox11.setOnCheckedChangeListener(this);
        checkBox12.setOnCheckedChangeListener(this);
        checkBox13.setOnCheckedChangeListener(this);
        checkBox14.setOnCheckedChangeListener(this);
        checkBox15.setOnCheckedChangeListener(this);
        // All sixteen checkboxes share onCheckedChanged, which takes each box's own label text as
        // its repair item.
        checkBox16.setOnCheckedChangeListener(this);

        ClickTextView submitBtn = (ClickTextView) findViewById(R.id.button_prepare_submit);
        submitBtn.setOnClickListener(this);
        codeLayout.setOnClickListener(this);
        photoLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        scanLayout.setOnClickListener(this);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This watcher only warns: at 140 characters or more a toast appears on every
                // edit. The watcher itself neither cuts the text nor blocks submit.
                int length = s.toString().length();
                if (length >= 140) {
                    showLongToast(getString(R.string.beyond_text_limit));
                }
            }
        });
        // The launching intent may already carry a code. If it does not, code stays null and the
        // layouts stay as inflated.
        code = getIntent().getStringExtra("code");
        showCodeDigits();
    }

    @Override
    public void onClick(View v) {
        // Clicks refused by AppUtils.isClickAllowed are dropped entirely. The scanner intent is
        // built on every click but launched only by the two scan targets, and its result comes
        // back under request code 1.
        if (AppUtils.isClickAllowed()) {
            Intent intent = new Intent(getApplicationContext(),
                    CaptureActivity.class);
            intent.putExtra("type", 2);
            switch (v.getId()) {
                case R.id.lin_back:
                    finish();
                    break;
                case R.id.rel_af_scan:
                    startActivityForResult(intent, 1);
                    break;
                case R.id.lin_af_code:
                    startActivityForResult(intent, 1);
                    break;
                case R.id.rel_af_phone:
                    PhotoPicker.showChooser(this);
                    break;
                case R.id.button_prepare_submit:
                    // Checks run in this order: code, at least one repair item, then the trimmed
                    // remark through AppUtils.isInvalidRemark. The first failure shows a toast and
                    // stops. An empty remark goes through that check like any other.
                    if (TextUtils.isEmpty(code)) {
                        showLongToast(getString(R.string.please_print_number_or_scan_code));
                        return;
                    }
                    if (repairItems.size() < 1) {
                        showLongToast(getString(R.string.please_choose_repair_item));
                        return;
                    }
                    // Joins the items with a trailing comma that the substring below drops. For
                    // example, [Brake, Bell] builds "Brake,Bell," and sends "Brake,Bell". The size
                    // check above guarantees there is at least one comma to drop.
                    StringBuffer itemStr = new StringBuffer();
                    for (int i = 0; i < repairItems.size(); i++) {
                        String subItem = repairItems.get(i);
                        itemStr.append(subItem + ",");
                    }
                    String content = contentEdit.getText().toString().trim();
                    if (AppUtils.isInvalidRemark(content)) {
                        showLongToast(getString(R.string.remark_rule));
                        return;
                    }
                    // handler dismisses this indicator when any reply message arrives.
                    showProgress(getString(R.string.data_commiting));
                    BikeRepairApi.reportBikeRepair(code, itemStr.toString().substring(0, itemStr.toString().length() - 1), content, photoFile, handler);
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the scanner reply. 160 carries an image Uri in data that is resolved
        // to a file path, and 161 loads the file at PhotoPicker.picturesFile.
        switch (requestCode) {
            case 160:
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        String[] proj = {MediaStore.Images.Media.DATA};

                        Cursor actualImageCursor = null;

                        if (proj != null) {
                            // A content Uri is queried directly. Any other scheme is first turned
                            // into a queryable Uri by ImageUtil.resolveMediaUri.
                            if (uri.getScheme().equals("content")) {
                                actualImageCursor = getContentResolver().query(uri, null, null, null, null);

                            } else {
                                actualImageCursor = getContentResolver().query(ImageUtil.resolveMediaUri(this, uri), null, null, null, null);
                            }

                            if (actualImageCursor != null) {
                                String actualImagePath = null;
                                try {
                                    // The file path is read from the MediaStore DATA column of the
                                    // first row. A missing column (index -1) or an empty cursor
                                    // leaves the path null, which ends in the not-found toast. The
                                    // cursor is closed whether or not reading succeeds.
                                    int columnIndex = actualImageCursor.getColumnIndex(proj[0]);
                                    if (actualImageCursor.moveToFirst() && columnIndex >= 0) {
                                        actualImagePath = actualImageCursor.getString(columnIndex);
                                    }
                                } finally {
                                    actualImageCursor.close();
                                }
                                if (actualImagePath != null) {
                                    loadPhoto(actualImagePath);
                                } else {
                                    showLongToast(getString(R.string.cannot_find_pic_address));
                                }
                            } else {
                                showLongToast(getString(R.string.cannot_find_pic_address));
                            }
                        }
                    }
                }
                break;
            case 161:
                if (resultCode == Activity.RESULT_OK) {
                    // Only a RESULT_OK reply is used; a cancelled request leaves the current photo
                    // unchanged.
                    loadPhoto(PhotoPicker.picturesFile);
                }
                break;
            case 1:
                if (data != null) {
                    // A result without a "code" extra sets code to null. showCodeDigits then
                    // changes nothing on screen, but submit asks for a code again.
                    code = data.getStringExtra("code");
                    showCodeDigits();
                }
                break;
        }
    }

    /**
     * Shows the first seven characters; a shorter code leaves the later digits blank. Characters
     * past the seventh are not shown but are still submitted.
     */
    private void showCodeDigits() {
        try {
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

    private void loadPhoto(final String path) {
        try {

            photoFile = new File(path);
            // The synchronous part only checks that the path names a regular file. A missing file
            // shows a toast and nothing is posted.
            if (!photoFile.isFile()) {
                showLongToast(getString(R.string.pic_not_exist_choose_retry));
            } else {
                // Posted on handler, so decoding and writing run on the main thread 200 ms
                // later, on the same handler that receives the network replies.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Decodes with ImageUtil.decodeSampledBitmap at factor 2, then shrinks
                        // further through compressBitmap. A null decode skips the write and the
                        // preview, and photoFile keeps the picked path.
                        photoBitmap = ImageUtil.decodeSampledBitmap(path, 2);
                        if (photoBitmap != null) {
                            photoBitmap = ImageUtil.compressBitmap(photoBitmap);
                            BufferedOutputStream bos = null;
                            try {
                                // The shrunk bitmap is written as a JPEG at quality 100 over
                                // PhotoPicker.newPhotoFile, and photoFile switches to that copy,
                                // which is what gets uploaded. bos is nulled after a normal close
                                // so the finally block closes it only when the write failed
                                // partway.
                                photoFile = new File(PhotoPicker.newPhotoFile);


                                bos = new BufferedOutputStream(new FileOutputStream(photoFile));
                                photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                                bos.flush();
                                bos.close();
                                bos = null;
                            } catch (IOException e) {
                                // On a write failure the preview below is still shown and
                                // photoFile falls back to the picked original.
                                photoFile = new File(path);
                                dismissProgress();
                                e.printStackTrace();
                            } finally {
                                if (bos != null) {
                                    try {
                                        bos.close();
                                    } catch (IOException ignored) {
                                    }
                                }
                            }
                            photoView.setImageBitmap(photoBitmap);
                            photoView.setVisibility(View.VISIBLE);
                            takePhotoView.setVisibility(View.GONE);
                        }
                    }
                }, 200);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the BikeRepairApi reply and also runs loadPhoto's delayed task.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dismissed for every message, whatever its what value, so the indicator shown at
            // submit ends on error and on success alike.
            dismissProgress();
            switch (msg.what) {
                case HandlerConstant.REQUST_ERROR:
                    showLongToast(getString(R.string.http_error));
                    break;
                case HandlerConstant.FAULT_SUCCESS:
                    // A null result object ends with nothing more than the dismissed progress. A
                    // non-success result shows the server's message and keeps the screen open for
                    // another try.
                    FaultLottery faultLottery = (FaultLottery) msg.obj;
                    if (faultLottery != null) {
                        if (faultLottery.isSussess()) {

                            // 显示对话框
                            messageDialog = new MessageDialog(FaultActivity.this,
                                    getString(R.string.prepared_success),
                                    getString(R.string.confirm), null, new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    messageDialog.dismiss();
                                    // Deletes the compressed copy before leaving; a picked
                                    // original is kept.
                                    if (photoFile != null && photoFile.isFile()
                                            && photoFile.getPath().equals(PhotoPicker.newPhotoFile))
                                        photoFile.delete();
                                    finish();
                                }
                            }, null);
                            messageDialog.show();
                        } else {
                            showLongToast(faultLottery.getMsg());
                        }
                    }

                    break;

            }
        }
    };

    /**
     * Removes only the first entry equal to item, matched exactly and case-sensitively against the
     * already trimmed label. No match leaves the list unchanged.
     */
    private void removeRepairItem(String item) {
        for (int i = 0; i < repairItems.size(); i++) {
            String subStr = repairItems.get(i);
            if (subStr.equals(item)) {
                repairItems.remove(i);
                break;
            }
        }
    }

    /**
     * Current preview bitmap. Each load replaces it, and onDestroy recycles the last one.
     */
    Bitmap photoBitmap = null;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The trimmed checkbox label is the repair item itself, so that text is what the report
        // carries. Every case does the same add-or-remove, and ids not listed are ignored. For
        // example, checking box 3 and then box 1 gives a list ordered box 3, box 1.
        String text = buttonView.getText().toString().trim();

        switch (buttonView.getId()) {
            case R.id.checkbox_prepare_1:
                if (isChecked)
                    repairItems.add(text);
                else
                    removeRepairItem(text);
                break;
            case R.id.checkbox_prepare_2:
                if (isChecked)
                    repairItems.add(text);
                else {
                    removeRepairItem(text);
                }
                break;
            case R.id.checkbox_prepare_3:
                if (isChecked)
                    repairItems.add(text);
                else
                    removeRepairItem(text);
                break;
            case R.id.checkbox_prepare_4:
                if (isChecked)
                    repairItems.add(text);
                else
                    removeRepairItem(text);
                break;
            case R.id.checkbox_prepare_5:
                if (isChecked)
                    repairItems.add(text);
                else
                    removeRepairItem(text);
                break;
            case R.id.checkbox_prepare_6:
                if (isChecked)
                    repairItems.add(text);
                else
                    removeRepairItem(text);
                break;
            case R.id.checkbox_prepare_7:
                if (isChecked)
                    repairItems.add(text);
                else
                    removeRepairItem(text);
                break;
            case R.id.checkbox_prepare_8:
                if (isChecked)
                    repairItems.add(text);
                else
                    removeRepairItem(text);
                break;
            case R.id.checkbox_prepare_9:
                if (isChecked)
                    repairItems.add(text);
                else
                    removeRepairItem(text);
                break;
            case R.id.checkbox_prepare_10:
                if (isChecked)
                    repairItems.add(text);
                else
                    removeRepairItem(text);
                break;
            case R.id.checkbox_prepare_11:
                if (isChecked)
                    repairItems.add(text);
                else
                    removeRepairItem(text);
                break;
            case R.id.checkbox_prepare_12:
                if (isChecked)
                    repairItems.add(text);
                else
                    removeRepairItem(text);
                break;
            case R.id.checkbox_prepare_13:
                if (isChecked)
                    repairItems.add(text);
                else
                    removeRepairItem(text);
                break;
            case R.id.checkbox_prepare_14:
                if (isChecked)
                    repairItems.add(text);
                else
                    removeRepairItem(text);
                break;
            case R.id.checkbox_prepare_15:
                if (isChecked)
                    repairItems.add(text);
                else
                    removeRepairItem(text);
                break;
            case R.id.checkbox_prepare_16:
                if (isChecked)
                    repairItems.add(text);
                else
                    removeRepairItem(text);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Recycles the preview bitmap before the activity goes. handler is passed to
        // removeHandlerCallbacks before super.onDestroy.
        if (photoBitmap != null) {
            photoBitmap.recycle();
            photoBitmap = null;
        }
        removeHandlerCallbacks(handler);
        super.onDestroy();
    }

}
