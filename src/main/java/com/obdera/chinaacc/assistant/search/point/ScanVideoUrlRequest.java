/*
 * Requests the playback URL for a scanned course video and reports it through a ResultCallback.
 * setVideo must be called before requestVideoUrl, which signs and queues a form request on the
 * shared Volley queue. On a reply the URL is written into the ScanCware object itself, and the
 * remaining free-view count is kept in UserPrefs. Callback codes: 0 with arg1 10001 for success,
 * 100 when the server returns code -1, -1 for other codes or parse errors, and -2 for network
 * failures.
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
import com.obdera.chinaacc.assistant.search.callback.ResultCallback;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.EncryptUtil;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.DeviceUtils;
import com.obdera.lib.util.StringUtils;

import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

/**
 * 获取扫码课程视频的播放地址
 */
public class ScanVideoUrlRequest {
    private ResultCallback callback;
    private Context context;
    private ScanCware video;

    public ScanVideoUrlRequest(Context context, ResultCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Required before requestVideoUrl, which reads the video and inner courseware ids from this
     * object without a null check.
     */
    public void setVideo(ScanCware video) {
        this.video = video;
    }

    public void requestVideoUrl() {
        String api = AppConfig.getMemberApi() + "/mobile/qrcode/getVideoUrl.shtm";
        Response.Listener<String> listener = new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Logger.log("ScanVideoUrlRequest", "response: " + response);
                if (callback != null) {
                    Message msg = new Message();
                    JSONObject job = null;
                    try {
                        job = new JSONObject(response);
                        String freeCount = job.optString("freeCount");
                        int code = job.optInt("code");
                        // Both codes 1 and 2 give a URL. Only code 1 also updates the stored
                        // free-view count.
                        if (code == 1 || code == 2) {
                            JSONObject videoJson = job
                                    .optJSONObject("videoInfo");
                            // If videoInfo is absent, this throws, and the catch below reports
                            // what -1.
                            video.setVideoUrl(videoJson.optString("videourl"));
                            if (code == 1) {
                                // If freeCount is empty or non-numeric, parseInt throws and the
                                // catch reports -1, even though videoUrl has already been set on
                                // the video.
                                UserPrefs.getInstance().setScanCourseVideoCount(
                                        Integer.parseInt(freeCount));
                            }
                            msg.what = 0;
                            msg.arg1 = 10001;
                            msg.obj = video;
                        } else if (job.optInt("code") == -1) {
                            msg.what = 100;
                            msg.obj = job.opt("msg");
                            UserPrefs.getInstance().setScanCourseVideoCount(0);
                        } else {
                            msg.what = -1;
                            msg.obj = job.opt("msg");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.log("QuestionAnalysisRequest", e.toString());
                        msg.what = -1;
                        // job is still null only when the response was not valid JSON. In that
                        // case obj is null.
                        msg.obj = job != null ? job.opt("msg") : null;
                    }
                    callback.onResult(msg);
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                if (callback != null) {
                    Message msg = new Message();
                    msg.what = -2;
                    callback.onResult(msg);
                }

            }
        };
        FormRequest request = new FormRequest(api, listener, errorListener);

        // 准备数据
        try {
            Map<String, String> params = request.getParams();

            String time = DateUtils.format(new Date());
            String pkey = null;

            // Starting with an empty string makes the ids concatenate as text rather than add as
            // numbers. The uid is included even when the user is signed out, while userID is sent
            // only when signed in.
            String source = "" + video.getVideoId () + video
                    .getInnerCwareId () + PageExtra.getUid () + "1" + time + AppConfig.getPersonalKey ();

            pkey = EncryptUtil.encrypt(source);

            if (PageExtra.isLoggedIn()) {
                params.put("userID", PageExtra.getUid());
            }

            // The device id is sent on every request, signed in or not.
            params.put("deviceID", DeviceUtils.getDeviceId(context));
            params.put("videoID", video.getVideoId () + "");
            params.put("innerCwareID", video.getInnerCwareId () + "");
            params.put("platformSource", "1");
            params.put("version", PageExtra.getVersion());
            params.put("time", time);
            params.put("pkey", pkey);
            Logger.log("ScanVideoUrlRequest", StringUtils.buildUrl(api, params));
        } catch (AuthFailureError e1) {
            e1.printStackTrace();
        }
        BaseApplication.getInstance().getRequestQueue().add(request);
    }

}
