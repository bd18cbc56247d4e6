/*
 * Uploads a token read through AppUtils.getToken, together with the app key and an optional user
 * id, as a signed form request under the tag "AToken". Success, error and a build exception all
 * call release, which cancels "AToken" requests and nulls the context, so later calls on the same
 * instance send nothing.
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
 * 提交token
 * 
 */
public class TokenUploader
{

    private Context context;
    private final String uploadPath = "/uploadToken.shtm";

    public TokenUploader(Context context)
    {
        super();
        this.context = context;
    }

    /**
     * 提交token
     */
    public void uploadToken(String... params)
    {
        // A null params array sends nothing, while an empty one is accepted and just omits
        // "userid"; params[0] is the user id.
        try
        {
            if (params != null && context != null
                    && NetworkUtils.isConnected(context))
            {
                FormRequest request = new FormRequest("http://analysis.example/analysisApi" + uploadPath,
                        new Response.Listener<String>()
                        {
                            @Override
                            public void onResponse(String response)
                            {
                                Logger.info("AToken", "提交token成功：" + response);
                                release();
                            }

                        }, new Response.ErrorListener()
                        {

                            @Override
                            public void onErrorResponse(VolleyError error)
                            {
                                Logger.error("AToken",
                                        "提交token失败：" + error.toString());
                                release();
                            }
                        });
                Map<String, String> map = request.getParams();
                // pkey covers only this time string plus a fixed suffix; the token and user id are
                // not part of it.
                String time = DateUtils.formatDate(new Date());
                String appkey = AppUtils.getAppKey(context);
                String token = AppUtils.getToken(context);
                map.put("time", time);
                map.put("pkey", EncryptUtil.encrypt(time + "SALT_PLACEHOLDER"));
                map.put("platform", "1");
                map.put("appkey", appkey);
                if (params.length > 0)
                    map.put("userid", params[0]);
                // Sent as app key, underscore, token; for example appkey "k" and token "t" give
                // "k_t".
                map.put("token", appkey + "_" + token);
                BaseApplication.getInstance()
                        .addToRequestQueue(request, "AToken");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Logger.error("AToken", "提交Token失败" + e.toString());
            // Also runs after a failure while building the request, so the instance cannot be used
            // again.
            release();
        }
    }

    /**
     * 释放资源
     */
    public void release()
    {
        BaseApplication.getInstance().cancelPendingRequests("AToken");
        context = null;
    }
}
