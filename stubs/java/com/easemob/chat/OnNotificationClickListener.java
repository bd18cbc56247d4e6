/* Stand-in for the Easemob chat SDK: where a tap on the notification leads. */
package com.easemob.chat;

import android.content.Intent;

public interface OnNotificationClickListener {
    Intent onNotificationClick(EMMessage message);
}
