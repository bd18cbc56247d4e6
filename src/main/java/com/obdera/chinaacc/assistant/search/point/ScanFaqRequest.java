/*
 * Sends a form POST that saves a user's question, or a follow-up to an existing post, from the
 * scanned-book assistant, and reports the outcome to a ResultCallback as an android Message. The
 * constructor stores the post content, the target question or knowledge point, the book and the
 * flag. uploadFaq builds a parameter set chosen by flag and isTopic, signs it with pkey, and adds
 * the request to the shared Volley queue. The reply goes to parseFaqResult, which sends what 0
 * with a ScanFaq on success, 1 with the server message on failure, or -2 on network or JSON
 * errors.
 */
package com.obdera.chinaacc.assistant.search.point;

import android.content.Context;
import android.os.Message;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.FormRequest;
import com.obdera.chinaacc.assistant.app.entity.Book;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.app.ui.ModelApplication;
import com.obdera.chinaacc.assistant.app.util.AppConfig;
import com.obdera.chinaacc.assistant.search.bean.ScanFaq;
import com.obdera.chinaacc.assistant.search.bean.ScanPoint;
import com.obdera.chinaacc.assistant.search.bean.ScanQuestion;
import com.obdera.chinaacc.assistant.search.callback.ResultCallback;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.EncryptUtil;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.DeviceUtils;
import com.obdera.lib.util.StringUtils;

import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫码后上传提问
 */
public class ScanFaqRequest {
    private ModelApplication app;
    private Context context;
    private ScanFaq topicInfo;
    private ScanQuestion question;
    private ScanPoint point;
    private String flag;
    /**
     * Joins the parts of the generated post title, for example the title prefix, the book name and
     * the page.
     */
    private String separator = "-";
    /**
     * Set only when isTopic is true; it is sent as topicID in every topic branch of uploadFaq.
     */
    private String topicId;
    private boolean isTopic;
    private ResultCallback callback;
    /**
     * Holds the last server failure message, so a later JSON failure in parseFaqResult passes that
     * stale text, or null, as msg.obj.
     */
    private String errorMsg;
    private Book product;

    /**
     * @param topicInfo 帖子对象
     * @param flag      类型
     * @param question  题目
     * @param point     知识点
     * @param isTopic   是否针对帖子
     * @param product   教材对象
     */
    public ScanFaqRequest(Context context, ScanFaq topicInfo, String flag, ScanQuestion question, ScanPoint point,
            boolean isTopic, ResultCallback callback, Book product) {
        this.topicInfo = topicInfo;
        this.question = question;
        this.point = point;
        this.flag = flag;
        this.isTopic = isTopic;
        // When isTopic is true, topicInfo must be non-null here. uploadFaq also reads its content
        // for every flag, so topicInfo is required in all cases.
        if (isTopic) {
            topicId = topicInfo.getTopicId();
        }
        this.context = context;
        this.callback = callback;
        // The cast fails with ClassCastException unless the application context is a
        // ModelApplication.
        app = (ModelApplication) this.context.getApplicationContext();
        this.product = product;
    }

    /**
     * Each call builds and queues a new request, so calling it twice posts the same content twice.
     */
    public void uploadFaq() {
        String api = AppConfig.getMemberApi() + "/mobile/bookteaching/faq/saveQuestionFaqEbook.shtm";

        Response.Listener<String> listener = new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Logger.log("ScanFaqUploadRequest", response);
                // parseFaqResult calls the callback without a null check, so parsing is skipped
                // entirely when no callback is set.
                if (callback != null) {
                    parseFaqResult(response);
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                // Every Volley failure, such as a timeout or a non-2xx status, is reported as what
                // -2 with no obj.
                if (callback != null) {
                    Message msg = new Message();
                    msg.what = -2;
                    callback.onResult(msg);
                }
            }
        };
        // Sent as a POST with the map below as its form body.
        FormRequest request = new FormRequest(Request.Method.POST, api, listener, errorListener);

        // 准备数据
        try {
            // The returned map is filled in place and becomes the POST form body, so entries added
            // later are sent too.
            Map<String, String> params = request.getParams();
            // The same timestamp goes into both the signed pkey string and the time field, which
            // lets the server rebuild the signature.
            String time = DateUtils.format(new Date());
            String pkey = null;
            // Flag "1" posts against a question. Without a topic it also sends questionID and
            // folds the question id into pkey.
            if ("1".equals(flag)) {
                params.put("qpFlag", "1");
                if (isTopic) {
                    params.put("boardID", topicInfo.getBoardId());
                    params.put("productID", topicInfo.getBookId());
                    params.put("productName", topicInfo.getBookName());
                    // The signature input is the uid, board id, time, the literal "1" and the
                    // personal key, concatenated in that order before encryption.
                    pkey = EncryptUtil.encrypt(PageExtra.getUid() + topicInfo.getBoardId() + time + "1"
                            + AppConfig.getPersonalKey());
                    params.put("topicID", topicId);
                    // With no page token the title is the prefix plus the book name. With token
                    // "12", book "B" and question "5", the non-topic branch builds
                    // prefix-B-第12页-问题ID:5.
                    if (StringUtils.isEmpty(PageExtra.getToken())) {
                        params.put("title", "教材助手" + separator + product.getBookName());
                    } else {
                        // The page token doubles as the page number, so pageNum is sent only when
                        // the token is non-empty.
                        params.put("pageNum", PageExtra.getToken());
                        params.put(
                                "title",
                                "教材助手" + separator + product.getBookName() + separator + "第"
                                        + PageExtra.getToken() + "页");
                    }
                } else {
                    params.put("productID", product.getBookId());
                    params.put("productName", product.getBookName());
                    params.put("boardID", product.getBoardId());
                    pkey = EncryptUtil.encrypt(PageExtra.getUid() + question.getQuestionId() + product.getBoardId()
                            + time + "1" + AppConfig.getPersonalKey());
                    params.put("questionID", question.getQuestionId() + "");
                    if (StringUtils.isEmpty(PageExtra.getToken())) {
                        params.put("title", "教材助手" + separator + product.getBookName()
                                + separator + "问题ID:" + question.getQuestionId());
                    } else {
                        params.put("pageNum", PageExtra.getToken());
                        params.put(
                                "title",
                                "教材助手" + separator + product.getBookName() + separator + "第"
                                        + PageExtra.getToken() + "页" + separator + "问题ID:"
                                        + question.getQuestionId());
                    }
                }
            } else if ("2".equals(flag)) {
                // Flag "2" posts against a knowledge point. It mirrors flag "1", but sends pointID
                // and leaves the point id out of pkey.
                params.put("qpFlag", "2");
                if (isTopic) {
                    params.put("boardID", topicInfo.getBoardId());
                    params.put("productID", topicInfo.getBookId());
                    params.put("productName", topicInfo.getBookName());
                    pkey = EncryptUtil.encrypt(PageExtra.getUid() + topicInfo.getBoardId() + time + "1"
                            + AppConfig.getPersonalKey());
                    params.put("topicID", topicId);
                    if (StringUtils.isEmpty(PageExtra.getToken())) {
                        params.put("title", "教材助手" + separator + product.getBookName());
                    } else {
                        params.put("pageNum", PageExtra.getToken());
                        params.put(
                                "title",
                                "教材助手" + separator + product.getBookName() + separator + "第"
                                        + PageExtra.getToken() + "页");
                    }
                } else {
                    params.put("productID", product.getBookId());
                    params.put("productName", product.getBookName());
                    params.put("boardID", product.getBoardId());
                    pkey = EncryptUtil.encrypt(PageExtra.getUid() + product.getBoardId() + time + "1"
                            + AppConfig.getPersonalKey());
                    // point must be non-null for flag "2" without a topic. Its id is turned into a
                    // string by concatenation.
                    params.put("pointID", point.getPointId() + "");
                    if (StringUtils.isEmpty(PageExtra.getToken())) {
                        params.put("title", "教材助手" + separator + product.getBookName()
                                + separator + "知识点ID:" + point.getPointId());
                    } else {
                        params.put("pageNum", PageExtra.getToken());
                        params.put("title", "教材助手" + separator + product.getBookName()
                                + separator + "第" + PageExtra.getToken() + "页"
                                + separator + "知识点ID:" + point.getPointId());
                    }
                }
            } else if ("3".equals(flag)) {
                // Flag "3" posts a general question tied only to the book, with no question or
                // point id.
                params.put("qpFlag", "3");
                if (isTopic) {
                    params.put("boardID", topicInfo.getBoardId());
                    params.put("productID", topicInfo.getBookId());
                    params.put("productName", topicInfo.getBookName());
                    params.put("topicID", topicId);
                    if (StringUtils.isEmpty(PageExtra.getToken())) {
                        // Unlike the topic branches of flags "1" and "2", this title takes the
                        // book name from topicInfo rather than from product.
                        params.put("title", "教材助手" + separator + topicInfo.getBookName());
                    } else {
                        params.put("pageNum", PageExtra.getToken());
                        params.put(
                                "title",
                                "教材助手" + separator + topicInfo.getBookName() + separator
                                        + "第" + PageExtra.getToken() + "页");
                    }

                    pkey = EncryptUtil.encrypt(PageExtra.getUid() + topicInfo.getBoardId() + time + "1"
                            + AppConfig.getPersonalKey());
                } else {
                    params.put("boardID", product.getBoardId());
                    params.put("productID", product.getBookId());
                    params.put("productName", product.getBookName());
                    if (StringUtils.isEmpty(PageExtra.getToken())) {
                        params.put("title", "教材助手" + separator + product.getBookName());
                    } else {
                        params.put("pageNum", PageExtra.getToken());
                        params.put(
                                "title",
                                "教材助手" + separator + product.getBookName() + separator + "第"
                                        + PageExtra.getToken() + "页");
                    }
                    pkey = EncryptUtil.encrypt(PageExtra.getUid() + product.getBoardId() + time + "1"
                            + AppConfig.getPersonalKey());
                }
            } else if ("4".equals(flag) && isTopic) {
                params.put("boardID", topicInfo.getBoardId());
                params.put("topicID", topicId);
                params.put("qpFlag", "4");
                params.put("title", "教材助手-社区追问-针对" + topicInfo.getFaqId());
                params.put("faqChapterNum", topicInfo.getBookId());
                pkey = EncryptUtil.encrypt(PageExtra.getUid() + topicInfo.getBoardId() + time + "1"
                        + AppConfig.getPersonalKey());
            }

            // These fields are added for every flag. If no flag branch matched, pkey stays null
            // and only these common fields are sent.
            params.put("pkey", pkey);
            params.put("time", time);
            params.put("uid", PageExtra.getUid());
            params.put("userName", PageExtra.getUserName());
            // The post body always comes from topicInfo, including the non-topic branches.
            params.put("content", topicInfo.getContent());
            params.put("platformSource", "1");
            params.put("version", DeviceUtils.getVersionName(context));
            Logger.log("ScanFaqUploadRequest", StringUtils.buildUrl(api, params));
        } catch (AuthFailureError e1) {
            e1.printStackTrace();
        }
        BaseApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * Turns the server JSON into a ScanFaq and delivers the Message itself. A code of "1" means
     * success; any other code is treated as failure.
     */
    private ScanFaq parseFaqResult(String response) {
        ScanFaq faq = new ScanFaq();
        Message msg = new Message();

        try {
            JSONObject j = new JSONObject(response);
            if (j != null) {
                String code = j.optString("code");
                // code is read as a string, so a numeric 1 and a string "1" in the JSON both
                // match.
                if ("1".equals(code)) {
                    faq.setTopicId(j.optString("topicID"));
                    faq.setFaqId(j.optString("faqID"));
                    faq.setCreateTime(j.optString("createTime"));
                    msg.what = 0;
                    msg.obj = faq;
                } else {

                    // what 1 means the server answered but rejected the post; obj holds its msg
                    // text, or an empty string when msg is absent.
                    msg.what = 1;
                    errorMsg = j.optString("msg");
                    msg.obj = errorMsg;
                }
                callback.onResult(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON is reported with the same code -2 as a network error.
            msg.what = -2;
            msg.obj = errorMsg;
            callback.onResult(msg);
        }

        return faq;
    }
}
