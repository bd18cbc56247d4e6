package com.obdera.chinaacc.assistant.app.request;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.l;
import com.obdera.chinaacc.assistant.app.dao.AreaDao;
import com.obdera.chinaacc.assistant.app.entity.KeyValue;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.app.entity.TripleTag;
import com.obdera.chinaacc.assistant.app.settings.UserPrefs;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.cache.CacheRecorder;
import com.obdera.frame.config.QuestionBankApp;
import com.obdera.frame.db.DBHelper;
import com.obdera.lib.crypto.HashUtil;
import com.obdera.lib.util.DateUtil;
import com.obdera.lib.util.NetUtil;
import com.obdera.lib.util.StringUtil;
import com.obdera.lib.util.VersionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 获取地区信息，包括省和市 */
public class AreaInfoLoader {
	private RequestQueue requestQueue;
	private Context context;
	private Properties config;
	private UserPrefs userSession;
	private SQLiteDatabase database;
	private AreaDao areaDao;
	private List<KeyValue> provinces;
	private List<TripleTag> areas;

	
	public AreaInfoLoader(Context context) {
		this.context = context;
		config = QuestionBankApp.getInstance().getConfig();
		requestQueue = BaseApplication
				.getInstance().getRequestQueue();
		database = DBHelper.getInstance()
				.getDatabase();
		userSession = UserPrefs.getInstance();
		areaDao = new AreaDao();
		provinces = new ArrayList<KeyValue>();
		areas = new ArrayList<TripleTag>();
	}

	/** 开始加载省份和城市 */
	public void load() {
		// 如果网络连接正常，加载数据
		if (NetUtil.isConnected(context)) {
			Map<String, String> params = new HashMap<String, String>();
			String time = DateUtil.getCurrentTime();
			params.put(
					"pkey",
					HashUtil.hash(config.getProperty("platformsource")
							+ VersionUtil.getVersionName(context) + time
							+ config.getProperty("personal_key")));
			params.put("platformSource", config.getProperty("platformsource"));
			params.put("version", VersionUtil.getVersionName(context));
			params.put("time", time);
			String url = StringUtil.buildUrl(config.getProperty("memberapi")
					+ "/mobile/bookteaching/getAreaInfo.shtm", params);
			l request = new l(url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							saveAreaInfo(response);
							CacheRecorder
									.record(PageExtra.getMajorId()
											+ "GetAreaInfo");
						}
					}, null);
			requestQueue.add(request);
		}
	}

	/**
	 * 解析并保存地区信息，包括省和市
	 * 
	 * @param response
	 */
	private void saveAreaInfo(String response) {
		if (!database.isOpen() || database.isReadOnly()) {
			database = DBHelper.getInstance()
					.getDatabase();
		}
		try {
			// 开启事务
			database.beginTransaction();
			JSONObject jsonObject = new JSONObject(response);
			if (!jsonObject.getString("code").equals("0")) {
				// 获取省份
				if (jsonObject.has("provinceList")) {
					JSONArray provinceList = jsonObject
							.optJSONArray("provinceList");
					for (int i = 0; i < provinceList.length(); i++) {
						KeyValue province = new KeyValue();
						JSONObject provinceObject = provinceList
								.optJSONObject(i);
						if (provinceObject != null) {
							province.setKey(provinceObject
									.optString("provinceID"));
							province.setValue(provinceObject
									.optString("provinceName"));
							provinces.add(province);
						}
					}
					areaDao.saveProvinces(provinces);
				}
				// 获取市
				if (jsonObject.has("areaList")) {
					JSONArray areaList = jsonObject.optJSONArray("areaList");
					for (int i = 0; i < areaList.length(); i++) {
						TripleTag area = new TripleTag();
						JSONObject areaObject = areaList.optJSONObject(i);
						if (areaObject != null) {
							area.setCode(areaObject.optString("areaID"));
							area.setLabel(areaObject.optString("areaName"));
							area.setName(areaObject.optString("parentAreaID"));
							areas.add(area);
						}
					}
					areaDao.saveCities(areas);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// 事务结束
			database.setTransactionSuccessful();
			database.endTransaction();
		}
	}
}
