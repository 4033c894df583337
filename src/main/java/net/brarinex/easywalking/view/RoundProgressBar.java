/*
 * Draws a ring: a light grey full circle and, over it, an arc that starts at the top and runs
 * clockwise, sweeping progress out of max; setProgress clamps the value and asks for a redraw.
 */
package net.brarinex.easywalking.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形倒计时进度, 满格为 10 (布局里的 android:max 可另设)
 */
public class RoundProgressBar extends View {

	private static final int MAX = 10;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int progress;
	private int max = MAX;

	public RoundProgressBar(Context context) {
		super(context);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Reads the integer max attribute in the android namespace, falling back to 10 when it is
		// absent.
		max = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", MAX);
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		// Clamped into 0..max, so 14 with max 10 becomes 10 and -2 becomes 0.
		this.progress = Math.max(0, Math.min(max, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float stroke = 4 * getResources().getDisplayMetrics().density;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		// Insets the oval by the stroke width so the ring is not cut off at the view's edges.
		oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		paint.setColor(Color.LTGRAY);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(Color.rgb(0xFF, 0xA0, 0x00));
		// An angle of -90 is the top; progress 4 of 10 sweeps 360 * 4 / 10 = 144 degrees.
		canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
	}
}
