/*
 * Forwards each countdown tick to the listener's onTick2 and only logs when it finishes, so the
 * listener is never told it ended; stop cancels it.
 */
package net.brarinex.easywalking.util;

import android.os.CountDownTimer;

public class TickTimer extends CountDownTimer {
    
    private TickListener listener;
    
    public TickTimer(long millisInFuture, long countDownInterval, TickListener l) {
        super(millisInFuture, countDownInterval);
        this.listener = l;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        listener.onTick2();
    }

    @Override
    public void onFinish() {
        Logger.log("计时器结束");
    }
    
    public void stop(){
        cancel();
    }
    
    public interface TickListener{
        public void onTick2();
    }

}
