package com.samsung.android.intelligentmirror.util.mvp.util;

/*
Json object cache helper
 */
public class JsonCacheHelper {
}
