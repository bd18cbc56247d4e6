package com.obdera.chinaacc.assistant.app.entity;

/**
 * 每小时学习次数
 */
public class PerHourStudyCount {

	private String phoneTime;
	private String time;
	private String count;

	public void setPhoneTime(String phoneTime) {
		this.phoneTime = phoneTime;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String toJson() {
		try {
			return new org.json.JSONObject().put("phoneTime", phoneTime).put("time", time).put("count", count).toString();
		} catch (org.json.JSONException e) {
			return "{}";
		}
	}
}
