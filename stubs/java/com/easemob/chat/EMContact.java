/* Stand-in for the Easemob chat SDK: a chat partner. */
package com.easemob.chat;

public class EMContact {
    protected String nick;

    public String getNick() {
        return nick;
    }
}
