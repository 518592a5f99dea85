package com.sylalio.kdw.component.push;

import com.umeng.message.IUmengCallback;
import com.sylalio.kdw.bean.event.SettingEvent;
import com.sylalio.kdw.util.Logger;

import org.greenrobot.eventbus.EventBus;

/**
 * Reports the result of an enable call to the settings screen: push on (3) on success, push
 * still off with the switch unchecked again (5) on failure, which is also logged.
 */
public class DefaultUmengCallback implements IUmengCallback{

	@Override
	public void onSuccess() {
		EventBus.getDefault().post(new SettingEvent(3));
	}

	@Override
	public void onFailure(String s, String s1) {
		Logger.e("onFailure s=" + s + "  s1=" + s1);
		EventBus.getDefault().post(new SettingEvent(5));
	}

}
