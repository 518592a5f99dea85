// Stand-in for the closed Umeng share SDK (com.umeng.socialize.bean.SHARE_MEDIA): the share platforms. None of them
// is reachable here.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ,
    QZONE,
    SINA,
    SMS
}
