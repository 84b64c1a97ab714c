/*
 * Sets horizontal spacing for each frame item. In snap mode the first item gets left padding and
 * the last item right padding of half the free width, so either end can be centered; otherwise
 * each item gets only a left margin.
 */
package com.samsung.android.intelligentmirror.app.ui.mirror;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.intelligentmirror.R;

public class MirrorFrameRecyclerDeco extends RecyclerView.ItemDecoration {
    private final String TAG = getClass().getSimpleName();
    private int mItemMargin = 0;
    private int mItemSize = 0;

    public MirrorFrameRecyclerDeco(Context context) {
        // Both pixel sizes are read once; mItemSize must match the real item width for the end
        // items to land on center.
        mItemMargin = context.getResources().getDimensionPixelSize(R.dimen.mirror_recycler_item_margin);
        mItemSize = context.getResources().getDimensionPixelSize(R.dimen.mirror_recycler_item_size);
        Log.d(TAG, "initMargin::"+mItemMargin+", "+mItemSize);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        final int totalCount = parent.getAdapter().getItemCount();
        final int position = parent.getChildAdapterPosition(view);
        final int width = parent.getMeasuredWidth();

        Log.d(TAG, "getItemOffsets::" + position + "/" + totalCount);
        if (MirrorFragment.ALLOW_SNAP) {
            // pad the first and last items so they can be centered
            if (position == 0) {
                // With width 1080 and item size 200 the padding is 440, putting the item's center
                // at 440 + 100 = 540, the container's middle.
                outRect.left = (width - mItemSize ) / 2;
            } else {
                outRect.left = mItemMargin;
                // A single item takes the first branch, so it gets only the left padding.
                if (position == totalCount - 1) {
                    outRect.right = (width - mItemSize ) / 2;
                }
            }
        } else {
            // Without snapping no right offset is set, so the last item ends at the list edge.
            outRect.left = mItemMargin;
        }
    }
}
