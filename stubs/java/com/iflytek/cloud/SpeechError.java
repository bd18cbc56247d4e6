/* Stand-in for the iFlytek speech SDK (a speech service and the microphone, which are not here): the recogniser hears nothing and reports that through its listener. */
package com.iflytek.cloud;

public class SpeechError {
    private final int code;
    private final String description;

    public SpeechError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public String getPlainDescription(boolean withCode) {
        return withCode ? description + " (" + code + ")" : description;
    }
}
