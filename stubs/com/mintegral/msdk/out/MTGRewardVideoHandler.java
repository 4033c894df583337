/*
 * Stand-in for the Mintegral ad SDK (an ad service, not rebuilt here): no ad is ever there. A load
 * reports that no video could be loaded, and a video is never ready to show.
 */
package com.mintegral.msdk.out;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class MTGRewardVideoHandler {

    private RewardVideoListener listener;

    public MTGRewardVideoHandler(Activity activity, String unitId) {
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onVideoLoadFail("no ad");
            }
        });
    }

    public boolean isReady() {
        return false;
    }

    public void show(String rewardId, String userId) {
        if (listener != null) {
            listener.onShowFail("no ad");
        }
    }
}
