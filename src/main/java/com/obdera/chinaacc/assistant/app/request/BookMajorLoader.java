/*
 * Fetches the list of majors from the member API with a signed POST, saves it through MajorDao and
 * reports the outcome to a ResultCallback as an android Message. load() builds and queues the
 * request. The Volley success listener runs parse(), which sets the shared fields code, msg and
 * majors, and the listener then reads those fields. A reply code of "1" gives what 0 with the list
 * in obj. Any other code gives what 1 with the server's msg in obj. A transport error gives what
 * -2 with no obj.
 */
package com.obdera.chinaacc.assistant.app.request;

import android.content.Context;
import android.os.Message;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.FormRequest;
import com.obdera.chinaacc.assistant.app.dao.MajorDao;
import com.obdera.chinaacc.assistant.app.entity.Major;
import com.obdera.chinaacc.assistant.app.util.AppConfig;
import com.obdera.chinaacc.assistant.search.callback.ResultCallback;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.EncryptUtil;
import com.obdera.lib.util.AppUtils;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取专业列表的方法
 */
public class BookMajorLoader {

    private Context context;
    private String url;
    /**
     * Filled by parse(), which appends one Major per array entry; the success listener both saves
     * and delivers this same list.
     */
    private List<Major> majors;
    private ResultCallback callback;
    /**
     * Status of the last parsed reply; the success listener compares it with "1" straight after
     * calling parse().
     */
    private String code;
    private String msg;
    private MajorDao dao;

    public BookMajorLoader(Context context, final ResultCallback callback) {
        this.context = context;
        this.callback = callback;
        // The endpoint is the member API base from AppConfig followed by a fixed path.
        this.url = AppConfig.getMemberApi() + "/mobile/bookteaching/getBookMajor.shtm";
        this.majors = new ArrayList<Major>();
        this.dao = new MajorDao();
    }

    public void load() {

        FormRequest request = new FormRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The Message carries only what and obj to callback.onResult.
                Message message = new Message();
                Logger.info("GetMajorRequest", response);
                parse(response);
                // With no callback the reply is still parsed, but the majors are not saved,
                // because saving happens inside this branch.
                if (callback != null) {
                    if ("1".equals(code)) {
                        dao.saveMajors(majors);
                        message.obj = majors;
                        message.what = 0;
                    } else {
                        message.what = 1;
                        message.obj = msg;
                    }
                    callback.onResult(message);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Message message = new Message();
                if (callback != null) {
                    // Transport failures are reported as what -2 so callers can tell them apart
                    // from server-side failures, which use 1.
                    message.what = -2;
                    callback.onResult(message);
                }

            }
        });
        try {
            // The form fields are written into the map returned by getParams() before the request
            // is queued.
            Map<String, String> mapRequest = request.getParams();
            String time = DateUtils.formatTime(new Date());
            // The signature input joins platform "1", the version name, the timestamp and the
            // personal key in that order. The same timestamp is sent as "time", so the digest and
            // the form field match.
            String pkey = EncryptUtil.encrypt("1"
                    + AppUtils.getVersionName(context) + time
                    + AppConfig.getPersonalKey());
            mapRequest.put("pkey", pkey);
            mapRequest.put("time", time);
            mapRequest.put("platformSource", "1");
            mapRequest.put("version", AppUtils.getVersionName(context));
            Logger.info("GetMajorRequest", StringUtils.buildUrl(url, mapRequest));
        } catch (AuthFailureError e) {
            e.printStackTrace();
        }
        BaseApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * 解析获取专业的接口 <br/>
     */
    public void parse(String response) {
        // On an empty response nothing is set. On a first call code therefore stays null, and the
        // listener reports what 1 with a null msg.
        if (!StringUtils.isEmpty(response)) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(response);

                if (jsonObject != null) {
                    code = jsonObject.optString("code");
                    if (!"1".equals(code)) {
                        // 请求失败
                        msg = jsonObject.optString("msg");
                    } else {
                        // getJSONArray throws if "bookMajorList" is missing. The catch below
                        // swallows that, code is already "1", and the listener then reports
                        // success with an empty list.
                        JSONArray jsonArray = jsonObject
                                .getJSONArray("bookMajorList");
                        int len = jsonArray.length();
                        if (jsonArray != null && len > 0) {
                            for (int i = 0; i <= len - 1; i++) {
                                JSONObject json = jsonArray.getJSONObject(i);
                                Major major = new Major();
                                // Server keys map as majorID to majorId, majorName to majorName
                                // and status to majorState. optString yields "" for an absent key.
                                major.setMajorId(json.optString("majorID"));
                                major.setMajorName(json.optString("majorName"));
                                major.setMajorState(json.optString("status"));
                                majors.add(major);
                            }

                        }
                    }

                }

            } catch (JSONException e) {
                // A parse error is printed and swallowed, and fields already set before the
                // failure keep their values.
                e.printStackTrace();
            }
        }

    }

}
