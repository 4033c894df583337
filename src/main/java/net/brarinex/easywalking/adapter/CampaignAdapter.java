/*
 * ListView/GridView adapter that shows one campaign image per row. getView reuses a converted view
 * through a holder stored in its tag, then loads the campaign's image address into the oval image
 * with Glide.
 */
package net.brarinex.easywalking.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bumptech.glide.Glide;

import java.util.List;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.been.Campaign;
import net.brarinex.easywalking.view.OvalImageViews;

public class CampaignAdapter extends BaseAdapter {

    private Context context;

    /**
     * May be null; getCount then reports 0 rows.
     */
    private List<Campaign.CampaignBean> campaigns;

    /**
     * Shared field set on each getView call; it holds only the most recently bound campaign.
     */
    private Campaign.CampaignBean currentBean;

    private class CampaignViewHolder {
        private OvalImageViews imageView;
    }

    public CampaignAdapter(Context context, List<Campaign.CampaignBean> campaigns) {
        this.context = context;
        this.campaigns = campaigns;
    }

    @Override
    public int getCount() {
        return campaigns == null ? 0 : campaigns.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the campaign bean, so callers must index campaigns themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CampaignViewHolder viewHolder;
        // A new row is inflated only when there is no view to recycle. Otherwise the holder comes
        // back from the tag set here.
        if (convertView == null) {
            viewHolder = new CampaignViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.campaign_item, null);
            viewHolder.imageView = (OvalImageViews) convertView.findViewById(R.id.img_ci);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CampaignViewHolder) convertView.getTag();
        }

        currentBean = campaigns.get(position);
        // Null entries are skipped, and no image load is started for them.
        if (currentBean != null) {
            Glide.with(context).load(currentBean.getImgAddress()).into(viewHolder.imageView);
        }

        return convertView;
    }
}
