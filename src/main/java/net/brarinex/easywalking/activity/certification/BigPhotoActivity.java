/*
 * Shows one image full screen with pinch zoom. The file path comes from the "imgPath" intent
 * extra, ImageUtil decodes it into a Bitmap, and onDestroy recycles that bitmap to release its
 * pixel memory.
 */
package net.brarinex.easywalking.activity.certification;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.activity.MBaseActivity;
import net.brarinex.easywalking.util.ImageUtil;
import net.brarinex.easywalking.view.TouchImageView;

/**
 * 查看大图
 * 
 * 
 */
public class BigPhotoActivity extends MBaseActivity {

	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bigphoto);
		String path = getIntent().getStringExtra("imgPath");
		TouchImageView img = (TouchImageView) findViewById(R.id.img_ab);
		bitmap = ImageUtil.decodeSampledBitmap(path, 0);
		img.setImageBitmap(bitmap);
		// Limits zoom to four times the fitted size.
		img.setMaxZoom(4f);

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Guarded because there is nothing to recycle if decoding produced no bitmap. Clearing the
		// field afterwards keeps the recycled bitmap from being drawn or recycled again.
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}

	}
}
