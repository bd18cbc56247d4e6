/*
 * Builds the stream URL: the known scheme and host prefix of remoteUrl is swapped for the mobile
 * host, or that host is prepended to a bare path, then sid, time and msg (fromIp) are appended; an
 * empty remoteUrl yields "".
 */
package com.obdera.frame.player.playback;

import com.obdera.frame.log.Logger;
import com.obdera.lib.util.StringUtils;

public class PlayUrlBuilder {

	public static String buildPlayUrl(String remoteUrl, String sid,
			String fromIp, String time) {
		String url = "";
		if (StringUtils.isNotEmpty(remoteUrl)) {
			if (remoteUrl.startsWith("rtsp://real")) {
				url = remoteUrl.replaceFirst("rtsp://real", "http://mobile");
			} else if (remoteUrl.startsWith("http://res")) {
				url = remoteUrl.replaceFirst("http://res", "http://mobile");
			} else if (remoteUrl.startsWith("http://v")) {
				url = remoteUrl.replaceFirst("http://v.videohost.example:8080",
						"http://mobile.videohost.example");
			} else if (remoteUrl.startsWith("/")) {
				url = "http://mobile.videohost.example" + remoteUrl;
			} else {
				url = "http://mobile.videohost.example/" + remoteUrl;
			}

			// Example: "/a/b.mp4" becomes mobile host + "/a/b.mp4?sid=s&time=t&msg=f".
			if (url.contains("?")) {
				url = url + "&sid=" + sid;
			} else {
				url = url + "?sid=" + sid;
			}

			url += "&time=" + time;
			url += "&msg=" + fromIp;

			Logger.i("PlayUrlUtil", "url======" + url);
		}
		return url;
	}
}
