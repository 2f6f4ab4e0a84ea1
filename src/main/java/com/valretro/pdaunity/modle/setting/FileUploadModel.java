/*
 * Holds one row of a file-upload list: a date, a name, a selected flag and a selection number. The
 * row is filled either all at once through the four-argument constructor or field by field through
 * setters after the empty constructor.
 */
package com.valretro.pdaunity.modle.setting;

public class FileUploadModel {
    private String FileUploadDate;
    private String FileUploadName;
    private boolean FileUploadSelect;
    private int FileUploadSelectNum;



    public FileUploadModel(String fileUploadDate,
                           String fileUploadName,
                           boolean fileUploadSelect,
                           int fileUploadSelectNum) {
        FileUploadDate = fileUploadDate;
        FileUploadName = fileUploadName;
        FileUploadSelect = fileUploadSelect;
        FileUploadSelectNum = fileUploadSelectNum;
    }

    /**
     * Leaves date and name null, the flag false and the number 0 until setters run.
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
     * This boolean getter uses the get prefix rather than is, and the fields start upper-case, so
     * accessor and field names differ in case.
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
