/*
 * A LinearLayout whose expand() only makes it visible; it runs no animation, and hiding goes
 * through setVisibility.
 */
package net.brarinex.easywalking.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 展开面板: 布局里的子视图, expand() 时显示出来
 */
public class ExpandView extends LinearLayout {

    public ExpandView(Context context) {
        super(context);
    }

    public ExpandView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void expand() {
        setVisibility(View.VISIBLE);
    }
}
