/*
 * Animation listener that makes the given view visible once the animation it is attached to ends;
 * SlideAnimator pairs it with its enter slides.
 */
package com.obdera.chinaacc.assistant.search.player.animation;

import android.view.View;
import android.view.animation.Animation;

public class ShowAfterAnimationListener implements Animation.AnimationListener {
	private View view;

	public ShowAfterAnimationListener(View view) {
		this.view = view;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		view.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
