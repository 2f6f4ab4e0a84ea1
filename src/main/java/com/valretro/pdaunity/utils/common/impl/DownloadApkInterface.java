/*
 * Callback contract for reporting APK download progress and its state changes.
 */
package com.valretro.pdaunity.utils.common.impl;

/**
 * 下载Apk回调函数
 */
public interface DownloadApkInterface {
    /**
     * Receives the current download position as a float.
     */
    void downloadProgress(float currentPosition);
    void downloadRunning();
    void downloadPause();
    void downloadSuccess();
    void downloadFail();
    void downloadDelay();
}
