/*
 * Lets the user pick JPEG and PNG images from device folders and returns the chosen list to the
 * caller. onCreate reads any earlier selection and the limit, then a background thread queries the
 * media store and groups images by parent directory into folder entries. When the scan is done it
 * reports back through the handler. The handler builds the folder popup and opens the folder with
 * the most images. Each folder choice lists its files on a pool thread, and the handler then
 * rebuilds the grid adapter on the main thread. Tapping a picture opens the pager activity, whose
 * result replaces the shared selection list or finishes this screen with it.
 */
package com.sylalio.kdw.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.adapter.PictureSelectAdapter;
import com.sylalio.kdw.application.ApplicationController;
import com.sylalio.kdw.bean.ImageFloder;
import com.sylalio.kdw.bean.PictureInfo;
import com.sylalio.kdw.util.CommonUtils;
import com.sylalio.kdw.util.ThreadPoolManager;
import com.sylalio.kdw.view.ImageFolderPopup;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class SelectImageActivity extends BaseActivity implements PictureSelectAdapter.OnPictureItemClickListener, ImageFolderPopup.OnDirSelectListener {
    private GridView gridView;
    private TextView chooseDirView, totalCountView, titleView, submitView;
    private LinearLayout bottomLayout;
    private ImageView backButton;

    /**
     * Screen height in pixels, used to cap the folder popup at 60% of the screen.
     */
    private int screenHeight;
    /**
     * 选择的照片路径
     */
    private ArrayList<PictureInfo> selectedImages;
    /**
     * 选择的尺寸
     */
    private int selectSize;

    /**
     * Folder whose images the grid shows; it stays null when the scan finds no readable folder,
     * and refreshPreview treats that as having no images.
     */
    private File currentDir;
    private int currentFolderPosition;//当前选择的图片文件夹的position
    /**
     * Holds file names only, newest first, not full paths; the adapter and the pager join them
     * with currentDir.
     */
    private ArrayList<String> imagePaths;
    /**
     * Largest per-folder image count seen during the scan. A folder replaces the current one only
     * when it has strictly more, so on a tie the folder found first wins.
     */
    private int maxCountInFolder;
    private PictureSelectAdapter imageAdapter;
    private ImageFolderPopup folderPopup;

    /**
     * Parent directories already turned into folder entries, so each directory is counted once
     * even though the cursor yields one row per image.
     */
    private HashSet<String> scannedDirs = new HashSet<>();
    /**
     * Folder entries in discovery order; each entry's position equals its index here, which the
     * popup selection and currentFolderPosition rely on.
     */
    private ArrayList<ImageFloder> folders = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_image);
        screenHeight = ApplicationController.getInstance().getScreenHeight();
        // The caller's earlier selection is passed back in so images chosen before show as
        // selected; when it is absent the selection starts as an empty list.
        selectedImages = (ArrayList<PictureInfo>) getIntent().getSerializableExtra("selectImgs");
        // Is -1 when the extra is absent, and the pager treats -1 as no limit.
        selectSize = getIntent().getIntExtra("selectSize", -1);
        if (selectedImages == null) {
            selectedImages = new ArrayList<>();
        }
        // Views must exist before scanImages starts, because its handler callbacks write into
        // them.
        initViews();
        scanImages();
        bindClickListeners();
    }

    /**
     * Runs once the scan finishes. With no folder found it hides the bottom bar and the submit
     * button and ends the progress dialog; otherwise it loads the folder picked during the scan.
     */
    private void refreshPreview() {
        if (currentDir == null) {
            bottomLayout.setVisibility(View.GONE);
            submitView.setVisibility(View.GONE);
            dismissProgressDialog();
            showToast(getString(R.string.select_image_no_img));
        } else {
            onDirSelected(folders.get(currentFolderPosition));
        }
    }

    private void showFolderPopup() {
        // Each folder row is 90dp, so the popup grows with the folder count but is capped at 60%
        // of the screen. For example, with 270px rows and a 1920px screen, 3 folders give 810px,
        // while 5 folders would give 1350px and are cut to 1152px.
        int height = CommonUtils.dpToPx(this, 90.0F);
        int totalHeight = folders.size() * height;
        int maxHeight = (int) (screenHeight * .6);
        int realHeight = totalHeight <= maxHeight ? totalHeight : maxHeight;
        folderPopup = new ImageFolderPopup(ViewGroup.LayoutParams.MATCH_PARENT, realHeight, folders, LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_select_img_dir, null));
        folderPopup.setSelectedIndex(currentFolderPosition);
        // Restores full window opacity when the popup closes, undoing the 0.6 dimming applied in
        // onClick.
        folderPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow()
                        .getAttributes();
                lp.alpha = 1.0f;
                getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
            }
        });

        // A folder picked in the popup comes back through onDirSelected.
        folderPopup.setDirSelectListener(this);
    }

    private void scanImages() {
        // Without mounted external storage nothing is scanned, so folderPopup stays null and
        // tapping the bottom bar does nothing.
        if (!CommonUtils.isSdCardMounted()) {
            showToast(getString(R.string.not_external_storage));
            return;
        }
        showProgressDialog();

        new Thread(new Runnable() {
            @Override
            public void run() {

                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = getContentResolver();

                // Images are sorted by date taken, newest first, so the first row met for each
                // directory becomes that folder's cover image.
                Cursor mCursor = mContentResolver.query(mImageUri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/png"},
                        MediaStore.Images.Media.DATE_TAKEN + " DESC");

                String firstImage = null;
                if (mCursor != null) {
                    while (mCursor.moveToNext()) {
                        String path = mCursor.getString(mCursor
                                .getColumnIndex(MediaStore.Images.Media.DATA));
                        if (firstImage == null)
                            firstImage = path;
                        File parent = new File(path).getParentFile();
                        // Directories that cannot be read are skipped, since their files could not
                        // be listed.
                        if (parent == null || !parent.canRead())
                            continue;
                        String dirPath = parent.getAbsolutePath();
                        if (scannedDirs.contains(dirPath))
                            continue;
                        scannedDirs.add(dirPath);
                        if (!new File(dirPath).exists())
                            continue;
                        ImageFloder imageFloder = new ImageFloder();
                        imageFloder.setDir(dirPath);
                        imageFloder.setFirstImagePath(path);

                        // The count comes from the directory's own files ending in .jpg, .png or
                        // .jpeg in any case, not from the media store rows, so it can differ from
                        // what the query returned.
                        String[] list = parent.list(new FilenameFilter() {
                            @Override
                            public boolean accept(File dir, String filename) {
                                String name = filename.toLowerCase();
                                return name.endsWith(".jpg")
                                        || name.endsWith(".png")
                                        || name.endsWith(".jpeg");
                            }
                        });
                        int picSize = 0;
                        // list() gives null when the directory cannot be listed; such a folder is
                        // still kept, with a count of zero.
                        if (list != null) {
                            picSize = list.length;
                        }
                        totalImageCount += picSize;

                        imageFloder.setCount(picSize);
                        // The position is set before the entry is added, so it equals the entry's
                        // index in folders.
                        imageFloder.setPosition(folders.size());
                        folders.add(imageFloder);

                        // Keeps the folder with the most images as the one to open first. For
                        // example, counts 5, 12, 12 select the second folder.
                        if (picSize > maxCountInFolder) {
                            maxCountInFolder = picSize;
                            currentDir = parent;
                            currentFolderPosition = imageFloder.getPosition();
                        }
                    }
                    mCursor.close();
                }
                // The set is only needed during this pass and is dropped once the cursor is done.
                scannedDirs = null;
                // Hands control back to the main thread, where views and the popup may be touched.
                handler2.sendEmptyMessage(272);
            }
        }).start();
    }

    /**
     * Sum of the per-folder counts gathered by the scan.
     */
    private int totalImageCount = 0;
    // 272: scanning finished, 273: images of the selected folder loaded
    private Handler handler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 272:
                    // The popup is created before refreshPreview because message 273 for the first
                    // folder calls dismiss on it.
                    showFolderPopup();
                    refreshPreview();
                    break;
                case 273:
                    ImageFloder folder = (ImageFloder) msg.obj;
                    // currentDir and imagePaths were set on the pool thread in onDirSelected
                    // before 273 was sent. The adapter is rebuilt for every folder.
                    imageAdapter = new PictureSelectAdapter(SelectImageActivity.this, imagePaths, selectedImages, currentDir.getAbsolutePath(),selectSize);
                    imageAdapter.setListener(SelectImageActivity.this);
                    gridView.setAdapter(imageAdapter);
                    // Shows the count stored in the folder entry during the scan, not the size of
                    // imagePaths.
                    totalCountView.setText(folder.getCount() + "张");
                    chooseDirView.setText("目录:"+folder.getName());
                    // Closes the popup after a choice made in it; for the first load the popup was
                    // never shown.
                    folderPopup.dismiss();
                    dismissProgressDialog();
                    break;
            }
        }
    };

    /**
     * 初始化View
     */
    private void initViews() {
        adjustTitleMargin();
        gridView = (GridView) findView(R.id.id_gridView);
        chooseDirView = (TextView) findView(R.id.id_choose_dir);
        totalCountView = (TextView) findView(R.id.id_total_count);
        submitView = (TextView) findView(R.id.tv_submit);
        titleView = (TextView) findView(R.id.title);
        bottomLayout = (LinearLayout) findView(R.id.id_bottom_ly);
        backButton = (ImageView) findView(R.id.back);
        titleView.setText(getString(R.string.select_image_title));
        titleView.setTextColor(ContextCompat.getColor(this,
                R.color.text_normal_black));
        submitView.setVisibility(View.VISIBLE);
        submitView.setText(getString(R.string.select_image_submit));
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
    }

    private void bindClickListeners() {
        bottomLayout.setOnClickListener(this);
        submitView.setOnClickListener(this);
    }

    @Override
    public void onDirSelected(final ImageFloder folder) {
        // Called both from the popup and from refreshPreview for the first folder. The listing
        // runs on the pool thread, which writes currentDir, currentFolderPosition and imagePaths;
        // the handler reads them after message 273 arrives.
        showProgressDialog();
        ThreadPoolManager.execute(new Runnable() {
            @Override
            public void run() {
                currentDir = new File(folder.getDir());
                currentFolderPosition = folder.getPosition();
                imagePaths = listFolderImages();
                Message message = handler2.obtainMessage();
                message.what = 273;
                message.obj = folder;
                handler2.sendMessage(message);
            }
        });
    }

    private ArrayList<String> listFolderImages() {
        ArrayList<String> list = new ArrayList<>();
        // Keeps only image files, judged by extension, in currentDir and sorts them newest first
        // by modification time, returning bare names.
        List<File> files = Arrays.asList(currentDir.listFiles(
                new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        String filename = file.getName().toLowerCase();
                        return filename.endsWith(".jpg")
                                || filename.endsWith(".png")
                                || filename.endsWith(".jpeg");
                    }
                }
        ));
        Collections.sort(files, new ModifiedTimeComparator());
        for (File m : files) {
            list.add(m.getName());
        }
        return list;
    }

    /**
     * Orders files by last-modified time, newest first: a file modified at 2000 sorts before one
     * modified at 1000, and equal times compare as 0.
     */
    public class ModifiedTimeComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareModified((File) o1, (File) o2);
        }

        public int compareModified(File file1, File file2) {
            return file1.lastModified() > file2.lastModified() ? -1 : file1
                    .lastModified() == file2.lastModified() ? 0 : 1;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                // Back returns RESULT_CANCELED with no data, so the caller keeps its own
                // selection.
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.tv_submit:
                // Submit returns the current selection under the same key it was read from.
                setResult(RESULT_OK, new Intent().putExtra("selectImgs", selectedImages));
                finish();
                break;
            case R.id.id_bottom_ly:
                // The popup only exists once scan message 272 has been handled, so taps before
                // that are ignored.
                if (folderPopup == null) {
                    break;
                }
                folderPopup.setAnimationStyle(R.style.popup_buttom);
                folderPopup.showAtLocation(bottomLayout,
                        Gravity.BOTTOM, 0, 0);
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // Dims the activity window to 60% opacity while the popup shows; the popup's
                // dismiss listener restores it.
                lp.alpha = .6f;
                getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPictureClick(int position) {
        // Opens the pager in edit mode on the tapped image. It passes the folder's names, its
        // directory, the current selection and the limit so the pager can toggle images by itself.
        Intent intent = new Intent(SelectImageActivity.this, SelectImagePagerActivity.class);
        intent.putExtra(SelectImagePagerActivity.EXTRA_IMAGE_URLS, imagePaths);
        intent.putExtra(SelectImagePagerActivity.EXTRA_IMAGE_DIR, currentDir.getAbsolutePath());
        intent.putExtra(SelectImagePagerActivity.EXTRA_IMAGE_INDEX, position);
        intent.putExtra(SelectImagePagerActivity.EXTRA_IS_EDIT, true);
        intent.putExtra("selectImgs", selectedImages);
        intent.putExtra("selectSize", selectSize);
        startActivityForResult(intent, 0);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK with data and an adapter already built is applied; the pager sets
        // RESULT_OK whenever it closes through onBackPressed.
        if (resultCode == RESULT_OK && data != null && imageAdapter != null) {
            int position = data.getIntExtra("position", 0);
            // The contents are replaced in place, which keeps the same list object that was passed
            // to the adapter.
            selectedImages.clear();
            selectedImages.addAll((ArrayList<PictureInfo>) data.getSerializableExtra("selectImgs"));
            boolean isSubmit = data.getBooleanExtra("isSubmit", false);
            // A submit in the pager finishes this activity at once with the updated selection.
            if (isSubmit) {
                setResult(RESULT_OK, new Intent().putExtra("selectImgs", selectedImages));
                finish();
            }
            // Scrolls the grid to the last image viewed in the pager, but only if that image is
            // off screen.
            if (position < gridView.getFirstVisiblePosition() || position > gridView.getLastVisiblePosition()) {
                gridView.setSelection(position);
            }
            // Redraws the grid so the selection marks match the new list.
            imageAdapter.notifyDataSetChanged();

        }
    }
}
