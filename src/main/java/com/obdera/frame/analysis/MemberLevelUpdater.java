/*
 * Reports the app's member level to the analysis API once, guarded by a preference flag.
 * updateMemberLevel checks the flag and the context, reads the level, builds a signed form request
 * and enqueues it under the tag "AUpdateAppMemberLevel". A successful response clears the flag, so
 * later calls return early; an error leaves it set, so a later call tries again. Responses, errors
 * and exceptions all end in release, which cancels requests with that tag and drops the context,
 * so an instance does nothing more after one attempt.
 */
package com.obdera.frame.analysis;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.FormRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.AppPreference;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.EncryptUtil;
import com.obdera.lib.util.AppUtils;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.NetworkUtils;
import com.obdera.lib.util.StringUtils;

import java.util.Date;
import java.util.Map;

/**
 * 升级会员等级
 * 
 */
public class MemberLevelUpdater
{

    /**
     * Set to null by release; the null check in updateMemberLevel then stops any further call.
     */
    private Context context;
    private final String updatePath = "/updateAppMemberLevel.shtm";

    public MemberLevelUpdater(Context context)
    {
        super();
        this.context = context;
    }

    /**
     * 提交升级请求
     */
    public void updateMemberLevel(String... strings)
    {
        // The varargs are never read. The method returns at once when the flag says no update is
        // needed or when the instance has been released.
        if (!AppPreference.getInstance().isMemberLevelUpdateNeeded() || context == null)
            return;
        // Named memberid, but it holds the result of getMemberLevel and is sent as "memberLevel".
        String memberid = AppUtils
                .getMemberLevel(context);
        // 如果联盟ID为空，返回
        if (StringUtils.isEmpty(memberid))
        {
            // On this path nothing is sent and release is not called, so both the context and the
            // flag stay as they were.
            Logger.warn("AUpdateAppMemberLevel",
                    "联盟ID为空！");
            return;
        }
        else
        {
            try
            {
                // When offline, the method returns without release and the flag stays set, so the
                // next call can try again.
                if (NetworkUtils.isConnected(context))
                {
                    FormRequest jsonObjectRequest = new FormRequest(
                            "http://analysis.example/analysisApi" + updatePath,
                            new Response.Listener<String>()
                            {
                                @Override
                                public void onResponse(String response)
                                {
                                    Logger.info("AUpdateAppMemberLevel",
                                            "提交联盟ID成功："
                                                    + response);
                                    // Clearing the flag only on success is what makes the upload
                                    // happen once.
                                    AppPreference.getInstance().setMemberLevelUpdateNeeded(false);
                                    release();
                                }

                            }, new Response.ErrorListener()
                            {
                                @Override
                                public void onErrorResponse(VolleyError error)
                                {
                                    Logger.error("AUpdateAppMemberLevel",
                                            "提交联盟ID失败："
                                                    + error.toString());
                                    // The flag is left untouched, so the level is sent again on
                                    // the next call from a new instance.
                                    release();
                                }
                            });
                    Map<String, String> map = jsonObjectRequest.getParams();
                    String time = DateUtils.formatDateTime(new Date());
                    map.put("time", time);
                    String deviceid = AppUtils.getDeviceId(context);
                    String appkey = AppUtils.getAppKey(context);
                    map.put("appkey", appkey);
                    map.put("deviceid", deviceid);
                    map.put("memberLevel", memberid);
                    // pkey encrypts appkey, member level, device id, time and a fixed suffix,
                    // joined in that order; for example appkey "a", level "2" and device "d" give
                    // encrypt("a2d" + time + suffix). Changing the order or any field changes the
                    // pkey.
                    map.put(
                            "pkey",
                            EncryptUtil
                                    .encrypt(appkey + memberid + deviceid
                                            + time + "SALT_PLACEHOLDER"));
                    // The tag is what release uses to cancel this request.
                    BaseApplication.getInstance().addToRequestQueue(
                            jsonObjectRequest, "AUpdateAppMemberLevel");
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Logger.error("AUpdateAppMemberLevel", "提交联盟ID失败"
                        + e.toString());
                release();
            }
        }
    }

    /**
     * 释放资源
     */
    public void release()
    {
        // By the time a listener calls this, its own request has already been delivered; the
        // cancel affects only other requests queued under the same tag.
        BaseApplication.getInstance().cancelPendingRequests("AUpdateAppMemberLevel");
        context = null;
    }
}
