/*
 * Stand-in for the maker's own Volley addition (not served): a readable message for a
 * VolleyError.
 */
package com.android.volley;

import android.content.Context;

public class VolleyErrorHelper {

    public static String getMessage(VolleyError error, Context context) {
        if (error instanceof TimeoutError) {
            return "连接超时";
        }
        if (error instanceof NoConnectionError || error instanceof NetworkError) {
            return "网络连接失败";
        }
        if (error instanceof ServerError) {
            return "服务器错误";
        }
        return "请求失败";
    }
}
