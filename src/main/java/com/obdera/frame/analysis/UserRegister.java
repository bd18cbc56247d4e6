/*
 * Registers a user with the analysis API: params[0] is sent as uid and params[1] as memberid,
 * together with the channel id and app key, under a pkey and the tag "AUserRegister". registerUser
 * builds the request and enqueues it. Its listeners, and the exception path, all call release,
 * which cancels requests with that tag and nulls the context. After that, the null-context guard
 * stops further calls.
 */
package com.obdera.frame.analysis;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.FormRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.EncryptUtil;
import com.obdera.lib.util.AppUtils;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.NetworkUtils;

import java.util.Date;
import java.util.Map;

/**
 * 用户注册
 * 
 */
public class UserRegister
{
    private Context context;
    private final String registerPath = "/user/insertUser.shtm";

    public UserRegister(Context context)
    {
        super();
        this.context = context;
    }

    public void registerUser(String... params)
    {
        // Returns on a released instance or null params. At least two elements are needed; with
        // fewer, reading params[1] throws after the request is built, and the catch logs it and
        // releases.
        if (context == null || params == null) {
            return;
        }
        try
        {
            if (context != null && NetworkUtils.isConnected(context))
            {
                FormRequest jsonObjectRequest = new FormRequest(
                        "http://analysis.example/analysisApi" + registerPath,
                        new Response.Listener<String>()
                        {
                            @Override
                            public void onResponse(String response)
                            {
                                Logger.info("AUserRegister",
                                        "提交注册用户成功：" + response);
                                release();
                            }

                        }, new Response.ErrorListener()
                        {
                            @Override
                            public void onErrorResponse(VolleyError error)
                            {
                                Logger.error("AUserRegister",
                                        "提交注册用户失败："
                                                + error.toString());
                                release();
                            }
                        });
                Map<String, String> map = jsonObjectRequest.getParams();
                // Uses formatDateTime, and the same string feeds both "time" and pkey.
                String time = DateUtils.formatDateTime(new Date());
                map.put("time", time);
                String uid = params[0];
                String channelID = AppUtils
                        .getChannelId(context);
                String appKey = AppUtils
                        .getAppKey(context);
                map.put("appKey", appKey);
                map.put("uid", uid);
                map.put("memberid", params[1]);
                map.put("channelID", channelID);
                // pkey encrypts uid, channelID, appKey, time and a fixed suffix in that order;
                // memberid is sent but is not covered by it.
                map.put(
                        "pkey",
                        EncryptUtil.encrypt(uid + channelID + appKey
                                + time + "SALT_PLACEHOLDER"));
                BaseApplication.getInstance().addToRequestQueue(
                        jsonObjectRequest, "AUserRegister");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any exception before enqueueing is logged and ends the instance through release.
            Logger.error("AUserRegister", "提交用户购课失败"
                    + e.toString());
            release();
        }

    }

    /**
     * 释放资源
     */
    public void release()
    {
        BaseApplication.getInstance().cancelPendingRequests("AUserRegister");
        context = null;
    }
}
