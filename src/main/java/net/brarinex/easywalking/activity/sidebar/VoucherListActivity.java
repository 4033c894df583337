/*
 * Shows the user's ride vouchers and lets them redeem a code for a new one. onCreate wires the
 * views and requests the list at once. The list request and the redeem request both reply through
 * the single handler field, which switches on msg.what to fill the list, show the empty view or
 * toast an error. A successful redeem hides the input row and reloads the list after one second
 * through the same request path. The code input row and the exchange-coupon button take turns
 * being visible: showExchangeInput shows the row and hides the button, and hideExchangeInput swaps
 * them back.
 */
package net.brarinex.easywalking.activity.sidebar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.api.VoucherApi;
import net.brarinex.easywalking.activity.MBaseActivity;
import net.brarinex.easywalking.activity.award.VoucherRecordActivity;
import net.brarinex.easywalking.activity.webview.OtherAdvertWebViewActivity;
import net.brarinex.easywalking.adapter.VoucherAdapter;
import net.brarinex.easywalking.been.HttpBaseBean;
import net.brarinex.easywalking.been.Voucher;
import net.brarinex.easywalking.constant.HandlerConstant;

/**
 * 优惠券列表
 */
public class VoucherListActivity extends MBaseActivity implements View.OnClickListener {
    private LinearLayout emptyView;                             //空视图
    private EditText exchangeEditText;                          //优惠码
    private Button exchangeButton, exchangeDiscountButton;      //兑换，兑换优惠券
    private ListView voucherListView;                           //优惠券
    private VoucherAdapter voucherAdapter;                      //adpter
    /**
     * Banner image that Glide loads in initViews; tapping the banner opens a separate link page in
     * a web view, not this image.
     */
    private String advertImageUrl = "http://m.cycleshare.example/app/benner6.png";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, because Android rejects
        // feature requests once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_voucher);
        // initViews has to run first because the handler's replies write to voucherListView and
        // emptyView, which it assigns.
        initViews();
        loadVouchers();
    }

    /**
     * 控件初始化
     */
    private void initViews() {
        TextView headTextView = (TextView) findViewById(R.id.tv_head);
        headTextView.setText(getString(R.string.riding_voucher));
        TextView vourcherTextView = (TextView) findViewById(R.id.tv_right);
        vourcherTextView.setText(getString(R.string.VoucherRecordActivity));
        //兑换优惠码编辑框
        exchangeEditText = (EditText) findViewById(R.id.et_exchange_discount);
        //兑换按钮
        exchangeButton = (Button) findViewById(R.id.bt_exchange);
        //兑换优惠券按钮
        exchangeDiscountButton = (Button) findViewById(R.id.bt_exchange_discount);
        //优惠券列表
        voucherListView = (ListView) findViewById(R.id.list_av);
        //无优惠券视图
        emptyView = (LinearLayout) findViewById(R.id.rel_av_no);
        //兑换优惠券按钮点击事件
        exchangeDiscountButton.setOnClickListener(this);
        //兑换按钮点击事件
        exchangeButton.setOnClickListener(this);
        //优惠券使用记录点击事件
        vourcherTextView.setOnClickListener(this);
        //后退
        findViewById(R.id.lin_back).setOnClickListener(this);
        //广告页点击事件
        ImageView abvertImageView = (ImageView) findViewById(R.id.advert_voucher);
        // Glide loads the image in the background, tied to this activity's lifecycle, so the
        // banner may appear after the list.
        Glide.with(this).load(advertImageUrl).into(abvertImageView);
        abvertImageView.setOnClickListener(this);
    }


    /**
     * 请求优惠券
     */
    private void loadVouchers() {
        // The progress dialog stays up until the reply reaches handleMessage, which dismisses it
        // before looking at msg.what.
        showProgress(getString(R.string.searching_data));
        VoucherApi.getVouchers(handler);
    }


    /**
     * 兑换优惠券
     *
     * @param vid 优惠券id
     */
    private void exchangeVoucher(String vid) {
        showProgress(getString(R.string.searching_data));
        // The code reaches here already trimmed and checked as non-empty by onClick.
        VoucherApi.receiveVoucher(vid, handler);
    }


    /**
     * 显示兑换框
     */
    private void showExchangeInput() {
        exchangeEditText.setVisibility(View.VISIBLE);
        exchangeButton.setVisibility(View.VISIBLE);
        exchangeDiscountButton.setVisibility(View.GONE);
        exchangeEditText.requestFocus();
        exchangeEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard up so the user can type into the field that just took focus.
        imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 隐藏兑换框
     */
    private void hideExchangeInput() {
        // Reverses showExchangeInput; the typed code stays in the field and the keyboard is not
        // touched.
        exchangeEditText.setVisibility(View.GONE);
        exchangeButton.setVisibility(View.GONE);
        exchangeDiscountButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lin_back://后退
                finish();
                break;
            case R.id.tv_right://优惠券记录
                startActivity(new Intent(getApplicationContext(), VoucherRecordActivity.class));
                break;
            case R.id.bt_exchange://兑换优惠券
                // Trimming means input of only spaces counts as empty, so it shows the toast and
                // sends no request.
                String enterVoucher = exchangeEditText.getText().toString().trim();
                if (TextUtils.isEmpty(enterVoucher)) {
                    showLongToast(getString(R.string.please_enter_convert_code));
                } else {
                    exchangeVoucher(enterVoucher);
                }
                break;
            case R.id.bt_exchange_discount:
                showExchangeInput();
                break;
            case R.id.advert_voucher:
                Intent intent = new Intent(getApplicationContext(), OtherAdvertWebViewActivity.class);
                // The banner's target page is passed to the web view activity through the "url"
                // extra.
                intent.putExtra("url", "http://m.cycleshare.example/app/link6.html");
                startActivity(intent);
                break;
        }
    }

    /**
     * 处理器
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissProgress();
            switch (msg.what) {
                case HandlerConstant.REQUST_ERROR://请求失败
                    showLongToast(getString(R.string.http_error));
                    // A network failure on either request lands here. For example, a redeem that
                    // fails this way hides the list that was already on screen and shows the empty
                    // view.
                    voucherListView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    break;
                case HandlerConstant.GET_VOUCHER_NUM_SUCCESS://优惠券列表
                    Voucher vouchers = (Voucher) msg.obj;
                    // A null reply only dismisses the progress dialog and leaves the views as they
                    // were.
                    if (vouchers != null) {
                        if (vouchers.isSussess()) {
                            List<Voucher.DataBean> voucherList = vouchers.getData();
                            // An empty list shows the "no voucher" view in place of the list.
                            if (voucherList.size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                                voucherListView.setVisibility(View.GONE);
                            } else {
                                voucherListView.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.GONE);
                                // A new adapter is built on every successful load, so a reload
                                // after redeeming replaces the list contents as a whole.
                                voucherAdapter = new VoucherAdapter(context, voucherList);
                                voucherListView.setAdapter(voucherAdapter);
                            }
                        } else {
                            showLongToast(vouchers.getMsg());
                        }
                    }
                    break;
                case HandlerConstant.COUPON_REDEEM_EX_SUCCESS://领取优惠券结束
                    HttpBaseBean receiveVoucher = (HttpBaseBean) msg.obj;
                    if (receiveVoucher.isSussess()) {
                        // Shows the spinner again because dismissProgress has just closed it. It
                        // then stays up through the one-second wait and the reload, whose own
                        // showProgress call repeats it.
                        showProgress(getString(R.string.searching_data));
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadVouchers();
                            }
                        }, 1000);
                        // The input row is hidden at once and does not wait for the reload.
                        hideExchangeInput();
                    } else {
                        // On failure the input row stays open so the user can correct the code.
                        showLongToast(receiveVoucher.getMsg());
                    }
                    break;
            }
        }
    };
}
