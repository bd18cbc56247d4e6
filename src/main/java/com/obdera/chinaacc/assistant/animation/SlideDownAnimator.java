/*
 * Slides a view down from 300 pixels above its place while fading it in; the fade runs half again
 * as long, so the default 700 ms gives 700*3/2 = 1050 ms.
 */
package com.obdera.chinaacc.assistant.animation;

import android.animation.ObjectAnimator;
import android.view.View;

public class SlideDownAnimator extends BaseAnimator {

    @Override
    protected void animate(View target) {
        getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(target, "translationY", -300, 0)
                        .setDuration(duration),
                ObjectAnimator.ofFloat(target, "alpha", 0, 1).setDuration(
                        duration *3/2));
    }
}
