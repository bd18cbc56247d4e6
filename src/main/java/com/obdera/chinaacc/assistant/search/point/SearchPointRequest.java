/*
 * Asks the member API for a page of knowledge points matching a name and returns the outcome to
 * ResultCallback as an android.os.Message. Callers set the query with setPointQuery and then call
 * requestPoints, which builds a signed form request and adds it to the application's Volley queue.
 * On a response, parseResponse turns the JSON into ScanPointData. The message then carries what 0
 * with the data, -1 with the server's msg when no points came back, or -2 when Volley reports an
 * error.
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
import com.obdera.chinaacc.assistant.search.bean.ScanPointData;
import com.obdera.chinaacc.assistant.search.callback.ResultCallback;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.EncryptUtil;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchPointRequest {
    private String pointName;
    private int startRow;
    private String bookId;
    private ResultCallback callback;
    /**
     * Set only by parseResponse when code is not 1, and never cleared. A -1 result caused by an
     * empty list or a parse failure can therefore carry an earlier msg or null.
     */
    private String message;

    public SearchPointRequest(ResultCallback callback) {
        this.callback = callback;
    }

    /**
     * Call before requestPoints. start is the first row number, and the request always asks for
     * rows start through start+4.
     */
    public void setPointQuery(String pointName, int start, String bookId) {
        this.pointName = pointName;
        this.startRow = start;
        this.bookId = bookId;
    }

    public void requestPoints() {
        String url = AppConfig.getMemberApi()
                + "/mobile/bookteaching/peakDr/getPointList.shtm";
        FormRequest request = new FormRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String res) {
                Logger.debug("SearchPointRequest", "response: " + res);
                ScanPointData data = parseResponse(res);
                if (callback != null) {
                    Message msg = new Message();
                    // A null result, a null point list and an empty point list are all reported as
                    // -1.
                    if (data == null || data.getPoints() == null || data.getPoints().size() == 0) {
                        msg.what = -1;
                        msg.obj = message;

                    } else {
                        msg.what = 0;
                        msg.obj = data;
                    }
                    callback.onResult(msg);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    Message msg = new Message();
                    msg.what = -2;
                    callback.onResult(msg);
                }
            }
        });
        try {
            Map<String, String> map = request.getParams();
            String time = DateUtils.format(new Date());
            // The pkey input is pointName, start row, end row, time and the personal key joined
            // without separators. For example, pointName abc with start 0 gives abc, 0, 4, the
            // time text, then the key. The same time value is also sent as its own parameter.
            String pkey = EncryptUtil.encrypt(pointName + String.valueOf(startRow) + String.valueOf(startRow + 4) + time + AppConfig.getPersonalKey());
            map.put("pointName", pointName);
            map.put("rowNumStart", String.valueOf(startRow));
            map.put("rowNumEnd", String.valueOf(startRow + 4));
            map.put("platformSource", "1");
            map.put("version", PageExtra.getVersion());
            map.put("bookID", bookId);
            map.put("time", time);
            map.put("pkey", pkey);

            // Logs the full URL with every parameter at debug level, pkey included.
            Logger.debug("SearchPointRequest", StringUtils.buildUrl(url, map));
        } catch (AuthFailureError error) {
            error.printStackTrace();
        }

        // The request is queued even when filling the parameters threw AuthFailureError.
        BaseApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * Returns null unless code is 1. With code 1 it returns data whose lists may be empty.
     */
    private ScanPointData parseResponse(String result) {
        ScanPointData data = null;
        ArrayList<ScanPoint> points = new ArrayList<ScanPoint>();
        ArrayList<ScanPointData.TeacherInfo> teachers = new ArrayList<ScanPointData.TeacherInfo>();
        try {
            JSONObject content = new JSONObject(result);
            int code = content.optInt("code");
            if (code == 1) {
                data = new ScanPointData();
                // setTotal receives the response code, which is 1 on this path, not a count of
                // points.
                data.setTotal(code);
                JSONArray pointArray = content.optJSONArray("pointList");
                if (pointArray != null) {
                    for (int i = 0; i < pointArray.length(); i++) {
                        JSONObject temp = pointArray.optJSONObject(i);
                        if (temp != null) {
                            ScanPoint point = new ScanPoint();
                            point.setPointName(temp.optString("pointName"));
                            // JSON fields map onto differently named setters: boardID to
                            // description, createTime to hint, courseID to sortIndex, chapterID to
                            // teacherIds, pointYear to level and courseName to remark. optInt
                            // gives 0 and optString an empty string when a field is missing.
                            point.setDescription(String.valueOf(temp.optInt("boardID")));
                            point.setHint(temp.optString("createTime"));
                            point.setSortIndex(temp.optInt("courseID"));
                            point.setFaqCount(temp.optInt("faqCnt"));
                            point.setImportance(temp.optInt("pointLevel"));
                            point.setPointId(String.valueOf(temp.optInt("pointID")));
                            point.setTeacherIds(String.valueOf(temp.optInt("chapterID")));
                            point.setBookCount(temp.optInt("ebookCnt"));
                            point.setLevel(temp.optInt("pointYear"));
                            point.setRemark(temp.optString("courseName"));
                            point.setCourseCount(temp.optInt("courseCnt"));
                            points.add(point);
                        }
                    }
                }
                JSONArray teacherArray = content.optJSONArray("pointTeachList");
                if (teacherArray != null) {
                    for (int i = 0; i < teacherArray.length(); i++) {
                        JSONObject temp = teacherArray.optJSONObject(i);
                        if (temp != null) {

                            // TeacherInfo is an inner class, so it is created through the data
                            // instance. Its name holds the pointID as text and its intro the raw
                            // teacherList string.
                            ScanPointData.TeacherInfo teacher = data.new TeacherInfo();
                            teacher.setName(String.valueOf(temp.optInt("pointID")));
                            teacher.setIntro(temp.optString("teacherList"));
                            teachers.add(teacher);
                        }
                    }
                }
                data.setPoints(points);
                data.setTeachers(teachers);
            } else {
                message = content.optString("msg");
            }
        } catch (Exception e) {
            // If parsing fails after data was created, the lists are never attached. The listener
            // then sees null points and reports -1.
            e.printStackTrace();
            Logger.debug("SearchPointRequest", e.toString());
        }
        return data;
    }
}
