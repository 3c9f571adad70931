/*
 * Shows rates as two swipeable tabs, calls and SMS. initialize finds the tab strip and the pager,
 * then buildFragment pairs the title array with the fragment list by index, gives the pager its
 * adapter and binds the pager to the tab strip.
 */
package com.calriza.callsupad.ui.activity;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.calriza.callsupad.R;
import com.calriza.callsupad.base.BaseTitleActivity;
import com.calriza.callsupad.domain.rate.ui.RateCallFragmentV2;
import com.calriza.callsupad.ui.fragment.RateSmsFragment;
import com.calriza.easeandroid.adapter.FragmentAdapter;
import com.calriza.easeandroid.custom.XTitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * <p> viewRates </p>
 */
public class ViewRatesActivity extends BaseTitleActivity {

    private SlidingTabLayout slidingTabLayout;
    private ViewPager viewPager;

    private FragmentAdapter fragmentAdapter;
    private static final String TAG = "ViewRatesActivity";


    @Override
    protected void setTitleBar(XTitleBar titleBar) {
        titleBar.setTitle(R.string.str_rate);
    }


    @Override
    public void initialize() {
        slidingTabLayout = findViewById(R.id.sliding_tab_layout);
        viewPager = findViewById(R.id.view_pager);
        //创建
        buildFragment();
    }

    private void buildFragment() {
        // Titles and fragments must stay in the same order and count: index 0 is the call tab,
        // index 1 the SMS tab.
        String[] titles = {getString(R.string.str_call), getString(R.string.str_sms)};
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new RateCallFragmentV2());
        fragments.add(RateSmsFragment.newInstance());
        // The adapter uses this activity's fragment manager, and it is set on the pager before
        // setViewPager because the tab strip reads its pages from the pager.
        fragmentAdapter = new FragmentAdapter(getSupportFragmentManager());
        fragmentAdapter.setFragments(fragments);
        viewPager.setAdapter(fragmentAdapter);
        slidingTabLayout.setViewPager(viewPager, titles);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_view_rates;
    }
}
