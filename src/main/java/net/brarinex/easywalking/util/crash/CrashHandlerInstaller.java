/*
 * Swaps the process-wide default uncaught-exception handler: install sets one that only passes the
 * crash to a callback, and init puts back the handler that was in place before. The earlier
 * handler is captured once, on whichever call comes first.
 */
package net.brarinex.easywalking.util.crash;

/**
 * 安装未捕获异常处理: 崩溃交给回调, 不结束进程
 */
public final class CrashHandlerInstaller {

    public interface CrashCallback {
        void onCrash(Thread thread, Throwable throwable);
    }

    private static Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * 恢复系统原来的处理
     */
    public static synchronized void init() {
        // Captured only while unset, so init after install restores the earlier handler, not the
        // forwarding one.
        if (defaultHandler == null) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
    }

    public static synchronized void install(final CrashCallback callback) {
        if (defaultHandler == null) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                // The saved handler is never called from here; with a null callback the exception
                // is dropped silently.
                if (callback != null) {
                    callback.onCrash(thread, throwable);
                }
            }
        });
    }
}
