/*
 * List adapter for exchangeable coupon entries; each row shows a name, an amount, a requirement
 * text and a convert button. The button carries the entry's batch id as its tag, and a tap passes
 * that id to exchangeCredit on the hosting ConvertActivity. For that reason the adapter must be
 * built with that activity as its context, or the cast in the listener fails.
 */
package net.brarinex.easywalking.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.brarinex.easywalking.activity.credit.ConvertActivity;
import net.brarinex.easywalking.R;
import net.brarinex.easywalking.been.Convert;
import net.brarinex.easywalking.util.AppUtils;

public class ConvertAdapter extends BaseAdapter {
    private Context context;
    private List<Convert.ConvertBean.ConvertBeans> list;
    /**
     * Scratch reference to the row being bound; it is overwritten on every getView call.
     */
    private Convert.ConvertBean.ConvertBeans convert;

    public ConvertAdapter(Context context, List<Convert.ConvertBean.ConvertBeans> list) {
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
        // Inflates and caches the child views only for a new row; recycled rows reuse the
        // ViewHolder stored in the tag.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.convert_item, null);
            holder.tvName = (TextView) view.findViewById(R.id.tv_ci_name);
            holder.tvMoney = (TextView) view.findViewById(R.id.tv_ci_moneys);
            holder.tvNeed = (TextView) view.findViewById(R.id.tv_ci_need);
            holder.tvConvert = (TextView) view.findViewById(R.id.tv_ci_convert);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        convert = list.get(position);
        if (convert != null) {
            holder.tvName.setText(convert.getDisplayName());
            // Amounts are in hundredths, so 500 is passed to formatMoney as 5.0.
            holder.tvMoney.setText(AppUtils.formatMoney(convert.getAmount() / 100.0));
            holder.tvNeed.setText(convert.getCouponDescribe());
            // The tag is reset on every bind so a recycled button carries the current row's batch
            // id; a fresh listener is also attached each time.
            holder.tvConvert.setTag(convert.getBatchId());
            holder.tvConvert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A missing tag or an empty batch id is ignored, so no exchange is requested.
                    if (v.getTag()!=null){
                        String batchId= v.getTag().toString();
                        if (!TextUtils.isEmpty(batchId)){
                            //兑换
                            ((ConvertActivity)context).exchangeCredit(batchId);
                        }
                    }
                }
            });

        }
        return view;
    }

    private class ViewHolder {
        private TextView tvName, tvMoney, tvNeed,tvConvert;
    }
}
