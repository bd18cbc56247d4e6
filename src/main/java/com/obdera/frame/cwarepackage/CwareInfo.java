/*
 * Holds four playback urls that subclasses fill in; only the primary url has a presence check.
 */
package com.obdera.frame.cwarepackage;

/**
 * 课件的播放地址
 */
public class CwareInfo {

	protected String primaryUrl;
	protected String defaultUrl;
	protected String backupUrl;
	protected String desktopUrl;

	public boolean hasPrimaryUrl() {
		// Both null and empty count as absent.
		return primaryUrl != null && primaryUrl.length() > 0;
	}

	public String getPrimaryUrl() {
		return primaryUrl;
	}

	public String getDefaultUrl() {
		return defaultUrl;
	}

	public String getBackupUrl() {
		return backupUrl;
	}

	public String getDesktopUrl() {
		return desktopUrl;
	}
}
