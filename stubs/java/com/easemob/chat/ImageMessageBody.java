/* Stand-in for the Easemob chat SDK: a picture message's content. */
package com.easemob.chat;

public class ImageMessageBody extends MessageBody {
    private final String fileName;

    public ImageMessageBody(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }
}
