/*
 * Shows badges of a task in rows, each with the badge image and an icon for its claim state.
 * getView recycles rows through a ViewHolder, loads the badge image with Glide, picks the state
 * icon from the badge status and attaches the bean to that icon as its tag. Only badges with
 * status 0 get a click listener, which reads the bean back from the tag and hands it to the
 * hosting TaskDetailsActivity's receiveReward; every other status clears the listener.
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

public class TaskBadgeAdapter extends BaseAdapter {

    private Context context;
    private List<TaskDetails.TaskDetailsBean.TaskDetailsBeans> badges;
    /**
     * Scratch field overwritten on each getView call; the click listener does not read it.
     */
    private TaskDetails.TaskDetailsBean.TaskDetailsBeans currentBadge;

    public TaskBadgeAdapter(Context context, List<TaskDetails.TaskDetailsBean.TaskDetailsBeans> badges) {
        this.context = context;
        this.badges = badges;
    }

    @Override
    public int getCount() {
        return badges == null ? 0 : badges.size();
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
            view = LayoutInflater.from(context).inflate(R.layout.task_details_item, null);
            vh.badgeImage = (ImageView) view.findViewById(R.id.img_tdi);
            vh.typeImage = (ImageView) view.findViewById(R.id.img_adi_type);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }
        currentBadge = badges.get(i);
        if (currentBadge != null) {
            // The URL is handed to Glide as is, with no placeholder.
            Glide.with(context).load(currentBadge.getBadgeImgUrl()).into(vh.badgeImage);

            // Statuses 0 and 1 have their own icons; any other value, negative ones included, gets
            // the third icon.
            if(currentBadge.getBadgeStatus() == 0){
                //未领取
                vh.typeImage.setImageDrawable(context.getResources().getDrawable(R.mipmap.reward_icon));
            }else if(currentBadge.getBadgeStatus() == 1){
                //已领
                vh.typeImage.setImageDrawable(context.getResources().getDrawable(R.mipmap.yes_reward));
            }else{
                //未激活
                vh.typeImage.setImageDrawable(context.getResources().getDrawable(R.mipmap.no_jihuo));
            }
            //每个badge item绑定上各自的徽章数据
            vh.typeImage.setTag(currentBadge);

            //只有激活了的徽章才能被领取
            if(currentBadge.getBadgeStatus() == 0){
                // The listener reads the bean from the clicked view's tag at click time, so it
                // always acts on the badge currently bound to that row, even after recycling.
                vh.typeImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(view.getTag() != null){
                            TaskDetails.TaskDetailsBean.TaskDetailsBeans tag = (TaskDetails.TaskDetailsBean.TaskDetailsBeans) view.getTag();
                            // The adapter's context must be a TaskDetailsActivity; any other
                            // context makes this cast throw ClassCastException on click.
                            if(tag != null){
                                ((TaskDetailsActivity)context).receiveReward(tag);
                            }
                        }
                    }
                });
            }else{
                // Removing the listener keeps a recycled row that once showed a claimable badge
                // from still reacting to clicks.
                vh.typeImage.setOnClickListener(null);
            }

        }
        return view;
    }

    private class ViewHolder {
        private ImageView badgeImage;
        private ImageView typeImage;
    }
}
