/*
 * Fetches the scan result for one book page, namely its linked papers, questions and knowledge
 * points, and returns it to a ResultCallback. Callers set bookId with setBookId before calling
 * requestScanResult, which signs and queues a form request on the shared Volley queue. On a reply,
 * parseScanResult builds a ScanResult or returns null, saveHistory records the scan in local
 * history, and the callback gets what 0 with the result or -1. Network failures give what -2.
 */
package com.obdera.chinaacc.assistant.search.point;

import android.os.Message;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.FormRequest;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.app.util.AppConfig;
import com.obdera.chinaacc.assistant.search.bean.ScanPoint;
import com.obdera.chinaacc.assistant.search.bean.ScanQuestion;
import com.obdera.chinaacc.assistant.search.bean.ScanResult;
import com.obdera.chinaacc.assistant.search.bean.ScanVideoInfo;
import com.obdera.chinaacc.assistant.search.bean.SearchRecord;
import com.obdera.chinaacc.assistant.search.callback.ResultCallback;
import com.obdera.chinaacc.assistant.search.history.ActionHistoryDao;
import com.obdera.chinaacc.assistant.search.ui.ScanBookManager;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.EncryptUtil;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 请求扫码结果
 */
public class ScanResultRequest {
    private ResultCallback callback;
    private String bookId;
    /**
     * Created with each request object and used by saveHistory to store one record per successful
     * reply.
     */
    private ActionHistoryDao historyDao;

    public ScanResultRequest(ResultCallback callback) {
        this.callback = callback;
        if (historyDao == null) {
            historyDao = new ActionHistoryDao();
        }
    }


    /**
     * Must be called before requestScanResult. Otherwise bookId is null, is concatenated as the
     * text "null" into pkey, and is sent as a null bookID.
     */
    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    /**
     * Reads the page token, uid and login state from PageExtra at call time, so they must already
     * describe the scanned page.
     */
    public void requestScanResult() {
        String api = AppConfig.getMemberApi() + "/mobile/bookteaching/peakDr/bookScanningOutcome.shtm";
        Response.Listener<String> listener = new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Logger.log("ScanResultRequest", "response: " + response);
                ScanResult result = parseScanResult(response);
                //保存历史
                saveHistory();
                if (callback != null) {
                    Message msg = new Message();
                    // A null result covers both a server code other than 1 and any exception
                    // during parsing.
                    if (result == null) {
                        msg.what = -1;
                    } else {
                        msg.what = 0;
                        msg.obj = result;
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

            String pkey = "";
            // Signed-in users get the uid prepended to the signature input and sent as a field.
            // Guests are signed without it, so the server can tell the two cases apart by whether
            // uid is present.
            if (PageExtra.isLoggedIn()) {
                pkey = EncryptUtil.encrypt(PageExtra.getUid() + bookId + PageExtra.getToken()
                        + time + AppConfig.getPersonalKey());
                params.put("uid", PageExtra.getUid());
            } else {
                pkey = EncryptUtil.encrypt(bookId + PageExtra.getToken()
                        + time + AppConfig.getPersonalKey());
            }
            params.put("bookID", bookId);
            // The concatenation with an empty string turns a null token into the text "null"
            // instead of a null value.
            params.put("pageid", PageExtra.getToken() + "");
            params.put("platformSource", "1");
            params.put("time", time);
            params.put("version", PageExtra.getVersion());
            params.put("pkey", pkey);
            Logger.log("ScanResultRequest", StringUtils.buildUrl(api, params));
        } catch (AuthFailureError e1) {
            // If getParams throws, the request is still queued, carrying any fields added before
            // the exception.
            e1.printStackTrace();
        }
        BaseApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * 解析扫码结果
     */
    private ScanResult parseScanResult(String response) {
        // Stays null unless code equals 1, and any exception after that point also leaves it null,
        // because the assignment happens only at the end.
        ScanResult result = null;
        List<ScanQuestion> questionList = new ArrayList<>();
        List<ScanVideoInfo> videoList = new ArrayList<>();
        List<ScanPoint> pointList = new ArrayList<>();
        try {
            JSONObject job = new JSONObject(response);
            int code = job.optInt("code");
            if (code == 1) {
                ScanResult parsed = new ScanResult();
                // These are straight field-to-setter mappings. Changing a JSON key or setter here
                // changes what the screens display.
                parsed.setTotalCount(job.optInt("page"));
                parsed.setPageIndex(job.optInt("pageCount"));
                parsed.setPageNum(job.optInt("scanningCount"));
                parsed.setTitle(job.optString("bookname"));
                // Side effect: it records the book's name for bookId in the ScanBookManager
                // singleton each time a successful result is parsed.
                ScanBookManager.getInstance().setBook(bookId, parsed.getTitle());
                parsed.setMessage(PageExtra.getSourceId());
                // A missing array leaves its list empty rather than null. For example, a reply
                // without paperList still gets setVideos with an empty list.
                JSONArray videoArray = job.optJSONArray("paperList");
                if (videoArray != null) {
                    for (int i = 0; i < videoArray.length(); i++) {
                        JSONObject sub = videoArray.optJSONObject(i);
                        // Array entries that are not JSON objects are skipped silently.
                        if (sub != null) {
                            ScanVideoInfo info = new ScanVideoInfo();
                            info.setCwareId(sub.optInt("paperType"));
                            info.setChapterId(sub.optInt("boardID"));
                            info.setChapterName(sub.optString("createTime"));
                            info.setSectionId(sub.optInt("paperID"));
                            info.setSectionName(sub.optString("paperParam"));
                            info.setQuestionCount(sub.optInt("status"));
                            info.setResourceUrl(sub.optString("contestEndTime"));
                            info.setPageCount(sub.optInt("contestTimes"));
                            info.setFavorite(sub.optBoolean("iscontest"));
                            info.setReadIndex(sub.optInt("creator"));
                            info.setAuthor(sub.optString("contestTimeLimit"));
                            info.setPublisher(sub.optString("description"));
                            info.setImageUrl(sub.optString("explainURL"));
                            info.setViewCount(sub.optInt("paperViewCatID"));
                            info.setRank(sub.optInt("openStatus"));
                            info.setRemark(sub.optString("paperViewName"));
                            info.setSummary(sub.optString("contestStartTime"));
                            videoList.add(info);
                        }
                    }
                }
                parsed.setVideos(videoList);
                JSONArray topicArray = job.optJSONArray("questionList");
                if (topicArray != null) {
                    for (int i = 0; i < topicArray.length(); i++) {
                        JSONObject sub = topicArray.optJSONObject(i);
                        if (sub != null) {
                            ScanQuestion question = new ScanQuestion();
                            question.setContent(sub.optString("content"));
                            question.setQuesTypeId(sub.optString("quesTypeID"));
                            question.setCreateTime(sub.optString("createTime"));
                            question.setQuesViewType(sub.optString("quesviewtype"));
                            question.setStatus(sub.optInt("status"));
                            // optInt returns 0 for a missing or non-numeric id, so such questions
                            // get the id "0".
                            question.setQuestionId(String.valueOf(sub
                                    .optInt("questionID")));
                            question.setScore(sub.optInt("score"));
                            question.setAnswer(sub.optString("answer"));
                            question.setAnalysis(sub.optString("analysis"));
                            question.setBoardId(sub.optInt("boardID"));
                            questionList.add(question);

                        }
                    }
                }
                parsed.setQuestions(questionList);

                JSONArray pointArray = job.optJSONArray("pointList");

                if (pointArray != null) {
                    for (int i = 0; i < pointArray.length(); i++) {
                        JSONObject sub = pointArray.optJSONObject(i);
                        if (sub != null) {
                            ScanPoint point = new ScanPoint();
                            point.setPointName(sub.optString("pointName"));
                            point.setDescription(sub.optString("boardID"));
                            point.setHint(sub.optString("createTime"));
                            point.setSortIndex(sub.optInt("courseID"));
                            point.setFaqCount(sub.optInt("faqCnt"));
                            point.setImportance(sub.optInt("pointLevel"));
                            // Point ids go through the same optInt-to-string step as question ids,
                            // so a missing pointID becomes "0".
                            point.setPointId(String.valueOf(sub.optInt("pointID")));
                            point.setBookCount(sub.optInt("ebookCnt"));
                            point.setTeacherIds(String.valueOf(sub.optInt("chapterID")));
                            point.setLevel(sub.optInt("pointYear"));
                            point.setCourseCount(sub.optInt("courseCnt"));
                            pointList.add(point);
                        }
                    }
                }
                parsed.setPoints(pointList);
                // Assigned only after all three lists parse, so a caller never sees a half-built
                // result.
                result = parsed;
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("QuestionAnalysisRequest", e.toString());
        }
        return result;
    }

    /**
     * 保存历史
     */
    private void saveHistory() {
        // Builds a record of the scan, with action type "1" and the current page token, and hands
        // it to the DAO.
        SearchRecord record = new SearchRecord();
        record.setUid(PageExtra.getUid());
        record.setBookId(bookId);
        record.setActionType("1");
        record.setPageIndex(String.valueOf(PageExtra.getToken()));
        // createTime is milliseconds since the epoch, stored as a decimal string.
        record.setCreateTime(String.valueOf(System.currentTimeMillis()));
        historyDao.saveAction(record);
    }
}
