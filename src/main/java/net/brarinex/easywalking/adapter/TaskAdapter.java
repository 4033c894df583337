/*
 * Supplies one row per Task.TaskBean to a list widget through BaseAdapter. getCount sizes the
 * list, and getView inflates task_item only when no recycled row is passed in. The five child
 * views are cached in a ViewHolder stored as the row's tag. Each call then fills the image, name
 * and intro, and picks the status icon, label and background from getStatus. The list is kept by
 * reference, so edits to it appear only once the host calls notifyDataSetChanged.
 */
package net.brarinex.easywalking.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.been.Task;

public class TaskAdapter extends BaseAdapter {

    private Context context;
    private List<Task.TaskBean> list;
    /**
     * Scratch field for the bean being bound; it only means something inside one getView call.
     */
    private Task.TaskBean taskBean;

    public TaskAdapter(Context context, List<Task.TaskBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView is never called with an index into it.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position, not the bean, so callers wanting the task must index the list
        // themselves.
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

            // With a null root, the layout_ attributes on task_item's root view are not applied
            // against the list.
            view = LayoutInflater.from(context).inflate(R.layout.task_item, null);

            holder.img = view.findViewById(R.id.img_task);

            holder.tvName = view.findViewById(R.id.tv_task_name);

            holder.imgType = view.findViewById(R.id.img_ti_type);

            holder.tvContent = view.findViewById(R.id.tv_ti_content);

            holder.tvStatus = view.findViewById(R.id.tv_ti_status);

            view.setTag(holder);
        } else {

            // A recycled row reuses its cached holder, so findViewById runs once per row, not once
            // per bind.
            holder = (ViewHolder) view.getTag();
        }

        taskBean = list.get(i);

        // A null bean leaves a recycled row still showing the previous task's content.
        if (taskBean != null) {
            // If the image load fails, img_photo_start is shown instead.
            Glide.with(context).load(taskBean.getImgUrl()).error(R.mipmap.img_photo_start).into(holder.img);
            holder.tvName.setText(taskBean.getTaskName());
            holder.tvContent.setText(taskBean.getTaskIntro());

            // 0 selects doing, 1 selects complete, and any other value, negatives included, falls
            // through to no_start.
            if (taskBean.getStatus() == 0) {
                holder.imgType.setImageDrawable(context.getResources().getDrawable(R.mipmap.doing));
                holder.tvStatus.setText("赢取奖励");
                holder.tvStatus.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.task_bg));
            } else if (taskBean.getStatus() == 1) {
                holder.imgType.setImageDrawable(context.getResources().getDrawable(R.mipmap.complete));
                holder.tvStatus.setText("任务完成");
                holder.tvStatus.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.task_bg1));
            } else {
                holder.imgType.setImageDrawable(context.getResources().getDrawable(R.mipmap.no_start));
                holder.tvStatus.setText("未开始");
                holder.tvStatus.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.task_bg2));
            }
        }
        return view;
    }

    private class ViewHolder {
        private ImageView img;
        private ImageView imgType;
        private TextView tvName;
        private TextView tvContent;
        private TextView tvStatus;
    }
}
