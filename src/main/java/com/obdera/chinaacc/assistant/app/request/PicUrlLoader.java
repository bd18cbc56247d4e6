/*
 * Downloads the current user's display pictures through a signed GET and replaces that user's
 * locally stored picture rows inside one SQLite transaction. It then hands the resulting
 * ImgUploadBean list to a PicUrlCallback. load() checks connectivity, builds the query string and
 * queues the request. The success listener runs parse(), which rebuilds the pictures field that
 * onLoaded then receives. When there is no connection, only a toast is shown. The API base,
 * platform source and key come from the AppConfig properties.
 */
package com.obdera.chinaacc.assistant.app.request;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.assistant.app.dao.LocalDataDao;
import com.obdera.chinaacc.assistant.app.uploadimg.ImgUploadBean;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.AppConfig;
import com.obdera.frame.db.DatabaseManager;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.EncryptUtil;
import com.obdera.lib.util.AppUtils;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.NetworkUtils;
import com.obdera.lib.util.StringUtils;
import com.obdera.lib.widget.ToastUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户展示的图片链接 <br />
 */
public class PicUrlLoader {

	private Context context;
	private Properties properties;
	private RequestQueue requestQueue;
	private LocalDataDao dao;
	private SQLiteDatabase database;
	private List<ImgUploadBean> pictures;
	private String userId;
	private PicUrlCallback callback;
	
	/**
	 * onLoaded receives the list built by the latest parse(). It is never null there, but it is
	 * empty when the code isn't "1", when picUrlList is absent, or when the body isn't JSON.
	 */
	public interface PicUrlCallback {
		void onLoaded(List<ImgUploadBean> beans);
	}

	public PicUrlLoader(Context context,String userId,PicUrlCallback callback) {
		this.context=context;
		this.userId = userId;
		this.callback = callback;
		properties = AppConfig.getInstance().getProperties();
		requestQueue = BaseApplication.getInstance().getRequestQueue();
		database = DatabaseManager.getInstance().getDatabase();
		dao = new LocalDataDao();
	}

	public void load() {
		if (NetworkUtils.isConnected(context)) {
			
			Map<String, String> params = new HashMap<String, String>();
			String time = DateUtils.getCurrentTime();
			// The signature input is the uid, platform source, version name, timestamp and
			// personal key, concatenated in that order.
			String pkey = EncryptUtil.encrypt(userId
					+ properties.getProperty("platformsource") + AppUtils.getVersionName(context)
					+ time + properties.getProperty("personal_key"));
			params.put("pkey", pkey);
			params.put("uid", userId);
			params.put("platformSource", properties.getProperty("platformsource"));
			params.put("version", AppUtils.getVersionName(context));
			params.put("time", time);
			// The parameters go into the URL as a query string, because this StringRequest
			// constructor issues a GET.
			String url = StringUtils.buildUrl(properties.getProperty("memberapi")
					+ "/mobile/bookteaching/getPicUrl.shtm", params);
			Logger.debug("dev", "获取用户图片接口url：：" + url);
			StringRequest request = new StringRequest(url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Logger.debug("dev", "获取用户图片接口response：：" + response);
							parse(response);
							if(callback!=null){
								callback.onLoaded(pictures);
							}
							
						}

						
					}, null);
			requestQueue.add(request);
		} else {
			ToastUtil.showMessage(context, "网络连接失败，请联网重试!");
		}
	}

	private void parse(String response) {
		// The delete and all the saves share one transaction, so the old rows and the new rows are
		// swapped together.
		database.beginTransaction();
		try {
		
		pictures = new ArrayList<ImgUploadBean>();
		try {
			JSONObject jsonObject = new JSONObject(response);
			String status = jsonObject.getString("code");
			if (status.equals("1") && jsonObject.optJSONArray("picUrlList") != null) {
				JSONArray jsonArray = jsonObject.optJSONArray("picUrlList");
				// Old rows for this user are removed only when the code is "1" and picUrlList
				// exists. Any other reply leaves the cached pictures in place.
				dao.deleteShowImagesByUid(userId);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject2 = jsonArray.getJSONObject(i);
					String picID = jsonObject2.optString("picID");
					String picUrl = jsonObject2.optString("picUrl");
					String picSmallUrl = jsonObject2.optString("picSmallUrl");
					
					ImgUploadBean bean = new ImgUploadBean();
					// The file name is the current time in milliseconds, so beans built within the
					// same millisecond get the same name.
					bean.setFileName(String.valueOf(new Date().getTime()));
					bean.setImgId(picID);
					bean.setThumbnailUrl(picSmallUrl);
					bean.setImageUrl(picUrl);
					pictures.add(bean);
					dao.saveUserShowImageByImgId(userId, bean);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The transaction is marked successful even after a caught JSONException. For example, if
		// the third item is malformed, the delete and the first two saves are committed.
		database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}
}
