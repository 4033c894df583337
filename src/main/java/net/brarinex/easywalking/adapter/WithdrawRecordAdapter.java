/*
 * Lists withdrawal records in rows with an order type, an amount, a status text and a creation
 * time. getView recycles rows through a ViewHolder kept in the view's tag; when a holder is
 * created it also saves the status view's original text colours. Three status codes apply their
 * own colours, and every other code restores the saved ones, so a recycled row loses any colour
 * left from its previous record.
 */
package net.brarinex.easywalking.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.been.WithdrawRecordBean;
import net.brarinex.easywalking.util.DateUtil;

public class WithdrawRecordAdapter extends BaseAdapter {

    private Context context;
    private List<WithdrawRecordBean.RecordBean> records;
    /**
     * Refers to the holder of the row being bound; it is reset at the start of every getView call
     * and used only within that call.
     */
    private ViewHolder currentHolder;

    public WithdrawRecordAdapter(Context context, List<WithdrawRecordBean.RecordBean> records) {
        this.context = context;
        this.records = records;

    }

    @Override
    public int getCount() {
        return records == null ? 0 : records.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        currentHolder = null;
        if (convertView == null) {
            currentHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_withdraw_record, null);
            currentHolder.amountView = (TextView) convertView.findViewById(R.id.tv_withdraw_money);
            currentHolder.statusView = (TextView) convertView.findViewById(R.id.tv_withdraw_status);
            // Captured right after inflation, before any status colour is applied, so it holds the
            // layout's own colours; the default branch below relies on this to undo colours on
            // recycled rows.
            currentHolder.defaultStatusColors = currentHolder.statusView.getTextColors();
            currentHolder.timeView = (TextView) convertView.findViewById(R.id.tv_withdraw_time);
            currentHolder.orderTypeView = (TextView) convertView.findViewById(R.id.tv_withdraw);
            convertView.setTag(currentHolder);
        } else {
            currentHolder = (ViewHolder) convertView.getTag();
        }
        WithdrawRecordBean.RecordBean record = records.get(position);
        if (record != null) {
            currentHolder.orderTypeView.setText(record.getOrderType());
            currentHolder.amountView.setText(record.getApplyAmount());
            currentHolder.statusView.setText(record.getStatusDesc());
            // Statuses 20, 25 and 26 set a colour; others restore the layout's colour. The status
            // text itself always comes from getStatusDesc.
            switch (record.getStatus()){
                case 20:
                    currentHolder.statusView.setTextColor(context.getResources().getColor(R.color.color_F0831E));
                    break;
                case 25:
                    currentHolder.statusView.setTextColor(context.getResources().getColor(R.color.color_13AE67));
                    break;
                case 26:
                    currentHolder.statusView.setTextColor(context.getResources().getColor(R.color.color_FF5353));
                    break;
                default:
                    currentHolder.statusView.setTextColor(currentHolder.defaultStatusColors);
                    break;
            }
            // The creation time uses the full date and time pattern, written inline.
            currentHolder.timeView.setText(DateUtil.formatDate(record.getCreateDate(), "yyyy-MM-dd HH:mm:ss"));
        }
        return convertView;
    }

    private class ViewHolder {
        TextView orderTypeView;
        TextView amountView;
        TextView statusView;
        TextView timeView;
        ColorStateList defaultStatusColors;
    }

}
