/*
 * Loads the account's real-name status and shows one of four panels to match it. In the input
 * panel, the user enters a name and adds pictures from the camera or a picker, then submits. The
 * selectedPictures list is shared in place with the grid adapter and handed to the picker and
 * pager activities. tempPhotoFile is set before the camera starts and read when its result
 * returns, and both survive recreation through the saved state. The submitting flag allows only
 * one upload at a time, and the upload runs on a ThreadPoolManager thread.
 */
package com.sylalio.kdw.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.sylalio.kdw.R;
import com.sylalio.kdw.adapter.PictureGridAdapter2;
import com.sylalio.kdw.activity.SelectImageActivity;
import com.sylalio.kdw.activity.SelectImagePagerActivity;
import com.sylalio.kdw.application.ApplicationController;
import com.sylalio.kdw.bean.AccountIsRealName;
import com.sylalio.kdw.bean.CircleItem;
import com.sylalio.kdw.bean.PictureInfo;
import com.sylalio.kdw.util.ThreadPoolManager;
import com.sylalio.kdw.util.CommonUtils;
import com.sylalio.kdw.component.ApiConfig;
import com.sylalio.kdw.component.volley.VolleyHelper;
import com.sylalio.kdw.fragment.dialog.BottomDialogFragment;
import com.sylalio.kdw.view.MyGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class AccountVerifyFragment extends BaseDataFragment<AccountIsRealName> implements PictureGridAdapter2.OnPictureClickListener {
    private LinearLayout inputLayout;
    private LinearLayout commitLayout;
    private LinearLayout verifyLayout;
    private LinearLayout refuseLayout;
    private EditText realNameEdit;
    private MyGridView pictureGrid;
    private Button okButton;
    private Button commitButton;
    private Button retryButton;
    private TextView createTimeView;
    private TextView refuseInfoView;
    private TextView refuseTimeView;
    private PictureGridAdapter2 pictureAdapter;
    private ArrayList<PictureInfo> selectedPictures;
    private ArrayAdapter<String> dialogAdapter;
    private BottomDialogFragment bottomDialog;
    /**
     * Passed to the grid adapter as its picture limit; checkInput separately requires at least two
     * pictures.
     */
    private int maxPictureCount = 2;
    /**
     * Set with compareAndSet in onClick. It is cleared when validation fails or when either
     * callback of submitVerify runs, so taps made while it is true do nothing.
     */
    private AtomicBoolean submitting = new AtomicBoolean(false);
    /**
     * The file the camera is told to write to. It is kept in the saved state so onActivityResult
     * can still find it if the fragment is recreated while the camera is in front.
     */
    private File tempPhotoFile;

    /**
     * Lets submitVerify run on a ThreadPoolManager thread instead of inside the click handler.
     */
    Runnable uploadTask = new Runnable() {
        @Override
        public void run() {
            submitVerify();
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_account_verify;
    }

    @Override
    protected String getUrl() {
        return ApiConfig.ApiPath.myAccountIsRealName.getUrl();
    }

    @Override
    protected void putParams(Map<String, String> params) {
        params.put("oauthToken", ApplicationController.getInstance().getOauthToken());
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        commitButton = (Button) findView(R.id.btn_commit);
        okButton = (Button) findView(R.id.btn_ok);
        retryButton = (Button) findView(R.id.btn_retry);
        inputLayout = (LinearLayout) findView(R.id.line_input);
        commitLayout = (LinearLayout) findView(R.id.line_commit);
        verifyLayout = (LinearLayout) findView(R.id.line_verify);
        refuseLayout = (LinearLayout) findView(R.id.line_refuse);
        realNameEdit = (EditText) findView(R.id.real_name);
        createTimeView = (TextView) findView(R.id.create_time);
        refuseInfoView = (TextView) findView(R.id.refuse_info);
        refuseTimeView = (TextView) findView(R.id.refuse_time);

        commitButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);

        pictureGrid = (MyGridView) findView(R.id.pictures);
        // Rows come from R.array.img_select; the dialog listener in onAddClick treats row 0 as the
        // camera and row 1 as the picker.
        dialogAdapter = new ArrayAdapter<>(getActivity(), R.layout.dialog_buttom_item, R.id.text, getActivity().getResources().getStringArray(R.array.img_select));

        // Restores the values stored by onSaveInstanceState under the same two keys.
        if (savedInstanceState != null) {
            selectedPictures = (ArrayList) savedInstanceState.getSerializable("selectImgs");
            tempPhotoFile = (File) savedInstanceState.getSerializable("tempPhotoFile");
        }

        // Nothing was restored, because this is a first creation or the key held null, so the grid
        // starts empty.
        if (selectedPictures == null) {
            selectedPictures = new ArrayList<>();
        }

        // The adapter gets the same list instance, so later changes made in onActivityResult show
        // up after notifyDataSetChanged.
        pictureAdapter = new PictureGridAdapter2(getActivity(), selectedPictures, 0, maxPictureCount, true);
        pictureAdapter.setOnPictureClickListener(this);
        pictureGrid.setAdapter(pictureAdapter);

        pictureAdapter = new PictureGridAdapter2(getActivity(), selectedPictures, 0, maxPictureCount, true);
        pictureAdapter.setOnPictureClickListener(this);
        pictureGrid.setAdapter(pictureAdapter);
    }

    @Override
    protected void bindData(AccountIsRealName data) {
        // Hides all panels first so that only the panel for the current status is visible. A
        // status other than the three handled here leaves every panel hidden.
        inputLayout.setVisibility(View.GONE);
        commitLayout.setVisibility(View.GONE);
        verifyLayout.setVisibility(View.GONE);
        refuseLayout.setVisibility(View.GONE);
        switch (data.getRealStatus()) {
            // Status 3300 shows verifyLayout with the record's creation time, formatted by
            // CommonUtils.formatMinute.
            case 3300:
                createTimeView.setText(getString(R.string.account_verify_time, CommonUtils.formatMinute(data.getCreateTime())));
                verifyLayout.setVisibility(View.VISIBLE);
                break;
            // Status 3302 shows the audit remark and audit time in the refuse panel; its retry
            // button later switches to the input panel.
            case 3302:
                refuseInfoView.setText(getString(R.string.account_verify_refuse_info, data.getAuditRemark()));
                refuseTimeView.setText(getString(R.string.account_verify_refuse_time, CommonUtils.formatMinute(data.getAuditTime())));
                refuseLayout.setVisibility(View.VISIBLE);
                break;
            case 3399:
                inputLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_ok:
                getActivity().finish();
                break;
            case R.id.btn_commit:
                MobclickAgent.onEvent(getContext(), "smrz_01_01");
                // Only the tap that flips the flag from false to true goes on. If validation fails
                // the flag is reset at once so the user can correct the input and tap again.
                if (submitting.compareAndSet(false, true)) {
                    if (checkInput()) {
                        ThreadPoolManager.execute(uploadTask);
                    } else {
                        submitting.set(false);
                    }
                }
                break;
            case R.id.btn_retry:
                // Only swaps panels; the typed name and the chosen pictures stay as they were.
                refuseLayout.setVisibility(View.GONE);
                inputLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("selectImgs", selectedPictures);
        outState.putSerializable("tempPhotoFile", tempPhotoFile);
    }

    @Override
    public void onAddClick(View v, final int position) {
        // The dialog and its listener are built only on the first call. The captured position
        // therefore stays the one from that first call for every later choice.
        if (bottomDialog == null) {
            bottomDialog = new BottomDialogFragment();
            bottomDialog.setAdapter(dialogAdapter);
            bottomDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                    switch (index) {
                        case 0:
                            takePhoto(position);
                            break;
                        case 1:
                            selectPictures(position);
                            break;
                    }
                    bottomDialog.dismiss();
                }
            });
        }
        // Skips show() while the dialog is already attached, so repeated taps do not add it twice.
        if (!bottomDialog.isAdded()) {
            bottomDialog.show(getChildFragmentManager(), "addPicture");
        }
    }

    @Override
    public void onPictureDelete(View v, int position, PictureInfo info) {

    }

    @Override
    public void onPictureClick(View v, int position, int viewType) {
        // Opens the pager at the tapped index and passes the whole list.
        Intent intent = new Intent(getActivity(), SelectImagePagerActivity.class);
        intent.putExtra("image_index", position);
        intent.putExtra("image_urls", selectedPictures);
        startActivity(intent);
        getActivity().overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored and leave the list unchanged.
        if (resultCode == Activity.RESULT_OK) {
            //拍照返回无 data，选图返回所选图片
            if (data == null) {
                // Adds the captured file with id -1. It then broadcasts a media scan so the new
                // photo becomes visible to other apps.
                selectedPictures.add(new PictureInfo(-1, tempPhotoFile.getAbsolutePath()));
                getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(tempPhotoFile)));
                pictureAdapter.notifyDataSetChanged();
            } else if (data.getSerializableExtra("selectImgs") != null) {
                ArrayList<PictureInfo> archives = (ArrayList<PictureInfo>) data.getSerializableExtra("selectImgs");
                // Replaces the contents in place rather than assigning a new list, so the adapter
                // keeps pointing at the same list.
                selectedPictures.clear();
                selectedPictures.addAll(archives);
                pictureAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Makes a subfolder under the public Pictures directory if it is absent and returns its path
     * either way.
     */
    public File getPictureDir(String dir) {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), dir);
        file.mkdirs();
        return file;
    }

    private void takePhoto(int position) {
        // The camera is only launched when external storage is mounted; otherwise the user sees a
        // toast.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File dir = getPictureDir("KaiDanWang");
            // The name is the current time in compact form plus ".jpg", so each shot gets its own
            // file.
            String fileName = CommonUtils.formatCompactDateTime(System.currentTimeMillis()) + ".jpg";
            tempPhotoFile = new File(dir, fileName);
            Uri uri = Uri.fromFile(tempPhotoFile);
            Intent cameraI = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraI.putExtra("orientation", 0);
            cameraI.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // The adapter position is used as the request code. onActivityResult tells camera and
            // picker apart by whether data is null, not by this code.
            startActivityForResult(cameraI, position);
        } else {
            showToast(getString(R.string.not_external_storage));
        }
    }

    private void selectPictures(int position) {
        Intent intent = new Intent(getActivity(), SelectImageActivity.class);
        // Only position 0 passes the current selection and a size of 6 to the picker; other
        // positions open it with no extras.
        switch (position) {
            case 0:
                intent.putExtra("selectImgs", selectedPictures);
                intent.putExtra("selectSize", 6);
                break;
        }
        startActivityForResult(intent, position);
    }

    private boolean checkInput() {
        boolean check = false;
        // The name must be 2 to 6 characters, all from the two CJK ideograph ranges. A
        // two-character Chinese name passes, while Latin letters or seven characters fail.
        if (!realNameEdit.getText().toString().matches("^[\\u4e00-\\u9fa5\\uf900-\\ufa2d]{2,6}$")) {
            showToast("真实姓名格式不对");
        } else if (selectedPictures == null || selectedPictures.size() < 2) {
            showToast("请上传身份证正反面");
        } else {
            check = true;
        }
        return check;
    }

    /**
     * Runs on the pool thread started from onClick. It shows progress and posts the token, the
     * name and the pictures. On success it swaps the input panel for the commit panel, and both
     * callbacks clear submitting and dismiss the progress dialog.
     */
    private void submitVerify() {
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("oauthToken", ApplicationController.getInstance().getOauthToken());
        params.put("realName", realNameEdit.getText().toString());
        // Adds the selected pictures to params through CommonUtils, using "pic" as the key name.
        CommonUtils.putPictureUrls(params, selectedPictures, "pic");
        VolleyHelper.request(ApiConfig.ApiPath.myAccountRealName.getUrl(), params, new VolleyHelper.ResponseCallback<CircleItem>() {
            @Override
            public void onSuccess(CircleItem data) {
                showToast(getString(R.string.account_verify_upload_commit_success));
                submitting.set(false);
                inputLayout.setVisibility(View.GONE);
                commitLayout.setVisibility(View.VISIBLE);
                dismissProgressDialog();
            }

            @Override
            public void onError(String error, String errorDesc) {
                showToast(errorDesc);
                submitting.set(false);
                dismissProgressDialog();
            }
        }, this);
    }
}
