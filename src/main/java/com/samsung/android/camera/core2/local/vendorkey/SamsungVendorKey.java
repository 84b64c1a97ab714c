package com.samsung.android.camera.core2.local.vendorkey;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a key as a vendor tag of the device's camera stack.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface SamsungVendorKey {
}
