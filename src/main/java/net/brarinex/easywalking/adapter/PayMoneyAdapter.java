/*
 * Shows top-up amounts as rows, each with a whole-number amount and an optional bonus line, and
 * highlights one selected row. The selected index comes from the constructor and can later be
 * replaced through setSelectedPosition; getView compares each position with it to choose text
 * colours and the background drawable. Both amounts arrive from the beans in hundredths and are
 * divided by 100 and truncated for display. Rows are recycled through a ViewHolder kept in the
 * view's tag.
 */
package net.brarinex.easywalking.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.been.PayMoneyBean;

public class PayMoneyAdapter extends BaseAdapter {

    public Context context;
    public List<PayMoneyBean.HeadData.DataBean> items;
    public LayoutInflater inflater;
    /**
     * Compared with every row's position; a value outside 0 to getCount()-1 leaves every row
     * unhighlighted.
     */
    private int selectedPosition;

    public PayMoneyAdapter(Context context, List<PayMoneyBean.HeadData.DataBean> items, int position) {
        this.context = context;
        this.items = items;
        this.selectedPosition = position;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Only stores the index; each row picks it up on its next getView, so the caller has to make
     * the list redraw (for example with notifyDataSetChanged) before the new highlight appears.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Reads straight from the list, so a position outside the list throws
     * IndexOutOfBoundsException.
     */
    public PayMoneyBean.HeadData.DataBean getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0, so ids cannot be used to tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_money_list, null);
            viewHolder.givingView = (TextView) convertView.findViewById(R.id.tv_giving_money);
            viewHolder.moneyView = (TextView) convertView.findViewById(R.id.tv_money);
            viewHolder.background = (RelativeLayout) convertView.findViewById(R.id.rl_item_money_list_bg);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The bonus is saleAmount divided by 100 and truncated: 2550 becomes 25.5, then 25, and
        // the line reads the give text, then 25, then the primary text. Zero or negative values
        // hide the line.
        double saleAmount = items.get(position).getSaleAmount();
        if (saleAmount > 0.0) {
            int integralNum = (int) (saleAmount / 100.0);
            StringBuilder sb = new StringBuilder(context.getString(R.string.give));
            sb.append(integralNum + context.getString(R.string.primary));
            viewHolder.givingView.setText(sb.toString());
            viewHolder.givingView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.givingView.setVisibility(View.GONE);
        }

        // A positive amount is divided by 100 and the cast below truncates it: 1999 shows as 19.
        // Zero or negative amounts skip the division and show their raw integer part.
        double amount = items.get(position).getAmount();
        if (amount > 0.0) {
            amount = amount / 100.0;
        }
        viewHolder.moneyView.setText((int) amount + context.getString(R.string.primary));

        //选择当前的item
        if (selectedPosition == position) {
            // The selected row and the other rows each set both text colours and the background,
            // so a recycled row never keeps the previous highlight.
            viewHolder.givingView.setTextColor(context.getResources().getColor(R.color.color_00ad66));
            viewHolder.moneyView.setTextColor(context.getResources().getColor(R.color.color_00ad66));
            viewHolder.background.setBackgroundResource(R.drawable.item_money_list_bg_selected);
        } else {
            viewHolder.givingView.setTextColor(context.getResources().getColor(R.color.color_999999));
            viewHolder.moneyView.setTextColor(context.getResources().getColor(R.color.color_999999));
            viewHolder.background.setBackgroundResource(R.drawable.item_money_list_bg_normal);
        }
        return convertView;
    }

    class ViewHolder {
        TextView givingView;
        TextView moneyView;
        RelativeLayout background;
    }

}
