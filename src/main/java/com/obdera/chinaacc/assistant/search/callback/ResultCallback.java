/*
 * Callback through which the search requests hand back their results packed into an Android
 * Message.
 */
package com.obdera.chinaacc.assistant.search.callback;

import android.os.Message;

public interface ResultCallback {

    /**
     * 请求数据返回回调函数
     *
     * @param message
     *            message的what属性存储结果码，obj属性存储请求数据
     */
    public void onResult(Message message);

}
