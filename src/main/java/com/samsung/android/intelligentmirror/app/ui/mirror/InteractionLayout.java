/*
 * A RelativeLayout that fades itself in or out when setVisible flips its state. mProgress records
 * the position on a 0–500 ms fade timeline. A ValueAnimator updates it, playing alongside the
 * alpha animator, so a fade reversed midway lasts only as long as the part already covered.
 * setVisible cancels any running set and posts the runnable, which builds and starts the new fade
 * on the view's message queue. initLayout instead snaps to fully shown with no animation.
 */
package com.samsung.android.intelligentmirror.app.ui.mirror;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.RelativeLayout;

public class InteractionLayout extends RelativeLayout {

    private final String TAG = getClass().getSimpleName();

    /**
     * Length of a full fade and the top of the mProgress range.
     */
    private final int ANIMATION_DURATION = 500;
    private AnimatorSet mVisibleAnimation = null;
    /**
     * 0 means fully hidden on the timeline and 500 fully shown. initLayout sets 500 to match a
     * shown layout.
     */
    private int mProgress = 0;
    /**
     * The state last asked for, not necessarily what is on screen while a fade runs.
     */
    private boolean isVisible = true;
    private boolean isCanceled = false;

    private Runnable mAnimationRunnable = new Runnable() {

        public void run() {
            Log.d(TAG, "StartRunnable::" + isVisible);
            mVisibleAnimation = new AnimatorSet();
            ObjectAnimator alphaAnimation = null;
            int animationDuration = 0;
            if (isVisible) {
                // A hidden view starts its fade from 0 rather than from a leftover alpha.
                if (getVisibility() != View.VISIBLE) {
                    Log.i(TAG, "transTo measureHeight::" + getMeasuredHeight() + "::" + getHeight());
                    setAlpha(0.0f);
                }
                // Example: a fade-out cancelled at mProgress 200 leads to a fade-in of 500 − 200 =
                // 300 ms, with progress moving from 200 to 500.
                animationDuration = ANIMATION_DURATION - mProgress;
                alphaAnimation = ObjectAnimator.ofFloat(InteractionLayout.this, "alpha", getAlpha(), 1.0f);
                Log.d(TAG, "Animation::" + InteractionLayout.this);
                Log.d(TAG, "Animation::From::" + getAlpha() + ", to::" + 1.0f);

            } else {
                // A fade-out lasts as long as the progress already covered; from 500 it takes the
                // full 500 ms down to 0.
                animationDuration = mProgress;
                alphaAnimation = ObjectAnimator.ofFloat(InteractionLayout.this, "alpha", getAlpha(), 0.0f);
                Log.d(TAG, "Animation::" + InteractionLayout.this);
                Log.d(TAG, "Animation::From::" + getAlpha() + ", to::" + 0.0f);
            }
            if (alphaAnimation != null) {
                Log.d(TAG, "AnimationDuration::" + animationDuration);
                alphaAnimation.setInterpolator(new PathInterpolator(0.33f, 0.0f, 0.4f, 1.0f));
                alphaAnimation.setDuration(animationDuration);
                // The counter shares the alpha's duration, so mProgress tracks how far the fade
                // has got and can seed a reversed fade.
                ValueAnimator progressAnim = ValueAnimator.ofInt(mProgress, !isVisible ? 0 : ANIMATION_DURATION);
                progressAnim.setDuration(animationDuration);
                progressAnim.addUpdateListener(mProgressListener);
                mVisibleAnimation.playTogether(alphaAnimation, progressAnim);
                mVisibleAnimation.addListener(new Animator.AnimatorListener() {

                    public void onAnimationStart(Animator animation) {
                        Log.d(TAG, "onAnimationStart::" + isVisible);
                        if (isVisible) {
                            // Made visible at start so the fade-in can be seen at all.
                            setVisibility(View.VISIBLE);
                        }
                        isCanceled = false;
                    }

                    public void onAnimationEnd(Animator animation) {
                        Log.d(TAG, "onAnimationEnd::" + isVisible + ", " + isCanceled);
                        if (!isVisible && !isCanceled) {
                            // INVISIBLE keeps the layout space; applied only after a fade-out
                            // that ran to the end.
                            setVisibility(View.INVISIBLE);
                        }
                    }

                    public void onAnimationCancel(Animator animation) {
                        // cancel() calls this before onAnimationEnd, so the end handler sees the
                        // flag and does not hide the view.
                        isCanceled = true;
                    }

                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                mVisibleAnimation.start();
            }
        }
    };

    ValueAnimator.AnimatorUpdateListener mProgressListener = new ValueAnimator.AnimatorUpdateListener() {

        public void onAnimationUpdate(ValueAnimator animator) {
            // An ofInt animator yields an Integer, unboxed here.
            mProgress = (int) animator.getAnimatedValue();
        }
    };

    public InteractionLayout(Context context) {
        super(context);
    }

    public InteractionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InteractionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public InteractionLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setVisible(boolean view_isVisible) {
        // Skip when same state
        if (this.isVisible == view_isVisible) {
            Log.e(TAG, "Same Visible State");
            return;
        }
        Log.d(TAG, "setVisible::" + view_isVisible);
        this.isVisible = view_isVisible;

        if (this.mVisibleAnimation != null && (this.mVisibleAnimation.isRunning() || this.mVisibleAnimation.isStarted())) {
            Log.w(TAG, "Animation Canceled");
            // mProgress keeps the last value it reached, so the reversed fade starts from where
            // this one stopped. Listeners are removed after cancel() has already delivered its
            // callbacks.
            this.mVisibleAnimation.cancel();
            this.mVisibleAnimation.removeAllListeners();
            this.mVisibleAnimation = null;
        }

        // Drops a runnable posted but not yet run, so quick toggles run only once and read the
        // latest isVisible.
        removeCallbacks(this.mAnimationRunnable);
        post(this.mAnimationRunnable);
    }

    public void initLayout() {
        this.isVisible = true;

        if(this.mVisibleAnimation != null && (this.mVisibleAnimation.isRunning() || this.mVisibleAnimation.isStarted())) {
            Log.w(TAG, "Animation Canceled");
            this.mVisibleAnimation.cancel();
            this.mVisibleAnimation.removeAllListeners();
            this.mVisibleAnimation = null;
        }

        setVisibility(View.VISIBLE);
        // With progress at 500, the next fade-out takes the full 500 ms.
        this.mProgress = ANIMATION_DURATION;
        setAlpha(1.0f);
    }

    public boolean getVisible() {
        return this.isVisible;
    }
}
