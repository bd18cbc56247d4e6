/*
 * Posts a signed form request for the current user's study-time statistics and stores the returned
 * figures in UserPrefs. request fills the parameters, with a pkey over uid, platform "1", app
 * version, timestamp and personal key, then queues the request. parseResponse reads memberStudy
 * from a code "1" reply and saves the continuous days, total, longest and today's time. After that
 * it signals the ResultCallback with what = 0. Every failure is only logged, so the callback is
 * told about success alone.
 */
package com.obdera.chinaacc.assistant.app.request;

import android.content.Context;
import android.os.Message;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.FormRequest;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.app.settings.UserPrefs;
import com.obdera.chinaacc.assistant.app.util.AppConfig;
import com.obdera.chinaacc.assistant.search.callback.ResultCallback;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.EncryptUtil;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.StringUtils;
import com.obdera.lib.util.AppUtils;

import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TodayStudyTimeRequest {
    String url;
    String resultCode;
    ResultCallback listener;
    Context context;

    public TodayStudyTimeRequest(Context context , ResultCallback listener){
        this.context = context;
        // The endpoint is fixed when the object is built; the uid is read later, when request
        // runs.
        url = AppConfig.getMemberApi() + "/mobile/bookteaching/getCountStudyTime.shtm";
        this.listener = listener;
    }

    public void request(){
        FormRequest request = new FormRequest(Request.Method.POST, url, new Response.Listener< String>() {
            @Override
            public void onResponse(String arg0) {
                Logger.debug("GetTodayStudyTimeRequest", arg0);
                parseResponse(arg0);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {

                // Network errors are only logged; the callback is not called.
                Logger.debug("GetTodayStudyTimeRequest", "error");
            }
        });

        try {
            Map<String, String> paramsList = request.getParams();
            // One time string feeds both the pkey and the time field.
            String time = DateUtils.formatTime(new Date());
            String versionName = AppUtils.getVersionName(context);
            //pkey = uid + 1 + version + time + personal_key
            String pkey = EncryptUtil.encrypt(PageExtra.getUid() + "1"
                    + versionName + time + AppConfig.getPersonalKey());
            paramsList.put("pkey", pkey);
            paramsList.put("time", time);
            // The uid comes from PageExtra at call time, the same source the pkey uses.
            paramsList.put("uid", PageExtra.getUid());
            // This must match the "1" in the pkey input above.
            paramsList.put("platformSource", "1");
            paramsList.put("version", versionName);
            Logger.debug("GetTodayStudyTimeRequest",
                    StringUtils.buildUrl(url, paramsList));
        } catch (AuthFailureError e) {
            e.printStackTrace();
        }
        BaseApplication.getInstance().getRequestQueue()
                .add(request);
    }



    /**
     * Only a code "1" reply containing memberStudy changes anything. Any other reply is ignored
     * silently, with no callback.
     */
    public void parseResponse(String json){
        Message msg = new Message();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
            if (jsonObject != null) {
                resultCode = jsonObject.optString("code");
                if ("1".equals(resultCode)) {
                    if (jsonObject.has("memberStudy")) {
                        JSONObject memberStudy = jsonObject.getJSONObject("memberStudy");
                        String conStudyTime = memberStudy.optString("conStudyTime");
                        // parseInt and parseLong throw NumberFormatException for a missing field
                        // (optString gives empty text) or for non-numeric text. That stops the
                        // remaining saves and skips the callback, but keeps the saves already
                        // done. For example, a bad cumStudyTime leaves continuous days saved and
                        // the other three unsaved.
                        UserPrefs.getInstance().setContinuousDays(Integer.parseInt(conStudyTime));
                        String cumStudyTime = memberStudy.optString("cumStudyTime");
                        UserPrefs.getInstance().setTotalUseTime(Long.parseLong(cumStudyTime));
                        String longStudyTime = memberStudy.optString("longStudyTime");
                        UserPrefs.getInstance().setLongestRecord(Long.parseLong(longStudyTime));
                        String todayStudyTime = memberStudy.optString("todayStudyTime");
                        // Today's time is stored under a key made from today's date, so each day
                        // gets its own entry.
                        UserPrefs.getInstance().setLongValue(DateUtils.formatDate(new Date()),Long.parseLong(todayStudyTime));
                        // The callback fires only after all four values are saved, and carries no
                        // obj.
                        if (listener != null){
                            msg.what =  0;
                            listener.onResult(msg);
                        }

                    }

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }
}
