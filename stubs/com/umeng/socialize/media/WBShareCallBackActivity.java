/*
 * Stand-in for the UMeng share SDK (a social share service, not rebuilt here): the screen Weibo
 * returns to after a share. With no Weibo client there is nothing to take back, so it closes.
 */
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
