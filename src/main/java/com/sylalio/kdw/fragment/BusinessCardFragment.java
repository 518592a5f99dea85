/*
 * Loads one user's personal card from the server, shows it, and handles taps on the portrait, the
 * edit/follow button, the message button and the circle row. initData reads the user id and the
 * show-phone flag from the fragment arguments, and putParams sends them with the logged-in user's
 * token and mobile. bindData decides whether the card belongs to the logged-in user by comparing
 * mobile numbers. That isMyCard flag, the card type and the card's follow state then decide which
 * phone text and which buttons appear. The follow and cancel-follow requests rewrite the edit
 * button's text, and handleEditClick later reads that text back to choose the next action.
 */
package com.sylalio.kdw.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;
import com.sylalio.kdw.R;
import com.sylalio.kdw.activity.BusinessCardEditActivity;
import com.sylalio.kdw.activity.LoginOrRegisterActivity;
import com.sylalio.kdw.activity.MyCircleActivity;
import com.sylalio.kdw.activity.SelectImagePagerActivity;
import com.sylalio.kdw.adapter.BusinessCircleAdapter;
import com.sylalio.kdw.application.ApplicationController;
import com.sylalio.kdw.bean.BaseBean;
import com.sylalio.kdw.bean.PersonalCard;
import com.sylalio.kdw.component.ApiConfig;
import com.sylalio.kdw.component.volley.VolleyHelper;
import com.sylalio.kdw.fragment.dialog.CallPhoneDialogFragment;
import com.sylalio.kdw.util.CommonUtils;
import com.sylalio.kdw.view.RoundImageView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;
import io.rong.push.RongPushClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 展示个人名片的fragment
 */
public class BusinessCardFragment extends BaseDataFragment<PersonalCard> {
    /**
     * Widget fields are bound once in initData and filled in bindData.
     */
    private RoundImageView headImage;//头像,标签:图像
    private TextView nameText;//姓名,标签:文本
    private ImageView genderImage;//性别,标签:图像
    private TextView ageText;//年龄,标签:文本
    private TextView careerYearsText;//从业年限,标签:文本
    private TextView mobileText;//手机号,标签:文本
    private TextView companyName;//所在公司名称,标签:文本
    private TextView companyAddress;//所在公司地址,标签:文本
    private TextView companyType;//所在公司类型,标签:文本
    private TextView majorBusiness;//主营业务,标签:文本
    private TextView signature;//用户自定义签名
    private TextView cityName;//现居住城市
    private TextView homeCityName;//籍贯城市
    private LinearLayout lineEdit;//编辑/关注线性布局,标签:视图包含响应点击事件
    private TextView editText;//编辑/关注文本,标签:文本
    private ImageView ivEdit;//编辑/关注图像,标签:图像
    private LinearLayout lineMsg;//发送消息线性布局,标签:视图包含响应点击事件
    private TextView tvMsg;//发送消息文本,标签:文本
    private ImageView ivMsg;//发送消息图像,标签:图像
    private LinearLayout lineCircle;//我的圈子线性布局,标签:视图包含响应点击事件
    private TextView circleCount;//圈子数量,标签:文本
    private TextView companyPosition;//在该公司的职位名称,标签:文本
    private TextView orderCount;//订单数量
    private TextView acceptCount;//接单数量
    private GridView gvCircle;//圈子照片,标签:视图
    private TextView isVerify;//是否已验证,标签:文本
    private TextView fansCount; //粉丝总数

    private String[] companyTypes;//公司类型集合

    /**
     * A value of -1 means no "userId" argument was given. putParams sends it as an empty string,
     * the circle screen gets owner id 0, and follow requests and the chat link send it unchanged
     * as "-1".
     */
    private int userId;//用户id,默认是-1
    /**
     * Stays false until bindData runs. It then holds whether the card's real mobile equals the
     * logged-in user's mobile, and it is also passed on to the circle screen.
     */
    private boolean isMyCard;//是否为该user是当前登陆用户
    /**
     * Stays null until bindData runs. While it is empty, a portrait tap skips the image viewer and
     * falls through to the login or button handling in onClick.
     */
    private String portraitUrl;//用户头像Url
    /**
     * Read from the "isShowPhone" argument. When it is true, the number is shown even if the card
     * itself does not allow it.
     */
    private boolean showPhone;//是否显示电话

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_business_card;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts the inherited data load once the hosting activity exists.
        loadData();
    }

    @Override
    protected String getUrl() {
        return ApiConfig.ApiPath.personalCard.getUrl();
    }

    @Override
    protected void putParams(Map<String, String> params) {
        // The logged-in user's token and mobile go with every card request, whichever card is
        // being viewed.
        params.put("oauthToken", ApplicationController.getUserInfo().getOauthToken());
        // For example, userId 25 is sent as "25", and -1 is sent as an empty string.
        params.put("userId", userId == -1 ? "" : userId + "");
        params.put("mobile", ApplicationController.getUserInfo().getUserMoblie());
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        headImage = (RoundImageView) findView(R.id.head);
        headImage.setOnClickListener(this);
        nameText = (TextView) findView(R.id.name);
        mobileText = (TextView) findView(R.id.mobile);
        genderImage = (ImageView) findView(R.id.gender);
        ageText = (TextView) findView(R.id.age);
        careerYearsText = (TextView) findView(R.id.career_years);
        companyName = (TextView) findView(R.id.company_name);
        companyAddress = (TextView) findView(R.id.company_address);
        companyType = (TextView) findView(R.id.company_type);
        majorBusiness = (TextView) findView(R.id.major_business);
        signature = (TextView) findView(R.id.signature);
        cityName = (TextView) findView(R.id.city_name);
        homeCityName = (TextView) findView(R.id.home_city_name);
        lineEdit = (LinearLayout) findView(R.id.line_edit);
        ivMsg = (ImageView) findView(R.id.iv_msg);
        tvMsg = (TextView) findView(R.id.tv_msg);
        lineMsg = (LinearLayout) findView(R.id.line_msg);
        editText = (TextView) findView(R.id.edit);
        ivEdit = (ImageView) findView(R.id.iv_edit);
        gvCircle = (GridView) findView(R.id.gv_circle);
        circleCount = (TextView) findView(R.id.circle_count);
        lineCircle = (LinearLayout) findView(R.id.line_circle);
        companyPosition = (TextView) findView(R.id.company_position);
        isVerify = (TextView) findView(R.id.is_verify);
        lineEdit.setOnClickListener(this);
        lineCircle.setOnClickListener(this);
        lineMsg.setOnClickListener(this);
        // Labels used by bindData to turn the company type into text.
        companyTypes = getResources().getStringArray(R.array.company_type);
        orderCount = findView(R.id.order_count);
        acceptCount = findView(R.id.accept_count);
        fansCount = findView(R.id.fans_count);
        // Without arguments, userId falls back to -1 and showPhone keeps its default of false.
        if (getArguments() != null) {
            userId = getArguments().getInt("userId", -1);
            showPhone = getArguments().getBoolean("isShowPhone", false);
        } else {
            userId = -1;
        }
    }

    @Override
    protected void bindData(final PersonalCard card) {
        nameText.setText(card.getName());
        // Zero or negative ages leave the age text as the layout has it. For example, age 30 is
        // formatted into the business_card_age_unit string.
        if (card.getAge() > 0) {
            ageText.setText(getString(R.string.business_card_age_unit, card.getAge()));
        }
        if (card.getCareerYears() > 0) {
            careerYearsText.setText(getString(R.string.business_card_career_years_unit, card.getCareerYears()));
        }

        companyName.setText(card.getCompanyName());
        companyAddress.setText(card.getCompanyAddress());
        // Maps the card's company type code to a label from the company_type array loaded in
        // initData.
        CommonUtils.setTextFromOptionsByCode(card.getCompanyType(), companyType, companyTypes);
        majorBusiness.setText(card.getMajorBusiness());//主营业务选中
        signature.setText(card.getSignature());
        companyPosition.setText(card.getCompanyPositionName());
        acceptCount.setText(card.getAcceptCount() + "");
        orderCount.setText(card.getOrderCount() + "");
        fansCount.setText(card.getMyFansCount() + "");
        // The place is written as "province–city" only when the province name is non-empty.
        // Otherwise the layout's text stays.
        if (!TextUtils.isEmpty(card.getResidenceProvinceName())) {
            cityName.setText(card.getResidenceProvinceName() + "–" + card.getResidenceCityName());
        }
        if (!TextUtils.isEmpty(card.getHomeProvinceName())) {
            homeCityName.setText(card.getHomeProvinceName() + "–" + card.getHomeCityName());
        }

        // Replaces the raw text set a few lines above with labels. The comma-separated codes are
        // split, so "1,3" becomes ["1","3"], and each is matched against the company_biz array.
        CommonUtils.setMultiSelectText(card.getMajorBusiness().split(","), majorBusiness, getResources().getStringArray(R.array.company_biz));


        // Code 400 selects the woman drawable and 401 the man drawable. Any other value leaves the
        // image from the layout.
        if (card.getGender() == 400) {
            genderImage.setImageResource(R.drawable.woman);
        } else if (card.getGender() == 401) {
            genderImage.setImageResource(R.drawable.man);
        }
        // This runs before the type-2 branch rewrites the mobile, so the comparison always uses
        // the card's own number.
        isMyCard = card.getMobile().equals(ApplicationController.getUserInfo().getUserMoblie());
        //服务号名片显示客服电话,不显示个人的年龄和性别
        if (card.getType() == 2) {
            // Puts the service phone string into the card object, so the phone text below shows
            // that string instead of a personal number.
            card.setMobile(card.getType() == 2 ? getString(R.string.service_phone_num) : card.getMobile());
            genderImage.setVisibility(View.GONE);
            ageText.setVisibility(View.GONE);
        }
        //如果对方关注你才显示电话,否则显示提示文字
        if (card.getShowMobile() == 1 || isMyCard || showPhone||card.getType()==2) {
            SpannableString phoneNumber = new SpannableString(card.getMobile());
            // The span covers the whole number and draws it blue and underlined.
            phoneNumber.setSpan(new ClickableSpan() {//添加列单击事件
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(Color.BLUE);
                    ds.setUnderlineText(true);
                }

                @Override
                public void onClick(View widget) {
                    MobclickAgent.onEvent(getContext(), "gr_ddh");
                    CallPhoneDialogFragment dialog = new CallPhoneDialogFragment();
                    Bundle args = new Bundle();
                    // Service cards pass no "phone" argument, so the dialog receives an empty
                    // bundle.
                    if(card.getType() != 2) {
                        args.putString("phone", card.getMobile());
                    }
                    dialog.setArguments(args);
                    dialog.show(getChildFragmentManager(), "CallPhone");
                }
            }, 0, phoneNumber.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // A highlight colour of 0 is fully transparent, so tapping the number leaves no
            // coloured background.
            mobileText.setHighlightColor(0);//去点击高亮背景
            mobileText.setText(phoneNumber);

            mobileText.setMovementMethod(LinkMovementMethod.getInstance());//语句可让TextView中的超链接可以为有效的“可点击”状态

        } else {
            // This branch shows only underlined tip text. It has no click span and no movement
            // method, so tapping it does nothing here.
            SpannableString tip = new SpannableString("只有对方关注你后能查看手机");
            tip.setSpan(new UnderlineSpan(), 0, tip.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mobileText.setText(tip);
        }
        //true为自己的名片,false为其他人的名片, 根据是否已经关注对方, 设置图标与文本
        if (isMyCard) {
            // handleEditClick matches on these exact string resources. Changing the text set here
            // changes which action a tap triggers.
            ivEdit.setImageResource(R.drawable.business_edit);
            editText.setText(getString(R.string.business_card_edit));
        } else {
            // Card types other than -1, 1 and 2 leave both buttons as the layout defines them.
            switch (card.getType()) {
                case -1://查看名片
                case 1://查看个人名片
                    // Follow state 0 offers "follow" and 1 offers "cancel follow". Any other value
                    // hides the button.
                    if (card.getCardOwnerIsMyFallow() == 0) {
                        ivEdit.setImageResource(R.drawable.fallow);
                        editText.setText(getString(R.string.business_card_follow));
                    } else if (card.getCardOwnerIsMyFallow() == 1) {
                        ivEdit.setImageResource(R.drawable.cancel_fallow);
                        editText.setText(getString(R.string.business_card_cancel_follow));
                    } else {
                        lineEdit.setVisibility(View.GONE);
                    }
                    lineMsg.setVisibility(View.VISIBLE);
                    break;
                case 2://查看服务号名片
                    tvMsg.setText("查看消息");
                    ivMsg.setImageResource(R.drawable.search_msg);
                    lineEdit.setVisibility(View.GONE);
                    lineMsg.setVisibility(View.VISIBLE);
                    break;
            }

        }

        // With zero circles the row is hidden, but the count is still written below.
        if (card.getCircleCount() == 0) {
            lineCircle.setVisibility(View.GONE);
        }

        circleCount.setText(card.getCircleCount() + "");
        if (!TextUtils.isEmpty(card.getCirclePicUrl())) {
            // The URL string is comma-separated, so "a.jpg,b.jpg" gives two grid items. The
            // fixed-size Arrays.asList result is copied into a resizable ArrayList.
            gvCircle.setAdapter(new BusinessCircleAdapter(getActivity(), new ArrayList<>(Arrays.asList(card.getCirclePicUrl().split(",")))));
        }
        isVerify.setVisibility(card.getVerifyStatus() == 1 ? View.VISIBLE : View.GONE);
        // Kept for onClick, which opens the portrait in the image viewer.
        portraitUrl = card.getPortraitUrl();
        // The default head image shows until the portrait loads. dontAnimate skips the fade into
        // the round image view.
        Glide.with(this).load(card.getPortraitUrl()).placeholder(R.drawable.head_default).dontAnimate().into(headImage);
        if (RongIM.getInstance() != null) {
            // Refreshes the RongIM user cache with this card's id, name and portrait, so chat
            // screens show them. A null portrait URL is passed as a null Uri.
            RongIM.getInstance().refreshUserInfoCache(new UserInfo(card.getUserId() + "", card.getName(), card.getPortraitUrl() == null ? null : Uri.parse(card.getPortraitUrl())));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // A portrait tap with a known URL opens the image viewer at index 0. This check comes
        // before the login check, so it works without logging in.
        if (!TextUtils.isEmpty(portraitUrl) && v.getId() == R.id.head) {
            MobclickAgent.onEvent(getContext(), "gr_tx");
            ArrayList<String> urls = new ArrayList<>();
            urls.add(portraitUrl);
            Intent intent = new Intent(getActivity(), SelectImagePagerActivity.class);
            intent.putExtra("image_urls", urls);
            intent.putExtra("image_index", 0);
            startActivity(intent);
            getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            // Every other tap needs a login. Logged-out users are sent to the login screen with
            // request code 0.
            if (!ApplicationController.isLoggedIn()) {
                startActivityForResult(newIntent(LoginOrRegisterActivity.class), 0);
            } else {
                switch (v.getId()) {
                    case R.id.line_edit://编辑和关注
                        handleEditClick();
                        break;
                    case R.id.line_msg://发送消息
                        Intent intent = new Intent();
                        Uri.Builder builder = Uri.parse("rong://" + getActivity().getPackageName())//RongYun融云消息
                                .buildUpon();
                        builder.appendPath("conversation").appendPath(RongPushClient.ConversationType.PRIVATE.getName())
                                .appendQueryParameter("targetId", userId + "").appendQueryParameter("title", nameText.getText().toString());
                        intent.setData(builder.build());
                        startActivity(intent);
                        break;
                    case R.id.line_circle://我的圈子
                        // A userId of -1 is sent to the circle screen as owner id 0.
                        startActivity(newIntent(MyCircleActivity.class).putExtra("ownerId", userId == -1 ? 0 : userId).putExtra("isMyCard", isMyCard));
                        break;
                }
            }
        }

    }

    /**
     * 编辑和关注按钮点击
     */
    private void handleEditClick() {
        // The action is chosen from the button's current text, which bindData and the follow
        // callbacks set. Text that matches none of the three strings does nothing.
        String text = editText.getText().toString();
        if (text.equals(getString(R.string.business_card_edit))) {
            MobclickAgent.onEvent(getContext(), "wd_grmp_xg");
            // Opens the card editor with request code 1.
            startActivityForResult(newIntent(BusinessCardEditActivity.class), 1);
        } else if (text.equals(getString(R.string.business_card_cancel_follow))) {
            cancelFollowUser();
        } else if (text.equals(getString(R.string.business_card_follow))) {
            followUser();
        }
    }

    /**
     * 进行关注用户
     */
    private void followUser() {
        MobclickAgent.onEvent(getContext(), "grmp_gz");
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("oauthToken", ApplicationController.getUserInfo().getOauthToken());
        // The card owner's id, taken from the fragment arguments, is the user being followed.
        params.put("beFollowId", userId + "");
        VolleyHelper.request(ApiConfig.ApiPath.follow.getUrl(), params, new VolleyHelper.ResponseCallback<BaseBean>() {
            @Override
            public void onSuccess(BaseBean responseJson) {
                // On success the button switches to "cancel follow", so the next tap goes to
                // cancelFollowUser. The progress dialog is dismissed on both success and error.
                ivEdit.setImageResource(R.drawable.cancel_fallow);
                editText.setText(getString(R.string.business_card_cancel_follow));
                showToast(getString(R.string.business_card_follow_success));
                dismissProgressDialog();
            }

            @Override
            public void onError(String code, String message) {
                // On error the server's message is shown and the button keeps its previous state.
                showToast(message);
                dismissProgressDialog();
            }
        }, this);
    }

    /**
     * 取消关注用户
     */
    private void cancelFollowUser() {
        MobclickAgent.onEvent(getContext(), "gr_qxgz");
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("oauthToken", ApplicationController.getUserInfo().getOauthToken());
        params.put("beFollowId", userId + "");
        VolleyHelper.request(ApiConfig.ApiPath.cancelFollow.getUrl(), params, new VolleyHelper.ResponseCallback<BaseBean>() {
            @Override
            public void onSuccess(BaseBean responseJson) {
                // On success the button switches back to "follow", so the next tap goes to
                // followUser.
                ivEdit.setImageResource(R.drawable.fallow);
                editText.setText(getString(R.string.business_card_follow));
                showToast(getString(R.string.business_card_cancel_follow_success));
                dismissProgressDialog();
            }

            @Override
            public void onError(String code, String message) {
                showToast(message);
                dismissProgressDialog();
            }
        }, this);
    }

    @Override
    public void onDestroy() {
        // Records the leave event with analytics before the fragment is torn down.
        MobclickAgent.onEvent(getContext(), "gr_back");
        super.onDestroy();
    }
}
