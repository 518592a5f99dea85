/*
 * Feeds order-detail pictures to a RecyclerView, loading each URL with Glide into an image view
 * with placeholder and error drawables, and reporting taps through an optional listener. A null
 * picture list becomes an empty one, so getItemCount is then zero. The listener is handed to each
 * holder when it is created, so setListener must be called before holders are created for them to
 * report clicks.
 */
package com.sylalio.kdw.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.sylalio.kdw.R;
import com.sylalio.kdw.bean.PictureInfo;

import java.util.ArrayList;

/**
 * 订单详情图片适配器
 */
public class PictureAdapter extends RecyclerView.Adapter<PictureAdapter.PictureViewHolder> {

    private Context context;
    private ArrayList<PictureInfo> pictures;

    private OnPictureClickListener listener;

    public PictureAdapter(Context context, ArrayList<PictureInfo> pictures) {
        this.context = context;
        this.pictures = pictures == null? new ArrayList<PictureInfo>(): pictures;
    }

    @Override
    public PictureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.order_detail_pic, parent, false);

        // Each holder keeps the listener current at this moment; a later setListener does not
        // reach holders already made.
        PictureViewHolder viewHolder = new PictureViewHolder(view, listener);
        viewHolder.imageView = (ImageView) view.findViewById(R.id.iv_img);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(PictureViewHolder holder, int position) {
        Glide.with(context)
                .load(pictures.get(position).getPicUrl())
                .placeholder(R.drawable.pictures_no)
                .error(R.drawable.picture_error)
                .into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return pictures.size();
    }

    public void setListener(OnPictureClickListener listener) {
        this.listener = listener;
    }

    public interface OnPictureClickListener {
        void onPictureClick(View imageView, int position);
    }

    public static class PictureViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView imageView;
        private OnPictureClickListener listener;

        public PictureViewHolder(View itemView, OnPictureClickListener listener) {
            super(itemView);

            this.listener = listener;
            // The whole item view is clickable, not just the image.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if(listener != null) {
                // getAdapterPosition gives the holder's current place in the adapter, which is
                // RecyclerView.NO_POSITION while the item is being removed.
                listener.onPictureClick(view, getAdapterPosition());
            }
        }
    }
}
