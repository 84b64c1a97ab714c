/*
 * Binds one frame to a row of the frame picker: it inflates the row layout, shows the frame's
 * thumbnail and a selected marker, and passes a click anywhere on the row to a HolderClickListener
 * along with the holder itself.
 */
package com.samsung.android.intelligentmirror.app.ui.mirror;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.intelligentmirror.R;

public class MirrorFrameHolder extends RecyclerView.ViewHolder {

    private final String TAG = this.getClass().getSimpleName();

    ImageView mImageView = null;
    ImageView mSelectedFrame = null;
    HolderClickListener mListener = null;

    private MirrorFrameHolder(Context context, View itemView, HolderClickListener listener) {
        super(itemView);
        mImageView = itemView.findViewById(R.id.mirror_frame_recycler_item_image);
        mSelectedFrame = itemView.findViewById(R.id.mirror_frame_recycler_item_selected);
        mListener = listener;
        // The click goes on the whole row view, so tapping any part of the row triggers it.
        itemView.setOnClickListener(mClick);
    }

    View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no listener set, clicks do nothing.
            if (mListener != null)
                mListener.onClick(MirrorFrameHolder.this);
        }
    };

    /**
     * Inflates using the parent's context with attachToRoot false, since RecyclerView attaches the
     * row itself; the context argument is only passed on to the constructor.
     */
    public static MirrorFrameHolder createInstance(Context context, ViewGroup parent, HolderClickListener listener){
        View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.mirror_frame_recycler_item, parent, false);
        return new MirrorFrameHolder(context, view, listener);
    }

    public void onBindView(MirrorFrameData data){
        Log.d(TAG, "onBind::" + data.getName());
        // A null thumbnail clears the image so that a reused holder does not keep showing the
        // previous frame's thumbnail.
        if (data.getThumbResourceID() != null) {
            mImageView.setImageResource(data.getThumbResourceID());
        }else{
            mImageView.setImageBitmap(null);
        }
        if (data.isSelected()){
            mSelectedFrame.setVisibility(View.VISIBLE);
        }else{
            // GONE rather than INVISIBLE means the marker takes no space in the layout.
            mSelectedFrame.setVisibility(View.GONE);
        }
    }

    public interface HolderClickListener{
        void onClick(RecyclerView.ViewHolder newSelection);
    }
}
