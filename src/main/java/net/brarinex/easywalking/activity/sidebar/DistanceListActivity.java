/*
 * Shows the user's distance records as a paged list under a block of today's and overall totals
 * fetched from the server. Requests go out through HttpRequester with the shared handler, and the
 * reply arrives under either the first-page or the next-page success code. The first-page code
 * clears the list before showData refills it, and the next-page code appends. The page counter and
 * noMoreData flag are shared by pull-to-refresh, load-more and the error path, which rolls the
 * page back. showData fills the summary views only while the list is empty, so they always come
 * from the first page of a load.
 */
package net.brarinex.easywalking.activity.sidebar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.http.HttpRequester;
import net.brarinex.easywalking.activity.MBaseActivity;
import net.brarinex.easywalking.activity.user.CarDetailsActivity;
import net.brarinex.easywalking.adapter.DistanceListAdapter;
import net.brarinex.easywalking.been.Distance;
import net.brarinex.easywalking.util.AppUtils;
import net.brarinex.easywalking.view.RefreshLayout;

public class DistanceListActivity extends MBaseActivity implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {
    /**
     * One-based page number sent with each request; reset to 1 on refresh, raised by load-more and
     * lowered again if that request fails.
     */
    private int page = 1;
    private RefreshLayout refreshLayout;
    private ListView listView;
    /**
     * Set once a page comes back with fewer than 10 items; while true, load-more does nothing but
     * stop its spinner.
     */
    private boolean noMoreData = false;
    private TextView todayDistanceView;
    private TextView todayCalorieView;
    private TextView adDistanceView;
    private TextView adCalorieView;
    private TextView adEmissionView;
    private LinearLayout adYesLayout;
    private LinearLayout adNoLayout;
    /**
     * Backing list shared with the adapter, so it is changed in place and the adapter is notified
     * rather than replaced.
     */
    private List<Distance.DistanceBean.DistanceBeans> distanceList = new ArrayList<>();
    private DistanceListAdapter adapter;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HandlerConstant.REQUST_ERROR: // 访问失败或者有问题
                    showShortToast(getString(R.string.http_error)); // 错误提示信息
                    // Undoes the increment made by onLoadMore so the failed page is asked for
                    // again next time; page 1 is never lowered.
                    if (page > 1) {
                        page--;
                    }
                    refreshLayout.setRefreshing(false);
                    refreshLayout.setLoading(false);
                    break;
                case HandlerConstant.GET_DISTANCELIST_SUCCESS:
                    Distance obj = (Distance) msg.obj;
                    // Clearing first makes showData treat this as a fresh load, so it rewrites the
                    // summary views and the list holds only this page.
                    distanceList.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    showData(obj);
                    refreshLayout.setRefreshing(false);
                    break;
                case HandlerConstant.GET_DISTANCELIST_SUCCESS2:
                    // Next-page result: the list is not cleared, so showData appends to it and
                    // leaves the summary views as they are.
                    obj = (Distance) msg.obj;
                    showData(obj);
                    refreshLayout.setLoading(false);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
//        无Title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_distance);
        initView();
    }

    private void initView() {
        TextView textView = (TextView) findViewById(R.id.tv_head);
        textView.setText(getString(R.string.DistanceListActivity));
        todayDistanceView = (TextView) findViewById(R.id.tv_today_distance);
        todayCalorieView = (TextView) findViewById(R.id.tv_today_xh);
        adDistanceView = (TextView) findViewById(R.id.tv_ad_dis);
        adCalorieView = (TextView) findViewById(R.id.tv_ad_xiaohao);
        adEmissionView = (TextView) findViewById(R.id.tv_ad_jianpai);
        adYesLayout = (LinearLayout) findViewById(R.id.lin_ad_yes);
        adNoLayout = (LinearLayout) findViewById(R.id.rel_ad_no);


        refreshLayout = (RefreshLayout) findViewById(R.id.swipe_container);
        listView = (ListView) findViewById(R.id.list);
        refreshLayout.setColorSchemeResources(R.color.color_bule2, R.color.color_bule, R.color.color_bule2, R.color.color_bule3);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
        // Posted to the view's queue so the refresh spinner is shown once the view is attached,
        // before the first request starts.
        refreshLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        }));
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The empty header is added before any adapter is set (showData sets it later),
                // which is why list positions are shifted by one in the click listener.
                listView.addHeaderView(new View(getApplicationContext()));
                requestData(HandlerConstant.GET_DISTANCELIST_SUCCESS);
            }
        }, 200);
        findViewById(R.id.lin_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void showData(Distance obj) {
        if (obj != null) {
            if (obj.isSussess()) {
                if (distanceList.size() == 0) {
                    if (obj.getData() == null) {
                        return;
                    }
                    int todayTotalkm = obj.getData().getTodayTotalkm();
                    // Integer division picks the shown value: 5000 gives 500, while 20000 gives
                    // 2000, which is not below 1000, so it shows 20000 / 10000 = 2.
                    if (todayTotalkm / 10 < 1000) {
                        todayDistanceView.setText("" + todayTotalkm / 10);
                    } else {
                        todayDistanceView.setText("" + todayTotalkm / 10000);
                    }
                    int todayCalorie = obj.getData().getTodayCalorie();
                    // Same threshold, but on the raw value: 800 shows as 800, and 2500 shows as
                    // 2500 / 1000 = 2.
                    if (todayCalorie < 1000) {
                        todayCalorieView.setText("" + todayCalorie);
                    } else {
                        todayCalorieView.setText("" + todayCalorie / 1000);
                    }
                    // Divided as doubles before formatting, so 123456 becomes 12.3456 before
                    // AppUtils.formatNumber rounds it.
                    adDistanceView.setText(Html.fromHtml("<strong><strong>" + AppUtils.formatNumber(obj.getData().getTotalKm() / 10000.0) + "<strong><strong>"));
                    adCalorieView.setText(Html.fromHtml("<strong><strong>" + AppUtils.formatNumber(obj.getData().getTotalCalorie() / 1000.0) + "<strong><strong>"));
                    adEmissionView.setText(Html.fromHtml("<strong><strong>" + AppUtils.formatNumber(obj.getData().getTotalEmissionReduction() / 1000.0) + "<strong><strong>"));
                }
                // Runs for every page, not just the first; the adapter is created once and later
                // pages only notify it. The item click listener is set again each time, replacing
                // the previous one.
                if (obj.getData().getList().size() != 0) {
                    distanceList.addAll(obj.getData().getList());
                    if (adapter == null) {
                        adapter = new DistanceListAdapter(getApplicationContext(), distanceList);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // position 0 is the list header
                            Distance.DistanceBean.DistanceBeans item = distanceList.get(position - 1);
                            if (item != null) {
                                Intent intent = new Intent(getApplicationContext(), CarDetailsActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("distance", item);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }

                        }
                    });
                }
                // A short page is taken as the last one; the footer switches to its no-more-data
                // state until onRefresh clears the flag.
                if (obj.getData().getList().size() < 10) {
                    noMoreData = true;
                    refreshLayout.setFooter(noMoreData);
                }
                // Shows either the empty-state or the summary layout and hides the other.
                if (distanceList.size() == 0) {
                    adNoLayout.setVisibility(View.VISIBLE);
                    adYesLayout.setVisibility(View.GONE);
                } else {
                    adYesLayout.setVisibility(View.VISIBLE);
                    adNoLayout.setVisibility(View.GONE);
                }
            } else {
                // Server-reported failure: its message is shown and the list and summary are left
                // untouched.
                showShortToast(obj.getMsg());
            }
        }

    }

    private void requestData(int code) {
        // Callers pass the first-page or next-page success constant, which match the two success
        // cases handleMessage handles (replace or append).
        HttpRequester.getDistanceList(String.valueOf(page), code, handler);
    }

    @Override
    public void onRefresh() {
        // After a 200 ms delay, resets paging and the footer and re-requests page 1, whose reply
        // clears the list.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                noMoreData = false;
                refreshLayout.setFooter(noMoreData);
                requestData(HandlerConstant.GET_DISTANCELIST_SUCCESS);
            }
        }, 200);
    }

    @Override
    public void onLoadMore() {
        // When the last page has already arrived, only the loading indicator is stopped and no
        // request is sent.
        if (noMoreData)
            refreshLayout.setLoading(false);
        else
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The page is raised before the request goes out; a failure lowers it again in
                    // the handler.
                    page += 1;
                    requestData(HandlerConstant.GET_DISTANCELIST_SUCCESS2);
                }
            }, 1000);
    }

}
