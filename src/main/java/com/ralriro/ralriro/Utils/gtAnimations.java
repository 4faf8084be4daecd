/*
 * Fades views in or out with an alpha animation lasting animationDuration milliseconds, 300 by
 * default. Visibility changes only in onAnimationEnd: fading out sets GONE once the view has
 * reached zero alpha, and fading in sets VISIBLE only when the animation ends.
 */
package com.ralriro.ralriro.Utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class gtAnimations {
    /**
     * Shared by both fades through animate, which applies it to each animation before starting it.
     */
    static long animationDuration = 300;


    public static void fadeInView(final View view) {
        Animation anim = new AlphaAnimation(0f, 1f);
        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
        animate(view, anim);
    }

    public static void fadeOutView(final View view) {
        Animation anim = new AlphaAnimation(1f, 0f);
        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
        animate(view, anim);
    }

    private static void animate(final View view, Animation animation) {
        animation.setDuration(animationDuration);
        view.startAnimation(animation);
    }
}
