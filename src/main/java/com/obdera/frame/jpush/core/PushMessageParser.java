/*
 * Copies the three fields into a new message; title is left null.
 */
package com.obdera.frame.jpush.core;

/**
 * 由推送历史的字段得到消息
 */
public class PushMessageParser {

	public static PushMessage parse(String action, String data, String msgId) {
		PushMessage m = new PushMessage();
		m.action = action;
		m.data = data;
		m.msgId = msgId;
		return m;
	}
}
