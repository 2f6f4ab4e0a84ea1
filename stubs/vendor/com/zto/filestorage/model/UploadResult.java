// Stand-in for the ZTO file-storage SDK class com.zto.filestorage.model.UploadResult (Gson model of
// the "result" of an upload answer).
package com.zto.filestorage.model;

public class UploadResult {

    /**
     * Name under which the storage keeps the file
     */
    public String fileName;
}
