/*
 * Shows the user's winning entries as a paged list with pull-to-refresh and load-more, fetched
 * through LotteryHttp.getWinningList. onCreateView attaches a WinningAdapter over dataList
 * straight away and schedules the request for page 1. The handler appends each successful reply to
 * dataList and notifies the adapter. onRefresh clears the list and starts again at page 1.
 * onLoadMore advances page until a reply shorter than 10 items sets noMoreData.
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

public class WinningFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {

    RefreshLayout refreshLayout;
    ListView listView;
    private WinningAdapter adapter;
    private int page = 1;
    /**
     * Once true, onLoadMore only hides the loading indicator; onRefresh resets it to false.
     */
    private boolean noMoreData = false;
    /**
     * The adapter created in onCreateView keeps this same instance, so clearing or appending here
     * changes the shown rows once notifyDataSetChanged runs.
     */
    private List<MyLoeetryBean.DataBean> dataList = new ArrayList<>();

    public WinningFragment() {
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
        listView.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.button_match_bottom));
        refreshLayout.setColorSchemeResources(R.color.color_bule2, R.color.color_bule, R.color.color_bule2, R.color.color_bule3);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
        // The Thread is never started; post only calls its run(), which sets the spinner on the UI
        // thread after the current layout pass.
        refreshLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        }));
        // After 200 ms, an empty header view is added and the first page is requested.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.addHeaderView(new View(getActivity()));

                loadData();
            }
        }, 200);

        // The adapter exists from the start, even with no data yet, so the handler and onRefresh
        // call notifyDataSetChanged without a null check.
        adapter = new WinningAdapter(getContext(), dataList);
        listView.setAdapter(adapter);

        return view;
    }


    /**
     * The request is for the current value of page, and its result comes back later as a Message
     * to handler.
     */
    final void loadData(){
        LotteryHttp.getWinningList(page,handler);
    }

    /**
     * On a transport error, page steps back by one but never below 1, so a later load-more asks
     * for the same page again; for example, 3 returns to 2. The toast and spinner reset happen
     * only while the fragment is attached. On an unsuccessful reply, the spinners are hidden and
     * the reply's message is shown.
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
                    if (isAdded()) {
                        refreshLayout.setRefreshing(false);
                        refreshLayout.setLoading(false);
                        showToast(getString(R.string.http_error));
                    }
                    break;
                // winning list loaded
                case 20049:
                    MyLoeetryBean myLoeetryBean = (MyLoeetryBean) msg.obj;
                    if (myLoeetryBean != null) {
                        if (myLoeetryBean.isSussess()) {
                            refreshLayout.setRefreshing(false);
                            refreshLayout.setLoading(false);
                            List<MyLoeetryBean.DataBean> data = myLoeetryBean.getData();
                            if (data != null) {
                                // Rows are appended rather than replaced; onRefresh empties the
                                // list before page 1 is fetched again.
                                dataList.addAll(data);
                                adapter.notifyDataSetChanged();
                            }
                            // fewer than a full page means there is nothing more to load
                            if (data == null || data.size() < 10) {
                                // A reply of 4 items ends paging. A reply of exactly 10 leaves
                                // paging open, so the next load-more asks for another page.
                                noMoreData = true;
                                refreshLayout.setFooter(noMoreData);
                            }
                        } else {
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
        // After 200 ms, the rows are cleared and the adapter notified, then page, noMoreData and
        // the footer are reset before page 1 is requested.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                dataList.clear();
                adapter.notifyDataSetChanged();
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
        // second, page is raised and requested, so page changes only when the request is sent.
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
    class WinningAdapter extends BaseAdapter {
        LayoutInflater inflater;
        List<MyLoeetryBean.DataBean> items;
        private Context context;

        public WinningAdapter(Context context, List<MyLoeetryBean.DataBean> items) {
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
            WinningViewHolder holder;
            // The first use of a row inflates item_winning and caches its child views; a recycled
            // row takes the holder back from its tag.
            if (convertView == null) {
                holder = new WinningViewHolder();
                convertView = inflater.inflate(R.layout.item_winning, null);
                holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
                holder.redeemText = (TextView) convertView.findViewById(R.id.tv_lottery_num_right);
                holder.openNumText = (TextView) convertView.findViewById(R.id.tv_open_num);
                holder.levelText = (TextView) convertView.findViewById(R.id.tv_level);
                holder.bonusText = (TextView) convertView.findViewById(R.id.tv_bonus);
                holder.levelImage = (ImageView) convertView.findViewById(R.id.iv_prize_level);
                convertView.setTag(holder);
            } else {
                holder = (WinningViewHolder) convertView.getTag();
            }
            MyLoeetryBean.DataBean dataBean = items.get(position);
            String time = DateUtil.toDateString(dataBean.getCreateDate());
            holder.timeText.setText(time);
            // Concatenating with an empty string turns the redeem code and the drawn code into
            // text whatever their type.
            holder.redeemText.setText(dataBean.getRedeemCode()+"");
            holder.openNumText.setText(dataBean.getCodeX()+"");
            // The award amount is followed by a unit string from resources.
            holder.bonusText.setText(dataBean.getAwardAmount() + getString(R.string.primary));
            int level = dataBean.getLevel();
            // The label text comes from getLevelDesc, while the numeric level only chooses the
            // icon below.
            holder.levelText.setText(dataBean.getLevelDesc());
            int resid=0;
            // Levels 1, 2 and 3 get their own icons, and any other value falls back to ic_prize_0,
            // so every row gets an image.
            if (level == 1) {
                resid = R.mipmap.ic_prize_1;
            } else if (level == 2) {
                resid = R.mipmap.ic_prize_2;
            } else if (level == 3) {
                resid = R.mipmap.ic_prize_3;
            }else{
                resid = R.mipmap.ic_prize_0;
            }
            holder.levelImage.setImageResource(resid);
            return convertView;
        }

        private class WinningViewHolder {
            private TextView timeText, redeemText, openNumText, levelText, bonusText;
            private ImageView levelImage;

        }
    }
}
