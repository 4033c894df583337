/*
 * A title-less dialog from R.layout.message_dialog with a message and one or two buttons. Every
 * constructor ends in the six-argument one, which fills the views and wires each button to its
 * listener or, when that is null, to dismissListener. The first constructor also closes a previous
 * dialog still on screen; showing is left to the caller.
 */
package net.brarinex.easywalking.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import net.brarinex.easywalking.R;

/**
 * 提示对话框: 一条消息, 确定按钮, 可选的取消按钮(文字为 null 时不显示).
 * 监听为 null 时, 点击按钮只关闭对话框.
 */
public class MessageDialog extends Dialog {

	/**
	 * @param previous 之前显示的对话框, 仍在显示时先关闭
	 */
	public MessageDialog(MessageDialog previous, Context context, String msg, String confirm, String cancel,
						 View.OnClickListener confirmListener, View.OnClickListener cancelListener) {
		this(context, msg, confirm, cancel, confirmListener, cancelListener);
		if (previous != null && previous.isShowing()) {
			previous.dismiss();
		}
	}

	public MessageDialog(Context context, String msg, String confirm, View.OnClickListener confirmListener) {
		this(context, msg, confirm, null, confirmListener, null);
	}

	public MessageDialog(Context context, String msg, String confirm, String cancel,
						 View.OnClickListener confirmListener, View.OnClickListener cancelListener) {
		super(context);
		// The no-title feature must be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.message_dialog);
		((TextView) findViewById(R.id.tv_md_msg)).setText(msg);
		TextView tvConfirm = (TextView) findViewById(R.id.tv_md_confirm);
		TextView tvCancel = (TextView) findViewById(R.id.tv_md_cancel);
		tvConfirm.setText(confirm);
		// dismissListener is already set here: field initializers run right after super(context),
		// before the rest of this body.
		tvConfirm.setOnClickListener(confirmListener != null ? confirmListener : dismissListener);
		// Null hides the cancel button and leaves cancelListener unused; an empty string still
		// shows it.
		if (cancel == null) {
			tvCancel.setVisibility(View.GONE);
		} else {
			tvCancel.setText(cancel);
			tvCancel.setOnClickListener(cancelListener != null ? cancelListener : dismissListener);
		}
	}

	private final View.OnClickListener dismissListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};
}
