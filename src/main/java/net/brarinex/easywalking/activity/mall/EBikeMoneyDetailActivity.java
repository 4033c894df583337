/*
 * Shows a paged list of E-bike earnings records with pull-to-refresh and load-more. A refresh
 * resets to page 1 and asks NetRequest for code 20074, and load-more moves to the next page and
 * asks for 20075. The handler receives the results under those same codes: 20074 replaces the rows
 * and 20075 appends them. The fields page, noMoreData and dataList are shared by the refresh,
 * load-more and handler paths. A network error rolls page back so the same page is fetched again.
 */
package net.brarinex.easywalking.activity.mall;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.http.NetRequest;
import net.brarinex.easywalking.activity.MBaseActivity;
import net.brarinex.easywalking.adapter.MoneyDetailAdapter;
import net.brarinex.easywalking.been.EBikeMoneyDetailBean;
import net.brarinex.easywalking.view.RefreshLayout;

/**
 * E单车收益明细
 */
public class EBikeMoneyDetailActivity extends MBaseActivity implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {

    private RefreshLayout refreshLayout;
    private ListView listView;
    private LinearLayout emptyLayout;

    private MoneyDetailAdapter adapter;

    /**
     * One-based page number, sent as a string; it is raised before each load-more request and
     * lowered again on a request error.
     */
    private int page = 1;
    /**
     * Once set, onLoadMore sends no further requests until onRefresh clears it.
     */
    private boolean noMoreData = false;

    /**
     * The adapter is built over this same list instance, so the rows are changed here and then
     * notifyDataSetChanged is called; replacing the list would detach it from the adapter.
     */
    private List<EBikeMoneyDetailBean.MoneyDetailBean> dataList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_e_bike_money_detail);

        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_head)).setText(getString(R.string.e_bike_money_detail));
        refreshLayout = (RefreshLayout) findViewById(R.id.swipe_container);
        listView = (ListView) findViewById(R.id.list);
        emptyLayout = (LinearLayout) findViewById(R.id.lin_an_no);

        refreshLayout.setColorSchemeResources(R.color.color_bule2, R.color.color_bule, R.color.color_bule2, R.color.color_bule3);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);

        // View.post runs the Thread object's run method on the main thread without starting a new
        // thread, so the spinner appears once the layout processes its queue.
        refreshLayout.post(
                new Thread(
                        new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.setRefreshing(true);
                            }
                        }));

        // The empty header is added before any adapter exists, because showData only sets the
        // adapter after the first response arrives.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.addHeaderView(new View(getApplicationContext()));
                requestData(20074);
            }
        }, 200);

        findViewById(R.id.lin_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 20074: {
                    EBikeMoneyDetailBean money = (EBikeMoneyDetailBean) msg.obj;
                    // The rows are cleared and the adapter notified before showData, so a
                    // refreshed page 1 replaces the old rows instead of being added after them.
                    dataList.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    showData(money);
                    refreshLayout.setRefreshing(false);
                    break;
                }
                case 20075: {
                    EBikeMoneyDetailBean money = (EBikeMoneyDetailBean) msg.obj;
                    showData(money);
                    refreshLayout.setLoading(false);
                    break;
                }
                case HandlerConstant.REQUST_ERROR:
                    showShortToast(getString(R.string.http_error));
                    // This undoes the page++ from onLoadMore, so the next load-more asks for the
                    // same page again; page never drops below 1.
                    if (page > 1) {
                        page--;
                    }
                    // Both indicators are stopped because the error message does not say which
                    // request failed.
                    refreshLayout.setRefreshing(false);
                    refreshLayout.setLoading(false);
                    break;
            }
        }
    };

    /**
     * A null response changes nothing, and an unsuccessful one only shows its message. A
     * successful one appends its rows, creates the adapter on first use and updates the
     * end-of-data flag and the empty view.
     */
    private void showData(EBikeMoneyDetailBean money) {
        if (money != null) {
            if (money.isSussess()) {
                dataList.addAll(money.getData());
                if (adapter == null) {
                    adapter = new MoneyDetailAdapter(this, dataList);
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                // fewer than a full page means there is nothing more to load
                if (money.getData() != null && money.getData().size() < 10) {
                    // For example, a page of 7 rows sets the flag, while exactly 10 rows leaves it
                    // false, so one more request is made and may come back empty.
                    noMoreData = true;
                    refreshLayout.setFooter(noMoreData);
                }
                // The empty layout reflects all rows gathered so far, not just this page.
                if (dataList.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }
            } else
                showShortToast(money.getMsg());
        }
    }


    private void requestData(int type) {
        // The type is one of the codes that the handler switches on.
        NetRequest.getMoneyDetail(String.valueOf(page), type, handler);
    }

    @Override
    public void onRefresh() {
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs after the 200 ms delay; clearing noMoreData here lets load-more send
                // requests again.
                page = 1;
                noMoreData = false;
                refreshLayout.setFooter(noMoreData);
                requestData(20074);
            }
        }, 200);
    }

    @Override
    public void onLoadMore() {
        if (noMoreData) {
            // Once the last page has been seen, the loading indicator is stopped at once and no
            // request is sent.
            refreshLayout.setLoading(false);
        } else {
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    page++;
                    requestData(20075);
                }
            }, 200);
        }
    }
}
