package net.brarinex.easywalking.util;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

/**
 * 保持屏幕常亮 (主界面使用期间): the window's keep-screen-on flag holds only while that screen is
 * shown, so leaving it or backgrounding the app lets the screen go off again
 */
public class WakeLockManager {

    private static WakeLockManager instance;

    public static WakeLockManager getInstance() {
        if (instance == null) {
            instance = new WakeLockManager();
        }
        return instance;
    }

    public void acquire(Context context) {
        ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
