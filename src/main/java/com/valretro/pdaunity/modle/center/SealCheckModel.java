/*
 * Pairs a seal number with a SealCheck result and keeps a text label that follows the enum's name.
 */
package com.valretro.pdaunity.modle.center;

import com.valretro.pdaunity.modle.enums.SealCheck;

import java.io.Serializable;

public class SealCheckModel implements Serializable {

    private String sealNo;
    private SealCheck resultEnum;
    private String checkResult;

    public String getSealNo() {
        return sealNo;
    }

    public void setSealNo(String sealNo) {
        this.sealNo = sealNo;
    }

    public SealCheck getResultEnum() {
        return resultEnum;
    }

    /**
     * Setting the enum also copies its name into checkResult, so the stored text matches the enum
     * at the moment it is set.
     */
    public void setResultEnum(SealCheck resultEnum) {
        this.resultEnum = resultEnum;
        setCheckResult(resultEnum.getName());
    }

    public String getCheckResult() {
        // The label is derived from resultEnum when present; otherwise the stored checkResult is used.
        return resultEnum != null ? resultEnum.getName() : checkResult;
    }

    /**
     * Text stored here is what getCheckResult shows only while resultEnum is null; once an enum is
     * set, its name wins.
     */
    public void setCheckResult(String checkResult) {
        this.checkResult = checkResult;
    }
}
