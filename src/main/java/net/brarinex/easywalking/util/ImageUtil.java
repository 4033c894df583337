/*
 * Provides static image and file helpers: storage paths, sampled decoding, JPEG size reduction,
 * mapping a file URI to a media-store content URI, readable byte sizes, and installing a map style
 * from assets. The methods share no state beyond the two path fields. copyCustomMapStyle both
 * writes the style file and registers its path with the map SDK.
 */
package net.brarinex.easywalking.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.baidu.mapapi.map.MapView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

public class ImageUtil {

	/**
	 * Built once at class load from the external storage root; each path ends with a separator, so
	 * callers append file names directly.
	 */
	public static String appDir = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + File.separator + "qiqibike" + File.separator;
	public static String advertDir = appDir + "abvert" + File.separator;

	/**
	 * inSampleSize shrinks each dimension by that factor, so 4 decodes a 4000x3000 file to about
	 * 1000x750. Returns null if the file can't be decoded.
	 */
	public static Bitmap decodeSampledBitmap(String url, int size) {
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inPurgeable = true;
		option.inSampleSize = size;
		return BitmapFactory.decodeFile(url, option);
	}

	/**
	 * 逐步降低JPEG质量压缩图片
	 * 
	 * @param image
	 *            （根据Bitmap图片压缩）
	 */
	public static Bitmap compressBitmap(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The first pass at quality 100 only measures the size. Retries start at 50 (60 minus 10)
		// and drop by 10 until the output is at most 200 KB in whole-KB integer division,
		// or until quality 0 has been tried.
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int options = 60;
		while (baos.toByteArray().length / 1024 > 200 && options > 0) { // 循环判断如果压缩后图片是否大于200kb,大于继续压缩
			baos.reset();// 重置baos即清空baos
			options-=10;// 每次都减少10
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
		}
		// Decoding the JPEG bytes gives a new bitmap with the same pixel dimensions, so the result
		// loses quality but not memory size, and the input bitmap is left as it was.
		ByteArrayInputStream isBm = new ByteArrayInputStream(
				baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
		return bitmap;
	}

	/**
	 * Only file URIs are rewritten: the decoded path is matched against the image table's DATA
	 * column, and a matching row's _ID builds a content URI. Any other scheme, no match, or any
	 * exception returns the input.
	 */
	public static Uri resolveMediaUri(Context context, Uri dirtyUri) {
		Uri mediaUri = dirtyUri;
		try {
			String scheme = dirtyUri.getScheme();

			if (scheme.equals("file")) {
				String encodedPath = dirtyUri.getEncodedPath();
				if (encodedPath != null) {
					String path = Uri.decode(encodedPath);
					ContentResolver contentResolver = context
							.getContentResolver();
					String columnName = MediaStore.Images.Media.DATA;

					int id = 0;

					StringBuffer sb = new StringBuffer();
					sb.append("(").append(columnName).append("=?").append(")");

					Cursor cursor = contentResolver.query(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							new String[] { MediaStore.Images.Media._ID },
							sb.toString(), new String[] { path }, null);
					try {
						cursor.moveToFirst();
						// If several rows share the path, the last one's _ID wins; id stays 0 when
						// the cursor is empty, which skips the rewrite below.
						while (!cursor.isAfterLast()) {
							id = cursor.getInt(cursor
									.getColumnIndex(MediaStore.Images.Media._ID));
							cursor.moveToNext();
						}
					} finally {
						cursor.close();
					}

					if (id != 0) {
						Uri resolvedMediaUri = Uri
								.parse("content://media/external/images/media/"
										+ id);
						if (resolvedMediaUri != null) {
							mediaUri = resolvedMediaUri;
						}
					}
				}
			}
		} catch (Exception e) {
		}

		return mediaUri;
	}
	
	/**
	 * Picks the largest unit the size reaches and keeps two decimals, so 1536 gives "1.50K" and 5
	 * gives "5.00B".
	 */
	public static String formatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("#.00");
		if (size < 1024) {
			return df.format((double) size) + "B";
		} else if (size < 1024 * 1024) {
			return df.format((double) size / 1024) + "K";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format((double) size / (1024 * 1024)) + "M";
		} else {
			return df.format((double) size / (1024 * 1024 * 1024)) + "G";
		}
	}
	
	/**
	 * 将assets文件下定制化地图所需要的资源文件拷贝到应用的程序目录下，并设置为地图的自定义样式
	 */
	public static void copyCustomMapStyle(Context context,
			String customMapStylePath) {

		InputStream mapStyleInputStream = null;
		FileOutputStream outputStream = null;
		String mapStylePath = null;

		try {
			// available() is taken as the whole asset length, so the asset is read in one call and
			// then written in one call.
			mapStyleInputStream = context.getAssets().open("customConfigdir/"+customMapStylePath);
			int size = mapStyleInputStream.available();
			byte[] buffer = new byte[size];
			mapStyleInputStream.read(buffer);

			File customMapStylePathDir = context.getFilesDir();

			mapStylePath = customMapStylePathDir.getAbsolutePath();
			File mapStyleFile = new File(mapStylePath + "/" + customMapStylePath);
			if (mapStyleFile.exists()) {
				mapStyleFile.delete();
			}
			mapStyleFile.createNewFile();

			outputStream = new FileOutputStream(mapStyleFile);
			outputStream.write(buffer);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (null != mapStyleInputStream) {
					mapStyleInputStream.close();
				}
				if (null != outputStream) {
					outputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Runs after the finally block whether or not the copy succeeded, pointing the map SDK at
		// the copy in the internal files directory.
		MapView.setCustomMapStylePath(mapStylePath + "/" + customMapStylePath);
	}
}
