package net.brarinex.easywalking.util;

import android.content.Context;
import android.os.PowerManager;

/**
 * 保持屏幕常亮 (主界面使用期间)
 */
public class WakeLockManager {

    private static WakeLockManager instance;
    private PowerManager.WakeLock wakeLock;

    public static WakeLockManager getInstance() {
        if (instance == null) {
            instance = new WakeLockManager();
        }
        return instance;
    }

    public void acquire(Context context) {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "easywalking:main");
            wakeLock.setReferenceCounted(false);
        }
        wakeLock.acquire();
    }
}
