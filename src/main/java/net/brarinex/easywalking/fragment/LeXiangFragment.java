/*
 * Shows a pull-to-refresh, load-more list of LeXiangKa entries fetched page by page through
 * Api.getLeXiangKaList, plus a button that opens the scan screen. Refresh and onResume reset page
 * to 1 and send tag 20046, and load-more raises page and sends tag 20047. Replies come back to
 * handler, which for 20046 clears the shared list before handleResult appends to it, and for 20047
 * appends directly. handleResult keeps the adapter, the noMoreData flag and the empty-state layout
 * in step with that list, and an error reply steps page back so the failed page is asked for
 * again.
 */
package net.brarinex.easywalking.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zbar.lib.ScanCodeActivity;

import java.util.ArrayList;
import java.util.List;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.adapter.LeXiangKaAdapter;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.http.Api;
import net.brarinex.easywalking.been.LeXiangKa;
import net.brarinex.easywalking.view.ClickTextView;
import net.brarinex.easywalking.view.RefreshLayout;

/**
 * 乐享卡列表
 */

public class LeXiangFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {
    RefreshLayout refreshLayout;
    private ListView listView;
    private LinearLayout noDataLayout;
    private LeXiangKaAdapter adapter;
    /**
     * 1-based page sent to the API: reset to 1 on refresh and resume, raised just before each
     * load-more request, and lowered again on REQUST_ERROR when above 1.
     */
    private int page = 1;
    /**
     * Set once a page arrives with fewer than 10 items; while it is true, onLoadMore only stops
     * the loading indicator and sends no request.
     */
    private boolean noMoreData = false;
    /**
     * Shared by reference with the adapter, so it is only changed in place with clear and addAll
     * and never reassigned; a new list would leave the adapter showing stale rows.
     */
    private List<LeXiangKa.LeXiangKaBean> list = new ArrayList<>();
    private ClickTextView scanButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_lexiang, container, false);
        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.swipe_container);
        listView = (ListView) rootView.findViewById(R.id.list);
        listView.setDividerHeight(0);
        noDataLayout = (LinearLayout) rootView.findViewById(R.id.lin_no);
        scanButton = (ClickTextView) rootView.findViewById(R.id.btn_al_scan);
        refreshLayout.setColorSchemeResources(R.color.color_bule2, R.color.color_bule, R.color.color_bule2, R.color.color_bule3);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
        // The Thread is used only as a Runnable: post runs its run method on the UI thread and no
        // thread is started. This turns on the indicator only, and the first request is sent from
        // onResume.
        refreshLayout.post(new Thread(() -> refreshLayout.setRefreshing(true)));
        scanButton.setOnClickListener(v -> {
            openActivity(getActivity(), ScanCodeActivity.class);
        });
        return rootView;
    }

    @Override
    public void onRefresh() {
        // After a 200 ms delay, paging is reset, and tag 20046 makes the reply replace the list
        // instead of extending it.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                noMoreData = false;
                refreshLayout.setFooter(noMoreData);
                requestPage(20046);
            }
        }, 200);
    }

    /**
     * Ignores a null reply, and a reply that is not a success only shows its message. Otherwise it
     * appends the page, then creates the adapter on first data or notifies the existing one.
     */
    private void handleResult(LeXiangKa json) {
        if (json != null) {
            if (json.isSussess()) {
                if (json.getData().size() != 0) {
                    list.addAll(json.getData());
                    if (adapter == null) {
                        adapter = new LeXiangKaAdapter(getActivity(), list);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
                // Example: a page of 7 items is appended and, since 7 < 10, noMoreData is set and
                // load-more stops; a page of exactly 10 keeps paging open, and if the next page
                // has 0 items that also sets the flag.
                if (json.getData().size() < 10) {
                    noMoreData = true;
                    refreshLayout.setFooter(noMoreData);
                }
                // Decided on the whole list rather than the last page, so an empty later page
                // keeps earlier rows visible with the empty layout hidden.
                if (list.size() == 0) {
                    noDataLayout.setVisibility(View.VISIBLE);
                } else {
                    noDataLayout.setVisibility(View.GONE);
                }
            } else {
                showToast(json.getMsg());
            }
        }
    }

    private void requestPage(int tag) {
        Api.getLeXiangKaList(String.valueOf(page), tag, handler);
    }

    @Override
    public void onLoadMore() {
        // Once every page is loaded, only the loading indicator is stopped so the footer does not
        // spin forever.
        if (noMoreData) {
            refreshLayout.setLoading(false);
        } else {
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // page is raised inside the delayed run, 1000 ms after the gesture; if that
                    // request fails, the REQUST_ERROR case lowers it back.
                    page++;
                    requestPage(20047);
                }
            }, 1000);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                noMoreData = false;
                refreshLayout.setFooter(noMoreData);
                // Adds one blank header; the count check stops repeated resumes from stacking
                // extra headers.
                if (listView.getHeaderViewsCount() == 0) {
                    listView.addHeaderView(new View(getActivity()));
                }
                requestPage(20046);
            }
        }, 200);

    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 20046:
                    LeXiangKa json = (LeXiangKa) msg.obj;
                    // Cleared and notified before handleResult so a refresh replaces items instead
                    // of duplicating them; this runs even when json is null, which leaves the list
                    // empty and the empty layout as it was.
                    list.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    handleResult(json);
                    refreshLayout.setRefreshing(false);
                    break;
                case 20047:
                    json = (LeXiangKa) msg.obj;
                    handleResult(json);
                    refreshLayout.setLoading(false);
                    break;
                case HandlerConstant.REQUST_ERROR:
                    // Only load-more raises page, so stepping back returns it to the last page
                    // that loaded; a failed first page leaves page at 1.
                    if (page > 1) {
                        page--;
                    }
                    refreshLayout.setRefreshing(false);
                    refreshLayout.setLoading(false);
                    // isAdded guards getString, which throws when the fragment is no longer
                    // attached to an activity.
                    if (isAdded()) {
                        showToast(getString(R.string.http_error));
                    }
                    break;
            }
        }
    };
}
