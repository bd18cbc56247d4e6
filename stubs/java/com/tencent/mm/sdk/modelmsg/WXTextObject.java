/* Stand-in for the WeChat open SDK (the WeChat app is not on this device): it reports WeChat as not installed and sends nothing. */
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject {
    public String text;
}
