package com.obdera.chinaacc.assistant.app.util;

/**
 * 描述应用程序配置信息
 */
public class AppConfig {
	
	/**
	 * 分享链接地址
	 */
	public static String getShareUrl() {
		// Each getter reads one key from the shared config properties and returns null when
		// the key is absent.
		return com.obdera.frame.config.AppConfig.getInstance().getProperties().getProperty("setting_share");
	}
	
	/**
	 * 培训币满百分享
	 */
	public static String getCreditsBoxShare(){
		return com.obdera.frame.config.AppConfig.getInstance().getProperties().getProperty("greditsbox_share");
	}
	/**
	 * 平台来源
	 */
	public static String getPlatformSource() {
		return com.obdera.frame.config.AppConfig.getInstance().getProperties().getProperty("platformsource");
	}

	/**
	 * 用户的key
	 */
	public static String getPersonalKey() {
		return com.obdera.frame.config.AppConfig.getInstance().getProperties().getProperty("personal_key");
	}
	
	/**
	 * member的url
	 */
	public static String getMemberApi(){
		return com.obdera.frame.config.AppConfig.getInstance().getProperties().getProperty("memberapi");
	}
	
	/**
	 * 用户登录的key
	 */
	public static String getLoginPersonalKey(){
		return com.obdera.frame.config.AppConfig.getInstance().getProperties().getProperty("login_personal_key");
	}
	
}
