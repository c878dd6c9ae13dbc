/* Stand-in for the Easy Android Animations library (no reachable registry serves it):
 * a small working replacement with only the members MainActivity calls. */
package com.easyandroidanimations.library;

import android.view.View;

public class FadeInAnimation {

    private final View view;

    public FadeInAnimation(View view) {
        this.view = view;
    }

    // Shows the view and fades its alpha from 0 to 1
    public void animate() {
        view.setAlpha(0);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1);
    }
}
