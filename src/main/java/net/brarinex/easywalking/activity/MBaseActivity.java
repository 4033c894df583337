/*
 * Base activity that bundles shared UI helpers (toasts, progress and custom dialogs, popups,
 * keyboard control) with handling of server response codes that need the user to act. Subclasses
 * call handleResponse on a parsed HttpBaseBean; a recognised code opens a prompt, a pay dialog or
 * another screen, and the true result tells the caller the response was dealt with here.
 * attachContext starts a user-info fetch whose result comes back through the private handler. That
 * handler rewrites the shared MyApplication.userBean and broadcasts "update_user_info" through the
 * attached context. The dialog, progressDialog and popupWindow fields each hold only the most
 * recently created instance, so the dismiss helpers act on that one.
 */
package net.brarinex.easywalking.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.bugly.crashreport.CrashReport;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.api.GeneralApi;
import net.brarinex.easywalking.activity.certification.QualificationActivity;
import net.brarinex.easywalking.activity.wallet.BeforehandActivity;
import net.brarinex.easywalking.activity.wallet.NotPayOrderActivity;
import net.brarinex.easywalking.application.MyApplication;
import net.brarinex.easywalking.been.HttpBaseBean;
import net.brarinex.easywalking.been.UserInfoBean;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.util.crash.CrashReporter;
import net.brarinex.easywalking.view.MessageDialog;

import org.json.JSONObject;

/**
 * 功能描述 Activity 基类
 */
public class MBaseActivity extends FragmentActivity {

	/**
	 * One Toast is reused by showShortToast, so quick repeated calls change the visible text
	 * instead of queueing more toasts.
	 */
	private Toast toast;

	private InputMethodManager inputMethodManager;

	public Dialog dialog;
	/**
	 * Defaults to this activity; attachContext can swap it, and both the prompt dialog and the
	 * user-info broadcast use whatever is stored here.
	 */
	protected Context context = this;

	/*
	 * 打开一个新的Activity
	 * 
	 * @param context
	 * 
	 * @param cls
	 */
	protected void openActivity(Context context, Class<?> cls) {
		Intent intent = new Intent();
		intent.setClass(context, cls);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fetched once at creation because onTouchEvent relies on it being non-null.
		inputMethodManager = (InputMethodManager) getApplication()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	// Toast 提示
	public void showLongToast(String text) {
		Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
	}

	/**
	 * The Toast is built on the first call only; later calls just set new text and show it again.
	 */
	public void showShortToast(String text) {
		if (toast == null) {
			toast = Toast.makeText(getApplicationContext(), text,
					Toast.LENGTH_SHORT);
		}
		toast.setText(text);
		toast.show();
	}

	/**
	 * 等待框
	 */
	public ProgressDialog progressDialog = null;

	// 关闭等待框
	public void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	// 开启等待框
	public void showProgress(String msg) {
		// A dialog that is already showing only gets its message updated, so nested calls never
		// stack dialogs; otherwise a new non-cancelable spinner replaces the field.
		if (null == progressDialog || !progressDialog.isShowing()) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(msg);
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
		} else {
			progressDialog.setMessage(msg);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 判断手势
		if (MotionEvent.ACTION_DOWN == event.getAction()) {
			// Runs only for touches no child view consumed; a down event on empty space hides the
			// keyboard of the focused view.
			if (this.getCurrentFocus() != null
					&& this.getCurrentFocus().getWindowToken() != null) {
				inputMethodManager.hideSoftInputFromWindow(this
						.getCurrentFocus().getWindowToken(), 2);
			}
		}
		return super.onTouchEvent(event);
	}

	public PopupWindow popupWindow;

	/**
	 * Each call replaces popupWindow, so only the latest popup can be reached through the field.
	 */
	protected void showPopupWindow(int x, int y, View view) {
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable, here fully transparent, is set so that outside touches can
		// dismiss the popup, which older platform versions require.
		ColorDrawable dw = new ColorDrawable(Color.argb(0, 0, 0, 0));
		// 设置弹出窗体的背景
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.setAnimationStyle(R.style.animation);
		// Anchored to the decor view at the bottom, so x and y are offsets from the bottom edge.
		popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, x, y);
	}

	// 创建一个自定义的Dialog对象
	public Dialog showDialog(View view, boolean cancelable) {
		// Overwrites the dialog field; dismissDialog can then close only this newest dialog.
		dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setTitle(null);
		dialog.setCancelable(cancelable);
		dialog.setContentView(view);

		// 获取的dialog对应的Window
		Window window = dialog.getWindow();
		// 设置对话框弹出的位置为屏幕中间
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.mystyle);

		dialog.show();
		return dialog;
	}

	// 关闭dialog
	public void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public Resources getResources() {
		// Every call resets the configuration to defaults (for example font scale 1.0), so the
		// system font size setting does not change this activity's layouts.
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	public void hideKeyboard(EditText editText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	public void showKeyboard(EditText editText) {
		InputMethodManager imm = (InputMethodManager) editText.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, 0);
	}

	MessageDialog promptDialog;
	/**
	 * Server codes that handleResponse turns into user actions; any other code makes it return
	 * false.
	 */
	private final int qualificationCode = 434, notPayOrderCode = 435, scenicCode = 436, noParkingCode = 439, outOfAreaCode = 442;

	/**
	 * 根据返回码处理需要用户操作的情况
	 */
	public boolean handleResponse(HttpBaseBean returnData) {
		// 先关闭已显示的提示框
		if (promptDialog != null && promptDialog.isShowing()) {
			promptDialog.dismiss();
		}
		boolean hasPayAction = false;
		int code = returnData.getCode();
		String content = returnData.getContent();
		// One Intent is shared by the branches; the qualification branch uses it later from its
		// click listener.
		Intent intent = new Intent();
		if (code == qualificationCode) {
			hasPayAction = true;
			// Example: code 434 shows the server's msg with confirm and cancel; confirm opens
			// QualificationActivity, cancel only closes the prompt.
			promptDialog = new MessageDialog(promptDialog, context, returnData.getMsg(),
					getString(R.string.confirm), getString(R.string.cancel),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							promptDialog.dismiss();
							intent.setClass(getApplicationContext(),
									QualificationActivity.class);
							startActivity(intent);
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							promptDialog.dismiss();
						}
					});
			promptDialog.show();
		} else if (code == notPayOrderCode) {
			hasPayAction = true;
			intent.setClass(getApplicationContext(), NotPayOrderActivity.class);
			startActivity(intent);
		} else if (code == scenicCode) {
			hasPayAction = true;
			// Code 436 uses the scenic layout with type 1; codes 439 and 442 share one layout and
			// differ only in type, 2 or 3.
			showPayDialog(R.layout.scenic_dialog, content, 1);
		} else if (code == noParkingCode) {
			hasPayAction = true;
			showPayDialog(R.layout.no_parking_bike_dialog, content, 2);
		} else if (code == outOfAreaCode) {
			hasPayAction = true;
			showPayDialog(R.layout.no_parking_bike_dialog, content, 3);
		}
		return hasPayAction;
	}

	/**
	 * 显示提示对话框
	 *
	 * @param viewId 布局ID
	 * @param data   数据
	 * @param type   1:还车不在景区内   2:还车点违停  3:出区域
	 */
	private void showPayDialog(int viewId, String data, int type) {
		// The content string must be JSON with an "amount" field; type 1 also needs
		// "priceAndUnit".
		View view = LayoutInflater.from(getApplicationContext()).inflate(
				viewId, null);
		final AlertDialog builder = new AlertDialog.Builder(this).create();
		builder.setCancelable(false);
		// The window's content is set after show(), because an AlertDialog builds its own layout
		// when first shown and would replace a view set earlier.
		builder.show();
		Window window = builder.getWindow();
		window.setContentView(view);

		TextView confirm = (TextView) view.findViewById(R.id.tv_prepay);
		final TextView tvConfirm = (TextView) view
				.findViewById(R.id.tv_sd_confirm);
		final TextView tvCancle = (TextView) view.findViewById(R.id.tv_sd_cancle);

		final String amount;
		try {
			JSONObject jsonObject = new JSONObject(data);
			amount = jsonObject.getString("amount");
			// Type 3 overwrites both hint lines with the out-of-area text; type 2 keeps the
			// layout's own hints.
			if (type == 3) {
				((TextView) view.findViewById(R.id.tv_dialog_hint)).setText(MBaseActivity.this.getString(R.string.outer_operation_area_hint));
				((TextView) view.findViewById(R.id.tv_dialog_hint_line_two)).setText(MBaseActivity.this.getString(R.string.outer_hint_line_two));
			}
			// Shows the amount followed by the primary string, for example "5" plus that string.
			confirm.setText(amount + "" + getString(R.string.primary));
			if (type == 1) {
				((TextView) view.findViewById(R.id.tv_charge_standard)).setText(jsonObject.getString("priceAndUnit"));
			}
			// Listeners are attached inside the try, so they exist only when the amount was read;
			// confirm passes that amount as the "money" extra to BeforehandActivity.
			tvConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					builder.dismiss();
					Intent intent = new Intent(
							getApplicationContext(),
							BeforehandActivity.class);
					intent.putExtra("money", amount);
					startActivity(intent);
				}
			});
			tvCancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					builder.dismiss();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A user-info fetch is started only when a non-empty access token is stored; its result comes
	 * back to handler.
	 */
	public void attachContext(Context context) {
		this.context = context;
		String accessToken = MyApplication.prefs.getString("access_token");
		if (!TextUtils.isEmpty(accessToken)) {
			GeneralApi.getUserInfo(handler);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case HandlerConstant.GET_USERINFO_SUCCESS:
					UserInfoBean userInfo = (UserInfoBean) msg.obj;
					if (userInfo != null && userInfo.isSussess()) {
						// Replaces the shared user object for the whole app before the null check
						// below.
						MyApplication.userBean = userInfo.getData();
						if (MyApplication.userBean != null) {
							CrashReport.putUserData(MBaseActivity.this, "mobile",
									MyApplication.userBean.getMobile());
							// The JSON stored in prefs is written before the divisions below, so
							// the saved copy keeps the server's raw values while the object in
							// memory is rescaled.
							MyApplication.prefs.putString("userBean", MyApplication.gson.toJson(userInfo.getData()));
							//换成元做标识
							MyApplication.userBean.setBalance(MyApplication.userBean.getBalance() / 100.0);
							MyApplication.userBean.setNormalBalance(MyApplication.userBean.getNormalBalance() / 100.0);
							MyApplication.userBean.setSaleBalance(MyApplication.userBean.getSaleBalance() / 100.0);
							MyApplication.userBean.setRedPacketBalance(MyApplication.userBean.getRedPacketBalance() / 100.0);
							MyApplication.userBean.setScenicBalance(MyApplication.userBean.getScenicBalance() / 100.0);
							MyApplication.userBean.setCardBalance(MyApplication.userBean.getCardBalance() / 100.0);
							MyApplication.userBean.setActivityNum(MyApplication.userBean.getActivityNum());
							// Total distance is divided by 10000, for example 25000 becomes 2.5.
							MyApplication.userBean.setTotalKm(MyApplication.userBean.getTotalKm() / 10000.0);
							MyApplication.userBean.setRedcarBalance(MyApplication.userBean.getRedcarBalance() / 100.0);

							// Sent through the attached context so screens that listen for this
							// action can refresh their user display.
							context.sendBroadcast(new Intent("update_user_info"));
						}
					}
					break;
			}
		}
	};

	/**
	 * 当前显示的页面
	 */
	public static android.app.Activity currentActivity;

	protected void setCurrentActivity(android.app.Activity activity) {
		currentActivity = activity;
	}

	public void removeHandlerCallbacks(Handler handler) {
		if (handler != null) {
			// A null token removes every pending callback and message of that handler.
			handler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Called on every resume, not just once at creation.
		CrashReporter.installCrashReporter();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CrashReporter.initCrashReporting();
	}
}
