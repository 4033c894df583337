/*
 * Lists vouchers in rows with a name, an enlarged amount and a validity period. getView recycles
 * rows through a ViewHolder kept in the view's tag and fills the three text views from the
 * Voucher.DataBean at the position. The period text joins the term_use and to string resources
 * with the start and end dates, each formatted as yyyy-MM-dd.
 */
package net.brarinex.easywalking.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.been.Voucher;
import net.brarinex.easywalking.util.AppUtils;
import net.brarinex.easywalking.util.DateUtil;

public class VoucherAdapter extends BaseAdapter {

    private Context context;
    private List<Voucher.DataBean> vouchers;
    /**
     * Scratch field overwritten on each getView call; it carries nothing between calls.
     */
    private Voucher.DataBean currentVoucher;

    public VoucherAdapter(Context context, List<Voucher.DataBean> vouchers) {
        this.context = context;
        this.vouchers = vouchers;
    }

    @Override
    public int getCount() {
        return vouchers == null ? 0 : vouchers.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position, not the voucher bean.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder vh = null;
        if (view == null) {
            vh = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.voucher_item, null);
            vh.moneyView = (TextView) view.findViewById(R.id.tv_vi_money);
            vh.timeView = (TextView) view.findViewById(R.id.tv_vi_time);
            vh.descView = (TextView) view.findViewById(R.id.tv_vi_des);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }
        currentVoucher = vouchers.get(i);
        if (currentVoucher != null) {
            vh.descView.setText(currentVoucher.getDisplayName());
            // Amounts are in hundredths. An amount of 1550 is shown as "¥15.50", always with two
            // decimals. The nested big tags enlarge only the number.
            vh.moneyView.setText(Html.fromHtml("¥<big><big>" + AppUtils.formatMoney(currentVoucher.getAmount() / 100.0) + "</big></big>"));
            // The period reads term_use text, start date, to text, end date, in that order, with
            // no spacing added between the parts.
            StringBuilder sb = new StringBuilder(context.getString(R.string.term_use));
            sb.append(DateUtil.formatDate(currentVoucher.getStartTime(), "yyyy-MM-dd"));
            sb.append(context.getString(R.string.to));
            sb.append(DateUtil.formatDate(currentVoucher.getEndTime(), "yyyy-MM-dd"));
            vh.timeView.setText(sb.toString());
        }
        return view;
    }

    private class ViewHolder {
        private TextView moneyView;
        private TextView timeView;
        private TextView descView;
    }
}
