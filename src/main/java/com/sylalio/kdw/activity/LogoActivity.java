/*
 * Splash screen that, on the first run after an install or upgrade, copies the database from
 * assets and shows a three-page image pager; on other runs it hides the pager and a pool task
 * opens MainActivity once at least three seconds have passed since onCreate. The stored
 * "version_code" and "is_first_start" preferences decide the path, and onBackPressed sets a flag
 * the pool task checks, so a user who backs out is not sent on to the main screen.
 */
package com.sylalio.kdw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.sylalio.kdw.R;
import com.sylalio.kdw.application.ApplicationController;
import com.sylalio.kdw.util.PreferenceHelper;
import com.sylalio.kdw.util.ThreadPoolManager;
import com.sylalio.kdw.util.CommonUtils;
import com.sylalio.kdw.fragment.LogoImageFragment;

import java.util.ArrayList;

/**
 * 启动界面
 *
 */
public class LogoActivity extends BaseActivity {

    private ViewPager viewPager;
    private long startTime;

    private ArrayList<Integer> imageResIds;

    /**
     * Written on the main thread by onBackPressed and read on the pool thread by DelayedStartTask,
     * hence volatile.
     */
    private volatile boolean backPressed;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logo);

        viewPager = findView(R.id.viewpager);
        startTime = System.currentTimeMillis();

        // 若软件版本号与保存在sp中版本号不一致表示安装内第一次启动，为用户更新，显示新特性fragment
        if (PreferenceHelper.getLong(LogoActivity.this, "version_code", 0L) < CommonUtils.getVersionCode()) {
            PreferenceHelper.putLong(LogoActivity.this, "version_code", CommonUtils.getVersionCode());
            PreferenceHelper.putBoolean(LogoActivity.this, "is_first_start", true);
        }

        if (PreferenceHelper.getBoolean(LogoActivity.this, "is_first_start", true)) {
            ApplicationController.getInstance().copyDatabaseFromAssets();
            PreferenceHelper.putBoolean(LogoActivity.this, "is_first_start", false);
            imageResIds = new ArrayList<Integer>();
            imageResIds.add(R.mipmap.first_start_1);
            imageResIds.add(R.mipmap.first_start_2);
            imageResIds.add(R.mipmap.first_start_3);

            viewPager = (ViewPager) findViewById(R.id.viewpager);

            // The limit equals the page count, so all three pages stay loaded while swiping.
            viewPager.setOffscreenPageLimit(imageResIds.size());

            viewPager.setAdapter(new LogoPagerAdapter(getSupportFragmentManager()));
            viewPager.setCurrentItem(0);
        } else {
            viewPager.setVisibility(View.GONE);
            ThreadPoolManager.execute(new DelayedStartTask());
        }
    }


    @Override
    public void onBackPressed() {
        backPressed = true;
        super.onBackPressed();
    }

    /**
     * 启动主activity
     */
    public void openMainActivity() {
        // CLEAR_TOP with NEW_TASK starts the main screen in a fresh task, and finish takes the
        // splash off the stack.
        startActivity(createIntent(MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
        finish();
    }


    private class DelayedStartTask implements Runnable {

        @Override
        public void run() {
            try {
                long now = System.currentTimeMillis();
                // Sleeps only what is left of three seconds: e.g. if 1200 ms passed since onCreate
                // it sleeps 1800 ms, and after more than 3000 ms it sleeps 0.
                Thread.sleep((now - startTime) > 3000 ? 0 : 3000 - (now - startTime));
                if (!backPressed) {
                    openMainActivity();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }


    private class LogoPagerAdapter extends FragmentPagerAdapter {

        public LogoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return imageResIds == null ? 0 : imageResIds.size();
        }

        @Override
        public Fragment getItem(int position) {
            // The second argument is true only for the last page: with three images, position 2
            // gives 2 + 1 == 3.
            return LogoImageFragment.newInstance(imageResIds.get(position),
                    position + 1 == imageResIds.size());
        }

    }

}
