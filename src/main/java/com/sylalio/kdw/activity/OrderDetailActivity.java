/*
 * Shows one order as two tabbed pages, a detail fragment and a reply fragment, each given the
 * order id, ownership flag and message id from the intent. After recreation, the fragments the
 * fragment manager already holds are reused instead of new ones. Other code reaches the pages
 * through setCurrentPage, notifyReplyChanged and refreshFragments. Activity results are forwarded
 * to the share SDK.
 */
package com.sylalio.kdw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.manager.SupportRequestManagerFragment;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.sylalio.kdw.R;
import com.sylalio.kdw.fragment.OrderDetailFragment;
import com.sylalio.kdw.fragment.OrderDetailReplyFragment;
import com.sylalio.kdw.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailActivity extends BaseActivity {
    private int orderId;

    private boolean isMyOrderRelease;

    private String messageId;

    private ImageView backButton;
    private TextView titleView;

    private ViewPager viewPager;

    private TabLayout tabLayout;

    private String[] pageTitles;

    private ArrayList<Fragment> fragments = new ArrayList<>();

    /**
     * @param savedInstanceState 参数数据
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order id arrives as a long extra and is narrowed to int; a missing extra leaves -1.
        orderId = (int) getIntent().getLongExtra("orderId", -1);
        isMyOrderRelease = getIntent().getBooleanExtra("isMyOrderRelease", false);
        messageId = getIntent().getStringExtra("messageId");

        setContentView(R.layout.activity_order_detail);

        backButton = findView(R.id.back);
        viewPager = findView(R.id.viewpager);
        tabLayout = findView(R.id.tabs);

        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        setupViewPager();

        viewPager.setCurrentItem(getIntent().getIntExtra("currentItem", 0));
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
            case R.id.back:
                MobclickAgent.onEvent(this, "dzxq_back");
                onBackPressed();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so UMShareAPI can complete share flows whose results come back to this
        // activity.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    private void setupViewPager() {
        Bundle bundle = new Bundle();
        bundle.putInt("orderId", orderId);
        bundle.putBoolean("isMyOrderRelease", isMyOrderRelease);
        bundle.putString("messageId", messageId);

        // After a configuration change the fragment manager still holds the previous pages, so
        // they are collected here. Glide's SupportRequestManagerFragment is skipped because it is
        // not a page. Pages keep the order getFragments returns, which decides the tab each lands
        // on.
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();

        fragments.clear();
        pageTitles = getResources().getStringArray(R.array.oder_detail_titles);

        if (fragmentList != null && fragmentList.size() > 0) {
            for (Fragment f : fragmentList) {
                if (f != null && !(f instanceof SupportRequestManagerFragment)) {
                    fragments.add(f);
                }
            }
        } else {
            // Both pages are created only on a fresh start, each with the same argument bundle.
            // Restored fragments in the other branch keep their own saved arguments.
            OrderDetailFragment detailFragment = new OrderDetailFragment();
            detailFragment.setArguments(bundle);
            OrderDetailReplyFragment replyFragment = new OrderDetailReplyFragment();
            replyFragment.setArguments(bundle);

            fragments.add(detailFragment);
            fragments.add(replyFragment);
        }

        // With two pages, a limit of 1 keeps both alive whichever one is shown.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(new OrderPagerAdapter(getSupportFragmentManager()));

        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

    /**
     * Only indices from 1 up to the page count minus one move the pager; 0 and out-of-range values
     * are ignored. With two pages, only 1 has an effect.
     */
    public void setCurrentPage(int currentPage) {
        if (currentPage > 0 && currentPage < viewPager.getAdapter().getCount()) {
            viewPager.setCurrentItem(currentPage);
        }
    }

    public void notifyReplyChanged(int count) {
        // Looks up the first page by the tag CommonUtils.fragmentTagForPager builds from the pager
        // id and item id 0. The new reply count is passed only if that page is an
        // OrderDetailFragment.
        Fragment f = getSupportFragmentManager().findFragmentByTag(CommonUtils.fragmentTagForPager(R.id.viewpager, 0L));
        if (f != null && f instanceof OrderDetailFragment) {
            ((OrderDetailFragment) f).updateCommentCount(count);
        }
    }

    /**
     * Detaching and re-attaching every page in one transaction makes each fragment tear down and
     * rebuild its view, while the fragment objects and their arguments stay the same.
     */
    public void refreshFragments() {
        if (fragments != null && fragments.size() > 0) {

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            for (Fragment f : fragments) {
                if (f != null) {
                    transaction.detach(f);
                    transaction.attach(f);
                }
            }

            transaction.commit();
        }
    }

    /**
     * Serves pages straight from the fragments list. Tab titles come from pageTitles by the same
     * index, so the title array needs at least as many entries as there are pages.
     */
    class OrderPagerAdapter extends FragmentPagerAdapter {

        public OrderPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles[position];
        }
    }
}
