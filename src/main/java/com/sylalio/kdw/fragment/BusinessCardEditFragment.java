/*
 * Edits a personal business card: it requests the card with the app's OAuth token, fills a form
 * from the returned PersonalCard, and posts the edited fields to a separate update endpoint.
 * Choice fields are picked through dialogs, and their selected codes are read back from each
 * TextView's tag. The two places come from an area-selection activity and are kept as province and
 * city id and name fields. The portrait goes through the camera or the gallery and then a clipping
 * activity, chained through request codes 0 to 4 in onActivityResult. The host activity's
 * right-hand button is the save action, and an atomic flag lets only one submit run at a time.
 */
package com.sylalio.kdw.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sylalio.kdw.R;
import com.sylalio.kdw.activity.AreaSelectActivity;
import com.sylalio.kdw.activity.ClipIconActivity;
import com.sylalio.kdw.activity.SelectImageActivity;
import com.sylalio.kdw.application.ApplicationController;
import com.sylalio.kdw.bean.BaseBean;
import com.sylalio.kdw.bean.PersonalCard;
import com.sylalio.kdw.bean.PictureInfo;
import com.sylalio.kdw.util.CommonUtils;
import com.sylalio.kdw.component.ApiConfig;
import com.sylalio.kdw.component.volley.VolleyHelper;
import com.sylalio.kdw.fragment.dialog.AlertSelectDialogFragment;
import com.sylalio.kdw.fragment.dialog.BottomDialogFragment;
import com.sylalio.kdw.view.RoundImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class BusinessCardEditFragment extends BaseDataFragment<PersonalCard> {

    /**
     * Set by compareAndSet when save is tapped and cleared on failed validation and in both
     * request callbacks, so a second tap while the request is running is ignored instead of
     * sending a duplicate update.
     */
    private AtomicBoolean submitting = new AtomicBoolean(false);
    // 单选框
    private AlertSelectDialogFragment selectDialog;
    // 行业选择
    private AlertSelectDialogFragment majorBusinessDialog;
    // 选择图片
    private BottomDialogFragment bottomDialog;
    private ArrayAdapter<String> headAdapter;

    // 临时图片 通过相机
    private File tempImageFile;

    private RoundImageView headImage;// 头像
    private LinearLayout lineHead;
    private EditText nameInput;// 姓名
    private TextView genderText;// 性别
    private LinearLayout lineGender;
    private EditText ageInput;// 年龄
    private TextView mobileText;// 手机号码
    private EditText careerYearsInput;// 从业年限
    private TextView majorBusinessText;// 行业
    private LinearLayout lineMajorBusiness;
    private LinearLayout lineResidenceName;// 现居所
    private TextView residenceCityNameText;
    private LinearLayout lineHomeName;// 籍贯
    private TextView homeCityNameText;
    private EditText companyNameInput;// 公司名
    private EditText companyAddressInput;// 公司地址
    private TextView companyTypeText;// 公司类型
    private LinearLayout lineCompanyType;
    private TextView companyPositionText;// 职位
    private LinearLayout lineCompanyPosition;
    private EditText signatureInput;// 备注
    private CheckBox showMobileCheck;// 展示手机号

    /**
     * Option labels loaded from string arrays in initData; the same arrays serve both the
     * selection dialogs and the code-to-text binding in bindData.
     */
    private String[] genderItems;
    private String[] companyTypeItems;
    private String[] companyPositionItems;

    /**
     * Location ids are kept as strings and sent unchanged; bindData turns a server value of -1
     * into an empty string, and onActivityResult overwrites all four from the area picker's
     * extras.
     */
    private String residenceProvinceName;// 现居省
    private String residenceProvinceId;
    private String residenceCityName;// 现居市
    private String residenceCityId;

    private String homeProvinceName;// 籍贯省
    private String homeProvinceId;
    private String homeCityName;// 籍贯市
    private String homeCityId;

    /**
     * tempImageFile is restored before loadData because the camera may return to a recreated
     * fragment; without the saved path, request code 0 in onActivityResult would have no file to
     * forward.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getString("tempImageFile") != null) {
            tempImageFile = new File(savedInstanceState.getString("tempImageFile"));
        }
        loadData();
    }

    /**
     * Only the pending camera file path is saved here; the photo itself stays on external storage
     * under that path.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (tempImageFile != null) {
            outState.putString("tempImageFile", tempImageFile.getAbsolutePath());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_business_card_edit;
    }

    /**
     * Parameters for the card load request; only the OAuth token is sent.
     */
    @Override
    protected void putParams(Map<String, String> params) {
        params.put("oauthToken", ApplicationController.getInstance().getOauthToken());
    }

    /**
     * Endpoint for reading the card; saving uses personalInfoUpd in submitProfile instead.
     */
    @Override
    protected String getUrl() {
        return ApiConfig.ApiPath.personalInfo.getUrl();
    }

    /**
     * Binds every form view, loads the option arrays and makes this fragment the click listener
     * for each selectable row. The activity's right-hand button is wired here but hidden until
     * bindData shows it, so saving is only possible once a card has been bound.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        headImage = (RoundImageView) findView(R.id.head);
        nameInput = (EditText) findView(R.id.name);
        genderText = (TextView) findView(R.id.gender);
        lineGender = (LinearLayout) findView(R.id.line_gender);
        ageInput = (EditText) findView(R.id.age);
        mobileText = (TextView) findView(R.id.mobile);
        careerYearsInput = (EditText) findView(R.id.career_years);
        majorBusinessText = (TextView) findView(R.id.major_business);
        lineMajorBusiness = (LinearLayout) findView(R.id.line_major_business);
        lineHead = (LinearLayout) findView(R.id.line_head);
        lineResidenceName = (LinearLayout) findView(R.id.line_residence_name);
        residenceCityNameText = (TextView) findView(R.id.residence_city_name);
        lineHomeName = (LinearLayout) findView(R.id.line_home_name);
        homeCityNameText = (TextView) findView(R.id.home_city_name);
        companyNameInput = (EditText) findView(R.id.company_name);
        companyAddressInput = (EditText) findView(R.id.company_address);
        companyTypeText = (TextView) findView(R.id.company_type);
        lineCompanyType = (LinearLayout) findView(R.id.line_company_type);
        signatureInput = (EditText) findView(R.id.signature);
        showMobileCheck = (CheckBox) findView(R.id.show_mobile);
        companyPositionText = (TextView) findView(R.id.company_position);
        lineCompanyPosition = (LinearLayout) findView(R.id.line_company_position);
        genderItems = getResources().getStringArray(R.array.gender_type);
        companyTypeItems = getResources().getStringArray(R.array.company_type);
        companyPositionItems = getResources().getStringArray(R.array.company_position);
        lineHead.setOnClickListener(this);
        lineGender.setOnClickListener(this);
        lineMajorBusiness.setOnClickListener(this);
        lineResidenceName.setOnClickListener(this);
        lineHomeName.setOnClickListener(this);
        lineCompanyType.setOnClickListener(this);
        lineCompanyPosition.setOnClickListener(this);
        getActivity().findViewById(R.id.tv_right).setOnClickListener(this);
        getActivity().findViewById(R.id.tv_right).setVisibility(View.GONE);

        ageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The pattern ^0+? is reluctant and removes a single leading zero per pass.
                // setText fires this watcher again, so "007" becomes "07" and then "7", and "0"
                // becomes empty. The cursor is moved to the end because setText resets it.
                if (s.toString().startsWith("0")) {
                    ageInput.setText(s.toString().replaceAll("^0+?", ""));
                    ageInput.setSelection(ageInput.length());
                }
            }
        });

        careerYearsInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same one-zero-per-pass stripping as the age field, e.g. "05" becomes "5".
                if (s.toString().startsWith("0")) {
                    careerYearsInput.setText(s.toString().replaceAll("^0+?", ""));
                    careerYearsInput.setSelection(careerYearsInput.length());
                }
            }
        });
    }

    /**
     * Copies the card into the form. Ages and years of zero or less show as empty. A place label
     * is shown only when its province id is positive, while -1 ids become empty strings for
     * submitProfile. Major business is a comma-separated list of codes matched against the
     * company_biz labels.
     */
    @Override
    protected void bindData(PersonalCard pi) {
        // Making the save button visible only now means an unloaded, empty form can't be
        // submitted.
        getActivity().findViewById(R.id.tv_right).setVisibility(View.VISIBLE);
        nameInput.setText(pi.getName());
        CommonUtils.setTextFromOptionsByCode(pi.getGender(), genderText, genderItems);
        ageInput.setText(pi.getAge() > 0 ? pi.getAge() + "" : "");
        careerYearsInput.setText(pi.getCareerYears() > 0 ? pi.getCareerYears() + "" : "");
        mobileText.setText(pi.getMobile());
        residenceProvinceId = pi.getResidenceProvince() != -1 ? pi.getResidenceProvince() + "" : "";
        residenceProvinceName = pi.getResidenceProvinceName();
        residenceCityId = pi.getResidenceCity() != -1 ? pi.getResidenceCity() + "" : "";
        residenceCityName = pi.getResidenceCityName();
        if (pi.getResidenceProvince() > 0) {
            residenceCityNameText.setText(residenceProvinceName + "–" + residenceCityName);
        }
        homeProvinceId = pi.getHomeProvince() != -1 ? pi.getHomeProvince() + "" : "";
        homeProvinceName = pi.getHomeProvinceName();
        homeCityId = pi.getHomeCity() != -1 ? pi.getHomeCity() + "" : "";
        homeCityName = pi.getHomeCityName();
        if (pi.getHomeProvince() > 0) {
            homeCityNameText.setText(homeProvinceName + "–" + homeCityName);
        }
        companyNameInput.setText(pi.getCompanyName());
        companyAddressInput.setText(pi.getCompanyAddress());
        CommonUtils.setTextFromOptionsByCode(pi.getCompanyType(), companyTypeText, companyTypeItems);
        CommonUtils.setTextFromOptionsByCode(pi.getCompanyPosition(), companyPositionText, companyPositionItems);
        signatureInput.setText(pi.getSignature());
        // A showMobile value of 1 means shown; any other value leaves the box unchecked.
        showMobileCheck.setChecked(pi.getShowMobile() == 1);
        CommonUtils.setMultiSelectText(pi.getMajorBusiness().split(","), majorBusinessText,
                getResources().getStringArray(R.array.company_biz));
        Glide.with(this).load(pi.getPortraitUrl())
                .placeholder(R.drawable.head_default).dontAnimate().into(headImage);
    }

    @Override
    public void onClick(View v) {
        // The residence and home rows open the same area activity and are told apart only by
        // request codes 3 and 4 in onActivityResult.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_right:
                // compareAndSet lets only the first tap through. The flag must be cleared on every
                // path that won't reach a request callback, as the else branch does for invalid
                // input.
                if (submitting.compareAndSet(false, true)) {
                    if (validateInput()) {
                        submitProfile();
                    } else {
                        submitting.set(false);
                    }
                }
                break;
            case R.id.line_head:
                // 选择头像来源
                showHeadDialog();
                break;
            case R.id.line_gender:
                showSelectDialog(genderText, genderItems);
                break;
            case R.id.line_residence_name:
                startActivityForResult(newIntent(AreaSelectActivity.class), 3);
                break;
            case R.id.line_home_name:
                startActivityForResult(newIntent(AreaSelectActivity.class), 4);
                break;
            case R.id.line_company_type:
                showSelectDialog(companyTypeText, companyTypeItems);
                break;
            case R.id.line_company_position:
                showSelectDialog(companyPositionText, companyPositionItems);
                break;
            case R.id.line_major_business:
                // 选择行业
                showMajorBusinessDialog();
                break;
        }
    }

    /**
     * Builds the update parameters from the current form. Single-line fields drop newlines and
     * squeeze runs of spaces, so "a\n  b" becomes "a b". The signature keeps line breaks but
     * collapses repeated ones, so "a\n\n\nb" becomes "a\nb". Choice fields send the tag on their
     * TextView, or an empty string if no tag is set.
     */
    private void submitProfile() {
        showProgressDialog();
        Map<String, String> infoParams = new HashMap<>();
        infoParams.put("oauthToken", ApplicationController.getInstance().getOauthToken());
        infoParams.put("realName", nameInput.getText().toString().replaceAll("\\n+", "").replaceAll("[ ]+", " "));
        infoParams.put("gender", genderText.getTag() != null ? genderText.getTag().toString() : "");
        // An empty age or years field is sent as an empty string; the text watchers have already
        // removed leading zeros.
        infoParams.put("age", ageInput.getText().toString().isEmpty() ? "" : ageInput.getText().toString());
        infoParams.put("careerYears",
                careerYearsInput.getText().toString().isEmpty() ? "" : careerYearsInput.getText().toString());
        infoParams.put("residenceProvince", residenceProvinceId);
        infoParams.put("residenceCity", residenceCityId);
        infoParams.put("homeProvince", homeProvinceId);
        infoParams.put("homeCity", homeCityId);
        infoParams.put("companyName", companyNameInput.getText().toString().replaceAll("\\n+", "").replaceAll("[ ]+", " "));
        infoParams.put("companyAddress", companyAddressInput.getText().toString().replaceAll("\\n+", "").replaceAll("[ ]+", " "));
        infoParams.put("companyType", companyTypeText.getTag() != null ? companyTypeText.getTag().toString() : "");
        infoParams.put("companyPosition", companyPositionText.getTag() != null ? companyPositionText.getTag().toString() : "");
        infoParams.put("majorBusiness", majorBusinessText.getTag() != null ? majorBusinessText.getTag().toString() : "");
        infoParams.put("signature", signatureInput.getText().toString().replaceAll("\\n+", "\n").replaceAll("[ ]+", " "));
        infoParams.put("showMobile", showMobileCheck.isChecked() ? "1" : "0");
        // On success the host activity finishes with RESULT_OK; on error the callback's message is
        // shown and the form stays open. Both paths clear the submitting flag and dismiss the
        // progress dialog.
        VolleyHelper.request(ApiConfig.ApiPath.personalInfoUpd.getUrl(), infoParams, new VolleyHelper.ResponseCallback<BaseBean>() {
            @Override
            public void onSuccess(BaseBean response) {
                submitting.set(false);
                dismissProgressDialog();
                showToast("更新个人资料成功");
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                showToast(errorMsg);
                submitting.set(false);
                dismissProgressDialog();
            }
        }, this);
    }

    /**
     * 校验输入有效性
     */
    private boolean validateInput() {
        // Checks the required fields in the order name, gender, residence, company name. It toasts
        // only the first one missing and returns false. Name and company name count as empty when
        // they hold only whitespace. Gender and residence are judged by their displayed text, so a
        // residence never picked, or not positive on load, fails. Age, years, home, address, type,
        // position and signature are optional.
        boolean valid = false;
        String errorTips = getString(R.string.input_error);
        String emptyTips = getString(R.string.input_empty);
        // 校验姓名
        boolean isNameEmpty = TextUtils.isEmpty(nameInput.getText().toString().replaceAll("\\s+", ""));
        if (isNameEmpty) {
            showToast(String.format(emptyTips, getString(R.string.business_card_edit_name)));
        } else if (TextUtils.isEmpty(genderText.getText().toString())) {
            showToast(String.format(emptyTips, getString(R.string.business_card_edit_gender)));
        } else if (TextUtils.isEmpty(residenceCityNameText.getText().toString())) {
            showToast(String.format(emptyTips, getString(R.string.business_card_edit_residence_city_name)));
        } else if (TextUtils.isEmpty(companyNameInput.getText().toString().replaceAll("\\s+", ""))) {
            showToast(String.format(emptyTips, getString(R.string.business_card_edit_company_name)));
        } else {
            valid = true;
        }
        return valid;
    }

    private void showHeadDialog() {
        // The dialog and its adapter are built once and reused; the isAdded check stops a fast
        // double tap from adding the same dialog fragment twice.
        if (bottomDialog == null) {
            headAdapter = new ArrayAdapter<>(getActivity(), R.layout.dialog_buttom_item, R.id.text,
                    getResources().getStringArray(R.array.img_select));
            bottomDialog = new BottomDialogFragment();
            bottomDialog.setAdapter(headAdapter);
            bottomDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Item 0 starts the camera and item 1 opens the image picker, limited to one
                    // image. Either way the dialog is then dismissed, allowing state loss.
                    switch (position) {
                        case 0:// 拍照
                            takePhoto();
                            break;
                        case 1:// 相片
                            Intent selectIntent = newIntent(SelectImageActivity.class);
                            selectIntent.putExtra("selectSize", 1);
                            startActivityForResult(selectIntent, 1);
                            break;
                    }
                    bottomDialog.dismissAllowingStateLoss();
                }
            });
        }
        if (!bottomDialog.isAdded()) {
            bottomDialog.show(getChildFragmentManager(), "HeadUpload");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled. Codes 0 and 1 both forward an image path to the
        // clipping activity under code 2. Code 2 reloads the portrait from the URL held by
        // ApplicationController, not from the returned intent.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:// 拍照
                    // 广播给系统，供相册更新
                    getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(tempImageFile)));
                    // The camera wrote to tempImageFile through EXTRA_OUTPUT, so that file's path,
                    // not the result intent, is passed on for clipping.
                    Intent cameraIntent = newIntent(ClipIconActivity.class);
                    cameraIntent.putExtra("imgPath", tempImageFile.getAbsolutePath());
                    startActivityForResult(cameraIntent, 2);
                    break;
                case 1:// 相册
                    if (data != null) {
                        @SuppressWarnings("unchecked")
                        ArrayList<PictureInfo> list = (ArrayList<PictureInfo>) data
                                .getSerializableExtra("selectImgs");
                        // Only the first selected picture is used, matching the selectSize of 1
                        // requested in showHeadDialog.
                        if (list.size() > 0) {
                            Intent selectIntent = newIntent(ClipIconActivity.class);
                            selectIntent.putExtra("imgPath", list.get(0).getPicUrl());
                            startActivityForResult(selectIntent, 2);
                        }
                    }
                    break;
                case 2:// 头像更新
                    Glide.with(this).load(ApplicationController.getInstance().getUserHeadUrl())
                            .placeholder(R.drawable.head_default).dontAnimate().into(headImage);
                    // Marks the result as OK here too, so the caller learns the portrait changed
                    // even if the form is never saved.
                    getActivity().setResult(Activity.RESULT_OK);
                    break;
                case 3:
                    // 居住地址
                    residenceCityName = data.getStringExtra("cityName");
                    residenceCityId = data.getStringExtra("cityId");
                    residenceProvinceName = data.getStringExtra("provinceName");
                    residenceProvinceId = data.getStringExtra("provinceId");
                    residenceCityNameText.setText(residenceProvinceName + "–" + residenceCityName);
                    break;
                case 4:
                    // 籍贯地址
                    homeCityName = data.getStringExtra("cityName");
                    homeCityId = data.getStringExtra("cityId");
                    homeProvinceName = data.getStringExtra("provinceName");
                    homeProvinceId = data.getStringExtra("provinceId");
                    homeCityNameText.setText(homeProvinceName + "–" + homeCityName);
                    break;
            }
        }
    }

    /**
     * 弹出单选框.
     *
     * @param tv 回参显示
     */
    private void showSelectDialog(TextView tv, String[] items) {
        // One dialog instance serves gender, company type and position; each call replaces its
        // items and target view, so the pick lands in the row that was tapped.
        if (selectDialog == null) {
            selectDialog = new AlertSelectDialogFragment();
        }
        selectDialog.setItems(items).setDismissOnSelect(true).setTargetView(tv);
        if (!selectDialog.isAdded()) {
            selectDialog.show(getChildFragmentManager(), "alert");
        }
    }

    /**
     * 弹出多选框.
     */
    private void showMajorBusinessDialog() {
        // Built once with majorBusinessText as its target. Neither button handler reads the
        // selection; submitProfile later takes it from majorBusinessText's tag.
        if (majorBusinessDialog == null) {
            majorBusinessDialog = new AlertSelectDialogFragment().setTargetView(majorBusinessText).setMultiItems(
                    getResources().getStringArray(R.array.company_biz)).setTitle(getString(R.string.business_card_edit_company_biz_title)).setCancelButton(
                    new AlertSelectDialogFragment.OnCancelClickListener() {
                        @Override
                        public void onCancelClick(AlertSelectDialogFragment dialog) {
                            dialog.dismiss();
                        }
                    }, getString(R.string.business_card_edit_cancel)).setOkButton(
                    new AlertSelectDialogFragment.OnOkClickListener() {
                        @Override
                        public void onOkClick(AlertSelectDialogFragment dialog) {
                            dialog.dismiss();
                        }
                    },
                    getString(R.string.business_card_edit_ok));
        }
        // Same guard as the other dialogs against adding the same fragment twice.
        if (!majorBusinessDialog.isAdded()) {
            majorBusinessDialog.show(getChildFragmentManager(), "multiDialog");
        }
    }

    /**
     * 调用相机.
     */
    private void takePhoto() {
        // Needs mounted external storage; otherwise only a toast is shown. The file is named from
        // the current time and is assigned to tempImageFile before the camera starts, so request
        // code 0 and onSaveInstanceState can both find it.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File imgFileParent = new File(Environment.getExternalStorageDirectory(), "KaiDanWang/imgTemp/");
            if (!imgFileParent.exists()) {
                imgFileParent.mkdirs();
            }
            String imgFileName = CommonUtils.formatCompactDateTime(System.currentTimeMillis()) + ".jpg";
            tempImageFile = new File(imgFileParent, imgFileName);

            Uri uriForFile = Uri.fromFile(tempImageFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra("orientation", 0);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
            startActivityForResult(intent, 0);
        } else {
            showToast(getString(R.string.not_external_storage));
        }
    }

    @Override
    public void onDestroy() {
        // Deletes the camera file when the fragment is destroyed. Only the latest one is tracked,
        // since each takePhoto call replaces tempImageFile.
        super.onDestroy();
        if (tempImageFile != null) {
            tempImageFile.delete();
        }
    }
}
