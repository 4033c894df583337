/*
 * Lists RedBagDetailBean.RedBagBean entries, each row showing a status text, a signed amount and a
 * creation time. getView recycles rows through a ViewHolder kept in the view's tag and refills all
 * three text views from the bean at the position. The sign and whether any amount appears at all
 * depend on the entry's type.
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
import net.brarinex.easywalking.been.RedBagDetailBean;
import net.brarinex.easywalking.util.DateUtil;

public class RedBagDetailAdapter extends BaseAdapter {

    private Context context;
    private List<RedBagDetailBean.RedBagBean> redBags;

    public RedBagDetailAdapter(Context context,List<RedBagDetailBean.RedBagBean> redBags) {
        this.context = context;
        this.redBags = redBags;
    }

    @Override
    public int getCount() {
        // Both branches return the list size, and size() is called directly, so the list must not
        // be null here.
        return redBags.size() == 0 ? 0 : redBags.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike most adapters in this package, this returns the bean itself rather than the
        // position.
        return redBags.get(position);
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
            convertView = LayoutInflater.from(context).inflate(R.layout.red_bag_detail_item, null);
            vh.descView = (TextView) convertView.findViewById(R.id.tv_red_bag_desc);
            vh.numView = (TextView) convertView.findViewById(R.id.tv_red_bag_num);
            vh.timeView = (TextView) convertView.findViewById(R.id.tv_red_bag_time);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        RedBagDetailBean.RedBagBean redBagBean = redBags.get(position);
        if (redBagBean != null) {
            vh.descView.setText(redBagBean.getStatus());
            // Type 1 is shown as an income ("+") and type 5 as an expense ("-"). Other
            // types show no amount.
            if(redBagBean.getType() == 1){
                vh.numView.setText("+" + redBagBean.getAmount() + context.getString(R.string.yuan));
            }else if(redBagBean.getType() == 5){
                vh.numView.setText("-" + redBagBean.getAmount() + context.getString(R.string.yuan));
            }else{
                // The empty text matters for recycled rows, which would otherwise keep the
                // previous entry's amount.
                vh.numView.setText("");
            }
            // Uses the full date and time pattern, written inline rather than taken from a string
            // resource.
            vh.timeView.setText(DateUtil.formatDate(redBagBean.getCreateDate(), "yyyy-MM-dd HH:mm:ss"));
        }
        return convertView;
    }

    private class ViewHolder {
        TextView descView;
        TextView timeView;
        TextView numView;
    }

}
