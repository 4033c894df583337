/*
 * RecyclerView adapter that lists every dazzle entry of a category, each with an image and an add
 * icon. bindItem enables the icon only for entries not yet added and stores the entry id on it. A
 * click makes the icon unclickable and calls DazzleApi.fetchDazzleDetail, with the result going to
 * the handler given to the constructor.
 */
package net.brarinex.easywalking.adapter;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.api.DazzleApi;
import net.brarinex.easywalking.been.DazzleBean;
import net.brarinex.easywalking.view.CircleImageView;

public class MoreDazzleAdapter extends RecyclerView.Adapter<MoreDazzleAdapter.MoreDazzleViewHolder> {

    /**
     * Passed to DazzleApi.fetchDazzleDetail so request results reach the owning screen.
     */
    private Handler handler;

    private List<DazzleBean> beans;

    class MoreDazzleViewHolder extends RecyclerView.ViewHolder {

        private ImageView addedIcon;
        private CircleImageView dazzleImage;

        public MoreDazzleViewHolder(View itemView) {
            super(itemView);
            addedIcon = (ImageView) itemView.findViewById(R.id.tv_added);
            dazzleImage = (CircleImageView) itemView.findViewById(R.id.img_di);
        }
    }

    @Override
    public void onBindViewHolder(MoreDazzleViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public MoreDazzleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public MoreDazzleAdapter(List<DazzleBean> beans, Handler handler) {
        this.beans = beans;
        this.handler = handler;
    }

    public MoreDazzleViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching gives the item its RecyclerView layout
        // parameters.
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dazzle_item, parent, false);
        MoreDazzleViewHolder holder = new MoreDazzleViewHolder(convertView);
        return holder;
    }

    public void bindItem(MoreDazzleViewHolder holder, int position) {
        DazzleBean bean = beans.get(position);
        // Already-added entries get a disabled icon, which the layout's state drawables can style
        // differently.
        if (bean.isAdd()) {
            holder.addedIcon.setEnabled(false);
        } else {
            holder.addedIcon.setEnabled(true);
        }
        // The listener casts this tag back to String, so the entry id must be a String.
        holder.addedIcon.setTag(bean.getId());
        holder.addedIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Prevents repeat requests from this icon until the item is bound again, since
                // setOnClickListener makes the view clickable once more.
                view.setClickable(false);
                DazzleApi.fetchDazzleDetail(handler, (String) view.getTag());
            }
        });
        Glide.with(holder.itemView.getContext()).load(bean.getImgUrl()).into(holder.dazzleImage);
    }


    @Override
    public int getItemCount() {
        // The list is not null-checked, so a null list throws here.
        return beans.size();
    }
}
