/*
 * Turns a speech-recognition JSON result into plain text. It walks the ws array and appends the w
 * string of the first cw candidate of each entry. Any parse error is printed, and the text
 * gathered up to that point is returned, so malformed input yields an empty or truncated string.
 */
package com.obdera.chinaacc.assistant.search.parse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * json数据解析器
 *
 */
public class ResultParser {
    public static String parseSpeechText(String json) {
        StringBuffer ret = new StringBuffer();
        try {
            JSONTokener tokener = new JSONTokener(json);
            JSONObject joResult = new JSONObject(tokener);

            JSONArray words = joResult.getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                // 转写结果词，默认使用第一个结果
                JSONArray items = words.getJSONObject(i)
                        .getJSONArray("cw");
                JSONObject obj = items.getJSONObject(0);
                ret.append(obj.getString("w"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret.toString();
    }
}
