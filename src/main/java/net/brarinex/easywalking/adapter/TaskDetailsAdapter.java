/*
 * Binds TaskDetailsBeans badge entries into task_details_item rows, recycling views through a
 * ViewHolder kept as the row tag. Each bind loads the badge image, picks a state icon from
 * getBadgeStatus, and only for status 0 makes that icon clickable. A click calls receiveReward on
 * the context, which the listener casts to TaskDetailsActivity. Any other kind of context throws
 * ClassCastException on the first click.
 */
package net.brarinex.easywalking.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.activity.award.TaskDetailsActivity;
import net.brarinex.easywalking.been.TaskDetails;

public class TaskDetailsAdapter extends BaseAdapter {

    private Context context;
    private List<TaskDetails.TaskDetailsBean.TaskDetailsBeans> list;
    /**
     * Reassigned on every getView, so the click listener does not read it.
     */
    private TaskDetails.TaskDetailsBean.TaskDetailsBeans taskDetailsBeans;

    public TaskDetailsAdapter(Context context, List<TaskDetails.TaskDetailsBean.TaskDetailsBeans> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int i) {
        // Gives back the position itself rather than the entry.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;

        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.task_details_item, null);

            holder.imgOne = view.findViewById(R.id.img_tdi);

            holder.imgType = view.findViewById(R.id.img_adi_type);

            view.setTag(holder);
        } else {

            holder = (ViewHolder) view.getTag();
        }

        taskDetailsBeans = list.get(i);

        if (taskDetailsBeans != null) {
            // No error placeholder is set, so a failed load leaves the view to Glide's default
            // handling.
            Glide.with(context).load(taskDetailsBeans.getBadgeImgUrl()).into(holder.imgOne);

            // 0 shows reward_icon, 1 shows yes_reward, and every other value shows no_jihuo.
            if (taskDetailsBeans.getBadgeStatus() == 0) {
                holder.imgType.setImageDrawable(context.getResources().getDrawable(R.mipmap.reward_icon));
            } else if (taskDetailsBeans.getBadgeStatus() == 1) {
                holder.imgType.setImageDrawable(context.getResources().getDrawable(R.mipmap.yes_reward));
            } else {
                holder.imgType.setImageDrawable(context.getResources().getDrawable(R.mipmap.no_jihuo));
            }

            // The tag ties the icon to the entry it currently shows, so a recycled icon reports
            // its new entry when tapped.
            holder.imgType.setTag(taskDetailsBeans);

            // Same status test as above: only status 0 entries get a listener.
            if (taskDetailsBeans.getBadgeStatus() == 0) {
                holder.imgType.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (view.getTag() != null) {
                            // This local shadows the field and comes from the tag, not from
                            // whichever row was bound last.
                            TaskDetails.TaskDetailsBean.TaskDetailsBeans taskDetailsBeans = (TaskDetails.TaskDetailsBean.TaskDetailsBeans) view.getTag();
                            if (taskDetailsBeans != null) {
                                ((TaskDetailsActivity) context).receiveReward(taskDetailsBeans);
                            }
                        }
                    }
                });
            } else {
                // Clears a listener left by an earlier status 0 entry; without this, tapping a
                // reused icon would still call receiveReward.
                holder.imgType.setOnClickListener(null);
            }
        }
        return view;
    }

    private class ViewHolder {
        private ImageView imgOne;
        private ImageView imgType;
    }
}
