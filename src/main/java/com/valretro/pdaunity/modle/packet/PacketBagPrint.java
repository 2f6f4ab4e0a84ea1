/*
 * Holds one bag's details in display form for a list or printout: names, route, temperature,
 * creation, packing and unpacking details, a print time, a piece count and a selection flag. All
 * times and the type and status labels are kept as ready strings, so nothing here parses, formats
 * or maps codes to text. Each field has a getter and setter that store and return the value as
 * given. A list can toggle the selection flag without touching the other fields.
 */
package com.valretro.pdaunity.modle.packet;

import java.io.Serializable;

public class PacketBagPrint implements Serializable {

    //袋号
    private String bagNo;
    //下一站网点名称
    private String nextOrgName;
    //出货网点名称
    private String dispOrgName;
    //线路名称
    private String routeName;
    //线路代码
    private String routeCode;
    //温度名称
    private String temperatureRangeName;
    //是否选择
    private boolean selectStatus;
    //袋类型名称
    private String bagTypeStr;
    //袋状态名称
    private String  bagStatusStr;
    //创建集包机构
    private String createdOrgName;
    //创建人
    private String creator;
    //创建时间
    private String gmtCreate;
    //集包数量
    private int piece;
    //集包开始时间
    private String setStartTime;
    //集包人
    private String setByName;
    //集包网点
    private String setOrgName;
    //集包结束时间
    private String setEndTime;
    //拆包网点名称
    private String unpackOrgName;
    //拆包人
    private String unpackByName;
    //拆包时间
    private String unpackTime;
    //打印时间
    private String printTime;
    //温度代码
    private String temperatureRangeCode;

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
     * The status and type labels arrive as text. Unlike the int codes in PacketBagModel, no code
     * value is kept here, so this record cannot recover the code behind a label.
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

    public String getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(String gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    /**
     * The piece count is a plain int starting at 0; nothing ties it to a list of waybills, since
     * this record holds none.
     */
    public int getPiece() {
        return piece;
    }

    public void setPiece(int piece) {
        this.piece = piece;
    }

    /**
     * The packing start and end times are separate strings with no ordering check, so an end
     * before the start is stored as given.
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
     * The print time is stored as the caller's string; this class does not stamp it when printing.
     */
    public String getPrintTime() {
        return printTime;
    }

    public void setPrintTime(String printTime) {
        this.printTime = printTime;
    }

    /**
     * The boolean is read through getSelectStatus, not isSelectStatus; the flag starts false until
     * set.
     */
    public boolean getSelectStatus() {
        return selectStatus;
    }

    public void setSelectStatus(boolean selectStatus) {
        this.selectStatus = selectStatus;
    }

    /**
     * The temperature code is kept next to temperatureRangeName, but nothing links them; setting
     * one leaves the other as it was.
     */
    public String getTemperatureRangeCode() {
        return temperatureRangeCode;
    }

    public void setTemperatureRangeCode(String temperatureRangeCode) {
        this.temperatureRangeCode = temperatureRangeCode;
    }
}
