/*
 * Deprecated task list with pull-to-refresh and load-more paging. A refresh sets currentPage to 1
 * and requests with GET_TASKLIST_SUCCESS, and a load-more bumps currentPage and requests with
 * GET_TASKLIST_SUCCESS2. The handler clears tasks only for the first-page code, then showTasks
 * appends the reply. A page of fewer than 10 items sets noMoreData, after which load-more only
 * stops the spinner. Tapping an item opens TaskDetailsActivity with the TaskBean as a serializable
 * extra.
 */
package net.brarinex.easywalking.activity.sidebar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.api.CampaignApi;
import net.brarinex.easywalking.activity.MBaseActivity;
import net.brarinex.easywalking.activity.award.TaskDetailsActivity;
import net.brarinex.easywalking.adapter.TaskListAdapter;
import net.brarinex.easywalking.been.Task;
import net.brarinex.easywalking.been.Task.TaskBean;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.view.RefreshLayout;

@Deprecated
public class TaskActivity extends MBaseActivity implements SwipeRefreshLayout.OnRefreshListener, OnClickListener, RefreshLayout.OnLoadListener {

    private RefreshLayout refreshLayout;
    private TaskListAdapter adapter;
    private ListView listView;
    /**
     * 1-based page sent to the server: refresh sets it to 1, each load-more increments it first,
     * and a network error decrements it only while it is above 1.
     */
    private int currentPage = 1;
    /**
     * Backing list shared with the adapter; a first-page reply clears it and each non-empty page
     * appends to it.
     */
    private List<TaskBean> tasks = new ArrayList<TaskBean>();
    /**
     * Set by a page shorter than 10 items and cleared by onRefresh; while it is set, onLoadMore
     * sends no request.
     */
    private boolean noMoreData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);

        initViews();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.tv_head)).setText(getString(R.string.left_menu_task));
        refreshLayout = (RefreshLayout) findViewById(R.id.swipe_container);
        listView = (ListView) findViewById(R.id.list);
        listView.setDividerHeight(0);
        refreshLayout.setColorSchemeResources(R.color.color_bule2, R.color.color_bule, R.color.color_bule2, R.color.color_bule3);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
        // The Thread is only queued as a Runnable and never started, so setRefreshing runs on the
        // main thread.
        refreshLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        }));
        // After 200 ms an empty header is added, so items start at position 1, then page 1 is
        // requested.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.addHeaderView(new View(getApplicationContext()));
                requestData(HandlerConstant.GET_TASKLIST_SUCCESS);
            }
        }, 200);

        findViewById(R.id.lin_back).setOnClickListener(this);
    }

    /**
     * Appends one page to tasks, creating and attaching the adapter on the first non-empty page
     * and only notifying it after that. A failed reply shows the server message and a null reply
     * changes nothing.
     */
    private void showTasks(Task result) {
        if (result != null) {
            if (result.isSussess()) {
                if (result.getData().size() != 0) {
                    tasks.addAll(result.getData());
                    if (adapter == null) {
                        adapter = new TaskListAdapter(this, tasks);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }

                    // Set again on every non-empty page; the listener reads tasks at click time.
                    listView.setOnItemClickListener(new OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // position 0 is the list header
                            TaskBean taskBean = tasks.get(position - 1);
                            if (taskBean != null) {
                                Intent intent = new Intent(TaskActivity.this, TaskDetailsActivity.class);
                                Bundle bundle = new Bundle();
                                // The bean is passed under the key taskBean as a Serializable.
                                bundle.putSerializable("taskBean", taskBean);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        }
                    });

                }

                // Also runs for an empty page: 4 items (4 < 10) set noMoreData and show the
                // footer, while 10 items keep paging open.
                if (result.getData().size() < 10) {
                    noMoreData = true;
                    refreshLayout.setFooter(noMoreData);
                }
            } else {
                showLongToast(result.getMsg());
            }
        }
    }

    private void requestData(final int fetchType) {
        // currentPage is read here, so load-more increments it first; fetchType lets the reply
        // reach the first-page or next-page case.
        CampaignApi.fetchTask(String.valueOf(currentPage), fetchType, handler);

    }

    /**
     * An anonymous Handler subclass built without a looper, so messages run on the main thread
     * that created the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case HandlerConstant.GET_TASKLIST_SUCCESS2: // next page loaded
                    Task response = (Task) msg.obj;
                    showTasks(response);
                    refreshLayout.setLoading(false);
                    break;
                case HandlerConstant.GET_TASKLIST_SUCCESS: // first page loaded
                    Task result = (Task) msg.obj;
                    // Clearing before appending makes a refresh replace the list; a null or failed
                    // reply leaves it empty.
                    tasks.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    showTasks(result);
                    refreshLayout.setRefreshing(false);
                    break;
                // A network error shows a toast, stops the indicators and undoes a load-more page step.
                case HandlerConstant.REQUST_ERROR:
                    showLongToast(getString(R.string.http_error));// 警告
                    // Example: a failed load of page 2 sets currentPage back to 1, so the next
                    // load-more retries page 2.
                    if (currentPage > 1) {
                        currentPage--;
                    }
                    refreshLayout.setRefreshing(false);
                    refreshLayout.setLoading(false);
                    break;
            }
        }
    };

    @Override
    public void onRefresh() {
        // After 200 ms the paging state and footer are reset, then page 1 is requested.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                currentPage = 1;
                noMoreData = false;
                refreshLayout.setFooter(noMoreData);
                requestData(HandlerConstant.GET_TASKLIST_SUCCESS);
            }
        }, 200);
    }

    @Override
    public void onLoadMore() {
        // Paging has ended, so the gesture only stops the indicator.
        if (noMoreData) {
            refreshLayout.setLoading(false);
        } else {
            // After 1000 ms the page counter advances and the next page is requested.
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    currentPage++;
                    requestData(HandlerConstant.GET_TASKLIST_SUCCESS2);
                }
            }, 1000);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.lin_back:
                finish();
                break;
        }
    }
}
