/*
 * Shows a paged list of campaigns with pull-to-refresh, load-more and a tappable banner image. A
 * refresh resets currentPage to 1 and requests with GET_CAMPAIGN_SUCCESS, and a load-more bumps
 * currentPage and requests with GET_CAMPAIGN_SUCCESS2. The handler uses that code to decide
 * whether to clear the list before showCampaigns appends the reply. The campaigns list is shared
 * with the adapter, and a page of fewer than 10 items sets noMoreData, so later load-more gestures
 * only stop the spinner.
 */
package net.brarinex.easywalking.activity.sidebar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.api.CampaignApi;
import net.brarinex.easywalking.activity.MBaseActivity;
import net.brarinex.easywalking.activity.webview.CampaignWebViewActivity;
import net.brarinex.easywalking.activity.webview.OtherAdvertWebViewActivity;
import net.brarinex.easywalking.adapter.CampaignAdapter;
import net.brarinex.easywalking.been.Campaign;
import net.brarinex.easywalking.been.Campaign.CampaignBean;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.view.RefreshLayout;

public class CampaignActivity extends MBaseActivity implements SwipeRefreshLayout.OnRefreshListener, OnClickListener, RefreshLayout.OnLoadListener {

    private RefreshLayout refreshLayout;
    private CampaignAdapter adapter;
    /**
     * 1-based page sent to the server: refresh resets it to 1, each load-more increments it first,
     * and a network error decrements it only while it is above 1.
     */
    private int currentPage = 1;
    /**
     * Set when a page returns fewer than 10 items; while it is true, onLoadMore sends no request,
     * and onRefresh clears it.
     */
    private boolean noMoreData = false;
    /**
     * Backing list shared with the adapter: a first-page reply clears it and every non-empty page
     * appends to it, so changes reach the screen only through notifyDataSetChanged.
     */
    private List<CampaignBean> campaigns = new ArrayList<CampaignBean>();
    private ListView listView;
    private String bannerUrl = "http://m.sharedride.example/app/benner10.png";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ampaign);

        initViews();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.tv_head)).setText(getString(R.string.left_menu_activity));
        refreshLayout = (RefreshLayout) findViewById(R.id.swipe_container);
        listView = (ListView) findViewById(R.id.list);
        listView.setDividerHeight(0);
        refreshLayout.setColorSchemeResources(R.color.color_bule2, R.color.color_bule, R.color.color_bule2, R.color.color_bule3);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
        // The Thread is only passed as a Runnable to the view's queue and is never started, so
        // setRefreshing runs on the main thread.
        refreshLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        }));
        // After 200 ms an empty header view is added, so list items start at position 1, then page
        // 1 is requested as a first-page load.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.addHeaderView(new View(getApplicationContext()));
                requestData(HandlerConstant.GET_CAMPAIGN_SUCCESS);
            }
        }, 200);

        findViewById(R.id.lin_back).setOnClickListener(this);

        ImageView advertImage = (ImageView) findViewById(R.id.advert_ampaign);
        Glide.with(this).load(bannerUrl).into(advertImage);
        advertImage.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The banner opens a web view on a fixed advert page passed in the url extra.
            case R.id.advert_ampaign:
                Intent intent = new Intent();
                intent.setClass(this, OtherAdvertWebViewActivity.class);
                intent.putExtra("url", "http://m.sharedride.example/app/link10.html");
                startActivity(intent);
                break;
            case R.id.lin_back:
                finish();
                break;
        }
    }

    /**
     * Appends one page to campaigns. The adapter is created and attached on the first non-empty
     * page and is only notified after that. A failed reply shows the server message and a null
     * reply changes nothing; either way the caller still stops its indicator.
     */
    private void showCampaigns(Campaign result) {
        if (result != null) {
            if (result.isSussess()) {
                if (result.getData().size() != 0) {
                    campaigns.addAll(result.getData());
                    if (adapter == null) {
                        adapter = new CampaignAdapter(this, campaigns);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }

                    // Reattached on every non-empty page; each listener reads campaigns at click
                    // time, so it sees the current list.
                    listView.setOnItemClickListener(new OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // position 0 is the list header
                            CampaignBean campaign = campaigns.get(position - 1);
                            if (campaign != null) {
                                Intent intent = new Intent(CampaignActivity.this, CampaignWebViewActivity.class);
                                intent.putExtra("address", campaign.getAddress());
                                intent.putExtra("title", campaign.getTitle());
                                intent.putExtra("describe", campaign.getDescribe());
                                intent.putExtra("typeId", campaign.getTypeId());
                                // smallIcon is put only when non-empty, so CampaignWebViewActivity
                                // gets no such extra otherwise.
                                if (!TextUtils.isEmpty(campaign.getSmallIcon())) {
                                    intent.putExtra("smallIcon", campaign.getSmallIcon());
                                }
                                startActivity(intent);
                            }
                        }
                    });

                }

                // Runs even for an empty page: 7 items (7 < 10) or 0 items set noMoreData and show
                // the footer, while a full page of 10 keeps paging open.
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
        // currentPage is read here, so load-more must increment it first; fetchType is passed
        // along so the reply reaches the matching first-page or next-page case.
        CampaignApi.fetchCampaign(String.valueOf(currentPage), fetchType, handler);

    }

    /**
     * Created without a looper, so messages run on the main thread that built the activity;
     * returning false lets Handler.handleMessage run after this callback.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HandlerConstant.GET_CAMPAIGN_SUCCESS2: // next page loaded
                    Campaign response = (Campaign) msg.obj;
                    showCampaigns(response);
                    refreshLayout.setLoading(false);
                    break;
                case HandlerConstant.GET_CAMPAIGN_SUCCESS: // first page loaded
                    Campaign result = (Campaign) msg.obj;
                    // Clearing before appending makes a refresh replace the list; if the reply is
                    // null or failed, the list stays empty.
                    campaigns.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    showCampaigns(result);
                    refreshLayout.setRefreshing(false);
                    break;
                // A network error shows a toast, stops the indicators and undoes a load-more page step.
                case HandlerConstant.REQUST_ERROR:
                    showLongToast(getString(R.string.http_error));// 警告
                    // Example: a failed load of page 3 sets currentPage back to 2, so the next
                    // load-more asks for page 3 again.
                    if (currentPage > 1) {
                        currentPage--;
                    }
                    refreshLayout.setRefreshing(false);
                    refreshLayout.setLoading(false);
                    break;
            }
            return false;
        }
    });

    @Override
    public void onRefresh() {
        // After 200 ms the paging state is reset and the footer hidden, then page 1 is requested.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                currentPage = 1;
                noMoreData = false;
                refreshLayout.setFooter(noMoreData);
                requestData(HandlerConstant.GET_CAMPAIGN_SUCCESS);
            }
        }, 200);
    }

    @Override
    public void onLoadMore() {
        if (noMoreData) {
            // Paging has ended, so the gesture is only acknowledged.
            refreshLayout.setLoading(false);
        } else {
            // After 1000 ms the page counter advances and the next page is requested.
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    currentPage++;
                    requestData(HandlerConstant.GET_CAMPAIGN_SUCCESS2);
                }
            }, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes handler to the base-class cleanup when the activity is destroyed.
        removeHandlerCallbacks(handler);
    }
}
