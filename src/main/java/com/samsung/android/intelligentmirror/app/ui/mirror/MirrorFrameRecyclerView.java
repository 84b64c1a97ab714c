/*
 * Shows a horizontal strip of frame thumbnails and fades itself in or out. Construction builds a
 * fixed list of frame entries and hands it to the adapter along with a selection callback. It then
 * installs the layout manager and decoration. Taps come back through mFrameSelectListener, which
 * can scroll to the item and passes it to the outside FrameChangeListener. When snapping is on, a
 * scroll listener selects the centered item once scrolling stops. setVisible drives a fade whose
 * shared progress counter, from 0 to 300, lets a reversed fade resume where an interrupted one
 * stopped.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.samsung.android.intelligentmirror.R;

import java.util.ArrayList;

public class MirrorFrameRecyclerView extends RecyclerView {

    private final String TAG = this.getClass().getSimpleName();

    MirrorFrameRecyclerAdapter mRecyclerAdapter = null;
    MirrorFrameRecyclerDeco mRecyclerDeco = null;

    /**
     * Receives frame events from outside and may stay null, so the selection path checks for null
     * before calling it.
     */
    FrameChangeListener mListener = null;

    public interface FrameChangeListener {
        void onFrameChanged(MirrorFrameData frame);
        void onFrameSelected(MirrorFrameData frame);
    }

    public void setFrameChangedListener(FrameChangeListener listener) {
        mListener = listener;
    }


    /**
     * Called by the adapter when an item is picked; pos is used only for the optional scroll, and
     * data is passed on unchanged.
     */
    MirrorFrameRecyclerAdapter.FrameSelectListener mFrameSelectListener = new MirrorFrameRecyclerAdapter.FrameSelectListener() {
        @Override
        public void onFrameSelected(int pos, MirrorFrameData data) {
            Log.d(TAG, "onFrameSelected::" + data.getName());

            if (MirrorFragment.ALLOW_SNAP) {
                smoothScrollToPosition(pos);
            }

            if (mListener != null) mListener.onFrameSelected(data);
        }
    };

    /**
     * Field initializers run before the constructor body, so mFrameSelectListener and
     * mScrollChangeListenerToSnap are already set when this reads them, whichever constructor is
     * used.
     */
    private void init() {
        Log.d(TAG, "init");

        ArrayList<MirrorFrameData> frameList = new ArrayList<>();
        // The first entry passes null as its third argument, while each other entry pairs a
        // thumbnail drawable with a second drawable.
        frameList.add(new MirrorFrameData("thumnail_no_frame", R.drawable.thumnail_no_frame, null));
        frameList.add(new MirrorFrameData("thumnail_illust_1", R.drawable.thumnail_illust_1, R.drawable.illust_1));
        frameList.add(new MirrorFrameData("thumnail_illust_2", R.drawable.thumnail_illust_2, R.drawable.illust_2));
        frameList.add(new MirrorFrameData("thumnail_lace", R.drawable.thumnail_lace, R.drawable.lace));
        frameList.add(new MirrorFrameData("thumnail_pink", R.drawable.thumnail_pink, R.drawable.pink));
        frameList.add(new MirrorFrameData("thumnail_simple", R.drawable.thumnail_simple, R.drawable.simple));
        frameList.add(new MirrorFrameData("thumnail_white", R.drawable.thumnail_white, R.drawable.white));
        mRecyclerAdapter = new MirrorFrameRecyclerAdapter(getContext(), frameList, mFrameSelectListener);

        setHasFixedSize(true);

        ((SimpleItemAnimator)getItemAnimator()).setSupportsChangeAnimations(false);

        setAdapter(mRecyclerAdapter);

        setLayoutManager(new MirrorFrameLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        mRecyclerDeco = new MirrorFrameRecyclerDeco(getContext());
        addItemDecoration(mRecyclerDeco);

        // When snapping is not allowed, a settled scroll selects nothing.
        if (MirrorFragment.ALLOW_SNAP) addOnScrollListener(mScrollChangeListenerToSnap);

    }

    public MirrorFrameRecyclerView(Context context) {
        super(context);

        init();
    }

    public MirrorFrameRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public MirrorFrameRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        Log.i(TAG, "onAttachedToWindow");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        Log.i(TAG, "onDetachedFromWindow");
    }

    RecyclerView.OnScrollListener mScrollChangeListenerToSnap = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            Log.d(TAG, "onScrollStateChanged::" + newState);

            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (getLayoutManager() instanceof MirrorFrameLayoutManager) {

                    // Once scrolling settles, select the item in the center
                    View centerItem = ((MirrorFrameLayoutManager)getLayoutManager()).findCenterView();

                    // Makes the holder of the centered child the adapter's selection; this is
                    // skipped if some other layout manager is installed.
                    mRecyclerAdapter.setSelectedHolder(getChildViewHolder(centerItem));
                }
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    /**
     * Posts rather than selecting at once, so the adapter update runs on the UI thread on a later
     * message-loop pass.
     */
    public void setSelectedFrame(String name) {
        post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG,"setSelectedFrame::" + name);

                mRecyclerAdapter.setSelectedPosition(name);
            }
        });

    }

    public void notifyDataSetChanged() {
        getAdapter().notifyDataSetChanged();
    }


    /**
     * mProgress is how far the view is toward fully shown, in milliseconds of the 300 ms fade: 0
     * means hidden and 300 means shown.
     */
    private final int ANIMATION_DURATION = 300;
    private AnimatorSet mVisibleAnimation = null;
    private int mProgress = 0;
    private boolean isVisible = false;
    /**
     * Set when the running set is cancelled so that its end callback does not hide the view, and
     * cleared when the next set starts.
     */
    private boolean isCanceled = false;

    /**
     * Reads isVisible when it runs rather than when it is posted, so the latest setVisible call
     * decides the direction.
     */
    private Runnable mAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "StartRunnable::" + isVisible);

            mVisibleAnimation = new AnimatorSet();

            ObjectAnimator alphaAnimation = null;
            int animationDuration = 0;

            // The duration continues from the progress of any interrupted animation
            if (isVisible) {

                if (getVisibility() != View.VISIBLE) {
                    Log.i(TAG, "transTo measureHeight::" + getMeasuredHeight() + "::" + getHeight());

                    setAlpha(0);
                }
                // Showing covers the rest of the way. From progress 0 it lasts 300 ms; if a hide
                // was cut off at progress 120, it lasts 180 ms.
                animationDuration = ANIMATION_DURATION - mProgress;

                alphaAnimation =
                        ObjectAnimator.ofFloat(MirrorFrameRecyclerView.this, "alpha", getAlpha(), 1f);

                Log.d(TAG, "Animation::From::" + getAlpha() + ", to::" + 1f);
            } else {
                // Hiding covers what was already shown. A show cut off at progress 120 hides in
                // 120 ms; at progress 0 the duration is 0 and the fade ends at once.
                animationDuration = mProgress;
                alphaAnimation =
                        ObjectAnimator.ofFloat(MirrorFrameRecyclerView.this, "alpha", getAlpha(), 0f);

                Log.d(TAG, "Animation::From::" + getAlpha() + ", to::" + 0f);
            }

            if (alphaAnimation != null) {

                Log.d(TAG, "AnimationDuration::" + animationDuration);

                alphaAnimation.setInterpolator(new PathInterpolator(0.33f, 0f, 0.4f, 1f));
                alphaAnimation.setDuration(animationDuration);

                // Runs beside the alpha fade with the same duration, so mProgress follows it and a
                // later reversal can resume from the value reached.
                ValueAnimator progressAnim =
                        ValueAnimator.ofInt(mProgress, isVisible ? ANIMATION_DURATION : 0);
                progressAnim.setDuration(animationDuration);
                progressAnim.addUpdateListener(mProgressListener);

                mVisibleAnimation.playTogether(alphaAnimation, progressAnim);

                mVisibleAnimation.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        Log.d(TAG, "onAnimationStart::" + isVisible);

                        // The view becomes visible only as the fade starts, with alpha already set
                        // to 0 if it was not visible, so it does not flash at full opacity.
                        if (isVisible) setVisibility(VISIBLE);

                        isCanceled = false;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        Log.d(TAG, "onAnimationStart::" + isVisible + ", " + isCanceled);

                        // Only a hide that runs to its end makes the view INVISIBLE; a cancelled
                        // one leaves visibility for the next animation.
                        if (!isVisible && !isCanceled) setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                        isCanceled = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

                mVisibleAnimation.start();
            }
        }
    };

    ValueAnimator.AnimatorUpdateListener mProgressListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {

            mProgress = (int) valueAnimator.getAnimatedValue();
        }
    };

    public void setVisible(boolean visible) {
        Log.d(TAG, "setVisible::" + visible);

        isVisible = visible;

        // AnimatorSet.cancel calls onAnimationCancel and then onAnimationEnd while the listeners
        // are still attached. So isCanceled is true and the end callback leaves visibility alone.
        // Alpha and mProgress keep the values they reached for the next run.
        if (mVisibleAnimation != null && (mVisibleAnimation.isRunning() || mVisibleAnimation.isStarted())) {
            mVisibleAnimation.cancel();
            mVisibleAnimation.removeAllListeners();
            mVisibleAnimation = null;
        }

        // Removing the runnable before posting keeps at most one queued run, so rapid toggles
        // start a single animation in the final direction.
        removeCallbacks(mAnimationRunnable);

        post(mAnimationRunnable);
    }

    public boolean getVisible() {
        return isVisible;
    }

}
