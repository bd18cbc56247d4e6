/*
 * Settings a chat helper can query: auto-login, whether chat is on, and the app package.
 */
package com.obdera.chinaacc.assistant.huanxin.sdk.model;

/**
 * 聊天的设置
 */
public interface ChatModel {

	boolean isAutoLoginEnabled();

	boolean isChatEnabled();

	String getAppPackage();
}
