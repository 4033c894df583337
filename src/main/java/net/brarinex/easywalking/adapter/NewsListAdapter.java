/*
 * Binds a list of News.NewsBean items to rows of one layout that holds two alternative row
 * designs. getView inflates that layout only when no recycled row is offered, keeps the looked-up
 * child views in a ViewHolder stored as the row's tag, and reuses them on later calls. The bean at
 * the position decides the design: with a non-empty image URL the image design is shown and Glide
 * loads the picture, otherwise the text design is shown with the detail text. In either design a
 * status of 0 gives a darker title and a visible status icon, and any other status greys the text
 * and hides the icon.
 */
package net.brarinex.easywalking.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.been.News;
import net.brarinex.easywalking.util.DateUtil;

public class NewsListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Stored by reference as given, so later changes to the list appear only when the owning list
     * view redraws; a null list gives zero rows.
     */
    private List<News.NewsBean> newsList;
    /**
     * Scratch field overwritten at the start of each binding; nothing in it is meant to outlive
     * one getView call.
     */
    private News.NewsBean currentNews;

    public NewsListAdapter(Context context, List<News.NewsBean> newsList) {
        this.context = context;
        this.newsList = newsList;
    }

    @Override
    public int getCount() {
        return newsList == null ? 0 : newsList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the bean, so code that needs the news item has to index
        // newsList directly.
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
            // Runs only when there is no recycled row; a recycled row already carries its
            // ViewHolder in its tag, so the lookups below happen once per inflated view.
            view = LayoutInflater.from(context).inflate(R.layout.news_item, null);
            vh.leftLayout = (LinearLayout) view.findViewById(R.id.lin_item1);
            vh.rightLayout = (LinearLayout) view.findViewById(R.id.lin_item2);
            vh.titleView1 = (TextView) view.findViewById(R.id.tv_ni1_title);
            vh.imageView1 = (ImageView) view.findViewById(R.id.img_ni1);
            vh.timeView1 = (TextView) view.findViewById(R.id.tv_ni1_time);
            vh.titleView2 = (TextView) view.findViewById(R.id.tv_ni2_title);
            vh.contentView2 = (TextView) view.findViewById(R.id.tv_ni2_content);
            vh.timeView2 = (TextView) view.findViewById(R.id.tv_ni2_time);

            vh.typeView1 = (TextView) view.findViewById(R.id.tv_new_type1);
            vh.typeView2 = (TextView) view.findViewById(R.id.tv_new_type2);
            vh.statusView1 = (ImageView) view.findViewById(R.id.img_ni1_status);
            vh.statusView2 = (ImageView) view.findViewById(R.id.img_ni2_status);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }

        currentNews = newsList.get(i);
        if (currentNews != null) {
            // Each branch sets the visibility of both designs, so a recycled row that last showed
            // the other design is switched over correctly.
            if (!TextUtils.isEmpty(currentNews.getImgUrl())) {
                vh.leftLayout.setVisibility(View.VISIBLE);
                vh.rightLayout.setVisibility(View.GONE);
                // Glide loads the image asynchronously into imageView1; the text branch leaves
                // this view alone because its whole layout is hidden there.
                Glide.with(context).load(currentNews.getImgUrl())
                        .into(vh.imageView1);
                vh.titleView1.setText(currentNews.getTitle());
                vh.typeView1.setText(currentNews.getDescription());
                // The date pattern is read from the YY_MM_DD string resource, so the format
                // follows whatever that resource holds.
                vh.timeView1.setText(DateUtil.formatDate(currentNews.getCreateDate(), context.getString(R.string.YY_MM_DD)));
                // Only 0 counts as unread; every other value, including ones not otherwise
                // handled, takes the read styling.
                if (currentNews.getStatus() == 0) {
                    //未读
                    vh.titleView1.setTextColor(context.getResources().getColor(R.color.color_33333));
                    vh.typeView1.setTextColor(context.getResources().getColor(R.color.color_999999));
                    vh.timeView1.setTextColor(context.getResources().getColor(R.color.color_999999));
                    vh.statusView1.setVisibility(View.VISIBLE);
                } else {
                    //已读
                    vh.titleView1.setTextColor(context.getResources().getColor(R.color.color_999999));
                    vh.typeView1.setTextColor(context.getResources().getColor(R.color.color_999999));
                    vh.timeView1.setTextColor(context.getResources().getColor(R.color.color_999999));
                    vh.statusView1.setVisibility(View.GONE);
                }
            } else {
                vh.leftLayout.setVisibility(View.GONE);
                vh.rightLayout.setVisibility(View.VISIBLE);
                vh.titleView2.setText(currentNews.getTitle());
                vh.typeView2.setText(currentNews.getDescription());
                vh.timeView2.setText(DateUtil.formatDate(currentNews.getCreateDate(), context.getString(R.string.YY_MM_DD)));
                // Only the text design shows the detail text; the image design has no view for it.
                vh.contentView2.setText(currentNews.getDetail());
                if (currentNews.getStatus() == 0) {
                    //未读
                    vh.titleView2.setTextColor(context.getResources().getColor(R.color.color_33333));
                    vh.typeView2.setTextColor(context.getResources().getColor(R.color.color_999999));
                    vh.timeView2.setTextColor(context.getResources().getColor(R.color.color_999999));
                    // Unread content gets its own colour, different from the title and from the
                    // type and time lines.
                    vh.contentView2.setTextColor(context.getResources().getColor(R.color.shen_gray));

                    vh.statusView2.setVisibility(View.VISIBLE);
                } else {
                    //已读
                    vh.titleView2.setTextColor(context.getResources().getColor(R.color.color_999999));
                    vh.typeView2.setTextColor(context.getResources().getColor(R.color.color_999999));
                    vh.timeView2.setTextColor(context.getResources().getColor(R.color.color_999999));
                    vh.contentView2.setTextColor(context.getResources().getColor(R.color.color_999999));
                    vh.statusView2.setVisibility(View.GONE);
                }
            }
        }

        return view;
    }

    /**
     * Holds the child views of one inflated row: the fields ending in 1 belong to the image design
     * and those ending in 2 to the text design.
     */
    private class ViewHolder {
        private LinearLayout leftLayout;
        private LinearLayout rightLayout;
        private ImageView imageView1;
        private TextView titleView1;
        private TextView timeView1;
        private TextView typeView1;
        private ImageView statusView1;
        private TextView titleView2;
        private TextView contentView2;
        private TextView timeView2;
        private TextView typeView2;
        private ImageView statusView2;
    }
}
