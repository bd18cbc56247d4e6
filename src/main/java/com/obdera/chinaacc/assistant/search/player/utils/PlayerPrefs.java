/*
 * Lazily created singleton that reads player settings from the preferences object supplied by
 * BasePreference, with each getter applying its own default.
 */
package com.obdera.chinaacc.assistant.search.player.utils;

import android.content.SharedPreferences;

import com.obdera.frame.preference.BasePreference;

public class PlayerPrefs extends BasePreference {

    protected static PlayerPrefs instance;

    public static PlayerPrefs getInstance() {
        if (instance == null) {
            instance = new PlayerPrefs();
        }
        return instance;
    }


    public int getMediaCheck() {
        return preferences.getInt("mediacheck", 0);

    }

    public String getVideoType() {
        return preferences.getString("video_type", "1");

    }

    public String getPlayVideoType() {
        // Falls back to video_type, which itself defaults to "1", so with neither key set the
        // result is "1".
        return preferences.getString("play_video_type", getVideoType());
    }

    public boolean isPlayCheck() {
        return preferences.getBoolean("playcheck", true);
    }

    public int getPlayer() {
        int playerInt = preferences.getInt("player", 0);
        return playerInt;
    }

    /**
     * Stores 1 under "player"; without this, getPlayer defaults to 0.
     */
    public void setDefaultPlayer() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("player", 1);
        editor.commit();
    }


    public boolean isUseSysMediaPlayer() {
        return preferences.getBoolean("isUseSysMediaPlayer", true);// 默认使用系统播放器
    }

    public String getString(String key, final String def) {
        return preferences.getString(key, def);
    }

}
