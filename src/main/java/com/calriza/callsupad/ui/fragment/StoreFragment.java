/*
 * Hosts the store screen: a header with the avatar, the points total and a link to
 * BCCountryActivity, a two-tab pager with the credits and number fragments, and a small native ad
 * slot. initialize finds the views and fills the header from the saved account, then loadData
 * builds the pager and starts the ad load. EventBus events refresh the header when the account
 * changes and switch to the credits tab when a recharge is requested. Activity results are passed
 * on to every child fragment, so the credits tab's billing processor sees purchase results.
 */
package com.calriza.callsupad.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.calriza.callsupad.R;
import com.calriza.callsupad.bean.AccountBean;
import com.calriza.callsupad.bean.CommonAdsBean;
import com.calriza.callsupad.contract.OnNativeAdViewListener;
import com.calriza.callsupad.event.EventAccount;
import com.calriza.callsupad.event.EventRecharge;
import com.calriza.callsupad.helper.MyNativeAdHelper;
import com.calriza.callsupad.manager.AccountManage;
import com.calriza.callsupad.ui.activity.BCCountryActivity;
import com.calriza.callsupad.ui.activity.SettingActivity;
import com.calriza.callsupad.utils.DataUtils;
import com.calriza.callsupad.utils.GlideUtils;
import com.calriza.callsupad.utils.LogUtils;
import com.calriza.easeandroid.adapter.FragmentAdapter;
import com.calriza.easeandroid.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StoreFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = StoreFragment.class.getSimpleName();
    private SegmentTabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * The tab titles, in the same order as the fragments in the pager.
     */
    private String[] titles;
    private FragmentAdapter fragmentAdapter;
    private ImageView ivAvatar;
    private TextView tvCredits;
    private TextView tvSCard;
    private FrameLayout adContainer;

    @Override
    public int getLayout() {
        return R.layout.fragment_store;
    }

    @Override
    public void initialize() {
        // Registers only when not already registered, since EventBus throws on a second
        // registration of the same object.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        tabLayout = mContextView.findViewById(R.id.sliding_tab_layout);
        viewPager = mContextView.findViewById(R.id.view_pager);
        ivAvatar = mContextView.findViewById(R.id.iv_avatar);
        tvCredits = mContextView.findViewById(R.id.tv_credits);
        tvSCard = mContextView.findViewById(R.id.tv_s_card);
        adContainer = mContextView.findViewById(R.id.ad_container);
        ivAvatar.setOnClickListener(this);
        tvCredits.setOnClickListener(this);
        tvSCard.setOnClickListener(this);

        // The header is filled as soon as the views exist, before loadData builds the pager.
        setUserData();
    }

    /**
     * Index 0 is the credits fragment and index 1 the number fragment; setRechargeTab relies on
     * index 0 being credits.
     */
    private void buildFragment() {
        titles = new String[]{getString(R.string.str_credits_title), getString(R.string.str_numbers_title)};
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(new StoreCreditsFragment());
        fragments.add(new StoreNumberFragment());
        fragmentAdapter = new FragmentAdapter(getChildFragmentManager());
        fragmentAdapter.setFragments(fragments);
        viewPager.setAdapter(fragmentAdapter);
        tabLayout.setTabData(titles);

        //监听事件
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Selecting a tab moves the pager to the page at the same index.
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each child fragment gets the result, so StoreCreditsFragment can pass purchase results
        // to its billing processor; an empty list of children is skipped.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (!DataUtils.isEmpty(fragments)) {
            for (Fragment f : fragments) {
                f.onActivityResult(requestCode, resultCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void loadData() {
        // The pager and the ad slot are set up here rather than in initialize, so they are built
        // when the base class loads data.
        buildFragment();
        refreshAd(AccountManage.getInstance().getAdData().getAccountAds());
    }

    /**
     * 初始化用户数据
     */
    private void setUserData() {
        // With no saved account, the avatar and points keep whatever they last showed.
        AccountBean accountBean = AccountManage.getInstance().getSavedAccount();
        if (accountBean != null) {
            GlideUtils.glideCircleLoader(ivAvatar, "", R.mipmap.ic_avatar_default);
            tvCredits.setText(String.valueOf(accountBean.getTotalPoints()));
        }
    }

    /**
     * Runs on the main thread, so the header views can be updated directly whenever account data
     * changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateAccount(EventAccount event) {
        setUserData();
    }

    /**
     * 切换到积分购买
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setRechargeTab(EventRecharge event) {
        // The event may arrive before loadData has built the pager; the null checks make it do
        // nothing in that case.
        if (this.tabLayout != null && this.viewPager != null) {
            // Both the tab strip and the pager are moved, since changing one does not move the
            // other here.
            this.tabLayout.setCurrentTab(0);
            this.viewPager.setCurrentItem(0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The avatar and the points total both open the settings screen.
            case R.id.iv_avatar:
            case R.id.tv_credits:
                handlerOpenSetting();
                break;
            case R.id.tv_s_card:
                startActivity(new Intent(mContext, BCCountryActivity.class));
                break;
        }
    }

    /**
     * 处理打开设置页
     */
    private void handlerOpenSetting() {
        startActivity(new Intent(mContext, SettingActivity.class));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }


    ////////////////////////////// 广告插入 //////////////////////////////

    /**
     * 刷新广告
     */
    private void refreshAd(CommonAdsBean adsBean) {
        LogUtils.e(TAG, "refreshAd");
        // Builds a small native ad from the account ad settings; the loaded view, or null, comes
        // back through insertAdView.
        new MyNativeAdHelper.Builder()
                .setShowQzAd(true)
                .setContext(mContext)
                .setType(MyNativeAdHelper.TYPE_SMALL)
                .setAdsBean(adsBean)
                .setAdViewListener(new OnNativeAdViewListener() {
                    @Override
                    public void onInsertAdView(View adView) {
                        insertAdView(adView);
                    }
                })
                .build()
                .startLoading();
    }

    /**
     * 插入广告到广告位
     *
     * @param adView
     */
    private void insertAdView(View adView) {
        // The ad may finish loading after the fragment has gone, so nothing is inserted without a
        // live activity and context.
        if (getActivity() == null || getActivity().isFinishing() || mContext == null) return;
        // A null ad view means nothing to show, so the slot is hidden instead of left empty.
        if (adView == null) {
            //隐藏广告位
            this.adContainer.setVisibility(View.GONE);
        } else {
            this.adContainer.setVisibility(View.VISIBLE);
            // The old ad is removed first so repeated loads don't stack views in the slot.
            this.adContainer.removeAllViews();
            this.adContainer.addView(adView);
            // The ad layout must contain the close view; tapping it empties and hides the slot
            // until the next ad is inserted.
            View closeView = adView.findViewById(R.id.tv_native_ad_close);
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StoreFragment.this.adContainer.removeAllViews();
                    StoreFragment.this.adContainer.setVisibility(View.GONE);
                }
            });
        }

    }
}
