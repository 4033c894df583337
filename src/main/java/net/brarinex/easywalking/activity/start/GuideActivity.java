/*
 * Swipeable onboarding pages shown until the user completes them once. onCreate checks the
 * is_first_open pref and goes to WellcomeActivity when it is set. Otherwise it builds one
 * ImageView per entry in guideImageIds, gives them to GuidePagerAdapter, and reveals the start
 * button only on the last page. Tapping that button sets is_first_open and opens WellcomeActivity
 * with type 1, which WellcomeActivity reads to go straight to MainActivity instead of the advert.
 */
package net.brarinex.easywalking.activity.start;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.activity.MBaseActivity;
import net.brarinex.easywalking.application.MyApplication;

/**
 * 指导Activity
 */
public class GuideActivity extends MBaseActivity {
    private ViewPager viewPager;                        //切换页面
    private ImageView startButton;                      //启动按钮
    private ArrayList<ImageView> guidePages;                    //图片页
    private int[] guideImageIds = {R.mipmap.guide_1, R.mipmap.guide_2, R.mipmap.guide_3, R.mipmap.guide_4};//图片id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish() only marks the activity to close, so onCreate carries on and still builds the
        // pager below.
        if (MyApplication.prefs.getBoolean("is_first_open")) {//是否已看过引导页
            openActivity(context, WellcomeActivity.class);
            finish();
        }
        setContentView(R.layout.activity_guide);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        startButton = (ImageView) findViewById(R.id.img_ag_btn);
        guidePages = new ArrayList<ImageView>();
        // Pages are built once and reused, so each index always maps to the same ImageView
        // instance.
        for (int i = 0; i < guideImageIds.length; i++) {
            ImageView imgView = new ImageView(this);
            imgView.setImageResource(guideImageIds[i]);
            guidePages.add(imgView);
        }
        viewPager.setAdapter(new GuidePagerAdapter());
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                // The last index is length - 1, which is 3 for the four images. The listener is
                // set again each time that page is selected, with the same effect each time.
                if (arg0 == guideImageIds.length - 1) {
                    startButton.setVisibility(View.VISIBLE);
                    startButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            //保存信息
                            MyApplication.prefs.putBoolean("is_first_open", true);
                            Intent intent = new Intent(getApplicationContext(), WellcomeActivity.class);
                            intent.putExtra("type", 1);
                            startActivity(intent);
                            finish();
                        }
                    });
                } else {
                    // Swiping back off the last page hides the button again.
                    startButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    //引导页适配器
    class GuidePagerAdapter extends PagerAdapter {
        public int getCount() {
            // guidePages holds exactly one view per id, so this count always matches its size.
            return guideImageIds.length;
        }

        public boolean isViewFromObject(View arg0, Object arg1) {
            // The pages are the views themselves, so a page matches its key only by identity.
            return arg0 == arg1;
        }

        /**
         * The reused view must have no parent when it is added, otherwise addView throws
         * IllegalStateException; destroyItem removing it keeps this true.
         */
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imgView = guidePages.get(position);
            container.addView(imgView);
            return imgView;
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
