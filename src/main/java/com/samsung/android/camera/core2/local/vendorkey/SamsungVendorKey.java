package com.samsung.android.camera.core2.local.vendorkey;

/**
 * Marks a key as a vendor tag of the device's camera stack.
 */
public @interface SamsungVendorKey {
}
