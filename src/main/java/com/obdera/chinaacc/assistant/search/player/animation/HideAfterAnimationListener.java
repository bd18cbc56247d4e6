/*
 * Animation listener that, when the animation it is attached to ends, detaches that animation from
 * the given view and makes the view invisible while keeping its layout space.
 */
package com.obdera.chinaacc.assistant.search.player.animation;

import android.view.View;
import android.view.animation.Animation;

public class HideAfterAnimationListener implements Animation.AnimationListener {

	private View view;

	public HideAfterAnimationListener(View view) {
		this.view = view;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		view.clearAnimation();
		view.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

}
