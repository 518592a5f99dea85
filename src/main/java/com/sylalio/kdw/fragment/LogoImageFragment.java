/*
 * Shows one full-screen image page, scaled to the screen size. The last page also shows an OK
 * button that asks a hosting LogoActivity to open the main screen. newInstance stores the drawable
 * id and the last-page flag as arguments, and onCreate reads them before onCreateView uses them.
 */
package com.sylalio.kdw.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.activity.LogoActivity;
import com.sylalio.kdw.application.ApplicationController;
import com.sylalio.kdw.util.ImageCompressor;

public class LogoImageFragment extends BaseFragment {
    private ImageView image;
    private Button okButton;
    private boolean isEnd;
    /**
     * A value of -1 means no image, and the image view keeps whatever the layout sets.
     */
    private int imageId;

    public static LogoImageFragment newInstance(int id, boolean isEnd) {
        LogoImageFragment logoImageFragment = new LogoImageFragment();
        Bundle args = new Bundle();
        args.putInt("id", id);
        args.putBoolean("isEnd", isEnd);
        logoImageFragment.setArguments(args);
        return logoImageFragment;
    }

    public LogoImageFragment() {
        // Sets the default, so an instance created without arguments shows no image.
        imageId = -1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            imageId = getArguments().getInt("id", -1);
            isEnd = getArguments().getBoolean("isEnd", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.first_start_1, container, false);
        image = (ImageView) view.findViewById(R.id.image);
        if (imageId != -1) {
            // Decodes the drawable through ImageCompressor, passing the screen width and height
            // from ApplicationController.
            image.setImageDrawable(ImageCompressor.getInstance().loadDrawable(getContext(), imageId, ApplicationController.getInstance().getScreenWidth(), ApplicationController.getInstance().getScreenHeight()));
        }

        // The button is looked up and made visible only on the last page. On other pages it stays
        // as the layout defines it.
        if (isEnd) {
            okButton = (Button) view.findViewById(R.id.btn_ok);
            okButton.setVisibility(View.VISIBLE);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In any other host activity the tap is ignored.
                    if (getActivity() instanceof LogoActivity) {
                        ((LogoActivity) getActivity()).openMainActivity();
                    }
                }
            });
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Adds nothing beyond the base class.
        super.onActivityCreated(savedInstanceState);
    }
}
