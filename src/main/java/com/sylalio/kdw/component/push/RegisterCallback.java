/*
 * On successful push registration the device token goes to ApplicationController.setCityName; a
 * failure is only logged.
 */
package com.sylalio.kdw.component.push;

import com.umeng.message.IUmengRegisterCallback;
import com.sylalio.kdw.application.ApplicationController;
import com.sylalio.kdw.util.Logger;

public class RegisterCallback implements IUmengRegisterCallback {
    @Override
    public void onSuccess(String s) {//s = deviceToken
        ApplicationController.setCityName(s);
    }

    @Override
    public void onFailure(String s, String s1) {
        Logger.e("push register failure, s=" + s + "  s1=" + s1);
    }
}
