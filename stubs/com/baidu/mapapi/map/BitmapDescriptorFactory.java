/* Stand-in for the Baidu map SDK (a renderer that cannot run here): keeps what the app gives it so the app runs and a test can see it. */
package com.baidu.mapapi.map;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        Bitmap bitmap = null;
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            bitmap = BitmapFactory.decodeResource(app.getResources(), resourceId);
        } catch (Exception e) {
            // no bitmap: the descriptor still names its resource
        }
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        return new BitmapDescriptor(resourceId, bitmap);
    }
}
