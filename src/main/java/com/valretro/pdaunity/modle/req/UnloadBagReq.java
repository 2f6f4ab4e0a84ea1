/*
 * Extends BagReq with unpacking details: the unpacking organization's code and name, the
 * unpacker's name and the unpack time as a string.
 */
package com.valretro.pdaunity.modle.req;

public class UnloadBagReq extends BagReq {

    private String unpackOrgCode;
    private String unpackOrgName;
    /**
     * The accessors keep the capital P, so the bean property is unPackByName, in a different case
     * from the other unpack fields.
     */
    private String unPackByName;
    /**
     * Unpack time is a plain string with no format check.
     */
    private String unpackTime;

    public String getUnpackOrgCode() {
        return unpackOrgCode;
    }

    public void setUnpackOrgCode(String unpackOrgCode) {
        this.unpackOrgCode = unpackOrgCode;
    }

    public String getUnpackOrgName() {
        return unpackOrgName;
    }

    public void setUnpackOrgName(String unpackOrgName) {
        this.unpackOrgName = unpackOrgName;
    }

    public String getUnPackByName() {
        return unPackByName;
    }

    public void setUnPackByName(String unPackByName) {
        this.unPackByName = unPackByName;
    }

    public String getUnpackTime() {
        return unpackTime;
    }

    public void setUnpackTime(String unpackTime) {
        this.unpackTime = unpackTime;
    }
}
