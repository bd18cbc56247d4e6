/*
 * Turns a chat message into display text. A text message gives its body, image, voice, video and
 * location messages give a bracketed label, and any other type is labelled as a file.
 */
package com.obdera.chinaacc.assistant.huanxin.utils;

import android.content.Context;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

/**
 * 消息摘要文字
 */
public class MessageUtils {

	public static String getMessageDigest(EMMessage message, Context context) {
		switch (message.getType()) {
		case TXT:
			return ((TextMessageBody) message.getBody()).getMessage();
		case IMAGE:
			return "[图片]";
		case VOICE:
			return "[语音]";
		case VIDEO:
			return "[视频]";
		case LOCATION:
			return "[位置]";
		default:
			return "[文件]";
		}
	}
}
