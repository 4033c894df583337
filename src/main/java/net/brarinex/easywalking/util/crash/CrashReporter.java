/*
 * Sets up crash handling by initialising CrashHandlerInstaller and then registering a callback
 * that sends each reported throwable to Bugly's CrashReport.
 */
package net.brarinex.easywalking.util.crash;

import android.os.Handler;
import android.os.Looper;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * Class to handle crash reporting logic.
 *
 */
public class CrashReporter {

    /**
     * Initialize crash reporting
     */
    public static void initCrashReporting() {
        // installCrashReporter on its own skips this init step.
        CrashHandlerInstaller.init();
        installCrashReporter();
    }

    /**
     * only install crash reporter
     */
    public static void installCrashReporter() {
        CrashHandlerInstaller.install(new CrashHandlerInstaller.CrashCallback() {
            @Override public void onCrash(final Thread thread, final Throwable throwable) {
                // Posting to the main looper runs the report on the main thread, whichever thread
                // crashed.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override public void run() {
                        // A failure while reporting is printed and swallowed, so it does not
                        // propagate out of the posted task.
                        try {
                            CrashReport.postCatchedException(throwable);
                            throwable.printStackTrace();
                        } catch (Throwable ignored) {
                            ignored.printStackTrace();
                        }
                    }
                });

            }
        });
    }
}
