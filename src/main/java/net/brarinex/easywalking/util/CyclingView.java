/*
 * Callbacks that a cycling screen implements so other code can push bike details, the ride-end
 * result, messages, error codes and progress changes to it, and can close it.
 */
package net.brarinex.easywalking.util;

import net.brarinex.easywalking.been.BikeInfo;
import net.brarinex.easywalking.been.CycleEnd;

public interface CyclingView {

    public void showBikeInfo(BikeInfo.BikeInfoBean bikeInfo);

    public void showCycleEnd(CycleEnd.CycleEndBean cycleEnd);

    public void showMessage(String msg);

    public void showProgress();

    public void hideProgress();

    public void showError(int errorCode);

    public void showToast(String msg);

    public void onFinish();
	
}
