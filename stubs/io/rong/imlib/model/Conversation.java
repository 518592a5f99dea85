// Stand-in for the closed RongCloud IMLib (io.rong.imlib.model.Conversation): only the conversation types.
package io.rong.imlib.model;

import java.util.Locale;

public class Conversation {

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
