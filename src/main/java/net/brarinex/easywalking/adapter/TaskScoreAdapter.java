/*
 * Lists score changes as rows with a name, a completion time and a signed score. getView recycles
 * rows through a ViewHolder kept in the view's tag and fills the three text views from the
 * YMTaskBean at the position. The sign comes from getAddAndSub, and the time is formatted from the
 * bean's creation timestamp.
 */
package net.brarinex.easywalking.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.been.YMTaskBean;

public class TaskScoreAdapter extends BaseAdapter {

    private Context context;
    private List<YMTaskBean> tasks;
    /**
     * Scratch field overwritten on each getView call; it carries nothing between calls.
     */
    private YMTaskBean currentTask;

    public TaskScoreAdapter(Context context, List<YMTaskBean> tasks) {
        this.context = context;
        this.tasks = tasks;
    }

    @Override
    public int getCount() {
        return tasks == null ? 0 : tasks.size();
    }

    @Override
    public Object getItem(int i) {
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
            view = LayoutInflater.from(context).inflate(R.layout.item_my_task_list, null);
            vh.nameView = (TextView) view.findViewById(R.id.tv_task_name);
            // Set once when the row is inflated; the selected state stays with the view when it is
            // recycled.
            vh.nameView.setSelected(true);
            vh.timeView = (TextView) view.findViewById(R.id.tv_finish_time);
            vh.scoreView = (TextView) view.findViewById(R.id.tv_integral_change);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }
        currentTask = tasks.get(i);
        if (currentTask != null) {
            vh.nameView.setText(currentTask.getWisdomName());
            // A new formatter for each row, using the device's default locale and time zone;
            // getCreateDate is read as milliseconds since the epoch.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            vh.timeView.setText(sdf.format(new Date(currentTask.getCreateDate())));
            // Only 1 counts as an addition; every other value puts a minus sign before the score,
            // so a score of 5 shows as -5.
            if (currentTask.getAddAndSub() == 1) {
                vh.scoreView.setText("+" + currentTask.getScore());
            } else {
                vh.scoreView.setText("-" + currentTask.getScore());
            }
        }
        return view;
    }

    private class ViewHolder {
        private TextView nameView;
        private TextView timeView;
        private TextView scoreView;
    }
}
