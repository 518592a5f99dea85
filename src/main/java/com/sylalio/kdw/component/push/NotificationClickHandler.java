/*
 * Opens MainActivity when a push notification with a custom action is tapped. Each extra with a
 * non-null key is copied into the launch intent, plus a "notify" flag. A messageId extra holding
 * the text "null" is blanked first, so the activity receives an empty id.
 */
package com.sylalio.kdw.component.push;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.sylalio.kdw.activity.MainActivity;

import java.util.Map;

public class NotificationClickHandler extends UmengNotificationClickHandler {
	
	@Override
	public void dealWithCustomAction(Context context, UMessage msg) {
		if (msg.extra != null && "null".equals(msg.extra.get("messageId"))) {
            msg.extra.put("messageId", "");
        }
		Intent intent = new Intent(context, MainActivity.class);
		intent.setPackage(null);
        // NEW_TASK is needed to start an activity from a non-activity context. SINGLE_TOP with
        // CLEAR_TOP reuses a running MainActivity and removes the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK); 
		intent = addExtrasToIntent(intent, msg);
		context.startActivity(intent);
	}
	
	 /**
     * 将消息的自定义数据放入Intent内，传递给MainActivity
     * @param intent
     * @param msg
     */
    private Intent addExtrasToIntent(Intent intent, UMessage msg) {
        if (intent != null && msg != null) {
            Map<String, String> extras = msg.extra;
            if (extras != null) {

                for (Map.Entry<String, String> entry : extras.entrySet()) {
                    String k = entry.getKey();
                    String v = entry.getValue();
                    if (k != null) {
                        intent.putExtra(k, v);
                    }
                }
                // Added only when the message has an extras map, so a message without extras
                // starts MainActivity with no "notify" flag.
                intent.putExtra("notify", true);
            }
        }
        return intent;
    }
}
