/*
 * Callback reporting whether a data download succeeded or failed.
 */
package com.valretro.pdaunity.utils.impl;

public interface DownloadDataInterface {
    void downloadSuccess();
    void downloadFail();
}
