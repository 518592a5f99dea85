/*
 * Backs a grid picture picker: each cell shows an image from folderPath joined with a relative
 * path, and a select button toggles that picture in a selection list shared with the caller.
 * Selections are PictureInfo entries with id -1 and the full path as URL; findSelectedIndex
 * matches on both. getView uses it to restore each cell's selected look, since a reused cell
 * starts from the unselected state. Tapping the image itself only reports the position to an
 * optional listener.
 */
package com.sylalio.kdw.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.sylalio.kdw.R;
import com.sylalio.kdw.activity.BaseActivity;
import com.sylalio.kdw.application.ApplicationController;
import com.sylalio.kdw.bean.PictureInfo;
import com.sylalio.kdw.util.CommonUtils;

import java.util.List;

/**
 * 图片选择list adapter
 *
 */
public class PictureSelectAdapter extends BaseAdapter {

    public interface OnPictureItemClickListener {

        void onPictureClick(int position);
    }

    private Context context;
    private List<String> paths;
    private String folderPath;
    /**
     * Held by reference, so selections added or removed here change the caller's list directly;
     * entries with ids other than -1 are never matched as this grid's picks but still count toward
     * maxCount.
     */
    private List<PictureInfo> selectedPictures;
    private OnPictureItemClickListener listener;
    /**
     * A value of -1 lifts the limit; otherwise a new selection is allowed while the list holds
     * fewer entries than this.
     */
    private int maxCount;

    public PictureSelectAdapter(Context context, List<String> paths, List<PictureInfo> selectedPictures, String folderPath, int maxCount) {
        this.folderPath = folderPath;
        this.context = context;
        this.paths = paths;
        this.selectedPictures = selectedPictures;
        this.maxCount = maxCount;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final String path = paths.get(i);
        SelectPictureViewHolder holder;
        if(view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.grid_select_item, viewGroup, false);
            holder = new SelectPictureViewHolder();
            holder.imageView = (ImageView) view.findViewById(R.id.iv_item_image);

            ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
            // Three square cells fill the screen width less 8dp twice; e.g. a 1080px screen where
            // dpToPx(8) gives 24 yields (1080 - 48) / 3 = 344px per side, with integer division
            // dropping any remainder.
            params.width = params.height = (ApplicationController.getInstance().getScreenWidth() - CommonUtils.dpToPx(context, 8.0F) * 2) / 3;
            holder.imageView.setLayoutParams(params);

            holder.selectButton = (ImageButton) view.findViewById(R.id.iv_item_select);
            view.setTag(holder);
        } else {
            holder = (SelectPictureViewHolder) view.getTag();
        }

        // Reset to the unselected look first because a reused cell may still show the last path's
        // selection; the check below reapplies it when this path is selected.
        holder.selectButton.setImageResource(R.drawable.picture_unselect);
        Glide.with(context).load(folderPath + "/" + path).into(holder.imageView);

        final ImageView imageView = holder.imageView;
        final ImageView selectButton = holder.selectButton;
        imageView.setColorFilter(null);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int index = findSelectedIndex(path);
                if(index != -1) {
                    selectedPictures.remove(index);
                    selectButton.setImageResource(R.drawable.picture_unselect);
                    imageView.setColorFilter(null);
                } else {
                    // With maxCount 3 and two pictures already held, 2 + 1 <= 3, so a third is
                    // added; with three held, 4 > 3 and the toast shows instead. The toast call
                    // casts context, so it must be a BaseActivity.
                    if(maxCount == -1 || selectedPictures.size() + 1 <= maxCount) {
                        selectedPictures.add(new PictureInfo(-1, folderPath + "/" + path));
                        selectButton.setImageResource(R.drawable.picture_selected);
                        imageView.setColorFilter(Color.parseColor("#77000000"));
                    } else {
                        ((BaseActivity) context).showToast("图片选择数量已超出限制!");
                    }
                }
            }
        });

        if(findSelectedIndex(path) != -1) {
            selectButton.setImageResource(R.drawable.picture_selected);
            imageView.setColorFilter(Color.parseColor("#77000000"));
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) {
                    listener.onPictureClick(i);
                }
            }
        });

        return view;
    }

    /**
     * Prefixes folderPath the same way selections are stored, then returns the first index whose
     * id is -1 and whose URL equals that full path, or -1 when none does.
     */
    private int findSelectedIndex(String picPath) {
        picPath = folderPath + "/" + picPath;
        for(int i = 0; i < selectedPictures.size(); i++) {
            PictureInfo picture = selectedPictures.get(i);
            if(picture.getId() == -1) {
                if(picPath.equals(picture.getPicUrl())) {
                    return i;
                }
            }
        }

        return -1;
    }

    static class SelectPictureViewHolder {
        ImageView imageView;
        ImageButton selectButton;
    }

    public void setListener(OnPictureItemClickListener listener) {
        this.listener = listener;
    }
}
