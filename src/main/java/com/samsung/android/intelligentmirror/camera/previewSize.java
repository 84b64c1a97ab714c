/*
 * Mutable width and height pair, with both public fields set by its constructor.
 */
package com.samsung.android.intelligentmirror.camera;

public class previewSize {
    public previewSize(int width, int height) {
        this.width = width;
        this.height = height;
    }


    public int width;

    public int height;

}
