/*
 * Holds a user's personal card: portrait, id, name, gender, age, contact, career years, residence
 * and home locations by id and by name, company details, signature, visibility and edit flags,
 * circle data, type, verification status, and follow and order counts. Each field is a plain value
 * with a getter and usually a setter, and no method checks the ranges noted beside the fields.
 * Location ids and their name strings are stored separately, so setting one does not update the
 * other.
 */
package com.sylalio.kdw.bean;

/**
 * 个人名片
 */
public class PersonalCard extends BaseBean {

    private String portraitUrl;     //头像地址
    private int userId;             //用户id
    private String name;            //姓名
    /**
     * Only 0 and 1 are named, but setGender stores any int, and an unset card reads 0, which is
     * the male value.
     */
    private int gender;             //性别（0，男；1，女。）
    /**
     * The 15-65 range is only a convention, because setAge stores any int.
     */
    private int age;                //年龄(15-65岁)
    /**
     * Stored whatever showMobile says; hiding the number is left to whoever reads that flag.
     */
    private String mobile;          //电话
    /**
     * The 0-50 range is not enforced by setCareerYears.
     */
    private int careerYears;        //从业年限(0-50年)
    /**
     * A numeric code whose readable name lives in residenceProvinceName and must be set
     * separately.
     */
    private int residenceProvince;  //居住地省份
    private int residenceCity;      //居住地城市
    private int homeProvince;       //家乡省份
    private int homeCity;           //家乡城市
    private String companyName;     //公司名称
    private String companyAddress;  //公司地址
    private int companyType;        //公司类型
    private String majorBusiness;     //主营业务
    private String signature;       //个性签名
    /**
     * An int flag rather than a boolean, and it reads 0 on a fresh instance.
     */
    private int showMobile;     //是否显示手机号
    /**
     * An int permission flag that reads 0 on a fresh instance; nothing here ties it to the viewer.
     */
    private int editable;          //是否有编辑权

    /**
     * A count that defaults to 0, while circlePicUrl stays null until it is set.
     */
    private int circleCount;        //我的圈子数量
    private String circlePicUrl;     //我的圈子图片url
    // 公司职务
    private int companyPosition;
    private String companyPositionName;
    /**
     * Starts at -1 rather than 0, so a card whose type was never set can be told apart from a name
     * card (0) or an industry contact (1).
     */
    private int type = -1;   //0名片；1行业人脉。
    // 0未验证，1已验证，2未通过
    private int verifyStatus;
    // 我的关注人员
    private int myFansCount;
    // 关注该用户
    private int cardOwnerIsMyFallow;
    // 其他信息
    // 已接收订单
    private  int  acceptCount;
    // 已发布订单
    private int   orderCount;

    /**
     * Display names paired with the numeric location ids above; they are not derived from those
     * ids here.
     */
    private String homeCityName;
    private String residenceProvinceName;
    private String residenceCityName;
    private String homeProvinceName;

    public String getHomeCityName() {
        return homeCityName;
    }

    public void setHomeCityName(String homeCityName) {
        this.homeCityName = homeCityName;
    }

    public String getResidenceProvinceName() {
        return residenceProvinceName;
    }

    public void setResidenceProvinceName(String residenceProvinceName) {
        this.residenceProvinceName = residenceProvinceName;
    }

    public String getResidenceCityName() {
        return residenceCityName;
    }

    public void setResidenceCityName(String residenceCityName) {
        this.residenceCityName = residenceCityName;
    }

    public String getHomeProvinceName() {
        return homeProvinceName;
    }

    public void setHomeProvinceName(String homeProvinceName) {
        this.homeProvinceName = homeProvinceName;
    }

    /**
     * Returns, as an int, the flag for whether the viewer follows this card's owner.
     */
    public int getCardOwnerIsMyFallow() {
        return cardOwnerIsMyFallow;
    }

    public void setCardOwnerIsMyFallow(int cardOwnerIsMyFallow) {
        this.cardOwnerIsMyFallow = cardOwnerIsMyFallow;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getCareerYears() {
        return careerYears;
    }

    public void setCareerYears(int careerYears) {
        this.careerYears = careerYears;
    }

    public int getResidenceProvince() {
        return residenceProvince;
    }

    public void setResidenceProvince(int residenceProvince) {
        this.residenceProvince = residenceProvince;
    }

    public int getResidenceCity() {
        return residenceCity;
    }

    public void setResidenceCity(int residenceCity) {
        this.residenceCity = residenceCity;
    }

    public int getHomeProvince() {
        return homeProvince;
    }

    public void setHomeProvince(int homeProvince) {
        this.homeProvince = homeProvince;
    }

    public int getHomeCity() {
        return homeCity;
    }

    public void setHomeCity(int homeCity) {
        this.homeCity = homeCity;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCompanyAddress() {
        return companyAddress;
    }

    public void setCompanyAddress(String companyAddress) {
        this.companyAddress = companyAddress;
    }

    public int getCompanyType() {
        return companyType;
    }

    public void setCompanyType(int companyType) {
        this.companyType = companyType;
    }

    public String getMajorBusiness() {
        return majorBusiness;
    }

    public void setMajorBusiness(String majorBusiness) {
        this.majorBusiness = majorBusiness;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getShowMobile() {
        return showMobile;
    }

    public void setShowMobile(int showMobile) {
        this.showMobile = showMobile;
    }

    public int getEditable() {
        return editable;
    }

    public void setEditable(int editable) {
        this.editable = editable;
    }

    public int getCircleCount() {
        return circleCount;
    }

    public void setCircleCount(int circleCount) {
        this.circleCount = circleCount;
    }

    public String getCirclePicUrl() {
        return circlePicUrl;
    }

    public void setCirclePicUrl(String circlePicUrl) {
        this.circlePicUrl = circlePicUrl;
    }

    /**
     * Read-only here: no setter exists for the code, and companyPositionName is set independently
     * of it.
     */
    public int getCompanyPosition() {
        return companyPosition;
    }

    public String getCompanyPositionName() {
        return companyPositionName;
    }

    public void setCompanyPositionName(String companyPositionName) {
        this.companyPositionName = companyPositionName;
    }

    public int getType() {
        return type;
    }

    /**
     * Overwrites the -1 default; passing -1 again marks the card's type as unset.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns 0, 1 or 2 as the field note describes, but 0 is also the value of an instance where
     * it was never set, so unverified and unset look alike.
     */
    public int getVerifyStatus() {
        return verifyStatus;
    }

    public void setVerifyStatus(int verifyStatus) {
        this.verifyStatus = verifyStatus;
    }

    public int getMyFansCount() {
        return myFansCount;
    }

    public void setMyFansCount(int myFansCount) {
        this.myFansCount = myFansCount;
    }

    /**
     * orderCount counts published orders and acceptCount counts accepted ones; both are
     * independent plain ints.
     */
    public int getOrderCount() {
        return orderCount;
    }

    public void setOrderCount(int orderCount) {
        this.orderCount = orderCount;
    }

    public int getAcceptCount() {
        return acceptCount;
    }

    public void setAcceptCount(int acceptCount) {
        this.acceptCount = acceptCount;
    }
}
