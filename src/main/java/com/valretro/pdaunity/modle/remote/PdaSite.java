/*
 * Describes one site offered for reporting, with code, name, pinyin, two int markers and a checked
 * flag for selection lists. Values are stored and returned as given.
 */
package com.valretro.pdaunity.modle.remote;

import java.io.Serializable;

/**
 * 上报网点
 */
public class PdaSite implements Serializable {

    /**
     * 网点编号
     */
    private String orgCode;

    /**
     * 网点名称
     */
    private String orgName;

    /**
     * 网点拼音首字母
     */
    private String sitePinYin;

    /**
     * 网点标识
     */
    private int flag;


    /** 网点标识 */
    private int twoType;

    //是否选中
    private boolean checked = false;


    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getSitePinYin() {
        return sitePinYin;
    }

    public void setSitePinYin(String sitePinYin) {
        this.sitePinYin = sitePinYin;
    }

    /**
     * flag and twoType are ints that start at 0; nothing here gives their values a meaning.
     */
    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getTwoType() {
        return twoType;
    }

    public void setTwoType(int twoType) {
        this.twoType = twoType;
    }

    /**
     * The explicit false matches the default, so a new site starts unchecked.
     */
    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
