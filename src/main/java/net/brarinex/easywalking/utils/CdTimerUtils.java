/*
 * Wraps Android's CountDownTimer so that the callback runs on every tick, not at the end;
 * finishing only logs, and stop cancels the countdown.
 */
package net.brarinex.easywalking.utils;

import android.os.CountDownTimer;

import net.brarinex.easywalking.util.Logger;

public class CdTimerUtils extends CountDownTimer{

    private TimerCallBack callBack;

    public CdTimerUtils(long millisInFuture, long countDownInterval, TimerCallBack callBack) {
        super(millisInFuture, countDownInterval);
        this.callBack = callBack;
    }

    public interface TimerCallBack {
        void onFulfill();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Runs once per countDownInterval, repeatedly, until the timer finishes or stop is called.
        callBack.onFulfill();
    }

    @Override
    public void onFinish() {
        Logger.log("计时器结束");
    }

    /**
     * 停止计时器
     */
    public void stop() {
        cancel();
    }


}
