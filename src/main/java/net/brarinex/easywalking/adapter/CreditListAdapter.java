/*
 * List adapter for credit score history, where each row shows the item text, a signed score and
 * the creation time. addOrSub 0 means a deduction, shown in red with "-"; any other value means a
 * gain, shown in the main colour with "+". The timestamp is formatted by DateUtil as yyyy-MM-dd
 * HH:mm:ss.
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
import net.brarinex.easywalking.been.Credit;
import net.brarinex.easywalking.util.DateUtil;

public class CreditListAdapter extends BaseAdapter {

    private Context context;
    private List<Credit.CreditBean> list;
    private Credit.CreditBean credit;

    public CreditListAdapter(Context context, List<Credit.CreditBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the list element.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row inflates its views and keeps them in a holder tag; a recycled row reads that
        // holder back.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.credit_item, null);
            holder.tvDes = (TextView) view.findViewById(R.id.tv_ci_des);
            holder.tvTime = (TextView) view.findViewById(R.id.tv_ci_time);
            holder.tvFen = (TextView) view.findViewById(R.id.tv_ci_fen);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // A null element leaves a recycled row showing its previous content.
        credit = list.get(position);
        if (credit != null) {
            // Both branches set the colour because recycled rows keep whatever colour they had
            // last.
            if (credit.getAddOrSub()==0) {
                holder.tvDes.setText(credit.getItem());
                holder.tvFen.setText("-" + credit.getScore());
                holder.tvFen.setTextColor(context.getResources().getColor(R.color.red));
            } else {
                holder.tvDes.setText(credit.getItem());
                holder.tvFen.setText("+" + credit.getScore());
                holder.tvFen.setTextColor(context.getResources().getColor(R.color.main_color));
            }
            holder.tvTime.setText(DateUtil.formatDate(credit.getCreateDate(), "yyyy-MM-dd HH:mm:ss"));
        }
        return view;
    }


    private class ViewHolder {
        private TextView tvDes, tvTime, tvFen;
    }
}
