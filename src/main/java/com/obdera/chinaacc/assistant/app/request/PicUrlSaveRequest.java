/*
 * Sends the URLs of uploaded images and their thumbnails to the member server, then records the
 * image IDs the server returns in the local database. savePicUrls packs each bean that has both
 * URLs into a JSON array, signs the query with a pkey, and queues a GET whose reply goes to
 * parseSaveResult. parseSaveResult runs inside a transaction on the shared database and passes the
 * returned IDs to LocalDataDao. It then reports state through PicUrlSaveCallback: "1" once IDs
 * have been stored, otherwise the value state already holds.
 */
package com.obdera.chinaacc.assistant.app.request;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.assistant.app.dao.LocalDataDao;
import com.obdera.chinaacc.assistant.app.uploadimg.ImgUploadBean;
import com.obdera.chinaacc.assistant.app.util.AppConfig;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.db.DatabaseManager;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.EncryptUtil;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.NetworkUtils;
import com.obdera.lib.util.StringUtils;
import com.obdera.lib.util.AppUtils;
import com.obdera.lib.widget.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ************************************
 * 保存图片链接请求
 * *************************************
 */
public class PicUrlSaveRequest {

    private RequestQueue requestQueue; // 请求队列
    private Context context;
    private PicUrlSaveCallback callback; // 回调接口
    private String uid; // 用户ID
    /**
     * Starts at "0" and is only ever set to "1", never back. After one successful save, later
     * callbacks on the same instance also report "1".
     */
    private String state = "0"; // 保存需要保存的图片链接的状态
    private SQLiteDatabase database;
    private LocalDataDao helper;

    public PicUrlSaveRequest(Context context, String uid, PicUrlSaveCallback callback) {
        this.context = context;
        this.uid = uid;
        this.callback = callback;
        state = "0";
        this.requestQueue = BaseApplication.getInstance().getRequestQueue();
        this.database = DatabaseManager.getInstance().getDatabase();
        this.helper = new LocalDataDao();
    }

    /**
     * 保存图片链接到服务器
     */
    public void savePicUrls(List<ImgUploadBean> beans) {
        // With no connection, only a toast is shown and the callback is not called.
        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(context);
        if (isNetworkAvailable) {
            Map<String, String> params = new HashMap<String, String>();
            JSONArray array = new JSONArray();
            JSONObject object = null;
            // Beans missing either URL are skipped, so the array can be shorter than the list, or
            // even empty.
            for (ImgUploadBean bean : beans) {
                if (!StringUtils.isEmpty(bean.getImageUrl()) && !StringUtils.isEmpty(bean.getThumbnailUrl())) {
                    try {
                        object = new JSONObject();
                        object.put("picSmallUrl", bean.getThumbnailUrl());
                        object.put("picUrl", bean.getImageUrl());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    array.put(object);
                }
            }
            // The same time string is used in the pkey and in the time parameter.
            String time = DateUtils.getCurrentTime();
            // pkey：uid+platformSource+version+time+私钥
            String pkey = EncryptUtil.encrypt(uid + AppConfig.getPlatformSource()
                    + AppUtils.getVersionName(context) + time + AppConfig.getPersonalKey());
            params.put("pkey", pkey);
            // The whole array travels as its JSON text inside a single query parameter.
            params.put("userPicUrls", array.toString());
            params.put("uid", uid);
            params.put("platformSource", AppConfig.getPlatformSource());
            params.put("version", AppUtils.getVersionName(context));
            params.put("time", time);
            String url = StringUtils.buildUrl(AppConfig.getMemberApi()
                    + "/mobile/bookteaching/savePicUrl.shtm", params);
            // The three-argument StringRequest is a GET. With a null error listener, a failed
            // request produces no callback at all.
            StringRequest request = new StringRequest(url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String arg0) {
                            parseSaveResult(arg0);
                        }
                    }, null);
            requestQueue.add(request);
        } else {
            ToastUtil.show(context, "网络连接失败，请联网重试!");
        }
    }

    /**
     * 解析json
     */
    private void parseSaveResult(String json) {
        // On the paths that reach the end, the transaction is always marked successful and ended,
        // including when the JSON is invalid.
        database.beginTransaction();
        try {
            JSONObject object = new JSONObject(json);
            // getString throws when code is missing; the catch then skips the callback but the
            // transaction still ends.
            if (object.getString("code").equals("1")) {
                if (object.optJSONArray("userPicIDs") != null) {
                    JSONArray array = object.optJSONArray("userPicIDs");
                    List<ImgUploadBean> imgList = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        ImgUploadBean bean = new ImgUploadBean();
                        // Array elements that are not JSON objects are skipped.
                        JSONObject object1 = array.optJSONObject(i);
                        if (object1 != null) {
                            bean.setImageUrl(object1.optString("picUrl"));
                            bean.setThumbnailUrl(object1.optString("picSmallUrl"));
                            bean.setImgId(object1.optString("picID"));
                            imgList.add(bean);
                            Logger.debug("dev", bean.toString());
                        }
                    }
                    // Called even when userPicIDs is an empty array, in which case it receives an
                    // empty list.
                    helper.updateShowImageIds(uid, imgList);
                    state = "1";
                }
            }
            // Reached for every reply that parses, so a code other than "1" reports the current
            // state unchanged.
            if (callback != null) {
                Logger.info("dev", "isState::" + state);
                callback.onSaveResult(state);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * 保存图片链接回调接口
     * <p/>
     */
    public interface PicUrlSaveCallback {

        void onSaveResult(String state);

    }
}
