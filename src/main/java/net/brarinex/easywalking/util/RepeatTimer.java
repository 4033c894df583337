/*
 * A java.util.Timer that runs a callback once after delay milliseconds, or every period
 * milliseconds after that when period is non-zero. The callback runs on the timer's own background
 * thread, not the caller's.
 */
package net.brarinex.easywalking.util;

import java.util.Timer;
import java.util.TimerTask;

public class RepeatTimer extends Timer {
    private TimerCallback callback;
    private long delay;
    private long period = 0;

    public RepeatTimer(long delay, long period, TimerCallback callback) {
        this.delay = delay;
        this.period = period;
        this.callback = callback;
    }

    public RepeatTimer(long delay, TimerCallback callback) {
        this.delay = delay;
        this.callback = callback;
    }

    public void start() {
        if (period == 0) {
            schedule(new TickTask(), delay);
        } else {
            schedule(new TickTask(), delay, period);
        }
    }

    /**
     * A cancelled Timer cannot schedule again, so restarting after stop needs a new RepeatTimer.
     */
    public void stop() {
        cancel();
        purge();
    }

    class TickTask extends TimerTask {
        @Override
        public void run() {
            if (callback != null)
                callback.onTick();
        }
    }

    public interface TimerCallback {
        void onTick();
    }
}
