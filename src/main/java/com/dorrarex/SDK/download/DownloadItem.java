/*
 * Describes a file to fetch; DownloadRequest.fromItem copies these four values into a request.
 */
package com.dorrarex.SDK.download;

public interface DownloadItem {

    public String getUrl();
    public String getCacheKey();
    public String getPath();
    public String getFileName();
}
