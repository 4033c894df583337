/*
 * Shows the user's vouchers in a list and lets them redeem a code for a new one. onCreateView
 * binds the views and starts the first load. Every network call goes through VoucherApi with the
 * shared handler, which receives the result message, dismisses the progress dialog and then fills
 * the list, switches to the empty layout or shows the server message. A successful redemption
 * schedules a fresh load one second later and collapses the code input back to the single button.
 */
package net.brarinex.easywalking.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.api.VoucherApi;
import net.brarinex.easywalking.adapter.VoucherAdapter;
import net.brarinex.easywalking.been.HttpBaseBean;
import net.brarinex.easywalking.been.Voucher;
import net.brarinex.easywalking.constant.HandlerConstant;

public class VoucherListFragment extends BaseFragment implements View.OnClickListener {
    private ListView listView;
    private LinearLayout emptyLayout;
    private Button exchangeButton;
    private Button discountButton;
    private EditText codeInput;
    private VoucherAdapter adapter;

    /**
     * Created with no looper argument, so it runs on the thread that constructed the fragment.
     * msg.what is a HandlerConstant code and each case casts msg.obj to the response bean it
     * expects for that code.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dismissed for every message, including codes no case handles, because each request
            // opens the progress dialog before it starts.
            dismissProgress();
            switch (msg.what) {
                case HandlerConstant.GET_VOUCHER_NUM_SUCCESS://查询优惠券列表
                    Voucher voucher = (Voucher) msg.obj;
                    if (voucher != null) {
                        if (voucher.isSussess()) {
                            List<Voucher.DataBean> list = voucher.getData();

                            // An empty list shows the empty layout and returns early, which leaves
                            // any earlier adapter attached to the hidden list.
                            if (list.size()== 0) {
                                emptyLayout.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                                return;
                            }
                            listView.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                            // A new adapter is built on every successful load instead of updating
                            // the old one, so the reload after a redemption replaces the whole
                            // list.
                            adapter = new VoucherAdapter(getActivity(), list);
                            listView.setAdapter(adapter);
                        } else {
                            showToast(voucher.getMsg());
                        }
                    }
                    break;
                case HandlerConstant.COUPON_REDEEM_EX_SUCCESS://兑换优惠券
                    HttpBaseBean httpBaseBean = (HttpBaseBean) msg.obj;
                    if (httpBaseBean.isSussess()) {
                        // The dialog is reopened because the top of handleMessage just closed it
                        // and the reload only starts after the one-second delay.
                        showProgress(getString(R.string.searching_data));
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadVouchers();
                            }
                        },1000);

                        hideDiscountInput();
                    } else {
                        showToast(httpBaseBean.getMsg());
                    }

                    break;
                case HandlerConstant.REQUST_ERROR:
                    // Guards getString and the view changes for the case where the error arrives
                    // after the fragment is no longer attached.
                    if (isAdded()) {
                        showToast(getString(R.string.http_error));
                        listView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    break;

            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_voucher, container, false);
        codeInput = (EditText) view.findViewById(R.id.et_exchange_discount);
        exchangeButton = (Button) view.findViewById(R.id.bt_exchange);
        discountButton = (Button) view.findViewById(R.id.bt_exchange_discount);
        listView = (ListView) view.findViewById(R.id.list_av);
        emptyLayout = (LinearLayout) view.findViewById(R.id.rel_av_no);
        discountButton.setOnClickListener(this);
        exchangeButton.setOnClickListener(this);
        // Runs before the view is returned, so the first list request is already in flight when
        // the screen appears; its result comes back through handler.
        loadVouchers();
        return view;
    }

    private void loadVouchers() {
        showProgress(getString(R.string.searching_data));
        VoucherApi.getVouchers(handler);
    }

    private void exchangeVoucher(String code) {
        showProgress(getString(R.string.searching_data));
        VoucherApi.receiveVoucher(code, handler);
    }

    private void showDiscountInput() {
        codeInput.setVisibility(View.VISIBLE);
        exchangeButton.setVisibility(View.VISIBLE);
        discountButton.setVisibility(View.GONE);
        codeInput.requestFocus();
        codeInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard state rather than forcing it open, so this opens the
        // keyboard only if it was hidden when the input appeared.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Restores the collapsed state, in which only the button that opens the code input is visible.
     */
    private void hideDiscountInput() {
        codeInput.setVisibility(View.GONE);
        exchangeButton.setVisibility(View.GONE);
        discountButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_exchange_discount://显示输入框
                showDiscountInput();
                break;
            case R.id.bt_exchange://兑换优惠券
                // The code is trimmed, so input made only of spaces counts as empty and gets a
                // toast without any request being sent.
                String code = codeInput.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    showToast(getString(R.string.please_enter_convert_code));
                    return;
                }
                exchangeVoucher(code);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands the handler to BaseFragment's removeHandler once the fragment is destroyed; the
        // handler may still hold the one-second reload runnable at that point.
        removeHandler(handler);
    }
}
