// Stand-in for the closed RongCloud push library (io.rong.push.RongPushClient): only the conversation types.
package io.rong.push;

import java.util.Locale;

public class RongPushClient {

    public enum ConversationType {
        PRIVATE,
        DISCUSSION,
        GROUP,
        SYSTEM;

        /** The lower-case name used in rong:// URIs, e.g. "private". */
        public String getName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
