// Stand-in for the ZTO file-storage SDK interface com.zto.filestorage.http.FileUploadCallback:
// result of HttpRepository.uploadFile, called on the main thread.
package com.zto.filestorage.http;

public interface FileUploadCallback<T> {

    void onSuccess(T response);

    void onFailure(Throwable error);

    /**
     * @param written bytes of the file sent so far
     * @param total   size of the file
     */
    void onProgressChange(long written, long total);
}
