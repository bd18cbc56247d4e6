/* Stand-in for the iFlytek speech SDK (a speech service and the microphone, which are not here): the recogniser hears nothing and reports that through its listener. */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility utility;

    public static SpeechUtility createUtility(Context context, String params) {
        utility = new SpeechUtility();
        return utility;
    }
}
