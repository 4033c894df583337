/*
 * Binds a list of 乐享卡 beans to list rows, showing each card's name, number and end date. The
 * adapter keeps the caller's list by reference, so edits to that list appear after
 * notifyDataSetChanged. A null list shows as an empty view.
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
import net.brarinex.easywalking.been.LeXiangKa;
import net.brarinex.easywalking.util.DateUtil;

/**
 * 乐享卡: one row per card, with its name, number and expiry date.
 */
public class LeXiangKaAdapter extends BaseAdapter {
    private Context context;
    private List<LeXiangKa.LeXiangKaBean> list;

    public LeXiangKaAdapter(Context context, List<LeXiangKa.LeXiangKaBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getItem and getView are not reached in that case.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // Recycled rows are reused and only their three texts are overwritten. Inflating with
            // a null parent drops the layout params of the row's root view.
            view = LayoutInflater.from(context).inflate(R.layout.lexiang_item, null);
        }
        LeXiangKa.LeXiangKaBean card = list.get(position);
        ((TextView) view.findViewById(R.id.tv_li_name)).setText(card.getName());
        ((TextView) view.findViewById(R.id.tv_li_no)).setText(card.getCardNo());
        ((TextView) view.findViewById(R.id.tv_li_date)).setText(context.getString(R.string.valid_until) + DateUtil.formatDate(card.getEndDate(), "yyyy-MM-dd"));
        return view;
    }
}
