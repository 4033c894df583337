/*
 * Hosts two swipeable tabs, a riding voucher list and a pleasure card page, under a styled tab
 * strip, with a header link to the voucher record screen and a back control. onCreate binds the
 * pager to its adapter and the tab strip to the pager, then initView styles the strip and wires
 * the header. The adapter's two titles fix the tab count at two. It builds each fragment once,
 * keeps it in an activity field and returns the same instance on later calls.
 */
package net.brarinex.easywalking.activity.sidebar;

import android.content.Intent;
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
import net.brarinex.easywalking.activity.award.VoucherRecordActivity;
import net.brarinex.easywalking.fragment.LeXiangFragment;
import net.brarinex.easywalking.fragment.VoucherListFragment;
import net.brarinex.easywalking.view.PagerSlidingTabStrip;

public class MyVoucherActivity extends FragmentActivity {
    private PagerSlidingTabStrip tabs;
    private DisplayMetrics displayMetrics;
    /**
     * Cached tab fragments, filled lazily by getItem; each stays null until its tab is first
     * built.
     */
    private LeXiangFragment lexiangFragment;
    private VoucherListFragment voucherListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_voucher);
        displayMetrics = getResources().getDisplayMetrics();
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        this.tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);

        pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        tabs.setViewPager(pager);

        initView();
    }

    private void initView() {

        tabs.setShouldExpand(true);

        tabs.setDividerColor(Color.TRANSPARENT);
        // Sizes are converted to pixels for this screen: at a density of 3.0 the 1 dp underline
        // becomes 3 px and the 2 dp indicator becomes 6 px. The 17 sp text uses the scaled density
        // instead, so it follows the user's font size setting.
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, displayMetrics));
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, displayMetrics));
        tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17, displayMetrics));
        tabs.setIndicatorColorResource(R.color.color_33333);
        tabs.setTextColorResource(R.color.shen_gray);
        tabs.setSelectedTextColorResource(R.color.color_33333);
        tabs.setTabBackground(0);

//        标题
        TextView title = (TextView) findViewById(R.id.tv_head);
        title.setText(getString(R.string.MyVoucherActivity));

//        兑换记录
        TextView goRecord = (TextView) findViewById(R.id.tv_right);
        goRecord.setText(getString(R.string.VoucherRecordActivity));
        goRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), VoucherRecordActivity.class);
                startActivity(intent);
            }
        });

//        返回按钮
        findViewById(R.id.lin_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }


    /**
     * Declared as an inner class so it can read string resources and the activity's fragment
     * fields directly.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

        /**
         * The two titles also set the page count, so only positions 0 and 1 ever reach getItem.
         */
        private final String[] titles = {getString(R.string.riding_voucher), getString(R.string.pleasure_card)};

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Any other position would return null; each fragment is created on its first request
            // and the cached instance is returned afterwards.
            Fragment fm = null;
            switch (position) {
                case 0:
                    if (voucherListFragment == null) {
                        voucherListFragment = new VoucherListFragment();
                    }
                    fm = voucherListFragment;
                    break;
                case 1:
                    if (lexiangFragment == null) {
                        lexiangFragment = new LeXiangFragment();
                    }
                    fm = lexiangFragment;
                    break;
            }
            return fm;
        }
    }
}
