/*
 * Shows a banner carousel built on a ViewPager whose page count is effectively endless, so pages
 * are reached through positions taken modulo the list size. setSlideImages must be called to fill
 * it: it pads the image list, creates one ImageView per entry and one dot per original image, then
 * starts near position 20000. A main-thread handler advances one page every slideIntervalMs by
 * re-posting message 0 to itself. The page listener pauses that timer while the user drags,
 * restarts it when a page settles and moves the highlighted dot.
 */
package com.sylalio.kdw.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;
import com.sylalio.kdw.R;
import com.sylalio.kdw.activity.WebviewActivity;
import com.sylalio.kdw.application.ApplicationController;
import com.sylalio.kdw.bean.SlideImage;
import com.sylalio.kdw.bean.event.MainActivityEvent;
import com.sylalio.kdw.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * BannerView
 *
 */
public class SlideShowView extends FrameLayout {

    private Context context;
    private static int slideIntervalMs = 5000;
    private final int flags = 0;
    private ViewPager viewPager;
    private LinearLayout dotLayout;
    private DotPageListener pageListener;

    /**
     * Only one tick is ever queued, because any pending message 0 is dropped before the next one
     * is posted.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (handler.hasMessages(0))
                handler.removeMessages(0);
            switch (msg.what) {
                case 0:
                    if (viewPager.getCurrentItem() == Integer.MAX_VALUE) {
                        // At the end of the virtual range it jumps back without animation to a
                        // multiple of the child count near 20000, e.g. 19998 for 3 children.
                        viewPager.setCurrentItem(20000 - 20000 % viewPager.getChildCount(), false);
                    } else {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    }
                    handler.sendEmptyMessageDelayed(0, slideIntervalMs);
                    break;
                default:
                    break;
            }
        }
    };

    public SlideShowView(Context context) {
        this(context, null);
    }

    public SlideShowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideShowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);

        LayoutInflater.from(context).inflate(R.layout.slideshow, this, true);
        dotLayout = (LinearLayout) findViewById(R.id.slide_show_dot_layout);
        viewPager = (ViewPager) findViewById(R.id.slide_show_viewpager);
        viewPager.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * The previous listener and pending tick are removed first so repeated calls do not stack two
     * timers or two dot updaters; the caller's list is extended in place.
     */
    public void setSlideImages(ArrayList<SlideImage> images) {
        if (pageListener != null) {
            viewPager.removeOnPageChangeListener(pageListener);
            handler.removeMessages(0);
        }

        // count keeps the original number of images; it sizes the dots, while the padded list
        // sizes the pages.
        int count = images.size();

        //图片少于4张时,复制已有图片补全
        if (count == 1) {
            // Pads to whole repeats (1 becomes 4, 2 becomes 4, 3 becomes 6), so a position modulo
            // the page count always shows the same image as that position modulo count.
            images.add(images.get(0));
            images.add(images.get(0));
            images.add(images.get(0));
        } else if (count == 2) {
            images.add(images.get(0));
            images.add(images.get(1));
        } else if (count == 3) {
            images.add(images.get(0));
            images.add(images.get(1));
            images.add(images.get(2));
        }

        List<ImageView> views = new ArrayList<ImageView>();
        for (int i = 0; i < images.size(); i++) {
            // One-based, so the first banner reports the event name banner_01.
            final int bannerIndex = i + 1;
            final SlideImage slide = images.get(i);
            ImageView view = (ImageView) LayoutInflater.from(context).inflate(R.layout.slide_image, SlideShowView.this, false);
            // Only slides whose url starts with http or https get a click listener.
            if (!TextUtils.isEmpty(slide.getUrl()) && (slide.getUrl().startsWith("http://") || slide.getUrl().startsWith("https://"))) {

                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(getContext(), "banner_0" + bannerIndex);
                        // Slides with isParam 1 need a logged-in user; without one, an event is
                        // posted instead of the page being opened.
                        if (slide.getIsParam() == 1 && !ApplicationController.isLoggedIn()) {
                            org.greenrobot.eventbus.EventBus.getDefault().post(new MainActivityEvent(5));
                        } else {
                            // Appends the user's mobile number as a query parameter, joined with &
                            // when the url already contains ? and with ? otherwise.
                            Intent intent = new Intent(context, WebviewActivity.class)
                                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                            .putExtra("isPost", false)
                                            .putExtra("url", slide.getUrl() +
                                                            (slide.getUrl().indexOf('?') != -1 ? "&mobile=" : "?mobile=") +
                                                            ApplicationController.getLoginUser().getUserMoblie());
                            context.startActivity(intent);
                        }
                    }
                });
            }

            views.add(view);
        }

        List<View> dots = new ArrayList<View>();
        dotLayout.removeAllViews();
        // One dot per original image, with the first highlighted to match the starting position
        // set below.
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(context);
            if (i == 0)
                dot.setBackgroundResource(R.drawable.banner_dot_focus);
            else
                dot.setBackgroundResource(R.drawable.banner_dot_blur);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.leftMargin = params.rightMargin = CommonUtils.dpToPx(context, 3.0f);
            dotLayout.addView(dot, params);
            dots.add(dot);
        }

        SlideImageAdapter adapter = new SlideImageAdapter(images, views);

        viewPager.setAdapter(adapter);

        pageListener = new DotPageListener(dots);
        viewPager.addOnPageChangeListener(pageListener);
        // Starts far from zero without animation so the user can also swipe backwards; 20000 -
        // 20000 % n is a multiple of n, e.g. 20000 for 4 dots or 19998 for 3, which shows image 0
        // with dot 0 lit.
        viewPager.setCurrentItem(20000 - 20000 % dots.size(), false);

        handler.sendEmptyMessageDelayed(0, slideIntervalMs);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the auto-advance loop so no tick runs against a detached pager.
        if (handler.hasMessages(0))
            handler.removeMessages(0);
        super.onDetachedFromWindow();
    }

    private class SlideImageAdapter extends PagerAdapter {
        private List<ImageView> pageViews;
        private List<SlideImage> slides;

        public SlideImageAdapter(List<SlideImage> slides, List<ImageView> pageViews) {
            this.slides = slides;
            this.pageViews = pageViews;
        }

        /**
         * Pages stay attached to the container; instantiateItem adds a view only when it has no
         * parent, so each ImageView is added once and then reused.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        /**
         * Pages are reused cyclically, so the pager can scroll endlessly.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Maps the virtual position onto the padded list, e.g. position 20001 with 4 pages
            // uses index 1.
            int index = position % pageViews.size();
            ImageView imgvPageView = pageViews.get(index);
            SlideImage slide = slides.get(index);
            if (imgvPageView.getParent() == null) {
                container.addView(imgvPageView);
            }

            // Reloads the image each time the page is instantiated, from a local drawable id or a
            // remote url, with a placeholder shown while loading.
            if (slide.isLocation()) {
				Glide.with(context).load(Integer.valueOf(slide.getDrawableId())).centerCrop().placeholder(R.drawable.banner_loard).into(imgvPageView);
			} else {
				Glide.with(context).load(slide.getPicUrl()).centerCrop().placeholder(R.drawable.banner_loard).into(imgvPageView);
			}
            return imgvPageView;
        }

        @Override
        public int getCount() {
            // An effectively endless count lets the pager keep scrolling forward without wrapping
            // for a very long time.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return (arg0 == arg1);
        }
    }

    private class DotPageListener implements ViewPager.OnPageChangeListener {

        private boolean dragging = false;
        private List<View> dots = new ArrayList<View>();

        public DotPageListener(List<View> dots) {
            this.dots = dots;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                // A touch drag cancels the pending tick so the page is not moved under the user's
                // finger.
                case ViewPager.SCROLL_STATE_DRAGGING:
                    dragging = false;
                    if (handler.hasMessages(0))
                        handler.removeMessages(0);
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                    dragging = true;
                    if (handler.hasMessages(0))
                        handler.removeMessages(0);
                    // Restarts the full interval from the moment a page starts settling, whether
                    // after a drag or an automatic move.
                    handler.sendEmptyMessageDelayed(0, slideIntervalMs);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int p) {
            for (int i = 0; i < dots.size(); i++) {
                // Highlights dot p modulo the original count, e.g. page 20005 with 4 dots lights
                // dot 1.
                if (i == p % dots.size()) {
                    dots.get(i).setBackgroundResource(R.drawable.banner_dot_focus);
                } else {
                    dots.get(i).setBackgroundResource(R.drawable.banner_dot_blur);
                }
            }
        }
    }

}
