// Stand-in for the closed RongCloud IMKit (io.rong.imkit.model.UIConversation): one row of the conversation list.
// The stand-in list has no rows, so it carries nothing.
package io.rong.imkit.model;

public class UIConversation {
}
