/*
 * Screen for composing a circle post. The user picks a type, and for some types a sub-category,
 * writes text, and attaches up to six pictures from the camera or an album picker. The type picker
 * opens as soon as the views are ready, and dismissing it without a choice leaves the page.
 * Pictures come back through onActivityResult into selectedPictures, a list shared with the grid
 * adapter, and survive recreation through saved state. Publishing is guarded by an atomic flag and
 * validated in the click handler. It then runs on a pool thread that sends the form through
 * VolleyHelper and posts a TabCircleEvent on success.
 */
package com.sylalio.kdw.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.sylalio.kdw.R;
import com.sylalio.kdw.adapter.PictureGridAdapter2;
import com.sylalio.kdw.activity.SelectImageActivity;
import com.sylalio.kdw.activity.SelectImagePagerActivity;
import com.sylalio.kdw.application.ApplicationController;
import com.sylalio.kdw.bean.CircleItem;
import com.sylalio.kdw.bean.PictureInfo;
import com.sylalio.kdw.bean.event.TabCircleEvent;
import com.sylalio.kdw.util.ThreadPoolManager;
import com.sylalio.kdw.util.CommonUtils;
import com.sylalio.kdw.component.ApiConfig;
import com.sylalio.kdw.component.volley.VolleyHelper;
import com.sylalio.kdw.fragment.dialog.AlertSelectDialogFragment;
import com.sylalio.kdw.fragment.dialog.BottomDialogFragment;
import com.sylalio.kdw.view.ClearEditText;
import com.sylalio.kdw.view.MyGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

public class ReleaseCircleFragment extends BaseFragment implements PictureGridAdapter2.OnPictureClickListener {

    private LinearLayout typeLayout;
    private TextView typeView;
    private ImageView backView;
    private TextView rightView;
    private ClearEditText commentEdit;
    private MyGridView pictureGrid;
    private LinearLayout childTypeLayout;
    private TextView childTypeView;
    /**
     * -1 means no type chosen yet; the type dialog's dismiss handler leaves the page while it is
     * still -1. Otherwise it holds the tapped row position.
     */
    private int selectedTypeIndex = -1;
    private String[] typeNames;
    private String[] childTypeNames;
    private AlertSelectDialogFragment typeDialog;
    private AlertSelectDialogFragment childTypeDialog;
    private BottomDialogFragment addPictureDialog;
    private ArrayAdapter<String> addPictureAdapter;
    private ArrayList<PictureInfo> selectedPictures;
    private PictureGridAdapter2 pictureAdapter;
    private File captureFile;
    /**
     * The same limit is passed to the grid adapter and to the album picker.
     */
    private int maxPictureCount = 6;
    private TextView titleView;

    /**
     * Handed to ThreadPoolManager from onClick so publish runs on a pool thread instead of the
     * click handler.
     */
    Runnable publishTask = new Runnable() {

        @Override
        public void run() {
            publish();
        }
    };
    /**
     * True from the moment a publish is accepted until validation fails or the request reports
     * success or error; taps in that window do nothing.
     */
    private AtomicBoolean publishing = new AtomicBoolean(false);

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_release_circle, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        titleView = (TextView) findView(R.id.title);
        backView = (ImageView) findView(R.id.back);
        rightView = (TextView) findView(R.id.tv_right);
        pictureGrid = (MyGridView) findView(R.id.pictures);
        commentEdit = (ClearEditText) findView(R.id.comment);
        titleView.setText(getString(R.string.release_circle_title));
        rightView.setText(getString(R.string.release_circle_title_right));
        typeView = (TextView) findView(R.id.type);
        childTypeView = (TextView) findView(R.id.child_type);
        typeLayout = (LinearLayout) findView(R.id.line_circle_type);
        childTypeLayout = (LinearLayout) findView(R.id.line_circle_child_type);
        backView.setVisibility(View.VISIBLE);
        rightView.setOnClickListener(this);
        backView.setOnClickListener(this);
        typeLayout.setOnClickListener(this);
        childTypeLayout.setOnClickListener(this);
        rightView.setBackgroundResource(R.drawable.btn_red_round_selector_2);
        rightView.setTextColor(ContextCompat.getColor(getContext(), R.color.app_white));
        addPictureAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.dialog_buttom_item, R.id.text, getActivity().getResources()
                .getStringArray(R.array.img_select));
        // Restores the pictures and the pending camera file written by onSaveInstanceState, so a
        // camera result that arrives after recreation still finds its file.
        if (savedInstanceState != null) {
            selectedPictures = (ArrayList<PictureInfo>) savedInstanceState.getSerializable("selectImgs");
            captureFile = (File) savedInstanceState.getSerializable("captureFile");
        }
        if (selectedPictures == null) {
            selectedPictures = new ArrayList<PictureInfo>();
        }
        // The adapter gets the same list object, so later changes to selectedPictures appear after
        // notifyDataSetChanged.
        pictureAdapter = new PictureGridAdapter2(getActivity(), selectedPictures, 0, maxPictureCount, true);
        pictureAdapter.setOnPictureClickListener(this);
        pictureGrid.setAdapter(pictureAdapter);
        // Stays disabled until the text watcher sees a non-whitespace character.
        rightView.setEnabled(false);
        commentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: typing "  " strips to "", so the button is disabled and the field is
                // reset to "". That fires the watcher again with an empty string, which no longer
                // matches the leading-whitespace pattern, so there is no loop. Text " a" strips to
                // "a" and enables the button.
                if (TextUtils.isEmpty(s.toString().replaceAll("\\s+", ""))) {
                    if (s.toString().matches("^\\s+[\\w\\W]*")) {
                        commentEdit.setText(s.toString().replaceAll("^\\s+", ""));
                    }
                    rightView.setEnabled(false);
                } else {
                    rightView.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        typeNames = getContext().getResources().getStringArray(R.array.circle_type);
        childTypeNames = getContext().getResources().getStringArray(R.array.circle_child_type);
        // Opens the type picker straight away, before the user can type.
        showTypeDialog();
    }

    /**
     * Reuses one dialog. On first creation it cannot be dismissed by touching outside, which
     * forces a choice; later showings from the type row can be dismissed that way.
     */
    private void showTypeDialog() {
        if (typeDialog == null) {
            typeDialog = new AlertSelectDialogFragment().setCanceledOnTouchOutside(false)
                    .setItemSelectListener(new AlertSelectDialogFragment.OnItemSelectListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, View checkView, int position, long id) {
                            // position indexes typeNames; positions 0 to 4 each set their own
                            // input hint, and any other position leaves the hint as it was.
                            selectedTypeIndex = position;
                            switch (position) {
                                case 0:
                                    commentEdit.setHint("这一刻的想法……");
                                    break;
                                case 1:
                                    commentEdit.setHint("尽情show出你的产品优势、特点吧");
                                    break;
                                case 2:
                                    commentEdit.setHint("发布招聘职位、人数、薪酬及岗位要求等具体信息");
                                    break;
                                case 3:
                                    commentEdit.setHint("我能为大家提供这些服务和帮助");
                                    break;
                                case 4:
                                    commentEdit.setHint("发布此刻的需求求助信息，尽可能详细描述");
                                    break;

                            }
                        }
                    }).setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Leaving without a type closes the page; types 1604 and 1605 also need a sub-category
                            if (selectedTypeIndex == -1) {
                                getActivity().onBackPressed();
                            } else if ("1604".equals(typeView.getTag().toString())
                                    || "1605".equals(typeView.getTag().toString())) {
                                // typeView is the dialog's target view, and its tag carries the
                                // type code that publish also sends as "type".
                                if (childTypeLayout.getVisibility() == View.GONE) {
                                    childTypeLayout.setVisibility(View.VISIBLE);
                                }
                            } else if (childTypeLayout.getVisibility() == View.VISIBLE) {
                                childTypeLayout.setVisibility(View.GONE);
                            }
                        }
                    });
        } else {
            typeDialog.setCanceledOnTouchOutside(true);
        }
        // The isAdded check keeps a repeated tap from showing the same fragment twice.
        typeDialog.setItems(typeNames).setDismissOnSelect(true).setTargetView(typeView);
        if (!typeDialog.isAdded()) {
            typeDialog.show(getChildFragmentManager(), "alert");
        }
    }

    /**
     * Built once from childTypeNames. validateInput later checks childTypeView's text, and publish
     * sends its tag as subclassType.
     */
    private void showChildTypeDialog() {
        if (childTypeDialog == null) {
            childTypeDialog = new AlertSelectDialogFragment().setDismissOnSelect(true)
                    .setItems(childTypeNames).setTargetView(childTypeView);
        }
        if (!childTypeDialog.isAdded()) {
            childTypeDialog.show(getChildFragmentManager(), "alertChild");
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                getActivity().onBackPressed();
                break;
            case R.id.tv_right:
                // compareAndSet lets only one tap through while a publish is pending. A failed
                // validation clears the flag at once so the user can retry.
                if (publishing.compareAndSet(false, true)) {
                    if (validateInput()) {
                        ThreadPoolManager.execute(publishTask);
                    } else {
                        publishing.set(false);
                    }
                }

                break;
            case R.id.line_circle_type:
                showTypeDialog();
                break;
            case R.id.line_circle_child_type:
                showChildTypeDialog();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, leaving the current pictures untouched.
        if (resultCode == Activity.RESULT_OK) {
            // No data means the picture was taken with the camera into captureFile
            if (data == null) {
                // captureFile is the path openCamera chose. The media scanner broadcast lets the
                // system index the new photo.
                selectedPictures.add(new PictureInfo(-1, captureFile
                        .getAbsolutePath()));
                getActivity()
                        .sendBroadcast(
                                new Intent(
                                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                        Uri.fromFile(captureFile)));
                pictureAdapter.notifyDataSetChanged();
            } else if (data.getSerializableExtra("selectImgs") != null) {
                ArrayList<PictureInfo> selectImgs = (ArrayList<PictureInfo>) data
                        .getSerializableExtra("selectImgs");
                // Clearing and then adding replaces the selection with the picker's result while
                // keeping the list instance the adapter holds.
                selectedPictures.clear();
                selectedPictures.addAll(selectImgs);
                pictureAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("selectImgs", selectedPictures);
        outState.putSerializable("captureFile", captureFile);
    }

    @Override
    public void onAddClick(View view, final int position) {
        // Built on the first add. Row 0 opens the camera and row 1 the album; the dialog closes
        // after either row is tapped.
        if (addPictureDialog == null) {
            addPictureDialog = new BottomDialogFragment();
            addPictureDialog.setAdapter(addPictureAdapter);
            addPictureDialog
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View view, int index, long id) {
                            switch (index) {
                                case 0:
                                    openCamera(position);
                                    break;
                                case 1:
                                    openAlbum(position);
                                    break;
                            }
                            addPictureDialog.dismiss();
                        }
                    });
        }
        if (!addPictureDialog.isAdded()) {
            addPictureDialog.show(getChildFragmentManager(), "addPicture");
        }
    }

    @Override
    public void onPictureDelete(View view, int deletePosition,
                                PictureInfo picture) {

    }

    @Override
    public void onPictureClick(View view, int position, int type) {
        // Opens the full-screen pager at the tapped picture, passing the whole selection.
        Intent intent = new Intent(getActivity(), SelectImagePagerActivity.class);
        intent.putExtra("image_index", position);
        intent.putExtra("image_urls", selectedPictures);
        startActivity(intent);
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Creates the album folder under the public Pictures directory when needed. The mkdirs result
     * is not checked, so the same File comes back whether the folder already existed or was just
     * made.
     */
    public File getPictureDir(String albumName) {
        File dir = new File(Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                albumName);
        dir.mkdirs();
        return dir;
    }

    private void openCamera(int position) {
        // Camera output needs mounted external storage; otherwise only a toast is shown and
        // nothing is launched.
        String sdCardStatus = Environment.getExternalStorageState();
        if (sdCardStatus.equals(Environment.MEDIA_MOUNTED)) {
            File dir = getPictureDir("KaiDanWang");
            // The name is the compact current timestamp plus ".jpg". captureFile is set before
            // launch because a camera result with no data is read back from it in
            // onActivityResult.
            String fileName = CommonUtils.formatCompactDateTime(System
                    .currentTimeMillis()) + ".jpg";

            File imageFile = new File(dir, fileName);
            captureFile = imageFile;
            Uri uri = Uri.fromFile(imageFile);
            Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra("orientation", 0);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, position);
        } else {
            showToast(getString(R.string.not_external_storage));
        }
    }

    private void openAlbum(int position) {
        Intent intent = new Intent(getActivity(), SelectImageActivity.class);
        // Only position 0 passes the current selection and the limit to the picker.
        switch (position) {
            case 0:
                intent.putExtra("selectImgs", selectedPictures);
                intent.putExtra("selectSize", maxPictureCount);
                break;
        }
        startActivityForResult(intent, position);
    }

    /**
     * Runs on a pool thread through publishTask, after onClick has validated the input and set the
     * publishing flag.
     */
    private void publish() {
        MobclickAgent.onEvent(getContext(), "fdt_fb");
        showProgressDialog();
        Map<String, String> params = new HashMap<String, String>();
        params.put("oauthToken", ApplicationController.getLoginUser()
                .getOauthToken());
        params.put("type", typeView.getTag().toString());
        // Example: "a\n\n\nb   c" is sent as "a\nb c", because runs of newlines and runs of spaces
        // each collapse to one.
        params.put("comment", commentEdit.getText().toString()
                .replaceAll("\\n+", "\n").replaceAll("[ ]+", " "));
        // subclassType is sent only while the sub-category row is shown, and it is "" if no tag
        // was set.
        if (childTypeLayout.getVisibility() == View.VISIBLE) {
            params.put("subclassType",
                    childTypeView.getTag() != null ? childTypeView.getTag()
                            .toString() : "");
        }
        // Adds the selected pictures to params under the "circlePic" key.
        CommonUtils.putPictureUrls(params, selectedPictures, "circlePic");
        VolleyHelper.request(ApiConfig.ApiPath.publishCircle.getUrl(), params,
                new VolleyHelper.ResponseCallback<CircleItem>() {

                    @Override
                    public void onSuccess(CircleItem item) {
                        showToast(getString(R.string.release_circle_item_success));
                        // Clears the flag, then posts the new item with 1 to the circle tab before
                        // closing the activity.
                        publishing.set(false);
                        EventBus.getDefault().post(new TabCircleEvent(item, 1));
                        dismissProgressDialog();
                        getActivity().finish();
                    }

                    @Override
                    public void onError(String code, String message) {
                        showToast(message);
                        // On error the page stays open with its input, and the cleared flag allows
                        // another attempt.
                        publishing.set(false);
                        dismissProgressDialog();
                    }
                }, this);

    }

    /**
     * Rejects a post with neither non-whitespace text nor pictures. It also rejects a post whose
     * sub-category row is visible but still has no text. Each rejection shows a toast and returns
     * false.
     */
    private boolean validateInput() {
        boolean ret = false;
        if (TextUtils.isEmpty(commentEdit.getText().toString().replaceAll("\\s+", ""))
                && selectedPictures.size() == 0) {
            showToast("发布内容不能为空");
        } else if (childTypeLayout.getVisibility() == View.VISIBLE
                && TextUtils.isEmpty(childTypeView.getText().toString())) {
            showToast("请选择子类别");
        } else {
            ret = true;
        }

        return ret;
    }
}
