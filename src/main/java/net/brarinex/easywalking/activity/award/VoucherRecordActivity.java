/*
 * Lists the user's voucher records in pages through a refresh layout. Pull-to-refresh reloads page
 * 1 and load-more asks for the next page, both through VoucherApi with handler as the reply
 * target. page and noMoreData are shared between the request paths and the handler. A page shorter
 * than ten entries ends paging, and an empty total swaps in the empty view; results append to
 * records, which the adapter shows.
 */
package net.brarinex.easywalking.activity.award;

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
import net.brarinex.easywalking.api.VoucherApi;
import net.brarinex.easywalking.activity.MBaseActivity;
import net.brarinex.easywalking.adapter.VoucherRecordAdapter;
import net.brarinex.easywalking.been.VoucherRecord;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.view.RefreshLayout;

/**
 * 代金券记录
 */

public class VoucherRecordActivity extends MBaseActivity implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {

    private RefreshLayout refreshLayout;

    private ListView listView;

    private LinearLayout emptyLayout;

    private VoucherRecordAdapter adapter;

    /**
     * Page number of the last request. Load-more raises it before asking, and a network error
     * lowers it again, but never below 1.
     */
    private int page = 1;

    /**
     * Set once a page shorter than ten arrives. Load-more then only stops its indicator, and only
     * a refresh clears it.
     */
    private boolean noMoreData = false;

    private List<VoucherRecord.VoucherRecordBean> records = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_voucher_record);
        initViews();
    }

    private void initViews() {

        ((TextView) findViewById(R.id.tv_head)).setText(getString(R.string.VoucherRecordActivity));
        refreshLayout = (RefreshLayout) findViewById(R.id.swipe_container);
        listView = (ListView) findViewById(R.id.list);
        listView.setDividerHeight(0);
        emptyLayout = (LinearLayout) findViewById(R.id.lin_avr_no);
        refreshLayout.setColorSchemeResources(R.color.color_bule2, R.color.color_bule, R.color.color_bule2, R.color.color_bule3);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
        // The Thread is never started. post calls its run() on the UI thread, which runs the
        // wrapped Runnable to show the refresh spinner once the layout is attached.
        refreshLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        }));
        // After 200 ms an empty header is added and the first page is requested. The header goes
        // in before any adapter exists, since handleRecords creates the adapter only on the first
        // non-empty result.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.addHeaderView(new View(getApplicationContext()));
                loadRecords(10012);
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
                // network error
                case HandlerConstant.REQUST_ERROR:
                    showLongToast(getString(R.string.http_error));
                    refreshLayout.setRefreshing(false);
                    refreshLayout.setLoading(false);
                    // Undoes the load-more increment so the same page is asked for next time; a
                    // failed page 1 stays at 1.
                    if (page > 1) {
                        page--;
                    }
                    break;
                // first page (initial load or refresh)
                case 10012:
                    VoucherRecord record = (VoucherRecord) msg.obj;
                    records.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    handleRecords(record);
                    refreshLayout.setRefreshing(false);
                    break;
                // next page
                case 10013:
                    VoucherRecord record1 = (VoucherRecord) msg.obj;
                    handleRecords(record1);
                    refreshLayout.setLoading(false);
                    break;
                default:
                    break;
            }
        }
    };

    private void handleRecords(VoucherRecord record) {
        if (null != record) {
            if (record.isSussess()) {
                if (0 != record.getData().size()) {
                    records.addAll(record.getData());
                    if (null == adapter) {
                        adapter = new VoucherRecordAdapter(getApplicationContext(), records);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
                // Pages hold ten records, so a shorter page, including an empty one, marks the
                // end. With 23 records the pages return 10, 10 and 3, and the third sets
                // noMoreData. With exactly 20, the third request returns 0 and ends paging without
                // adding anything.
                if (record.getData().size() < 10) {
                    noMoreData = true;
                    refreshLayout.setFooter(noMoreData);
                }
                // The list is hidden for the empty view only when no record has been loaded, or
                // when a refresh came back empty. Nothing here shows the list again.
                if (0 == records.size()) {
                    refreshLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            } else {
                showLongToast(record.getMsg());
            }
        }
    }

    /**
     * Requests the current page. Callers pass 10012 for a first page and 10013 for the next, the
     * two codes the handler switches on.
     */
    private void loadRecords(int flag) {
        VoucherApi.getVoucherRecords(String.valueOf(page), flag, handler);
    }

    @Override
    public void onRefresh() {
        // Resets paging state inside the delayed run, so page and noMoreData change only when the
        // request is sent.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                noMoreData = false;
                refreshLayout.setFooter(noMoreData);
                loadRecords(10012);
            }
        }, 200);
    }

    @Override
    public void onLoadMore() {
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // With no more data, the indicator is stopped without a request; otherwise the
                // page is raised and the next one is requested.
                if (noMoreData) {
                    refreshLayout.setLoading(false);
                } else {
                    page++;
                    loadRecords(10013);
                }
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeHandlerCallbacks(handler);
    }
}
