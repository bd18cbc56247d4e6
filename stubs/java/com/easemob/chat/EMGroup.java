/* Stand-in for the Easemob chat SDK: a chat group. */
package com.easemob.chat;

public class EMGroup extends EMContact {
    private final String groupId;

    public EMGroup(String groupId, String name) {
        this.groupId = groupId;
        this.nick = name;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return nick;
    }
}
