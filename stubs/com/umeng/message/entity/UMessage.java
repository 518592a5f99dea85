// Stand-in for the closed Umeng push SDK: one push message (com.umeng.message.entity.UMessage).
package com.umeng.message.entity;

import java.util.Map;

public class UMessage {
    public String title;
    public String text;
    /** The custom key/value pairs of the push; null when it carried none. */
    public Map<String, String> extra;
}
