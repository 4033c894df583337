/*
 * List adapter for ride records; each row shows the start date, start and end clock times, riding
 * minutes, riding and reservation fees, and the bike code. Dates are formatted with dashes between
 * every field and split so the pieces can be rearranged. Fee amounts are in hundredths and divided
 * by 100 for display.
 */
package net.brarinex.easywalking.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.been.Distance;
import net.brarinex.easywalking.util.DateUtil;

public class DistanceListAdapter extends BaseAdapter {
    private Context context;
    private List<Distance.DistanceBean.DistanceBeans> listAll;
    private Distance.DistanceBean.DistanceBeans distance;

    public DistanceListAdapter(Context context, List<Distance.DistanceBean.DistanceBeans> listAll) {
        this.context = context;
        this.listAll = listAll;
    }

    @Override
    public int getCount() {
        return listAll == null ? 0 : listAll.size();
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
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.distance_item, null);
            holder.tvToDay = (TextView) view.findViewById(R.id.tv_di_today);
            holder.tvYear = (TextView) view.findViewById(R.id.tv_di_year);
            holder.tvTime = (TextView) view.findViewById(R.id.tv_di_time);
            holder.tvCycTime = (TextView) view.findViewById(R.id.tv_di_cyclingTime);
            holder.tvCycMoney = (TextView) view.findViewById(R.id.tv_di_cyclingMoney);
            holder.tvBikeCode = (TextView) view.findViewById(R.id.tv_di_bikecode);
            holder.tvBespMoney = (TextView) view.findViewById(R.id.tv_di_bespMoney);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        distance = listAll.get(position);
        if (distance != null) {
            // The dash-separated pattern splits into six parts: year, month, day, hour, minute and
            // second in that order.
            String startTime = DateUtil.formatDate(distance.getStartDate(), "yyyy-MM-dd-HH-mm-ss");
            String endTime = DateUtil.formatDate(distance.getEndDate(), "yyyy-MM-dd-HH-mm-ss");
            String[] sTimes = startTime.split("-");
            String[] eTimes = endTime.split("-");
            // All six parts must be present in both times; otherwise the date and time texts keep
            // their previous, possibly recycled, values. For example, a start of 08:05 and end of
            // 08:40 shows "08:05-08:40".
            if (sTimes != null && sTimes.length > 5 && eTimes != null && eTimes.length > 5) {
                holder.tvToDay.setText(sTimes[1] + "/" + sTimes[2]);
                holder.tvYear.setText(sTimes[0]);
                holder.tvTime.setText(sTimes[3] + ":" + sTimes[4] + "-" + eTimes[3] + ":" + eTimes[4]);
            }

            //骑行时间
            Long timer = (distance.getEndDate() - distance.getStartDate()) / 1000;
            // Duration is in whole seconds, with remainders dropped by integer division. For
            // example, 4,530,000 ms gives 4530 s, so h = 1 and m = (4530 - 3600) / 60 = 15.
            int h = (int) (timer / 3600);
            int m = (int) ((timer - h * 3600) / 60);

            //没有骑行数据时显示0
            if (TextUtils.isEmpty(distance.getCyclingDataId())) {
                // An empty cycling data id shows 0 minutes, whatever the start and end times are.
                holder.tvCycTime.setText(Html.fromHtml("骑行时间：<font color='#00AD66'><B>" + 0 + "</B></font><small>min</small>"));
            } else {
                // h * 60 + m rebuilds the total whole minutes; the example above shows 75.
                holder.tvCycTime.setText(Html.fromHtml("骑行时间：<font color='#00AD66'><B>" + (h * 60 + m) + "</B></font><small>min</small>"));
            }
            //骑行金额
            holder.tvCycMoney.setText(Html.fromHtml("骑行费用：<font color='#00AD66'><B>" + distance.getCyclingCost() / 100.0 + "</B></font>元"));
            holder.tvBikeCode.setText("单车编号：" + distance.getBikeCode());
            // Both fees are in hundredths shown through double concatenation, so 150 displays as
            // 1.5 and 100 as 1.0.
            holder.tvBespMoney.setText(Html.fromHtml("预约费用：<font color='#00AD66'><B>" + distance.getReserveCost() / 100.0 + "</B></font>元"));
        }
        return view;
    }

    private class ViewHolder {
        private TextView tvToDay, tvTime, tvYear, tvCycTime, tvCycMoney, tvBikeCode, tvBespMoney;

    }
}
