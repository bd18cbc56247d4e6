/* Stand-in for the iFlytek speech SDK (a speech service and the microphone, which are not here): the recogniser hears nothing and reports that through its listener. */
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
    /** Nothing was heard before the end-of-speech timeout. */
    public static final int MSP_ERROR_NO_DATA = 10118;
}
