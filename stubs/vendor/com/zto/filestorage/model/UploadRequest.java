// Stand-in for the ZTO file-storage SDK class com.zto.filestorage.model.UploadRequest: one file to
// upload.
package com.zto.filestorage.model;

import java.io.File;

public class UploadRequest {

    public final File file;
    public final String token;
    /**
     * Ask the storage to answer with the stored file name (UploadResult.fileName)
     */
    public boolean returnServerFileName;

    public UploadRequest(File file, String token) {
        this.file = file;
        this.token = token;
    }
}
