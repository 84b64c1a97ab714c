/*
 * Holds one frame choice: a name, optional thumbnail and overlay resource ids, where null means no
 * image and the holder or fragment clears the view, and a mutable selected flag that the row uses
 * to show its marker.
 */
package com.samsung.android.intelligentmirror.app.ui.mirror;

public class MirrorFrameData {
    private Integer mThumbResourceID = null;
    private Integer mFrameResourceID = null;
    private String mName = null;
    private boolean isSelected = false;

    public MirrorFrameData(String name, Integer thumb, Integer frame){
        mThumbResourceID = thumb;
        mFrameResourceID = frame;
        mName = name;
        isSelected = false;
    }

    public Integer getThumbResourceID(){
        return mThumbResourceID;
    }

    public Integer getFrameResourceID(){
        return mFrameResourceID;
    }

    public String getName() {
        return mName;
    }

    public boolean isSelected(){
        return isSelected;
    }

    public void setSelected(boolean state){
        isSelected = state;
    }
}
