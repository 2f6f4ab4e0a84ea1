/*
 * Serializable site entry with organization code and name, pinyin, two integer codes and a checked
 * flag. The int fields read 0 and checked reads false until set; no field is validated.
 */
package com.valretro.pdaunity.model.remote;

import java.io.Serializable;

public class PdaSite implements Serializable {

    private String orgCode;

    private String orgName;

    private String sitePinYin;

    private int flag;

    private int twoType;

    /**
     * The explicit false matches the Java default, so a freshly built site always starts unchecked
     * until setChecked is called.
     */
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

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
