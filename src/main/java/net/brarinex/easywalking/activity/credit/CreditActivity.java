/*
 * Shows the user's credit balance and a paged credit history with pull-to-refresh and load-more.
 * pageNo and noMoreData track paging: refresh resets them and asks for page 1, and load-more
 * raises pageNo and asks for the next page. Each request passes a message code that tells the
 * handler whether to replace the list or append to it. showCredits appends each page to
 * creditBeans, which the one CreditListAdapter reads, and marks the end when a page has fewer than
 * 10 entries. The balance comes from MyApplication.userBean and is reread in onResume.
 */
package net.brarinex.easywalking.activity.credit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.http.CreditApi;
import net.brarinex.easywalking.activity.MBaseActivity;
import net.brarinex.easywalking.activity.webview.WebViewActivity;
import net.brarinex.easywalking.adapter.CreditListAdapter;
import net.brarinex.easywalking.application.MyApplication;
import net.brarinex.easywalking.been.Credit;
import net.brarinex.easywalking.view.CustomListView;
import net.brarinex.easywalking.view.RefreshLayout;

/**
 * 我的信用值
 */

public class CreditActivity extends MBaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, RefreshLayout.OnLoadListener {
    private RefreshLayout refreshLayout;//刷新ListView
    private CustomListView listView;
    private TextView prestigeText;
    private CreditListAdapter adapter;
    /**
     * Page number sent to CreditApi. It starts at 1, is raised by load-more and is lowered again
     * if that request fails.
     */
    private int pageNo = 1;
    /**
     * Set once a page comes back with fewer than 10 entries. While it is true, load-more sends no
     * request.
     */
    private boolean noMoreData = false;
    /**
     * Backing list shared with the adapter, so it is changed in place and never replaced.
     */
    private List<Credit.CreditBean> creditBeans = new ArrayList<>();
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HandlerConstant.GET_CREDITlIST_SUCCESS:
                    Credit credit = (Credit) msg.obj;
                    // A page-1 reply replaces the list: old entries are cleared and the adapter
                    // notified before showCredits appends. The list therefore empties even when
                    // the reply is null or failed.
                    creditBeans.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    showCredits(credit);
                    refreshLayout.setRefreshing(false);
                    break;
                case HandlerConstant.GET_CREDITlIST_SUCCESS2:
                    Credit moreCredit = (Credit) msg.obj;
                    // A load-more reply is appended to the entries already shown.
                    showCredits(moreCredit);
                    refreshLayout.setLoading(false);
                    break;
                case HandlerConstant.REQUST_ERROR:
                    showShortToast(getString(R.string.http_error));
                    refreshLayout.setRefreshing(false);
                    refreshLayout.setLoading(false);
                    // Undoes the increment from onLoadMore so the next load asks for the same page
                    // again, e.g. a failed load of page 3 leaves pageNo at 2. Page 1 is never
                    // lowered.
                    if (pageNo > 1) {
                        pageNo -= 1;
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_credit);
        initViews();
    }

    /**
     * 初始View
     */
    private void initViews() {
        TextView head = findViewById(R.id.tv_head);
        TextView right = findViewById(R.id.tv_right);
        head.setText(getString(R.string.CreditActivity));
        right.setText(getString(R.string.credit_rule));
        LinearLayout back = findViewById(R.id.lin_back);
        ImageView convert = findViewById(R.id.img_ac_convert);
        prestigeText = findViewById(R.id.tv_ac_num);

        back.setOnClickListener(this);
        right.setOnClickListener(this);
        convert.setOnClickListener(this);


        refreshLayout = findViewById(R.id.swipe_container);
        listView = findViewById(R.id.list);
        refreshLayout.setColorSchemeResources(R.color.color_bule2, R.color.color_bule, R.color.color_bule2, R.color.color_bule3);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
        // The Thread is used only as a Runnable: post runs it on the UI thread, and no thread is
        // started.
        refreshLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        }));
        // The header is added before the first request, so before showCredits sets the adapter.
        // The first page is then fetched with the replace code.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.addHeaderView(new View(getApplicationContext()));
                requestCredits(HandlerConstant.GET_CREDITlIST_SUCCESS);
            }
        }, 200);
    }

    //响应事件的回调分发管理
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_back:
                finish();
                break;
            case R.id.img_ac_convert:
                // ConvertActivity lowers the balance in MyApplication.userBean; onResume shows the
                // new value on return.
                openActivity(getApplicationContext(), ConvertActivity.class);
                break;
            case R.id.tv_right:
                Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
                intent.putExtra("type", 8);
                startActivity(intent);
                break;
        }
    }

    /**
     * 显示信用值列表
     */
    private void showCredits(Credit credits) {
        if (credits != null) {
            if (credits.isSussess()) {
                // An empty page adds nothing but still counts as the last page in the check below.
                if (credits.getData().size() != 0) {
                    creditBeans.addAll(credits.getData());
                    // The adapter is built on the first non-empty page and afterwards only
                    // notified, since it holds creditBeans itself.
                    if (adapter == null) {
                        adapter = new CreditListAdapter(getApplicationContext(), creditBeans);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
                // Fewer than 10 entries marks the last page. For example, 10 entries keep
                // load-more active, while 7 set noMoreData and pass it to the footer. Only
                // onRefresh clears the flag again.
                if (credits.getData().size() < 10) {
                    noMoreData = true;
                    refreshLayout.setFooter(noMoreData);
                }
            } else {
                showShortToast(credits.getMsg());
            }
        }
    }

    /**
     * 获取信用值
     */
    private void requestCredits(int id) {
        CreditApi.getCreditList(String.valueOf(pageNo), id, handler);
    }


    //刷新事件
    @Override
    public void onRefresh() {
        // After 200 ms paging restarts: page 1, the end flag and the footer are reset before the
        // request, and the reply replaces the list.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                pageNo = 1;
                noMoreData = false;
                refreshLayout.setFooter(noMoreData);
                requestCredits(HandlerConstant.GET_CREDITlIST_SUCCESS);
            }
        }, 200);
    }

    //加载事件
    @Override
    public void onLoadMore() {
        // At the end of the list, the loading indicator is stopped at once and no request is sent.
        if (noMoreData) {
            refreshLayout.setLoading(false);
        } else {
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // pageNo is raised when the request is made, not when it succeeds. The error
                    // branch lowers it back.
                    pageNo += 1;
                    requestCredits(HandlerConstant.GET_CREDITlIST_SUCCESS2);
                }
            }, 1000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without a user object, the balance text is left as it is.
        if (MyApplication.userBean != null) {
            prestigeText.setText(String.valueOf(MyApplication.userBean.getPrestige()));
        }
    }
}
