/*
 * Checks StandardVersionHelper on nine-digit version codes, which the assertions show to be laid
 * out as major, minor, a two-digit patch, a two-digit branch and a three-digit flavor: 301_020_005
 * is 3.0.10 with branch 20 and flavor 005. It covers when an update is required or only available,
 * whole-number comparison of non-standard codes, names by version type, and masking of fields.
 */
package com.samsung.android.intelligentmirror.app.update.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.samsung.android.intelligentmirror.app.update.model.AppVersion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StandardVersionHelperTest {
    private static AppVersion version(int code, String name) {
        return new AppVersion("com.samsung.android.intelligentmirror", code, name);
    }

    private static final AppVersion V3_0_10 = version(301_000_000, "3.0.10");
    private static final AppVersion V3_0_11 = version(301_100_000, "3.0.11");
    private static final AppVersion V3_0_12 = version(301_200_000, "3.0.12");

    @Test
    public void majorOrMinorStepsAreRequired() {
        assertTrue(StandardVersionHelper.isUpdateRequired(V3_0_10, version(400_000_000, "4.0.00")));
        // A minor step counts even when the patch drops from 12 to 00; the reverse direction is no
        // update.
        assertTrue(StandardVersionHelper.isUpdateRequired(V3_0_12, version(310_000_000, "3.1.00")));
        assertFalse(StandardVersionHelper.isUpdateRequired(version(310_000_000, "3.1.00"), V3_0_12));
        assertFalse(StandardVersionHelper.isUpdateRequired(V3_0_10, V3_0_10));
    }

    @Test
    public void aPatchIsRequiredFromTheNearestEvenPatchAbove() {
        // An odd patch above an even one is not required, but reaching the next even patch is,
        // whether starting from 10 or from 11.
        assertFalse(StandardVersionHelper.isUpdateRequired(V3_0_10, V3_0_11));
        assertTrue(StandardVersionHelper.isUpdateRequired(V3_0_10, V3_0_12));
        assertTrue(StandardVersionHelper.isUpdateRequired(V3_0_11, V3_0_12));
        // A newer branch or flavor alone is not required, though it is available.
        AppVersion branch = version(301_021_000, "3.0.10.21");
        assertFalse(StandardVersionHelper.isUpdateRequired(V3_0_10, branch));
        assertTrue(StandardVersionHelper.isUpdateAvailable(V3_0_10, branch));
        assertFalse(StandardVersionHelper.isUpdateAvailable(branch, V3_0_10));
    }

    @Test
    public void nonStandardCodesCompareWhole() {
        assertTrue(StandardVersionHelper.isUpdateRequired(version(5, "5"), version(6, "6")));
        assertFalse(StandardVersionHelper.isUpdateRequired(version(6, "6"), version(5, "5")));
        assertTrue(StandardVersionHelper.isCurrentVersionHigherThanLatest(version(7, "7"), version(6, "6")));
        assertTrue(StandardVersionHelper.isCurrentVersionHigherThanLatest(version(310_000_000, "3.1.00"), V3_0_12));
        assertFalse(StandardVersionHelper.isCurrentVersionHigherThanLatest(V3_0_12, V3_0_10));
        // An eight-digit code has no major digit, so it is rejected rather than read as major 0.
        assertThrows(IllegalArgumentException.class, () -> StandardVersionHelper.getMajor(version(99_999_999, "x")));
        assertFalse(StandardVersionHelper.isStandardVersionCode(2_100_000_000));
    }

    @Test
    public void versionNamesAndTypes() {
        int code = 301_020_005;
        // Type 0 gives the plain three-part name; types 2, 3 and 5 append the branch (20), the
        // flavor (005) or both (20005).
        assertEquals("3.0.10", StandardVersionHelper.convertToVersionName(code, StandardVersionHelper.VERSION_TYPE_0));
        assertEquals("3.0.10.20", StandardVersionHelper.convertToVersionName(code, StandardVersionHelper.VERSION_TYPE_2));
        assertEquals("3.0.10.005", StandardVersionHelper.convertToVersionName(code, StandardVersionHelper.VERSION_TYPE_3));
        assertEquals("3.0.10.20005", StandardVersionHelper.convertToVersionName(code, StandardVersionHelper.VERSION_TYPE_5));
        // 4 is none of the defined types.
        assertThrows(IllegalArgumentException.class, () -> StandardVersionHelper.convertToVersionName(code, 4));

        assertEquals(StandardVersionHelper.VERSION_TYPE_0, StandardVersionHelper.detectVersionType("3.0.10"));
        assertEquals(StandardVersionHelper.VERSION_TYPE_3, StandardVersionHelper.detectVersionType("3.0.10.005"));
        assertEquals(20005, StandardVersionHelper.getRevision(version(code, "3.0.10.20005")));
        // A four-digit suffix matches no type, and 3.10.1 has a two-digit minor part and a
        // one-digit patch, which the layout does not allow.
        assertThrows(IllegalArgumentException.class, () -> StandardVersionHelper.detectVersionType("3.0.10.1234"));
        assertThrows(IllegalArgumentException.class, () -> StandardVersionHelper.detectVersionType("3.10.1"));
        assertThrows(IllegalArgumentException.class, () -> StandardVersionHelper.getRevision(V3_0_10));
        assertFalse(StandardVersionHelper.isStandardVersionName(null));
        assertEquals(301_000_000, StandardVersionHelper.convertToPseudoVersionCode("3.0.10.20"));
    }

    @Test
    public void maskedCodesKeepTheChosenFieldsAndDropTheFlavor() {
        int code = 301_020_005;
        // The four flags select major, minor, patch and branch; here the branch is left out.
        assertEquals(301_000_000, StandardVersionHelper.getMaskedVersionCode(code, true, true, true, false));
        assertEquals(301_020_000, StandardVersionHelper.getMaskedVersionCode(version(code, "3.0.10"), true, true, true, true));
        // Only patch and branch remain: 10 × 100_000 plus 20 × 1_000 gives 1_020_000, and the
        // flavor 5 is dropped in every case.
        assertEquals(1_020_000, StandardVersionHelper.getMaskedVersionCode(code, false, false, true, true));
        assertEquals(5, StandardVersionHelper.getFlavor(code));
        assertEquals(20, StandardVersionHelper.getBranch(code));
    }
}
