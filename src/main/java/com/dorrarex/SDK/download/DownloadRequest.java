/*
 * Holds one download's source URL, target path, file name, ad type and cache key in final fields.
 * DownloadTask reads the URL and the path, and writes first to the path with a .temp suffix.
 */
package com.dorrarex.SDK.download;

import com.dorrarex.SDK.AdFileType;

public class DownloadRequest {

    private final String url;
    private final String cacheKey;
    private final String path;
    private final String fileName;
    private final AdFileType adType;

    /**
     * Parameter order differs from field order: cacheKey comes last, after adType.
     */
    public DownloadRequest(String url, String path, String fileName,AdFileType adType, String cacheKey) {
        this.adType = adType;
        this.path = path;
        this.url = url;
        this.fileName = fileName;
        this.cacheKey = cacheKey;
    }

    public static DownloadRequest fromItem(AdFileType adType, DownloadItem item) {
        return new DownloadRequest(item.getUrl(), item.getPath(), item.getFileName(), adType, item.getCacheKey());
    }

    public String getUrl() {
        return this.url;
    }

    public String getPath() {
        return this.path;
    }

    public AdFileType getAdType() { return this.adType; }
}
