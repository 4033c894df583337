/*
 * Lists records page by page in a pull-to-refresh list, titled as refund records when the "type"
 * extra is 2 and as withdraw records otherwise. The first load and each refresh ask for page 1
 * with request code 20065. Load-more raises pageIndex and asks with 20066. Both answers come back
 * to handler: a successful 20065 empties the list first, then showRecords appends the page. A page
 * with fewer than 10 entries marks the end of the data, and failures roll pageIndex back so the
 * same page is asked for again.
 */
package net.brarinex.easywalking.activity.wallet;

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
import net.brarinex.easywalking.api.WithdrawApi;
import net.brarinex.easywalking.activity.MBaseActivity;
import net.brarinex.easywalking.adapter.WithdrawRecordAdapter;
import net.brarinex.easywalking.been.WithdrawRecordBean;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.view.RefreshLayout;

/**
 * 提现记录和退款记录
 */
public class WithdrawRecordActivity extends MBaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        RefreshLayout.OnLoadListener {

    private LinearLayout emptyLayout;
    private RefreshLayout refreshLayout;
    private ListView listView;


    private WithdrawRecordAdapter adapter;

    /**
     * One-based page number, sent to the API as a string.
     */
    private int pageIndex = 1;
    /**
     * 提现记录是3，退款记录是2
     */
    private int recordType = 3;
    /**
     * Set once a page returns fewer than 10 entries. While it is set, load-more stops its
     * indicator without making a request, and only a refresh clears it.
     */
    private boolean noMoreData = false;
    private List<WithdrawRecordBean.RecordBean> records = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_withdraw);
        // A missing extra gives 0, which replaces the field's initial 3 and still shows the
        // withdraw title.
        recordType = getIntent().getIntExtra("type", 0);

        initViews();
    }

    private void initViews() {
        TextView title = (TextView) findViewById(R.id.tv_head);
        if (recordType == 2) {
            title.setText(getString(R.string.refund_record));
        } else {
            title.setText(getString(R.string.WithdrawRecordActivity));
        }
        refreshLayout = (RefreshLayout) findViewById(R.id.swipe_container);
        listView = (ListView) findViewById(R.id.list);
        emptyLayout = (LinearLayout) findViewById(R.id.rel_an_no);
        refreshLayout.setColorSchemeResources(R.color.color_bule2,
                R.color.color_bule, R.color.color_bule2, R.color.color_bule3);
        //刷新监听
        refreshLayout.setOnRefreshListener(this);
        //加载监听
        refreshLayout.setOnLoadListener(this);
        // Posted so the spinner is switched on from the view's message queue on the UI thread; the
        // Thread object is only used as a Runnable here.
        refreshLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        }));
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The header view is added before the first answer can set the adapter.
                listView.addHeaderView(new View(getApplicationContext()));
                loadRecords(20065);

            }
        }, 200);
        findViewById(R.id.lin_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * 展示记录信息
     *
     * @param recordBean
     */
    private void showRecords(WithdrawRecordBean recordBean) {
        // A null bean is ignored. A failed bean only shows its message and leaves the list, the
        // footer and the empty view as they were.
        if (recordBean != null) {
            if (recordBean.isSussess()) {
                // Appends to the existing list; a reload empties it in handler first.
                if (recordBean.getData() != null) {
                    records.addAll(recordBean.getData());
                }
                // The adapter is built once over the shared records list. Later pages only notify
                // it of changes.
                if (adapter == null) {
                    adapter = new WithdrawRecordAdapter(this, records);
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                // A null data list leaves noMoreData alone. For example, a page of 7 entries sets
                // it, while a full page of 10 does not.
                if (recordBean.getData() != null && recordBean.getData().size() < 10) {
                    noMoreData = true;
                    refreshLayout.setFooter(noMoreData);
                }
                if (records.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }
            } else {
                showLongToast(recordBean.getMsg());
            }
        }
    }

    /**
     * 加载数据
     *
     * @param method
     */
    private void loadRecords(int method) {
        // Only pageIndex and the request code are sent; recordType affects just the title.
        WithdrawApi.getWithdrawRecords(String.valueOf(pageIndex), method, handler);
    }


    @Override
    public void onRefresh() {
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The page and the end flag are reset before the request, so a later load-more
                // continues from page 2.
                pageIndex = 1;
                noMoreData = false;

                refreshLayout.setFooter(noMoreData);
                loadRecords(20065);
            }
        }, 200);
    }

    @Override
    public void onLoadMore() {
        if (noMoreData) {
            refreshLayout.setLoading(false);
        } else {
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pageIndex++;
                    loadRecords(20066);
                }
            }, 200);

        }
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HandlerConstant.REQUST_ERROR:
                    showLongToast(getString(R.string.http_error));
                    // This undoes the increment of a failed load-more. For example, if page 3
                    // fails, pageIndex goes back to 2 and the next load-more asks for 3 again. A
                    // failed page-1 refresh stays at 1.
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                    refreshLayout.setRefreshing(false);
                    refreshLayout.setLoading(false);
                    break;
                case 20065:
                    WithdrawRecordBean recordBean = (WithdrawRecordBean) msg.obj;
                    // Cleared only when a successful reload answer arrives, so the old list stays
                    // visible until then.
                    if (recordBean != null && recordBean.isSussess()) {
                        records.clear();
                    }
                    showRecords(recordBean);
                    refreshLayout.setRefreshing(false);
                    break;
                case 20066:
                    WithdrawRecordBean withdrawRecordBean = (WithdrawRecordBean) msg.obj;
                    if (withdrawRecordBean == null || !withdrawRecordBean.isSussess()) {
                        // A failed or null load-more answer steps back the increment made in
                        // onLoadMore, so the next attempt asks for the same page.
                        pageIndex--;
                    }
                    showRecords(withdrawRecordBean);
                    refreshLayout.setLoading(false);
                    break;
            }
        }
    };

}
