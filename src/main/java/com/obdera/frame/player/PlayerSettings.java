/*
 * A lazily created singleton over the inherited preferences that stores the paper text size under
 * "paper_text_size", with 100 returned when it is unset.
 */
package com.obdera.frame.player;

import android.content.SharedPreferences;

import com.obdera.frame.preference.BasePreference;

/**
 * 程序设置
 * 
 */
public class PlayerSettings extends BasePreference {
	protected static PlayerSettings instance;

	public PlayerSettings() {

	}

	public static PlayerSettings getInstance() {
		if (instance == null) {
			instance = new PlayerSettings();
		}
		return instance;
	}

	public int getPaperTextSize() {
		return preferences.getInt("paper_text_size", 100);
	}

	public void setPaperTextSize(int size) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("paper_text_size", size);
		// commit() writes the value synchronously, and its success result is ignored.
		editor.commit();
	}
}
