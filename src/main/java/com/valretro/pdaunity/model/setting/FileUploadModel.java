/*
 * Holds one file-upload entry: a date string, a name, a selected flag and a number. These can be
 * set all at once through the four-argument constructor or one by one through setters.
 */
package com.valretro.pdaunity.model.setting;

public class FileUploadModel {
    private String FileUploadDate;

    private String FileUploadName;

    private boolean FileUploadSelect;

    private int FileUploadSelectNum;

    /**
     * Arguments map in order to date, name, selected flag and number. The parameters differ from
     * the capitalized fields only in case, so no this. prefix is needed.
     */
    public FileUploadModel(String fileUploadDate, String fileUploadName, boolean fileUploadSelect, int fileUploadSelectNum) {
        FileUploadDate = fileUploadDate;
        FileUploadName = fileUploadName;
        FileUploadSelect = fileUploadSelect;
        FileUploadSelectNum = fileUploadSelectNum;
    }

    /**
     * Leaves both strings null, the flag false and the number 0.
     */
    public FileUploadModel() {
    }

    public String getFileUploadDate() {
        return FileUploadDate;
    }

    public void setFileUploadDate(String fileUploadDate) {
        FileUploadDate = fileUploadDate;
    }

    public String getFileUploadName() {
        return FileUploadName;
    }

    public void setFileUploadName(String fileUploadName) {
        FileUploadName = fileUploadName;
    }

    /**
     * Named with get rather than is even though it returns a boolean, so callers must use this
     * name.
     */
    public boolean getFileUploadSelect() {
        return FileUploadSelect;
    }

    public void setFileUploadSelect(boolean fileUploadSelect) {
        FileUploadSelect = fileUploadSelect;
    }

    public int getFileUploadSelectNum() {
        return FileUploadSelectNum;
    }

    public void setFileUploadSelectNum(int fileUploadSelectNum) {
        FileUploadSelectNum = fileUploadSelectNum;
    }
}
