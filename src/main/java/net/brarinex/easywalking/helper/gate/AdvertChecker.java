/*
 * Answers whether the advert data cached in preferences under "abvert" holds an entry whose
 * numeric id equals tag and whose docking state is 0; with no cached data, the answer is false.
 */
package net.brarinex.easywalking.helper.gate;

import net.brarinex.easywalking.application.MyApplication;
import net.brarinex.easywalking.been.Abvert;

public class AdvertChecker {
    /**
     * 是否存在id等于tag且dockingState为0的广告
     */
    public static boolean hasActiveAdvert(int tag) {
        boolean hasAdvert = false;
        Abvert abvert = (Abvert) MyApplication.prefs.getObject("abvert", Abvert.class);
        if (abvert != null) {
            for (Abvert.DataBean.AdvertisementDeveloperVOBean bean : abvert.getData().getAdvertisementDeveloperVO()) {
                // A non-numeric id makes parseInt throw.
                if (Integer.parseInt(bean.getId()) == tag
                        && bean.getDockingState() == 0) {
                    hasAdvert = true;
                    break;
                }
            }
        }
        return hasAdvert;
    }
}
