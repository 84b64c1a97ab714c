package com.samsung.android.camera.core2.local.vendorkey;

/**
 * Common base of the vendor-key helpers; they hold only static keys and lookups.
 */
public abstract class SemCameraMetadata {
}
