/* Stand-in for the iFlytek speech SDK (a speech service and the microphone, which are not here): the recogniser hears nothing and reports that through its listener. */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    private final Map<String, String> params = new HashMap<String, String>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean listening;

    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        final SpeechRecognizer r = new SpeechRecognizer();
        r.handler.post(new Runnable() {
            public void run() {
                listener.onInit(ErrorCode.SUCCESS);
            }
        });
        return r;
    }

    public boolean setParameter(String key, String value) {
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    /** Starts listening; with no microphone, speech never begins and the end-of-speech timeout ends it. */
    public int startListening(final RecognizerListener listener) {
        listening = true;
        String bos = params.get(SpeechConstant.VAD_BOS);
        long timeout = bos == null ? 4000 : Long.parseLong(bos);
        handler.postDelayed(new Runnable() {
            public void run() {
                if (listening) {
                    listening = false;
                    listener.onError(new SpeechError(ErrorCode.MSP_ERROR_NO_DATA, "您好像没有说话哦"));
                }
            }
        }, timeout);
        return ErrorCode.SUCCESS;
    }

    public void stopListening() {
        listening = false;
    }

    public void cancel() {
        listening = false;
        handler.removeCallbacksAndMessages(null);
    }

    public boolean destroy() {
        cancel();
        return true;
    }
}
