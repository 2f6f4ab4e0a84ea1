/*
 * Unpacking request that extends BagReq with the site code and name, the operator's name and the
 * unpack time, all as strings.
 */
package com.valretro.pdaunity.model.req;

public class UnloadBagReq extends BagReq {
    private String unpackOrgCode;//	网点代码
    private String unpackOrgName;//	网点名称
    /**
     * Only the operator's name is carried here; no operator code field sits beside it.
     */
    private String unPackByName;//	操作人名称
    /**
     * The time is a String, so its format is whatever the caller supplies; nothing here parses it.
     */
    private String unpackTime;//	拆包时间

    public  String getUnpackOrgCode() {
        return unpackOrgCode;
    }

    public void setUnpackOrgCode( String unpackOrgCode) {
        this.unpackOrgCode = unpackOrgCode;
    }

    public  String getUnpackOrgName() {
        return unpackOrgName;
    }

    public void setUnpackOrgName( String unpackOrgName) {
        this.unpackOrgName = unpackOrgName;
    }

    public  String getUnPackByName() {
        return unPackByName;
    }

    public void setUnPackByName( String unPackByName) {
        this.unPackByName = unPackByName;
    }

    public  String getUnpackTime() {
        return unpackTime;
    }

    public void setUnpackTime( String unpackTime) {
        this.unpackTime = unpackTime;
    }
}
