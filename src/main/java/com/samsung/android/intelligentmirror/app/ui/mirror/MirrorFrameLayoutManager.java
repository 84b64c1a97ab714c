/*
 * Scrolls a RecyclerView's items so that, when MirrorFragment.ALLOW_SNAP is set, a smooth scroll
 * ends with the target child's center on the container's center, and reports which child sits
 * nearest that center. Each smoothScrollToPosition call builds a SnappedSmoothScroller, whose
 * onTargetFound turns the gap between the two centers into the final scroll action and whose
 * slower speed stretches its timing. findCenterView uses the same center math, so the child it
 * returns is the one a snap would align. Both get their measurements from one cached horizontal
 * OrientationHelper.
 */
package com.samsung.android.intelligentmirror.app.ui.mirror;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

public class MirrorFrameLayoutManager extends LinearLayoutManager {
    private final String TAG = getClass().getSimpleName();
    /**
     * Created lazily by getHorizontalHelper and shared by the scroller and findCenterView.
     */
    private OrientationHelper mHorizontalHelper;

    public MirrorFrameLayoutManager(Context context) {
        super(context);
    }

    public MirrorFrameLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public MirrorFrameLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        Log.d(TAG, "smoothScrollToPosition::"+position+", "+state);
        // A fresh scroller per call carries its own target; startSmoothScroll stops any smooth
        // scroll already running.
        SnappedSmoothScroller snappedSmoothScroller = new SnappedSmoothScroller(recyclerView.getContext());
        snappedSmoothScroller.setTargetPosition(position);
        startSmoothScroll(snappedSmoothScroller);
    }

    private class SnappedSmoothScroller extends LinearSmoothScroller {
        public SnappedSmoothScroller(Context context) {
            super(context);
        }

        @Override
        protected void onTargetFound(View targetView, RecyclerView.State state, Action action) {
            int dx;
            int dy;
            if (MirrorFragment.ALLOW_SNAP) {
                // snap view center to center of recycler
                OrientationHelper helper = getHorizontalHelper(MirrorFrameLayoutManager.this);
                int childMeasuredWidth = targetView.getMeasuredWidth();
                // Decorated start plus the left decoration width is the start of the child itself,
                // so adding half its width gives its own center, e.g. 100 + 40 + 200/2 = 240.
                int childCenter = helper.getDecoratedStart(targetView)
                        + getLeftDecorationWidth(targetView)
                        + childMeasuredWidth / 2;
                int containerCenter;
                // With clipping the center is that of the padded area, e.g. padding 20 and total
                // space 1000 give 520; without it, half of the end edge.
                if (getClipToPadding()) {
                    containerCenter = helper.getStartAfterPadding()
                            + helper.getTotalSpace() / 2;
                } else {
                    containerCenter = helper.getEnd() / 2;
                }
                dx = (childCenter - containerCenter);
                dy = 0;
                // Gaps under 2 px count as aligned; a zero distance gives zero time below, so no
                // action is set.
                if (Math.abs(dx) < 2) {
                    dx = 0;
                }
                Log.d(TAG, "childCenter: "+childCenter+", containerCenter: "+containerCenter);
            } else {
                // The base helpers return how far the view must move, which is the opposite sign
                // of the scroll, hence the negation.
                dx = -calculateDxToMakeVisible(targetView, getHorizontalSnapPreference());
                dy = -calculateDyToMakeVisible(targetView, getVerticalSnapPreference());
            }
            // The straight-line length of the move sets the deceleration time.
            int distance = (int) Math.sqrt(dx * dx + dy * dy);
            final int time = calculateTimeForDeceleration(distance);
            Log.d(TAG, "dx: " + dx + ", dy: " + dy+", time: "+time);
            if (time > 0) {
                action.update(dx, dy, time, mDecelerateInterpolator);
            }
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // ten times slower than the default scroll speed
            return super.calculateSpeedPerPixel(displayMetrics) * 10;
        }
    }

    /**
     * @return the child view whose center is closest to the RecyclerView's center, or null if there are no children
     */
    public View findCenterView() {
        OrientationHelper helper = getHorizontalHelper(this);
        int childCount = getChildCount();
        if (childCount == 0) {
            return null;
        }

        View closestChild = null;
        int center;
        // Must stay the same formula as in onTargetFound, or the reported center child would
        // differ from where a snap lands.
        if (getClipToPadding()) {
            center = helper.getStartAfterPadding() + helper.getTotalSpace() / 2;
        } else {
            center = helper.getEnd() / 2;
        }
        int absClosest = Integer.MAX_VALUE;

        // Strict less-than means that on a tie the earlier child in layout order wins.
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            int childMeasuredWidth = child.getMeasuredWidth();
            int childCenter = helper.getDecoratedStart(child)
                    + getLeftDecorationWidth(child)
                    + childMeasuredWidth/ 2;
            int absDistance = Math.abs(childCenter - center);

            /** if child center is closer than previous closest, set it as closest  **/
            if (absDistance < absClosest) {
                absClosest = absDistance;
                closestChild = child;
            }
        }
        return closestChild;
    }

    @NonNull
    private OrientationHelper getHorizontalHelper(
            @NonNull RecyclerView.LayoutManager layoutManager) {
        // Rebuilt when missing or tied to another layout manager; since callers pass this, it is
        // normally built once.
        if (mHorizontalHelper == null || mHorizontalHelper.getLayoutManager() != layoutManager) {
            mHorizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return mHorizontalHelper;
    }
}
