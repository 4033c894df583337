/*
 * Shows tasks in rows with an image, name, introduction, a status icon and a status label. getView
 * recycles rows through a ViewHolder kept in the view's tag, loads the task image with Glide
 * behind a placeholder, and sets the text fields from the Task.TaskBean at the position. The
 * task's status chooses one of three combinations of icon, label text and label background.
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

public class TaskListAdapter extends BaseAdapter {

    private Context context;
    private List<Task.TaskBean> tasks;
    /**
     * Scratch field overwritten on each getView call; it carries nothing between calls.
     */
    private Task.TaskBean currentTask;

    public TaskListAdapter(Context context, List<Task.TaskBean> tasks) {
        this.context = context;
        this.tasks = tasks;
    }

    @Override
    public int getCount() {
        return tasks == null ? 0 : tasks.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position, not the task bean; callers needing the bean must read tasks
        // themselves.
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
            view = LayoutInflater.from(context).inflate(R.layout.task_item, null);
            vh.taskImage = (ImageView) view.findViewById(R.id.img_task);
            vh.nameView = (TextView) view.findViewById(R.id.tv_task_name);
            vh.typeImage = (ImageView) view.findViewById(R.id.img_ti_type);
            vh.contentView = (TextView) view.findViewById(R.id.tv_ti_content);
            vh.statusView = (TextView) view.findViewById(R.id.tv_ti_status);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }
        currentTask = tasks.get(i);
        if (currentTask != null) {
            // The placeholder image is shown in the row while Glide loads the task image.
            Glide.with(context).load(currentTask.getImgUrl())
            .placeholder(R.mipmap.img_photo_start)
                    .into(vh.taskImage);
            vh.nameView.setText(currentTask.getTaskName());
            vh.contentView.setText(currentTask.getTaskIntro());

            // Each status branch sets the icon, the label text and the label background together,
            // so a recycled row never mixes two states. Only 0 and 1 are matched exactly; every
            // other value takes the last branch.
            if(currentTask.getStatus() == 0){
                //进行中
                vh.typeImage.setImageDrawable(context.getResources().getDrawable(R.mipmap.doing));
                vh.statusView.setText(context.getString(R.string.win_reward));
                vh.statusView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.task_bg));
            }else if(currentTask.getStatus() == 1){
                //已完成
                vh.typeImage.setImageDrawable(context.getResources().getDrawable(R.mipmap.complete));
                vh.statusView.setText(context.getString(R.string.mission_accomplished));
                vh.statusView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.task_bg1));
            }else{
                //未开始
                vh.typeImage.setImageDrawable(context.getResources().getDrawable(R.mipmap.no_start));
                vh.statusView.setText(context.getString(R.string.not_beginning));
                vh.statusView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.task_bg2));
            }

        }
        return view;
    }

    private class ViewHolder {
        private ImageView taskImage;
        private ImageView typeImage;
        private TextView nameView;
        private TextView contentView;
        private TextView statusView;
    }
}
