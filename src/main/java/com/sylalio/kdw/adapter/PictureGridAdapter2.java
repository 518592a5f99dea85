/*
 * Backs a picture grid that can end with an "add" cell. getCount and getView use the same rule to
 * decide whether one extra cell after the last picture is the add button, based on addEnabled,
 * maxCount and the current list size. Taps on a picture, the add cell or a delete icon go to one
 * OnPictureClickListener, each tagged with this adapter's type. Deletes and setMaxCount change the
 * caller's list in place and then refresh the grid.
 */
package com.sylalio.kdw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.bean.PictureInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片数据源
 */
public class PictureGridAdapter2 extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private int maxCount = -1;//-1不限制最大张数
    private List<PictureInfo> pictures;
    /**
     * type is passed back in each listener call, so one listener can tell several grids apart.
     */
    private int type;
    private boolean addEnabled = true;
    private OnPictureClickListener listener;

    /**
     * The list is kept by reference, not copied. Deletions and setMaxCount trimming therefore
     * change the caller's own list.
     */
    public PictureGridAdapter2(Context context, List<PictureInfo> pictures, int type, int maxCount, boolean addEnabled) {
        this.context = context;
        this.pictures = pictures;
        this.type = type;
        this.maxCount = maxCount;
        this.addEnabled = addEnabled;
    }

    public PictureGridAdapter2(Context context, int type, boolean addEnabled) {
        // Starts with an empty list and no limit on the number of pictures.
        this(context, new ArrayList<PictureInfo>(), type, addEnabled);
    }

    public PictureGridAdapter2(Context context, List<PictureInfo> pictures, int type, boolean addEnabled) {
        this(context, pictures, type, -1, addEnabled);
    }

    @Override
    public int getCount() {
        if (!addEnabled) {
            return pictures.size();
        }
        if (maxCount == -1) {//不限制最大张数
            return pictures.size() + 1;// 展示一个添加按钮＋＋＋
        }

        if (pictures.size() < maxCount) {
            return pictures.size() + 1;// 展示一个添加按钮
        }

        // pictures.size() >= maxCount
        return maxCount;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        PictureViewHolder mHolder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.grid_item_main, viewGroup, false);
            mHolder = new PictureViewHolder();
            mHolder.picture = (ImageView) view.findViewById(R.id.iv_img);
            mHolder.delete = (ImageView) view.findViewById(R.id.iv_del);
            mHolder.picture.setOnClickListener(this);
            mHolder.delete.setOnClickListener(this);
            view.setTag(mHolder);
        } else {
            mHolder = (PictureViewHolder) view.getTag();
        }

        // This repeats the getCount rule. The add cell exists only at position pictures.size(),
        // and only when adding is on and the limit is not yet reached.
        if (addEnabled && (maxCount == -1 || pictures.size() < maxCount) && i == pictures.size()) {//显示添加按钮
            com.bumptech.glide.Glide.with(context)
                    .load(R.drawable.img_add)
                    .into(mHolder.picture);
            // The image view's index tag is stored under the key R.id.iv_img, while the delete
            // icon uses the plain tag. -1 marks the add cell, so onClick can tell it apart from
            // picture 0.
            mHolder.picture.setTag(R.id.iv_img, -1);
            mHolder.delete.setVisibility(View.GONE);
        } else {
            String url = pictures.get(i).getPicUrl();
            mHolder.picture.setTag(R.id.iv_img, i);

            mHolder.delete.setVisibility(addEnabled ? View.VISIBLE : View.GONE);
            // The delete icon carries its picture's index so the click handler knows which entry
            // to remove.
            mHolder.delete.setTag(i);
            com.bumptech.glide.Glide.with(context)
                    .load(url)
                    .placeholder(R.drawable.pictures_no)
                    .into(mHolder.picture);
        }

        return view;
    }

    private static class PictureViewHolder {
        ImageView picture;
        ImageView delete;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_img:
                if (listener != null) {
                    // Reads the keyed tag set in getView: -1 means the add cell, and any other
                    // value is the picture's index in the list.
                    int i = (int) view.getTag(R.id.iv_img);
                    if (i == -1) {
                        this.listener.onAddClick(view, type);
                    } else {
                        this.listener.onPictureClick(view, i, type);
                    }
                }
                break;
            case R.id.iv_del:
                if (listener != null) {
                    // The entry at the tagged index is removed and the removed PictureInfo is
                    // handed over. The int argument passed is the adapter's type, although the
                    // interface names it i. Nothing is removed when no listener is set.
                    // notifyDataSetChanged then rebinds the cells so later tags match the shifted
                    // indices.
                    this.listener.onPictureDelete(view, type, pictures.remove((int) view.getTag()));
                    notifyDataSetChanged();
                }
                break;
        }
    }

    public void setMaxCount(int maxCount) {
        // Pictures beyond the new limit are dropped from the end. Example: 5 pictures with
        // setMaxCount(3) removes the last two. Passing -1 trims nothing and lifts the limit.
        if (pictures != null && maxCount != -1) {
            while (pictures.size() > maxCount) {
                pictures.remove(pictures.size() - 1);
            }
        }
        this.maxCount = maxCount;
        notifyDataSetChanged();
    }

    /**
     * Returns the same list the adapter uses, so changes made through it show in the grid only
     * after a notifyDataSetChanged call.
     */
    public List<PictureInfo> getPictures() {
        return pictures;
    }

    public void setAddEnabled(boolean addEnabled) {
        this.addEnabled = addEnabled;
        notifyDataSetChanged();
    }

    public void setOnPictureClickListener(OnPictureClickListener listener) {
        this.listener = listener;
    }

    public interface OnPictureClickListener {
        void onAddClick(View view, int type);

        void onPictureClick(View view, int index, int type);

        /**
         * The second parameter receives the adapter's type, not a picture index. The removed
         * picture itself comes as the third argument.
         */
        void onPictureDelete(View view, int i, PictureInfo picture);
    }
}
