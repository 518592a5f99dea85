package com.sylalio.kdw.component.push;

import com.umeng.message.IUmengCallback;
import com.sylalio.kdw.bean.event.SettingEvent;
import com.sylalio.kdw.util.Logger;

import org.greenrobot.eventbus.EventBus;

/**
 * Reports the result of a disable call to the settings screen: push off (4) on success, push
 * still on with the switch checked again (6) on failure, which is also logged.
 */
public class DisableCallback implements IUmengCallback {

    @Override
    public void onSuccess() {
        EventBus.getDefault().post(new SettingEvent(4));
    }

    @Override
    public void onFailure(String s, String s1) {
        Logger.e("disable onFailure s=" + s + "  s1=" + s1);
        EventBus.getDefault().post(new SettingEvent(6));
    }
}
