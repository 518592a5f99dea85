/*
 * Shows images full screen in a swipeable pager. In edit mode it lets the user check or uncheck
 * each image in a selection list that may have a size limit. Names from the intent are joined with
 * the directory to form full paths, used by both the page fragments and the selection entries.
 * Page changes update the position indicator and rebind the checkbox to that page's path. The back
 * button, the back key and submit all leave through onBackPressed, which returns the current page,
 * the selection and whether submit was pressed; position and selection survive recreation through
 * the saved instance state.
 */
package com.sylalio.kdw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.bean.PictureInfo;
import com.sylalio.kdw.fragment.ImageDetailFragment;
import com.sylalio.kdw.view.HackyViewPager;

import java.util.ArrayList;

public class SelectImagePagerActivity extends BaseActivity {
    /**
     * Intent keys shared with SelectImageActivity, which fills them.
     */
    public static final String EXTRA_IMAGE_URLS = "image_urls";
    public static final String EXTRA_IMAGE_DIR = "image_dir";
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    public static final String EXTRA_IS_EDIT = "isEdit";

    private static final String KEY_STATE_POSITION = "STATE_POSITION";
    private static final String KEY_STATE_SELECTED = "STATE_SELECTED";

    private HackyViewPager viewPager;
    private TextView indicatorView;//显示图片的顺序 例如 3/20

    private int currentIndex;
    /**
     * Entries are file names when imageDir is set, or complete paths when it is empty.
     */
    private ArrayList<Object> imageUrls;
    private String imageDir;

    private ImageView backButton;
    private RelativeLayout topBar;
    private CheckBox selectCheckBox;
    private Button submitButton;//提交按钮

    private boolean isEditMode;
    private ArrayList<PictureInfo> selectedImages;
    /**
     * A value of -1 means there is no limit on the number of selected images.
     */
    private int selectSize;
    /**
     * Set only by the submit button, so the caller can tell a submit from a plain back.
     */
    private boolean submitted;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_image_pager);
        currentIndex = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        imageUrls = (ArrayList<Object>) getIntent().getSerializableExtra(EXTRA_IMAGE_URLS);
        isEditMode = getIntent().getBooleanExtra(EXTRA_IS_EDIT, false);
        if (isEditMode) {
            selectedImages = (ArrayList<PictureInfo>) getIntent().getSerializableExtra("selectImgs");
            if (selectedImages == null) {
                selectedImages = new ArrayList<>();
            }
            selectSize = getIntent().getIntExtra("selectSize", -1);
        }
        imageDir = getIntent().getStringExtra(EXTRA_IMAGE_DIR);
        viewPager = (HackyViewPager) findView(R.id.pager);
        ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        indicatorView = (TextView) findView(R.id.indicator);
        topBar = (RelativeLayout) findView(R.id.rel_top);
        selectCheckBox = (CheckBox) findView(R.id.select);
        submitButton = (Button) findView(R.id.submit);
        backButton = (ImageView) findView(R.id.back);
        backButton.setOnClickListener(this);

        if (!isEditMode) {
            selectCheckBox.setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);
        }

        // Always starts at 1. When currentIndex is not 0, setCurrentItem below fires
        // onPageSelected, which rewrites the indicator.
        String text = getString(R.string.select_image_pager, 1, viewPager.getAdapter().getCount());
        indicatorView.setText(text);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                String text = getString(R.string.select_image_pager, (position + 1), viewPager.getAdapter().getCount());
                indicatorView.setText(text);
                if (isEditMode) {
                    // The path is captured for this page, and each page change replaces the
                    // checkbox listener so it always acts on the visible image.
                    final String imagePath = (TextUtils.isEmpty(imageDir) ? "" : imageDir + "/") + imageUrls.get(position).toString();
                    selectCheckBox.setChecked(indexOfSelected(imagePath) != -1);
                    selectCheckBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int idx = indexOfSelected(imagePath);
                            if (idx == -1) {//未选择
                                // Adding must not go past selectSize. With selectSize 9 and 9
                                // already chosen, 9 < 10, so the tap is rejected and the box is
                                // unchecked.
                                if (selectSize != -1 && selectSize < selectedImages.size() + 1) {
                                    selectCheckBox.setChecked(false);
                                    showToast("图片选择数量已超出限制!");
                                    return;
                                }
                                // Id -1 marks a newly picked local file, the only kind
                                // indexOfSelected matches.
                                selectedImages.add(new PictureInfo(-1, imagePath));
                            } else {
                                selectedImages.remove(idx);
                            }
                            submitButton.setText(getString(R.string.select_image_submit_count, selectedImages.size()));
                        }
                    });
                    submitButton.setText(getString(R.string.select_image_submit_count, selectedImages.size()));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Submit reuses the back path, so the same result is returned with the submitted flag set.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitted = true;
                onBackPressed();
            }
        });
        // A saved selection replaces the one from the intent, so checks made before recreation are
        // kept.
        if (savedInstanceState != null) {
            currentIndex = savedInstanceState.getInt(KEY_STATE_POSITION);
            ArrayList<PictureInfo> savedSelection = (ArrayList<PictureInfo>) savedInstanceState.getSerializable(KEY_STATE_SELECTED);
            if (isEditMode && savedSelection != null) {
                selectedImages = savedSelection;
            }
        }
        // ViewPager does not call onPageSelected when asked to show the page it already shows, so
        // page 0 gets its checkbox state and listener wired here by hand.
        if (isEditMode && currentIndex == 0) {
            final String imagePath = (TextUtils.isEmpty(imageDir) ? "" : imageDir + "/") + imageUrls.get(0).toString();
            selectCheckBox.setChecked(indexOfSelected(imagePath) != -1);
            selectCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int idx = indexOfSelected(imagePath);
                    if (idx == -1) {//未选择
                        if (selectSize != -1 && selectSize < selectedImages.size() + 1) {
                            selectCheckBox.setChecked(false);
                            showToast("图片选择数量已超出限制!");
                            return;
                        }
                        selectedImages.add(new PictureInfo(-1, imagePath));
                    } else {
                        selectedImages.remove(idx);
                    }
                    submitButton.setText(getString(R.string.select_image_submit_count, selectedImages.size()));
                }
            });

            submitButton.setText(getString(R.string.select_image_submit_count, selectedImages.size()));
        }
        viewPager.setCurrentItem(currentIndex);
    }

    /**
     * Searches by full path through entries with id -1 only; entries with any other id never
     * match, so this screen cannot uncheck them. Returns -1 when the path is not found.
     */
    private int indexOfSelected(String url) {
        for (int i = 0; i < selectedImages.size(); i++) {
            PictureInfo image = selectedImages.get(i);
            if (image.getId() != -1) {//只匹配本地新选的图片
                continue;
            }
            if (url.equals(image.getPicUrl())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, and the caller reads
        // position, selectImgs and isSubmit from it.
        setResult(RESULT_OK, new Intent().putExtra("position", viewPager.getCurrentItem()).putExtra("selectImgs", selectedImages).putExtra("isSubmit", submitted));
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the visible page and, in edit mode, the selection, for onCreate to restore.
        outState.putInt(KEY_STATE_POSITION, viewPager.getCurrentItem());
        if (isEditMode) {
            outState.putSerializable(KEY_STATE_SELECTED, selectedImages);
        }
    }

    private class ImagePagerAdapter extends FragmentStatePagerAdapter {
        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Gives zero pages when no list was passed.
            return imageUrls == null ? 0 : imageUrls.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Uses the same path rule as the checkbox, so fragments and selection entries use
            // identical strings.
            return ImageDetailFragment.newInstance((TextUtils.isEmpty(imageDir) ? "" : imageDir + "/") + imageUrls.get(position).toString(), isEditMode);
        }
    }
}
