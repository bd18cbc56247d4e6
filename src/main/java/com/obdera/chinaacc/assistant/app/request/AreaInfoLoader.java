/*
 * Fetches the province and city lists from the member API and writes them to the local region
 * tables. load runs only when the network is connected. It signs the request with a digest built
 * from a timestamp and queues it on the shared Volley queue. On a response, saveAreaInfo parses
 * the JSON inside one database transaction and hands each list to the DAO. The request is then
 * recorded with the limiter under the current uid.
 */
package com.obdera.chinaacc.assistant.app.request;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.assistant.app.dao.RegionDao;
import com.obdera.chinaacc.assistant.app.entity.KeyValue;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.app.entity.TripleTag;
import com.obdera.chinaacc.assistant.app.settings.UserPrefs;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.request.RequestLimiter;
import com.obdera.frame.config.AppConfig;
import com.obdera.frame.db.DatabaseManager;
import com.obdera.lib.crypto.EncryptUtil;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.NetworkUtils;
import com.obdera.lib.util.StringUtils;
import com.obdera.lib.util.AppUtils;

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
	private RegionDao areaDao;
	/**
	 * These lists are created once in the constructor and are filled only by saveAreaInfo.
	 */
	private List<KeyValue> provinces;
	private List<TripleTag> areas;

	
	public AreaInfoLoader(Context context) {
		this.context = context;
		config = AppConfig.getInstance().getProperties();
		requestQueue = BaseApplication
				.getInstance().getRequestQueue();
		database = DatabaseManager.getInstance()
				.getDatabase();
		userSession = UserPrefs.getInstance();
		areaDao = new RegionDao();
		provinces = new ArrayList<KeyValue>();
		areas = new ArrayList<TripleTag>();
	}

	/** 开始加载省份和城市 */
	public void load() {
		// 如果网络连接正常，加载数据
		if (NetworkUtils.isConnected(context)) {
			Map<String, String> params = new HashMap<String, String>();
			// The same time string feeds both the pkey digest input and the time parameter, so the
			// two stay consistent within one request.
			String time = DateUtils.getCurrentTime();
			// The digest input is platformsource, then version name, then time, then personal_key.
			// personal_key itself is never sent as a parameter.
			params.put(
					"pkey",
					EncryptUtil.encrypt(config.getProperty("platformsource")
							+ AppUtils.getVersionName(context) + time
							+ config.getProperty("personal_key")));
			params.put("platformSource", config.getProperty("platformsource"));
			params.put("version", AppUtils.getVersionName(context));
			params.put("time", time);
			String url = StringUtils.buildUrl(config.getProperty("memberapi")
					+ "/mobile/bookteaching/getAreaInfo.shtm", params);
			// No error listener is given, so a failed request produces no callback here, nothing
			// is saved, and nothing is recorded.
			StringRequest request = new StringRequest(url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							saveAreaInfo(response);
							// The limiter entry is recorded only after saveAreaInfo returns, keyed
							// by the uid followed by "GetAreaInfo".
							RequestLimiter
									.record(PageExtra.getUid()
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
		// Writes need an open, writable handle, so a closed or read-only one is replaced with the
		// manager's database before the transaction starts.
		if (!database.isOpen() || database.isReadOnly()) {
			database = DatabaseManager.getInstance()
					.getDatabase();
		}
		try {
			// 开启事务
			database.beginTransaction();
			JSONObject jsonObject = new JSONObject(response);
			// Lists are parsed only when code is anything other than "0". With code "0", the
			// transaction opens and closes with no writes.
			if (!jsonObject.getString("code").equals("0")) {
				// 获取省份
				if (jsonObject.has("provinceList")) {
					JSONArray provinceList = jsonObject
							.optJSONArray("provinceList");
					for (int i = 0; i < provinceList.length(); i++) {
						KeyValue province = new KeyValue();
						JSONObject provinceObject = provinceList
								.optJSONObject(i);
						// Array entries that are not JSON objects are skipped instead of adding an
						// empty entry.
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
							// The parent area id is stored in the name field, which links each
							// city to its province key.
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
