/*
 * Shows a paged news list with pull-to-refresh, load-more on scroll and a tappable advert banner
 * at the top. loadNews sends the current page number and a request code to NewsApi. The reply
 * comes back on handler, which either replaces the list or appends to it through showNews.
 * newsList, page, noMoreData and loadingMore are shared between the refresh and load-more
 * listeners and the handler. Tapping an item opens it in a web view or on the detail screen, then
 * reports it as read.
 */
package net.brarinex.easywalking.activity.news;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.api.NewsApi;
import net.brarinex.easywalking.activity.MBaseActivity;
import net.brarinex.easywalking.activity.webview.OtherAdvertWebViewActivity;
import net.brarinex.easywalking.activity.webview.WebViewActivity;
import net.brarinex.easywalking.adapter.NewsListAdapter;
import net.brarinex.easywalking.been.News;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.view.RefreshLayout;

/**
 * Paged news list. Pull-to-refresh reloads page 1 with what 20050, and scrolling to the bottom
 * asks for the next page with what 20051. Both results come back through handler.
 */
public class NewsActivity extends MBaseActivity implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {

    private RefreshLayout refreshLayout;
    private NewsListAdapter newsAdapter;
    private ListView listView;
    private LinearLayout noDataLayout;

    /**
     * Set once a page arrives with fewer than 10 items; while it is true, load-more stops the
     * indicator without sending a request. Only a pull-to-refresh clears it.
     */
    private boolean noMoreData = false;
    /**
     * Page number of the latest request, starting at 1; load-more raises it before sending, and a
     * failed load-more lowers it again.
     */
    private int page = 1;
    /**
     * True while a load-more request is waiting for its result.
     */
    private boolean loadingMore = false;
    /**
     * The adapter is built on this same list, so adding or clearing here shows on screen after
     * notifyDataSetChanged.
     */
    private List<News.NewsBean> newsList = new ArrayList<>();
    /**
     * Banner image that Glide loads into the top advert view.
     */
    private String advertImageUrl = "http://m.rideshare.example/app/benner7.png";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_new);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_head)).setText(getString(R.string.NewsActivity));
        refreshLayout = (RefreshLayout) findViewById(R.id.swipe_container);
        listView = (ListView) findViewById(R.id.list);
        noDataLayout = (LinearLayout) findViewById(R.id.lin_no);

        listView.setDividerHeight(0);
        refreshLayout.setColorSchemeResources(R.color.color_bule2, R.color.color_bule, R.color.color_bule2, R.color.color_bule3);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
        // Posted so the spinner is switched on once the layout is attached, rather than during
        // onCreate.
        refreshLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        }));
        // The first load starts after 200 ms. The empty header is added here, before showNews
        // first calls setAdapter, and it is why item positions are one higher than list indexes.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.addHeaderView(new View(getApplicationContext()));
                loadNews(20050);
            }
        }, 200);


        findViewById(R.id.lin_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendNewsBackBroadcast();
                finish();
            }
        });

        ImageView advertViewTop = (ImageView) findViewById(R.id.advert_news);

        Glide
                .with(NewsActivity.this)
                .load(advertImageUrl)
                .into(advertViewTop);

        // Tapping the banner opens the advert web view with a fixed page under the "url" extra.
        advertViewTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =  new Intent();

                intent.setClass(NewsActivity.this,OtherAdvertWebViewActivity.class);

                intent.putExtra("url","http://m.rideshare.example/app/link7.html");
                startActivity(intent);
            }
        });
    }

    private Handler handler =  new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Replies are told apart by the code given to loadNews. An error reply does not say
            // which request failed, so loadingMore decides whether page must be rolled back.
            switch (msg.what) {
                case HandlerConstant.REQUST_ERROR:
                    showLongToast(getString(R.string.http_error));
                    // Only a failed load-more rolls back. For example, page 3 fails, page returns
                    // to 2, and the next scroll asks for page 3 again.
                    if (loadingMore) {
                        page = page - 1;
                        loadingMore = false;
                    }
                    refreshLayout.setRefreshing(false);
                    refreshLayout.setLoading(false);
                    break;
                case 20050:
                    News news = (News) msg.obj;
                    // A refresh replaces the list: it is emptied first, so a null or unsuccessful
                    // reply leaves the list empty.
                    newsList.clear();
                    showNews(news);
                    // Needed even when showNews added nothing, so that the cleared list is
                    // redrawn.
                    if (newsAdapter != null) {
                        newsAdapter.notifyDataSetChanged();
                    }
                    refreshLayout.setRefreshing(false);
                    break;
                case 20051:
                    News load_news = (News) msg.obj;
                    loadingMore = false;
                    showNews(load_news);
                    refreshLayout.setLoading(false);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A null reply is ignored, and a failed one only shows the server message. A successful reply
     * adds its items after those already held and updates the footer and the empty-state view.
     */
    private void showNews(News news) {
        if (null != news) {
            if (news.isSussess()) {
                if (news.getData().size() != 0) {
                    newsList.addAll(news.getData());
                    // The adapter is created on the first non-empty page; after that, changes go
                    // through notifyDataSetChanged.
                    if (newsAdapter == null) {
                        newsAdapter = new NewsListAdapter(getApplicationContext(), newsList);
                        listView.setAdapter(newsAdapter);
                    } else {
                        newsAdapter.notifyDataSetChanged();
                    }
                    // Registered again for each non-empty page. Clicks read newsList when they
                    // happen, so they always see the current items.
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // the list has one header view before the news items
                            int index = position - 1;
                            News.NewsBean newsBean = newsList.get(index);
                            if (null != newsBean) {
                                Intent intent = new Intent();
                                // An item with a URL opens in WebViewActivity with type 11 and its
                                // title. One without a URL goes to NewsDetailsActivity with the
                                // whole bean serialized under "newsBean".
                                if (!TextUtils.isEmpty(newsBean.getUrl())) {
                                    intent.setClass(getApplicationContext(), WebViewActivity.class);
                                    intent.putExtra("address", newsBean.getUrl());
                                    intent.putExtra("type", 11);
                                    intent.putExtra("title", newsBean.getTitle());
                                } else {
                                    intent.setClass(getApplicationContext(), NewsDetailsActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("newsBean", newsBean);
                                    intent.putExtras(bundle);
                                }
                                startActivity(intent);
                                // Reports the item as read and sets status 1 locally; onResume
                                // redraws the list when the user returns.
                                markNewsRead(newsBean.getId());
                                newsList.get(index).setStatus(1);
                            }
                        }
                    });
                }

                // A short page counts as the last page. For example, pages of 10 and then 4 items
                // set noMoreData after the second page. An empty page also sets it.
                if (news.getData().size() < 10) {
                    noMoreData = true;
                    refreshLayout.setFooter(noMoreData);
                }

                // The empty state is decided by the whole list, not the latest page, so an empty
                // later page keeps the items already shown.
                if (newsList.size() == 0) {
                    noDataLayout.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                } else {
                    noDataLayout.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                }
            } else {
                showLongToast(news.getMsg());
            }
        }
    }

    private void markNewsRead(String id) {
        NewsApi.readNews(id, handler);
    }

    /**
     * Sends page as a string; the reply arrives on handler with msg.what equal to the given code.
     */
    private void loadNews(int what) {
        NewsApi.getNewsList(String.valueOf(page), what, handler);
    }

    @Override
    public void onRefresh() {
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Resetting page and the footer here lets load-more work again after the end had
                // been reached.
                page = 1;
                noMoreData = false;
                refreshLayout.setFooter(noMoreData);
                loadNews(20050);
            }
        }, 200);
    }

    @Override
    public void onLoadMore() {
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // At the end of the list only the indicator is stopped, so page is never raised
                // past the last page.
                if (noMoreData == true) {
                    refreshLayout.setLoading(false);
                } else {
                    page = page + 1;
                    loadingMore = true;
                    loadNews(20051);
                }
            }
        }, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws items whose status was changed while another screen was open.
        if (null != newsAdapter) {
            newsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        sendNewsBackBroadcast();
        super.onBackPressed();
    }

    /**
     * Sent both by the header back button and by the system back key, before the activity
     * finishes.
     */
    private void sendNewsBackBroadcast() {
        Intent intent = new Intent("net.brarinex.adminapp.ACTION_NEWS_BACK");
        sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeHandlerCallbacks(handler);
    }
}
