/*
 * Filters incoming notification messages before they reach the status bar. Messages without extras
 * go straight to the default handler. Messages with extras are shown only when businessType parses
 * to a number above 900 and the user is logged in. If showMsg is also true, the text and arrival
 * time are saved to preferences and a ConversationListEvent is posted first.
 */
package com.sylalio.kdw.component.push;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;
import com.sylalio.kdw.application.ApplicationController;
import com.sylalio.kdw.bean.event.ConversationListEvent;
import com.sylalio.kdw.util.Logger;
import com.sylalio.kdw.util.PreferenceHelper;

import java.util.Map;

public class PushMessageHandler extends UmengMessageHandler {

    @Override
    public void dealWithNotificationMessage(Context context, UMessage msg) {
    	if(msg.extra != null){
    		Map<String, String> extras=msg.extra;
    		String typeString= extras.get("businessType");
    		String showString= extras.get("showMsg");
    		// The message is dropped without calling super in four cases: businessType is empty or
    		// missing, it is 900 or below, the user is logged out, or it is not numeric. In the
    		// last case the NumberFormatException is caught and logged.
    		if(!TextUtils.isEmpty(typeString)){
    			try {
					int type=Integer.valueOf(typeString);
					if(type>900&&ApplicationController.isLoggedIn()){
						// Boolean.valueOf is true only for "true" in any letter case; any other
						// value skips the stored data but still displays the message.
						boolean show=TextUtils.isEmpty(showString)?false:Boolean.valueOf(showString);
						if(show){
				    		PreferenceHelper.putBoolean(context, "has_notify", true);
				    		PreferenceHelper.putString(context, "notifyMsg", msg.text);
				    		PreferenceHelper.putLong(context, "notifyTime", System.currentTimeMillis());
				    		org.greenrobot.eventbus.EventBus.getDefault().post(new ConversationListEvent(1, true));
				    	}
						super.dealWithNotificationMessage(context, msg);//交给状态栏
					}
				} catch (Exception e) {
					Logger.e(e.toString());
				}
    		}
    	}else{
    		super.dealWithNotificationMessage(context, msg);
    	}
    }

}
