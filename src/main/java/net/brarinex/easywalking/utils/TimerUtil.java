/*
 * Runs a callback on the timer's background thread, either once after a delay or repeatedly at a
 * fixed period. You schedule it with start and cancel it with stop.
 */
package net.brarinex.easywalking.utils;

import java.util.Timer;
import java.util.TimerTask;

public class TimerUtil extends Timer {
    private long delay;
    private long period;
    private TimerCallBack callTime;

    public TimerUtil(long delay, long period, TimerCallBack timerCallBack) {
        this.delay = delay;
        this.period = period;
        this.callTime = timerCallBack;
    }

    public TimerUtil(long delay, TimerCallBack timerCallBack) {
        this.period = 0;
        this.delay = delay;
        this.callTime = timerCallBack;
    }

    /**
     * A period of 0 selects the one-shot form. For example, new TimerUtil(500, cb) fires once
     * after 500 ms. A Timer cannot take new tasks after stop, so calling start again then throws
     * IllegalStateException.
     */
    public void start() {
        if (period != 0)
            schedule(new MyTime(), delay, period);
        else
            schedule(new MyTime(), delay);
    }

    public void stop() {
        cancel();
        purge();
    }

    public interface TimerCallBack {
        public void onFulfill();
    }

    class MyTime extends TimerTask {
        @Override
        public void run() {
            if (callTime != null)
                callTime.onFulfill();
        }

    }
}
