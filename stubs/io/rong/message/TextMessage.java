// Stand-in for the closed RongCloud IMLib (io.rong.message.TextMessage): only its message tag.
package io.rong.message;

import io.rong.imlib.MessageTag;

@MessageTag("RC:TxtMsg")
public class TextMessage {
}
