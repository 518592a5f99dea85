/*
 * Shows a post's image URLs as square grid cells, each three to a row of the screen width, loading
 * every URL with rounded corners and a placeholder. CircleAdapter keeps one instance per row's
 * grid and replaces its items on each bind.
 */
package com.sylalio.kdw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.application.ApplicationController;
import com.sylalio.kdw.component.glide.transform.RoundedTransformation;
import com.sylalio.kdw.util.CommonUtils;

import java.util.List;

public class PictureGridAdapter extends BaseListAdapter<String> {

    private RoundedTransformation roundTransform;

    private static class PictureViewHolder {
        ImageView imageView;
    }

    public PictureGridAdapter(Context context, List<String> items) {
        super(context, items);
        roundTransform = new RoundedTransformation(context,
                context.getResources().getDimensionPixelSize(R.dimen.head_round_radius), 0);
    }

    @Override
    public long getItemId(int position) {
        // Items are plain URL strings, so the position serves as the id.
        return position;
    }

    @Override
    protected View createView(Context context, int position, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.circle_grid_item, parent, false);

        PictureViewHolder holder = new PictureViewHolder();
        holder.imageView = findViewById(view, R.id.image);
        ViewGroup.LayoutParams layoutParams = holder.imageView.getLayoutParams();
        // Each cell is a square one third of the screen width less 16dp per side; e.g. with a
        // 1080px screen and 16dp equal to 48px, (1080 - 96) / 3 = 328px.
        layoutParams.width = layoutParams.height = (ApplicationController.getInstance()
                .getScreenWidth() - CommonUtils.dpToPx(context, 16.0F) * 2) / 3;
        holder.imageView.setLayoutParams(layoutParams);

        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(View view, int position, String url) {
        PictureViewHolder holder = (PictureViewHolder) view.getTag();

        // Uses the same rounded-corner transformation as the portraits, with a picture placeholder
        // until the image loads.
        com.bumptech.glide.Glide.with(getContext())
                .load(url)
                .bitmapTransform(new com.bumptech.glide.load.Transformation[]{roundTransform})
                .placeholder(R.drawable.pictures_no)
                .into(holder.imageView);
    }
}
