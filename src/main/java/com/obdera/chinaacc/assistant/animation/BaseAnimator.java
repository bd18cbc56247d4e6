/*
 * Base for one-shot view animations: startAnimation centers the pivot on the view's measured size,
 * lets the subclass fill the AnimatorSet through animate, then starts the set. Call setDuration
 * before startAnimation, because animate reads duration when it builds the animators.
 */
package com.obdera.chinaacc.assistant.animation;

import android.animation.AnimatorSet;
import android.view.View;

public abstract class BaseAnimator {

    /**
     * Default length in milliseconds that subclasses pass to their animators.
     */
    protected long duration = 700;

    private AnimatorSet animatorSet;

    public BaseAnimator() {
        animatorSet = new AnimatorSet();
    }

    public void startAnimation(View target) {
        centerPivot(target);
        animate(target);
        animatorSet.start();
    }

    public void centerPivot(View target) {
        // Uses the measured size, so a view that has not been measured yet gets a pivot at 0,0.
        target.setPivotX(target.getMeasuredWidth() / 2.0f);
        target.setPivotY(target.getMeasuredHeight() / 2.0f);
    }

    protected abstract void animate(View target);

    public AnimatorSet getAnimatorSet() {
        return animatorSet;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

}
