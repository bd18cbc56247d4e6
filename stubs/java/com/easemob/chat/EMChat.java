/* Stand-in for the Easemob chat SDK: the SDK's entry. */
package com.easemob.chat;

public class EMChat {
    private static final EMChat instance = new EMChat();

    public static EMChat getInstance() {
        return instance;
    }

    /** The app says its screens are ready; the stand-in has nothing held back to deliver. */
    public void setAppInited() {
    }
}
