/*
 * Builds a two-tab lottery screen. onCreate inflates the layout and gives the ViewPager a
 * MyPagerAdapter, whose two string-resource titles fix the tab count. It then binds the
 * PagerSlidingTabStrip to that pager and styles it in initTabStrip, which also wires the back
 * button. The adapter creates each tab's fragment the first time it is asked for one and keeps it
 * in an activity field, so later requests for the same position reuse that instance.
 * displayMetrics must be loaded before initTabStrip runs, because the dp and sp sizes are
 * converted with it.
 */
package net.brarinex.easywalking.activity.award;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.fragment.BaseFragment;
import net.brarinex.easywalking.fragment.LotteryFragment;
import net.brarinex.easywalking.fragment.WinningFragment;
import net.brarinex.easywalking.view.PagerSlidingTabStrip;

/**
 * 抽抽抽
 */
public class LotteryActivity extends FragmentActivity {

    /**
     * Bound to the pager in onCreate and styled afterwards in initTabStrip.
     */
    private PagerSlidingTabStrip tabStrip;
    /**
     * Screen density values used to turn the dp and sp sizes in initTabStrip into pixels.
     */
    private DisplayMetrics displayMetrics;

    //我抽到的Fragment
    private LotteryFragment lotteryFragment;
    //中奖记录
    private WinningFragment winningFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_lottery);
        // Read before initTabStrip is called, because every size conversion there depends on it.
        displayMetrics = this.getResources().getDisplayMetrics();
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        tabStrip.setViewPager(pager);
        initTabStrip();
    }

    /**
     *初始化
     */
    private void initTabStrip() {
        ((TextView) findViewById(R.id.tv_head)).setText(R.string.my_lottery);
        tabStrip.setShouldExpand(true);
        tabStrip.setDividerColor(Color.TRANSPARENT);
        // applyDimension multiplies by the density and the int cast truncates any fraction, so at
        // density 2.0 the underline is 2 px and the indicator below is 4 px; at density 1.5 the
        // indicator is 3 px.
        tabStrip.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                1, displayMetrics));
        tabStrip.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                2, displayMetrics));
        // Converted with the font scale as well, so 17 sp at a scaled density of 2.0 gives 34 px
        // and follows the user's text-size setting.
        tabStrip.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                17, displayMetrics));
        tabStrip.setIndicatorColorResource(R.color.color_33333);
        tabStrip.setTextColorResource(R.color.shen_gray);
        tabStrip.setSelectedTextColorResource(R.color.color_33333);
        tabStrip.setTabBackground(0);

        // The back row only closes this activity.
        findViewById(R.id.lin_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Inner, non-static class, so it can read the activity's strings and store the created
     * fragments in the activity's fields.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

        /**
         * Built when the adapter is constructed. The array length is the page count, so adding a
         * tab needs a new title here and a matching case in getItem.
         */
        private final String[] titles = {LotteryActivity.this.getString(R.string.my_lottery),
                LotteryActivity.this.getString(R.string.winning_record)};

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions come from the pager within 0 to getCount() - 1, which always indexes a
            // title.
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Stays null for any position other than 0 and 1; getCount keeps the pager within
            // those two.
            BaseFragment baseFragment = null;
            switch (position) {
                case 0:
                    // Lazy creation: the first request builds the fragment, and later ones return
                    // the same object held by the activity.
                    if (lotteryFragment == null) {
                        lotteryFragment = new LotteryFragment();
                    }
                    baseFragment = lotteryFragment;
                    break;
                case 1:
                    if (winningFragment == null) {
                        winningFragment = new WinningFragment();
                    }
                    baseFragment = winningFragment;
                    break;
                default:
                    break;
            }
            return baseFragment;
        }
    }
}
