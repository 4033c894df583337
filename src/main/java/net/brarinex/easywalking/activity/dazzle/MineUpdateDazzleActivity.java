/*
 * Shows the user's own uploads in a four-column grid, 20 per request, with pull-to-refresh and
 * load-more. page holds the page being requested. fetchMyUploads replies to handler, which appends
 * the data on success, replacing it on page 1, and steps page back on error. The adapter is built
 * on the first data and only notified afterwards.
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
import net.brarinex.easywalking.adapter.AuditDazzleAdapter;
import net.brarinex.easywalking.been.AuditDazzleBean;
import net.brarinex.easywalking.been.DazzleMyUploadBean;
import net.brarinex.easywalking.constant.HandlerConstant;

public class MineUpdateDazzleActivity extends MBaseActivity {

    private XRecyclerView recyclerView;
    private AuditDazzleAdapter adapter;
    private List<AuditDazzleBean> items = new ArrayList<>();
    /**
     * 1-based. onLoadMore raises it before requesting, and handler lowers it again if that request
     * fails.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_update_dazzle);

        initViews();
        loadData();

    }

    private void initViews() {
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText(getResources().getString(R.string.mine_update));

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        recyclerView = (XRecyclerView) findViewById(R.id.rlv_mine_update);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setRefreshProgressStyle(4);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Load-more is turned on again because showData turns it off after a short page.
                page = 1;
                recyclerView.setLoadingMoreEnabled(true);
                loadData();
            }

            @Override
            public void onLoadMore() {
                page++;
                loadData();
            }
        });

        recyclerView.setLayoutManager(new GridLayoutManager(this,4));
    }

    /**
     * 拿到我上传的图片
     */
    private void loadData() {
        // The page size of 20 must match the 20 that showData compares against to detect the last
        // page.
        DazzleApi.fetchMyUploads(handler, 20, page);
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Both indicators are stopped for any reply, since either kind of request may be
            // waiting on it.
            recyclerView.refreshComplete();
            recyclerView.loadMoreComplete();
            switch (msg.what) {
                case 20090:
                    showData((DazzleMyUploadBean) msg.obj);
                    break;
                case HandlerConstant.REQUST_ERROR:
                    // Undoes the increment from onLoadMore so the next attempt asks for the same
                    // page. For example, a failed page 3 goes back to 2. Page 1 is never lowered.
                    if (page > 1) {
                        page--;
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    private void showData(DazzleMyUploadBean dazzleMyUploadBean) {

        if (dazzleMyUploadBean != null && dazzleMyUploadBean.getData() != null) {
            if (page == 1) {
                items.clear();
            }
            // Fewer than 20 rows means the last page was reached, so load-more stays off until the
            // next refresh.
            if (dazzleMyUploadBean.getData().size() < 20) {
                recyclerView.setLoadingMoreEnabled(false);
            }
            items.addAll(dazzleMyUploadBean.getData());
            // Built once with items. Later pages change items in place and only notify the
            // adapter.
            if(adapter==null){
                adapter = new AuditDazzleAdapter(items,this);
                recyclerView.setAdapter(adapter);
            }else {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
