/*
 * Draws a crop guide over a photo: the view is dimmed except for a centred circle, which gets a
 * white ring. The getters give the circle's bounding square in view pixels, recomputed from the
 * current size on each call, so callers can cut the matching part out of the image.
 */
package net.brarinex.easywalking.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 编辑照片时盖在图片上的前景: 中间一个透明的圆框, 圆框外半透明; 圆框内的部分就是要上传的炫彩图案
 */
public class EditForeground extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public EditForeground(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getRadius() {
        // 40% of the shorter side: a 1000x800 view gives radius 320 and bounds 180..820 across,
        // 80..720 down.
        return Math.min(getWidth(), getHeight()) * 0.4f;
    }

    public float getLeftCoordinates() {
        return getWidth() / 2f - getRadius();
    }

    public float getRightCoordinates() {
        return getWidth() / 2f + getRadius();
    }

    public float getTopCoordinates() {
        return getHeight() / 2f - getRadius();
    }

    public float getBottomCoordinates() {
        return getHeight() / 2f + getRadius();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        // With even-odd filling the circle inside the rectangle becomes a hole, so it stays
        // undimmed.
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        path.addCircle(getWidth() / 2f, getHeight() / 2f, getRadius(), Path.Direction.CW);
        paint.setStyle(Paint.Style.FILL);
        // Alpha 0x99 is 153 of 255, about 60% black.
        paint.setColor(0x99000000);
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getRadius(), paint);
    }
}
