/*
 * Declares the response() hook that DownloadFileAsync runs after its download.
 */
package com.calronex.util;

public interface CallBack {
    public void response();
}
