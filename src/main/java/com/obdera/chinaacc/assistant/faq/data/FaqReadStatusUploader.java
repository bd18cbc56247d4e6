/*
 * Reports to the server which locally stored questions have is_read "2". Once the server accepts
 * the report, it marks those questions read locally. uploadReadStatus collects them with
 * FaqDao.findUnread, joins their faq_ids with commas and signs the list with the time and the
 * personal key. It posts these as form parameters on the shared Volley queue. handleUploadResponse
 * then sets is_read to "1" on each listed row when the reply's code is "1". A single instance is
 * kept statically with the Context it was first created with.
 */
package com.obdera.chinaacc.assistant.faq.data;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.FormRequest;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.app.util.AppConfig;
import com.obdera.chinaacc.assistant.faq.model.Faq;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.EncryptUtil;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.NetworkUtils;
import com.obdera.lib.util.StringUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报答疑为已读状态的辅助类
 * 
 */
public class FaqReadStatusUploader {
    /**
     * Created on the first getInstance call; the Context passed on later calls is ignored.
     */
    private static FaqReadStatusUploader instance;
    private Context context;
    /**
     * Created once in the constructor and used both to find unread rows and to mark them after the
     * reply.
     */
    private FaqDao dao;

    public FaqReadStatusUploader(Context context) {
        this.context = context;
        this.dao = new FaqDao(this.context);
    }

    public static FaqReadStatusUploader getInstance(Context context) {
        if (instance == null) {
            instance = new FaqReadStatusUploader(context);
        }
        return instance;
    }

    public void uploadReadStatus() {
        boolean isLogin = PageExtra.isLoggedIn();
        if (!isLogin) {
            return;
        }
        // Final so the response listener marks exactly the rows that were sent, even if more rows
        // become unread before the reply arrives.
        final List<Faq> faqs;
        try {
            faqs = dao.findUnread();
            // Null means either no unread rows or a failed query; in both cases nothing is sent.
            if (faqs == null) {
                return;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            return;
        }

        StringBuilder faqIdstr = new StringBuilder();
        int size = faqs.size();
        if (size != 0) {
            // For ids 11, 12 and 13 this builds "11,12,13", with a comma only between entries.
            for (int i = 0; i < size; i++) {
                Faq faq = faqs.get(i);
                faqIdstr.append(faq.getFaqId());
                if (i != size - 1) {
                    faqIdstr.append(",");
                }
            }
        } else {
            return;
        }
        // The check runs after the database query, so an offline call still reads the table but
        // sends nothing.
        if (!NetworkUtils.isNetworkAvailable(context.getApplicationContext())) {
            return;
        }

        String time = DateUtils.format(new Date());
        // The signature covers the id list, the time and the key in that order; the same time
        // string and id list are sent as parameters below.
        String pkey = EncryptUtil.encrypt(faqIdstr.toString() + time + AppConfig.getPersonalKey());
        String url = AppConfig.getMemberApi()
                + "/mobile/bookshop/faq/updateReadStaus.shtm";
        FormRequest updateRequest = new FormRequest(
                Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.d("FaqUploadNoRead", response);
                        handleUploadResponse(faqs, response);
                    }

                }, new Response.ErrorListener() {
                    // On failure the rows stay at "2", so the next call to uploadReadStatus sends
                    // them again.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                });

        // Parameters are written into the map returned by updateRequest.getParams, and the request
        // is queued only after that.
        Map<String, String> map = null;
        try {
            map = updateRequest.getParams();
            map.put("pkey", pkey);
            map.put("time", time);
            map.put("faqIDs", faqIdstr.toString());
        } catch (AuthFailureError e1) {
            e1.printStackTrace();
        }
        Logger.d("FaqUploadNoRead", StringUtils.buildUrl(url, map));
        BaseApplication.getInstance().getRequestQueue().add(updateRequest);

    }

    /**
     * 处理上报是否已经读取的返回结果 把标志位改为1 就代表已经上报了
     * 
     * @param uploadReadResponse
     */
    private void handleUploadResponse(List<Faq> faqs, String uploadReadResponse) {

        // A reply that is not JSON is printed and ignored. Any code other than "1" also leaves the
        // rows as they are, and both cases are retried on the next upload.
        try {
            JSONObject jsonObject = new JSONObject(uploadReadResponse);
            String resultJson = jsonObject.optString("code");
            if ("1".equals(resultJson)) {// 返回1成功
                for (Faq faq : faqs) {
                    dao.markRead(faq.getFaqId());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
