/*
 * Reports itself as always focused, so a marquee set on this TextView keeps running while another
 * view holds focus.
 */
package net.brarinex.easywalking.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 滚动显示的公告文本: 不需要焦点也能跑马灯
 */
public class CustomTextView extends TextView {

	public CustomTextView(Context context) {
		super(context);
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
