/*
 * Adds load-more to a pull-to-refresh container. On its first layout it finds its ListView child,
 * adds a hidden, non-selectable footer to it and takes the list's scroll callbacks. When the list
 * reaches its end and no load, refresh or no-more state blocks it, it sets the loading state and
 * calls the listener. The caller must call setLoading(false) when its load ends, or later loads
 * stay blocked, and setFooter(true) once nothing is left.
 */
package net.brarinex.easywalking.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import net.brarinex.easywalking.R;

/**
 * 下拉刷新 + 上拉加载: 包着一个 ListView, 滑到底部时回调 OnLoadListener.onLoadMore()
 */
public class RefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

    public interface OnLoadListener {
        void onLoadMore();
    }

    private ListView listView;
    private TextView footer;
    private OnLoadListener onLoadListener;
    private boolean loading;
    private boolean noMore;

    public RefreshLayout(Context context) {
        super(context);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The search runs only while no ListView has been found, so the footer and scroll listener
        // are added once and not on every layout.
        if (listView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof ListView) {
                    listView = (ListView) getChildAt(i);
                    footer = new TextView(getContext());
                    footer.setPadding(0, 24, 0, 24);
                    footer.setGravity(Gravity.CENTER);
                    footer.setVisibility(View.GONE);
                    // Passing false makes the footer not selectable; it still counts in the
                    // totalItemCount that onScroll receives.
                    listView.addFooterView(footer, null, false);
                    listView.setOnScrollListener(this);
                }
            }
        }
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.onLoadListener = listener;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        if (footer != null) {
            // The footer text follows loading; with loading false and noMore true it shows the
            // no-more text.
            footer.setText(loading ? R.string.refresh_loading_more : R.string.refresh_no_more);
            // The footer stays visible while loading or once noMore is set, and is gone only when
            // both are false.
            footer.setVisibility(loading || noMore ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * @param noMore true 时底部显示"没有更多了"
     */
    public void setFooter(boolean noMore) {
        this.noMore = noMore;
        // Reapplies the current loading flag so the footer's text and visibility pick up the new
        // noMore value.
        setLoading(loading);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Bottom means the last item, footer included, is in view and the first child is partly
        // scrolled off the top; a short list whose first child sits at top 0 never counts as being
        // at its bottom.
        boolean atBottom = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                && view.getChildCount() > 0 && view.getChildAt(0).getTop() < 0;
        if (atBottom && !loading && !noMore && !isRefreshing() && onLoadListener != null) {
            // Setting loading before the callback stops further onScroll calls from firing
            // onLoadMore again while this load runs.
            setLoading(true);
            onLoadListener.onLoadMore();
        }
    }
}
