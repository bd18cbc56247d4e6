/* Stand-in for the iFlytek speech SDK (a speech service and the microphone, which are not here): the recogniser hears nothing and reports that through its listener. */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
