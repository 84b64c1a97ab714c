package com.samsung.android.intelligentmirror.app.update.util;

import android.util.Log;

import androidx.annotation.NonNull;

import com.samsung.android.intelligentmirror.app.update.model.AppVersion;

import java.util.Locale;

/**
 * Works with version names X.Y.ZZ[.R...] and version codes split into decimal fields. For example,
 * code 301_020_005 has major 3, minor 0, patch 10, branch 20 and flavor 5.
 */
public class StandardVersionHelper {
    private static final String TAG = "StandardVersionHelper";
    /**
     * Each type number equals the count of revision digits in the version name.
     */
    public static final int VERSION_TYPE_0 = 0; // X.Y.ZZ with no revision
    public static final int VERSION_TYPE_2 = 2; // X.Y.ZZ.RR   with two-digit revision
    public static final int VERSION_TYPE_3 = 3; // X.Y.ZZ.RRR  with three-digit revision
    public static final int VERSION_TYPE_5 = 5; // X.Y.ZZ.RRRRR  with five-digit revision

    // The version code is composed of Major, Minor, Patch, and Branch versions.
    public static final int VERSION_CODE_MAJOR_MULTIPLIER = 100_000_000;
    public static final int VERSION_CODE_MINOR_MULTIPLIER = 10_000_000;
    public static final int VERSION_CODE_PATCH_MULTIPLIER = 100_000;
    public static final int VERSION_CODE_BRANCH_MULTIPLIER = 1_000;
    // The lowest three digits of the version code hold the flavor; a two-digit revision is read from the branch
    // field, a three-digit one from the flavor field, and a five-digit one from both.

    /**
     * Check if {@link AppVersion#versionCode} of {@code latest} is higher than {@code current}.
     * @param current Current app version.
     * @param latest Latest app version.
     * @return
     *     Return true if the version code of the latest app version is higher than the given current version code.
     *     Otherwise, return false.
     */
    public static boolean isUpdateAvailable(@NonNull AppVersion current, @NonNull AppVersion latest) {
        return current.getVersionCode() < latest.getVersionCode();
    }

    /**
     * Check if {@code latest} requires manual update depending on each field of
     * {@link AppVersion#versionCode} with the current version code.
     * If an update is required, it returns {@code true}. Otherwise, it returns {@code false}
     * @param current Current app version.
     * @param latest Latest app version.
     * @return Return true if update is required, otherwise {@code false}.
     */
    public static boolean isUpdateRequired(@NonNull AppVersion current, @NonNull AppVersion latest) {
        // The field-wise rules apply only when both codes are standard. Otherwise any higher
        // latest code counts as required.
        if (isStandardVersionCode(current.getVersionCode()) && isStandardVersionCode(latest.getVersionCode())) {
            if (current.getVersionCode() > latest.getVersionCode()) {
                Log.w(TAG, "Current Version > Latest Version. current=" + current + ", latest=" + latest);
                return false;
            }
            if (current.getVersionCode() == latest.getVersionCode()) {
                Log.d(TAG, "Current Version == Latest Version: up-to-date. current=" + current + ", latest=" + latest);
                return false;
            }

            // A higher major or minor always forces an update, whatever the patch.
            int currentMajor = getMajor(current);
            int latestMajor = getMajor(latest);
            if (currentMajor < latestMajor) {
                Log.d(TAG, "Current Major Version < Latest Major Version: Major version update required. current=" +
                        current + ", latest=" + latest);
                return true;
            } else if (currentMajor > latestMajor) {
                Log.e(TAG, "Current Major Version > Latest Major Version. current=" + current + ", latest=" + latest);
                return false;
            }

            int currentMinor = getMinor(current);
            int latestMinor = getMinor(latest);
            if (currentMinor < latestMinor) {
                Log.d(TAG, "Current Minor Version < Latest Minor Version: Minor version update required. current=" +
                        current + ", latest=" + latest);
                return true;
            } else if (currentMinor > latestMinor) {
                Log.e(TAG, "Current Minor Version > Latest Minor Version. current=" + current + ", latest=" + latest);
                return false;
            }

            int currentPatch = getPatch(current);
            int latestPatch = getPatch(latest);
            if (currentPatch < latestPatch) {
                // This is the next even patch strictly above the current one: 10 gives 12, and 11
                // also gives 12. So from 3.0.10, latest 3.0.11 is optional and 3.0.12 is required;
                // from 3.0.11, 3.0.12 is required.
                int nearestEvenPatch = currentPatch - (currentPatch % 2) + 2;
                if (nearestEvenPatch <= latestPatch) {
                    Log.d(TAG, "Current Patch Version < Latest Patch Version (nearestEvenPatch <= latestPatch):" +
                            " Patch version update required. current=" + current + ", nearestEvenPatch=" +
                            nearestEvenPatch + ", latest=" + latest);
                    return true;
                } else {
                    Log.d(TAG, "Current Patch Version < Latest Patch Version (nearestEvenPatch > latestPatch):" +
                            " Patch version update not required. current=" + current + ", nearestEvenPatch=" +
                            nearestEvenPatch + ", latest=" + latest);
                    return false;
                }
            } else {
                // Major, minor and patch are equal here, so a newer branch or flavor alone does
                // not force an update.
                Log.d(TAG, "Update not required. current=" + current + ", latest=" + latest);
                return false;
            }
        } else {
            return current.getVersionCode() < latest.getVersionCode();
        }
    }

    /**
     * Only major and minor are compared, so a higher patch does not count. For example, 3.1.00
     * against 3.0.50 is true, while 3.0.50 against 3.0.10 is false. If current is standard, latest
     * must be too, or getMajor throws IllegalArgumentException. A non-standard current falls back
     * to comparing whole codes.
     */
    public static boolean isCurrentVersionHigherThanLatest(@NonNull AppVersion current, @NonNull AppVersion latest) {
        if (!isStandardVersionCode(current.getVersionCode())) {
            return current.getVersionCode() > latest.getVersionCode();
        }

        int currentMajor = getMajor(current);
        int currentMinor = getMinor(current);
        int latestMajor = getMajor(latest);
        int latestMinor = getMinor(latest);
        return currentMajor > latestMajor || (currentMajor == latestMajor && currentMinor > latestMinor);
    }

    /**
     * Convert a standard version code into a human-readable version name of {@code X.Y.ZZ[.RRR[RR]]} format
     * depending on the number of digits in the branch field.
     * @param versionCode A standard version code
     * @param versionType Version type according to the number of digits in the branch field of a version code
     * @return A human-readable standard version name
     */
    public static String convertToVersionName(int versionCode, int versionType) {
        switch (versionType) {
            case VERSION_TYPE_0:
                return String.format(Locale.US, "%d.%d.%02d", getMajor(versionCode), getMinor(versionCode),
                        getPatch(versionCode));
            case VERSION_TYPE_2:
                return String.format(Locale.US, "%d.%d.%02d.%02d", getMajor(versionCode), getMinor(versionCode),
                        getPatch(versionCode), getRevision(versionCode, versionType));
            case VERSION_TYPE_3:
                return String.format(Locale.US, "%d.%d.%02d.%03d", getMajor(versionCode), getMinor(versionCode),
                        getPatch(versionCode), getRevision(versionCode, versionType));
            case VERSION_TYPE_5:
                return String.format(Locale.US, "%d.%d.%02d.%05d", getMajor(versionCode), getMinor(versionCode),
                        getPatch(versionCode), getRevision(versionCode, versionType));
            default:
                throw new IllegalArgumentException("Unexpected version type: " + versionType);
        }
    }

    public static int convertToPseudoVersionCode(@NonNull String versionName) {
        if (!isStandardVersionName(versionName)) {
            throw new IllegalArgumentException(versionName + " is not a standard version name");
        }

        String[] versionArray = versionName.split("\\.");
        return Integer.parseInt(versionArray[0]) * VERSION_CODE_MAJOR_MULTIPLIER +
                Integer.parseInt(versionArray[1]) * VERSION_CODE_MINOR_MULTIPLIER +
                Integer.parseInt(versionArray[2]) * VERSION_CODE_PATCH_MULTIPLIER;
    }

    /**
     * The whole string must match, and null returns false.
     */
    public static boolean isStandardVersionName(String versionName) {
        // The standard version name convention: X.Y.ZZ[.R[RRRR]] (X:Major, Y:Minor, ZZ:Patch, R[RRRR]:Revision)
        return versionName != null && versionName.matches("[0-9]{1,2}\\.[0-9]\\.[0-9]{1,2}(\\.[0-9]{1,5})?");
    }

    public static int detectVersionType(@NonNull AppVersion version) {
        return detectVersionType(version.getVersionName());
    }

    /**
     * Revisions of 1 or 4 digits pass isStandardVersionName, but they have no type here and throw
     * IllegalArgumentException.
     */
    public static int detectVersionType(@NonNull String versionName) {
        if (!isStandardVersionName(versionName)) {
            throw new IllegalArgumentException(versionName + " is not a standard version name");
        }

        int versionType;
        String[] groups = versionName.split("\\.");
        switch (groups.length) { // The number of groups
            case 3:
                versionType = VERSION_TYPE_0;
                break;
            case 4:
                switch (groups[3].length()) { // The number of digits in the first revision group
                    case 2:
                        versionType = VERSION_TYPE_2;
                        break;
                    case 3:
                        versionType = VERSION_TYPE_3;
                        break;
                    case 5:
                        versionType = VERSION_TYPE_5;
                        break;
                    default:
                        throw new IllegalArgumentException("Unexpected version name format: " + versionName);
                }
                break;
            default:
                throw new IllegalArgumentException("Unexpected version name format: " + versionName);
        }
        return versionType;
    }

    /**
     * Return an effective {@code versionCode} that keeps only the selected fields of the given version,
     * scaled by {@link StandardVersionHelper#VERSION_CODE_MAJOR_MULTIPLIER},
     * {@link StandardVersionHelper#VERSION_CODE_MINOR_MULTIPLIER},
     * {@link StandardVersionHelper#VERSION_CODE_PATCH_MULTIPLIER}, and
     * {@link StandardVersionHelper#VERSION_CODE_BRANCH_MULTIPLIER}.
     * @param version A standard version
     * @param major If true, include {@code VERSION_CODE_MAJOR_MULTIPLIER}
     * @param minor If true, include {@code VERSION_CODE_MINOR_MULTIPLIER}
     * @param patch If true, include {@code VERSION_CODE_PATCH_MULTIPLIER}
     * @param branch If true, include {@code VERSION_CODE_BRANCH_MULTIPLIER}
     * @return An effective {@code versionCode} of the given parameters
     */
    public static int getMaskedVersionCode(@NonNull AppVersion version, boolean major, boolean minor, boolean patch,
                                           boolean branch) {
        return getMaskedVersionCode(version.getVersionCode(), major, minor, patch, branch);
    }

    /**
     * Return an effective {@code versionCode} that keeps only the selected fields of the given version code,
     * scaled by {@link StandardVersionHelper#VERSION_CODE_MAJOR_MULTIPLIER},
     * {@link StandardVersionHelper#VERSION_CODE_MINOR_MULTIPLIER},
     * {@link StandardVersionHelper#VERSION_CODE_PATCH_MULTIPLIER}, and
     * {@link StandardVersionHelper#VERSION_CODE_BRANCH_MULTIPLIER}.
     * @param versionCode A standard version
     * @param major If true, include {@code VERSION_CODE_MAJOR_MULTIPLIER}
     * @param minor If true, include {@code VERSION_CODE_MINOR_MULTIPLIER}
     * @param patch If true, include {@code VERSION_CODE_PATCH_MULTIPLIER}
     * @param branch If true, include {@code VERSION_CODE_BRANCH_MULTIPLIER}
     * @return An effective {@code versionCode} of the given parameters
     */
    public static int getMaskedVersionCode(int versionCode, boolean major, boolean minor, boolean patch, boolean branch) {
        // Flavor is always dropped. For 301_020_005, keeping major, minor and patch gives
        // 301_000_000; keeping all four gives 301_020_000.
        return (major ? getMajor(versionCode) * VERSION_CODE_MAJOR_MULTIPLIER : 0) +
                (minor ? getMinor(versionCode) * VERSION_CODE_MINOR_MULTIPLIER : 0) +
                (patch ? getPatch(versionCode) * VERSION_CODE_PATCH_MULTIPLIER : 0) +
                (branch ? getBranch(versionCode) * VERSION_CODE_BRANCH_MULTIPLIER : 0);
    }

    /**
     * The AppVersion overloads throw IllegalArgumentException for a non-standard code. The int
     * overloads do no check.
     */
    public static int getMajor(@NonNull AppVersion version) {
        int versionCode = version.getVersionCode();
        if (!isStandardVersionCode(versionCode)) {
            throw new IllegalArgumentException(versionCode + " is not a standard version code");
        }
        return getMajor(versionCode);
    }

    public static int getMajor(int versionCode) {
        // Major takes every digit above minor, so codes from 1_000_000_000 upward give two-digit
        // majors 10 to 20.
        return versionCode / VERSION_CODE_MAJOR_MULTIPLIER;
    }

    public static int getMinor(@NonNull AppVersion version) {
        int versionCode = version.getVersionCode();
        if (!isStandardVersionCode(versionCode)) {
            throw new IllegalArgumentException(versionCode + " is not a standard version code");
        }
        return getMinor(versionCode);
    }

    public static int getMinor(int versionCode) {
        return (versionCode % VERSION_CODE_MAJOR_MULTIPLIER) / VERSION_CODE_MINOR_MULTIPLIER;
    }

    public static int getPatch(@NonNull AppVersion version) {
        int versionCode = version.getVersionCode();
        if (!isStandardVersionCode(versionCode)) {
            throw new IllegalArgumentException(versionCode + " is not a standard version code");
        }
        return getPatch(versionCode);
    }

    public static int getPatch(int versionCode) {
        return (versionCode % VERSION_CODE_MINOR_MULTIPLIER) / VERSION_CODE_PATCH_MULTIPLIER;
    }

    public static int getBranch(@NonNull AppVersion version) {
        int versionCode = version.getVersionCode();
        if (!isStandardVersionCode(versionCode)) {
            throw new IllegalArgumentException(versionCode + " is not a standard version code");
        }
        return getBranch(versionCode);
    }

    public static int getBranch(int versionCode) {
        return (versionCode % VERSION_CODE_PATCH_MULTIPLIER) / VERSION_CODE_BRANCH_MULTIPLIER;
    }

    public static int getFlavor(@NonNull AppVersion version) {
        int versionCode = version.getVersionCode();
        if (!isStandardVersionCode(versionCode)) {
            throw new IllegalArgumentException(versionCode + " is not a standard version code");
        }
        return getFlavor(versionCode);
    }

    public static int getFlavor(int versionCode) {
        return versionCode % VERSION_CODE_BRANCH_MULTIPLIER;
    }

    public static int getRevision(@NonNull AppVersion version) {
        int versionCode = version.getVersionCode();
        if (!isStandardVersionCode(versionCode)) {
            throw new IllegalArgumentException(versionCode + " is not a standard version code");
        }
        // The type is read from the version name, so the name must also be standard or
        // detectVersionType throws.
        return getRevision(versionCode, detectVersionType(version));
    }

    public static int getRevision(int versionCode, int versionType) {
        switch (versionType) {
            case VERSION_TYPE_0:
                throw new IllegalArgumentException("There's no revision field in version type 0");
            case VERSION_TYPE_2:
                return getBranch(versionCode);
            case VERSION_TYPE_3:
                return getFlavor(versionCode);
            case VERSION_TYPE_5:
                // Type 5 spans both branch and flavor, for example 20005 from 301_020_005.
                return versionCode % VERSION_CODE_PATCH_MULTIPLIER;
            default:
                throw new IllegalArgumentException("Unexpected version type: " + versionType);
        }
    }

    /**
     * Majors run from 1 to 20. The upper bound 2_099_999_999 stays below Integer.MAX_VALUE
     * (2_147_483_647), so every standard code fits in an int.
     */
    public static boolean isStandardVersionCode(int versionCode) {
        // The standard version code convention : X Y ZZ BB FFF (X:Major, Y:Minor, ZZ:Patch, BB:Branch, FFF:Flavor)
        return 100_000_000 <= versionCode && versionCode <= 2_099_999_999;
    }
}
