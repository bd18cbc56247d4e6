/*
 * Static UI helpers for enlarging a view's touch target, debouncing clicks, deleting files
 * recursively, pulling image and voice addresses out of HTML, checking dates, and clearing session
 * and image caches. The debounce keeps one timestamp for the whole process, so any two calls from
 * anywhere within 500 ms count as a fast click.
 */
package com.obdera.chinaacc.assistant.app.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.faqbbs.model.FaqItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.jsoup.Jsoup;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 界面相关的小工具
 */
public class ViewUtils {

	private static final Pattern IMG = Pattern.compile("<img[^>]*?src=[\"']([^\"']+)[\"'][^>]*>", Pattern.CASE_INSENSITIVE);
	private static final Pattern VOICE = Pattern.compile("(https?://[^\"'<>\\s]+\\.(?:mp3|amr))", Pattern.CASE_INSENSITIVE);
	private static long lastClickTime;

	/** 扩大 view 的点击区域（像素） */
	public static void expandTouchArea(final View view, final int top, final int bottom,
			final int left, final int right) {
		final View parent = (View) view.getParent();
		if (parent == null) {
			return;
		}
		// The work is deferred with post, so the hit rect is read later and not during this call.
		// setTouchDelegate replaces any delegate the parent already had, so one parent enlarges
		// only one child this way.
		parent.post(new Runnable() {
			@Override
			public void run() {
				Rect r = new Rect();
				view.getHitRect(r);
				r.top -= top;
				r.bottom += bottom;
				r.left -= left;
				r.right += right;
				parent.setTouchDelegate(new TouchDelegate(r, view));
			}
		});
	}

	/** 500 毫秒内的第二次点击为 true */
	public static synchronized boolean isFastDoubleClick() {
		long now = System.currentTimeMillis();
		boolean fast = now - lastClickTime < 500;
		// The timestamp updates on every call, fast or not, so steady taps 400 ms apart all count
		// as fast.
		lastClickTime = now;
		return fast;
	}

	/** 删除文件或整个目录 */
	public static void deleteFile(String path) {
		delete(new File(path));
	}

	private static void delete(File f) {
		// listFiles is null for a plain file, which ends the recursion. Children go first because
		// a directory must be empty to delete. Failed deletes are ignored.
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}

	/**
	 * 含一张图片的内容拆为三段：[0] 图片前的文字，[1] 图片地址，[2] 去掉图片后的内容；没有图片时为 null
	 */
	public static String[] splitImageContent(String content) {
		if (content == null) {
			return null;
		}
		Matcher m = IMG.matcher(content);
		if (!m.find()) {
			return null;
		}
		// Only the first img tag is used. For "ab<img src='x.png'>cd" the result is {"ab",
		// "x.png", "abcd"}.
		return new String[] { content.substring(0, m.start()), m.group(1),
				content.substring(0, m.start()) + content.substring(m.end()) };
	}

	/** 内容中所有图片的地址 */
	public static ArrayList<String> getImagePaths(String content) {
		ArrayList<String> paths = new ArrayList<String>();
		if (content != null) {
			Matcher m = IMG.matcher(content);
			while (m.find()) {
				paths.add(m.group(1));
			}
		}
		return paths;
	}

	/** html 的纯文字 */
	public static String getTextContent(String html) {
		return html == null ? "" : Jsoup.parse(html).text();
	}

	/** 从答案中取出语音地址放入 remark */
	public static void prepareItem(FaqItem item) {
		String answer = item.getAnswer();
		if (answer != null) {
			Matcher m = VOICE.matcher(answer);
			if (m.find()) {
				// Only the first http or https link ending in .mp3 or .amr is kept. Without one,
				// remark stays as it was.
				item.setRemark(m.group(1));
			}
		}
	}

	/** 任务的领取时间（毫秒）为今天时为 true */
	public static boolean isValid(String claimTime) {
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
			// Compares calendar dates in the device's default time zone. A null or non-numeric
			// claimTime throws NumberFormatException and returns false.
			return f.format(new Date(Long.parseLong(claimTime))).equals(f.format(new Date()));
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** 清除会话中的学员信息 */
	public static void clearUserData() {
		PageExtra.setUid("");
		PageExtra.setSid("");
		PageExtra.setUserName("");
	}

	/** 清除图片的内存缓存，withDisc 时也清除磁盘缓存 */
	public static void clearCache(Context context, boolean withDisc) {
		ImageLoader.getInstance().clearMemoryCache();
		if (withDisc) {
			ImageLoader.getInstance().clearDiscCache();
		}
	}
}
