/*
 * Lists voucher records in rows with a name, an enlarged amount, a validity period and a
 * use-status icon. getView recycles rows through a ViewHolder kept in the view's tag and fills
 * every view from the VoucherRecord.VoucherRecordBean at the position. The amount is divided by
 * 100 and printed directly, and the period joins dates in yyyy.MM.dd form with a literal separator
 * character.
 */
package net.brarinex.easywalking.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.been.VoucherRecord;
import net.brarinex.easywalking.util.DateUtil;

public class VoucherRecordAdapter extends BaseAdapter {

    private Context context;
    private List<VoucherRecord.VoucherRecordBean> records;
    /**
     * Scratch field overwritten on each getView call; it carries nothing between calls.
     */
    private VoucherRecord.VoucherRecordBean currentRecord;

    public VoucherRecordAdapter(Context context, List<VoucherRecord.VoucherRecordBean> records) {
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
        ViewHolder vh = null;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.voucher_record_item, null);
            vh.nameView = (TextView) convertView.findViewById(R.id.tv_ari_name);
            vh.moneyView = (TextView) convertView.findViewById(R.id.tv_ari_money);
            vh.timeView = (TextView) convertView.findViewById(R.id.tv_ari_time);
            vh.statusImage = (ImageView) convertView.findViewById(R.id.img_ari_status);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        currentRecord = records.get(position);
        if (currentRecord != null) {
            vh.nameView.setText(currentRecord.getDisplayName());
            // The amount is divided by 100 and printed with Java's default double text, so 1550
            // shows as 15.5 and 1500 as 15.0, rather than with the two fixed decimals used by
            // VoucherAdapter.
            vh.moneyView.setText(Html.fromHtml("¥<big><big>" + (currentRecord.getAmount()/100.0) + "</big></big>"));
            StringBuilder sb = new StringBuilder(context.getString(R.string.term_use));
            sb.append(DateUtil.formatDate(currentRecord.getStartTime(), "yyyy.MM.dd"));
            // A literal character joins the two dates, not a string resource.
            sb.append("一");
            sb.append(DateUtil.formatDate(currentRecord.getEndTime(), "yyyy.MM.dd"));
            vh.timeView.setText(sb.toString());
            // Use status 0 picks the first icon; any other value picks the second.
            if (currentRecord.getUseStatus() == 0) {
                vh.statusImage.setImageDrawable(context.getResources().getDrawable(R.mipmap.voucher_record_one));
            } else {
                vh.statusImage.setImageDrawable(context.getResources().getDrawable(R.mipmap.voucher_record_two));
            }
        }
        return convertView;
    }

    private class ViewHolder {
        private TextView nameView;
        private TextView moneyView;
        private TextView timeView;
        private ImageView statusImage;
    }
}
