/*
 * Shows the user's deposit state and lets them pay it or request a refund. Each onResume queries
 * the state, and the reply in mHandler picks one of three layouts; the button label set there then
 * decides whether a click leads to payment or opens the refund dialog. A refund needs an SMS code:
 * sending one starts a 60-second countdown, run by a Timer that posts messages 3 and 4 back to
 * mHandler. The end time is stored under "stoptime2" so the countdown resumes if the dialog is
 * reopened. Network replies and timer ticks both land on mHandler, which also updates the status
 * in MyApplication.userBean.
 */
package net.brarinex.easywalking;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import net.brarinex.easywalking.base.MBaseActivity;
import net.brarinex.easywalking.been.HttpBaseBean;
import net.brarinex.easywalking.been.IsRecharge;
import net.brarinex.easywalking.http.IsRechargeHttp;
import net.brarinex.easywalking.view.DialogView;

/**
 * 
 * 保证金页面
 * 
 * 
 */
public class IsRechargeActivity extends MBaseActivity implements OnClickListener {
	private LinearLayout linAir;
	private DialogView dialogView;
	private RelativeLayout relAir;
	private TextView tvBalance,tvDes,tvSend;
	private EditText etPhone;
	private Dialog dialogs;
	/**
	 * Kept from the latest query so later click handlers can read its payNum.
	 */
	private IsRecharge isRecharge;
	private Button btn;
	private Timer mTimer;
	/**
	 * Seconds left in the SMS countdown; the timer thread decrements it and the handler displays
	 * it.
	 */
	private int time=0 ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 把title去掉
		setContentView(R.layout.activity_is_recharge);

		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Querying in onResume rather than onCreate refreshes the state after returning from the
		// payment or qualification screens.
		showProgress("数据查询中");
		//是否充值
		IsRechargeHttp.getPrice(mHandler);
		
	}

	private void initView() {
		TextView tvHead = (TextView) findViewById(R.id.tv_head);
		LinearLayout linBack = (LinearLayout) findViewById(R.id.lin_back);
		relAir = (RelativeLayout) findViewById(R.id.rel_air);
		linAir = (LinearLayout) findViewById(R.id.lin_air);
		 btn = (Button) findViewById(R.id.btn_air_next);
		
		tvBalance=(TextView) findViewById(R.id.tv_aw_balance);
		tvDes=(TextView) findViewById(R.id.tv_aw_des);
		
		tvHead.setText("保证金");
		linBack.setOnClickListener(this);
		
		btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The label works as the screen's state: it is set by the query handler, and these
				// literal strings must match the ones set there exactly.
				String name=btn.getText().toString().trim();
				if (name.equals("去退款")) {
					refund();
				} else if (name.equals("去缴纳")) {
					// With no userBean the click does nothing; status 0 routes to
					// QualificationActivity, any other value to the deposit screen.
					if (MyApplication.userBean!=null) {
						int status = MyApplication.userBean.getStatus();
						if (status == 0) {
							setClass(getApplicationContext(), QualificationActivity.class);
						} else {
							// 去缴纳押金
							setClass(getApplicationContext(), RechargeDepositActivity.class);
						}
					}
					
				}
			}
		});
		
	}
	
	
	private void refund() {
		
		// 退款弹框
		View view = getLayoutInflater().inflate(R.layout.refund, null);
		// Each call builds a fresh dialog, and tvSend and etPhone are reassigned to its views, so
		// the countdown always updates the newest dialog.
		dialogs = new Dialog(IsRechargeActivity.this);
		dialogs.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogs.setContentView(view);// 这里是设置要显示的布局
		dialogs.show();
		
		TextView tvCancle = (TextView) view.findViewById(R.id.tv_refund_cancle);
		tvSend = (TextView) view.findViewById(R.id.tv_refund_sendCode);
		TextView tvConfirm = (TextView) view.findViewById(R.id.tv_confirm);
		etPhone = (EditText) view.findViewById(R.id.et_refund_code);
		
		tvCancle.setOnClickListener(this);
		tvSend.setOnClickListener(this);
		tvConfirm.setOnClickListener(this);
		
		//检查时间
		checkTime();
	}
	

	@Override
	public void onClick(View view) {

		String smscode;
		switch (view.getId()) {

		case R.id.tv_confirm:			
			smscode = etPhone.getText().toString().trim();

			// An empty code after trimming sends no request.
			if (TextUtils.isEmpty(smscode)) {
				showToastView("请输入验证码！");
				return;
			}

			showProgress("退款中");
			IsRechargeHttp.refund(smscode, mHandler);
			
			break;
		case R.id.lin_back:
			finish();

			break;
		
		case R.id.tv_refund_cancle:

			// Cancelling only hides the dialog; a running countdown keeps ticking and is picked up
			// again through checkTime.
			dialogs.dismiss();
			break;
		case R.id.tv_refund_sendCode:
			
			IsRechargeHttp.getCode(mHandler); 

			break;
		}
	}
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// This runs for every message, timer ticks included.
			clearTask();
			switch (msg.what) {

			case 20012: // 判断是否充值保证金

				// Re-enabled on each query result because code 202 disables the button.
				btn.setVisibility(View.VISIBLE);
				btn.setClickable(true);
				isRecharge = (IsRecharge) msg.obj;
				if (isRecharge != null) {

					// 根据支付状态判断页面显示的内容，
					int status = isRecharge.getCode();
					switch (status) {
					case 200:
						// 未支付
						linAir.setVisibility(View.VISIBLE);
						btn.setBackgroundColor(getResources().getColor(
								R.color.main_color));
						btn.setText("去缴纳");
						break;
					case 201:
						// 已支付处理

						relAir.setVisibility(View.VISIBLE);
						linAir.setVisibility(View.GONE);

						btn.setBackgroundColor(getResources().getColor(R.color.red));
							
						
						tvBalance.setText("¥" + isRecharge.getData().getPrice());								

						btn.setText("去退款");
						//改变用户的状态
						MyApplication.userBean.setStatus(3);

						break;
						
					case 202:
						// 已申请处理
						relAir.setVisibility(View.VISIBLE);
						btn.setBackgroundColor(getResources().getColor(R.color.qian_gray_two));
						
						tvDes.setText("退款处理中");
						tvBalance.setTextSize(15);
						btn.setText("退款中");
						btn.setClickable(false);
						tvBalance.setText("预计在3个工作日内到帐!");
						
						// The quick-refund link appears only when isUserGather is false and more
						// than 72 whole hours have passed since createDate; for example, 80 hours
						// gives times 80 and shows it, while exactly 72 does not.
						if (!isRecharge.getData().isUserGather()) {
							
							long time = System.currentTimeMillis()- isRecharge.getData().getCreateDate();
							int times = (int) (time / 1000 / 3600);						
							if (times >72) {
								tvBalance.setText(Html.fromHtml("预计在3个工作日内到帐!&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<font color='#696969'><u>快速退款</u></font>"));

							    tvBalance.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										Intent  intent = new Intent(getApplicationContext(),PaymentActivity.class);
										intent.putExtra("payNum",  isRecharge.getData().getPayNum());
										startActivity(intent);									
									}
								});

								
							}
							
						}
						
						break;	
						
					
						

					}
				}

				break;
				
				
			case  20013 :
				
				
				HttpBaseBean bean = (HttpBaseBean) msg.obj;
				if (bean != null) {

					if (bean.isSussess()) {
						
						//发送成功，开始倒计时
						MyApplication.spUtil.addString("stoptime2", String.valueOf(System.currentTimeMillis()+1000*60));
						// Starts at 60 because the first tick runs immediately and decrements
						// before displaying, so the user first sees 59.
						time = 60;
						startTime();
						
						} else {
						
						showToastView(bean.getMsg());
					
					}
				}

				
				
				break;
				
			case 20014:
				HttpBaseBean gob = (HttpBaseBean) msg.obj;
				if (gob != null) {
					// 200 confirms the request and sets status 5 on closing; 412 opens
					// NotPayOrderActivity; 417 sets status 7 and opens payment with the payNum
					// from the last query; any other code just shows the server message.
					switch (gob.getCode()) {
					case 200: // 退款申请成功
						
						dialogs.dismiss();
						dialogView = new DialogView(IsRechargeActivity.this,
								"保证金退款已申请，预计在3个工作" +"日内到帐，谢谢您对智享单车的支持！", "确定", null,
								new OnClickListener() {

									@Override
									public void onClick(View v) {
										dialogView.dismiss();
										
										// 改变状态
										MyApplication.userBean.setStatus(5);
									
										finish();
									}

								}, null);

						dialogView.show();
						break;
					case 412: //余额未支付 
						
						dialogView = new DialogView(IsRechargeActivity.this,
								gob.getMsg(),
								"确定", null,
								new OnClickListener() {

									@Override
									public void onClick(View v) {
										dialogView.dismiss();
										setClass(getApplicationContext(), NotPayOrderActivity.class);

									}

								}, null);
						dialogView.show();
						break;
					case 417:
						dialogView = new DialogView(IsRechargeActivity.this,
								gob.getMsg(),
								"确定", null,
								new OnClickListener() {

									@Override
									public void onClick(View v) {
										dialogView.dismiss();
										
										//改变用户保证金的状态
										MyApplication.userBean.setStatus(7);
										//跳转到支付界面
										Intent  intent = new Intent(getApplicationContext(),PaymentActivity.class);
										intent.putExtra("payNum",  isRecharge.getData().getPayNum());
										
										startActivity(intent);

									}

								}, null);
						dialogView.show();
						break;
					default:
						dialogView = new DialogView(IsRechargeActivity.this,
								gob.getMsg(),
								"确定", null,
								new OnClickListener() {

									@Override
									public void onClick(View v) {
										dialogView.dismiss();

									}

								}, null);
						dialogView.show();
						break;	

					}
				}
			
				break;
			
			case 4: // 结束倒计时，恢复发送验证码按钮
				
				if (mTimer != null) {
					mTimer.cancel();
				
				}
				
				tvSend.setClickable(true);
				tvSend.setText(R.string.get_code);
				// Resetting the stored end time to 0 makes checkTime find no remaining seconds.
				MyApplication.spUtil.addString("stoptime2", String.valueOf(0));
				
				break;
			case 3:
				tvSend.setClickable(false);
				tvSend.setText(time+"秒后重新发送");
				
				break;
				
			case 10000:

				showToastView(getString(R.string.http_error));
				
				break;
			default:
				break;
			}
		}
	};
	
	private void startTime() {
		// Cancelling first keeps only one countdown posting ticks; with time 2 the ticks show 1,
		// then 0, and the third tick posts message 4.
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new Timer();
		mTimer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				if (time <= 0) {
					mHandler.sendEmptyMessage(4);
				} else {
					time--;
					mHandler.sendEmptyMessage(3);
				}

			}

			// 立即执行，之后每隔1000毫秒执行一次
		}, 0, 1000);

	}
	
	/**
	 * Remaining seconds are (stored end minus now) divided by 1000 and truncated; an end 45.7 s
	 * ahead gives 45, while a past or zero end gives a value of 0 or less and starts no timer.
	 */
	private void checkTime(){
		String stoptime = MyApplication.spUtil.getString("stoptime2");
		if (!TextUtils.isEmpty(stoptime)) {
			
			// 倒计时结束的时间

			double time = Double.parseDouble(stoptime);

			// 现在时间

			double currentTime = System.currentTimeMillis();

			// 间隔几秒
			int times = (int) ((time - currentTime) / 1000);

			if (times > 0) {
				// 还在间隔

				this.time = times;
				startTime();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		
		if (mTimer != null) {
			// Stopping the timer here ends the tick messages, so none are posted to views of a
			// destroyed screen.
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
			
		}
		
		super.onDestroy();
	}
}
