/*
 * Shows a single news item that NewsActivity passes as a serialized "newsBean" extra: its title,
 * formatted creation date, and either its image or its detail text. The only other action is the
 * back button, which closes the screen.
 */
package net.brarinex.easywalking.activity.news;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.activity.MBaseActivity;
import net.brarinex.easywalking.been.News;
import net.brarinex.easywalking.util.DateUtil;

public class NewsDetailsActivity extends MBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_new_details);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_head)).setText(getString(R.string.NewsDetailsActivity));
        TextView title = (TextView) findViewById(R.id.tv_and_title);
        TextView time = (TextView) findViewById(R.id.tv_and_time);
        ImageView img = (ImageView) findViewById(R.id.img_and);
        TextView content = (TextView) findViewById(R.id.tv_and_content);

        // If there are no extras or no bean, only the header and the back button are set up.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            News.NewsBean newsBean = (News.NewsBean) extras.getSerializable("newsBean");
            if (null != newsBean) {
                title.setText(newsBean.getTitle());
                // createDate is formatted with the date pattern string taken from resources.
                time.setText(DateUtil.formatDate(newsBean.getCreateDate(), getString(R.string.YY_MM_DD)));
                // Image and body text are mutually exclusive here. With an image URL, the content
                // view stays empty and the image is loaded. Without one, the detail text is shown
                // and the image view is removed from the layout.
                if (!TextUtils.isEmpty(newsBean.getImgUrl())) {
                    Glide
                            .with(this)
                            .load(newsBean.getImgUrl())
                            .into(img);
                } else {
                    content.setText(newsBean.getDetail());
                    img.setVisibility(View.GONE);
                }
            }
        }

        findViewById(R.id.lin_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
