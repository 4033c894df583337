/*
 * RecyclerView adapter that lists uploaded avatar images, each with an audit-status label.
 * createItemHolder inflates an item, and the holder records the label's original text colours and
 * background. bindItem then styles the avatar and label from the bean's audit status and loads the
 * image with Glide. Every branch sets the filter, text colour and label background, because
 * holders are reused across positions.
 */
package net.brarinex.easywalking.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.been.AuditDazzleBean;
import net.brarinex.easywalking.view.CircleImageView;

/**
 * @Describe: 炫一炫头像显示页适配器
 */
public class AuditDazzleAdapter extends RecyclerView.Adapter<AuditDazzleAdapter.AuditViewHolder> {

    /**
     * Not copied: its current size is the item count, so changes to it must be announced to the
     * adapter.
     */
    private List<AuditDazzleBean> beans;

    private Context context;


    @Override
    public void onBindViewHolder(AuditViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public AuditViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    class AuditViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView avatarView;
        private TextView statusText;
        /**
         * Captured once per holder so a recycled label can get back its layout styling after a
         * status branch changed it.
         */
        private ColorStateList defaultTextColors;
        private Drawable defaultBackground;

        public AuditViewHolder(View itemView) {
            super(itemView);
            avatarView = (CircleImageView) itemView.findViewById(R.id.civ_mine_update);
            statusText = (TextView) itemView.findViewById(R.id.tv_audit_state);
            defaultTextColors = statusText.getTextColors();
            defaultBackground = statusText.getBackground();
        }
    }

    public AuditViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.adapter_audit_dazzle, null);
        AuditViewHolder holder = new AuditViewHolder(convertView);
        return holder;

    }

    public void bindItem(AuditViewHolder holder, int position) {
        AuditDazzleBean bean = beans.get(position);
        // Status 0 (in audit): white label on the original background, with a black SRC_ATOP
        // filter that tints the whole avatar black.
        if (bean.getAuditStatus() == 0) {
            holder.statusText.setTextColor(context.getResources().getColor(R.color.white));
            holder.statusText.setText(holder.itemView.getContext().getString(R.string.in_audit));
            holder.statusText.setBackground(holder.defaultBackground);
            holder.avatarView.setColorFilter(context.getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        } else if (bean.getAuditStatus() == 1) {
            // Status 1 (failed): a saturation of 0 turns the avatar greyscale.
            ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
            holder.avatarView.setColorFilter(filter);
            holder.statusText.setText(holder.itemView.getContext().getString(R.string.audit_failure));
            holder.statusText.setTextColor(context.getResources().getColor(R.color.white));
            holder.statusText.setBackground(holder.defaultBackground);
        } else {
            // Any other status counts as success: the filter is cleared and the label's original
            // text colours are restored, on a colour-resource background.
            holder.avatarView.clearColorFilter();
            holder.statusText.setTextColor(holder.defaultTextColors);
            holder.statusText.setBackgroundColor(context.getResources().getColor(R.color.color_aaffffff));
            holder.statusText.setText(holder.itemView.getContext().getString(R.string.audit_success));
        }
        // The image is loaded after styling. The colour filter stays on the view while Glide
        // replaces the drawable.
        Glide.with(context).load(bean.getImgUrl()).into(holder.avatarView);

    }

    @Override
    public int getItemCount() {
        return beans.size();
    }

    public AuditDazzleAdapter(List<AuditDazzleBean> beans, Context context) {
        this.beans = beans;
        this.context = context;
    }

}
