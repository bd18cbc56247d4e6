/*
 * Turns course address fields into complete resource urls with an optional sid query parameter.
 * buildUrl normalizes the scheme and host and appends the sid. The other builders choose which
 * address field of the course info to start from. They fall back from the primary address to the
 * backup and then to the desktop address.
 */
package com.obdera.frame.cwarepackage.download;

import com.obdera.frame.cwarepackage.CwareInfo;
import com.obdera.lib.util.StringUtils;

/**
 * 用于根据课件的信息构造相应的url
 */
public class UrlBuilder {
	/**
	 * 补全给出的url得到课件的url
	 * 
	 * @param url
	 *            课件地址的url
	 * @param uid
	 *            附加的sid
	 * @return url 课件的url
	 */
	public static String buildUrl(String url, String uid) {
		// Absolute http urls are kept, except one host-and-port form that is rewritten. rtsp urls
		// switch scheme, and relative paths get the resource host, with a slash added when the
		// path lacks one.
		if (url.startsWith("http")) {
			if (url.startsWith("http://v")) {
				url = url.replaceFirst("http://v.courses.example:8080", "http://res.courses.example");
			}
		} else if (url.startsWith("rtsp://real")) {
			url = url.replaceFirst("rtsp://real", "http://res");
		} else if (url.startsWith("/")) {
			url = "http://res.courses.example" + url;
		} else {
			url = "http://res.courses.example/" + url;
		}
		// The sid joins with & when a query already exists. For example, the relative
		// "a/b.mp4?x=1" with uid "7" ends as the resource host followed by "/a/b.mp4?x=1&sid=7".
		if (StringUtils.isNotEmpty(uid)) {
			if (url.contains("?")) {
				url += "&sid=" + uid;
			} else
				url += "?sid=" + uid;
		}
		return url;
	}

	/**
	 * 获取默认的url
	 * 
	 * @param cware
	 * @return
	 */
	protected static String buildDefaultUrl(CwareInfo cware, String uid) {
		String defaultUrl = cware.getDefaultUrl();
		if (StringUtils.isNotEmpty(defaultUrl)) {
			defaultUrl = buildUrl(defaultUrl, uid);
			return defaultUrl;
		}
		return "";
	}

	/**
	 * 获取备用地址url
	 * 
	 * @param cware
	 * @return
	 */
	protected static String buildFallbackUrl(CwareInfo cware, String uid) {
		String fallbackUrl = cware.getBackupUrl();
		// An empty backup falls back to the desktop address, which is normalized only when
		// present. A non-empty backup is used as given, with "?sid=" and the uid appended.
		if (StringUtils.isEmpty(fallbackUrl)) {// 备用地址为空时使用桌面播放地址
			fallbackUrl = cware.getDesktopUrl();
			if (StringUtils.isNotEmpty(fallbackUrl)) {
				fallbackUrl = buildUrl(fallbackUrl, uid);
			}
		}else{
			 fallbackUrl=fallbackUrl+"?sid="+uid;
		}
		return fallbackUrl;
	}

	/**
	 * 从桌面播放地址推算出课件的url
	 * 
	 * @param cware
	 * @return
	 */
	protected static String buildUrlFromF(CwareInfo cware, String uid) {
		String urls = cware.getDesktopUrl();
		if (StringUtils.isNotEmpty(urls)) {
			urls = buildUrl(urls, uid);
		}
		return urls;
	}

	/**
	 * 从主地址推算出课件的url
	 * 
	 * @param cware
	 * @return
	 */
	protected static String buildUrlFromC(CwareInfo cware, String uid) {
		String url = cware.getPrimaryUrl();
		if (StringUtils.isNotEmpty(url)) {// 主地址存在
			url = buildUrl(url, uid);
		} else {
			// Without a primary address the backup-then-desktop chain is used.
			url = buildFallbackUrl(cware, uid);
		}
		return url;
	}

	/**
	 * 根据播放方式构造课件的url
	 * @param cware
	 * @param wa
	 * @param uid
	 * @return
	 */
	public static String buildUrlByType(CwareInfo cware, int wa, String uid) {
		String url = "";
		// hasPrimaryUrl decides the route. Otherwise wa 1 uses the default address, wa 0 uses the
		// desktop address, and any other value returns an empty string.
		if (cware.hasPrimaryUrl()) {// 有主地址
			url = buildUrlFromC(cware, uid);
		} else {// 没有主地址
			if (wa == 1) {// web播放
				url = buildDefaultUrl(cware, uid);
			} else if (wa == 0) {// 桌面播放
				url = buildUrlFromF(cware, uid);
			}
		}
		return url;
	}
}
