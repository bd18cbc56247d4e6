/*
 * Fetches the courses of one major from the member API and passes them to a callback as Course
 * objects. The constructor keeps the major id, the configuration properties and the shared Volley
 * queue. loadCourses signs its parameters, queues a GET StringRequest and, when a response
 * arrives, hands the result of parseCourses to the callback. When the device is offline it only
 * shows a toast, and the callback is never reached.
 */
package com.obdera.chinaacc.assistant.faqbbs.net;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.assistant.faqbbs.model.Course;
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

public class CourseListRequest {

    private Context context;
    private CourseListCallback callback;
    private String majorId;
    private Properties properties;
    private RequestQueue requestQueue;

    /**
     * 构造方法
     *
     * @param context  上下文
     * @param callback 回调接口
     */
    public CourseListRequest(Context context, CourseListCallback callback, String majorId) {
        this.context = context;
        this.callback = callback;
        this.majorId = majorId;
        properties = AppConfig.getInstance().getProperties();
        requestQueue = BaseApplication.getInstance().getRequestQueue();
    }

    /**
     * 加载课程列表
     */
    public void loadCourses() {
        if (NetworkUtils.isConnected(context)) {
            Map<String, String> param = new HashMap<String, String>();
            // One timestamp feeds both the signature input and the time parameter, so both carry
            // the same value.
            String now = DateUtils.getCurrentTime();
            // The signature input is majorId, platformsource, version name, timestamp and
            // personal_key joined in that order. Major "5" at time T gives encrypt of "5" + source
            // + version + T + key. Any change to the order or the parts yields a different pkey.
            // The key itself is never sent as a parameter.
            String pkey = EncryptUtil.encrypt(majorId
                    + properties.getProperty("platformsource")
                    + AppUtils.getVersionName(context) + now
                    + properties.getProperty("personal_key"));
            param.put("platformSource", properties.getProperty("platformsource"));
            param.put("majorID", majorId);
            param.put("time", now);
            param.put("version", AppUtils.getVersionName(context));
            param.put("pkey", pkey);

            String reqUrl = StringUtils.buildUrl(
                    properties.getProperty("memberapi")
                            + "/mobile/bookteaching/faq/getCourseList.shtm", param);
            Logger.info("url", reqUrl);

            StringRequest request = new StringRequest(reqUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String arg0) {
                            List<Course> list = parseCourses(arg0);
                            // If no callback was given, the parsed courses are dropped.
                            if (callback != null) {
                                callback.onCoursesLoaded(list);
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
     * @return 课程列表实例
     */
    private List<Course> parseCourses(String respString) {
        // Never returns null. Only code "1" with a courseList array produces Course objects. Code
        // "0", any other code, a missing array or unparsable text all give an empty list.
        List<Course> courseList = new ArrayList<Course>();
        try {
            JSONObject obj = new JSONObject(respString);
            String error = obj.optString("code");

            if (!error.equals("0")) {
                if (error.equals("1")) {
                    JSONArray jsonList = obj.optJSONArray("courseList");
                    if (jsonList != null) {
                        for (int i = 0; i < jsonList.length(); i++) {
                            // Non-object entries are skipped, and absent keys turn into "" through
                            // optString.
                            JSONObject xx = jsonList.optJSONObject(i);
                            if (xx != null) {
                                Course course = new Course();
                                course.setCourseId(xx.optString("courseID"));
                                course.setMajorId(xx.optString("majorID"));
                                course.setCourseName(xx.optString("courseName"));
                                courseList.add(course);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A malformed body fails at the JSONObject constructor, so after printing the trace
            // the list returned is empty.
            e.printStackTrace();
        }
        return courseList;
    }

    /**
     * 课程列表回调借口
     */
    public interface CourseListCallback {
        /**
         * Receives the parsed courses, possibly empty, once for each response delivered.
         */
        void onCoursesLoaded(List<Course> courses);
    }

}
