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

    private final int ANIMATION_DURATION = 500;
    private AnimatorSet mVisibleAnimation = null;
    /**
     * Milliseconds of fade-in reached, from 0 to ANIMATION_DURATION, so a reversed fade lasts only
     * the elapsed part; e.g. a fade-in stopped at 200 fades out in 200 ms.
     */
    private int mProgress = 0;
    /**
     * Requested state, set before the posted animation runs.
     */
    private boolean isVisible = true;
    /**
     * Cancelling an AnimatorSet also calls onAnimationEnd; this flag stops a cancelled fade-out
     * from hiding the view.
     */
    private boolean isCanceled = false;

    private Runnable mAnimationRunnable = new Runnable() {

        public void run() {
            Log.d(InteractionLayout.this.TAG, "StartRunnable::" + InteractionLayout.this.isVisible);
            InteractionLayout.this.mVisibleAnimation = new AnimatorSet();
            ObjectAnimator alphaAnimation = null;
            int animationDuration = 0;
            if (InteractionLayout.this.isVisible) {
                int visibility = InteractionLayout.this.getVisibility();
                // 0 is View.VISIBLE; a hidden view starts its fade from 0 rather than from a
                // leftover alpha.
                if (visibility != 0) {
                    Log.i(InteractionLayout.this.TAG, "transTo measureHeight::" + InteractionLayout.this.getMeasuredHeight() + "::" + InteractionLayout.this.getHeight());
                    InteractionLayout.this.setAlpha(0.0f);
                }
                // e.g. mProgress 200 gives a 300 ms fade-in; at 500 the duration is 0 and the set
                // ends at once.
                animationDuration = ANIMATION_DURATION - InteractionLayout.this.mProgress;
                InteractionLayout interactionLayout = InteractionLayout.this;
                alphaAnimation = ObjectAnimator.ofFloat(interactionLayout, "alpha", interactionLayout.getAlpha(), 1.0f);
                Log.d(InteractionLayout.this.TAG, "Animation::" + InteractionLayout.this);
                Log.d(InteractionLayout.this.TAG, "Animation::From::" + InteractionLayout.this.getAlpha() + ", to::" + 1.0f);

            } else {
                animationDuration = InteractionLayout.this.mProgress;
                InteractionLayout interactionLayout2 = InteractionLayout.this;
                alphaAnimation = ObjectAnimator.ofFloat(interactionLayout2, "alpha", interactionLayout2.getAlpha(), 0.0f);
                Log.d(InteractionLayout.this.TAG, "Animation::" + InteractionLayout.this);
                Log.d(InteractionLayout.this.TAG, "Animation::From::" + InteractionLayout.this.getAlpha() + ", to::" + 0.0f);
            }
            if (alphaAnimation != null) {
                Log.d(InteractionLayout.this.TAG, "AnimationDuration::" + animationDuration);
                alphaAnimation.setInterpolator(new PathInterpolator(0.33f, 0.0f, 0.4f, 1.0f));
                alphaAnimation.setDuration((long) animationDuration);
                // Runs with the same duration as the fade so that a cancel leaves mProgress at the
                // point reached.
                ValueAnimator progressAnim = ValueAnimator.ofInt(InteractionLayout.this.mProgress, !InteractionLayout.this.isVisible ? 0 : ANIMATION_DURATION);
                progressAnim.setDuration((long) animationDuration);
                progressAnim.addUpdateListener(InteractionLayout.this.mProgressListener);
                InteractionLayout.this.mVisibleAnimation.playTogether(alphaAnimation, progressAnim);
                InteractionLayout.this.mVisibleAnimation.addListener(new Animator.AnimatorListener() {

                    public void onAnimationStart(Animator animation) {
                        Log.d(InteractionLayout.this.TAG, "onAnimationStart::" + InteractionLayout.this.isVisible);
                        if (InteractionLayout.this.isVisible) {
                            // Made visible before the first frame so the fade-in can be seen.
                            InteractionLayout.this.setVisibility(0);
                        }
                        InteractionLayout.this.isCanceled = false;
                    }

                    public void onAnimationEnd(Animator animation) {
                        Log.d(InteractionLayout.this.TAG, "onAnimationEnd::" + InteractionLayout.this.isVisible + ", " + InteractionLayout.this.isCanceled);
                        if (!InteractionLayout.this.isVisible && !InteractionLayout.this.isCanceled) {
                            // 4 is View.INVISIBLE, which keeps the layout space; applied only
                            // after a fade-out that ran to the end.
                            InteractionLayout.this.setVisibility(4);
                        }
                    }

                    public void onAnimationCancel(Animator animation) {
                        InteractionLayout.this.isCanceled = true;
                    }

                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                InteractionLayout.this.mVisibleAnimation.start();
            }
        }
    };

    ValueAnimator.AnimatorUpdateListener mProgressListener = new ValueAnimator.AnimatorUpdateListener() {

        public void onAnimationUpdate(ValueAnimator animator) {
            InteractionLayout.this.mProgress = ((Integer) animator.getAnimatedValue()).intValue();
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

        // cancel() delivers onAnimationCancel and onAnimationEnd before the listeners are removed,
        // so the old set cannot act on the new state.
        if (this.mVisibleAnimation != null && (this.mVisibleAnimation.isRunning() || this.mVisibleAnimation.isStarted())) {
            Log.w(TAG, "Animation Canceled");
            this.mVisibleAnimation.cancel();
            this.mVisibleAnimation.removeAllListeners();
            this.mVisibleAnimation = null;
        }

        // Keeps at most one pending run; the runnable reads isVisible when it runs, so the latest
        // request wins.
        removeCallbacks(this.mAnimationRunnable);
        post(this.mAnimationRunnable);
    }

    /**
     * Shows the layout fully without animating; mProgress 500 makes the next hide take the full
     * 500 ms.
     */
    public void initLayout() {
        this.isVisible = true;

        if(this.mVisibleAnimation != null && (this.mVisibleAnimation.isRunning() || this.mVisibleAnimation.isStarted())) {
            Log.w(TAG, "Animation Canceled");
            this.mVisibleAnimation.cancel();
            this.mVisibleAnimation.removeAllListeners();
            this.mVisibleAnimation = null;
        }

        setVisibility(View.VISIBLE);
        this.mProgress = ANIMATION_DURATION;
        setAlpha(1.0f);
    }

    /**
     * Returns the requested state, which can differ from getVisibility() while a fade is pending
     * or running.
     */
    public boolean getVisible() {
        return this.isVisible;
    }
}
