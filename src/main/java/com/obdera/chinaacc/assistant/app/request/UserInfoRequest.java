/*
 * Fetches one user's profile fields from the member server and returns them as a User through
 * UserInfoCallback. The endpoint base, platform source and personal key come from the frame
 * AppConfig properties, read once in the constructor. requestUserInfo signs a GET with a pkey over
 * uid, platform source, version, time and key. On a reply, parseUserInfo fills the user field, and
 * the listener then passes that field to onUserInfo. Offline, a toast is shown instead and nothing
 * is queued.
 */
package com.obdera.chinaacc.assistant.app.request;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.assistant.app.entity.User;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.AppConfig;
import com.obdera.frame.db.DatabaseManager;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.EncryptUtil;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.NetworkUtils;
import com.obdera.lib.util.StringUtils;
import com.obdera.lib.util.AppUtils;
import com.obdera.lib.widget.ToastUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ************************************
 * 用户信息请求
 * *************************************
 */
public class UserInfoRequest {

    private RequestQueue requestQueue; // 请求队列
    private UserInfoCallback callback; // 回调接口
    private Context context;
    private String uid; // 用户ID
    /**
     * Kept on the instance across calls. A reply with code "0", no userInfo or bad JSON leaves the
     * earlier value in place, which is null before the first success, and the callback receives
     * that value.
     */
    private User user;
    private SQLiteDatabase database;
    private Properties properties;

    public UserInfoRequest(Context context, UserInfoCallback callback, String uid) {
        this.context = context;
        this.callback = callback;
        this.uid = uid;
        this.properties = AppConfig.getInstance().getProperties();
        this.requestQueue = BaseApplication.getInstance().getRequestQueue();
        this.database = DatabaseManager.getInstance().getDatabase();
    }

    /**
     * 获取用户信息
     */
    public void requestUserInfo() {
        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(context);
        if (isNetworkAvailable) {// 有网络
            Map<String, String> params = new HashMap<String, String>();
            String time = DateUtils.getCurrentTime();
            // pkey：uid+platformSource+version+time+私钥
            String pkey = EncryptUtil.encrypt(uid + properties.getProperty("platformsource")
                    + AppUtils.getVersionName(context) + time + properties.getProperty("personal_key"));
            params.put("pkey", pkey);
            params.put("uid", uid);
            params.put("platformSource", properties.getProperty("platformsource"));
            params.put("version", AppUtils.getVersionName(context));
            params.put("time", time);
            String url = StringUtils.buildUrl(properties.getProperty("memberapi")
                    + "/mobile/bookteaching/getUserInfo.shtm", params);
            Logger.debug("GetUserInfoRequest", url);
            // The three-argument StringRequest is a GET. With a null error listener, a network
            // failure produces no callback.
            StringRequest request = new StringRequest(url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String arg0) {
                            Logger.debug("GetUserInfoRequest", arg0);
                            parseUserInfo(arg0);
                            // callback is used without a null check, so the constructor must
                            // receive a non-null one.
                            callback.onUserInfo(user);
                        }
                    }, null);
            requestQueue.add(request);
        } else {
            ToastUtil.show(context, "网络连接失败，请联网重试!");
        }
    }

    /**
     * 解析json
     *
     * @param json
     */
    private void parseUserInfo(String json) {
        database.beginTransaction();
        try {
            JSONObject object = new JSONObject(json);
            // getString throws when code is missing. The catch then leaves user unchanged, and the
            // callback still runs.
            String code = object.getString("code");
            // Every code except "0" is treated as success, not just "1".
            if (!code.equals("0")) {// 查询成功
                if (object.has("userInfo")) {
                    JSONObject userInfo = object.optJSONObject("userInfo");
                    // A fresh User replaces the old one as soon as the key exists, even when its
                    // value is not an object.
                    user = new User();
                    user.setUid(uid);
                    if (userInfo != null) {
                        String sex = userInfo.optString("sex");
                        String age = userInfo.optString("age");
                        String areaId = userInfo.optString("areaID");
                        String provinceId = userInfo.optString("provinceID");
                        String areaName = userInfo.optString("areaName");
                        String provinceName = userInfo.optString("provinceName");
                        // A JSON null reaches here as the text "null", so sex is checked for that
                        // as well as for empty text.
                        if (sex != null && !sex.equals("null") && !sex.equals("")) {
                            user.setSex(sex);
                        } else {
                            user.setSex("");
                        }
                        // Unlike sex, empty text for age is kept as it is.
                        if (age != null && !age.equals("null")) {
                            user.setAge(age);
                        } else {
                            user.setAge("");
                        }
                        if (areaId != null && !areaId.equals("null") && provinceId != null && !provinceId.equals("null")
                                && areaName != null && !areaName.equals("null") && provinceName != null && !provinceName.equals("null")) {
                            // For example, provinceID "11", provinceName "A", areaID "5" and
                            // areaName "B" give "11,A;5,B". If any of the four is the text "null",
                            // the area is empty text instead.
                            user.setArea(provinceId + "," + provinceName + ";" + areaId + "," + areaName);
                        } else {
                            user.setArea("");
                        }
                    } else {
                        // When userInfo is not an object, all three fields are set to empty text,
                        // so the callback never sees them unset.
                        user.setSex("");
                        user.setAge("");
                        user.setArea("");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The transaction is always marked successful and ended, even after a JSON error.
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * 用户信息回调接口
     * <p/>
     */
    public interface UserInfoCallback {

        /**
         * Receives the instance's user field, which can be null or left over from an earlier
         * reply.
         */
        void onUserInfo(User user);

    }

}
