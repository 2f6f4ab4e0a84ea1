/*
 * Pairs a seal number with a SealCheck result and exposes that result's name as the check result
 * text.
 */
package com.valretro.pdaunity.model.center;

import com.valretro.pdaunity.model.enums.SealCheck;

import java.io.Serializable;

public class SealCheckModel implements Serializable {

    private String sealNo;//封签号
    private SealCheck resultEnum;
    private String checkResult;//对比结果

    public String getSealNo() {
        return sealNo;
    }

    public void setSealNo(String sealNo) {
        this.sealNo = sealNo;
    }

    public SealCheck getResultEnum() {
        return resultEnum;
    }

    public void setResultEnum(SealCheck resultEnum) {
        this.resultEnum = resultEnum;
        // Runs after the field is assigned; a null result throws NullPointerException here.
        setCheckResult(resultEnum.getName());
    }

    public String getCheckResult() {
        // Reads the name from resultEnum rather than from the checkResult field.
        return resultEnum.getName();
    }

    public void setCheckResult(String checkResult) {
        this.checkResult = checkResult;
    }
}
