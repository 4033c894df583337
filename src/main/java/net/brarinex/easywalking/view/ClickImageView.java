/*
 * An ImageView whose alpha follows its pressed state, 0.6 while pressed and 1 otherwise, so taps
 * show as dimming.
 */
package net.brarinex.easywalking.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可点击的图片按钮: 按下时变暗
 */
public class ClickImageView extends ImageView {

	public ClickImageView(Context context) {
		super(context);
	}

	public ClickImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		setAlpha(pressed ? 0.6f : 1f);
	}
}
