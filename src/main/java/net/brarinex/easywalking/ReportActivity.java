/*
 * Collects a report about a bike: its code from the scanner, a photo and a text, then uploads
 * them. Tapping the scan row or the code boxes opens CaptureActivity with request 1, and the
 * returned code fills seven single-character boxes. The photo row opens a camera-or-gallery dialog
 * whose result goes to the system crop action, which writes a 400 by 400 image to the crop path.
 * Submit checks the code, the cropped file and the text in that order, then calls
 * ReportHttp.uploadReportImg. Its reply arrives on handler as message 10007, or 10000 on network
 * failure. The crop file on storage is the hand-off between cropping, preview and upload.
 */
package net.brarinex.easywalking;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zbar.lib.CaptureActivity;

import java.io.File;
import java.io.FileInputStream;

import net.brarinex.easywalking.base.MBaseActivity;
import net.brarinex.easywalking.been.HttpBaseBean;
import net.brarinex.easywalking.http.ReportHttp;
import net.brarinex.easywalking.utils.Util;

/**
 * ReportActivity:举报
 */
public class ReportActivity extends MBaseActivity implements View.OnClickListener{
    private LinearLayout linCode,linPhoto;
    private RelativeLayout relScan;
    private ImageView imgPhoto;
    private EditText etContent;
    private TextView tv1,tv2,tv3,tv4,tv5,tv6,tv7;


    /**
     * The crop file is both the crop action's output and the upload source, and submit accepts an
     * image only if this file exists. pai holds the full camera shot before cropping.
     */
    private String fileName = "brarinex_feedback.jpg";
    private String crop = Util.getSdcardPath() + fileName;//裁剪图片路径
    private String pai = Util.getSdcardPath() + "report.jpg";//相机拍照图片路径

    /**
     * Request codes matched in onActivityResult. They must differ from 1, which is the scanner's
     * request code.
     */
    private final int CODE_GALLERY_REQUEST= 0xa0;
    private final int CODE_CAMERA_REQUEST = 0xa1;
    private final int CODE_RESULT_REQUEST = 0xa2;
    private String bikeCode;//自行车编码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_report);
        mContext = this;

        init();
    }

    private void init() {
        LinearLayout linBack = (LinearLayout) findViewById(R.id.lin_ar_back);
        linCode = (LinearLayout) findViewById(R.id.lin_ar_code);//自行车编号布局
        relScan = (RelativeLayout) findViewById(R.id.rel_ar_scan);//扫描布局
        linPhoto = (LinearLayout) findViewById(R.id.lin_ar_photo);//拍照布局
        imgPhoto = (ImageView) findViewById(R.id.img_ar_photo);//拍照后图片显示
        etContent = (EditText) findViewById(R.id.et_ar_content);//举报内容
        Button btnSubmit = (Button) findViewById(R.id.btn_ar_submit);//提交
        tv1 = (TextView) findViewById(R.id.tv_ar_t1);
        tv2 = (TextView) findViewById(R.id.tv_ar_t2);
        tv3 = (TextView) findViewById(R.id.tv_ar_t3);
        tv4 = (TextView) findViewById(R.id.tv_ar_t4);
        tv5 = (TextView) findViewById(R.id.tv_ar_t5);
        tv6 = (TextView) findViewById(R.id.tv_ar_t6);
        tv7 = (TextView) findViewById(R.id.tv_ar_t7);
        final TextView tvNum = (TextView) findViewById(R.id.tv_ar_num);

        linBack.setOnClickListener(this);
        relScan.setOnClickListener(this);
        linCode.setOnClickListener(this);
        linPhoto.setOnClickListener(this);
        imgPhoto.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);

        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                    // Only the counter colour reacts to length: 140 characters stay grey as
                    // "140/140", and 141 turn red as "141/140". Input is not cut off here, and
                    // submit does not check the length.
                    int length = s.toString().length();
                    tvNum.setText(length+"/140");
                    if(length<=140){
                        tvNum.setTextColor(getResources().getColor(R.color.qian_gray_two));
                    }else{
                        tvNum.setTextColor(getResources().getColor(R.color.red));
                    }

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Built before the switch so both scan targets share it, passing type 1 to
        // CaptureActivity. Because the code boxes also launch it with request 1, tapping them
        // rescans and replaces bikeCode. Clicks that do not scan simply discard it.
        Intent intent = new Intent(getApplicationContext(), CaptureActivity.class);
        intent.putExtra("type", 1);
        switch (v.getId()){
            case R.id.lin_ar_back:
                finish();
                break;
            case R.id.rel_ar_scan:
                startActivityForResult(intent, 1);
                break;
            case R.id.lin_ar_code:
                startActivityForResult(intent, 1);
                break;
            case R.id.lin_ar_photo:
              selectPhoto();
                break;
            case R.id.img_ar_photo:
                selectPhoto();
                break;
            case R.id.btn_ar_submit:
                // Content is trimmed, so text made only of spaces counts as empty. The checks run
                // in the order code, image file, text, and only the first failure is shown.
                String content = etContent.getText().toString().trim();
                File f = new File(crop);
                if(TextUtils.isEmpty(bikeCode)){
                    showToastView("请扫描二维码或者手动输入编码！");
                }else if(!f.isFile()){
                    showToastView("请选择要举报的图片！");
                }else if(TextUtils.isEmpty(content)){
                    showToastView("请输入举报内容！");
                }else{
                    showProgress("数据提交中...");
                    ReportHttp.uploadReportImg(f,bikeCode,content,handler);
                }
                break;
            default:;
        }
    }

    /**
     * 选择图片
     */
    private void selectPhoto() {
        View view_choise = getLayoutInflater().inflate(R.layout.dialog_choseimg, null);
        final AlertDialog dialog = new AlertDialog.Builder(mContext).setView(view_choise).show();
        TextView textview_camera = (TextView) view_choise
                .findViewById(R.id.textview_choseimg_camera);
        // 先判断裁剪图片文件是否存在，有的话先删除
        File file = new File(crop);
        if (file.isFile()) {
            file.delete();
        }
        textview_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                Intent intentFromCapture = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);

                if (Util.hasSdcard()) {
                    // The camera writes the full image to pai instead of returning it in the
                    // result Intent, and onActivityResult then reads that file.
                    intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(new File(pai)));// 判断存储卡是否可以用，可用进行存储
                    startActivityForResult(intentFromCapture, CODE_CAMERA_REQUEST);
                } else {
                    DisplayToast("没有SDCard!");
                }
            }
        });
        TextView textview_gallery = (TextView) view_choise
                .findViewById(R.id.textview_choseimg_gallery);
        textview_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // ACTION_PICK with an image type returns the chosen item's Uri in the result data,
                // which goes straight to cropping.
                Intent intentFromGallery = new Intent();
                intentFromGallery.setType("image/*");
                intentFromGallery.setAction(Intent.ACTION_PICK);
                startActivityForResult(intentFromGallery, CODE_GALLERY_REQUEST);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode){
            case 1://扫描二维码
                // bikeCode is stored before the split. A code shorter than 7 characters leaves the
                // later boxes blank, and bikeCode keeps the whole value. Characters past the
                // seventh are not shown.
                if (data != null) {
                    bikeCode = data.getStringExtra("code");
                    try {
                        if(!TextUtils.isEmpty(bikeCode)) {
                            linCode.setVisibility(View.VISIBLE);
                            relScan.setVisibility(View.GONE);
                            tv1.setText(codeChar(bikeCode, 0));
                            tv2.setText(codeChar(bikeCode, 1));
                            tv3.setText(codeChar(bikeCode, 2));
                            tv4.setText(codeChar(bikeCode, 3));
                            tv5.setText(codeChar(bikeCode, 4));
                            tv6.setText(codeChar(bikeCode, 5));
                            tv7.setText(codeChar(bikeCode, 6));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case CODE_GALLERY_REQUEST://访问相册完成回调
                if (data != null) {
                    cropRawPhoto(data.getData());
                }
                break;
            case CODE_CAMERA_REQUEST://拍照完成回调
                // Success is judged by RESULT_OK and by the file at pai existing, not by the
                // returned data.
                if (resultCode == Activity.RESULT_OK) {
                    File tempFile = new File(pai);
                    if (tempFile.exists()) {
                        cropRawPhoto(Uri.fromFile(tempFile));
                    }
                }
                break;
            case CODE_RESULT_REQUEST://裁剪照片完成回调
                // The crop counts as done only if the file at crop exists, with no resultCode
                // check. This works because selectPhoto deleted the file beforehand. The decoded
                // bitmap is kept in photo so onDestroy can recycle it.
                File f = new File(crop);
                if (f.exists()) {
                    try {
                        FileInputStream fis = new FileInputStream(crop);
                        photo = BitmapFactory.decodeStream(fis);
                        imgPhoto.setImageBitmap(photo);
                        imgPhoto.setVisibility(View.VISIBLE);
                        linPhoto.setVisibility(View.GONE);
                        fis.close();
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
                break;
           default:;
        }
    }

    /**
     * Returns the single character at index i, or an empty string past the end. For "AB12", index
     * 1 gives "B" and index 5 gives "".
     */
    private static String codeChar(String s, int i) {
        return i < s.length() ? s.substring(i, i + 1) : "";
    }

    public void cropRawPhoto(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // The output Uri must be the same crop path that submit checks and that the
        // CODE_RESULT_REQUEST branch decodes.
        intent.putExtra("output", Uri.fromFile(new File(crop)));
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectXaspectY裁剪比例。1:1
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 裁剪图片后生成的长宽
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 400);
        // 不返回Bitmap，裁剪结果写入文件
        intent.putExtra("return-data", false);
        this.startActivityForResult(intent, CODE_RESULT_REQUEST);
    }
    Bitmap photo = null;

    @Override
    protected void onDestroy() {
        //将bitmap回收
        if(photo != null){
            // Recycling frees the preview's pixel memory, and photo is then set to null so it is
            // not recycled twice.
            photo.recycle();
            photo = null;
        }
        super.onDestroy();
    }
    /**
     * Created with the no-argument constructor on the main thread, so it can update views. Both
     * handled cases close the progress dialog opened by submit; 10007 carries an HttpBaseBean.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10007:
                   clearTask();
                   HttpBaseBean baseBean = (HttpBaseBean) msg.obj;
                    // Success closes the screen. Otherwise the server's message is shown, and the
                    // entered code, photo and text stay in place for another try.
                    if(baseBean.isSussess()){
                        showToastView("举报成功！");
                        finish();
                    }else{
                        showToastView(baseBean.getMsg());
                    }

                    break;
                case 10000:
                    clearTask();
                    showToastView(getString(R.string.http_error));
                    break;
            }
        };
    };

}
