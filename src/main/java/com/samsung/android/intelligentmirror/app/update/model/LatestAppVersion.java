/*
 * Extends AppVersion with a product id, product name, content size and the epoch-millisecond time
 * the value was fetched, which the repository checks to decide whether its cached copy is stale.
 */
package com.samsung.android.intelligentmirror.app.update.model;

import com.google.gson.Gson;

public class LatestAppVersion extends AppVersion {

    private final String productName;

    private final String productId;

    private final String contentSize;

    private final long fetchedTimestamp;



    public LatestAppVersion(String packageName, int versionCode, String versionName, String productId, String productName,
                            String contentSize, long fetchedTimestamp) {
        super(packageName, versionCode, versionName);
        this.productName = productName;
        this.productId = productId;
        this.contentSize = contentSize;
        this.fetchedTimestamp = fetchedTimestamp;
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

    public long getFetchedTimestamp() {
        return fetchedTimestamp;
    }

    @Override
    public String toJson() {
        // Serializing as the subclass writes the four added fields along with the three inherited
        // ones, and toString picks this up through the override.
        return new Gson().toJson(this, LatestAppVersion.class);
    }

    /**
     * Hides AppVersion.fromJson, so callers choose the result type by the class they name.
     */
    public static LatestAppVersion fromJson(String json) {
        return new Gson().fromJson(json, LatestAppVersion.class);
    }

}
