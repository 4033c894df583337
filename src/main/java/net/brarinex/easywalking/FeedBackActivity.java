/*
 * Lets the user type feedback, optionally attach a photo, and send both through FeedBackHttp. A
 * photo comes from the camera (written to the pai path) or the gallery, then goes to the system
 * crop activity, which writes a 400x400 square to the crop path. When the crop returns, that file
 * is shown in imgPhoto, and on submit the same path is handed to the upload. The upload runs
 * asynchronously and reports back as a Message to mHandler, which hides the progress indicator and
 * either closes the screen or shows the server's message.
 */
package net.brarinex.easywalking;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;

import net.brarinex.easywalking.activity.MBaseActivity;
import net.brarinex.easywalking.been.HttpBaseBean;
import net.brarinex.easywalking.http.FeedBackHttp;
import net.brarinex.easywalking.util.AppUtils;

/**
 * 
 * 反馈意见
 * 
 * 
 */

public class FeedBackActivity extends MBaseActivity implements OnClickListener {
	
	private EditText etContent;
	private String fileName = "brarinex_feedback.jpg";
	/**
	 * Cropped output lands here and is read back both for the preview and for the upload; pai
	 * holds only the raw camera shot before cropping.
	 */
	private String crop = AppUtils.getSdcardPath() + fileName;
	private String pai=AppUtils.getSdcardPath()+"feed.jpg";
	private ImageView imgPhoto, imgSelect;
	
	/**
	 * These codes tell onActivityResult which of the three pending steps returned, so they must
	 * stay distinct.
	 */
	private final int CODE_GALLERY_REQUEST = 160;
	private final int CODE_CAMERA_REQUEST = 161;
	private final int CODE_RESULT_REQUEST = 162;
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Dismissed before the switch so the progress indicator is cleared for every message
			// code, including unknown ones.
			dismissProgress();
			switch (msg.what) {
			case 10000:
				showShortToast(getString(R.string.http_error));
				break;
			case 20011: // 提交反馈
				HttpBaseBean httpBaseBean = (HttpBaseBean) msg.obj;
				// A null bean leaves the screen as it is with no toast; on failure the screen
				// stays open so the user can retry.
				if (httpBaseBean != null) {
					if (httpBaseBean.isSussess()) {
						showShortToast("已提交反馈！");
						finish();
					} else {
						showShortToast(httpBaseBean.getMsg());
					}
				}
				break;
			default:
				break;
			}
		}
	};
	private Bitmap photo = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		

		super.onCreate(savedInstanceState);
		// Must run before setContentView, since Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 把title去掉
		setContentView(R.layout.activity_feedback);
		// The AlertDialog builder in onClick takes this context.
		context = this;
		
		init();
	}

	private void init() {
		ImageView imgBack = (ImageView) findViewById(R.id.img_af_back);
		etContent = (EditText) findViewById(R.id.et_af_content);
		LinearLayout linPhone = (LinearLayout) findViewById(R.id.lin_af_phone);
		imgPhoto = (ImageView) findViewById(R.id.img_af);
		imgSelect = (ImageView) findViewById(R.id.img_select);

		Button btnSubmit = (Button) findViewById(R.id.btn_af_submit);

		imgBack.setOnClickListener(this);
		linPhone.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lin_af_phone:
			
			View view_choise=getLayoutInflater().inflate(R.layout.dialog_choseimg, null);
			final AlertDialog dialog=  new AlertDialog.Builder(context).setView(view_choise).show();
			//拍照
			TextView textview_camera=(TextView) view_choise.findViewById(R.id.textview_choseimg_camera);
			//防止出现选取图片时候图片为历史图片,不是新照片的bug
			File file=new File(crop);
			if(file.isFile()){
				file.delete();
			}
			textview_camera.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (dialog!=null) {
						dialog.dismiss();
					}
					Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// Without external storage there is nowhere to write pai, so the camera is not
					// started.
					if(AppUtils.hasSdCard()){
						// 判断存储卡是否可以用，可用进行存储
						
						
						intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(pai)));
						// Because EXTRA_OUTPUT is set, the camera writes the full image to pai
						// rather than returning it in the result Intent, so the result handler
						// reads the file.
						startActivityForResult(intentFromCapture, CODE_CAMERA_REQUEST);

					}else{
						showShortToast("没有SDCard!");
						
					}
				}
			});
			
			//图库选取
			TextView textview_gallery=(TextView) view_choise.findViewById(R.id.textview_choseimg_gallery);
			textview_gallery.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (dialog!=null) {
						dialog.dismiss();
					}
					Intent intentFromGallery = new Intent();
					intentFromGallery.setType("image/*"); // 设置文件类型
					intentFromGallery.setAction(Intent.ACTION_PICK);
					// ACTION_PICK with an image MIME type returns the chosen image's Uri in the
					// result data.
					startActivityForResult(intentFromGallery, CODE_GALLERY_REQUEST);
				}
			});
			

			break;


		case R.id.img_af_back:

			finish();
			break;
			
		case R.id.btn_af_submit:

			String content = etContent.getText().toString().trim();

			if (TextUtils.isEmpty(content)) {
				showShortToast("请您输入要反馈的信息！");
				return;

			}
			showProgress("数据提交中...");
			File f= new File(crop);
			FeedBackHttp.feedBack(content, f, mHandler);
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 如果是直接从相册获取
		case CODE_GALLERY_REQUEST:
			// A cancelled picker usually returns null data, which skips cropping.
			if (data != null) {
				cropRawPhoto(data.getData());
			}
			break;
		// 如果是调用相机拍照时
		case CODE_CAMERA_REQUEST:
			// The camera result carries no image, so success is judged by RESULT_OK plus the file
			// at pai existing.
			if (resultCode == this.RESULT_OK) {
				File tempFile = new File(pai);
				if (tempFile.exists()) {
					cropRawPhoto(Uri.fromFile(tempFile));
				}

			}
			break;
		case CODE_RESULT_REQUEST:

			// Success is judged by the file existing, not by resultCode; deleting the old crop
			// when the chooser opens keeps an earlier image from being shown here.
			File f = new File(crop);
			if (f.exists()) {
				try {
					FileInputStream fis = new FileInputStream(crop);
					Bitmap photo = BitmapFactory.decodeStream(fis);
					imgPhoto.setImageBitmap(photo);
					imgPhoto.setVisibility(View.VISIBLE);
					imgSelect.setVisibility(View.GONE);
					fis.close();
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
			break;
		}
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri 要裁剪的图片
	 */
	public void cropRawPhoto(Uri uri) {

		// With return-data false and output set, the crop activity saves its result to the crop
		// path instead of returning a bitmap; aspect 1:1 and 400x400 fix the output size.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");

		// 设置裁剪结果的保存位置
		intent.putExtra("output", Uri.fromFile(new File(crop)));

		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 400);
		intent.putExtra("outputY", 400);
		intent.putExtra("return-data", false);

		startActivityForResult(intent, CODE_RESULT_REQUEST);
	}

	@Override
	protected void onDestroy() {
		if (photo != null) {
			photo.recycle();
			photo = null;
		}
		super.onDestroy();
	}
}
