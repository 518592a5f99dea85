// Stands in for the app's HTTP backend: the backend stand-in's in-memory data (accounts, orders,
// acceptances, circles, meets, follows, messages, wallet) and one handler per API name, grouped by area.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.sqlite.SQLiteConfig;
import org.sqlite.SQLiteDataSource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class State {

    static final double WITHDRAW_FEE = 2.0;
    static final int ORDER_DAILY_LIMIT = 5;
    static final int ACCEPT_DAILY_LIMIT = 10;
    static final String SERVICE_PHONE = "400-000-0000";
    /** The stand-in's one reward rule: each user who registers with an invitation code earns its owner this amount. */
    static final double INVITE_REWARD = 10.0;

    // ---- model ----

    public static final class User {
        public int id, invitedBy, realStatus = 3399, notifyStatus = 1, smsStatus;
        public String mobile, salt, passwordHash, token, refreshToken = "", rongyunToken = "", inviteCode;
        public String portraitUrl = "", realName = "", auditRemark = "";
        public long createTime, realTime, auditTime;
        public double avail, frozen;
        /** Business card fields as personalInfoUpd sends them (CARD). */
        public final Map<String, String> card = new HashMap<>();
        /** Notification follow sets by type (3600 city ids, 3601 order types, 3602 meet types, 3603 circle types), csv. */
        public final Map<String, String> follow = new HashMap<>();
        public final List<String> realPics = new ArrayList<>();
    }

    public static final class Order {
        public int id, creator, status = 101, viewNum;
        public long createTime;
        public double price;
        public String cancelVal = "", contactingUserName = "";
        /** Form fields as addOrder/updateOrder send them (ORDER plus the type's detail fields). */
        public Map<String, String> f;
        /** Pictures: {id, url}. */
        public final List<String[]> pics = new ArrayList<>();
    }

    public static final class Accept {
        public int id, orderId, acceptorId, status = 201, readStatus, refStatus = 3399;
        public long createTime, refTime;
        public boolean paid;
        public String refRemark = "", auditRemark = "";
        /** Quote fields as acceptOrder/updateAcceptOrder send them (QUOTE plus isdata). */
        public Map<String, String> f;
    }

    public static final class Comment {
        public int id, orderId, userId, replyTo;
        public long createTime;
        public boolean anonymous;
        public String comment;
    }

    public static final class Circle {
        public int id, userId, type, subclassType;
        public long createTime;
        public String comment;
        public final List<String> pics = new ArrayList<>();
        /** Likers' user ids, newest first. */
        public final List<Integer> likes = new ArrayList<>();
        /** Comments {id, userId, text}, oldest first. */
        public final List<Object[]> comments = new ArrayList<>();
    }

    public static final class Party {
        public int id, creator, type, city, status = 1;
        public long startTime, createTime;
        public String title, place, content;
        /** Attendees' user ids, newest first. */
        public final List<Integer> users = new ArrayList<>();
    }

    public static final class Message {
        public int id, userId, businessType, businessId, readFlag;
        public long time;
        public String title, content;
    }

    /** A row of the account statement. */
    public static final class Entry {
        public int userId;
        public long time;
        public String title, amount, surplus, detail;
    }

    /** An invitation reward: the inviter's, for the invitee's registration. */
    public static final class Reward {
        public int userId;
        public long time;
        public double amount;
        public String title, mobile;
    }

    // ---- data ----

    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Map<Integer, Order> orders = new LinkedHashMap<>();
    public final Map<Integer, Accept> accepts = new LinkedHashMap<>();
    public final Map<Integer, Comment> comments = new LinkedHashMap<>();
    public final Map<Integer, Circle> circles = new LinkedHashMap<>();
    public final Map<Integer, Party> parties = new LinkedHashMap<>();
    public final Map<Integer, Message> messages = new LinkedHashMap<>();
    /** {follower, followee}, oldest first. */
    public final List<int[]> follows = new ArrayList<>();
    public final List<Entry> entries = new ArrayList<>();
    public final List<Reward> rewards = new ArrayList<>();
    /** {userId, content, contact}. */
    public final List<String[]> feedback = new ArrayList<>();
    public final List<JsonObject> banners = new ArrayList<>();
    /** The last SMS code sent to each mobile (register, reset password, withdraw). */
    public final Map<String, String> lastSms = new HashMap<>();
    public int updateVersionCode = 22;
    public String updateVersionName = "3.1.1", updateNotes = "";
    public boolean updateForce;

    private final Map<String, User> tokens = new HashMap<>();
    private final Set<String> replacedTokens = new HashSet<>();
    /** Pending SMS codes by purpose + mobile ("1" register, "2" reset password, "w" withdraw). */
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Map<Integer, String> areaNames = new HashMap<>();
    /** The app's option arrays ("label^code" items) by name: code -> label. */
    private final Map<String, Map<String, String>> arrays = new HashMap<>();
    private final Map<String, Api> apis = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int seq;

    interface Api {
        JsonObject call(Req r);
    }

    static final class ApiError extends RuntimeException {
        final String ret;

        ApiError(String ret, String msg) {
            super(msg);
            this.ret = ret;
        }
    }

    // ---- field lists: "key|type|title|format"; type i = int (-1 unset), d = number (-1 unset), s = text;
    // format: unit, @array (option labels), ~typeKey (amount typed 2900 %/2901 元/2902 代收全返/2999 无) ----

    static final String[] ORDER = {"type|i", "province|i", "city|i", "amount|d", "period|i", "identity|i", "age|i",
            "gender|i", "marriage|i", "asset|s", "socialSecurity|i", "providentFund|i", "hasOverdue|i", "hasOverdueNow|i",
            "totalOverdueNum|i", "serialOverdueNum|i", "cashFlow|d", "debtDetail|s", "loanPurpose|i",
            "repaymentSource|i", "orderDesc|s", "anonymousFlag|i"};
    static final String[] HOUSE = {"collateralType|i|抵押物类型|@release_order_house_type",
            "collateralStatus|i|房产状态|@release_order_house_status", "collateralArea|d|面积|平方米",
            "marketPrice|d|市场价|万", "collateralAdd|s|房产地址|", "isCollateral|i|已抵押|@has_no",
            "pledgeeMan|s|抵押权人|@release_order_pledgee_man", "pledgeAmount|d|抵押金额|万", "spareHous|i|备用房|@has_no",
            "spareAddress|s|备用房地址|", "isNotarization|i|可公证|@yes_no", "isInspection|i|可上门|@yes_no",
            "address|s|上门方式|@release_order_house_inspection_type", "isMortgageProperty|i|按揭房|@yes_no",
            "isUnilateral|i|单方产权|@yes_no"};
    static final String[] CAR = {"carNumberArea|s|车牌所在地|@release_order_car_number_area", "carType|s|车型|",
            "carOld|i|车龄|年", "kmNumber|i|行驶里程|公里", "isCollateral|i|已抵押|@yes_no",
            "carStatus|i|车辆状态|@release_order_car_number_status", "loanAmount|d|贷款金额|万", "marketPrice|d|市场价|万"};
    static final String[] CREDIT = {"isDataCommit|s|资料提交|@release_order_credit_commit_type",
            "isSignContract|s|签约方式|@release_order_credit_commit_type", "isOnsiteInspection|i|可上门|@yes_no",
            "address|s|上门方式|@release_order_house_inspection_type"};
    static final String[] PAD = {"isBankApproved|i|银行已审批|@yes_no", "isCompanyApproved|i|公司已审批|@yes_no"};
    static final String[] QUOTE = {"amount|d|贷款金额|万", "period|i|贷款期限|个月", "lendingPeriod|i|放款周期|天",
            "repaymentType|i|还款方式|@repayment_type", "loanRatio|d|贷款成数|%", "rebateType|i||",
            "rebate|d|返点|~rebateType", "chargeServiceType|i||", "chargeService|d|服务费|~chargeServiceType",
            "otherCharge|d|其他费用|元", "productName|s|产品名称|", "commitDataList|s|所需材料|", "creditDemand|s|征信要求|",
            "isCollateral|i|需抵押|@yes_no", "isNotarization|i|需公证|@yes_no", "isMortgageProperty|i|接受按揭房|@yes_no",
            "isUnilateral|i|接受单方产权|@yes_no", "isDataCommit|s|资料提交|@release_order_credit_commit_type",
            "isSignContract|s|签约方式|@release_order_credit_commit_type", "isOnsiteInspection|i|需上门|@yes_no",
            "address|s|上门方式|@release_order_house_inspection_type", "isCarCollateral|i|需押车|@yes_no",
            "carStatus|s|车辆状态|@release_order_car_number_status", "GPSCharge|d|GPS费用|元", "parkingFee|d|停车费|元",
            "remark|s||"};
    static final String[] CARD = {"realName|s", "gender|i", "age|i", "careerYears|i", "residenceProvince|i",
            "residenceCity|i", "homeProvince|i", "homeCity|i", "companyName|s", "companyAddress|s", "companyType|i",
            "companyPosition|i", "majorBusiness|s", "signature|s", "showMobile|i"};
    /** Extra items an acceptor may ask the order's owner for (code^title). */
    static final String[] EXTRAS = {"3701^征信报告", "3702^银行流水", "3703^收入证明", "3704^资产证明", "3705^营业执照"};
    static final Map<String, String> CANCEL_REASONS = new HashMap<>();

    static {
        CANCEL_REASONS.put("1501", "已经不需要钱了");
        CANCEL_REASONS.put("1502", "在其他平台做好了");
        CANCEL_REASONS.put("1503", "长时间没人接单");
        CANCEL_REASONS.put("1504", "甩单测试闹着玩的");
    }

    State(String dbPath, String resDir) {
        loadAreas(dbPath);
        loadArrays(resDir);
        // A. account and session
        apis.put("sendCaptcha", this::sendCaptcha);
        apis.put("checkRegister", r -> {
            if (byMobile(r.s("mobile")) != null) throw err("020101", "该手机号已注册");
            return obj();
        });
        apis.put("register", this::register);
        apis.put("login", this::login);
        apis.put("logout", r -> {
            User u = me(r);
            tokens.remove(u.token);
            u.token = null;
            return obj();
        });
        apis.put("changePassword", this::changePassword);
        apis.put("resetPassword", this::resetPassword);
        // B. home
        apis.put("indexData", this::indexData);
        apis.put("bannerPicList", r -> obj("bannerPicList", banners));
        // C. orders
        apis.put("orderList", this::orderList);
        apis.put("orderDetail", this::orderDetail);
        apis.put("addOrder", r -> saveOrder(r, null));
        apis.put("updateOrder", r -> saveOrder(r, myOrder(r)));
        apis.put("cancelOrder", this::cancelOrder);
        apis.put("deleteOrder", this::deleteOrder);
        apis.put("newAcceptOrder", r -> {
            User u = me(r);
            checkAccept(u, order(r.i("orderId", -1)));
            return meetUser(u);
        });
        apis.put("receptionAcceptOrder", this::receptionAcceptOrder);
        apis.put("acceptOrder", this::acceptOrder);
        apis.put("myOrderAcceptDetail", r -> applyOrder(myAccept(r, "orderAcceptId")));
        apis.put("updateAcceptOrder", this::updateAcceptOrder);
        apis.put("isUpdateOrderAcceptDetail", r -> {
            checkQuoteOpen(myAccept(r, "acceptOrderId"));
            return obj();
        });
        apis.put("removeAcceptOrder", this::removeAcceptOrder);
        apis.put("orderAcceptList", this::orderAcceptList);
        apis.put("orderAcceptDetail", this::orderAcceptDetail);
        apis.put("discussOrder", r -> negotiate(r, 202));
        apis.put("cancelDiscussOrder", r -> negotiate(r, 201));
        apis.put("dealOrder", r -> negotiate(r, 203));
        apis.put("commentList", this::commentList);
        apis.put("pubishComment", this::publishOrderComment);
        apis.put("deleteComment", this::deleteOrderComment);
        apis.put("mySupplyOrder", r -> {
            User u = me(r);
            return obj("mySupplyOrder", arr(page(newest(orders.values(),
                    o -> o.creator == u.id && o.status != 104), r), this::orderItem));
        });
        apis.put("myAcceptOrder", this::myAcceptOrder);
        apis.put("myAccountIsRefund", r -> {
            Accept a = myAccept(r, "orderAcceptId");
            return obj("refStatus", a.refStatus, "createTime", a.refTime, "auditRemark", a.auditRemark);
        });
        apis.put("myAccountRefund", this::refund);
        // D. circles
        apis.put("countryCircleList", r -> circleList(r, "countryCircleList", viewer(r), c -> true));
        apis.put("cityCircleList", this::cityCircleList);
        apis.put("myCircleList", r -> {
            User u = me(r);
            return circleList(r, "myCircleList", u, c -> c.userId == u.id);
        });
        apis.put("userCircleList", r -> {
            int owner = r.i("ownerId", -1);
            return circleList(r, "userCircleList", viewer(r), c -> c.userId == owner);
        });
        apis.put("newCircle", r -> meetUser(completeCard(me(r))));
        apis.put("publishCircle", this::publishCircle);
        apis.put("likeCircle", this::likeCircle);
        apis.put("deleteCircle", r -> {
            User u = me(r);
            Circle c = circle(r.i("circleId", -1));
            if (c.userId != u.id) throw err("1", "只能删除自己的动态");
            circles.remove(c.id);
            return obj();
        });
        apis.put("publishComment", this::publishCircleComment);
        apis.put("deleteCircleComment", this::deleteCircleComment);
        // E. meets
        apis.put("partyList", this::partyList);
        apis.put("partyDetail", this::partyDetail);
        apis.put("newParty", r -> meetUser(completeCard(me(r))));
        apis.put("addParty", r -> saveParty(r, null));
        apis.put("updateParty", r -> saveParty(r, myParty(r)));
        apis.put("cancelParty", this::cancelParty);
        apis.put("attendParty", this::attendParty);
        apis.put("cancelAttendParty", this::cancelAttendParty);
        apis.put("myParty", r -> {
            User u = me(r);
            return obj("myParty", arr(page(newest(parties.values(), p -> p.creator == u.id), r), this::meetItem));
        });
        apis.put("myAttendParty", r -> {
            User u = me(r);
            return obj("myAttendParty", arr(page(newest(parties.values(), p -> p.users.contains(u.id)), r),
                    this::meetItem));
        });
        // F. people
        apis.put("personalCard", this::personalCard);
        apis.put("follow", this::follow);
        apis.put("cancelFollow", r -> {
            User u = me(r);
            int other = r.i("beFollowId", -1);
            if (!follows.removeIf(f -> f[0] == u.id && f[1] == other)) throw err("1", "尚未关注该用户");
            return obj();
        });
        apis.put("myFollow", r -> relations(r, true));
        apis.put("myFans", r -> relations(r, false));
        apis.put("personalInfo", this::personalInfo);
        apis.put("personalInfoUpd", this::personalInfoUpd);
        apis.put("uploadPortrait", r -> {
            User u = me(r);
            if (r.s("portrait").isEmpty()) throw err("1", "请选择头像图片");
            u.portraitUrl = saveImage(r, r.s("portrait"));
            return obj("portraitUrl", u.portraitUrl);
        });
        apis.put("userList", this::userList);
        // G. messages and notification settings
        apis.put("myMessage", this::myMessage);
        apis.put("messageNotifyInfo", r -> notifyInfo(me(r)));
        apis.put("isSmsMessageNotifyInfo", r -> notifyInfo(me(r)));
        apis.put("isMessageNotify", r -> {
            me(r).notifyStatus = r.i("messageStatus", 1) == 1 ? 1 : 0;
            return obj();
        });
        apis.put("newMessageNotify", r -> {
            User u = me(r);
            String type = r.s("type");
            if (!Arrays.asList("3600", "3601", "3602", "3603").contains(type)) throw err("1", "关注类型不正确");
            u.follow.put(type, r.s("followObj"));
            return obj();
        });
        // H. account, wallet, verification, invitations
        apis.put("baseInfo", this::baseInfo);
        apis.put("myAccount", r -> {
            User u = me(r);
            return obj("totalAmount", u.avail + u.frozen, "availAmount", u.avail, "freeAmount", u.frozen);
        });
        apis.put("recharge", r -> {
            me(r);
            throw err("090001", "支付服务未开通，充值未完成");
        });
        apis.put("isMyAccountWithdraw", r -> {
            checkRealName(me(r));
            return obj();
        });
        apis.put("myAccountWithdrawInfo", r -> {
            User u = me(r);
            return obj("availAmount", u.avail, "serviceCharge", WITHDRAW_FEE, "realName", u.realName);
        });
        apis.put("myAccountWithdrawCaptcha", r -> {
            sendSms("w", me(r).mobile);
            return obj();
        });
        apis.put("myAccountWithdraw", this::withdraw);
        apis.put("myAccountDetail", this::accountDetail);
        apis.put("myAccountIsRealName", r -> {
            User u = me(r);
            return obj("realStatus", u.realStatus, "createTime", u.realTime, "auditRemark", u.auditRemark,
                    "auditTime", u.auditTime);
        });
        apis.put("myAccountRealName", this::realName);
        apis.put("myInvite", r -> {
            User u = me(r);
            return obj("inviteList", arr(page(newest(users.values(), x -> x.invitedBy == u.id), r),
                    x -> obj("userId", x.id, "name", shown(x), "createTime", x.createTime)));
        });
        apis.put("invitedRewardInfo", r -> {
            User u = me(r);
            List<Reward> mine = newest(rewards, w -> w.userId == u.id);
            return obj("invitedRewardList", arr(page(mine, r), w -> obj("titleName", w.title, "amount", money(w.amount),
                    "mobile", w.mobile, "createTime", w.time)), "totalAmount", mine.stream().mapToDouble(w -> w.amount).sum());
        });
        // I. misc
        apis.put("submitFeedback", r -> {
            User u = me(r);
            if (r.s("content").isEmpty()) throw err("1", "请输入反馈内容");
            feedback.add(new String[] {String.valueOf(u.id), r.s("content"), r.s("contact")});
            return obj();
        });
        apis.put("appVersion", r -> obj("versionCode", updateVersionCode, "versionName", updateVersionName,
                "updateDetail", updateNotes, "downloadUrl", r.base + "download/kdw.apk",
                "fileMd5", md5(updatePackage()).toLowerCase(), "force", updateForce));
    }

    // ---- test hooks ----

    public synchronized String lastSmsCode(String mobile) {
        return lastSms.get(mobile);
    }

    public synchronized User userByMobile(String mobile) {
        return byMobile(mobile);
    }

    /** The review of a real-name request: 3301 approved, else 3302 with the remark. */
    public synchronized void reviewRealName(String mobile, boolean approved, String remark) {
        User u = byMobile(mobile);
        u.realStatus = approved ? 3301 : 3302;
        u.auditRemark = approved ? "" : remark;
        u.auditTime = System.currentTimeMillis();
    }

    public synchronized void addBanner(String picUrl, String url, int isParam, String title) {
        banners.add(obj("picUrl", picUrl, "url", url, "isParam", isParam, "title", title));
    }

    /** Offers a version in the update check (by default 22 / 3.1.1, nothing newer). */
    public synchronized void offerUpdate(int versionCode, String versionName, String notes, boolean force) {
        updateVersionCode = versionCode;
        updateVersionName = versionName;
        updateNotes = notes;
        updateForce = force;
    }

    // ---- dispatch ----

    /** Answers one API call: {"ret":"0","msg":"", ...} or the error's ret/msg; null for an unknown name. */
    synchronized JsonObject call(String name, Req r) {
        Api api = apis.get(name);
        if (api == null) {
            return null;
        }
        JsonObject res = obj("ret", "0", "msg", "");
        try {
            for (Map.Entry<String, JsonElement> e : api.call(r).entrySet()) {
                res.add(e.getKey(), e.getValue());
            }
            // Detail and list screens opened from a system message pass its id.
            Message m = messages.get(r.i("readMessageId", -1));
            User u = tokens.get(r.s("oauthToken"));
            if (m != null && u != null && m.userId == u.id) {
                m.readFlag = 1;
            }
        } catch (ApiError e) {
            res = obj("ret", e.ret, "msg", e.getMessage());
        }
        return res;
    }

    synchronized byte[] image(String name) {
        return images.get(name);
    }

    byte[] updatePackage() {
        return ("KDW " + updateVersionName + " 更新包\n").getBytes(StandardCharsets.UTF_8);
    }

    // ---- A. account and session ----

    private JsonObject sendCaptcha(Req r) {
        String mobile = r.s("mobile"), type = r.s("type");
        if (!mobile.matches("1\\d{10}")) throw err("1", "手机号格式不正确");
        if (type.equals("1") && byMobile(mobile) != null) throw err("020101", "该手机号已注册");
        if (type.equals("2") && byMobile(mobile) == null) throw err("1", "该手机号未注册");
        if (!type.equals("1") && !type.equals("2")) throw err("1", "验证码类型不正确");
        sendSms(type, mobile);
        return obj();
    }

    private JsonObject register(Req r) {
        String mobile = r.s("mobile");
        if (byMobile(mobile) != null) throw err("020101", "该手机号已注册");
        if (r.s("password").isEmpty()) throw err("1", "请设置密码");
        checkCode("1", mobile, r.s("captcha"));
        User u = new User();
        u.id = nextId();
        u.mobile = mobile;
        u.createTime = System.currentTimeMillis();
        u.inviteCode = "KD" + (1000 + u.id);
        setPassword(u, r.s("password"));
        for (User x : users.values()) {
            if (!r.s("inviteCode").isEmpty() && r.s("inviteCode").equalsIgnoreCase(x.inviteCode)) u.invitedBy = x.id;
        }
        users.put(u.id, u);
        if (u.invitedBy != 0) {
            Reward w = new Reward();
            w.userId = u.invitedBy;
            w.time = u.createTime;
            w.amount = INVITE_REWARD;
            w.title = "邀请注册奖励";
            w.mobile = u.mobile;
            rewards.add(w);
        }
        return logIn(u);
    }

    private JsonObject login(Req r) {
        User u = byMobile(r.s("mobile"));
        if (u == null) throw err("1", "该手机号未注册");
        if (!u.passwordHash.equals(sha256(u.salt + r.s("password")))) throw err("1", "手机号或密码错误");
        return logIn(u);
    }

    /** A new token for the user; the previous one answers ret "2" from now on. */
    private JsonObject logIn(User u) {
        if (u.token != null) {
            tokens.remove(u.token);
            replacedTokens.add(u.token);
        }
        u.token = randomHex(16);
        u.refreshToken = randomHex(16);
        u.rongyunToken = randomHex(16);
        tokens.put(u.token, u);
        return obj("oauthToken", u.token, "refreshToken", u.refreshToken, "rongyunToken", u.rongyunToken,
                "userId", u.id, "userMoblie", u.mobile, "userHeadUrl", u.portraitUrl);
    }

    private JsonObject changePassword(Req r) {
        User u = me(r);
        if (!u.passwordHash.equals(sha256(u.salt + r.s("oldPassword")))) throw err("1", "原密码错误");
        if (r.s("newPassword").isEmpty()) throw err("1", "请输入新密码");
        setPassword(u, r.s("newPassword"));
        return obj();
    }

    private JsonObject resetPassword(Req r) {
        User u = byMobile(r.s("mobile"));
        if (u == null) throw err("1", "该手机号未注册");
        if (r.s("password").isEmpty()) throw err("1", "请设置密码");
        checkCode("2", u.mobile, r.s("captcha"));
        setPassword(u, r.s("password"));
        return obj();
    }

    private void setPassword(User u, String password) {
        u.salt = randomHex(8);
        u.passwordHash = sha256(u.salt + password);
    }

    private void sendSms(String purpose, String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(purpose + mobile, code);
        lastSms.put(mobile, code);
        System.out.println("[短信] " + mobile + " 验证码：" + code);
    }

    private void checkCode(String purpose, String mobile, String code) {
        if (code.isEmpty() || !code.equals(codes.get(purpose + mobile))) throw err("1", "验证码错误");
        codes.remove(purpose + mobile);
    }

    // ---- B. home ----

    private JsonObject indexData(Req r) {
        double amount = 0;
        int count = 0;
        for (Order o : orders.values()) {
            if (o.status != 104) {
                amount += Math.max(0, num(str(o.f, "amount"), 0));
                count++;
            }
        }
        return obj("totalAmount", amount, "totalOrder", count, "totalUser", users.size());
    }

    // ---- C. orders ----

    private JsonObject orderList(Req r) {
        viewer(r);
        String isPrice = r.s("isPrice"), status = r.s("status"), city = r.s("city"), type = r.s("type");
        List<Order> list = newest(orders.values(), o -> o.status != 104
                && (all(isPrice) || isPrice.equals(o.price > 0 ? "1" : "0"))
                && (all(status) || status.equals(String.valueOf(o.status)))
                && (all(city) || city.equals(str(o.f, "city")) || city.equals(str(o.f, "province")))
                && (all(type) || type.equals(str(o.f, "type"))));
        return obj("orderList", arr(page(list, r), this::orderItem));
    }

    private JsonObject orderItem(Order o) {
        User c = users.get(o.creator);
        return who(c, obj("orderId", o.id, "cityName", area(str(o.f, "city")), "amount", num(str(o.f, "amount"), 0),
                "period", (int) num(str(o.f, "period"), 0), "orderDesc", str(o.f, "orderDesc"),
                "createTime", o.createTime, "status", o.status, "type", (int) num(str(o.f, "type"), 305),
                "anonymousFlag", anonymous(o) ? 1 : 0, "isPrice", o.price > 0 ? 1 : 0, "viewNum", o.viewNum,
                "acceptCount", acceptsOf(o).size()));
    }

    private JsonObject orderDetail(Req r) {
        User v = viewer(r);
        Order o = order(r.i("orderId", -1));
        User c = users.get(o.creator);
        o.viewNum++;
        Accept mine = null;
        for (Accept a : acceptsOf(o)) {
            if (v != null && a.acceptorId == v.id) mine = a;
        }
        String[] spec = detailSpec(o);
        JsonArray pics = new JsonArray();
        for (String[] p : o.pics) {
            pics.add(obj("id", Integer.parseInt(p[0]), "picUrl", p[1]));
        }
        JsonObject d = typed(who(c, obj()), o.f, ORDER);
        return put(d, "orderId", o.id, "orderNo", String.format("KD%08d", o.id), "status", o.status,
                "provinceName", area(str(o.f, "province")), "cityName", area(str(o.f, "city")),
                "detail", typed(obj(), o.f, spec), "detailCNTable", describe(o.f, spec), "creator", o.creator,
                "mobile", c.mobile, "createTime", o.createTime, "picList", pics,
                "contactingUserName", o.contactingUserName, "cancelVal", o.cancelVal,
                "commentCount", newest(comments.values(), x -> x.orderId == o.id).size(),
                "acceptCount", acceptsOf(o).size(), "viewNum", o.viewNum, "isPrice", o.price > 0 ? 1 : 0,
                "isDiscount", 0, "price", o.price, "discountPrice", o.price, "tag", "",
                "isMyOrder", v != null && v.id == o.creator ? 1 : 0, "hasAccepted", mine != null ? 1 : 0,
                "orderAcceptId", mine != null ? mine.id : -1, "acceptPayStatus", mine != null && mine.paid ? 1 : 0,
                "refundStatus", mine != null ? mine.refStatus : 3399,
                "tele", mine != null && mine.paid ? c.mobile : "");
    }

    private JsonObject saveOrder(Req r, Order o) {
        User u = me(r);
        boolean created = o == null;
        if (created) {
            int today = 0;
            for (Order x : orders.values()) {
                if (x.creator == u.id && today(x.createTime)) today++;
            }
            if (today >= ORDER_DAILY_LIMIT) {
                throw err("040102", "每天最多发布" + ORDER_DAILY_LIMIT + "个订单，如需发布更多请联系客服" + SERVICE_PHONE);
            }
            o = new Order();
            o.id = nextId();
            o.creator = u.id;
            o.createTime = System.currentTimeMillis();
        } else if (o.status > 102) {
            throw err("1", "该订单不能修改");
        }
        Map<String, String> f = form(r);
        if (!created) f.put("type", str(o.f, "type"));
        if (num(str(f, "amount"), 0) <= 0 || area(str(f, "city")).isEmpty()) throw err("1", "请填写借款金额和所在城市");
        o.f = f;
        Set<String> removed = new HashSet<>(Arrays.asList(r.s("delPic").split(",")));
        o.pics.removeIf(p -> removed.contains(p[0]));
        for (String url : pictures(r, "pic")) {
            o.pics.add(new String[] {String.valueOf(nextId()), url});
        }
        if (created) {
            orders.put(o.id, o);
            notifyFollowers(u, "3601", str(f, "type"), (int) num(str(f, "city"), -1), 914, o.id, "新订单",
                    area(str(f, "city")) + "有新的" + str(f, "amount") + "万借款订单");
        }
        return orderItem(o);
    }

    private JsonObject cancelOrder(Req r) {
        Order o = myOrder(r);
        if (o.status != 101 && o.status != 102) throw err("1", "该订单不能撤单");
        String desc = r.s("cancelDesc");
        o.cancelVal = desc.isEmpty() ? str(CANCEL_REASONS, r.s("cancelCode")) : desc;
        o.status = 105;
        for (Accept a : acceptsOf(o)) {
            message(a.acceptorId, 913, o.id, "订单已撤单", "您接的订单已被撤单：" + o.cancelVal);
        }
        return obj();
    }

    private JsonObject deleteOrder(Req r) {
        Order o = myOrder(r);
        if (o.status != 105) throw err("1", "只能删除已撤单的订单");
        o.status = 104;
        return obj();
    }

    private void checkAccept(User u, Order o) {
        if (o.creator == u.id) throw err("1", "不能接自己的订单");
        if (o.status != 101 && o.status != 102) throw err("1", "该订单已不能接单");
        for (Accept a : acceptsOf(o)) {
            if (a.acceptorId == u.id) throw err("1", "您已接过该订单");
        }
        completeCard(u);
        int today = 0;
        for (Accept a : accepts.values()) {
            if (a.acceptorId == u.id && today(a.createTime)) today++;
        }
        if (today >= ACCEPT_DAILY_LIMIT) throw err("030104", "今日接单次数已用完（每天" + ACCEPT_DAILY_LIMIT + "次）");
        if (o.price > 0 && u.avail < o.price) throw err("030105", "账户余额不足，接此单需支付" + money(o.price) + "元");
    }

    private JsonObject receptionAcceptOrder(Req r) {
        me(r);
        Order o = order(r.i("orderId", -1));
        Map<String, String> f = new HashMap<>();
        f.put("amount", str(o.f, "amount"));
        f.put("period", str(o.f, "period"));
        return applyOrder(f, Collections.<String>emptySet());
    }

    private JsonObject applyOrder(Accept a) {
        return applyOrder(a.f, new HashSet<>(Arrays.asList(str(a.f, "isdata").split(","))));
    }

    private JsonObject applyOrder(Map<String, String> f, Set<String> checked) {
        JsonArray extras = new JsonArray();
        for (String e : EXTRAS) {
            String[] ct = e.split("\\^");
            extras.add(obj("titleName", ct[1], "code", ct[0], "isCheck", checked.contains(ct[0]) ? 1 : 0));
        }
        return put(typed(obj(), f, QUOTE), "acceptOrderList", extras);
    }

    private JsonObject acceptOrder(Req r) {
        User u = me(r);
        Order o = order(r.i("orderId", -1));
        checkAccept(u, o);
        Accept a = new Accept();
        a.id = nextId();
        a.orderId = o.id;
        a.acceptorId = u.id;
        a.createTime = System.currentTimeMillis();
        a.f = form(r);
        if (o.price > 0) {
            u.avail -= o.price;
            a.paid = true;
            entry(u, "接单支付", -o.price, "订单KD" + String.format("%08d", o.id) + "接单费用");
        }
        accepts.put(a.id, a);
        message(o.creator, 901, o.id, "新的接单", shown(u) + "接了您的订单");
        return obj();
    }

    private JsonObject updateAcceptOrder(Req r) {
        Accept a = myAccept(r, "orderAcceptId");
        checkQuoteOpen(a);
        a.f = form(r);
        Order o = orders.get(a.orderId);
        message(o.creator, 901, o.id, "报价已更新", shown(users.get(a.acceptorId)) + "更新了接单报价");
        return obj();
    }

    private void checkQuoteOpen(Accept a) {
        if (orders.get(a.orderId).status > 102 || a.status == 203) throw err("1", "订单已完成，不能再修改报价");
    }

    private JsonObject removeAcceptOrder(Req r) {
        Accept a = myAccept(r, "acceptOrderId");
        if (a.status == 202) throw err("030107", "甩单人正在与您洽谈，不能取消接单");
        if (a.status == 203) throw err("030108", "已完成合作的订单不能取消接单");
        if (a.paid) throw err("030109", "已付费的订单不能取消接单，可申请退款");
        accepts.remove(a.id);
        return obj();
    }

    private JsonObject orderAcceptList(Req r) {
        Order o = order(r.i("orderId", -1));
        List<Accept> list = acceptsOf(o);
        Collections.reverse(list);
        return obj("orderAcceptList", arr(page(list, r), a -> {
            User u = users.get(a.acceptorId);
            return who(u, obj("orderAcceptId", a.id, "acceptorId", u.id, "readStatus", a.readStatus,
                    "createTime", a.createTime, "rebate", fee(str(a.f, "rebateType"), str(a.f, "rebate")),
                    "orderDesc", str(a.f, "remark"), "matchProgress", match(o, a), "status", a.status,
                    "mobile", u.mobile));
        }));
    }

    /** How far the quote covers the order's amount and period, in percent. */
    private static int match(Order o, Accept a) {
        double amount = num(str(o.f, "amount"), 0), period = num(str(o.f, "period"), 0);
        double qa = Math.max(0, num(str(a.f, "amount"), 0)), qp = Math.max(0, num(str(a.f, "period"), 0));
        double m = (amount > 0 ? Math.min(1, qa / amount) : 0) + (period > 0 ? Math.min(1, qp / period) : 0);
        return (int) Math.round(m * 50);
    }

    private JsonObject orderAcceptDetail(Req r) {
        User v = me(r);
        Accept a = accept(r.i("orderAcceptId", -1));
        Order o = orders.get(a.orderId);
        if (o.creator == v.id) a.readStatus = 1;
        JsonArray improve = new JsonArray();
        List<String> asked = Arrays.asList(str(a.f, "isdata").split(","));
        for (String e : EXTRAS) {
            if (asked.contains(e.split("\\^")[0])) improve.add(e.split("\\^")[1]);
        }
        if (!str(a.f, "remark").isEmpty()) improve.add("remark:" + str(a.f, "remark"));
        JsonArray quote = new JsonArray();
        for (String[] row : rows(a.f, QUOTE)) {
            quote.add(obj("title", row[0], "text", row[1]));
        }
        return who(users.get(a.acceptorId), obj("createTime", a.createTime, "status", a.status,
                "orderStatus", o.status, "isOauthToken", o.creator == v.id ? 1 : 0, "improveData", improve,
                "orderAcceptList", quote));
    }

    /** The owner's step with one acceptor: 202 start negotiation, 201 cancel it, 203 deal. */
    private JsonObject negotiate(Req r, int to) {
        Order o = myOrder(r);
        Accept a = accept(r.i("orderAcceptId", -1));
        if (a.orderId != o.id) throw err("1", "接单记录不存在");
        if (o.status != 101 && o.status != 102) throw err("1", "订单当前状态不能操作");
        if (to != 202 && a.status != 202) throw err("1", "请先与该接单人申请洽谈");
        String name = shown(users.get(a.acceptorId));
        for (Accept x : acceptsOf(o)) {
            if (x.status == 202) x.status = 201;
        }
        a.status = to;
        o.status = to == 201 ? 101 : to == 202 ? 102 : 103;
        o.contactingUserName = to == 201 ? "" : name;
        String title = to == 201 ? "洽谈已取消" : to == 202 ? "甩单人申请洽谈" : "合作已达成";
        message(a.acceptorId, to == 201 ? 913 : to == 202 ? 902 : 904, o.id, title,
                title + "：" + str(o.f, "amount") + "万 " + area(str(o.f, "city")));
        return obj();
    }

    private JsonObject commentList(Req r) {
        viewer(r);
        int orderId = r.i("orderId", -1);
        return obj("commentList", arr(page(newest(comments.values(), c -> c.orderId == orderId), r),
                this::commentItem));
    }

    private JsonObject commentItem(Comment c) {
        Comment to = comments.get(c.replyTo);
        String answerTo = to == null ? "" : to.anonymous ? "甩单人" : shown(users.get(to.userId));
        User u = users.get(c.userId);
        return who(u, obj("orderCommentId", c.id, "userId", u.id, "createTime", c.createTime, "comment", c.comment,
                "answerTo", answerTo, "anonymousFlag", c.anonymous ? 1 : 0, "mobile", u.mobile));
    }

    private JsonObject publishOrderComment(Req r) {
        User u = me(r);
        Order o = order(r.i("orderId", -1));
        if (r.s("comment").isEmpty()) throw err("1", "请输入留言内容");
        Comment c = new Comment();
        c.id = nextId();
        c.orderId = o.id;
        c.userId = u.id;
        c.replyTo = r.i("commentId", 0);
        c.comment = r.s("comment");
        c.createTime = System.currentTimeMillis();
        c.anonymous = anonymous(o) && u.id == o.creator;
        comments.put(c.id, c);
        Comment to = comments.get(c.replyTo);
        if (o.creator != u.id) message(o.creator, 903, o.id, "新的留言", shown(u) + "：" + c.comment);
        if (to != null && to.userId != u.id && to.userId != o.creator) {
            message(to.userId, 903, o.id, "留言回复", (c.anonymous ? "甩单人" : shown(u)) + "回复了您：" + c.comment);
        }
        return commentItem(c);
    }

    private JsonObject deleteOrderComment(Req r) {
        User u = me(r);
        Comment c = comments.get(r.i("orderCommentId", -1));
        if (c == null || c.userId != u.id) throw err("1", "只能删除自己的留言");
        comments.remove(c.id);
        return obj();
    }

    private JsonObject myAcceptOrder(Req r) {
        User u = me(r);
        List<Order> list = new ArrayList<>();
        for (Accept a : newest(accepts.values(), a -> a.acceptorId == u.id)) {
            if (orders.get(a.orderId).status != 104) list.add(orders.get(a.orderId));
        }
        return obj("myAcceptOrder", arr(page(list, r), this::orderItem));
    }

    private JsonObject refund(Req r) {
        Accept a = myAccept(r, "acceptId");
        if (!a.paid) throw err("1", "该接单未付费，无需退款");
        if (a.refStatus != 3399 && a.refStatus != 3302) throw err("1", "退款申请已提交，请等待审核");
        a.refStatus = 3300;
        a.refTime = System.currentTimeMillis();
        a.refRemark = (r.s("refRemark") + " " + r.s("remark")).trim();
        return obj();
    }

    // ---- D. circles ----

    private JsonObject circleList(Req r, String name, User v, Predicate<Circle> which) {
        String type = r.s("type"), sub = r.s("subclassType");
        JsonArray list = arr(page(newest(circles.values(), c -> which.test(c)
                && (all(type) || type.equals(String.valueOf(c.type)))
                && (all(sub) || sub.equals(String.valueOf(c.subclassType)))), r), c -> circleItem(c, v));
        // The list key of CircleList is not known for certain: the list goes under both names.
        return obj("circleList", list, name, list);
    }

    private JsonObject cityCircleList(Req r) {
        User u = me(r);
        String city = str(u.card, "residenceCity");
        if (city.isEmpty()) throw err("060003", "请先在名片中填写所在城市");
        return circleList(r, "cityCircleList", u, c -> city.equals(str(users.get(c.userId).card, "residenceCity")));
    }

    private JsonObject circleItem(Circle c, User v) {
        User u = users.get(c.userId);
        JsonArray likes = new JsonArray(), comments = new JsonArray();
        for (int id : c.likes) {
            likes.add(obj("likeUserId", id, "likeUserName", shown(users.get(id))));
        }
        for (Object[] cc : c.comments) {
            User cu = users.get((Integer) cc[1]);
            comments.add(obj("commentId", cc[0], "cUserId", cu.id, "cRealName", shown(cu), "cMobile", cu.mobile,
                    "comment", cc[2]));
        }
        return who(u, obj("circleId", c.id, "userId", u.id, "mobile", u.mobile, "createTime", c.createTime,
                "comment", c.comment, "picUrl", String.join(",", c.pics), "type", c.type,
                "subclassType", c.subclassType, "isTop", 0, "likeCount", c.likes.size(),
                "liked", v != null && c.likes.contains(v.id) ? 1 : 0, "likeNames", likes, "commentList", comments));
    }

    private JsonObject publishCircle(Req r) {
        User u = completeCard(me(r));
        Circle c = new Circle();
        c.type = r.i("type", -1);
        c.subclassType = r.i("subclassType", -1);
        c.comment = r.s("comment");
        c.pics.addAll(pictures(r, "circlePic"));
        if (c.type <= 0) throw err("1", "请选择动态类型");
        if (c.comment.isEmpty() && c.pics.isEmpty()) throw err("1", "请输入内容或添加图片");
        c.id = nextId();
        c.userId = u.id;
        c.createTime = System.currentTimeMillis();
        circles.put(c.id, c);
        notifyFollowers(u, "3603", String.valueOf(c.type), (int) num(str(u.card, "residenceCity"), -1), 906, u.id,
                "新的圈子动态", shown(u) + "发布了新动态");
        return circleItem(c, u);
    }

    private JsonObject likeCircle(Req r) {
        User u = me(r);
        Circle c = circle(r.i("circleId", -1));
        if (!c.likes.remove((Integer) u.id)) {
            c.likes.add(0, u.id);
            if (c.userId != u.id) message(c.userId, 907, c.userId, "新的点赞", shown(u) + "赞了您的动态");
        }
        return obj("likeUserId", u.id, "likeUserName", shown(u));
    }

    private JsonObject publishCircleComment(Req r) {
        User u = me(r);
        Circle c = circle(r.i("circleId", -1));
        if (r.s("comment").isEmpty()) throw err("1", "请输入评论内容");
        Object[] cc = {nextId(), u.id, r.s("comment")};
        c.comments.add(cc);
        if (c.userId != u.id) message(c.userId, 908, c.userId, "新的评论", shown(u) + "：" + cc[2]);
        return obj("commentId", cc[0], "cUserId", u.id, "cRealName", shown(u), "cMobile", u.mobile, "comment", cc[2]);
    }

    private JsonObject deleteCircleComment(Req r) {
        User u = me(r);
        int id = r.i("circleCommentId", -1);
        for (Circle c : circles.values()) {
            if (c.comments.removeIf(cc -> (Integer) cc[0] == id && (Integer) cc[1] == u.id)) return obj();
        }
        throw err("1", "只能删除自己的评论");
    }

    // ---- E. meets ----

    private JsonObject partyList(Req r) {
        String city = r.s("city"), type = r.s("type");
        return obj("partyList", arr(page(newest(parties.values(), p -> (all(city) || city.equals(String.valueOf(p.city)))
                && (all(type) || type.equals(String.valueOf(p.type)))), r), this::meetItem));
    }

    private JsonObject meetItem(Party p) {
        return who(users.get(p.creator), obj("partyId", p.id, "cityName", area(String.valueOf(p.city)),
                "title", p.title, "type", p.type, "startTime", p.startTime, "place", p.place, "status", p.status,
                "isTop", 0, "isSponsored", 0));
    }

    private JsonObject partyDetail(Req r) {
        User v = viewer(r);
        Party p = party(r.i("partyId", -1));
        JsonArray attendees = new JsonArray();
        for (int id : p.users) {
            attendees.add(meetUser(users.get(id)));
        }
        return put(meetItem(p), "content", p.content, "city", p.city, "creator", p.creator,
                "isMyParty", v != null && v.id == p.creator ? 1 : 0,
                "isMyAttendParty", v != null && p.users.contains(v.id) ? 1 : 0,
                "isFinish", p.startTime < System.currentTimeMillis() ? 1 : 0, "partyUserList", attendees);
    }

    private JsonObject saveParty(Req r, Party p) {
        User u = completeCard(me(r));
        boolean created = p == null;
        if (created) {
            p = new Party();
            p.id = nextId();
            p.creator = u.id;
            p.createTime = System.currentTimeMillis();
        } else if (p.status == 0) {
            throw err("1", "聚会已取消，不能修改");
        }
        try {
            p.startTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(r.s("startTime")).getTime();
        } catch (ParseException e) {
            throw err("1", "请选择开始时间");
        }
        p.type = r.i("type", 703);
        p.title = r.s("title");
        p.city = r.i("city", -1);
        p.place = r.s("place");
        p.content = r.s("content");
        if (p.title.isEmpty() || p.place.isEmpty() || area(String.valueOf(p.city)).isEmpty()) {
            throw err("1", "请填写聚会主题、城市和地点");
        }
        if (created) {
            parties.put(p.id, p);
            notifyFollowers(u, "3602", String.valueOf(p.type), p.city, 909, p.id, "新的聚会", p.title);
        } else {
            for (int id : p.users) {
                message(id, 910, p.id, "聚会有更新", "您报名的聚会已修改：" + p.title);
            }
        }
        return meetItem(p);
    }

    private JsonObject cancelParty(Req r) {
        Party p = myParty(r);
        p.status = 0;
        for (int id : p.users) {
            message(id, 912, p.id, "聚会已取消", "您报名的聚会已取消：" + p.title);
        }
        return obj();
    }

    private JsonObject attendParty(Req r) {
        User u = me(r);
        Party p = party(r.i("partyId", -1));
        if (p.status == 0) throw err("1", "聚会已取消");
        if (p.startTime < System.currentTimeMillis()) throw err("1", "聚会已结束");
        if (p.users.contains(u.id)) throw err("1", "您已报名");
        p.users.add(0, u.id);
        message(p.creator, 909, p.id, "新的报名", shown(u) + "报名了您的聚会：" + p.title);
        return meetUser(u);
    }

    private JsonObject cancelAttendParty(Req r) {
        User u = me(r);
        Party p = party(r.i("partyId", -1));
        if (!p.users.remove((Integer) u.id)) throw err("1", "您未报名该聚会");
        message(p.creator, 910, p.id, "取消报名", shown(u) + "取消了报名：" + p.title);
        return meetUser(u);
    }

    private JsonObject meetUser(User u) {
        return obj("userId", u.id, "portraitUrl", u.portraitUrl, "needMoreInfo", needMoreInfo(u));
    }

    // ---- F. people ----

    private JsonObject personalCard(Req r) {
        User v = viewer(r);
        User u = r.s("userId").isEmpty() ? me(r) : user(r.i("userId", -1));
        List<String> pics = new ArrayList<>();
        int count = 0;
        for (Circle c : newest(circles.values(), c -> c.userId == u.id)) {
            count++;
            for (String p : c.pics) {
                if (pics.size() < 4) pics.add(p);
            }
        }
        boolean followed = v != null && follows(v.id, u.id);
        int orderCount = newest(orders.values(), o -> o.creator == u.id && o.status != 104).size();
        JsonObject o = put(cardInfo(u), "userId", u.id, "circleCount", count, "circlePicUrl", String.join(",", pics),
                "companyPositionName", label("company_position", str(u.card, "companyPosition")),
                "showMobile", num(str(u.card, "showMobile"), 0) == 1 || v != null && follows(u.id, v.id) ? 1 : 0,
                "editable", v == u ? 1 : 0, "type", 1, "verifyStatus", u.realStatus == 3301 ? 1 : 0,
                "myFansCount", newest(follows, f -> f[1] == u.id).size(), "cardOwnerIsMyFallow", followed ? 1 : 0,
                "acceptCount", newest(accepts.values(), a -> a.acceptorId == u.id).size(), "orderCount", orderCount);
        o.remove("realName");
        o.addProperty("name", shown(u));
        return o;
    }

    /** The card fields with area names, as personalInfo and personalCard send them. */
    private JsonObject cardInfo(User u) {
        JsonObject o = typed(obj(), u.card, CARD);
        for (String k : new String[] {"residenceProvince", "residenceCity", "homeProvince", "homeCity"}) {
            o.addProperty(k + "Name", area(str(u.card, k)));
        }
        return put(o, "mobile", u.mobile, "portraitUrl", u.portraitUrl);
    }

    private JsonObject personalInfo(Req r) {
        JsonObject o = cardInfo(me(r));
        o.add("name", o.remove("realName"));
        return o;
    }

    private JsonObject personalInfoUpd(Req r) {
        User u = me(r);
        if (r.s("realName").isEmpty()) throw err("1", "请填写姓名");
        for (String k : CARD) {
            String key = k.split("\\|")[0];
            u.card.put(key, r.s(key));
        }
        return obj();
    }

    private JsonObject follow(Req r) {
        User u = me(r);
        User other = user(r.i("beFollowId", -1));
        if (other == u) throw err("1", "不能关注自己");
        if (follows(u.id, other.id)) throw err("1", "已关注该用户");
        follows.add(new int[] {u.id, other.id});
        message(other.id, 905, u.id, "新的粉丝", shown(u) + "关注了您");
        return obj();
    }

    private JsonObject relations(Req r, boolean following) {
        User u = me(r);
        List<int[]> list = newest(follows, f -> (following ? f[0] : f[1]) == u.id);
        return obj(following ? "myFollow" : "myFans", arr(page(list, r), f -> {
            User x = users.get(following ? f[1] : f[0]);
            return obj("followId", following ? "" : String.valueOf(x.id), "beFollowId",
                    following ? String.valueOf(x.id) : "", "name", shown(x), "companyName",
                    str(x.card, "companyName"), "portraitUrl", x.portraitUrl, "verifyStatus", x.realStatus == 3301 ? 1 : 0);
        }));
    }

    private JsonObject userList(Req r) {
        viewer(r);
        String key = r.s("likeSearch"), type = r.s("companyType"), city = r.s("city"), biz = r.s("majorBusiness");
        List<User> list = newest(users.values(), u -> !str(u.card, "realName").isEmpty()
                && (key.isEmpty() || str(u.card, "realName").contains(key) || str(u.card, "companyName").contains(key))
                && (all(type) || type.equals(str(u.card, "companyType")))
                && (all(city) || city.equals(str(u.card, "residenceCity")) || city.equals(str(u.card, "residenceProvince")))
                && (all(biz) || Arrays.asList(str(u.card, "majorBusiness").split(",")).contains(biz)));
        return obj("userList", arr(page(list, r), u -> obj("userId", u.id, "name", shown(u),
                "cityName", area(str(u.card, "residenceCity")), "companyName", str(u.card, "companyName"),
                "portraitUrl", u.portraitUrl, "verifyStatus", u.realStatus == 3301 ? 1 : 0)));
    }

    // ---- G. messages and notification settings ----

    /** Page 1 = the newest ten, each page ordered oldest to newest. */
    private JsonObject myMessage(Req r) {
        User u = me(r);
        List<Message> list = new ArrayList<>(page(newest(messages.values(), m -> m.userId == u.id), r));
        Collections.reverse(list);
        return obj("messageList", arr(list, m -> obj("messageId", m.id, "title", m.title, "content", m.content,
                "operateTime", String.valueOf(m.time), "businessType", String.valueOf(m.businessType),
                "businessId", String.valueOf(m.businessId), "readFlag", m.readFlag)));
    }

    private JsonObject notifyInfo(User u) {
        List<String> names = new ArrayList<>();
        String cities = str(u.follow, "3600");
        for (String id : cities.isEmpty() ? new String[0] : cities.split(",")) {
            names.add(area(id));
        }
        return obj("notifyStatus", u.notifyStatus, "cityName", String.join(",", names), "cityCode", cities,
                "orderCode", str(u.follow, "3601"), "patyCode", str(u.follow, "3602"),
                "circleCode", str(u.follow, "3603"), "smsStatus", u.smsStatus);
    }

    private void message(int userId, int businessType, int businessId, String title, String content) {
        Message m = new Message();
        m.id = nextId();
        m.userId = userId;
        m.businessType = businessType;
        m.businessId = businessId;
        m.title = title;
        m.content = content;
        m.time = System.currentTimeMillis();
        messages.put(m.id, m);
    }

    /**
     * Tells the users who follow this kind (3601/3602/3603) and code, and whose followed cities (if
     * any) include the city, about a new order, meet or post.
     */
    private void notifyFollowers(User author, String kind, String code, int city, int businessType, int businessId,
                                 String title, String content) {
        for (User u : users.values()) {
            List<String> cities = Arrays.asList(str(u.follow, "3600").split(","));
            if (u != author && u.notifyStatus == 1 && Arrays.asList(str(u.follow, kind).split(",")).contains(code)
                    && (str(u.follow, "3600").isEmpty() || cities.contains(String.valueOf(city)))) {
                message(u.id, businessType, businessId, title, content);
            }
        }
    }

    // ---- H. account, wallet, verification ----

    private JsonObject baseInfo(Req r) {
        User u = me(r);
        return obj("name", shown(u), "mobile", u.mobile, "verifyStatus", u.realStatus == 3301 ? 1 : 0,
                "totalAmount", money(u.avail + u.frozen), "realNameStatus", u.realStatus, "realName", u.realName,
                "needMoreInfo", needMoreInfo(u), "portraitUrl", u.portraitUrl, "inviteCode", u.inviteCode);
    }

    private void checkRealName(User u) {
        if (u.realStatus != 3301) throw err("080004", "请先完成实名认证");
    }

    private JsonObject withdraw(Req r) {
        User u = me(r);
        checkRealName(u);
        double amount = r.d("withAmount", 0);
        String type = r.s("rechType"), account = r.s("withAccount");
        if (amount <= 0) throw err("1", "请输入提现金额");
        if (!type.equals("3201") && !type.equals("3202")) throw err("1", "请选择提现方式");
        if (account.isEmpty()) throw err("1", "请输入提现账号");
        if (amount + WITHDRAW_FEE > u.avail + 1e-9) throw err("1", "可用余额不足");
        checkCode("w", u.mobile, r.s("captcha"));
        u.avail -= amount + WITHDRAW_FEE;
        u.frozen += amount;
        entry(u, "提现", -(amount + WITHDRAW_FEE), "提现" + money(amount) + "元至" + (type.equals("3201") ? "支付宝" : "银行卡")
                + account + "，手续费" + money(WITHDRAW_FEE) + "元，处理中");
        return obj();
    }

    private JsonObject accountDetail(Req r) {
        User u = me(r);
        JsonArray list = arr(page(newest(entries, e -> e.userId == u.id), r), e -> obj("titleName", e.title,
                "amount", e.amount, "createTime", e.time, "surplusAmount", e.surplus, "orderDetail", e.detail));
        // The list key of AccountDetailList is not known for certain: the list goes under both names.
        return obj("myAccountDetail", list, "accountDetailList", list);
    }

    private void entry(User u, String title, double delta, String detail) {
        Entry e = new Entry();
        e.userId = u.id;
        e.time = System.currentTimeMillis();
        e.title = title;
        e.amount = (delta >= 0 ? "+" : "-") + money(Math.abs(delta));
        e.surplus = money(u.avail);
        e.detail = detail;
        entries.add(e);
    }

    private JsonObject realName(Req r) {
        User u = me(r);
        if (u.realStatus == 3300 || u.realStatus == 3301) throw err("1", u.realStatus == 3300 ? "实名认证审核中" : "已完成实名认证");
        if (!r.s("realName").matches("[\\u4e00-\\u9fa5]{2,6}")) throw err("1", "请填写2-6个汉字的真实姓名");
        List<String> pics = pictures(r, "pic");
        if (pics.size() < 2) throw err("1", "请上传身份证正反面照片");
        u.realName = r.s("realName");
        u.realPics.clear();
        u.realPics.addAll(pics);
        u.realStatus = 3300;
        u.realTime = System.currentTimeMillis();
        u.auditRemark = "";
        return obj();
    }

    // ---- pages the app opens in its WebView, and the share links ----

    synchronized String page(String path, Req r) {
        switch (path) {
            case "/aboutUs":
                return html("关于我们", "<p>KDW 是信贷从业者的业务平台：发布与承接借款订单、同业圈子、线下聚会。</p>"
                        + "<p>客服电话：" + SERVICE_PHONE + "</p>");
            case "/help":
                return html("帮助中心", "<p>发单：首页“我要发单”，填写借款信息后发布。</p><p>接单：在订单详情中点击“接单”并填写报价。</p>"
                        + "<p>其他问题请致电客服：" + SERVICE_PHONE + "</p>");
            case "/apiOrder/priceRule": {
                Order o = orders.get(r.i("orderId", -1));
                return html("价格规则", (o != null && o.price > 0 ? "<p>本单接单价格：" + money(o.price) + "元。</p>" : "")
                        + "<p>价格单需支付后才能接单，支付后可查看甩单人电话；未达成合作可申请退款，审核通过后退回账户余额。</p>");
            }
            case "/apiOrder/recieveRule":
                return html("接单规则", "<p>每人每天最多接单" + ACCEPT_DAILY_LIMIT + "次。</p><p>接单前请先完善个人名片。</p>"
                        + "<p>甩单人与您洽谈中或已完成合作时不能取消接单。</p>");
            case "/apiAccount/recharge":
                return html("如何充值", "<p>充值服务暂未开通，如需帮助请致电客服：" + SERVICE_PHONE + "</p>");
            case "/apiAccount/recieveNum": {
                User u = tokens.get(r.s("oauthToken"));
                int today = u == null ? 0 : newest(accepts.values(), a -> a.acceptorId == u.id && today(a.createTime)).size();
                return html("我的接单次数", u == null ? "<p>请先登录。</p>"
                        : "<p>今日已接单" + today + "次，还可接单" + Math.max(0, ACCEPT_DAILY_LIMIT - today) + "次。</p>");
            }
            case "/apiAccount/recommendFriend":
            case "/apiAccount/recommend": {
                User u = byMobile(r.s("mobile"));
                return html("邀请好友", "<p>注册 KDW，和同业一起发单、接单。</p>"
                        + (u == null ? "" : "<p>邀请人：" + esc(shown(u)) + "，邀请码：" + u.inviteCode + "</p>"));
            }
            case "/order/oneOrder": {
                Order o = orders.get(r.i("id", -1));
                return o == null ? html("订单", "<p>订单不存在。</p>") : html("订单", "<p>" + str(o.f, "amount") + "万 "
                        + str(o.f, "period") + "个月 " + esc(area(str(o.f, "city"))) + "</p><p>" + esc(str(o.f, "orderDesc")) + "</p>");
            }
            case "/apiCircle/circleDetail": {
                Circle c = circles.get(r.i("circleId", -1));
                return c == null ? html("圈子动态", "<p>动态不存在。</p>") : html("圈子动态", "<p>"
                        + esc(shown(users.get(c.userId))) + "：" + esc(c.comment) + "</p>" + imgs(c.pics));
            }
            case "/apiParty/partyDetail": {
                Party p = parties.get(r.i("partyId", -1));
                return p == null ? html("聚会", "<p>聚会不存在。</p>") : html(esc(p.title), "<p>"
                        + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(p.startTime) + " " + esc(area(String.valueOf(p.city)))
                        + " " + esc(p.place) + "</p><p>" + esc(p.content) + "</p>");
            }
            default:
                return null;
        }
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }

    private static String imgs(List<String> urls) {
        StringBuilder sb = new StringBuilder();
        for (String u : urls) {
            sb.append("<img src=\"").append(esc(u)).append("\" width=\"30%\"> ");
        }
        return sb.toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- lookups ----

    private User me(Req r) {
        User u = tokens.get(r.s("oauthToken"));
        if (u != null) return u;
        if (replacedTokens.contains(r.s("oauthToken"))) throw err("2", "您的账号已在其他设备登录");
        throw err("3", "登录已失效，请重新登录");
    }

    /** The logged-in viewer, or null when no token is sent (browsing logged out). */
    private User viewer(Req r) {
        return r.s("oauthToken").isEmpty() || r.s("oauthToken").equals("null") ? null : me(r);
    }

    private User byMobile(String mobile) {
        for (User u : users.values()) {
            if (u.mobile.equals(mobile)) return u;
        }
        return null;
    }

    private User user(int id) {
        User u = users.get(id);
        if (u == null) throw err("1", "用户不存在");
        return u;
    }

    private Order order(int id) {
        Order o = orders.get(id);
        if (o == null) throw err("1", "订单不存在");
        return o;
    }

    private Order myOrder(Req r) {
        User u = me(r);
        Order o = order(r.i("orderId", -1));
        if (o.creator != u.id) throw err("1", "只能操作自己的订单");
        return o;
    }

    private Accept accept(int id) {
        Accept a = accepts.get(id);
        if (a == null) throw err("1", "接单记录不存在");
        return a;
    }

    private Accept myAccept(Req r, String field) {
        User u = me(r);
        Accept a = accept(r.i(field, -1));
        if (a.acceptorId != u.id) throw err("1", "只能操作自己的接单");
        return a;
    }

    private List<Accept> acceptsOf(Order o) {
        List<Accept> list = newest(accepts.values(), a -> a.orderId == o.id);
        Collections.reverse(list);
        return list;
    }

    private Circle circle(int id) {
        Circle c = circles.get(id);
        if (c == null) throw err("1", "动态不存在");
        return c;
    }

    private Party party(int id) {
        Party p = parties.get(id);
        if (p == null) throw err("1", "聚会不存在");
        return p;
    }

    private Party myParty(Req r) {
        User u = me(r);
        Party p = party(r.i("partyId", -1));
        if (p.creator != u.id) throw err("1", "只能操作自己发起的聚会");
        return p;
    }

    private boolean follows(int follower, int followee) {
        for (int[] f : follows) {
            if (f[0] == follower && f[1] == followee) return true;
        }
        return false;
    }

    /** 1 until the card has name, gender, residence city and company. */
    private static int needMoreInfo(User u) {
        return str(u.card, "realName").isEmpty() || !Arrays.asList("400", "401").contains(str(u.card, "gender"))
                || str(u.card, "residenceCity").isEmpty() || str(u.card, "companyName").isEmpty() ? 1 : 0;
    }

    private User completeCard(User u) {
        if (needMoreInfo(u) == 1) throw err("020701", "请先完善个人名片资料");
        return u;
    }

    /** The display name: the card's name, else the masked mobile. */
    private static String shown(User u) {
        String name = str(u.card, "realName");
        return name.isEmpty() ? u.mobile.substring(0, 3) + "****" + u.mobile.substring(7) : name;
    }

    /** Adds realName, companyName, portraitUrl and verifyStatus of a user. */
    private static JsonObject who(User u, JsonObject o) {
        return put(o, "realName", shown(u), "companyName", str(u.card, "companyName"), "portraitUrl", u.portraitUrl,
                "verifyStatus", u.realStatus == 3301 ? 1 : 0);
    }

    private static boolean anonymous(Order o) {
        return str(o.f, "anonymousFlag").equals("1");
    }

    private static String[] detailSpec(Order o) {
        switch (str(o.f, "type")) {
            case "301": return HOUSE;
            case "302": return CAR;
            case "303": return CREDIT;
            case "304": return PAD;
            default: return new String[0];
        }
    }

    private String area(String id) {
        String name = areaNames.get((int) num(id, -2));
        return name == null ? "" : name;
    }

    /** The labels of csv option codes from one of the app's arrays, joined by 、 (the code itself when unknown). */
    private String label(String array, String csv) {
        List<String> out = new ArrayList<>();
        Map<String, String> labels = arrays.containsKey(array) ? arrays.get(array) : Collections.<String, String>emptyMap();
        for (String code : csv.split(",")) {
            if (!code.isEmpty()) out.add(labels.containsKey(code) ? labels.get(code) : code);
        }
        return String.join("、", out);
    }

    // ---- form fields ----

    /** The caller's fields without the fixed ones and the pictures. */
    private static Map<String, String> form(Req r) {
        Map<String, String> f = new HashMap<>();
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            if (!e.getKey().matches("(circlePic|pic)\\d+|channel|appkey|ts|signa|oauthToken")) {
                f.put(e.getKey(), e.getValue().trim());
            }
        }
        return f;
    }

    /** Writes the spec's fields typed (unset numbers -1, unset text ""). */
    static JsonObject typed(JsonObject o, Map<String, String> f, String[] spec) {
        for (String line : spec) {
            String[] s = line.split("\\|");
            String v = str(f, s[0]);
            if (s[1].equals("s")) {
                o.addProperty(s[0], v);
            } else if (s[1].equals("i")) {
                o.addProperty(s[0], (int) num(v, -1));
            } else {
                o.addProperty(s[0], num(v, -1));
            }
        }
        return o;
    }

    /** The spec's titled fields that are set, as {title, text}. */
    private List<String[]> rows(Map<String, String> f, String[] spec) {
        List<String[]> out = new ArrayList<>();
        for (String line : spec) {
            String[] s = line.split("\\|", -1);
            if (s.length < 4 || s[2].isEmpty()) continue;
            String v = str(f, s[0]), fmt = s[3];
            String text = fmt.startsWith("~") ? fee(str(f, fmt.substring(1)), v)
                    : v.isEmpty() || v.equals("-1") ? ""
                    : fmt.startsWith("@") ? label(fmt.substring(1), v)
                    : fmt.equals("元") && num(v, -1) == 0 ? "无" : v + fmt;
            if (!text.isEmpty()) out.add(new String[] {s[2], text});
        }
        return out;
    }

    /** The type-specific fields as one line, e.g. "面积：120平方米，市场价：300万". */
    private String describe(Map<String, String> f, String[] spec) {
        List<String> parts = new ArrayList<>();
        for (String[] row : rows(f, spec)) {
            parts.add(row[0] + "：" + row[1]);
        }
        return String.join("，", parts);
    }

    /** An amount with its type: 2900 percent, 2901 yuan, 2902 代收全返, 2999 none. */
    private static String fee(String type, String value) {
        switch (type) {
            case "2900": return value.isEmpty() ? "" : value + "%";
            case "2901": return value.isEmpty() ? "" : value + "元";
            case "2902": return "代收全返";
            case "2999": return "无";
            default: return "";
        }
    }

    /** Decodes the Base64 JPEGs sent as prefix1..prefixN into served pictures; their URLs. */
    private List<String> pictures(Req r, String prefix) {
        List<String> urls = new ArrayList<>();
        for (int i = 1; i <= 20; i++) {
            if (!r.s(prefix + i).isEmpty()) urls.add(saveImage(r, r.s(prefix + i)));
        }
        return urls;
    }

    private String saveImage(Req r, String base64) {
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            throw err("1", "图片格式不正确");
        }
        String name = UUID.randomUUID().toString().replace("-", "") + ".jpg";
        images.put(name, bytes);
        return r.base + "img/" + name;
    }

    // ---- loading ----

    private void loadAreas(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            throw new IllegalStateException("area database not found: " + file.getAbsolutePath() + " (set -Dkdw.db)");
        }
        SQLiteConfig config = new SQLiteConfig();
        config.setReadOnly(true);
        SQLiteDataSource source = new SQLiteDataSource(config);
        source.setUrl("jdbc:sqlite:" + file.getAbsolutePath());
        try (Connection c = source.getConnection();
             ResultSet rs = c.createStatement().executeQuery("SELECT id, name FROM AREA")) {
            while (rs.next()) {
                areaNames.put(rs.getInt(1), rs.getString(2));
            }
        } catch (SQLException e) {
            throw new IllegalStateException("cannot read table AREA of " + file.getAbsolutePath(), e);
        }
    }

    /** Reads the app's option arrays ("label^code" items) from the res/values XML files, when present. */
    private void loadArrays(String dir) {
        Pattern array = Pattern.compile("<string-array\\s+name=\"([^\"]+)\"[^>]*>(.*?)</string-array>", Pattern.DOTALL);
        Pattern item = Pattern.compile("<item>([^<]*)</item>");
        File[] files = new File(dir).listFiles((d, n) -> n.endsWith(".xml"));
        for (File file : files == null ? new File[0] : files) {
            try {
                Matcher a = array.matcher(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                while (a.find()) {
                    Map<String, String> labels = new HashMap<>();
                    Matcher i = item.matcher(a.group(2));
                    while (i.find()) {
                        String[] lc = i.group(1).split("\\^");
                        if (lc.length == 2) labels.put(lc[1].trim(), lc[0].trim());
                    }
                    arrays.put(a.group(1), labels);
                }
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + file, e);
            }
        }
    }

    // ---- small helpers ----

    private int nextId() {
        return ++seq;
    }

    private static ApiError err(String ret, String msg) {
        return new ApiError(ret, msg);
    }

    /** "", "-1" and "null" mean "all" in list filters. */
    private static boolean all(String filter) {
        return filter.isEmpty() || filter.equals("-1") || filter.equals("null");
    }

    private static boolean today(long time) {
        return LocalDate.now().equals(Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault()).toLocalDate());
    }

    static String str(Map<String, String> m, String key) {
        String v = m == null ? null : m.get(key);
        return v == null ? "" : v;
    }

    static double num(String s, double def) {
        try {
            return s == null || s.trim().isEmpty() ? def : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static String money(double v) {
        return String.format("%.2f", v);
    }

    /** The items matching the filter, newest (last added) first. */
    static <T> List<T> newest(Collection<T> items, Predicate<T> which) {
        List<T> out = new ArrayList<>();
        for (T t : items) {
            if (which.test(t)) out.add(0, t);
        }
        return out;
    }

    /** One page by page (1-based) and pageNum (10 by default); previousId is not needed. */
    static <T> List<T> page(List<T> all, Req r) {
        int size = r.i("pageNum", 10) > 0 ? r.i("pageNum", 10) : 10;
        int from = (Math.max(1, r.i("page", 1)) - 1) * size;
        return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + size));
    }

    static <T> JsonArray arr(List<T> items, Function<T, JsonElement> f) {
        JsonArray a = new JsonArray();
        for (T t : items) {
            a.add(f.apply(t));
        }
        return a;
    }

    static JsonObject obj(Object... kv) {
        return put(new JsonObject(), kv);
    }

    /** Adds key, value pairs: null as "", lists as arrays. */
    static JsonObject put(JsonObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], json(kv[i + 1]));
        }
        return o;
    }

    private static JsonElement json(Object v) {
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object x : (Collection<?>) v) {
                a.add(json(x));
            }
            return a;
        }
        return new JsonPrimitive(v == null ? "" : v.toString());
    }

    static String md5(String s) {
        return md5(s.getBytes(StandardCharsets.UTF_8));
    }

    static String md5(byte[] bytes) {
        return hex("MD5", bytes);
    }

    private static String sha256(String s) {
        return hex("SHA-256", s.getBytes(StandardCharsets.UTF_8));
    }

    private static String hex(String algorithm, byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(bytes)) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }
}
