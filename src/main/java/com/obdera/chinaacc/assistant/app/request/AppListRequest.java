/*
 * Fetches a recommendation list with a Volley GET and turns the JSON body into StudyRecord
 * objects. Volley runs parseNetworkResponse on its worker thread. That method decodes the bytes
 * with the charset from the response headers and hands the text to parseAppList. The resulting
 * list, which may be null, is wrapped with cache metadata and later passed through deliverResponse
 * and deliverResult to the listener. A successful parse also writes the server's preTime value
 * into UserPrefs.
 */
package com.obdera.chinaacc.assistant.app.request;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.chinaacc.assistant.app.entity.StudyRecord;
import com.obdera.chinaacc.assistant.app.settings.UserPrefs;
import com.obdera.frame.log.Logger;
import com.obdera.lib.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppListRequest extends Request {
    /**
     * 完成回调的接口实例
     */
    private Response.Listener<List<StudyRecord>> listener;

    /**
     * 回调
     *
     * @param response
     */
    @Override
    protected void deliverResponse(Object response) {
        // The cast holds because parseNetworkResponse only wraps a List<StudyRecord> or null. A
        // null list casts without error and reaches the listener as null.
        deliverResult((List<StudyRecord>) response);
    }

    /**
     * 创建对象
     *
     * @param url           请求的地址
     * @param listener      成功侦听器
     * @param errorListener 失败侦听器
     */
    public AppListRequest(String url, Response.Listener<List<StudyRecord>> listener,
                          Response.ErrorListener errorListener) {
        // The method is fixed to GET with no body, so any query parameters must already be in the
        // URL.
        super(Method.GET, url, errorListener);
        this.listener = listener;
    }

    /**
     * 解析请求到的数据信息
     *
     * @param response 联网请求到的数据
     * @return 解析到的对象信息
     */
    @Override
    protected Response<List<StudyRecord>> parseNetworkResponse(NetworkResponse response) {
        // This stays null when the body is empty, the charset is unsupported, or parsing yields
        // nothing. Success is still reported with a null result, so the listener must handle null.
        List<StudyRecord> studyRecordList = null;
        try {
            // parseCharset takes the charset from the Content-Type header and falls back to
            // Volley's default when none is given.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            Logger.debug("MoreAppRequest", json);
            if (!TextUtils.isEmpty(json)) {
                studyRecordList = parseAppList(json);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The cache entry built from the HTTP headers lets the request queue reuse this response
        // as those headers allow.
        return Response.success(studyRecordList, HttpHeaderParser.parseCacheHeaders(response));
    }

    /**
     * 调用回调接口，回调数据
     *
     * @param studyRecordList 解析得到的列表
     */
    protected void deliverResult(List<StudyRecord> studyRecordList) {
        if (listener != null) {
            listener.onResponse(studyRecordList);
        }
    }

    /**
     * Results by case: empty input gives null. A reply whose code is not "1" gives null. Missing
     * code or preTime throws before the list exists, so it also gives null. Code "1" without the
     * list key gives an empty list. A bad entry partway through gives the records read before it.
     */
    private List<StudyRecord> parseAppList(String json) {

        if (StringUtils.isNotEmpty(json)) {
            JSONObject jsonObject;
            List<StudyRecord> appInfos = null;
            try {
                jsonObject = new JSONObject(json);
                String resultCode = jsonObject.getString("code");
                if ("1".equals(resultCode)) {
                    String time = jsonObject.getString("preTime");
                    // preTime is stored before any record is read, so it is kept even if a later
                    // entry fails to parse.
                    UserPrefs.getInstance().setMoreAppTime(time);
                    appInfos = new ArrayList<StudyRecord>();
                    if (jsonObject.has("reccommendList")) {
                        JSONArray array = jsonObject
                                .getJSONArray("reccommendList");
                        int len = array.length();
                        for (int i = 0; i < len; i++) {
                            JSONObject object = array.getJSONObject(i);
                            StudyRecord studyRecord = new StudyRecord();
                            // optString and optInt turn missing fields into empty text and 0, so a
                            // record is still built from a sparse entry.
                            studyRecord.setRecomId(object.optString("recomid"));
                            studyRecord.setAppPackageName(object
                                    .optString("appPackageName"));
                            studyRecord.setAppName(object.optString("appName"));
                            studyRecord.setAppNameRecommend(object
                                    .optString("appNameRecommend"));
                            studyRecord.setPlatform(object.optString("platform"));
                            studyRecord.setSiteName(object.optString("siteName"));
                            studyRecord.setDownloadLink(object
                                    .optString("downloadlink"));
                            studyRecord.setAppUrl(object.optString("appUrl"));
                            studyRecord.setOrderShow(object
                                    .optInt("orderShow"));
                            // Records keep the server's array order; orderShow is stored but not
                            // used for sorting here.
                            appInfos.add(studyRecord);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return appInfos;

        }
        return null;
    }
}
