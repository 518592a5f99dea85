package com.sylalio.kdw.component.push;

import com.umeng.message.IUmengCallback;
import com.sylalio.kdw.util.Logger;

/**
 * Push callback that only logs failure codes and does nothing on success.
 */
public class DefaultUmengCallback implements IUmengCallback{

	@Override
	public void onSuccess() {
	}

	@Override
	public void onFailure(String s, String s1) {
		Logger.e("onFailure s=" + s + "  s1=" + s1);
	}

}
