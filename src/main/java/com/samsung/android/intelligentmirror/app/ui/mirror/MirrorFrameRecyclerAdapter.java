/*
 * Binds a list of MirrorFrameData to frame holders and keeps a single selected index, mirrored in
 * each item's selected flag. A holder click goes through setSelectedHolder to setSelectedPosition,
 * which clears the old item, marks the new one, refreshes both rows and tells the
 * FrameSelectListener. A name lookup picks the position to select, falling back to the first item.
 */
package com.samsung.android.intelligentmirror.app.ui.mirror;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class MirrorFrameRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final String TAG = getClass().getSimpleName();
    Context mContext = null;
    ArrayList<MirrorFrameData> mData = null;
    /**
     * -1 means nothing is selected; otherwise the index whose item has its flag set.
     */
    int mSelectedPosition = -1;
    private FrameSelectListener mFrameSelectListener = null;

    public interface FrameSelectListener {
        void onFrameSelected(int position, MirrorFrameData data);
    }

    /**
     * Handed to every holder so a tap selects that holder's row.
     */
    MirrorFrameHolder.HolderClickListener mHolderClickListener = new MirrorFrameHolder.HolderClickListener() {
        @Override
        public void onClick(RecyclerView.ViewHolder holder) {
            setSelectedHolder(holder);
        }
    };

    public MirrorFrameRecyclerAdapter(Context context, ArrayList<MirrorFrameData> data, FrameSelectListener listener) {
        // The caller's list itself is kept, not a copy, so edits to it show here.
        mData = data;
        mFrameSelectListener = listener;
    }

    public void setSelectedHolder(RecyclerView.ViewHolder holder) {
        // A holder with no adapter position yields -1, which clears the selection without calling
        // the listener.
        int position = holder.getAdapterPosition();
        Log.d(TAG, "setSelectedHolder::"+position);
        setSelectedPosition(position);
    }

    public void setSelectedPosition(int position) {
        // Reselecting the current index does nothing, so the listener is not told twice.
        if (mSelectedPosition == position) {
            return;
        }
        // The old index is range-checked because the list may have shrunk since it was chosen.
        if (mSelectedPosition >= 0 && mSelectedPosition < mData.size()) {
            mData.get(mSelectedPosition).setSelected(false);
            notifyItemChanged(mSelectedPosition);
            mSelectedPosition = -1;
        }
        // An out-of-range position leaves nothing selected and the listener is not called.
        if (position >= 0 && position < mData.size()) {
            mSelectedPosition = position;
            mData.get(mSelectedPosition).setSelected(true);
            notifyItemChanged(mSelectedPosition);
            if (mFrameSelectListener != null) {
                mFrameSelectListener.onFrameSelected(position, mData.get(position));
            }
        }
    }

    public void setSelectedPosition(String name) {
        // Null, empty or unmatched names select index 0, e.g. names a, b with name c give 0.
        int position = 0;
        if (!TextUtils.isEmpty(name)) {
            for (int i = 0; i < mData.size(); i++) {
                if (name.equals(mData.get(i).getName())) {
                    position = i;
                    break;
                }
            }
        }
        setSelectedPosition(position);
    }

    public MirrorFrameData getDataPosition(int position) {
        try {
            // Any failure, such as an index outside the list, returns null instead of throwing.
            return mData.get(position);
        } catch (Exception e) {
            return null;
        }
    }

    public int getSelectedDataPosition() {
        return mSelectedPosition;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return MirrorFrameHolder.createInstance(mContext, parent, mHolderClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Holders all come from onCreateViewHolder, so the cast holds.
        MirrorFrameHolder viewHolder = (MirrorFrameHolder) holder;
        MirrorFrameData data = mData.get(position);
        viewHolder.onBindView(data);
    }

    @Override
    public int getItemCount() {
        // A null list shows as zero items.
        return mData == null ? 0 : mData.size();
    }
}
