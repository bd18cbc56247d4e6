/*
 * Keeps the current user's profile, login state, first-run flags, study records, filter choices
 * and other settings in the preferences that BasePreference provides, through a lazily created
 * singleton. Setters open an editor, write or remove one key and commit synchronously, and getters
 * return a fixed default when the key is missing. Several keys are built by appending an argument
 * to a fixed prefix, such as a suffix, channel id, video hash or uOrG, so each argument value gets
 * its own entry.
 */
package com.obdera.chinaacc.assistant.app.settings;

import android.content.SharedPreferences.Editor;

import com.obdera.frame.preference.BasePreference;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.StringUtils;

/**
 * 用户相关的配置存储
 *
 */
public class UserPrefs extends BasePreference {

    protected static UserPrefs instance;

    /**
     * Creates the single instance on the first call and returns it afterwards.
     */
    public static UserPrefs getInstance() {
        if (instance == null) {
            instance = new UserPrefs();
        }
        return instance;
    }

    public void setUid(String uid) {
        // Writes the same "uid" key as writeUid.
        Editor e = preferences.edit();
        e.putString("uid", uid);
        e.commit();
    }

    /**
     * Empty string when no uid is stored; isLoggedIn relies on this default.
     */
    public String getUid() {
        return preferences.getString("uid", "");
    }

    /**
     * 是否已登录：登录时保存用户id，退出时清除
     */
    public boolean isLoggedIn() {
        // True only for a non-empty stored uid; clearUid makes it false again.
        return getUid().length() > 0;
    }

    public void clearUid() {
        // After removal getUid falls back to the empty string.
        Editor e = preferences.edit();
        e.remove("uid");
        e.commit();
    }

    public String getUidWithSuffix(String suffix) {
        // Reads "uid" plus the suffix, defaulting to "0" rather than the empty string getUid uses;
        // suffix "_a" reads key "uid_a".
        return preferences.getString("uid" + suffix, "0");
    }

    /**
     * 保存用户名
     *
     * @param userName
     */
    public void setUserName(String userName) {
        Editor e = preferences.edit();
        e.putString("user_name", userName);
        e.commit();
    }

    /**
     * 获取用户名
     *
     * @return
     */
    public String getUserName() {
        return preferences.getString("user_name", "");
    }

    public void setSex(String sex) {
        Editor e = preferences.edit();
        e.putString("sex", sex);
        e.commit();
    }

    public String getSex() {
        return preferences.getString("sex", "");
    }

    /**
     * 保存密码
     *
     * @param password
     */
    public void setPassword(String password) {
        Editor e = preferences.edit();
        e.putString("password", password);
        e.commit();
    }

    /**
     * 获取密码
     *
     * @return
     */
    public String getPassword() {
        String defaultValue = DateUtils.getCurrentDate();
        // With no stored password this returns the first seven characters of the current date
        // string from DateUtils, not an empty string.
        return preferences.getString("password", defaultValue.substring(0, 7));
    }

    /**
     * 清除密码
     */
    public void clearPassword() {
        // After removal getPassword falls back to its date-based default.
        Editor e = preferences.edit();
        e.remove("password");
        e.commit();
    }

    /**
     * 设置省的id
     *
     * @param provinceId
     */
    public void setProvinceId(String provinceId) {
        Editor e = preferences.edit();
        e.putString("province_id", provinceId);
        e.commit();
    }

    /**
     * 设置省的名称
     *
     * @param provinceName
     */
    public void setProvinceName(String provinceName) {
        Editor e = preferences.edit();
        e.putString("province_name", provinceName);
        e.commit();
    }

    /**
     * 获取省的id
     *
     * @return
     */
    public String getProvinceId() {
        return preferences.getString("province_id", "");
    }

    /**
     * 获取省的名称
     *
     * @return
     */
    public String getProvinceName() {
        return preferences.getString("province_name", "");
    }

    /**
     * 设置城市的id
     *
     * @param cityId
     */
    public void setCityId(String cityId) {
        Editor e = preferences.edit();
        e.putString("city_id", cityId);
        e.commit();
    }

    /**
     * 设置城市的名称
     *
     * @param cityName
     */
    public void setCityName(String cityName) {
        Editor e = preferences.edit();
        e.putString("city_name", cityName);
        e.commit();
    }

    /**
     * 获取城市的id
     *
     * @return
     */
    public String getCityId() {
        return preferences.getString("city_id", "");
    }

    /**
     * 获取城市的名称
     *
     * @return
     */
    public String getCityName() {
        return preferences.getString("city_name", "");
    }

    /**
     * 设置年龄
     *
     * @param age
     */
    public void setAge(String age) {
        Editor e = preferences.edit();
        e.putString("age", age);
        e.commit();
    }

    /**
     * 获取年龄
     *
     * @return
     */
    public String getAge() {
        return preferences.getString("age", "");
    }

    /**
     * 设置购买标识
     */
    public void markQuestPointBought(String channelId) {
        Editor e = preferences.edit();
        // One flag per channel, so channel id "12" writes key "config_quest_point_is_buy12"; this
        // method only ever sets it to true.
        e.putBoolean("config_quest_point_is_buy" + channelId, true);
        e.commit();
    }

    /**
     * 是否开启部分功能的wifi限制
     *
     * @return
     */
    public boolean isLimitWifi() {
        // Defaults to false when never set.
        return preferences.getBoolean("is_limit_wifi", false);
    }

    /**
     * 获取课程后台学习查询次数
     *
     * @return
     */
    public int getScanCourseVideoCount() {
        // 0 until a count has been saved.
        return preferences.getInt("scan_course_video_count", 0);
    }

    /**
     * 设置课程后台学习查询次数
     */
    public void setScanCourseVideoCount(int count) {
        // Stores the count as given; no increment happens here.
        Editor e = preferences.edit();
        e.putInt("scan_course_video_count", count);
        e.commit();
    }

    /**
     * The hash argument is appended to the key, so each video keeps its own stored position.
     */
    public void setVideoPlayHistory(String hash, int position) {
        final Editor editor = preferences.edit();
        editor.putInt("video_play_history" + hash, position);
        editor.commit();
    }

    /**
     * A video with no saved position reads 0.
     */
    public int getVideoPlayHistory(String hash) {
        return preferences.getInt("video_play_history" + hash, 0);
    }

    /**
     * 设置long类型数据
     *
     * @param key
     * @param dateTime
     */
    public void setLongValue(String key, long dateTime) {
        // Generic long store; getLastLogInterval reads its "last_log_time" entry through
        // getLongValue.
        Editor e = preferences.edit();
        e.putLong(key, dateTime);
        e.commit();
    }

    /**
     * 获取long类型的value
     *
     * @param key
     * @return
     */
    public long getLongValue(String key) {
        return preferences.getLong(key, 0);
    }

    /* ********** 坚持记录 **************** */
    /** 距上次发送日志的秒数，time 为现在（yyyy-MM-dd HH:mm:ss）；没有发送过时从 1970 年算起 */
    public long getLastLogInterval(String time) {
        java.util.Date now = com.obdera.lib.util.DateUtils.parseDateTime(time);
        // If time does not parse, the current clock is used instead; the millisecond difference is
        // divided by 1000 with truncation, so 125,900 ms after the stored time gives 125.
        return ((now == null ? System.currentTimeMillis() : now.getTime()) - getLongValue("last_log_time")) / 1000;
    }

    /**
     * 设置连续使用的天数
     *
     * @param intXXDays
     */
    public synchronized void setContinuousDays(int intXXDays) {
        // The record methods marked synchronized lock on the singleton, so their calls run one at
        // a time.
        Editor e = preferences.edit();
        e.putInt("continuous", intXXDays);
        e.commit();
    }

    public synchronized int getContinuousDays() {
        return preferences.getInt("continuous", 0);
    }

    /**
     * 存储App的上次使用日期
     *
     * @param dateStr
     */
    public synchronized void setLastUseDate(String dateStr) {
        Editor e = preferences.edit();
        e.putString("last_use_date", dateStr);
        e.commit();
    }

    /**
     * 获取App的上次使用日期
     *
     * @return
     */
    public String getLastUseDate() {
        // Empty string when no use date has been recorded.
        return preferences.getString("last_use_date", "");
    }

    /**
     * 存储最长记录
     *
     * @param XX
     */
    public synchronized void setLongestRecord(long XX) {
        // Stored as given; no comparison with the previous record happens here.
        Editor e = preferences.edit();
        e.putLong("longest_record", XX);
        e.commit();
    }

    /**
     * 获取最长记录
     *
     * @return
     */
    public synchronized long getLongestRecord() {
        // 0 until a record is saved.
        return preferences.getLong("longest_record", 0);
    }

    /**
     * 保存使用的累计时间
     *
     * @param XX
     */
    public synchronized void setTotalUseTime(long XX) {
        // Replaces the total, so callers pass the already accumulated value.
        Editor e = preferences.edit();
        e.putLong("total_use_time", XX);
        e.commit();
    }

    /**
     * 获取使用的累计时间
     *
     * @return
     */
    public synchronized long getTotalUseTime() {
        return preferences.getLong("total_use_time", 0);
    }

    /**
     * 是否第一次启动Android客户端
     *
     * @return
     */
    public boolean isAppFirstStart() {
        // The first-start flags read true until their setter stores false.
        return preferences.getBoolean("app_first_start", true);
    }

    public void setAppFirstStart(boolean isFirstStart) {
        Editor e = preferences.edit();
        e.putBoolean("app_first_start", isFirstStart);
        e.commit();
    }

    public boolean isScanResultFirstStart() {
        return preferences.getBoolean("scanResult_first_start", true);
    }

    /**
     * 是否第一次扫描 “查看结果”
     *
     * @param isFirstStart
     */
    public void setScanResultFirstStart(boolean isFirstStart) {
        Editor e = preferences.edit();
        e.putBoolean("scanResult_first_start", isFirstStart);
        e.commit();
    }

    public boolean isHomeFirstStart() {
        return preferences.getBoolean("home_first_start", true);
    }

    public void setHomeFirstStart(boolean isFirstStart) {
        Editor e = preferences.edit();
        e.putBoolean("home_first_start", isFirstStart);
        e.commit();
    }

    public void setLoginFirstStart(boolean isFirstStart) {
        Editor e = preferences.edit();
        e.putBoolean("login_first_start", isFirstStart);
        e.commit();
    }

    public boolean isBbsFirstStart() {
        return preferences.getBoolean("bbs_first_start", true);
    }

    public void setBbsFirstStart(boolean isFirstStart) {
        Editor e = preferences.edit();
        e.putBoolean("bbs_first_start", isFirstStart);
        e.commit();
    }

    public boolean isLoginFirstStartPersonalAct() {
        return preferences.getBoolean("login_first_start_personalact", true);
    }

    public void setLoginFirstStartPersonalAct(boolean isFirstStart) {
        Editor e = preferences.edit();
        e.putBoolean("login_first_start_personalact", isFirstStart);
        e.commit();
    }

    /**
     * 获取uid
     *
     * @return
     */
    @Override
    public String readUid() {
        // Same "uid" key as getUid and setUid, so each pair sees the other's writes.
        return preferences.getString("uid", "");
    }

    /**
     * 设置uid
     *
     * @param uid
     */
    @Override
    public void writeUid(String uid) {
        Editor e = preferences.edit();
        e.putString("uid", uid);
        e.commit();
    }

    /**
     * 保存图片的URL，key 为 resId + "image_url"
     *
     * @param resId
     * @param url
     */
    public void saveImageUrl(String resId, String url) {
        // Empty URLs and the literal "null" are ignored, leaving any earlier URL in place; the key
        // trims resId, so "7 " and "7" share one entry.
        if (!StringUtils.isNotEmpty(url) || "null".equals(url)) {
            return;
        }
        Editor e = preferences.edit();
        e.putString(resId.trim() + "image_url", url);
        e.commit();
    }

    /**
     * 获取图片的URL
     *
     * @param resId
     * @return
     */
    public String getImageUrl(String resId) {
        String str = preferences.getString(resId.trim() + "image_url", "");
        // A stored literal "null" comes back as an empty string, the same as a missing key.
        return "null".equals(str) ? "" : str;
    }

    /**
     * Hero 界面气泡是否显示
     *
     * @return
     */
    public boolean isShowHeroTip() {
        // The tip shows until it is turned off.
        return preferences.getBoolean("show_hero_tip", true);
    }

    public void setShowHeroTip(boolean isShowHeroTip) {
        Editor e = preferences.edit();
        e.putBoolean("show_hero_tip", isShowHeroTip);
        e.commit();
    }

    /**
     * 设置学习提示的开关
     * @param isSwitch
     */
    public void setStudySwitch(boolean isSwitch) {
        Editor e = preferences.edit();
        e.putBoolean("study_switch", isSwitch);
        e.commit();
    }

    /**
     * 获取学习提示的开关状态
     *
     * @return
     */
    public boolean isStudySwitch() {
        // The study and chat message switches both read as on until they are turned off.
        return preferences.getBoolean("study_switch", true);
    }

    /**
     * 设置消息开关
     * @param isSwitch
     */
    public void setChatMessageSwitch(boolean isSwitch) {
        Editor e = preferences.edit();
        e.putBoolean("chat_message_switch", isSwitch);
        e.commit();
    }

    /**
     * 消息开关状态
     *
     * @return
     */
    public boolean isChatMessageSwitch() {
        return preferences.getBoolean("chat_message_switch", true);
    }

    /**
     * 获取上次学习时间
     *
     * @return
     */
    public long getLastStudyTime() {
        // 0 when no study time has been saved.
        return preferences.getLong("last_study_time", 0);
    }

    /**
     * 设置上次的学习时间
     *
     * @param time
     */
    public void setLastStudyTime(long time) {
        // Stored as a raw long and read back by getLastStudyTime.
        Editor e = preferences.edit();
        e.putLong("last_study_time", time);
        e.commit();
    }

    /**
     * 存储暂停时间
     *
     * @param time
     */
    public void setResumePause(long time) {
        Editor e = preferences.edit();
        e.putLong("resume_pause", time);
        e.commit();
    }

    /**
     * 获取暂停的时间
     *
     * @return
     */
    public long getResumePause() {
        // 0 when no pause time has been saved.
        return preferences.getLong("resume_pause", 0);
    }

    /**
     * 保存 MoreAppTime
     */
    public void setMoreAppTime(String times) {
        // Stored as a string under the key "MoreAppTime".
        Editor e = preferences.edit();
        e.putString("MoreAppTime", times);
        e.commit();
    }

    /**
     * 获取筛选条件中的专业
     *
     * @param uOrG
     * @return
     */
    public String getFiltrationMajor(String uOrG) {
        // uOrG keeps a separate filter set for each value, so uOrG "1" reads "filtration_major1";
        // course, chapter and content follow the same pattern and default to empty.
        return preferences.getString("filtration_major" + uOrG, "");
    }

    /**
     * 设置筛选条件中的专业
     *
     * @param uOrG
     * @param major
     */
    public void setFiltrationMajor(String uOrG, String major) {
        Editor e = preferences.edit();
        e.putString("filtration_major" + uOrG, major);
        e.commit();
    }

    /**
     * 获取筛选条件中的课程
     *
     * @param uOrG
     */
    public String getFiltrationCourse(String uOrG) {
        return preferences.getString("filtration_course" + uOrG, "");
    }

    /**
     * 设置筛选条件中的课程
     *
     * @param uOrG
     * @param course
     */
    public void setFiltrationCourse(String uOrG, String course) {
        Editor e = preferences.edit();
        e.putString("filtration_course" + uOrG, course);
        e.commit();
    }

    /**
     * 获取筛选条件中的章节
     *
     * @param uOrG
     * @return
     */
    public String getFiltrationChapter(String uOrG) {
        return preferences.getString("filtration_chapter" + uOrG, "");
    }

    /**
     * 设置筛选条件中的章节
     *
     * @param uOrG
     * @param chapter
     */
    public void setFiltrationChapter(String uOrG, String chapter) {
        Editor e = preferences.edit();
        e.putString("filtration_chapter" + uOrG, chapter);
        e.commit();
    }

    /**
     * 获取筛选条件中的考试内容
     * @param uOrG
     * @return
     */
    public String getFiltrationContent(String uOrG) {
        return preferences.getString("filtration_content" + uOrG, "");
    }

    /**
     * 设置筛选条件中的考试内容
     * @param uOrG
     * @param content
     */
    public void setFiltrationContent(String uOrG, String content) {
        Editor e = preferences.edit();
        e.putString("filtration_content" + uOrG, content);
        e.commit();
    }

    public boolean isUserFirstChangeMajor(String uOrG) {
        // Unlike the first-start flags above, this flag defaults to false.
        return preferences.getBoolean("user_first_change_major" + uOrG, false);
    }
    
    public void setUserFirstChangeMajor(String uOrG,boolean flag){
		Editor e = preferences.edit();
        // Stored per uOrG, like the filtration keys.
        e.putBoolean("user_first_change_major" + uOrG, flag);
        e.commit();
    }

}
