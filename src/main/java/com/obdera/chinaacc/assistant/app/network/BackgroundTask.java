package com.obdera.chinaacc.assistant.app.network;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

/**
 * 后台线程任务的适配器类
 * 
 * 执行顺序:
 * 1.onPreExecute 由主线程执行
 * 2.doInBackground 由子线程执行
 * 3.onPostExecute 由主线程执行
 *
 * @param <Params> 传递给任务执行的额外参数的类型
 * @param <Result> 任务执行完毕的结果类型
 */
@SuppressLint("HandlerLeak")
public abstract class BackgroundTask<Params, Result> {

    /**
     * The Handler binds to the looper of the thread that constructs the task, so the task must be
     * created on the main thread for onPostExecute to run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 在主线程，任务执行后
            onPostExecute((Result) msg.obj);
        }
    };

    /**
     * 执行本任务
     * 
     * @param params 参数
     */
    public void execute(final Params params) {

        // 在主线程，任务执行前
        onPreExecute();

        // A new thread is started on every call, with no pooling and no cancellation; calling
        // execute twice runs doInBackground twice in parallel.
        new Thread() {
            @Override
            public void run() {
                // 在子线程，任务执行中
                Result result = doInBackground(params);
                // The result is passed through msg.obj, so a null result reaches onPostExecute as
                // null. The value 888 is never read back by handleMessage.
                handler.sendMessage(handler.obtainMessage(888, result));
            }
        }.start();

    }

    /**
     * 任务执行前执行, 由主线程执行
     */
    public abstract void onPreExecute();

    /**
     * 任务执行后执行, 由主线程执行
     * 
     * @param result 任务结果
     */
    public abstract void onPostExecute(Result result);

    /**
     * 在子线程执行任务
     * 
     * @param params 参数
     * @return 任务结果
     */
    public abstract Result doInBackground(Params params);

}
