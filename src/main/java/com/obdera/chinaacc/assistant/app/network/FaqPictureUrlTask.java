/*
 * Fetches a picture token on a worker thread through BackgroundTask. doInBackground builds a url
 * carrying pkey and time, plus a map of origin, time, securecode and random, and passes both with
 * the caller's string to RequestSigner.sign, returning its raw response. onPostExecute runs on the
 * main thread, pulls the "result" field and calls onSuccess with it, or onFailure when it is
 * empty.
 */
package com.obdera.chinaacc.assistant.app.network;

import android.text.TextUtils;

import com.obdera.chinaacc.assistant.app.util.RequestSigner;
import com.obdera.frame.config.AppConfig;
import com.obdera.lib.crypto.EncryptUtil;
import com.obdera.lib.util.DateUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取问答图片地址的后台任务.
 * 
 *
 */
public class FaqPictureUrlTask extends BackgroundTask<String, String> {
    
    public interface PictureUrlCallback {
        void onFailure();
        void onSuccess(String token);
    }
    
    /**
     * May be null, in which case the result is parsed and dropped.
     */
    public PictureUrlCallback listener;
    
    public FaqPictureUrlTask(PictureUrlCallback callback) {
        listener = callback;
    }
    
    @Override
    public void onPreExecute() {

    }

    @Override
    public void onPostExecute(String result) {
        // An empty response, a missing "result" field and unparsable JSON all give an empty token,
        // so each of them ends in onFailure.
        String token = parseResult(result);
        if (listener != null && !TextUtils.isEmpty(token)) {
            listener.onSuccess(token);
        } else if (listener != null) {
            listener.onFailure();
        }
    }
    
    private String parseResult(String response) {
        String token = "";
        
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject json = new JSONObject(response);
                if (json.has("result")) {
                    token = json.getString("result");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        return token;
    }

    @Override
    public String doInBackground(String params) {
        String url = buildPictureUrl();
        Map<String, String> securityParams = buildSecureParams();
        // The caller's string from execute is the third argument, next to the url and the secure
        // map.
        String response = RequestSigner.sign(url, securityParams, params);
        return response;
    }
    
    public String buildPictureUrl() {
        // One formatted date feeds both the pkey hash and the time query value, so the two always
        // match within this url.
        String formatDate = DateUtils.formatDate(new Date());
        String key = AppConfig.getInstance().getProperties().getProperty("personal_key");
        // Only spaces are encoded for the query; the unencoded string is the one hashed with
        // personal_key.
        String encodedDate = formatDate.replace(" ", "%20");
        String pkey = EncryptUtil.encrypt(formatDate + key);
        String url = AppConfig.getInstance().getProperties().getProperty("memberapi")
                + "/mobile/classroom/faq/getPictureUrl.shtm?pkey=" + pkey + "&time=" + encodedDate;
        
        return url;
    }
    
    // part是问答协议的标示。时间戳字段是当前的时间。
    private Map<String, String> buildSecureParams() {
        Map<String, String> params = new HashMap<String, String>();
        
        // Formatted again here, separately from the url's date, so the two can differ if the clock
        // moves on between the calls.
        String time = DateUtils.formatDate(new Date());
        String part = "1813FAQ";
        // securecode hashes the fixed part followed by the same time string that is sent in the
        // map.
        String securecode = EncryptUtil.encrypt(part + time, 16);
        
        params.put("origin", "FAQ");
        params.put("time", time);
        params.put("securecode", securecode);
        // A fresh random long each call, which may be negative.
        params.put("random", String.valueOf(new Random().nextLong()));
        
        return params;
    }
    
}
