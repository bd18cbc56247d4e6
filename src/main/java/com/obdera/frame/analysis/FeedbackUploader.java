/*
 * Sends the user's feedback text, and an optional email, as a signed form request through the
 * application's shared request queue under the tag "AFeedback". uploadFeedback builds the request
 * and its fields, calls the callback's onStart, and then enqueues it; the success and error
 * listeners each report back through onFinish. When no callback has been set, a ProgressCallback
 * is created that shows a progress dialog on start and cancels it on finish. The activity field is
 * shared by the dialog helpers and both listeners.
 */
package com.obdera.frame.analysis;

import android.app.Activity;
import android.app.ProgressDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.FormRequest;
import com.android.volley.VolleyErrorHelper;
import com.obdera.R;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.EncryptUtil;
import com.obdera.lib.util.AppUtils;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.NetworkUtils;
import com.obdera.lib.widget.DialogUtil;
import com.obdera.lib.widget.ToastUtil;

import java.util.Date;
import java.util.Map;

/**
 * 意见反馈 上传类。
 * 
 */
public class FeedbackUploader
{
    /**
     * Both methods run on the thread that calls them; onFinish receives a fixed success or failure
     * message chosen by the listener that fired.
     */
    public static interface FeedbackCallback
    {
        /**
         * 执行之前
         */
        void onStart();

        /**
         * 执行完毕,传入的参数是用于显示的消息
         */
        void onFinish(String msg);
    }

    /**
     * Holds the dialog most recently created by showProgress; it stays null until one is shown,
     * and dismissProgress cancels whatever it holds.
     */
    private ProgressDialog progressDialog;
    private Activity activity;
    private FeedbackCallback callback;
    /**
     * Appended to the fixed analysis API base to form the request URL.
     */
    private final String uploadPath = "/uploadFeedback.shtm";

    /**
     * activity 如果是fragment 记得要使用 getActivity()
     */
    public FeedbackUploader(Activity activity)
    {
        this.activity = activity;
    }

    /**
     * Being a non-static inner class, it reaches the outer activity and the dialog helpers;
     * onFinish ignores the message it is given.
     */
    public class ProgressCallback implements FeedbackCallback
    {
        @Override
        public void onStart()
        {
            showProgress(activity.getString(R.string.global_uploading));
        }

        @Override
        public void onFinish(String msg)
        {
            dismissProgress();
        }
    }

    /** 意见反馈 **/
    public void uploadFeedback(final String... params)
    {
        try
        {
            // params[0] is the feedback content and params[1] the optional email; an empty call
            // sends nothing and calls no callback.
            if (params == null || params.length == 0)
                return;
            // With no activity or no network, the method returns quietly: onStart is never called,
            // so no progress dialog appears.
            if (activity != null
                    && NetworkUtils.isConnected(activity))
            {
                FormRequest request = new FormRequest("http://analysis.example/analysisApi" + uploadPath,
                        new Response.Listener<String>()
                        {
                            @Override
                            public void onResponse(String response)
                            {
                                    // callback cannot be null here, because it is assigned before
                                    // the request is enqueued.
                                    callback.onFinish("反馈成功，谢谢支持");
                                // Only the default progress callback closes the screen and shows
                                // the toast; the toast uses the application context, so it still
                                // works after finish().
                                if(callback instanceof ProgressCallback){
                                    if (activity instanceof Activity) {
                                        activity = (Activity) activity;
                                        activity.finish();
                                    }
                                    ToastUtil.showMessage(activity.getApplicationContext(),
                                            activity.getString(R.string.feedback_success));
                                }
                            }

                        }, new Response.ErrorListener()
                        {

                            @Override
                            public void onErrorResponse(VolleyError error)
                            {
                                // VolleyErrorHelper turns the error into a readable message for
                                // the log before failure is reported.
                                Logger.error("AFeedback",
                                        VolleyErrorHelper.getMessage(error, activity));
                                callback.onFinish("提交失败");
                            }
                        });
                Map<String, String> map = request.getParams();
                // The same time string is sent as "time" and, with a fixed suffix, encrypted into
                // "pkey", so both fields must come from this one value.
                String time = DateUtils.formatDateTime(new Date());
                map.put("time", time);
                map.put("pkey",
                        EncryptUtil
                                .encrypt(time + "SALT_PLACEHOLDER"));
                map.put("deviceid", AppUtils.getDeviceId(activity));
                map.put("appkey", AppUtils.getAppKey(activity));
                map.put("version", AppUtils.getVersionName(activity));
                map.put("content", params[0]);
                // Only the second argument becomes the email; any further arguments are ignored.
                if (params.length > 1){
                    map.put("email", params[1]);
                }
                // The callback must exist before onStart and before enqueueing, so that neither
                // listener can find it null.
                if(callback==null){
                    callback = new ProgressCallback();
                }
                callback.onStart();
                BaseApplication.getInstance().addToRequestQueue(
                        request, "AFeedback");
            }
        }
        catch (Exception e)
        {
            // A failure while building or enqueueing is only logged; onFinish is not called here.
            e.printStackTrace();
            Logger.error("AFeedback", e.toString());
        }
    }

    public void dismissProgress()
    {
        // Does nothing if no dialog has been shown yet.
        if(activity!=null && progressDialog != null)
        {
            progressDialog.cancel();
        }
    }

    public void showProgress(String msg)
    {
        // No dialog is shown for an activity that is already finishing, and progressDialog then
        // keeps its previous value.
        if (activity != null && activity instanceof Activity && !((Activity) activity).isFinishing())
        {
            progressDialog = DialogUtil.createProgressDialog(activity, msg);
            progressDialog.show();
        }
    }
}
