/*
 * Binds E单车 earnings entries to list rows, showing each entry's title, its creation time formatted
 * to the minute, and a signed amount. The list is held by reference, and a null list shows as
 * empty.
 */
package net.brarinex.easywalking.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.been.EBikeMoneyDetailBean;
import net.brarinex.easywalking.util.DateUtil;

/**
 * E单车收益明细: one row per entry, with its title, time and amount (cents shown as yuan).
 */
public class MoneyDetailAdapter extends BaseAdapter {
    private Context context;
    private List<EBikeMoneyDetailBean.MoneyDetailBean> list;

    public MoneyDetailAdapter(Context context, List<EBikeMoneyDetailBean.MoneyDetailBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // A recycled row keeps its views, and all three texts are rewritten below.
            view = LayoutInflater.from(context).inflate(R.layout.money_detail_item, null);
        }
        EBikeMoneyDetailBean.MoneyDetailBean item = list.get(position);
        ((TextView) view.findViewById(R.id.tv_mdi_title)).setText(item.getTitle());
        ((TextView) view.findViewById(R.id.tv_mdi_time)).setText(DateUtil.formatDate(item.getCreateDate(), "yyyy-MM-dd HH:mm"));
        ((TextView) view.findViewById(R.id.tv_mdi_money)).setText((item.getMoney() >= 0 ? "+" : "") + item.getMoney() / 100.0);
        return view;
    }
}
