/*
 * Reads five window-related attributes from a theme resource and applies each one the theme
 * defines to a Window. The Activity overload looks up the activity's manifest theme and delegates
 * to the Window overload. That overload resolves all five attributes in one TypedArray and passes
 * each through ifAttrValueExists, with a mapper that extracts the typed value and a consumer that
 * applies it to the window. attrList fixes the order of the requested attributes, and attrIndexMap
 * turns an attribute id back into its position in that TypedArray.
 */
package com.samsung.android.intelligentmirror.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.Window;

import androidx.annotation.AttrRes;
import androidx.annotation.StyleRes;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * Incapsulates the logic of applying system window theme attributes, such as status bar color,
 * window background and others.
 */
public class ThemeHelper {

    private static final String TAG = "ThemeHelper";
    /**
     * Order matters: it is the order of the ids passed to obtainStyledAttributes, so position i of
     * the returned TypedArray holds attrList.get(i).
     */
    private static final List<Integer> attrList = Arrays.asList(
            android.R.attr.windowBackground,
            android.R.attr.statusBarColor,
            android.R.attr.windowLightStatusBar,
            android.R.attr.navigationBarColor,
            android.R.attr.windowLightNavigationBar
    );
    /**
     * Inverse of attrList, from attribute id to its index; for example, statusBarColor maps to 1.
     * It is built once at class load, and a duplicate id in attrList would make toMap throw.
     */
    private static final Map<Integer, Integer> attrIndexMap = IntStream.range(0, attrList.size())
               .boxed()
               .map(integer -> new Pair<>(attrList.get(integer), integer))
               .collect(Collectors.toMap(pair -> pair.first, pair -> pair.second));

    /**
     * Applies system theme to window background, status bar color, etc.
     */
    public static void applyWindowTheme(Activity activity) {
        try {
            // Flags 0 request no extra metadata; a missing component is only logged, and the
            // window is left unchanged.
            ActivityInfo info = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0);
            applyWindowTheme(activity.getWindow(), info.getThemeResource());
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Failed to apply window theme", e);
        }
    }

    /**
     * Applies system theme to window background, status bar color, etc.
     */
    public static void applyWindowTheme(Window window, @StyleRes int themeResId) {
        // Holds the values the style resource defines for the five attributes, indexed in attrList
        // order.
        final TypedArray array = window.getContext()
                .getTheme()
                .obtainStyledAttributes(themeResId,
                        attrList.stream().mapToInt(Integer::intValue).toArray());

        ifAttrValueExists(array,
                android.R.attr.windowBackground,
                (typedArray, index) -> typedArray.getResourceId(index, 0),
                window::setBackgroundDrawableResource
        );

        ifAttrValueExists(array,
                android.R.attr.statusBarColor,
                (typedArray, index) -> typedArray.getColor(index, 0),
                window::setStatusBarColor
        );

        // Read-modify-write of the decor view's flags: only the light-status-bar bit is set or
        // cleared, so other system UI flags already set are kept. For example, flags 0 with
        // enabled true become SYSTEM_UI_FLAG_LIGHT_STATUS_BAR alone.
        ifAttrValueExists(array,
                android.R.attr.windowLightStatusBar,
                (typedArray, index) -> typedArray.getBoolean(index, false),
                (enabled) -> {
                    View decorView = window.getDecorView();
                    int systemUiVisibility = decorView.getSystemUiVisibility();
                    if (enabled) {
                        systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                    } else {
                        systemUiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                    }
                    decorView.setSystemUiVisibility(systemUiVisibility);
                }
        );

        ifAttrValueExists(array,
                android.R.attr.navigationBarColor,
                (typedArray, index) -> typedArray.getColor(index, 0),
                window::setNavigationBarColor
        );

        // Same pattern as the status bar, applied to the light-navigation-bar bit.
        ifAttrValueExists(array,
                android.R.attr.windowLightNavigationBar,
                (typedArray, index) -> typedArray.getBoolean(index, false),
                (enabled) -> {
                    View decorView = window.getDecorView();
                    int systemUiVisibility = decorView.getSystemUiVisibility();
                    if (enabled) {
                        systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                    } else {
                        systemUiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                    }
                    decorView.setSystemUiVisibility(systemUiVisibility);
                }
        );
        // Recycled once all five attributes are applied; the array must not be read after this.
        array.recycle();
    }

    /**
     * Applies one attribute only when the theme defines it, so an undefined attribute leaves the
     * window's current value. attrRes must be in attrList; otherwise get returns null and unboxing
     * it to int throws NullPointerException. Exceptions from the mapper or consumer are logged and
     * swallowed, so a failure on one attribute does not stop the later ones.
     */
    private static <ValueType> void ifAttrValueExists(TypedArray source,
                                      @AttrRes int attrRes,
                                      AttrValueMapper<ValueType> valueMapper,
                                      Consumer<ValueType> valueConsumer) {
        final int attrIndex = attrIndexMap.get(attrRes);
        if (source.hasValue(attrIndex)) {
            try {
                valueConsumer.accept(valueMapper.map(source, attrIndex));
            } catch (Exception e) {
                Log.e(TAG, "Failed to set attribute value", e);
            }
        }
    }

    /**
     * Extracts a typed value at an index, letting one helper serve colors, resource ids and
     * booleans.
     */
    private interface AttrValueMapper<T> {
        T map(TypedArray typedArray, int index);
    }
}
