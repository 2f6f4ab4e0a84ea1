/*
 * Print-ready view of a bag: status and type are held as display strings and all dates as
 * preformatted text, with no parsing, so values stay exactly as set. Besides the text fields it
 * holds an int piece count and a selection flag; every member is a plain getter and setter pair.
 */
package com.valretro.pdaunity.model.packet;

import java.io.Serializable;

public class PacketBagPrint implements Serializable {
    //目的站点
    private String nextOrgName;
    /**
     * Unlike PacketBagModel, only organisation names are kept here, not their codes.
     */
    private String dispOrgName;
    //路由码名称
    private String routeName;
    //路由码
    private String routeCode;
    //温度代码
    private String temperatureRangeCode;
    //温度范围
    private String temperatureRangeName;
    //袋号
    private String bagNo;
    //袋类型
    private String bagTypeStr;
    //袋状态
    private String bagStatusStr;
    //创建人名称
    private String creator;
    //创建站点
    private String createdOrgName;
    //创建时间
    private String gmtCreate;
    //制单件数
    private int piece;
    //打印日期
    private String printTime;
    //封装开始时间
    private String setStartTime;
    //封装人
    private String setByName;
    //封装站点
    private String setOrgName;
    //封装结束时间
    private String setEndTime;
    //终端站点
    private String unpackOrgName;
    //拆包人名
    private String unpackByName;
    //拆包日期
    private String unpackTime;
    //选中状态
    private boolean selectStatus;

    public String getBagNo() {
        return bagNo;
    }

    public void setBagNo(String bagNo) {
        this.bagNo = bagNo;
    }

    public String getNextOrgName() {
        return nextOrgName;
    }

    public void setNextOrgName(String nextOrgName) {
        this.nextOrgName = nextOrgName;
    }

    public String getDispOrgName() {
        return dispOrgName;
    }

    public void setDispOrgName(String dispOrgName) {
        this.dispOrgName = dispOrgName;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public String getRouteCode() {
        return routeCode;
    }

    public void setRouteCode(String routeCode) {
        this.routeCode = routeCode;
    }

    public String getTemperatureRangeName() {
        return temperatureRangeName;
    }

    public void setTemperatureRangeName(String temperatureRangeName) {
        this.temperatureRangeName = temperatureRangeName;
    }

    /**
     * Text form of the status, where PacketBagModel holds an int; this class does no mapping
     * between the two.
     */
    public String getBagStatusStr() {
        return bagStatusStr;
    }

    public void setBagStatusStr(String bagStatusStr) {
        this.bagStatusStr = bagStatusStr;
    }

    public String getBagTypeStr() {
        return bagTypeStr;
    }

    public void setBagTypeStr(String bagTypeStr) {
        this.bagTypeStr = bagTypeStr;
    }

    public String getCreatedOrgName() {
        return createdOrgName;
    }

    public void setCreatedOrgName(String createdOrgName) {
        this.createdOrgName = createdOrgName;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    /**
     * Creation time is stored as a String, so its format and time zone are whatever the setter was
     * given.
     */
    public String getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(String gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    /**
     * Piece count is an int that defaults to 0 when never set; nothing here ties it to a list of
     * items.
     */
    public int getPiece() {
        return piece;
    }

    public void setPiece(int piece) {
        this.piece = piece;
    }

    /**
     * Start and end of the set step are two independent strings; no check orders them.
     */
    public String getSetStartTime() {
        return setStartTime;
    }

    public void setSetStartTime(String setStartTime) {
        this.setStartTime = setStartTime;
    }

    public String getSetByName() {
        return setByName;
    }

    public void setSetByName(String setByName) {
        this.setByName = setByName;
    }

    public String getSetOrgName() {
        return setOrgName;
    }

    public void setSetOrgName(String setOrgName) {
        this.setOrgName = setOrgName;
    }

    public String getSetEndTime() {
        return setEndTime;
    }

    public void setSetEndTime(String setEndTime) {
        this.setEndTime = setEndTime;
    }

    /**
     * The unpack organisation, person and time all default to null and are set one by one.
     */
    public String getUnpackOrgName() {
        return unpackOrgName;
    }

    public void setUnpackOrgName(String unpackOrgName) {
        this.unpackOrgName = unpackOrgName;
    }

    public String getUnpackByName() {
        return unpackByName;
    }

    public void setUnpackByName(String unpackByName) {
        this.unpackByName = unpackByName;
    }

    public String getUnpackTime() {
        return unpackTime;
    }

    public void setUnpackTime(String unpackTime) {
        this.unpackTime = unpackTime;
    }

    /**
     * Print time is text like the other dates and is not filled in by this class.
     */
    public String getPrintTime() {
        return printTime;
    }

    public void setPrintTime(String printTime) {
        this.printTime = printTime;
    }

    /**
     * A get-prefixed boolean accessor; JavaBeans introspection still reads it as the property
     * selectStatus, default false.
     */
    public boolean getSelectStatus() {
        return selectStatus;
    }

    public void setSelectStatus(boolean selectStatus) {
        this.selectStatus = selectStatus;
    }

    /**
     * The code accessor sits apart from temperatureRangeName; the two are set separately and
     * nothing keeps them consistent.
     */
    public String getTemperatureRangeCode() {
        return temperatureRangeCode;
    }

    public void setTemperatureRangeCode(String temperatureRangeCode) {
        this.temperatureRangeCode = temperatureRangeCode;
    }
}
