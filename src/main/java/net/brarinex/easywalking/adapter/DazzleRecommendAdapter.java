/*
 * RecyclerView adapter that shows recommended dazzle images with their add icons hidden. A long
 * press vibrates briefly and passes the pressed image view and its entry id to
 * DazzleActivity.startDrag. The context must therefore be a DazzleActivity.
 */
package net.brarinex.easywalking.adapter;

import android.content.Context;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.activity.dazzle.DazzleActivity;
import net.brarinex.easywalking.been.DazzleBean;
import net.brarinex.easywalking.view.CircleImageView;

public class DazzleRecommendAdapter extends RecyclerView.Adapter<DazzleRecommendAdapter.DazzleRecommendViewHolder> {

    private Context context;

    private List<DazzleBean> beans;

    class DazzleRecommendViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView dazzleImage;

        private ImageView addedIcon;

        public DazzleRecommendViewHolder(View itemView) {
            super(itemView);
            dazzleImage = (CircleImageView) itemView.findViewById(R.id.img_di);
            addedIcon = (ImageView) itemView.findViewById(R.id.tv_added);
        }
    }

    @Override
    public void onBindViewHolder(DazzleRecommendViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public DazzleRecommendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public DazzleRecommendAdapter(Context context, List<DazzleBean> beans) {
        this.context = context;
        this.beans = beans;
    }

    public DazzleRecommendViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.dazzle_item, null);
        DazzleRecommendViewHolder holder = new DazzleRecommendViewHolder(convertView);
        return holder;
    }

    public void bindItem(DazzleRecommendViewHolder holder, int position) {
        DazzleBean bean = beans.get(position);
        // Null entries bind nothing, so a recycled holder keeps what it showed before.
        if (bean != null) {
            Glide.with(context).load(bean.getImgUrl()).placeholder(R.mipmap.xl_loding_fault).into(holder.dazzleImage);
            // 视图id保存位置，长按时据此取出对应数据
            holder.dazzleImage.setId(position);
            // Hidden on every bound item: this list never shows the add icon.
            holder.addedIcon.setVisibility(View.GONE);
            holder.dazzleImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    //第一个值为开始震动前的等待时间，第二个值为震动时间
                    long[] patter = {0, 100};
                    //-1不重复 非-1为从pattern的指定下标开始重复
                    vibrator.vibrate(patter, -1);
                    // The position comes from the view id set at bind time, not from the
                    // listener's creation. For example, an image bound at position 2 has id 2 and
                    // starts a drag for beans.get(2).
                    int position = view.getId();
                    ((DazzleActivity) context).startDrag((CircleImageView)view, beans.get(position).getId());
                    // Returning true consumes the long press, so no click is delivered afterwards.
                    return true;
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        return beans.size();
    }
}
