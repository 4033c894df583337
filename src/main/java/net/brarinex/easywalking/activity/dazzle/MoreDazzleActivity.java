/*
 * Lists the entries of one type, whose name (for the title) and id come from the intent extras
 * "DazzleType" and "DazzleTypeID", in a four-column grid with pull-to-refresh and load-more.
 * fetchOneTypeMore replies to handler with the requested page, which is appended, or replaces the
 * list on page 1. The adapter shares handler, and a successful 20092 reply there restarts the list
 * from page 1.
 */
package net.brarinex.easywalking.activity.dazzle;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.api.DazzleApi;
import net.brarinex.easywalking.activity.MBaseActivity;
import net.brarinex.easywalking.adapter.MoreDazzleAdapter;
import net.brarinex.easywalking.been.DazzleBean;
import net.brarinex.easywalking.been.DazzleOneTypeMoreBean;
import net.brarinex.easywalking.been.HttpBaseBean;
import net.brarinex.easywalking.constant.HandlerConstant;

public class MoreDazzleActivity extends MBaseActivity {

    private XRecyclerView recyclerView;
    private MoreDazzleAdapter adapter;
    private List<DazzleBean> items = new ArrayList<>();
    private int page = 1;
    /**
     * True only between onLoadMore and its reply, so a failed refresh or reload does not lower
     * page.
     */
    private boolean loadingMore = false;
    private String dazzleTypeName ;
    /**
     * Sent with each request to pick the type. It comes from the intent and never changes.
     */
    private String dazzleTypeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_dazzle);

        initViews();
        loadData();
    }

    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        dazzleTypeName = getIntent().getStringExtra("DazzleType");
        dazzleTypeId = getIntent().getStringExtra("DazzleTypeID");

        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText(dazzleTypeName);

        recyclerView = (XRecyclerView) findViewById(R.id.rlv_more_dazzle);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setRefreshProgressStyle(4);
        recyclerView.setLayoutManager(new GridLayoutManager(this,4));
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Load-more is turned on again because showData may have turned it off after a
                // short page.
                page = 1;
                recyclerView.setLoadingMoreEnabled(true);
                loadData();
            }

            @Override
            public void onLoadMore() {
                page++;
                loadingMore = true;
                loadData();
            }
        });
    }

    private void loadData() {
        // Shown on every load, including pull-to-refresh and load-more. handler dismisses it for
        // any reply.
        showProgress("");
        // Only the type id and page are passed. showData takes a page of fewer than 20 rows as the
        // last one.
        DazzleApi.fetchOneTypeMore(handler, dazzleTypeId, page);
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            dismissProgress();
            recyclerView.loadMoreComplete();
            recyclerView.refreshComplete();
            switch (msg.what) {
                case 20089:
                    loadingMore = false;
                    showData((DazzleOneTypeMoreBean) msg.obj);
                    break;

                case HandlerConstant.REQUST_ERROR:
                    showShortToast("加载失败，请稍后重试");
                    // For example, a failed load-more for page 3 sets page back to 2 so the next
                    // attempt repeats page 3.
                    if (loadingMore && page > 1) {
                        page--;
                    }
                    loadingMore = false;
                    // Redraws the list as it was, with no rows added or removed.
                    if(adapter!=null){
                        adapter.notifyDataSetChanged();
                    }
                    break;

                // 20092 arrives through the handler given to the adapter. On success the list is
                // reloaded from the first page.
                case 20092:
                    HttpBaseBean bean = (HttpBaseBean) msg.obj;
                    if(bean!=null&&bean.isSussess()){
                        showShortToast("添加成功");
                        page = 1;
                        recyclerView.setLoadingMoreEnabled(true);
                        loadData();
                    }
                    break;

                default:
                    break;
            }
            return false;
        }
    });

    private void showData(DazzleOneTypeMoreBean dazzleOneTypeMoreBean) {

        if (dazzleOneTypeMoreBean != null && dazzleOneTypeMoreBean.getData() != null) {
            // Page 1 replaces the list, which covers a refresh and the reload after 20092.
            if (page == 1) {
                items.clear();
            }
            // A short page disables load-more until a refresh or a 20092 reload turns it on again.
            if (dazzleOneTypeMoreBean.getData().size() < 20) {
                recyclerView.setLoadingMoreEnabled(false);
            }
            items.addAll(dazzleOneTypeMoreBean.getData());
            if(adapter==null){
                // The adapter gets handler, so its replies, such as 20092, are handled here as
                // well.
                adapter = new MoreDazzleAdapter(items,handler);
                recyclerView.setAdapter(adapter);
            }else {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
