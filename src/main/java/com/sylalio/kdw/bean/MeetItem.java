/*
 * Summary row for one party in a list: id, title, type, place, start time, status and organizer
 * details. Its only setter is setStatus, so a listed party's status, for example 0 after
 * cancellation, can be updated in place while every other field keeps its received value.
 */
package com.sylalio.kdw.bean;

/**
 * 聚会条目
 */
public class MeetItem extends BaseBean {

    private static final long serialVersionUID = 631200871636111610L;

    /**
     * The event classes MyMeetReleaseEvent and MyMeeJoinEvent also carry an int partyId of the
     * same kind.
     */
    private int partyId;                //聚会id
    private String title;               //标题
    private int type;                   //聚会类型
    private String cityName;            //城市名称
    private String place;               //地点
    private long startTime;             //开始时间
    private int status;                 //0已取消
    private String realName;            //发起人姓名
    private String companyName;         //发起人公司
    private String portraitUrl;         //发起人头像
    private int verifyStatus;           //0未验证，1已验证，2未通过
    private int isTop;                  //是否置顶
    private int isSponsored;            //是否赞助

    public int getPartyId() {
        return partyId;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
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

    public int getStatus() {
        return status;
    }

    /**
     * Changes only the status; title, time and organizer fields remain as received.
     */
    public void setStatus(int status) {
        this.status = status;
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
}
