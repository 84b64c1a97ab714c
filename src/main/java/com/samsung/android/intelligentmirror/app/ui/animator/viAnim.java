/*
 * Static helpers that start animations on a View right away: a combined X/Y scale, an alpha fade,
 * a background colour change and a translate. The overloads without a start value read it from the
 * view and delegate to the full versions. These are the current alpha, or the colour of a
 * ColorDrawable background. Most of them skip the work when the view is null or the start and end
 * values match. A given listener is attached before start, so it sees the whole run.
 */
package com.samsung.android.intelligentmirror.app.ui.animator;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;

public class viAnim {

    public static final String TAG = "viAnim";

    /**
     * Delegates with a start delay of 0, so the scale begins at once.
     */
    public static void scaleAnimation(View view, float from_x, float to_x, float from_y, float to_y, int duration, TimeInterpolator interpolator, Animator.AnimatorListener listener) {
        scaleAnimation(view, from_x, to_x, from_y, to_y, duration, 0, interpolator, listener);
    }

    /**
     * Both axes run in one AnimatorSet, so the duration, delay, interpolator and listener apply to
     * both alike. For example, 1.0 to 1.2 over 300 ms grows width and height by 20% in step.
     */
    public static void scaleAnimation(View view, float from_x, float to_x, float from_y, float to_y, int duration, int startDuration, TimeInterpolator interpolator, Animator.AnimatorListener listener) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", from_x, to_x);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", from_y, to_y);
        AnimatorSet scaleAnimation = new AnimatorSet();
        scaleAnimation.playTogether(scaleX, scaleY);
        scaleAnimation.setDuration(duration);
        scaleAnimation.setStartDelay(startDuration);
        if (listener != null) {
            scaleAnimation.addListener(listener);
        }
        scaleAnimation.setInterpolator(interpolator);
        scaleAnimation.start();
    }

    /**
     * Starts from the view's present alpha. Returns null for a null view, or when the overload
     * below skips a change too small to see.
     */
    public static ObjectAnimator alphaAnimation(View view, float to_value, int duration, Animator.AnimatorListener listener) {
        ObjectAnimator alphaAnimation = null;
        if (view != null) {
            alphaAnimation = alphaAnimation(view, view.getAlpha(), to_value, duration, listener);
        }
        return alphaAnimation;
    }

    /**
     * Returns the started animator so the caller can cancel it, or null when skipped, in which
     * case the listener gets no callbacks. For example, 0.5 to 0.502 differs by 0.002 and is
     * skipped.
     */
    public static ObjectAnimator alphaAnimation(View view, float from_value, float to_value, int duration, Animator.AnimatorListener listener) {
        ObjectAnimator alphaAnimation = null;
        // Skip when the change is smaller than one alpha step (1/255)
        if (Math.abs(from_value - to_value) < 0.003921569f) {
            return alphaAnimation;
        }
        alphaAnimation = ObjectAnimator.ofFloat(view, "alpha", from_value, to_value);
        alphaAnimation.setDuration(duration);
        if (listener != null) {
            alphaAnimation.addListener(listener);
        }
        alphaAnimation.start();
        return alphaAnimation;
    }

    public static void backgroundColorAnimation(View view, int to_value, int duration, Animator.AnimatorListener listener) {
        if (view == null) {
            return;
        }
        // A background that is not a ColorDrawable yields 0, which is fully transparent, so the
        // colour fades in from transparent.
        backgroundColorAnimation(view, getBackgroundColorHelper(view), to_value, duration, listener);
    }

    public static void backgroundColorAnimation(View view, int from_value, int to_value, int duration, Animator.AnimatorListener listener) {
        if (view == null) {
            return;
        }
        // Equal colours start nothing and the listener is never called.
        if (from_value != to_value) {
            // ofArgb blends each colour channel on its own rather than treating the packed int as
            // one number. The "backgroundColor" property is driven through setBackgroundColor.
            ObjectAnimator bgcAnimation = ObjectAnimator.ofArgb(view, "backgroundColor", from_value, to_value);
            bgcAnimation.setDuration(duration);
            if (listener != null) {
                bgcAnimation.addListener(listener);
            }
            bgcAnimation.start();
        }
    }

    /**
     * Uses the older view Animation framework, which moves only the drawn image, not the layout
     * position or touch area. Without fill-after the view returns to its place when it ends.
     */
    public static void transitionAnimation(View view, float fromX, float fromY, float toX, float toY, int duration, Interpolator interpolator, Animation.AnimationListener listener) {
        if (view == null) {
            return;
        }
        // The parameters arrive as fromX, fromY, toX, toY, but this constructor takes fromX, toX,
        // fromY, toY, hence the reordering.
        TranslateAnimation transitionAnimation = new TranslateAnimation(fromX, toX, fromY, toY);
        transitionAnimation.setDuration(duration);
        if (listener != null) {
            transitionAnimation.setAnimationListener(listener);
        }
        transitionAnimation.setInterpolator(interpolator);
        view.startAnimation(transitionAnimation);
    }

    private static int getBackgroundColorHelper(View view) {
        int color = 0;
        Drawable background = view.getBackground();
        if (background != null && (background instanceof ColorDrawable)) {
            color = ((ColorDrawable) background).getColor();
        }
        return color;
    }
}
