/*
 * A TextView with no added behaviour; its three constructors pass straight to TextView, one with a
 * default style attribute.
 */
package net.brarinex.easywalking.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 可点击的按钮文字
 */
public class ClickTextView extends TextView {

	public ClickTextView(Context context) {
		super(context);
	}

	public ClickTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ClickTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
