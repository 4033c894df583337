/*
 * Bitmap helpers that crop a circular picture from an image shown in an ImageView, save a bitmap
 * as a JPEG file and shrink large bitmaps. fitBitmapToView chains the others: it scales the source
 * to fill the view's measured size, centres it on a blank view-sized bitmap with overlayBitmap,
 * and applies the view's scaleX with scaleBitmap. It then rotates the result with rotateBitmap and
 * lets clipCircle cut a circle at the EditForeground's position. scaleBitmap, rotateBitmap and
 * clipCircle recycle their input, so a bitmap must not be reused after it is passed in.
 */
package net.brarinex.easywalking.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import net.brarinex.easywalking.view.EditForeground;

public class BitmapUtils
{

	/**
	 * 将图片铺满 ImageView，按 ImageView 的缩放与给定角度变换后，裁剪出前景框内的圆形区域
	 */
	public static Bitmap fitBitmapToView(Bitmap bitmap, ImageView imageView, float rotation, EditForeground foreground)
	{
		if (bitmap == null) {
			return null;
		}
		int viewHeight = imageView.getMeasuredHeight();
		int viewWidth = imageView.getMeasuredWidth();
		int top;
		int left;
		float scaledHeight;
		float scaledWidth;
		// Chooses the side that fills the view. For a 1000x2000 view and a 400x400 bitmap, 2.0 >
		// 1.0, so scaledWidth = 400*2000/400 = 2000 and left = (1000-2000)/2 = -500. The division
		// is done on ints before the result is stored as a float.
		if ((float) viewHeight / viewWidth > (float) bitmap.getHeight() / bitmap.getWidth()) {
			scaledWidth = bitmap.getWidth() * viewHeight / bitmap.getHeight();
			left = (int) (viewWidth - scaledWidth) / 2;
			top = 0;
			scaledHeight = viewHeight;
		} else {
			scaledHeight = bitmap.getHeight() * viewWidth / bitmap.getWidth();
			top = (int) (viewHeight - scaledHeight) / 2;
			left = 0;
			scaledWidth = viewWidth;
		}
		int height = bitmap.getHeight();
		int width = bitmap.getWidth();
		Matrix matrix = new Matrix();
		matrix.postScale(scaledWidth / width, scaledHeight / height);
		Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
		// createBitmap can hand back the same instance, so the source is recycled only when a new
		// bitmap was made.
		if (scaled != bitmap && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		Bitmap background = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
		// Read from the inside out: overlay, then scale by the view's scaleX, then rotate, then
		// clip.
		return clipCircle(rotateBitmap(scaleBitmap(overlayBitmap(background, scaled),
				imageView.getScaleX()), rotation), imageView, foreground, left, top);
	}

	public static Bitmap overlayBitmap(Bitmap first, Bitmap second)
	{
		// Canvas needs a mutable bitmap, so an immutable one is first copied as ARGB_8888.
		if (!first.isMutable()) {
			first = first.copy(Bitmap.Config.ARGB_8888, true);
		}
		Paint paint = new Paint();
		Canvas canvas = new Canvas(first);
		int width = first.getWidth();
		int height = first.getHeight();
		int width2 = second.getWidth();
		int height2 = second.getHeight();
		// Centres second on first. The offsets go negative when second is larger, so the overflow
		// is cut equally on both sides.
		canvas.drawBitmap(second, (width - width2) / 2,
				(height - height2) / 2, paint);
		canvas.save(31);
		canvas.restore();
		return first;
	}

	public static Bitmap scaleBitmap(Bitmap bitmap, float scale)
	{
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		matrix.preScale(scale, scale);
		Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
		if (!result.equals(bitmap)) {
			bitmap.recycle();
		}
		return result;
	}

	public static Bitmap rotateBitmap(Bitmap bitmap, float degrees)
	{
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		matrix.setRotate(degrees);
		Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
		if (!result.equals(bitmap)) {
			bitmap.recycle();
		}
		return result;
	}

	/**
	 * 按前景框的位置和半径裁剪出圆形图片（left、top 未使用）
	 */
	public static Bitmap clipCircle(Bitmap bitmap, ImageView view, EditForeground foreground, float left, float top)
	{
		float leftCoordinates = foreground.getLeftCoordinates();
		float topCoordinates = foreground.getTopCoordinates();
		float radius = foreground.getRadius();
		if (bitmap == null) {
			return null;
		}
		// Maps foreground coordinates into the bitmap. A view scaled about its centre grows by
		// width/2*(scale-1) on each side, so that amount is added and the translation subtracted.
		// For example, width 1000, scaleX 1.5, translationX 0 and leftCoordinates 100 give x = 100
		// + 500*0.5 = 350.
		int x = (int) (leftCoordinates + view.getMeasuredWidth() / 2 * (view.getScaleX() - 1.0f)
				- view.getTranslationX());
		int y = (int) (view.getMeasuredHeight() / 2 * (view.getScaleY() - 1.0f) + topCoordinates
				- view.getTranslationY());
		int size = (int) (radius * 2.0f);
		// These checks keep the size-by-size square inside the bitmap by shrinking the size or
		// shifting x and y back to the edges.
		if (bitmap.getWidth() < radius * 2.0f) {
			size = bitmap.getWidth();
			y = 0;
			x = 0;
		}
		if (x + size > bitmap.getWidth()) {
			x = bitmap.getWidth() - size;
		}
		if (y + size > bitmap.getHeight()) {
			y = bitmap.getHeight() - size;
		}
		if (x < 0) {
			if (size > bitmap.getWidth()) {
				size = bitmap.getWidth();
			}
			x = 0;
		}
		if (y < 0) {
			if (size > bitmap.getHeight()) {
				size = bitmap.getHeight();
			}
			y = 0;
		}
		Bitmap cropped = Bitmap.createBitmap(bitmap, x, y, size, size);
		bitmap.recycle();
		Bitmap output = Bitmap.createBitmap(cropped.getWidth(), cropped.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, cropped.getWidth(), cropped.getHeight());
		RectF rectF = new RectF(new Rect(0, 0, cropped.getWidth(), cropped.getHeight()));
		float roundPx = cropped.getWidth();
		paint.setAntiAlias(true);
		// The white rounded square is a mask. SRC_IN then keeps the cropped pixels only where the
		// mask is opaque, so the corners stay transparent.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xFFFFFFFF);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(cropped, new Rect(0, 0, cropped.getWidth(), cropped.getHeight()), rect, paint);
		return output;
	}
	
	public static String saveBitmap(Bitmap b){
		// Every call writes to the same fixed file and overwrites it. The method returns the
		// absolute path, or null after an IOException.
		String path = Environment.getExternalStorageDirectory().getPath()+"/QQcar/upload.jpg";
		File file = new File(path);
		try {
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(file);
			try {
				b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return file.getAbsolutePath();
	}


	public static Bitmap compressBitmap(Bitmap bitmap) {
		if(bitmap.getHeight() == 0 || bitmap.getWidth() == 0 || bitmap.getByteCount() == 0){
			return bitmap;
		}
		Matrix matrix = new Matrix();
		int byteCount = bitmap.getByteCount();
		// 614400 bytes is 600 KB. The ratio is formatted to six decimals with US symbols so that
		// Float.valueOf can parse the dot in any locale. For example, a byteCount of 2,457,600
		// gives 0.25, so each side is scaled by 0.25.
		DecimalFormat decimalFormat = new DecimalFormat("###.000000", new DecimalFormatSymbols(Locale.US));
		String temp = decimalFormat.format(614400d/byteCount);
		float scal = Float.valueOf(temp);

		// A ratio too small to show in six decimals formats as zero, and then 0.8 is used. A ratio
		// above 1 means the bitmap is already under 600 KB, so it is returned as is.
		if (scal == 0) {
			matrix.setScale(0.8f, 0.8f);
		} else if (scal <= 1) {
			matrix.setScale(scal, scal);
		} else {
			return bitmap;
		}
		Bitmap bm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		if (bm != bitmap) {
			bitmap.recycle();
		}
		// Recurses while the result is still over 600 KB, counting whole kilobytes.
		if (bm.getByteCount() / 1024 > 600) {
			bitmap = bm;
			bm = compressBitmap(bitmap);
		}
		return bm;
	}
}
