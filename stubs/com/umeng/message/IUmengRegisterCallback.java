// Stand-in for the closed Umeng push SDK: result callback of PushAgent.register, which hands over the device token.
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String s, String s1);
}
