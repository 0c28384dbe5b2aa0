package com.dorrarex.SDK.download;

/**
 * Options of a download, handed on to its tracker.
 */
public class DownloadConfig {
}
