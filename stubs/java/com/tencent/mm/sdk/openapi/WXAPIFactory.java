/* Stand-in for the WeChat open SDK (the WeChat app is not on this device): it reports WeChat as not installed and sends nothing. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            public boolean isWXAppInstalled() {
                return false;
            }

            // Registration always fails here and appId is ignored; the SDK registers appId with
            // WeChat.
            public boolean registerApp(String id) {
                return false;
            }

            public boolean sendReq(SendMessageToWX.Req req) {
                return false;
            }
        };
    }
}
