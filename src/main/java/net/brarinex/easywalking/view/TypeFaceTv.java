/*
 * A TextView subclass whose two constructors only pass through; it adds no behaviour of its own.
 */
package net.brarinex.easywalking.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 显示数字的文本 (时间, 距离, 费用)
 */
public class TypeFaceTv extends TextView {

	public TypeFaceTv(Context context) {
		super(context);
	}

	public TypeFaceTv(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
