// Stand-in for the closed RongCloud IMLib: the typing status of the other side (the SDK's typing-message package,
// spelled here as the app imports it).
package io.rong.imlib.TypingMessage;

public class TypingStatus {
    private final String typingContentType;

    /** typingContentType is the MessageTag value of what is being typed, e.g. "RC:TxtMsg". */
    public TypingStatus(String typingContentType) {
        this.typingContentType = typingContentType;
    }

    public String getTypingContentType() {
        return typingContentType;
    }
}
