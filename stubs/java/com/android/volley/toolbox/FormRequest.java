/*
 * Stand-in for the maker's own Volley addition (not served): a StringRequest whose
 * parameter map is public and filled by the caller. The parameters reach the server as a
 * form body for POST, and in the query string for GET.
 */
package com.android.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

public class FormRequest extends StringRequest {

    private final Map<String, String> params = new HashMap<String, String>();

    public FormRequest(int method, String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    public FormRequest(String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        this(Method.POST, url, listener, errorListener);
    }

    @Override
    public Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    public String getUrl() {
        String url = super.getUrl();
        if (getMethod() != Method.GET || params.isEmpty()) {
            return url;
        }
        return StringUtilsHolder.append(url, params);
    }

    /** Query-string building kept here so the stand-in needs nothing of the app. */
    private static class StringUtilsHolder {
        static String append(String url, Map<String, String> params) {
            StringBuilder sb = new StringBuilder(url).append(url.contains("?") ? '&' : '?');
            for (Map.Entry<String, String> e : params.entrySet()) {
                try {
                    sb.append(e.getKey()).append('=')
                            .append(java.net.URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8")).append('&');
                } catch (java.io.UnsupportedEncodingException ex) {
                    throw new IllegalStateException(ex);
                }
            }
            return sb.substring(0, sb.length() - 1);
        }
    }
}
