/*
 * Loads the course books of one major by POST, stores them through the book DAO and reports the
 * outcome through a ResultCallback. load builds the request, fills its form parameters with a
 * signed timestamp, and queues it. The response listener calls parseBooks, which sets resultCode,
 * resultMessage and the books list. It then decides what to pass on from resultCode.
 */
package com.obdera.chinaacc.assistant.app.request;

import android.content.Context;
import android.os.Message;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.FormRequest;
import com.obdera.chinaacc.assistant.app.dao.BookDao;
import com.obdera.chinaacc.assistant.app.entity.Book;
import com.obdera.chinaacc.assistant.app.util.AppConfig;
import com.obdera.chinaacc.assistant.search.callback.ResultCallback;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.EncryptUtil;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.StringUtils;
import com.obdera.lib.util.AppUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从服务器获取专业的课程包信息
 * 
 * 
 */
public class MajorBookLoader {
	/**
	 * The endpoint is fixed at construction from the configured member API base.
	 */
	private String url;
	private String majorId;
	private Context context;
	private String resultCode;
	private String resultMessage;
	/**
	 * This list is filled by parseBooks and handed to the callback as the success payload.
	 */
	private List<Book> books;
	private BookDao bookDao;
	private ResultCallback resultListener;

	public MajorBookLoader(Context context, String majorId,
						   ResultCallback resultListener) {
		this.context = context;
		this.majorId = majorId;
		this.resultListener = resultListener;
		url = AppConfig.getMemberApi()
				+ "/mobile/bookteaching/getBookInfoByMajorID.shtm";
		books = new ArrayList<Book>();
		bookDao = new BookDao();
	}

	public void load() {
		FormRequest request = new FormRequest(
				Request.Method.POST, url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Logger.info("GetBooksOfMajorRequest"
								, response);
						// The what field encodes the outcome: 0 means success with obj set to the
						// book list, 1 means a server-side failure with obj set to msg, and -2
						// means a network error with no obj.
						Message message = new Message();
						// Parsing must come first because it sets resultCode, which the branch
						// below reads.
						parseBooks(response);
						if (resultListener != null) {
							// On an empty first response, resultCode stays null. "1".equals(null)
							// is false, so the callback gets what 1 with a null obj.
							if ("1".equals(resultCode)) {
								// Books are saved locally before the same list goes to the
								// listener.
								bookDao.saveBooks(books);
								message.obj = books;
								message.what = 0;
							} else {
								message.what = 1;
								message.obj = resultMessage;
							}
							resultListener.onResult(message);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Message message = new Message();
						if (resultListener != null) {
							message.what = -2;
							resultListener.onResult(message);
						}
					}
				});
		try {
			// 获得params
			Map<String, String> params = request
					.getParams();
			String time = DateUtils
					.formatDate(new Date());
			String version = AppUtils
					.getVersionName(context);
			// The digest input is "1", then majorId, then time, then the personal key. The leading
			// "1" matches the platformSource value sent below.
			params.put("pkey", EncryptUtil
					.encrypt("1" + majorId + time
							+ AppConfig
									.getPersonalKey()));
			params.put("time", time);
			params.put("platformSource", "1");
			params.put("version", version);
			params.put("majorID", majorId);
			// Logs the parameters rendered as a URL, which makes the POST body readable in logs.
			Logger.info("GetBooksOfMajorRequest"
					, StringUtils
							.buildUrl(url, params));
		} catch (AuthFailureError e) {
			e.printStackTrace();
		}
		RequestQueue requestQueue = BaseApplication.getInstance()
				.getRequestQueue();
		requestQueue.add(request);
	}

	/** 解析接口返回的包含课程包信息的json数据 */
	public void parseBooks(String response) {
		if (!StringUtils.isEmpty(response)) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject != null) {
					resultCode = jsonObject.optString("code");
					// Any code other than "1" only records msg. The list is read only on success.
					if (!"1".equals(resultCode)) {
						resultMessage = jsonObject.optString("msg");
					} else {
						JSONArray jsonArray = jsonObject
								.getJSONArray("bookMajorList");
						int lenth = jsonArray.length();
						if (jsonArray != null && lenth > 0) {
							// Runs from 0 to lenth - 1 inclusive. For three entries, i takes the
							// values 0, 1 and 2.
							for (int i = 0; i <= lenth - 1; i++) {
								JSONObject object = (JSONObject) jsonArray
										.getJSONObject(i);
								Book book;
								book = new Book();
								book
										.setBookState(object
												.optString("status"));
								book
										.setBookYear(object
												.optString("bookYear"));
								book.setBookId(object
										.optString("bookID"));
								book
										.setBookOfMajorName(object
												.optString("majorName"));
								book
										.setBookOfMajorId(object
												.optString("majorID"));
								book.setBookPicUrl(
										object.optString("bookURL"));
								book.setBookPublisher(
										object.optString("bookAuther"));
								book.setBookName(
										object.optString("bookName"));
								book.setBoardId(
										object.optString("boardID"));
								book.setPageCount(
										object.optString("pagecount"));
								books.add(book);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
