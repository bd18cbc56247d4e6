/*
 * Uploads per-hour study counts from HourTotalCountPrefs to the analysis API as a signed form
 * POST. run() turns each stored entry into a PerHourStudyCount, joins their JSON into one studyCnt
 * array held in payload, and sends it as the studyTime param. Nothing is sent when the user is
 * logged out or no counts are stored. On response code "1", the stored counts are cleared if
 * clearAfterUpload was set, and the listener, if any, gets a Message with what 0.
 */
package com.obdera.chinaacc.assistant.app.task;

import android.os.Message;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.FormRequest;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.app.entity.PerHourStudyCount;
import com.obdera.chinaacc.assistant.app.settings.HourTotalCountPrefs;
import com.obdera.chinaacc.assistant.search.callback.ResultCallback;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.EncryptUtil;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每小时总学习次数后台
 *
 */
public class UploadStudyStatisticsTask implements Runnable {
	/**
	 * Set at construction; when true, the stored hourly counts are wiped after a successful
	 * upload.
	 */
	private boolean clearAfterUpload;
	
	private HashMap<String, Integer> counts;
	/**
	 * Rebuilt on each run from counts, in the order the map's entry set yields.
	 */
	private ArrayList<PerHourStudyCount> items;
	/**
	 * Opened here at construction and closed with "]}" after the last item in run().
	 */
	private StringBuffer payload = new StringBuffer("{\"studyCnt\":[");
	private ResultCallback listener;
	private String url = "http://manage.example/analysisApi/circle/synStudyCnt.shtm";
	
	public UploadStudyStatisticsTask(boolean clearAfterUpload, ResultCallback listener){
		this.clearAfterUpload = clearAfterUpload;
		this.listener = listener;
	}
	
	@Override
	public void run() {
		boolean loginState = PageExtra.isLoggedIn();
		if (loginState) {
			counts = HourTotalCountPrefs.getInstance().getAll();
			items = new ArrayList<PerHourStudyCount>();
			for (Map.Entry<String, Integer> entry : counts.entrySet()) {
				PerHourStudyCount studyound = new PerHourStudyCount();
				String key = entry.getKey();
				int count = entry.getValue();
				// Each key must hold two parts separated by a space. The first becomes phoneTime
				// and the second the time, so a key "a b" yields "a" and "b".
				String[] arr = key.split(" ");
				studyound.setPhoneTime(arr[0]);
				studyound.setTime(arr[1]);
				studyound.setCount(String.valueOf(count));
				items.add(studyound);
			}
			int size = items.size();
			//上传统计次数集合不为空
			if(size != 0){
				for (int i = 0; i < size; i++) {
					PerHourStudyCount studyCount = items.get(i);
					//studyCount.toJson() 为每小时学习次数组装的json字串
					payload.append(studyCount.toJson());
					// With 2 items, a comma follows the first and "]}" follows the second, giving
					// a closed array.
					if(i < size -1){
						payload.append(",");
					}else{
						payload.append("]}");
					}
				}
				FormRequest request = new FormRequest(Method.POST, url,
						new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Logger.debug("UploadStudyStatistics", response);
						if(!StringUtils.isEmpty(response)){
							try {
								JSONObject obj = new JSONObject(response);
								String code = obj.optString("code");
								if ("1".equals(code)) {
									// 上传成功
									if(clearAfterUpload){
										HourTotalCountPrefs.getInstance().clear();
									}
									if(null != listener){
										Message msg = new Message();
										msg.what = 0;
										listener.onResult(msg);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Logger.debug("UploadStudyStatistics", "error 同步七天学习时段次数失败");
					}
				});
				try {
					Map<String, String> map = request.getParams();
					String time = DateUtils.formatDateTime(new Date());
					String version = PageExtra.getVersion();
					String uid = PageExtra.getUid();
					// pkey signs uid, "1", version and time, the same values put in the map
					// below. Changing any of them alone breaks the match.
					String pkey = EncryptUtil.encrypt(uid + "1"
							+ version + time + "YOUR_SIGN_KEY");
					map.put("pkey", pkey);
					map.put("time",time);
					map.put("platformSource","1");
					map.put("version", version);
					map.put("uid", uid);
					// The array is sent under the studyTime param name, although its JSON key is
					// studyCnt.
					map.put("studyTime", payload.toString());
					String s = StringUtils.buildUrl(url, map);
					Logger.debug("UploadStudyStatistics", s);
					// Queued inside the try, so if getParams throws, no request is sent.
					BaseApplication.getInstance().getRequestQueue().add(request);
				} catch (AuthFailureError e) {
					e.printStackTrace();
				}
			}
		}
	}
	
}
