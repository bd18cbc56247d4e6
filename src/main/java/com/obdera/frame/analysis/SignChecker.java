/*
 * Sends the app's signature to the analysis API and acts on the verdict. checkSign asks
 * RequestLimiter for permission for this path, reads the signature, builds a request with
 * SignResponseListener and SignErrorListener, and enqueues it under the tag "ASign". The response
 * listener records the request with the limiter and parses JSON. Code "0" shows a warning, opens
 * the returned download path with ACTION_VIEW and exits the app; code "1" only logs that the check
 * passed. Both listeners end with release, which cancels "ASign" requests and nulls the context.
 */
package com.obdera.frame.analysis;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.FormRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.app.AppManager;
import com.obdera.frame.log.Logger;
import com.obdera.frame.request.RequestLimiter;
import com.obdera.lib.crypto.EncryptUtil;
import com.obdera.lib.util.AppUtils;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.NetworkUtils;
import com.obdera.lib.util.StringUtils;
import com.obdera.lib.widget.ToastUtil;

import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

/**
 * 校验app签名
 * 
 */
public class SignChecker
{

    /**
     * Shared with both inner listeners; when it is null, the response listener does nothing and
     * checkSign sends nothing.
     */
    private Context context;
    private final String checkSignPath = "/checkSign.shtm";

    public SignChecker(Context context)
    {
        super();
        this.context = context;
    }

    /**
     * 校验签名
     */
    public void checkSign(String... strings)
    {
        // When the limiter refuses, nothing is sent. record is called only from the response
        // listener, so error responses are never recorded.
        if (RequestLimiter.canRequest(1, checkSignPath))
        {
            try
            {
                if (context != null && NetworkUtils.isConnected(context))
                {
                    String sign = AppManager.getSign(context);
                    Response.Listener<String> listener = new SignResponseListener();
                    Response.ErrorListener errorListener = new SignErrorListener();
                    FormRequest jsonObjectRequest = new FormRequest(
                            "http://analysis.example/analysisApi" + checkSignPath, listener,
                            errorListener);
                    // With an empty signature, the request is still sent, but with no form fields
                    // at all.
                    if (StringUtils.isNotEmpty(sign))
                    {
                        // Uses formatDate rather than formatDateTime; pkey is built from this same
                        // time string.
                        String time = DateUtils.formatDate(new Date());
                        String appKey = AppUtils.getAppKey(context);
                        // The encrypted text is appKey, then the signature, then the time, then a
                        // fixed suffix, in that order.
                        String pkey = EncryptUtil
                                .encrypt(appKey + sign + time + "SALT_PLACEHOLDER");
                        Map<String, String> map = jsonObjectRequest.getParams();
                        map.put("time", time);
                        map.put("pkey", pkey);
                        map.put("sign", sign);
                        map.put("appkey", appKey);
                    }
                    Logger.info("ASign", sign);
                    BaseApplication.getInstance().addToRequestQueue(
                            jsonObjectRequest, "ASign");
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Logger.error("ASign", "提交签名失败" + e.toString());
                // The context is nulled without cancelling anything, so later calls fail the
                // context check and send nothing.
                context = null;
            }
        }
        
    }

    /**
     * 释放资源
     */
    public void release()
    {
        BaseApplication.getInstance().cancelPendingRequests("ASign");
        context = null;
    }

    class SignResponseListener implements Response.Listener<String>
    {
        @Override
        public void onResponse(String response)
        {
            // After release the context is null, so a late response is ignored and the limiter
            // does not record it.
            if (context != null)
            {
                RequestLimiter.record(checkSignPath);
                if (StringUtils.isNotEmpty(response))
                {
                    try
                    {
                        JSONObject json = new JSONObject(response);
                        // getString throws when "code" is missing; the catch below logs the error
                        // and release still runs.
                        String code = json.getString("code");
                        if ("0".equals(code))
                        {
                            // This is read before the toast, so a response with code "0" but no
                            // "downloadpath" throws and shows no warning.
                            String downloadpath = json.getString("downloadpath");
                            ToastUtil.showWarning(context.getApplicationContext(),
                                    "请使用官方客户端！");
                            if (StringUtils.isNotEmpty(downloadpath))
                            {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadpath));
                                // NEW_TASK is needed because the context may not be an Activity.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                                AppManager.exitApp(context);
                            }
                            else
                            {
                                Logger.error("ASign", "apk下载路径错误");
                            }
                        }
                        else if ("1".equals(code))
                        {
                            Logger.info("ASign", "验签通过");
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        Logger.info("ASign", e.toString());
                    }
                }
                // Runs whatever the outcome of parsing, including for an empty response.
                release();
            }
        }

    }

    class SignErrorListener implements Response.ErrorListener
    {
        @Override
        public void onErrorResponse(VolleyError error)
        {
            // Unlike a response, an error is not recorded with RequestLimiter.
            Logger.error("ASign", error.toString());
            release();
        }
    }
}
