/* Stand-in for the Easemob chat SDK: the SDK's entry. */
package com.easemob.chat;

public class EMChat {
    private static final EMChat instance = new EMChat();
    private boolean appInited;

    public static EMChat getInstance() {
        return instance;
    }

    public void setAppInited() {
        appInited = true;
    }

    public boolean isAppInited() {
        return appInited;
    }
}
