/*
 * Wraps the text in a SpannableString with no spans added, so emoticon codes show as plain
 * characters.
 */
package com.obdera.chinaacc.assistant.huanxin.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

/**
 * 消息文字的显示（表情代码按文字显示）
 */
public class SmileUtils {

	public static Spannable getSmiledText(Context context, CharSequence text) {
		return new SpannableString(text);
	}
}
