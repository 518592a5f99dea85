package com.sylalio.kdw.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sylalio.kdw.util.PreferenceHelper;

/**
 * A first-use guide: full-screen images laid over the whole activity window, one after another.
 */
public class GuideOverlay extends ImageView {

    private int[] imageResIds;
    private int index;

    public GuideOverlay(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_XY);
        // A tap shows the next image; after the last one the overlay goes away.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                index++;
                if (index < imageResIds.length) {
                    setImageResource(imageResIds[index]);
                } else {
                    ((ViewGroup) getParent()).removeView(GuideOverlay.this);
                }
            }
        });
    }

    /**
     * Shows the images unless a guide with this key was shown before. The key is stored as a
     * true boolean preference as soon as the guide shows.
     */
    public void show(Activity activity, int[] imageResIds, String key) {
        if (PreferenceHelper.getBoolean(activity, key, false)) {
            return;
        }
        PreferenceHelper.putBoolean(activity, key, true);
        this.imageResIds = imageResIds;
        index = 0;
        setImageResource(imageResIds[0]);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
