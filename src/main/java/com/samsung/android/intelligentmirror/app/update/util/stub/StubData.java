/*
 * Holds one update-server reply, which StubHelper.getStubData parses with Gson from JSON whose
 * keys match the field names. The fields are private and have no setters, so Gson fills them by
 * reflection. The three predicates compare resultCode with the RESULT_ constants.
 */
package com.samsung.android.intelligentmirror.app.update.util.stub;

/**
 * The update server's answer for one package.
 */
public class StubData {
    public static final int RESULT_APP_NOT_FOUND = 0;
    public static final int RESULT_UPDATE_NOT_NECESSARY = 1;
    public static final int RESULT_UPDATE_AVAILABLE = 2;
    public static final int RESULT_DOWNLOAD_AVAILABLE = 3;

    /**
     * Stays 0, which equals RESULT_APP_NOT_FOUND, when the JSON has no resultCode, so then all
     * three predicates below answer false.
     */
    private int resultCode;
    private String appId;
    private String versionCode;
    private String versionName;
    private String productId;
    private String productName;
    private String contentSize;

    public int getResultCode() {
        return resultCode;
    }

    public boolean isUpdateNotNecessary() {
        return resultCode == RESULT_UPDATE_NOT_NECESSARY;
    }

    public boolean isUpdateAvailable() {
        return resultCode == RESULT_UPDATE_AVAILABLE;
    }

    public boolean isDownloadAvailable() {
        return resultCode == RESULT_DOWNLOAD_AVAILABLE;
    }

    public String getAppId() {
        return appId;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getContentSize() {
        return contentSize;
    }
}
