/*
 * Fetches the chapter list for one course from the member API and hands it to a callback as
 * Chapter objects. The constructor captures the app configuration properties and the application's
 * shared Volley queue. loadChapters then signs and builds a GET URL, queues a StringRequest, and
 * on a response runs parseChapters and passes its list to the callback. Without a network
 * connection it shows a toast instead, and the callback is not called.
 */
package com.obdera.chinaacc.assistant.faqbbs.net;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.assistant.faqbbs.model.Chapter;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.AppConfig;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.EncryptUtil;
import com.obdera.lib.util.AppUtils;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.NetworkUtils;
import com.obdera.lib.util.StringUtils;
import com.obdera.lib.widget.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChapterListRequest {

    private Context context;
    private ChapterListCallback callback;
    private String courseId;
    private Properties properties;
    private RequestQueue requestQueue;

    /**
     * 构造方法
     *
     * @param context  上下文
     * @param callback 回调接口
     */
    public ChapterListRequest(Context context, ChapterListCallback callback, String courseId) {
        this.context = context;
        this.callback = callback;
        this.courseId = courseId;
        properties = AppConfig.getInstance().getProperties();
        requestQueue = BaseApplication.getInstance().getRequestQueue();
    }

    /**
     * 加载章节列表
     */
    public void loadChapters() {
        if (NetworkUtils.isConnected(context)) {
            Map<String, String> param = new HashMap<String, String>();
            // The same timestamp goes into both the pkey input and the time parameter, so it is
            // read once; two separate reads could differ.
            String now = DateUtils.getCurrentTime();
            // pkey is EncryptUtil.encrypt of courseId, platformsource, app version name, timestamp
            // and personal_key, joined in that order with no separators. For course "7" at time T,
            // the input is "7" + source + version + T + key, and changing the order or any part
            // changes the result. personal_key goes only into this input and is never put in the
            // URL.
            String pkey = EncryptUtil.encrypt(courseId
                    + properties.getProperty("platformsource")
                    + AppUtils.getVersionName(context) + now
                    + properties.getProperty("personal_key"));
            param.put("platformSource", properties.getProperty("platformsource"));
            param.put("courseID", courseId);
            param.put("time", now);
            param.put("version", AppUtils.getVersionName(context));
            param.put("pkey", pkey);

            String reqUrl = StringUtils.buildUrl(
                    properties.getProperty("memberapi")
                            + "/mobile/bookteaching/faq/getChapterList.shtm", param);
            Logger.info("url", reqUrl);

            StringRequest request = new StringRequest(reqUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String arg0) {
                            List<Chapter> list = parseChapters(arg0);
                            // With a null callback the parsed list is simply discarded.
                            if (callback != null) {
                                callback.onChaptersLoaded(list);
                            }
                        }

                    }, null);
            requestQueue.add(request);
        } else {
            ToastUtil.showToast(context, "网络连接失败，请联网重试!");
        }
    }

    /**
     * 解析响应式
     *
     * @param respString json字符串
     * @return 章节列表实例
     */
    private List<Chapter> parseChapters(String respString) {
        // Always returns a list, never null. Code "1" with a chapterList array yields one Chapter
        // per object entry. Any other code, a missing array or malformed JSON yields an empty
        // list, so the callback cannot tell a failure from a course with no chapters.
        List<Chapter> chapterList = new ArrayList<Chapter>();
        try {
            JSONObject obj = new JSONObject(respString);
            String error = obj.optString("code");
            if (!error.equals("0")) {
                if (error.equals("1")) {
                    JSONArray jsonList = obj.optJSONArray("chapterList");
                    if (jsonList != null) {
                        for (int i = 0; i < jsonList.length(); i++) {
                            // Entries that are not JSON objects are skipped, and missing keys
                            // become "" through optString rather than null.
                            JSONObject xx = jsonList.optJSONObject(i);
                            if (xx != null) {
                                Chapter chapter = new Chapter();
                                chapter.setCourseId(xx.optString("courseID"));
                                chapter.setChapterId(xx.optString("chapterID"));
                                chapter.setChapterName(xx.optString("chapterName"));
                                chapterList.add(chapter);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A malformed response throws when the JSONObject is built, so the printed exception
            // leaves the list empty.
            e.printStackTrace();
        }
        return chapterList;
    }

    /**
     * 章节列表回调借口
     */
    public interface ChapterListCallback {
        /**
         * Receives the parsed chapters, possibly empty, once for each response delivered.
         */
        void onChaptersLoaded(List<Chapter> chapters);
    }
}
