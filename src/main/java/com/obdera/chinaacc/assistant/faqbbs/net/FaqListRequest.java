/*
 * Loads FAQ community entries for a major, subject and chapter, sending count and faqId as the cnt
 * and faqID parameters, and delivers them as FaqItem objects to a callback. The constructor stores
 * these values with the configuration properties and the shared Volley queue. loadFaqs signs them,
 * queues a GET StringRequest and parses the response with parseFaqs. When a request without a
 * faqId returns at least one entry, the raw response text is also saved in UserPrefs under the
 * current uid before the callback runs. parseFaqs is public and reads only the stored majorId,
 * subjectId and chapterNum.
 */
package com.obdera.chinaacc.assistant.faqbbs.net;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.app.settings.UserPrefs;
import com.obdera.chinaacc.assistant.faqbbs.model.FaqItem;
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

public class FaqListRequest {

    private Context context;
    private FaqListCallback callback;
    private String majorId;
    private String subjectId;
    private String chapterNum;
    private String count;
    private String faqId;
    private Properties properties;
    private RequestQueue requestQueue;

    /**
     * 构造方法
     *
     * @param context  上下文
     * @param callback 回调接口
     */
    public FaqListRequest(Context context, String majorId, String subjectId, String chapterNum, String count,
                          String faqId, FaqListCallback callback) {
        this.context = context;
        this.callback = callback;
        this.majorId = majorId;
        this.subjectId = subjectId;
        this.chapterNum = chapterNum;
        this.count = count;
        this.faqId = faqId;

        properties = AppConfig.getInstance().getProperties();
        requestQueue = BaseApplication.getInstance().getRequestQueue();

    }

    /**
     * 不带回调的构造方法
     */
    public FaqListRequest() {
        // Leaves context and callback null and every filter empty, but still fetches properties
        // and the queue. parseFaqs works on such an instance and fills items with empty majorId,
        // subjectId and chapterNum.
        this(null, "", "", "", "", "", null);
    }

    /**
     * 加载答疑列表
     */
    public void loadFaqs() {
        if (NetworkUtils.isConnected(context)) {
            Map<String, String> params = new HashMap<String, String>();
            // The single timestamp read is shared by the pkey input and the time parameter.
            String now = DateUtils.getCurrentTime();
            // The signature input is majorId, count, faqId, timestamp and personal_key joined in
            // that order. Unlike the chapter and course requests, it leaves out platformsource and
            // version, and subjectId and chapterNum are sent but not signed. Major "3", count "10"
            // and faqId "55" at time T give encrypt of "3" + "10" + "55" + T + key.
            String pkey = EncryptUtil
                    .encrypt(majorId
                            + count
                            + faqId
                            + now
                            + properties.getProperty("personal_key"));
            params.put("pkey", pkey);
            params.put("time", now);
            params.put("majorID", majorId);
            params.put("subjectID", subjectId);
            params.put("chapterNum", chapterNum);
            params.put("cnt", count);
            params.put("faqID", faqId);
            params.put("platformSource", properties.getProperty("platformsource"));
            params.put("version", AppUtils.getVersionName(context));
            String reqUrl = StringUtils.buildUrl(
                    properties.getProperty("memberapi") + "/mobile/bookteaching/faq/getFaqCommunityList.shtm", params);
            Logger.debug("url", reqUrl);

            StringRequest request = new StringRequest(reqUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String respString) {
                            Logger.debug("FaqBbsListRequest", respString);
                            List<FaqItem> list = parseFaqs(respString);
                            // Caching happens only when faqId is empty and the list is non-empty.
                            // An empty or unparsable result never overwrites earlier cached
                            // content, and requests with a faqId are never cached. The whole raw
                            // response string is stored, not the parsed list.
                            if (list.size() != 0 && StringUtils.isEmpty(faqId)) {
                                UserPrefs.getInstance().setFiltrationContent(PageExtra.getUid(), respString);
                            }
                            // A null callback drops the list, but any caching above has already
                            // happened.
                            if (callback != null) {
                                callback.onFaqsLoaded(list);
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
     * @return 答疑列表实例
     */
    public List<FaqItem> parseFaqs(String respString) {
        // Never returns null. Only code "1" with a faqCommunityList array yields items; every
        // other case gives an empty list.
        List<FaqItem> faqList = new ArrayList<FaqItem>();
        try {
            JSONObject obj = new JSONObject(respString);
            String error = obj.optString("code");
            if (!error.equals("0")) {
                if (error.equals("1")) {
                    JSONArray jsonList = obj.optJSONArray("faqCommunityList");
                    if (jsonList != null) {
                        for (int i = 0; i < jsonList.length(); i++) {
                            JSONObject xx = jsonList.optJSONObject(i);
                            // Non-object entries are skipped, and optString supplies "" for
                            // missing keys, which keeps setContent and setPreContext from
                            // receiving null.
                            if (xx != null) {
                                FaqItem faqItem = new FaqItem();
                                faqItem.setAnswer(xx.optString("answer"));
                                faqItem.setAnswerTime(xx.optString("answerTime"));
                                faqItem.setAnswerName(xx.optString("answerName"));
                                faqItem.setBoardId(xx.optString("boardID"));
                                faqItem.setBoardName(xx.optString("boardName"));
                                faqItem.setCategoryId(xx.optString("categoryID"));
                                // chapterNum, subjectId and majorId come from this request's
                                // fields rather than the entry, so every item carries the filters
                                // it was requested with.
                                faqItem.setChapterNum(chapterNum);
                                faqItem.setContent(xx.optString("content"));
                                faqItem.setSubjectId(subjectId);
                                faqItem.setCreateTime(xx.optString("createTime"));
                                faqItem.setEssential(xx.optString("essential"));
                                faqItem.setFaqFloor(xx.optString("faqfloor"));
                                faqItem.setFaqId(xx.optString("faqID"));
                                faqItem.setIconUrl(xx.optString("iconUrl"));
                                faqItem.setIsAnswer(xx.optString("isAnswer"));
                                faqItem.setMajorId(majorId);
                                faqItem.setQuestionContext(xx
                                        .optString("questionContext"));
                                faqItem.setQuestionId(xx.optString("questionID"));
                                faqItem.setTitle(xx.optString("title"));
                                faqItem.setTopicId(xx.optString("topicID"));
                                faqItem.setUserName(xx.optString("userName"));
                                faqItem.setUid(xx.optString("uid"));
                                faqItem.setFaqFlag(xx.optString("faqFlag"));
                                faqItem.setPreContext(xx.optString("preContext"));
                                faqList.add(faqItem);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // Unparsable text fails when the JSONObject is built, so the returned list is empty.
            e.printStackTrace();
        }
        return faqList;
    }

    /**
     * 答疑回调接口
     */
    public interface FaqListCallback {
        /**
         * Receives the parsed items, possibly empty, once for each response delivered, after any
         * caching.
         */
        void onFaqsLoaded(List<FaqItem> faqs);
    }
}
