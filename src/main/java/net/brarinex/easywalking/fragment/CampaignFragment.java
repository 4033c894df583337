/*
 * Shows a pull-to-refresh, load-more list of campaigns and opens a tapped one in WebViewActivity.
 * onCreateView wires the RefreshLayout and, after a short delay, requests page 1. onRefresh resets
 * paging and requests page 1 again with GET_CAMPAIGN_SUCCESS, while onLoadMore advances page and
 * requests with GET_CAMPAIGN_SUCCESS2. Replies arrive in mHandler, which clears listAll for a
 * first-page reply, passes the Campaign to refresh to append and redraw, and stops the matching
 * indicator. The fields page, isTotal and listAll are shared by the request callbacks, the handler
 * and the item click listener.
 */
package net.brarinex.easywalking.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.activity.webview.WebViewActivity;
import net.brarinex.easywalking.adapter.CampaignAdapter;
import net.brarinex.easywalking.been.Campaign;
import net.brarinex.easywalking.api.CampaignApi;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.view.RefreshLayout;

/**
 * 活动界面
 *
 */

public class CampaignFragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {

	private RefreshLayout swipeLayout;
	private ListView listView;

	/**
	 * Page number sent with the next request. It starts at 1 and onLoadMore raises it before
	 * fetching. A request error lowers it again while it is above 1, so a failed load-more asks
	 * for the same page next time.
	 */
	private int page = 1;
	/**
	 * Set once a reply holds fewer than 10 items; while it is true, onLoadMore only hides the
	 * loading footer instead of fetching. onRefresh clears it.
	 */
	private boolean isTotal = false;
	private CampaignAdapter adapter;
	/**
	 * Holds every item loaded so far across pages. A first-page reply clears it before refresh
	 * appends the new items, and the click listener indexes into it.
	 */
	private List<Campaign.CampaignBean> listAll = new ArrayList<Campaign.CampaignBean>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.listview, container, false);
		swipeLayout = (RefreshLayout) view.findViewById(R.id.swipe_container);
		listView = (ListView) view.findViewById(R.id.list);
		listView.setDividerHeight(0);

		swipeLayout.setColorSchemeResources(R.color.color_bule2,
				R.color.color_bule, R.color.color_bule2, R.color.color_bule3);

		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setOnLoadListener(this);
		// Posted to the view's queue so the refresh spinner turns on from the UI thread and the
		// first load shows progress.
		swipeLayout.post(new Thread(new Runnable() {
			@Override
			public void run() {
				swipeLayout.setRefreshing(true);
			}
		}));
		// Waits 200 ms, then adds the header and requests page 1 with the first-page code, so the
		// handler clears listAll before filling it.
		swipeLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 添加一个头布局
				listView.addHeaderView(new View(getActivity()));
				getCampaign(HandlerConstant.GET_CAMPAIGN_SUCCESS);
			}
		}, 200);

		return view;
	}

	/**
	 * Applies one reply. A null reply is ignored and an unsuccessful one only shows its message. A
	 * successful one appends its items, creates the adapter on first use or notifies it otherwise,
	 * and rebinds the click listener.
	 */
	private void refresh(Campaign campaign) {
		// 刷新界面
		if (campaign == null) {
			return;
		}
		if (campaign.isSussess()) {
			if (campaign.getData().size() != 0) {
				listAll.addAll(campaign.getData());
				// The adapter is rebuilt when the field is unset or the ListView has none, as
				// happens when the view is inflated again while the fragment keeps its fields.
				if (adapter == null || listView.getAdapter() == null) {
					adapter = new CampaignAdapter(getActivity(), listAll);
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				// Rebound after every non-empty reply. A tap at list position 3 reads listAll
				// index 2 and opens its address and title in WebViewActivity with type 9.
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 有头布局，所以position需要减去1
						Campaign.CampaignBean campaign = listAll.get(position - 1);
						if (campaign != null) {
							Intent intent = new Intent(getActivity(),
									WebViewActivity.class);
							intent.putExtra("type", 9);
							intent.putExtra("address", campaign.getAddress());
							intent.putExtra("title", campaign.getTitle());
							startActivity(intent);
						}
					}
				});
			}

			// 不足一页说明已加载全部
			if (campaign.getData().size() < 10) {
				// A reply of 7 items, or an empty one, marks the end. The footer is switched
				// through setFooter, and later load-more calls stop without a request.
				isTotal = true;
				swipeLayout.setFooter(isTotal);
			}
		} else {
			// An unsuccessful reply adds nothing and leaves page and isTotal as they were.
			showToast(campaign.getMsg());
		}
	}

	/**
	 * Requests the current page. code tells mHandler which reply branch to take, first-page or
	 * load-more.
	 */
	private void getCampaign(int code) {
		CampaignApi.fetchCampaign(String.valueOf(page), code, mHandler);
	}

	// 下拉刷新回调
	@Override
	public void onRefresh() {
		// After 200 ms, resets to page 1 and re-enables the footer. It then requests with the
		// first-page code, so the handler clears listAll before the new items go in.
		swipeLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 重置页码，重新加载第一页
				page = 1;
				isTotal = false;
				swipeLayout.setFooter(isTotal);
				getCampaign(HandlerConstant.GET_CAMPAIGN_SUCCESS);
			}
		}, 200);
	}

	// footer刷新回调接口，用来请求服务器要刷的数据
	@Override
	public void onLoadMore() {
		// After 1000 ms, either ends the loading state when everything is loaded or asks for the
		// next page with the load-more code. For example, a reply of 10 items on page 1 leaves
		// isTotal false, so this raises page to 2 and requests it.
		swipeLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isTotal) {
					swipeLayout.setLoading(false);
				} else {
					page += 1;
					getCampaign(HandlerConstant.GET_CAMPAIGN_SUCCESS2);
				}
			}
		}, 1000);
	}

	/**
	 * Receives request results. For the first-page code it clears listAll and notifies the adapter
	 * before calling refresh, so a pull-to-refresh replaces the list instead of adding to it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case HandlerConstant.GET_CAMPAIGN_SUCCESS:
				Campaign mCampaign = (Campaign) msg.obj;
				listAll.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				refresh(mCampaign);

				swipeLayout.setRefreshing(false);
				break;
			case HandlerConstant.GET_CAMPAIGN_SUCCESS2:
				Campaign mCampaign2 = (Campaign) msg.obj;

				refresh(mCampaign2);

				swipeLayout.setLoading(false);
				break;
			// An error may come from either request kind. It undoes a load-more's page step, never
			// going below 1, and stops both indicators.
			case HandlerConstant.REQUST_ERROR:
				showToast(getString(R.string.http_error));
				if (page > 1) {
					page -= 1;
				}
				swipeLayout.setRefreshing(false);
				swipeLayout.setLoading(false);
				break;

			default:
				break;
			}
		}
	};
}
