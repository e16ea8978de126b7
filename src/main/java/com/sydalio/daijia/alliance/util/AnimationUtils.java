/*
 * Slides a view in or out along one edge over 200 ms, using TranslateAnimation offsets measured in
 * multiples of the view's own size. Direction values 0 to 3 mean left, top, right and bottom for
 * both kinds of move. slideIn starts just past that edge and ends in place, while slideOut does
 * the reverse and hides the view when it ends. An optional Runnable runs when the animation ends.
 */
package com.sydalio.daijia.alliance.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationUtils {

    public static Animation slideIn(final View view, int direction, final Runnable callback) {
        TranslateAnimation animation = createSlideInAnimation(direction);
        // The view is made visible first, since a hidden view would not show the slide.
        view.setVisibility(View.VISIBLE);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                if (callback != null) {
                    callback.run();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        view.startAnimation(animation);
        return animation;
    }

    /**
     * Offsets are fractions of the view's width or height; for example, -1 on X starts one full
     * width to the left. A direction outside 0 to 3 leaves every offset at 0, giving a 200 ms
     * animation with no movement.
     */
    private static TranslateAnimation createSlideInAnimation(int direction) {
        float toXDelta = 0f;
        float toYDelta = 0f;
        float fromXDelta = 0f;
        float fromYDelta = 0f;

        switch (direction) {
            case 0:
                fromYDelta = toYDelta = 0f;
                fromXDelta = -1;
                toXDelta = 0;
                break;
            case 1:
                fromYDelta = -1f;
                toYDelta = 0f;
                fromXDelta = toXDelta = 0f;
                break;
            case 2:
                fromYDelta = toYDelta = 0f;
                fromXDelta = 1f;
                toXDelta = 0;
                break;
            case 3:
                fromYDelta = 1f;
                toYDelta = 0f;
                fromXDelta = toXDelta = 0f;
                break;
        }

        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, fromXDelta, Animation.RELATIVE_TO_SELF,
                toXDelta, Animation.RELATIVE_TO_SELF, fromYDelta,
                Animation.RELATIVE_TO_SELF, toYDelta);
        animation.setDuration(200);
        return animation;
    }

    /**
     * A view that is already GONE is left alone: null is returned and the callback never runs.
     */
    public static Animation slideOut(final View view, int direction, final Runnable callback) {
        if (view.getVisibility() == View.GONE) {
            return null;
        } else {
            Animation animation = createSlideOutAnimation(direction);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hiding the view at the end keeps it from showing again at its layout
                    // position once the translation is over.
                    view.setVisibility(View.GONE);
                    if (callback != null) {
                        callback.run();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
            view.startAnimation(animation);
            return animation;
        }
    }

    /**
     * Mirrors createSlideInAnimation: each case starts at offset 0 and ends one view size past the
     * named edge, so TOP moves Y from 0 to -1 heights.
     */
    private static TranslateAnimation createSlideOutAnimation(int direction) {
        float toXDelta = 0f;
        float toYDelta = 0f;
        float fromXDelta = 0f;
        float fromYDelta = 0f;

        switch (direction) {
            case 0: // LEFT
                fromYDelta = toYDelta = 0f;
                toXDelta = -1;
                fromXDelta = 0;
                break;
            case 1: // TOP
                fromYDelta = 0f;
                toYDelta = -1f;
                fromXDelta = toXDelta = 0f;
                break;
            case 2: // RIGHT
                fromYDelta = toYDelta = 0f;
                toXDelta = 1f;
                fromXDelta = 0;
                break;
            case 3: // BOTTOM
                fromYDelta = 0f;
                toYDelta = 1f;
                fromXDelta = toXDelta = 0f;
                break;
        }

        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, fromXDelta, Animation.RELATIVE_TO_SELF,
                toXDelta, Animation.RELATIVE_TO_SELF, fromYDelta,
                Animation.RELATIVE_TO_SELF, toYDelta);
        animation.setDuration(200);
        return animation;
    }

}
