/*
 * Runs a campus certification form where the user picks a school from a drop-down list, types a
 * name and student ID, and attaches two photos. Gallery or camera results arrive in
 * onActivityResult and go to loadPhoto. loadPhoto decodes and re-saves each photo, then shows it
 * on the side that currentSide selects. Each side's close icon being visible is what marks that
 * side as holding a photo. After every change, refreshSubmitButton reads those icons and the three
 * text fields to enable or disable the submit card.
 */
package net.brarinex.easywalking.activity.certification;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.activity.MBaseActivity;
import net.brarinex.easywalking.adapter.SchoolListAdapter;
import net.brarinex.easywalking.util.ImageUtil;
import net.brarinex.easywalking.util.PhotoPicker;
import net.brarinex.easywalking.view.ClickCardView;
import net.brarinex.easywalking.view.ClickImageView;
import net.brarinex.easywalking.view.ExpandView;
import net.brarinex.easywalking.view.OvalImageViews;

public class SchoolCerActivity extends MBaseActivity implements View.OnClickListener{

    // 0：左侧照片，1：右侧照片
    private int currentSide = 0;
    private RelativeLayout schoolLayout;
    private TextView schoolText;
    private ImageView arrowImage;
    private OvalImageViews leftImage , rightImage;
    /**
     * Each close icon stays GONE while its side is empty; onClick, loadPhoto and
     * refreshSubmitButton all read this visibility as the per-side photo state.
     */
    private ClickImageView leftCloseImage , rightCloseImage;
    private EditText nameEdit , stuIdEdit;
    private ClickCardView certificationCard;
    private TextView submitText;

    /**
     * Created while the activity is constructed, so it runs posted work on the main thread; it
     * serves only as a postDelayed target for loadPhoto.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * Holds the most recent decoded photo, written inside loadPhoto's posted task and recycled in
     * onDestroy.
     */
    Bitmap currentBitmap = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because a window feature cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_school);
        initViews();
    }

    /**
     * Binds every view and listener, then sets the initial submit state; it must run after
     * setContentView or findViewById finds nothing.
     */
    private void initViews(){
        ((TextView)findViewById(R.id.tv_head)).setText(R.string.Campus_certification);
        schoolLayout = (RelativeLayout) findViewById(R.id.rel_as_school);
        schoolText = (TextView) findViewById(R.id.tv_as_school);
        arrowImage = (ImageView) findViewById(R.id.img_as_la);
        leftImage = (OvalImageViews) findViewById(R.id.img_as_left);
        rightImage = (OvalImageViews) findViewById(R.id.img_as_right);
        leftCloseImage = (ClickImageView) findViewById(R.id.img_close_left);
        rightCloseImage = (ClickImageView) findViewById(R.id.img_close_right);

        TextView textLeft = (TextView) findViewById(R.id.tv_as_left) ;
        TextView textRight = (TextView) findViewById(R.id.tv_as_right);
        nameEdit = (EditText) findViewById(R.id.et_as_name);
        stuIdEdit = (EditText) findViewById(R.id.et_as_stuId);
        certificationCard = (ClickCardView) findViewById(R.id.cd_certification);
        submitText = (TextView) findViewById(R.id.tv_as_submit);

        textLeft.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        textRight.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        findViewById(R.id.lin_back).setOnClickListener(this);
        textLeft.setOnClickListener(this);
        textRight.setOnClickListener(this);
        schoolText.setOnClickListener(this);
        leftImage.setOnClickListener(this);
        rightImage.setOnClickListener(this);
        leftCloseImage.setOnClickListener(this);
        rightCloseImage.setOnClickListener(this);
        certificationCard.setOnClickListener(this);
        // Called once here so the submit card starts disabled on the empty form, before any
        // watcher fires.
        refreshSubmitButton();
        // Only afterTextChanged does work, so each edit to either field re-checks whether submit
        // is allowed.
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshSubmitButton();
            }
        });
        stuIdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshSubmitButton();
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Restores the placeholder and hides the close icon, which marks the left side empty
            // again and disables submit.
            case R.id.img_close_left:
                leftImage.setImageDrawable(getResources().getDrawable(R.mipmap.car_details_photo));
                leftCloseImage.setVisibility(View.GONE);
                refreshSubmitButton();
                break;
            case R.id.img_close_right:
                rightImage.setImageDrawable(getResources().getDrawable(R.mipmap.car_details_photo));
                rightCloseImage.setVisibility(View.GONE);
                refreshSubmitButton();
                break;
            // Tapping a side stores it in currentSide first, because the photo that comes back
            // later is placed by that value. An empty side opens the chooser; a filled side opens
            // its saved copy full screen.
            case R.id.img_as_left:
                currentSide = 0;
                if (leftCloseImage.getVisibility() == View.GONE) {
                    PhotoPicker.showChooser(this);
                } else {
                    Intent i = new Intent(getApplicationContext(), BigPhotoActivity.class);
                    i.putExtra("imgPath", PhotoPicker.newPhotoFile);
                    startActivity(i);
                }
                break;
            case R.id.img_as_right:
                currentSide = 1;
                if (rightCloseImage.getVisibility() == View.GONE) {
                    PhotoPicker.showChooser(this);
                } else {
                    Intent i = new Intent(getApplicationContext(), BigPhotoActivity.class);
                    i.putExtra("imgPath", PhotoPicker.newPhoto2File);
                    startActivity(i);
                }
                break;
            // Builds a fresh list and popup on each tap and anchors it below the school row.
            case R.id.tv_as_school:
                final View ll = LayoutInflater.from(this).inflate(R.layout.select_school,null);
                final ExpandView expandView = (ExpandView) ll.findViewById(R.id.exv_ss);
                final ListView lv = (ListView) ll.findViewById(R.id.listView);
                SchoolListAdapter chatAreaListAdapter = new SchoolListAdapter(context);
                lv.setAdapter(chatAreaListAdapter);
                this.showSchoolPopup(schoolLayout,0, 0 ,ll);
                // Called after the popup is shown, so the expand runs on a view that is already
                // attached.
                expandView.expand();
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if(popupWindow != null){
                            popupWindow.dismiss();
                        }
                        // The school name is read from the tapped row's own TextView rather than
                        // from the adapter data, then the submit state is re-checked.
                        TextView tv_schoolName = (TextView) view.findViewById(R.id.tv_si);
                        schoolText.setText(tv_schoolName.getText().toString());
                        SchoolCerActivity.this.refreshSubmitButton();
                    }
                });
                // The arrow switches to this icon while the list is open; the popup's dismiss
                // listener switches it back.
                arrowImage.setImageDrawable(getResources().getDrawable(R.mipmap.xiala_nor));
                break;
            // This branch can only run when refreshSubmitButton has made the card clickable, so
            // all three fields are non-empty and both photos are present.
            case R.id.cd_certification:
                String name = nameEdit.getText().toString().trim();
                String stuId = stuIdEdit.getText().toString().trim();
                String school = schoolText.getText().toString().trim();

                // Accepts only characters in the CJK ideograph range, with at least one of them.
                // For example, "张三" passes, while "Zhang" or "张 三" fails, because trim removes
                // only outer spaces.
                if (!name.toString().matches("[\u4E00-\u9FA5]+")) {
                    this.showShortToast(getString(R.string.chinese_word_only));
                    return;
                }


                break;

        }
    }

    /**
     * Replaces popupWindow with a new window each call. The content fills the screen width, px and
     * bottom offset it from the anchor, and focus lets the back key close it.
     */
    protected void showSchoolPopup(View view, int px, int bottom , View contentView) {

        popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        //设置可以获取集点
        popupWindow.setFocusable(true);

        //设置点击窗口外边窗口消失
        popupWindow.setOutsideTouchable(true);

        // Older Android versions only dismiss a PopupWindow on an outside touch when it has a
        // background, so an empty drawable is set.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        //在view下方弹出
        popupWindow.showAsDropDown(view, px, bottom);

        // Every way of closing the popup, whether a list tap, outside touch or back key, passes
        // through here and resets the arrow icon.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                arrowImage.setImageDrawable(getResources().getDrawable(R.mipmap.xiala_pre));
            }
        });

    }

    /**
     * Both branches end in loadPhoto with a file path. A gallery pick is turned into a path
     * through a MediaStore query, while the camera branch uses the file PhotoPicker wrote.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 相册选图
            case 0xa0:
                if (data != null) {
                    Uri selectedImage = data.getData();
                    if (selectedImage != null) {
                        String[] filePath = {MediaStore.Images.Media.DATA};
                        if (filePath == null) return;

                        Cursor cursor = null;
                        // Content URIs are queried directly. Other schemes are first mapped to a
                        // content URI by ImageUtil, and a null cursor means no path could be
                        // found.
                        if (selectedImage.getScheme().equals("content")) {
                            cursor = getContentResolver().query(selectedImage, null, null, null, null);
                        } else {
                            Uri uri = ImageUtil.resolveMediaUri(this, selectedImage);
                            cursor = getContentResolver().query(uri, null, null, null, null);
                        }

                        if (cursor == null) {
                            showShortToast(getString(R.string.cannot_find_pic_address));
                            return;
                        }

                        // A missing DATA column or an empty cursor both end in the same toast. The
                        // cursor is closed on that path and on success alike.
                        int columnIndex = cursor.getColumnIndex(filePath[0]);
                        if (columnIndex < 0 || !cursor.moveToFirst()) {
                            cursor.close();
                            showShortToast(getString(R.string.cannot_find_pic_address));
                            return;
                        }
                        String picturePath = cursor.getString(columnIndex);
                        cursor.close();
                        loadPhoto(picturePath);
                    }
                }
                break;
            // 拍照
            case 0xa1:
                // Unlike the gallery branch, this one has no Intent data to read; the shot is
                // taken from PhotoPicker.picturesFile, and only when the camera reports success.
                if (resultCode == RESULT_OK) {
                    loadPhoto(PhotoPicker.picturesFile);
                }
                break;
        }
    }

    /**
     * Checks that the path is a regular file, then defers the decoding by 100 ms on the
     * main-thread handler. The work itself decodes at reduced size, compresses, saves a JPEG copy
     * for the current side, and shows it. A missing file only shows a toast, and no view changes.
     */
    private void loadPhoto(final String path) {
        try {
            File f = new File(path);
            if (!f.isFile()) {
                showShortToast(getString(R.string.pic_not_exist_choose_retry));
            } else {
            // currentSide is read when this runs, not when loadPhoto is called, so the photo lands
            // on the side selected at that moment.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Decodes with sample factor 2; if decoding yields null, nothing is saved or
                    // shown and the side stays as it was.
                    currentBitmap = ImageUtil.decodeSampledBitmap(path ,
                            2);
                    if (currentBitmap != null) {
                        currentBitmap = ImageUtil.compressBitmap(currentBitmap);
                        try {
                            File f;
                            if (currentSide == 0)
                                f = new File(PhotoPicker.newPhotoFile);
                            else
                                f = new File(PhotoPicker.newPhoto2File);
                            // The compressed bitmap is written to the side's fixed file, so the
                            // full-screen view later opens this copy, not the source picture.
                            BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(f));
                            currentBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                            stream.flush();
                            stream.close();
                        } catch (IOException e) {
                            // A failed save only shows a toast, and the bitmap is still displayed
                            // and counted as present below.
                            showShortToast(getString(R.string.photo_save_failed));
                            e.printStackTrace();
                        }

                        if (currentSide == 0) {
                            leftImage.setImageBitmap(currentBitmap);
                            leftCloseImage.setVisibility(View.VISIBLE);
                        } else {
                            rightImage.setImageBitmap(currentBitmap);
                            rightCloseImage.setVisibility(View.VISIBLE);
                        }
                        refreshSubmitButton();

                    }
                }
            } , 100);
            }
        } catch (Exception e) {
            showShortToast(getString(R.string.pic_not_exist_choose_retry));
            e.printStackTrace();
        }
    }
    /**
     * Enables the submit card only when all five conditions hold: name, student ID and school are
     * non-empty after trim, and both close icons are visible. For example, a name of "   " trims
     * to an empty string and keeps it disabled.
     */
    private void refreshSubmitButton() {
        String name = nameEdit.getText().toString().trim();
        String stuId = stuIdEdit.getText().toString().trim();
        String school = schoolText.getText().toString().trim();
        boolean isClick = true;
        if(name.length() == 0){
            isClick = false;
        }
        if(stuId .length() == 0){
            isClick = false;
        }
        if(school.length() == 0){
            isClick = false;
        }
        if(leftCloseImage.getVisibility() == View.GONE){
            isClick = false;
        }
        if(rightCloseImage.getVisibility() == View.GONE){
            isClick = false;
        }

        // The background swap and the clickable flag change together, so a greyed card never
        // accepts taps.
        if(isClick){
            submitText.setBackground(getResources().getDrawable(R.drawable.bg_login));
            certificationCard.setClickable(true);
        }else{
            submitText.setBackground(getResources().getDrawable(R.drawable.bg_finish));
            certificationCard.setClickable(false);
        }
    }
    @Override
    protected void onDestroy() {
        // Frees the pixel memory of the last decoded bitmap before the activity goes away.
        if (currentBitmap != null) {
            currentBitmap.recycle();
            currentBitmap = null;
        }
        super.onDestroy();

    }

}
