/*
 * Shows the integral mall screen with the user's masked mobile number and integral coin balance.
 * It also has buttons to the earnings detail screen, the goods web page, and an exchange request.
 * onCreate must run initView before startArrowAnimation, because the animation is started on the
 * rule button that initView finds. The network results come back through the handler: code 20074
 * or 20075 updates the balance text, and 20074 also opens a popup showing the integral amount.
 * Tapping the rule button slides the container up or down and toggles the expanded flag, the arrow
 * animation and the rule view.
 */
package net.brarinex.easywalking.activity.mall;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.http.NetRequest;
import net.brarinex.easywalking.activity.MBaseActivity;
import net.brarinex.easywalking.activity.webview.GoodsWebViewActivity;
import net.brarinex.easywalking.application.MyApplication;
import net.brarinex.easywalking.been.Integral;
import net.brarinex.easywalking.view.ClickImageView;

public class MallActivity extends MBaseActivity implements View.OnClickListener {

    private ClickImageView ruleButton;
    private TextView integralText;
    private LinearLayout container;
    private View ruleView;

    /**
     * Stays null until startArrowAnimation runs; onClick cancels and restarts it, so that method
     * must run first.
     */
    private Animation arrowAnim;
    private ObjectAnimator upAnimator = null;
    private ObjectAnimator downAnimator = null;

    /**
     * Replaced with a new set on every toggle, so each slide starts from the container's current y
     * rather than reusing old start values.
     */
    private AnimatorSet animatorSet = new AnimatorSet();

    private boolean expanded = false;//是否展开
    private boolean pending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mall);

        // ruleButton is assigned in initView, and startArrowAnimation uses it, so this order must
        // hold.
        initView();
        startArrowAnimation();
        loadData();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_head)).setText(R.string.integral_mall);
        TextView mobileText = (TextView) findViewById(R.id.tv_am_mobile);

        String mobile = MyApplication.userBean.getMobile();
        if (!TextUtils.isEmpty(mobile)) {
            // Keeps the first three and the last four characters, so for example "12345678901"
            // becomes "123****8901". The code needs at least four characters, or substring throws.
            mobileText.setText(mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4, mobile.length()));
        }
        container = (LinearLayout) findViewById(R.id.lin_am);
        ruleButton = (ClickImageView) findViewById(R.id.img_am_guize);
        integralText = (TextView) findViewById(R.id.tv_am_integral);
        ruleView = findViewById(R.id.view_am);

        findViewById(R.id.lin_back).setOnClickListener(this);
        findViewById(R.id.tv_right).setOnClickListener(this);
        findViewById(R.id.img_am_web).setOnClickListener(this);
        findViewById(R.id.tv_am_dui).setOnClickListener(this);
        ruleButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_back:
                finish();
                break;
            case R.id.tv_right:
                openActivity(getApplication(), EBikeMoneyDetailActivity.class);
                break;
            case R.id.tv_am_dui:
                // The progress dialog stays up until the handler's first step dismisses it when
                // any message arrives.
                showProgress(getString(R.string.in_the_convertibility));
                NetRequest.exchangeIntegral(handler);
                break;
            case R.id.img_am_web:
                openActivity(getApplicationContext(), GoodsWebViewActivity.class);
                break;
            case R.id.img_am_guize:
                if (!expanded) {
                    expanded = true;
                    arrowAnim.cancel();
                    ruleView.setVisibility(View.VISIBLE);
                    animatorSet = new AnimatorSet();
                    // Moves the container up by its height minus the button height. For example, a
                    // 600 px container with an 80 px button rises 520 px, leaving an 80 px strip.
                    // The x animator goes from x to the same x, so it does not move the container
                    // sideways.
                    upAnimator = ObjectAnimator.ofFloat(container, "y", container.getY(), container.getY() - (container.getHeight() - ruleButton.getHeight()));
                    downAnimator = ObjectAnimator.ofFloat(container, "x", container.getX(), container.getX());
                    animatorSet.playTogether(downAnimator, upAnimator);
                    animatorSet.setDuration(500);
                    animatorSet.start();
                    ruleButton.setImageDrawable(this.getResources().getDrawable(R.mipmap.jfsc_xiala_btn));
                } else {
                    expanded = false;
                    // This restarts the arrow animation that is still attached to ruleButton since
                    // startArrowAnimation; it was cancelled while the panel was expanded.
                    arrowAnim.start();
                    animatorSet = new AnimatorSet();
                    // Reverses the expand slide by the same distance. The start y is read now, so
                    // if the heights have changed in between, the container will not return to
                    // exactly the same place.
                    upAnimator = ObjectAnimator.ofFloat(container, "y", container.getY(), container.getY() + (container.getHeight() - ruleButton.getHeight()));
                    downAnimator = ObjectAnimator.ofFloat(container, "x", container.getX(), container.getX());
                    animatorSet.playTogether(downAnimator, upAnimator);
                    animatorSet.setDuration(500);
                    animatorSet.start();
                    ruleButton.setImageDrawable(this.getResources().getDrawable(R.mipmap.jfsc_shangla_btn));
                    // The rule view is hidden as soon as the slide down starts, not when it
                    // finishes.
                    ruleView.setVisibility(View.GONE);
                }
                break;
        }
    }

    private void loadData() {
        showProgress(getString(R.string.data_loading));
        NetRequest.getIntegral(handler);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs for every message, including codes that the switch ignores, so no path leaves
            // the progress dialog showing.
            dismissProgress();
            switch (msg.what) {
                case 20074: {
                    Integral tip = (Integral) msg.obj;
                    if (tip != null) {
                        if (tip.isSussess()) {
                            integralText.setText(tip.getData().getIntegralCoin());
                            // Only code 20074 opens the popup; 20075 just refreshes the balance
                            // text.
                            showIntegralPopup(tip.getData().getIntegral());
                        } else
                            showShortToast(tip.getMsg());
                    }
                    break;
                }
                case 20075: {
                    Integral tip = (Integral) msg.obj;
                    if (tip != null) {
                        if (tip.isSussess()) {
                            integralText.setText(tip.getData().getIntegralCoin());
                        } else
                            showShortToast(tip.getMsg());
                    }
                    break;
                }
                case HandlerConstant.REQUST_ERROR:
                    showShortToast(getString(R.string.http_error));
                    break;
            }
        }
    };

    /**
     * The layout is inflated without a parent and handed to showDialog, and its child views are
     * then found within that inflated tree. Both buttons close the dialog, and the image also
     * opens the goods web page.
     */
    private void showIntegralPopup(String num) {
        View parent = LayoutInflater.from(this).inflate(R.layout.mall_pop, null);
        showDialog(parent, false);

        TextView integralText = (TextView) parent.findViewById(R.id.tv_mp_num);
        integralText.setText(num);

        parent.findViewById(R.id.img_mp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                openActivity(getApplicationContext(), GoodsWebViewActivity.class);
            }
        });
        parent.findViewById(R.id.img_mp_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
    }

    private void startArrowAnimation() {
        // Loaded here rather than in initView, and kept in arrowAnim so the rule toggle can cancel
        // and restart the same animation.
        arrowAnim = AnimationUtils.loadAnimation(this, R.anim.mall_anim);
        ruleButton.startAnimation(arrowAnim);
    }
}
