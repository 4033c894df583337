/*
 * Shows a paged list of red packet records with pull-to-refresh and load-more. A refresh resets
 * page to 1 and requests with code 20077, while load-more increments page and requests with 20078.
 * The handler switches on those same codes to decide whether to replace or extend dataList.
 * handleData fills the list shared with the adapter, stops paging once a page has fewer than 10
 * records, and toggles the empty layout.
 */
package net.brarinex.easywalking.activity.wallet;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.api.RedBagApi;
import net.brarinex.easywalking.activity.MBaseActivity;
import net.brarinex.easywalking.adapter.RedBagDetailAdapter;
import net.brarinex.easywalking.been.RedBagDetailBean;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.view.RefreshLayout;

/**
 * 红包明细
 */
public class RedBagDetailActivity extends MBaseActivity implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {
    private RefreshLayout refreshLayout;
    private ListView listView;
    private LinearLayout emptyLayout;

    private RedBagDetailAdapter adapter;
    /**
     * Page number starting at 1; it is advanced before a load-more request and rolled back when
     * that request fails.
     */
    private int page = 1;
    /**
     * Set to true only by handleData on a short page and cleared only by onRefresh.
     */
    private boolean hasNoMore = false;
    /**
     * Shared with the adapter, so it is cleared and filled in place and never replaced.
     */
    private List<RedBagDetailBean.RedBagBean> dataList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_red_bag_detail);
        initViews();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.tv_head)).setText(getString(R.string.red_bag_detail));
        refreshLayout = (RefreshLayout) findViewById(R.id.swipe_container);
        listView = (ListView) findViewById(R.id.list);
        emptyLayout = (LinearLayout) findViewById(R.id.rel_an_no);
        refreshLayout.setColorSchemeResources(R.color.color_bule2, R.color.color_bule, R.color.color_bule2, R.color.color_bule3);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
        // Posted so the spinner is switched on after the layout has been attached, where setting
        // it directly in onCreate may not show it.
        refreshLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        }));
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The header is added before the first reply creates the adapter, because older
                // ListView versions reject header views added after setAdapter.
                listView.addHeaderView(new View(getApplicationContext()));
                requestRedBags(20077);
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
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            RedBagDetailBean bean;
            switch (msg.what) {
                case HandlerConstant.REQUST_ERROR://未连接数据
                    // Rolls back a load-more increment; on page 1 nothing is rolled back, so a
                    // failed first load or refresh keeps page at 1.
                    if (page > 1) {
                        page--;
                    }
                    refreshLayout.setRefreshing(false);
                    refreshLayout.setLoading(false);
                    showLongToast(getString(R.string.http_error));
                    break;
                case 20077:
                    bean = (RedBagDetailBean) msg.obj;
                    // Old records are cleared only when the refresh succeeded, so a failed refresh
                    // keeps the previous list on screen.
                    if (bean != null && bean.isSussess()) {
                        dataList.clear();
                    }
                    handleData(bean);
                    refreshLayout.setRefreshing(false);
                    break;
                case 20078:
                    bean = (RedBagDetailBean) msg.obj;
                    // A null or failed load-more reply undoes the page++ from onLoadMore, so the
                    // next attempt asks for the same page again.
                    if (bean == null || !bean.isSussess()) {
                        page--;
                    }
                    handleData(bean);
                    refreshLayout.setLoading(false);
                    break;
            }
        }
    };

    private void handleData(RedBagDetailBean bean) {
        if (bean != null) {
            if (bean.isSussess()) {
                if (bean.getData() != null) {
                    dataList.addAll(bean.getData());
                }
                if (adapter == null) {
                    adapter = new RedBagDetailAdapter(this, dataList);
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                // A page shorter than 10 records is treated as the last one, e.g. 7 records set
                // hasNoMore and show the footer. A null data list leaves paging on.
                if (bean.getData() != null && bean.getData().size() < 10) {
                    hasNoMore = true;
                    refreshLayout.setFooter(hasNoMore);
                }
                // The empty layout is updated only after a successful reply; errors leave it as it
                // was.
                if (dataList.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }
            } else {
                showLongToast(bean.getMsg());
            }
        }
    }

    private void requestRedBags(int requestCode) {
        RedBagApi.getRedBagDetail(String.valueOf(page), requestCode, handler);
    }

    @Override
    public void onRefresh() {
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                hasNoMore = false;
                refreshLayout.setFooter(hasNoMore);
                requestRedBags(20077);
            }
        }, 200);
    }

    @Override
    public void onLoadMore() {
        // With no more pages left, the loading indicator just started by the layout is stopped
        // without sending a request.
        if (hasNoMore) {
            refreshLayout.setLoading(false);
        } else {
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    page++;
                    requestRedBags(20078);
                }
            }, 200);
        }
    }
}
