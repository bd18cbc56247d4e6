/*
 * Plain holder with public, mutable fields and no validation.
 */
package com.obdera.frame.jpush.core;

/**
 * 一条推送消息：动作、数据与标题
 */
public class PushMessage {

	public String action;
	public String data;
	public String msgId;
	public String title;
}
