/*
 * Return-document combinations, each joining a code string, a Chinese label and a tmsCode string;
 * tmsCode does not follow declaration order, for example PAPER_ELEC maps to "3" while ELEC_PAPER
 * maps to "2".
 */
package com.valretro.pdaunity.model.enums;

public enum ReturnType {

    RETURN_TYPE_PAPER_PAPER("PAPER_PAPER","纸质/纸质","1"),
    RETURN_TYPE_PAPER_ELEC("PAPER_ELEC","纸质/电子","3"),
    RETURN_TYPE_ELEC_ELEC("ELEC_ELEC","电子/电子","4"),
    RETURN_TYPE_ELEC_PAPER("ELEC_PAPER","电子/纸质","2");


    private String code;
    private String name;
    private String tmsCode;

    private ReturnType(String code, String name,String tmsCode) {
        this.code = code;
        this.name = name;
        this.tmsCode = tmsCode;
    }

    public String getCode() {
        return code;
    }

    /**
     * Each enum constant exists once per run, so any setter here changes the value every user of
     * that constant sees from then on.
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
