/*
 * Sends a password-change POST to the member API and reports the outcome through a
 * PasswordCallback. The constructor gathers the user prefs, config properties, the application's
 * shared Volley queue and a local data store. requestChangePassword checks connectivity, builds a
 * parameter map with a pkey value, and queues the request. On server code "1" the new password is
 * saved in the prefs, and an encrypted copy is saved in the local store, before the callback runs.
 * Code "0" only passes the server message, and a Volley error reports "0" with a fixed message.
 */
package com.obdera.chinaacc.assistant.app.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.assistant.app.dao.LocalDataDao;
import com.obdera.chinaacc.assistant.app.settings.AppConstants;
import com.obdera.chinaacc.assistant.app.settings.UserPrefs;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.AppConfig;
import com.obdera.lib.crypto.CryptoUtil;
import com.obdera.lib.crypto.EncryptUtil;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.NetworkUtils;
import com.obdera.lib.util.AppUtils;
import com.obdera.lib.widget.ToastUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.crypto.BadPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ************************************
 * 修改密码请求
 * *************************************
 */
public class ChangePasswordRequest {

    private RequestQueue requestQueue; // 请求队列
    private PasswordCallback callback; // 回调接口
    private Context context;
    private String newPassword; // 新密码
    private UserPrefs user;
    /**
     * Supplies the platformsource, personal_key and memberapi values, read once at construction.
     */
    private Properties properties;
    /**
     * Receives an encrypted copy of the password, and only after the server reports success.
     */
    private LocalDataDao userStore;

    public ChangePasswordRequest(Context context, PasswordCallback callback, String newPassword) {
        this.context = context;
        this.callback = callback;
        this.newPassword = newPassword;
        this.user = UserPrefs.getInstance();
        this.properties = AppConfig.getInstance().getProperties();
        this.requestQueue = BaseApplication.getInstance().getRequestQueue();
        this.userStore = new LocalDataDao();
    }

    /**
     * 修改密码
     */
    public void requestChangePassword() {
        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(context);
        if (isNetworkAvailable) {
            final Map<String, String> params = new HashMap<String, String>();
            // This one value feeds both the pkey input and the time parameter, so both carry the
            // same timestamp.
            String time = DateUtils.getCurrentTime();
            // pkey: username + newpassword + platformsource + version + time +
            // personal_key
            String pkey = EncryptUtil.encrypt(user.getUserName() + newPassword
                    + properties.getProperty("platformsource") + AppUtils.getVersionName(context)
                    + time + properties.getProperty("personal_key"));
            // The server can only match pkey if each field sent below equals the value
            // concatenated into it above.
            params.put("pkey", pkey);
            params.put("time", time);
            params.put("uid", user.getUid());
            params.put("username", user.getUserName());
            params.put("newpassword", newPassword);
            // The old password comes from UserPrefs, not from the caller.
            params.put("oldpassword", user.getPassword());
            params.put("platformsource", properties.getProperty("platformsource"));
            params.put("version", AppUtils.getVersionName(context));
            // the passwords go in the POST body, not in the address
            String url = properties.getProperty("memberapi") + "/mobile/member/updatePassword.shtm";
            StringRequest request = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String arg0) {
                            try {
                                JSONObject object = new JSONObject(arg0);
                                // optString gives an empty string when code is missing, so neither
                                // branch runs and msg stays null.
                                String code = object.optString("code");
                                String msg = null;
                                if (code.equals("0")) {// 修改密码失败
                                    msg = object.optString("msg");

                                } else if (code.equals("1")) {// 修改密码成功，更新本地密码
                                    msg = object.optString("msg");
                                    // Both copies are updated: the prefs get plain text, and the
                                    // store gets text encrypted with AppConstants.defaultValue.
                                    user.setPassword(newPassword);
                                    String cipher = AppConstants.defaultValue;
                                    String encrypt = CryptoUtil.encrypt(cipher, newPassword);
                                    userStore.updatePassword(user.getUid(), encrypt);
                                }
                                // Runs for any parsed code, including unknown ones, in which case
                                // msg is null.
                                callback.onPasswordChanged(code, msg);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (BadPaddingException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Volley routes HTTP error statuses here as well as connection
                            // failures, so both report code "0" with the same text as the offline
                            // toast.
                            callback.onPasswordChanged("0", "网络连接失败，请联网重试!");
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    // Volley reads this map to build the form-encoded POST body.
                    return params;
                }
            };
            // Returns at once, and the result arrives later through the listeners above.
            requestQueue.add(request);
        } else {
            // When offline only a toast is shown, and the callback is never called.
            ToastUtil.show(context, "网络连接失败，请联网重试!");
        }
    }

    /**
     * 修改密码回调接口
     * <p/>
     */
    public interface PasswordCallback {

        /**
         * code is "0" or "1" as sent by the server, or "0" for a Volley error; msg may be null.
         */
        void onPasswordChanged(String code, String msg);

    }
}
