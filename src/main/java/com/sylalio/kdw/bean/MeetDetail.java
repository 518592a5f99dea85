/*
 * Full record of one party. It extends BaseBean, so ret and msg arrive in the same object.
 * Compared with MeetItem, it adds the city id, the content, the creator id, flags that depend on
 * the viewer, and the attendee list. It has no party id field and no setters, so every value stays
 * as received.
 */
package com.sylalio.kdw.bean;

import java.util.List;

/**
 * 聚会详情
 */
public class MeetDetail extends BaseBean {

    private static final long serialVersionUID = -3196725921109904760L;

    private String title;               //标题
    private int type;                   //聚会类型
    /**
     * city is a numeric id and cityName the text for it; this class keeps both as given and never
     * derives one from the other.
     */
    private int city;                   //城市id
    private String cityName;            //城市名称
    private String place;               //地点
    private long startTime;             //开始时间
    private String content;             //内容
    private int status;                 //0已取消
    private int creator;                //发起人id
    private String realName;            //发起人姓名
    private String companyName;         //发起人公司
    private String portraitUrl;         //发起人头像
    private int verifyStatus;           //0未验证，1已验证，2未通过
    private int isTop;                  //是否置顶
    private int isSponsored;            //是否赞助
    /**
     * isMyParty, isMyAttendParty and isFinish are ints rather than booleans, so callers compare
     * them with numbers; the first two describe the requesting user.
     */
    private int isMyParty;              //是否我发起的
    private int isMyAttendParty;        //是否已参加
    private int isFinish;               //是否已结束
    private List<MeetDetailUser> partyUserList; //参加人员

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public int getCity() {
        return city;
    }

    public String getCityName() {
        return cityName;
    }

    public String getPlace() {
        return place;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getContent() {
        return content;
    }

    public int getStatus() {
        return status;
    }

    public int getCreator() {
        return creator;
    }

    public String getRealName() {
        return realName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public int getVerifyStatus() {
        return verifyStatus;
    }

    public int getIsTop() {
        return isTop;
    }

    public int getIsSponsored() {
        return isSponsored;
    }

    public int getIsMyParty() {
        return isMyParty;
    }

    public int getIsMyAttendParty() {
        return isMyAttendParty;
    }

    public int getIsFinish() {
        return isFinish;
    }

    /**
     * Returns the stored list itself, so edits by the caller change this object; it is null if
     * never filled.
     */
    public List<MeetDetailUser> getPartyUserList() {
        return partyUserList;
    }
}
