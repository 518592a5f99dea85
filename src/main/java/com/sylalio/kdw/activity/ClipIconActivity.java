/*
 * Lets the user crop a picture and upload it as the account portrait. onCreate loads the image
 * named by the "imgPath" intent extra into the clip view, and closes the screen if it cannot. The
 * confirm button takes the clipped region, encodes it as Base64 and posts it with the login token.
 * On success the logged-in user's head URL is updated and RESULT_OK is returned to the caller;
 * onDestroy releases the loaded bitmap.
 */
package com.sylalio.kdw.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.application.ApplicationController;
import com.sylalio.kdw.bean.UploadPortrait;
import com.sylalio.kdw.component.ApiConfig;
import com.sylalio.kdw.component.volley.VolleyHelper;
import com.sylalio.kdw.util.ImageUtils;
import com.sylalio.kdw.view.ClipImageLayout;

import java.util.HashMap;
import java.util.Map;

public class ClipIconActivity extends BaseActivity {
    private TextView titleView;
    private ImageView backView;
    private ClipImageLayout clipLayout;
    private Button okButton;
    private String imagePath;

    /**
     * The full image loaded for clipping, kept so onDestroy can recycle it.
     */
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_icon);
        adjustTitleMargin();
        titleView = (TextView) findViewById(R.id.title);
        backView = (ImageView) findViewById(R.id.back);
        clipLayout = (ClipImageLayout) findViewById(R.id.clip_img);
        okButton = (Button) findViewById(R.id.ok);
        imagePath = getIntent().getStringExtra("imgPath");

        backView.setOnClickListener(this);
        okButton.setOnClickListener(this);


        titleView.setText(getString(R.string.clip_icon_title));
        titleView.setTextColor(getResources().getColor(R.color.text_normal_black));
        okButton.setText(R.string.clip_icon_ok);
        backView.setVisibility(View.VISIBLE);

        // Three failure paths end the same way, with a toast and finish(): an empty or missing
        // path, a null result from the loader, and any exception thrown while loading.
        if(!TextUtils.isEmpty(imagePath)) {
            try {
                bitmap = ImageUtils.loadThumbnailFromPath(ApplicationController.getInstance(), getIntent().getStringExtra("imgPath"), 960, 960);
                if (bitmap != null) {
                    clipLayout.setImageBitmap(bitmap);
                } else {
                    showToast("加载图片失败");
                    finish();
                }
            } catch(Exception e) {
                showToast("加载图片失败");
                finish();
            }
        } else {
            showToast("图片不存在");
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.ok:
                // The clipped bitmap is taken at the moment of the tap, so the region the user has
                // framed at that point is what gets uploaded.
                uploadPortrait(clipLayout.getClippedBitmap());
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The isRecycled check stops a second recycle, and nulling the field leaves no reference
        // to the freed bitmap.
        if(bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        System.gc();
    }

    private void uploadPortrait(Bitmap bitmap) {
        showProgressDialog();
        Map<String, String> params = new HashMap<String, String>();
        // Requires a logged-in user, whose token is sent with the upload.
        params.put("oauthToken", ApplicationController.getLoginUser().getOauthToken());

        String base64Str = ImageUtils.encodeBitmapToBase64(bitmap, 100, 500, 500);
        params.put("portrait", base64Str);
        VolleyHelper.request(ApiConfig.ApiPath.uploadPortrait.getUrl(), params, new VolleyHelper.ResponseCallback<UploadPortrait>() {
            @Override
            public void onSuccess(UploadPortrait uploadPortrait) {
                showToast(getString(R.string.clip_icon_upload_success));
                // Stores the returned URL on the cached login user so other screens can show the
                // new portrait; RESULT_OK tells the caller the portrait changed.
                ApplicationController.getLoginUser().setUserHeadUrl(uploadPortrait.getPortraitUrl());
                setResult(RESULT_OK);
                finish();
                dismissProgressDialog();
            }

            @Override
            public void onError(String code, String msg) {
                // On error the screen stays open with the dialog dismissed, so the user can try
                // again.
                showToast(msg);
                dismissProgressDialog();
            }
        }, this);
    }
}
