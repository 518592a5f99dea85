/*
 * Shows one zoomable image from a URL with Glide, with a spinner while it loads and an error image
 * that retries when tapped. newInstance stores the URL and an edit flag as arguments, onCreate
 * reads them, and onActivityCreated starts the first load once onCreateView has bound the views. A
 * tap on the image either presses back or, in edit mode, toggles the host activity's top and
 * bottom bars.
 */
package com.sylalio.kdw.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.sylalio.kdw.R;
import com.sylalio.kdw.view.photoview.PhotoView;
import com.sylalio.kdw.view.photoview.PhotoViewAttacher;

public class ImageDetailFragment extends BaseFragment {
    private PhotoView photoView;
    private String url;
    private ProgressBar loadingBar;
    private ImageView errorImage;
    /**
     * False makes a tap leave the screen. True makes a tap toggle the host's bars instead.
     */
    private boolean isEdit;

    public static ImageDetailFragment newInstance(String url, boolean isEdit) {
        final ImageDetailFragment f = new ImageDetailFragment();
        final Bundle args = new Bundle();
        args.putString("url", url);
        args.putBoolean("isEdit", isEdit);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the URL is null and isEdit is false.
        url = getArguments() != null ? getArguments().getString("url") : null;
        isEdit = getArguments() != null && getArguments().getBoolean("isEdit");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_image_detail, container, false);
        errorImage = (ImageView) v.findViewById(R.id.error);
        photoView = (PhotoView) v.findViewById(R.id.image);
        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

            @Override
            public void onViewTap(View view, float x, float y) {
                if (!isEdit) {
                    getActivity().onBackPressed();
                } else {
                    // The bars belong to the host activity. If either one is missing, the tap does
                    // nothing.
                    View top = getActivity().findViewById(R.id.rel_top);
                    View bottom = getActivity().findViewById(R.id.rel_bottom);

                    if (null != top && null != bottom) {
                        // Both bars follow the top bar's state, so they always show or hide
                        // together.
                        if (top.getVisibility() == View.VISIBLE) {
                            top.setVisibility(View.GONE);
                            bottom.setVisibility(View.GONE);
                        } else {
                            top.setVisibility(View.VISIBLE);
                            bottom.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
        errorImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the error image starts the same load again, showing the spinner and
                // hiding the error.
                loadImage();
            }
        });
        loadingBar = (ProgressBar) v.findViewById(R.id.loading);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadImage();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            if (photoView != null) {
                // When the page stops being visible, its zoom is reset so it shows unzoomed when
                // it returns.
                photoView.resetScale();//回复原样
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (photoView != null) {
            // Cancels the Glide request before the view is released. Clearing the field makes a
            // later setUserVisibleHint skip the reset.
            Glide.clear(photoView);
            photoView.release();
            photoView = null;
        }
    }

    private void loadImage() {
        loadingBar.setVisibility(View.VISIBLE);
        errorImage.setVisibility(View.GONE);
        Glide.with(this).load(url).fitCenter().listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                loadingBar.setVisibility(View.GONE);
                errorImage.setVisibility(View.VISIBLE);
                // Returning true tells Glide the failure is handled, so it does not set its own
                // error drawable on the target.
                return true;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                loadingBar.setVisibility(View.GONE);
                errorImage.setVisibility(View.GONE);
                // Returning false lets Glide put the loaded drawable into the PhotoView as usual.
                return false;
            }
        }).into(photoView);
    }

}
