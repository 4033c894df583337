/*
 * Shows the credit history alone as a paged list with pull-to-refresh and load-more. pageNo is the
 * only paging state. Refresh sets it to 1 and asks CreditApi for a page whose reply replaces the
 * list, load-more raises it and asks for a page whose reply is appended, and a failed request
 * lowers it again. Every reply comes back to one Handler, which passes the data to showCredits to
 * fill creditBeans, the list the single CreditListAdapter reads. There is no end-of-list flag:
 * each load-more sends a request, and an empty page only shows a toast.
 */
package net.brarinex.easywalking.activity.credit;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.http.CreditApi;
import net.brarinex.easywalking.activity.MBaseActivity;
import net.brarinex.easywalking.adapter.CreditListAdapter;
import net.brarinex.easywalking.been.Credit;
import net.brarinex.easywalking.view.RefreshLayout;

/**
 * 我的信用值
 */
public class CreditListActivity extends MBaseActivity implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {
    private RefreshLayout refreshLayout;
    private ListView listView;
    private CreditListAdapter adapter;
    /**
     * Page sent with the next request. It starts at 1.
     */
    private int pageNo = 1;
    private List<Credit.CreditBean> creditBeans = new ArrayList<>();
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HandlerConstant.GET_CREDITlIST_SUCCESS:
                    Credit credit = (Credit) msg.obj;
                    // Clearing before showCredits makes a page-1 reply replace the shown entries
                    // rather than add to them. The list is emptied even if the reply is null or
                    // failed.
                    creditBeans.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    showCredits(credit);
                    refreshLayout.setRefreshing(false);
                    break;
                case HandlerConstant.GET_CREDITlIST_SUCCESS2:
                    Credit moreCredit = (Credit) msg.obj;
                    showCredits(moreCredit);
                    refreshLayout.setLoading(false);
                    break;
                case HandlerConstant.REQUST_ERROR:
                    // Undoes the load-more increment so the same page is asked for again. A failed
                    // refresh keeps page 1.
                    if (pageNo > 1) {
                        pageNo -= 1;
                    }
                    refreshLayout.setRefreshing(false);
                    refreshLayout.setLoading(false);
                    showShortToast(getString(R.string.http_error));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_credit_list);
        initViews();
    }

    /**
     * 初始View
     */
    private void initViews() {
        TextView head = findViewById(R.id.tv_head);
        head.setText(getString(R.string.CreditListActivity));
        LinearLayout back = findViewById(R.id.lin_back);

        refreshLayout = findViewById(R.id.swipe_container);
        listView = findViewById(R.id.list);
        refreshLayout.setColorSchemeResources(R.color.color_bule2, R.color.color_bule, R.color.color_bule2, R.color.color_bule3);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
        // The Thread is passed only as a Runnable: post runs it on the UI thread without starting
        // a thread.
        refreshLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        }));
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The header is added before showCredits first calls setAdapter, which older
                // ListView versions require. Page 1 is then requested after the 500 ms delay.
                listView.addHeaderView(new View(getApplicationContext()));
                requestCredits(HandlerConstant.GET_CREDITlIST_SUCCESS);
            }
        }, 500);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 显示信用值列表
     */
    private void showCredits(Credit credits) {
        if (credits != null) {
            if (credits.isSussess()) {
                // An empty page leaves the list as it is and only tells the user there is no more
                // data.
                if (credits.getData().size() != 0) {
                    creditBeans.addAll(credits.getData());
                    // The adapter wraps creditBeans itself, so later pages only need a notify.
                    if (adapter == null) {
                        adapter = new CreditListAdapter(getApplicationContext(), creditBeans);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    showShortToast(getString(R.string.no_more_data));
                }
            } else {
                showShortToast(credits.getMsg());
            }
        }
    }

    private void requestCredits(int id) {
        CreditApi.getCreditList(String.valueOf(pageNo),id, handler);
    }

    @Override
    public void onRefresh() {
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reset inside the delayed task so the page-1 request uses it. The reply then
                // clears the list.
                pageNo = 1;
                requestCredits(HandlerConstant.GET_CREDITlIST_SUCCESS);
            }
        }, 500);
    }

    @Override
    public void onLoadMore() {
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Raised before the request is sent. The error branch lowers it back if the
                // request fails. Load-more waits 2 s, while refresh waits 500 ms.
                pageNo += 1;
                requestCredits(HandlerConstant.GET_CREDITlIST_SUCCESS2);
            }
        }, 2000);
    }
}
