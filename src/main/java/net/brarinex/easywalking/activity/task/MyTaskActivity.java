/*
 * Shows the user's coin balance and a paged list of coin records, with pull-to-refresh and a
 * tappable "load more" footer. onRefresh resets to page 1, and requestPage asks RewardApi for
 * pageNumber and pageSize. Replies reach the handler: a success goes to showTurnover, which
 * replaces or extends the shared tasks list behind the adapter, and a failure undoes the page step
 * or shows a no-network stub. pageNumber and allLoaded are shared by refresh, load-more and the
 * handler. An empty first page shows a no-task stub whose button opens TaskSelectActivity.
 */
package net.brarinex.easywalking.activity.task;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.activity.MBaseActivity;
import net.brarinex.easywalking.activity.sidebar.VoucherListActivity;
import net.brarinex.easywalking.activity.webview.GoodsWebViewActivity;
import net.brarinex.easywalking.adapter.TaskScoreAdapter;
import net.brarinex.easywalking.api.RewardApi;
import net.brarinex.easywalking.been.YMTaskBean;
import net.brarinex.easywalking.been.ZXCoinTurnover;
import net.brarinex.easywalking.view.RefreshLayout;

public class MyTaskActivity extends MBaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,RefreshLayout.OnLoadListener {

    private TextView voucherButton,load_more,exchangeButton,coinText;
    private   SwipeRefreshLayout swipeRefresh;
    private TaskScoreAdapter taskAdapter;
    private ListView    taskList;
    private LinearLayout taskListLayout;
    private ViewStub noTaskStub,noNetworkStub;
    private View noTaskView,noNetworkView;

    private List<YMTaskBean> tasks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_task);
        bindViews();
        bindListeners();
        loadInitialData();
    }

    private void bindViews() {
        voucherButton = findViewById(R.id.tv_right);
        exchangeButton= findViewById(R.id.tv_exchange);
        taskListLayout = findViewById(R.id.ll_task_list);
        coinText = findViewById(R.id.tv_wisdom_coin);
        noTaskStub = findViewById(R.id.vs_no_task);
        noNetworkStub = findViewById(R.id.vs_no_network);
        swipeRefresh = findViewById(R.id.swipe_container);
        // The footer is inflated without a parent and added to the list before any adapter is set.
        View inflate = LayoutInflater.from(this).inflate(R.layout.foot_view_load_more, null);
        load_more = inflate.findViewById(R.id.tv_load_more);
        taskList = findViewById(R.id.list);
        taskList.addFooterView(inflate);
        voucherButton.setText("我的骑行券");
    }

    private void bindListeners() {
        findViewById(R.id.lin_back).setOnClickListener(this);
        voucherButton.setOnClickListener(this);
        exchangeButton.setOnClickListener(this);
        load_more.setOnClickListener(this);
        //下拉刷新
        swipeRefresh.setOnRefreshListener(this);
        taskList.setFastScrollEnabled(false);
        taskList.setDividerHeight(1);
        taskList.setHeaderDividersEnabled(true);

        swipeRefresh.setColorSchemeResources(R.color.color_bule2, R.color.color_bule,
                R.color.color_bule2, R.color.color_bule3);

        // post() only calls run() on the UI thread after layout, so wrapping the Runnable in a
        // Thread starts no new thread.
        swipeRefresh.post(new Thread(new Runnable() {
            public void run() {
                swipeRefresh.setRefreshing(true);
            }
        }));
    }
    //初始化加载数据
    private void loadInitialData() {
        // The progress dialog is closed by the handler when any reply arrives.
        showProgress("加载中");
        onRefresh();
    }
    /***
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Resets paging and re-enables the footer, which showTurnover disables once the last page
        // has been reached.
        pageNumber = 1;
        allLoaded = false;
        load_more.setText("查看更多");
        load_more.setEnabled(true);
        requestPage();
    }

    private void showNoTask() {
         // The first call inflates the stub and wires its button; later calls set the stub visible
         // again, and that applies to the layout it inflated.
         if (noTaskView ==null){
             View viewStub = noTaskStub.inflate();
             noTaskView = viewStub.findViewById(R.id.tv_to_do_task);
             noTaskView.setOnClickListener(this);
         }else {
             noTaskStub.setVisibility(View.VISIBLE);
         }
        noNetworkStub.setVisibility(View.GONE);
        // INVISIBLE rather than GONE; showTurnover checks for INVISIBLE to bring the list back.
        taskListLayout.setVisibility(View.INVISIBLE);

    }
    private void showNoNetwork() {
        if (noNetworkView ==null){
            View viewStub = noNetworkStub.inflate();
            noNetworkView = viewStub.findViewById(R.id.tv_no_network);
        }else {
            noNetworkStub.setVisibility(View.VISIBLE);
        }
        noTaskStub.setVisibility(View.GONE);
        taskListLayout.setVisibility(View.INVISIBLE);
    }

    private void showTurnover(ZXCoinTurnover turnover) {
        swipeRefresh.setRefreshing(false);
        load_more.setText("查看更多");
        // Any null or empty reply marks everything as loaded, but the no-task view appears only
        // for page 1; on later pages the footer text is reset and onLoadMore then answers with a
        // toast.
        if (turnover == null|| turnover.getData() == null || turnover.getData().getList() == null || turnover.getData().getList().size() == 0) {
            allLoaded = true;
            if (pageNumber == 1) {
                showNoTask();
            }
            return;
        }
        List<YMTaskBean> newCoins = turnover.getData().getList();
        coinText.setText(String.valueOf(turnover.getData().getCoinNum()));
        // The handler disables the button before each reply, so this re-checks it every time: 99
        // coins leaves it off and 100 turns it on. An empty reply returns earlier, so in that case
        // the button stays off.
        if(turnover.getData().getCoinNum() >=100) {
            exchangeButton.setEnabled(true);
        }
        noTaskStub.setVisibility(View.GONE);
        noNetworkStub.setVisibility(View.GONE);

        if (taskListLayout.getVisibility() == View.INVISIBLE) {
            taskListLayout.setVisibility(View.VISIBLE);
        }

        // Page 1 replaces the list and later pages append to it.
        if (pageNumber == 1){
            tasks.clear();
        }
        tasks.addAll(newCoins);
        // The adapter is built once over the same tasks list, so later changes only need
        // notifyDataSetChanged.
        if (taskAdapter == null) {
            taskAdapter = new TaskScoreAdapter(getApplicationContext(), tasks);
            taskList.setAdapter(taskAdapter);
        } else {
            taskAdapter.notifyDataSetChanged();
        }

        // A short page is taken as the last one: with pageSize 8, a reply of 5 items ends paging.
        // A full final page of 8 leads to one more request, which comes back empty and hits the
        // early return.
        if (newCoins.size() < pageSize) {
            allLoaded = true;
            load_more.setText("已加载全部");
            load_more.setEnabled(false);
        }
    }

    private int pageNumber = 1;
    private boolean  allLoaded = false;
    private int pageSize = 8;

    @Override
    public void onLoadMore() {
        if (allLoaded ){
            showShortToast("已经加载全部");
            return;
        }
        // The page number goes up before the request; a failure reply lowers it again.
        pageNumber++;
        load_more.setText("正在加载中...");
        requestPage();
    }

    /**
     * 请求第page页数据
     */
    private void requestPage() {
            // A success comes back as message 20083 and a failure as 20084.
            RewardApi.listZxCoinTurnover(handler, pageNumber, pageSize);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_back:
                finish();
                break;
            case R.id.tv_exchange:
                startActivity(new Intent(this,GoodsWebViewActivity.class));
                break;
            case R.id.tv_right:
                startActivity(new Intent(this, VoucherListActivity.class));
                break;
            case R.id.tv_load_more:
                onLoadMore();
                break;
            case R.id.tv_to_do_task:
                openActivity(context,TaskSelectActivity.class);
                break;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so on first start page 1 is requested twice, once from onCreate
        // and once here.
        onRefresh();
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            dismissProgress();

            switch (message.what) {
                case 20083:
                    exchangeButton.setEnabled(false);
                    ZXCoinTurnover zxCoinTurnover = (ZXCoinTurnover) message.obj;
                    showTurnover(zxCoinTurnover);
                    break;
                case 20084:
                    swipeRefresh.setRefreshing(false);
                    // A failed later page lowers pageNumber so that the next load-more asks for
                    // the same page again; a failed first page shows the no-network view.
                    if (pageNumber > 1) {
                        pageNumber--;
                        load_more.setText("查看更多");
                    } else {
                        showNoNetwork();
                    }
                    break;
            }
            return false;
        }
    });

}
