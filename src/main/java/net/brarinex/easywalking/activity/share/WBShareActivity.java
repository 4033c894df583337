/*
 * Weibo share callback activity; all of its behavior comes from the Umeng base class.
 */
package net.brarinex.easywalking.activity.share;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
