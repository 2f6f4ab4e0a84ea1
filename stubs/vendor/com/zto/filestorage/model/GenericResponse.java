// Stand-in for the ZTO file-storage SDK class com.zto.filestorage.model.GenericResponse (Gson model
// of the storage's answer {"result": ...}).
package com.zto.filestorage.model;

public class GenericResponse<T> {

    public T result;
}
