/* Stand-in for the WeChat open SDK (the WeChat app is not on this device): it reports WeChat as not installed and sends nothing. */
package com.tencent.mm.sdk.modelmsg;

public class SendMessageToWX {
    public static class Req {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;
        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
