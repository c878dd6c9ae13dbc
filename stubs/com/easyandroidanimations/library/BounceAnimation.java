/* Stand-in for the Easy Android Animations library (no reachable registry serves it):
 * a small working replacement with only the members MainActivity calls. */
package com.easyandroidanimations.library;

import android.animation.ObjectAnimator;
import android.view.View;

public class BounceAnimation {

    private final View view;
    private int bounceDistance;
    private long duration;

    public BounceAnimation(View view) {
        this.view = view;
    }

    public BounceAnimation setBounceDistance(int bounceDistance) {
        this.bounceDistance = bounceDistance;
        return this;
    }

    public BounceAnimation setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    // Moves the view up by the bounce distance and back down, over the duration
    public void animate() {
        ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0, -bounceDistance, 0)
                .setDuration(duration)
                .start();
    }
}
