/*
 * A Volley string request whose listener gets only the response's "code" field as text, not the
 * body.
 */
package com.obdera.chinaacc.assistant.app.network;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 只需要解析响应数据的code字段的Request
 * 
 */
public class JsonCodeRequest extends StringRequest {

    
    public JsonCodeRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }
    
    
    @Override
    protected void deliverResponse(String response) {
        // Stays empty when the body is not JSON or has no code field, so listeners then receive an
        // empty string.
        String code = "";
        try {
            JSONObject json = new JSONObject(response);
            if (json.has("code")) {
                code = json.getString("code");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        super.deliverResponse(code);
    }
    
}
