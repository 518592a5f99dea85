package com.sylalio.kdw.component;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Request addresses of the backend and the platforms offered when sharing.
 */
public class ApiConfig {

    /**
     * The backend address comes from the system property "kdw.api.base" and is read on every
     * call, so it can be set before any request is made. It must end with "/".
     */
    private static final String BASE_URL_PROPERTY = "kdw.api.base";
    private static final String DEFAULT_BASE_URL = "http://127.0.0.1:8080/";

    /**
     * Platforms shown on the share board, in this order.
     */
    public static SHARE_MEDIA[] shareMediaList = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE};

    private static String getBaseUrl() {
        return System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
    }

    /**
     * A page of the backend that the app opens in its web screen; the path may carry a query.
     */
    public static String getPageUrl(String path) {
        return getBaseUrl() + path;
    }

    /**
     * One constant per endpoint; the path is the constant's name. pubishComment (order replies)
     * and publishComment (circle comments) are two different endpoints.
     */
    public enum ApiPath {
        aboutUs, acceptOrder, addOrder, addParty, attendParty, bannerPicList, baseInfo,
        cancelAttendParty, cancelDiscussOrder, cancelFollow, cancelOrder, cancelParty,
        changePassword, checkRegister, cityCircleList, commentList, countryCircleList, dealOrder,
        deleteCircle, deleteCircleComment, deleteComment, deleteOrder, discussOrder, follow,
        indexData, invitedRewardInfo, isMessageNotify, isMyAccountWithdraw, isSmsMessageNotifyInfo,
        isUpdateOrderAcceptDetail, likeCircle, login, logout, messageNotifyInfo, myAcceptOrder,
        myAccount, myAccountDetail, myAccountIsRealName, myAccountIsRefund, myAccountRealName,
        myAccountRefund, myAccountWithdraw, myAccountWithdrawCaptcha, myAccountWithdrawInfo,
        myAttendParty, myCircleList, myFans, myFollow, myInvite, myMessage, myOrderAcceptDetail,
        myParty, mySupplyOrder, newAcceptOrder, newCircle, newMessageNotify, newParty,
        orderAcceptDetail, orderAcceptList, orderDetail, orderList, partyDetail, partyList,
        personalCard, personalInfo, personalInfoUpd, pubishComment, publishCircle, publishComment,
        receptionAcceptOrder, removeAcceptOrder, submitFeedback, updateAcceptOrder, updateOrder,
        updateParty, uploadPortrait, userCircleList, userList,
        // 注册、找回密码、充值
        sendCaptcha, register, resetPassword, recharge;

        public String getUrl() {
            return getBaseUrl() + name();
        }
    }
}
