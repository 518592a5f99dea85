// Stand-in for the closed RongCloud IMLib (io.rong.message.VoiceMessage): only its message tag.
package io.rong.message;

import io.rong.imlib.MessageTag;

@MessageTag("RC:VcMsg")
public class VoiceMessage {
}
