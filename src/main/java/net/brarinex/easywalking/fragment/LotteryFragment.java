/*
 * Shows the user's lottery entries as a paged list with pull-to-refresh and load-more.
 * onCreateView wires the RefreshLayout listeners and schedules the request for page 1.
 * LotteryHttp.getLotteryList is given the handler, which appends each successful page to dataList
 * and then creates the adapter or notifies it. onRefresh clears dataList and starts again at page
 * 1. onLoadMore advances page unless a short reply has set noMoreData.
 */
package net.brarinex.easywalking.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.http.LotteryHttp;
import net.brarinex.easywalking.been.MyLoeetryBean;
import net.brarinex.easywalking.util.DateUtil;
import net.brarinex.easywalking.view.RefreshLayout;

public class LotteryFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {


    RefreshLayout refreshLayout;
    ListView listView;


    private LotteryAdapter adapter;
    /**
     * 1-based page index. onRefresh resets it to 1 and onLoadMore raises it by one before each
     * request; a failed request steps it back.
     */
    private int page = 1;
    /**
     * Set when a reply holds fewer than 10 items or no list. While it is set, onLoadMore only
     * stops the loading indicator; onRefresh clears it.
     */
    private boolean noMoreData = false;
    /**
     * The adapter keeps this same list instance, so addAll and clear here change what the list
     * shows once notifyDataSetChanged runs.
     */
    private List<MyLoeetryBean.DataBean> dataList = new ArrayList<>();

    public LotteryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.listview, container, false);
        refreshLayout = (RefreshLayout) view.findViewById(R.id.swipe_container);
        listView = (ListView) view.findViewById(R.id.list);
        listView.setDivider(null);
        // The divider drawable is removed, but a gap of the button_match_bottom dimension is still
        // kept between rows.
        listView.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.button_match_bottom));
        refreshLayout.setColorSchemeResources(R.color.color_bule2, R.color.color_bule, R.color.color_bule2, R.color.color_bule3);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
        // The Thread is never started; post only calls its run(), which runs the inner Runnable on
        // the UI thread after the current layout pass, so the spinner shows on first display.
        refreshLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        }));
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The empty header is added before any adapter is set, which ListView required on
                // older platform versions; the adapter only appears with the first successful
                // reply.
                listView.addHeaderView(new View(getActivity()));
                loadData();
            }
        }, 200);
        return view;
    }


    /**
     * The request is for whatever page holds at call time, and its result arrives later as a
     * Message to handler, so callers set page first.
     */
    final void loadData(){
        LotteryHttp.getLotteryList(page,handler);
    }
    /**
     * On a transport error or an unsuccessful reply, page steps back by one but never below 1, so
     * the next load-more asks for the same page again. For example, load-more raises page from 2
     * to 3, the request fails, and page returns to 2. Both spinners are hidden in each case.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // request failed
                case HandlerConstant.REQUST_ERROR:
                    if (page > 1) {
                        page--;
                    }
                    // getString and showToast need an attached fragment; the page rollback above
                    // still happens when the fragment is detached.
                    if (isAdded()) {
                        showToast(getString(R.string.http_error));
                        refreshLayout.setRefreshing(false);
                        refreshLayout.setLoading(false);
                    }
                    break;
                // lottery list loaded
                case 20049:
                    // obj is expected to hold a MyLoeetryBean; a null obj skips all handling.
                    MyLoeetryBean myLoeetryBean = (MyLoeetryBean) msg.obj;
                    if (myLoeetryBean != null) {
                        if (myLoeetryBean.isSussess()) {
                            refreshLayout.setLoading(false);
                            refreshLayout.setRefreshing(false);
                            List<MyLoeetryBean.DataBean> data = myLoeetryBean.getData();
                            if (data != null) {
                                dataList.addAll(data);
                                // The first successful reply creates the adapter over dataList and
                                // attaches it. Later replies only notify, since the adapter
                                // already reads the same list.
                                if (adapter == null) {
                                    adapter = new LotteryAdapter(getContext(), dataList);
                                    listView.setAdapter(adapter);
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            // fewer than a full page means there is nothing more to load
                            if (data == null || data.size() < 10) {
                                // A reply of 7 items sets the flag. A reply of exactly 10 leaves
                                // it clear, so one more request is made, and an empty or short
                                // reply then ends paging.
                                noMoreData = true;
                                refreshLayout.setFooter(noMoreData);
                            }
                        } else {
                            if (page > 1) {
                                page--;
                            }
                            refreshLayout.setRefreshing(false);
                            refreshLayout.setLoading(false);
                            showToast(myLoeetryBean.getMsg());
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onRefresh() {
        // After 200 ms, the list is emptied and the adapter notified before the reload, so old
        // rows do not stay on screen. Paging state and the footer are then reset and page 1 is
        // requested. The null check covers a refresh that arrives before the first reply has
        // created the adapter.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                dataList.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                page = 1;
                noMoreData = false;
                refreshLayout.setFooter(noMoreData);
                loadData();
            }
        }, 200);
    }

    @Override
    public void onLoadMore() {
        // When paging has ended, only the loading indicator is stopped. Otherwise, after one
        // second, page is raised and that page is requested, so page changes only when the request
        // is actually sent.
        if (noMoreData) {
            refreshLayout.setLoading(false);
        } else {
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    page++;
                    loadData();
                }
            }, 1000);
        }
    }



    /**
     * Renders dataList rows, using a view holder stored in each row's tag so that recycled rows
     * skip the findViewById lookups.
     */
    class LotteryAdapter extends BaseAdapter {
        LayoutInflater inflater;
        List<MyLoeetryBean.DataBean> items;
        private Context context;

        public LotteryAdapter(Context context, List<MyLoeetryBean.DataBean> items) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.items = items;
        }


        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LotteryViewHolder holder;
            // The first use of a row inflates item_lottery and caches its child views; a recycled
            // row takes the holder back from its tag.
            if (convertView == null) {
                holder = new LotteryViewHolder();
                convertView = inflater.inflate(R.layout.item_lottery, null);
                holder.codeText = (TextView) convertView.findViewById(R.id.tv_lottery_num);
                holder.redeemText = (TextView) convertView.findViewById(R.id.tv_lottery_num_right);
                holder.cyclingCountText = (TextView) convertView.findViewById(R.id.tv_cumulative_num);
                holder.distanceText = (TextView) convertView.findViewById(R.id.tv_distance_num);
                holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
                holder.levelImage = (ImageView) convertView.findViewById(R.id.iv_prize_level);
                convertView.setTag(holder);
            } else {
                holder = (LotteryViewHolder) convertView.getTag();
            }
            MyLoeetryBean.DataBean dataBean = items.get(position);

            // Settled entries (status true) show the drawn code at size 30, and unsettled ones
            // show the waiting text at size 20. The size is set in both branches because a
            // recycled row keeps its previous size.
            String codeX = dataBean.getCodeX();
            if(dataBean.isStatus()){
                holder.codeText.setTextSize(30);
                holder.codeText.setText(codeX);
            }else{
                holder.codeText.setTextSize(20);
                holder.codeText.setText(getString(R.string.waitting_open_lottery));
            }

            holder.redeemText.setText(dataBean.getRedeemCode()+"");
            // The cycling count and the distance are each followed by a unit string from
            // resources.
            holder.cyclingCountText.setText(dataBean.getCyclingCount() + getString(R.string.time));
            holder.distanceText.setText(dataBean.getCyclingDistance() + getString(R.string.meter));
            holder.timeText.setText(DateUtil.formatDate(dataBean.getCreateDate(), "yyyy-MM-dd HH:mm:ss"));
            // The prize icon appears only for settled entries, with levels 0 to 3 mapped to their
            // own mipmap icons. Visibility is set in both branches so a recycled row never keeps a
            // stale icon.
            if(dataBean.isStatus()){
                holder.levelImage.setVisibility(View.VISIBLE);
                int level = dataBean.getLevel();
                int resid=0;
                if (level == 1) {
                    resid = R.mipmap.ic_prize_1;
                } else if (level == 2) {
                    resid = R.mipmap.ic_prize_2;
                } else if (level == 3) {
                    resid = R.mipmap.ic_prize_3;
                }else if(level == 0){
                    resid = R.mipmap.ic_prize_0;
                }
                holder.levelImage.setImageResource(resid);
            }else{
                holder.levelImage.setVisibility(View.GONE);
            }
            return convertView;
        }

        private class LotteryViewHolder {
            private TextView codeText, redeemText, cyclingCountText, distanceText, timeText;
            private ImageView levelImage;

        }
    }

}
