/*
 * Slides three player views in and out together with 500 ms translate animations, and uses
 * HideAfterAnimationListener and ShowAfterAnimationListener to set each view's visibility when its
 * slide ends. setViews must run before slideIn or slideOut, since it both stores the views and
 * attaches the listeners.
 */
package com.obdera.chinaacc.assistant.search.player.utils;

import android.view.View;
import android.view.animation.TranslateAnimation;

import com.obdera.chinaacc.assistant.search.player.animation.HideAfterAnimationListener;
import com.obdera.chinaacc.assistant.search.player.animation.ShowAfterAnimationListener;

public class SlideAnimator {

    private View contentView;
    private View sideView;
    private View bottomView;
    /**
     * One shared animation instance per direction; each is bound to a single view through its
     * listener.
     */
    private TranslateAnimation upEnterAnim, upExitAnim;
    private TranslateAnimation leftEnterAnim, leftExitAnim;
    private TranslateAnimation bottomEnterAnim, bottomExitAnim;
    private TranslateAnimation rightEnterAnim, rightExitAnim;

    public SlideAnimator() {
        if (upEnterAnim == null) {
            // Offsets are pixels relative to the view's position: this slide starts 80 px above
            // and ends in place, and its exit runs the reverse.
            upEnterAnim = new TranslateAnimation(0, 0, -80, 0);
            upEnterAnim.setDuration(500);
        }
        if (upExitAnim == null) {
            upExitAnim = new TranslateAnimation(0, 0, 0, -80);
            upExitAnim.setDuration(500);
        }
        if (leftEnterAnim == null) {
            // Starts 80 px to the right and moves left into place.
            leftEnterAnim = new TranslateAnimation(80, 0, 0, 0);
            leftEnterAnim.setDuration(500);
        }
        if (leftExitAnim == null) {
            leftExitAnim = new TranslateAnimation(0, 80, 0, 0);
            leftExitAnim.setDuration(500);
        }
        if (bottomEnterAnim == null) {
            bottomEnterAnim = new TranslateAnimation(0, 0, 160, 0);
            bottomEnterAnim.setDuration(500);
        }
        if (bottomExitAnim == null) {
            bottomExitAnim = new TranslateAnimation(0, 0, 0, 160);
            bottomExitAnim.setDuration(500);
        }
        if (rightEnterAnim == null) {
            rightEnterAnim = new TranslateAnimation(300, 0, 0, 0);
            rightEnterAnim.setDuration(500);
        }
        if (rightExitAnim == null) {
            rightExitAnim = new TranslateAnimation(0, 300, 0, 0);
            rightExitAnim.setDuration(500);
        }
    }

    public void setViews(View contentView, View sideView, View bottomView) {
        this.contentView = contentView;
        this.sideView = sideView;
        this.bottomView = bottomView;
        // Setting a listener replaces the previous one, so calling setViews again rebinds every
        // animation to the new views.
        leftExitAnim.setAnimationListener(new HideAfterAnimationListener(this.sideView));
        leftEnterAnim.setAnimationListener(new ShowAfterAnimationListener(this.sideView));
        upExitAnim.setAnimationListener(new HideAfterAnimationListener(this.contentView));
        upEnterAnim.setAnimationListener(new ShowAfterAnimationListener(this.contentView));
        bottomExitAnim.setAnimationListener(new HideAfterAnimationListener(this.bottomView));
        bottomEnterAnim.setAnimationListener(new ShowAfterAnimationListener(this.bottomView));
        rightExitAnim.setAnimationListener(new HideAfterAnimationListener(this.sideView));
        rightEnterAnim.setAnimationListener(new ShowAfterAnimationListener(this.sideView));
    }

    /**
     * The bottom view rises from 160 px below, the content view drops from 80 px above and the
     * side view moves in from 80 px right; each becomes visible when its slide ends.
     */
    public void slideIn() {
        bottomView.startAnimation(bottomEnterAnim);
        contentView.startAnimation(upEnterAnim);
        sideView.startAnimation(leftEnterAnim);
    }

    /**
     * Runs the same three moves in reverse, leaving each view invisible at the end.
     */
    public void slideOut() {
        bottomView.startAnimation(bottomExitAnim);
        contentView.startAnimation(upExitAnim);
        sideView.startAnimation(leftExitAnim);
    }

}
