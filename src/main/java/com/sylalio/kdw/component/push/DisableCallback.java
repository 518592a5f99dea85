package com.sylalio.kdw.component.push;

import com.umeng.message.IUmengCallback;
import com.sylalio.kdw.util.Logger;

/**
 * Logs the failure of a disable call; success is ignored.
 */
public class DisableCallback implements IUmengCallback {

    @Override
    public void onSuccess() {
        // Do nothing
    }

    @Override
    public void onFailure(String s, String s1) {
        Logger.e("disable onFailure s=" + s + "  s1=" + s1);
    }
}
