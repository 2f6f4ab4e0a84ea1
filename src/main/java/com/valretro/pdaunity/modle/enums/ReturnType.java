/*
 * Enumerates four return-slip combinations, each with a code, a Chinese label and a tmsCode
 * string.
 */
package com.valretro.pdaunity.modle.enums;

public enum ReturnType {
    RETURN_TYPE_PAPER_PAPER("PAPER_PAPER","纸质/纸质","1"),RETURN_TYPE_PAPER_ELEC("PAPER_ELEC","纸质/电子","3"),RETURN_TYPE_ELEC_ELEC("ELEC_ELEC","电子/电子","4"),RETURN_TYPE_ELEC_PAPER("ELEC_PAPER","电子/纸质","2");
    private String code;
    private String name;
    /**
     * Not in declaration order: RETURN_TYPE_ELEC_PAPER is the fourth constant but has tmsCode "2",
     * so ordinal() cannot stand in for it.
     */
    private String tmsCode;

    ReturnType(String code, String name, String tmsCode) {
        this.code = code;
        this.name = name;
        this.tmsCode = tmsCode;
    }

    public String getCode() {
        return code;
    }

    /**
     * Each constant is one shared instance, so any setter call changes the value every user of
     * that constant sees for the rest of the run.
     */
    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTmsCode() {
        return tmsCode;
    }

    public void setTmsCode(String tmsCode) {
        this.tmsCode = tmsCode;
    }
}
