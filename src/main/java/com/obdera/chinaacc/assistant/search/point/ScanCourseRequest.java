/*
 * Looks up the courseware linked to scanned knowledge points of a book and returns it as a
 * ScanCwareGroup. setParams must supply the point IDs, book ID and guid before send(), which signs
 * uid + guid + pointIds + time + personal key, adds the device ID and queues the form request.
 * parseCourse turns the reply into the group and also writes to UserPrefs: the video count, and a
 * bought mark for the book. The callback gets what 0 with arg1 1000 and the group, -1 when the
 * code is not 1 or parsing throws, and -2 on a network error.
 */
package com.obdera.chinaacc.assistant.search.point;

import android.content.Context;
import android.os.Message;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.FormRequest;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.app.settings.UserPrefs;
import com.obdera.chinaacc.assistant.app.util.AppConfig;
import com.obdera.chinaacc.assistant.search.bean.ScanCware;
import com.obdera.chinaacc.assistant.search.bean.ScanCwareGroup;
import com.obdera.chinaacc.assistant.search.callback.ResultCallback;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.EncryptUtil;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.DeviceUtils;
import com.obdera.lib.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 根据扫码结果获取课程信息
 *
 */
public class ScanCourseRequest {

	private ResultCallback callback;
	private Context context;

	private String pointIds;
	private String guid;
	private String bookId;

	public ScanCourseRequest(Context context, ResultCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	/**
	 * pointIds goes out unchanged as pointidStr, and bookId is used only to mark the book as
	 * bought when a paid courseware is returned.
	 */
	public void setParams(String pointIds, String bookId, String guid) {
		this.pointIds = pointIds;
		this.bookId = bookId;
		this.guid = guid;
	}

	/**
	 * 发送请求
	 */
	public void send() {
		final String url = AppConfig.getMemberApi()
				+ "/mobile/qrcode/bookResultCwareInfo.shtm";
		FormRequest request = new FormRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Logger.log("ScanCourseRequest",
								"response: "
										+ response);
						// Parsing happens before the callback check, so the UserPrefs writes take
						// place even when no callback was given.
						ScanCwareGroup cwareGroup = parseCourse(response);
						if (callback != null) {
							Message message = new Message();
							if (cwareGroup == null) {
								message.what = -1;
							} else {
								message.what = 0;
								message.arg1 = 1000;
								message.obj = cwareGroup;
							}
							callback.onResult(message);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (callback != null) {
							Message message = new Message();
							message.what = -2;
							callback.onResult(message);
						}
					}
				});

		try {
			Map<String, String> params = request.getParams();

			String currentTime = DateUtils.formatDate(new Date());
			// The uid is always part of the signature, though the uid parameter is sent only for
			// logged-in users.
			String preSign = PageExtra.getUid()
					+ guid + pointIds + currentTime
					+ AppConfig.getPersonalKey();
			String pkey = EncryptUtil.encrypt(preSign);

			if (PageExtra.isLoggedIn()) {
				params.put("uid", PageExtra.getUid());
			}
			params.put("deviceID",
					DeviceUtils.getDeviceId(context));
			params.put("guid", guid);
			params.put("pointidStr", pointIds);
			params.put("platformSource", "1");
			params.put("version",
					PageExtra.getVersion());

			params.put("time", currentTime);
			params.put("pkey", pkey);
			String requestUrl = StringUtils.buildUrl(url, params);
			Logger.log("ScanCourseRequest", requestUrl);
		} catch (AuthFailureError e) {
			e.printStackTrace();
		}

		BaseApplication.getInstance().getRequestQueue()
				.add(request);
	}

	/**
	 * 解析获取的课程信息
	 */
	private ScanCwareGroup parseCourse(String response) {
		List<ScanCware> cwares = new ArrayList<ScanCware>();

		ScanCwareGroup list = null;
		try {
			JSONObject jsonObj = new JSONObject(response);
			int code = jsonObj.optInt("code");
			// Any other code leaves list null without throwing, which the listener reports as what
			// -1.
			if (code == 1) {
				list = new ScanCwareGroup();
				// The group's ID field holds videocount, which is saved to UserPrefs before the
				// list is read, so a later parsing failure does not undo it.
				list.setGroupId(jsonObj.optInt("videocount"));
				UserPrefs.getInstance().setScanCourseVideoCount(list.getGroupId());
				// cwarecount is kept as the sort order and skipurl as the group name.
				list.setSortOrder(jsonObj.optInt("cwarecount"));
				list.setGroupName(jsonObj.optString("skipurl"));
				JSONArray cwareArr = jsonObj.optJSONArray("cwareList");
				if (cwareArr != null) {

					for (int i = 0; i < cwareArr.length(); i++) {
						JSONObject cwareObj = cwareArr
								.optJSONObject(i);
						if (cwareObj != null) {
							ScanCware cware = new ScanCware();
							cware.setCwareImg(cwareObj
									.optString("cwareImg"));
							cware.setRowNum(cwareObj
									.optInt("rownum"));
							cware.setVideoId(cwareObj
									.optInt("VideoID"));
							cware.setInnerCwareId(cwareObj
									.optInt("innerCwareID"));
							cware.setTeacherList(cwareObj
									.optString("TeacherList"));
							cware.setVideoLen(cwareObj
									.optInt("VideoLen"));
							cware.setIsMobileClass(cwareObj
									.optInt("IsMobileClass"));
							cware.setVideoName(cwareObj
									.optString("VideoName"));
							cware.setCYearName(cwareObj
									.optString("CYearName"));
							cware.setPointId(cwareObj
									.optInt("pointID"));
							cware.setCwareHomeName(cwareObj
									.optString("cwareHomeName"));
							cware.setTimeStart(cwareObj
									.optString("timeStart"));
							int isBuy = cwareObj.optInt("paystas");
							// Only paystas 1 marks a courseware bought; each such entry marks the
							// book again, so three paid entries mean three calls with the same
							// bookId.
							if (1 == isBuy) {
								cware.setBuy(true);
								UserPrefs.getInstance().markQuestPointBought(bookId);
							}
							cwares.add(cware);
						}
					}
				}

				list.setCwares(cwares);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log("QuestionAnalysisRequest",
					e.toString());
			return null;
		}
		return list;
	}
}
