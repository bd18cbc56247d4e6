/*
 * Asks the member API how many FAQ answers the logged-in user has, one entry per book, and caches
 * their sum in FaqPrefs under "faq_all_answer_count" as a message-badge count. requestAnswerCount
 * builds a signed URL from uid, time and pkey. It queues a FaqAnswerCountRequest on the
 * application's shared Volley request queue. answerCountListener receives the parsed list and
 * writes the total. A single instance is kept in a static field and holds the Context it was first
 * created with.
 */
package com.obdera.chinaacc.assistant.faq.data;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.app.util.AppConfig;
import com.obdera.chinaacc.assistant.faq.model.FaqAnswer;
import com.obdera.chinaacc.assistant.faq.prefs.FaqPrefs;
import com.obdera.chinaacc.assistant.faq.request.FaqAnswerCountRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.EncryptUtil;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.NetworkUtils;
import com.obdera.lib.util.StringUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取答疑的数量--作为消息提示
 *
 */
public class FaqAnswerCounter {
    /**
     * Created on the first getInstance call; the Context passed on later calls is ignored.
     */
    private static FaqAnswerCounter instance;
    private Context context;

    public FaqAnswerCounter(Context context) {
        this.context = context;
    }

    public static FaqAnswerCounter getInstance(Context context) {
        if (instance == null) {
            instance = new FaqAnswerCounter(context);
        }
        return instance;
    }

    public void requestAnswerCount() {
        final String uid = PageExtra.getUid();
        boolean isLogin = PageExtra.isLoggedIn();

        // Nothing is sent when offline or logged out, so the cached count keeps its previous
        // value.
        if (NetworkUtils.isNetworkAvailable(context) && isLogin) {
            Logger.i("FaqAnswerCountRequest", "TimeTask");

            // pkey = uid + 时间 + 密钥
            String time = DateUtils.format(new Date());
            // pkey signs uid, the formatted time and the personal key, concatenated in that order.
            // The same time string is also sent as the "time" parameter, so both must come from
            // this one value.
            String pkey = EncryptUtil.encrypt(uid + time + AppConfig.getPersonalKey());

            Map<String, String> map = new HashMap<String, String>();
            map.put("uid", uid);
            map.put("pkey", pkey);
            map.put("time", time);
            String url = StringUtils.buildUrl(AppConfig.getMemberApi()
                    + "/mobile/bookteaching/faq/getFaqCnt.shtm", map);
            Logger.d("FaqAnswerCountRequest", url);

            BaseApplication
                    .getInstance()
                    .getRequestQueue()
                    .add(new FaqAnswerCountRequest(url,
                            answerCountListener, new Response.ErrorListener() {
                        // Failures are only logged; the cached count is left as it was.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Logger.i("FaqAnswerCountRequest", "error");
                        }
                    }));
        }
    }

    /**
     * 获得消息提示的数量
     */
    Response.Listener<List<FaqAnswer>> answerCountListener = new Response.Listener<List<FaqAnswer>>() {
        @Override
        public void onResponse(List<FaqAnswer> bookAnswerCount) {
            // A null or empty reply leaves the cached total untouched rather than resetting it to
            // zero.
            if (bookAnswerCount == null) {
                Logger.i("main", "参数错误");
            } else if (bookAnswerCount.size() == 0) {
                Logger.i("main", "无数据");
            } else {
                // 总数
                int allCount = 0;
                for (FaqAnswer answer : bookAnswerCount) {
                    // faqCnt arrives as a string; for entries of "3" and "2" the total becomes 5.
                    // A null or non-numeric value makes parseInt throw, and then nothing is
                    // cached.
                    int answerCount = Integer.parseInt(answer.getFaqCnt());
                    allCount += answerCount;
                }
                // 缓存答案总数
                FaqPrefs.put(context, "faq_all_answer_count",
                        String.valueOf(allCount));
                Logger.i("FaqAnswerSuccessListener",
                        "BaseUI FaqAnswerSuccessListener : " + allCount);
            }
        }
    };
}
