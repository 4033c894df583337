/*
 * RecyclerView adapter where each row is a dazzle category with its name, a "more" button and up
 * to eight image slots, each paired with an add icon. bindItem refills the adapter-wide slot lists
 * with the bound holder's eight views, hides every slot, then shows and fills one slot per entry.
 * The "more" button opens MoreDazzleActivity for the category. An add icon click makes that icon
 * unclickable and asks DazzleApi for the entry's detail, with the result delivered through the
 * handler given to the constructor.
 */
package net.brarinex.easywalking.adapter;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.activity.dazzle.MoreDazzleActivity;
import net.brarinex.easywalking.api.DazzleApi;
import net.brarinex.easywalking.been.DazzleBean;
import net.brarinex.easywalking.been.DazzleListBean;
import net.brarinex.easywalking.view.CircleImageView;

public class DazzleListAdapter extends RecyclerView.Adapter<DazzleListAdapter.DazzleListViewHolder> {

    private List<DazzleListBean> items;

    /**
     * Passed to DazzleApi.fetchDazzleDetail so request results come back to whoever owns this
     * handler.
     */
    private Handler handler;
    /**
     * Shared by all rows but cleared and refilled at the start of each bind, so they only point at
     * the views of the holder being bound.
     */
    private List<CircleImageView> dazzleImages = new ArrayList<>();
    private List<ImageView> addedIcons = new ArrayList<>();

    /**
     * Eight fixed slots: index n of the slot lists is image 0n+1 and its add icon.
     */
    class DazzleListViewHolder extends RecyclerView.ViewHolder {
        private TextView typeText;
        private TextView moreButton;
        private ImageView addedIcon01;
        private CircleImageView dazzleImage01;
        private ImageView addedIcon02;
        private CircleImageView dazzleImage02;
        private ImageView addedIcon03;
        private CircleImageView dazzleImage03;
        private ImageView addedIcon04;
        private CircleImageView dazzleImage04;

        private ImageView addedIcon05;
        private CircleImageView dazzleImage05;
        private ImageView addedIcon06;
        private CircleImageView dazzleImage06;
        private ImageView addedIcon07;
        private CircleImageView dazzleImage07;
        private ImageView addedIcon08;
        private CircleImageView dazzleImage08;

        public DazzleListViewHolder(View itemView) {
            super(itemView);
            typeText = (TextView) itemView.findViewById(R.id.tv_dazzle_type);
            moreButton = (TextView) itemView.findViewById(R.id.tv_more_dazzle);
            addedIcon01 = (ImageView) itemView.findViewById(R.id.tv_added_01);
            dazzleImage01 = (CircleImageView) itemView.findViewById(R.id.img_dazzle_01);
            addedIcon02 = (ImageView) itemView.findViewById(R.id.tv_added_02);
            dazzleImage02 = (CircleImageView) itemView.findViewById(R.id.img_dazzle_02);
            addedIcon03 = (ImageView) itemView.findViewById(R.id.tv_added_03);
            dazzleImage03 = (CircleImageView) itemView.findViewById(R.id.img_dazzle_03);
            addedIcon04 = (ImageView) itemView.findViewById(R.id.tv_added_04);
            dazzleImage04 = (CircleImageView) itemView.findViewById(R.id.img_dazzle_04);

            addedIcon05 = (ImageView) itemView.findViewById(R.id.tv_added_05);
            dazzleImage05 = (CircleImageView) itemView.findViewById(R.id.img_dazzle_05);
            addedIcon06 = (ImageView) itemView.findViewById(R.id.tv_added_06);
            dazzleImage06 = (CircleImageView) itemView.findViewById(R.id.img_dazzle_06);
            addedIcon07 = (ImageView) itemView.findViewById(R.id.tv_added_07);
            dazzleImage07 = (CircleImageView) itemView.findViewById(R.id.img_dazzle_07);
            addedIcon08 = (ImageView) itemView.findViewById(R.id.tv_added_08);
            dazzleImage08 = (CircleImageView) itemView.findViewById(R.id.img_dazzle_08);
        }
    }

    @Override
    public void onBindViewHolder(DazzleListViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public DazzleListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public DazzleListAdapter(List<DazzleListBean> items, Handler handler) {
        this.items = items;
        this.handler = handler;
    }

    public DazzleListViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dazzle_list, null);
        DazzleListViewHolder holder = new DazzleListViewHolder(convertView);
        return holder;
    }

    public void bindItem(DazzleListViewHolder holder, int position) {
        // The lists are rebuilt here, not in the holder, so their order (slot 1 to 8) matches the
        // entry index used below.
        dazzleImages.clear();
        addedIcons.clear();
        dazzleImages.add(holder.dazzleImage01);
        dazzleImages.add(holder.dazzleImage02);
        dazzleImages.add(holder.dazzleImage03);
        dazzleImages.add(holder.dazzleImage04);
        dazzleImages.add(holder.dazzleImage05);
        dazzleImages.add(holder.dazzleImage06);
        dazzleImages.add(holder.dazzleImage07);
        dazzleImages.add(holder.dazzleImage08);

        addedIcons.add(holder.addedIcon01);
        addedIcons.add(holder.addedIcon02);
        addedIcons.add(holder.addedIcon03);
        addedIcons.add(holder.addedIcon04);
        addedIcons.add(holder.addedIcon05);
        addedIcons.add(holder.addedIcon06);
        addedIcons.add(holder.addedIcon07);
        addedIcons.add(holder.addedIcon08);

        final DazzleListBean bean = items.get(position);
        holder.typeText.setText(bean.getType());
        // The bean is kept on the view so the listener reads the category from the clicked view,
        // not from a captured variable.
        holder.moreButton.setTag(bean);
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), MoreDazzleActivity.class);
                // NEW_TASK lets startActivity run even when the view's context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("DazzleType", ((DazzleListBean) v.getTag()).getType());
                intent.putExtra("DazzleTypeID", ((DazzleListBean) v.getTag()).getTypeID());
                v.getContext().startActivity(intent);
            }
        });

        // Every slot is hidden first so slots beyond this category's count do not keep content
        // from an earlier binding. For example, 3 entries show slots 1 to 3 and leave 4 to 8
        // invisible.
        for (int i = 0; i < dazzleImages.size(); i++) {
            dazzleImages.get(i).setVisibility(View.INVISIBLE);
        }

        for (int i = 0; i < addedIcons.size(); i++) {
            addedIcons.get(i).setVisibility(View.INVISIBLE);
        }

        // Needs at most eight entries, because get(i) on the eight-element slot lists throws for a
        // ninth.
        for (int i = 0; i < bean.getDazzleBeans().size(); i++) {
            CircleImageView image = dazzleImages.get(i);
            image.setVisibility(View.VISIBLE);
            ImageView addedIcon = addedIcons.get(i);
            addedIcon.setVisibility(View.VISIBLE);
            DazzleBean dazzle = bean.getDazzleBeans().get(i);

            if (dazzle.isAdd()) {
                // Already-added entries get a disabled icon, which the layout's state drawables
                // can style differently.
                addedIcon.setEnabled(false);
            } else {
                addedIcon.setEnabled(true);
            }
            // The listener casts this tag back to String, so the id must be a String.
            addedIcon.setTag(dazzle.getId());
            addedIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Blocks repeat requests for this icon. A later bind restores clickability,
                    // because setOnClickListener makes a view clickable again.
                    view.setClickable(false);
                    DazzleApi.fetchDazzleDetail(handler, (String) view.getTag());
                }
            });
            Glide.with(holder.itemView.getContext()).load(dazzle.getImgUrl()).into(image);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
