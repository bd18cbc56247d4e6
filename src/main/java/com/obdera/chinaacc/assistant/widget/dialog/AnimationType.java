/*
 * Animation choices for AlertDialogBuilder.show(); only SlideBottom has an effect.
 */
package com.obdera.chinaacc.assistant.widget.dialog;

/**
 * 对话框出现的动画
 */
public enum AnimationType {
	SlideBottom
}
