/*
 * Serializable record of one tray's status and movement data. It covers where the tray is and its
 * last move, the orgs chosen when it departs, its dispatch, marker, bag and waybill details, and
 * its type and material attributes. Every member is a plain getter or setter, except that two
 * setters feed one boolean flag. No method derives one field from another, so each code and name
 * pair must be set together by whoever fills the object.
 */
package com.valretro.pdaunity.model.tray;

import com.valretro.pdaunity.model.task.TaskTrayWaybill;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so adding, removing or retyping a field changes the
 * runtime-computed one, and earlier serialized copies then fail to read back. Serializing also
 * needs the element types of items and waybillNos to be Serializable.
 */
public class TrayInfoModel implements Serializable {

    /// <summary>
    /// 托盘号，用于检查在台状态加到台记录包括正式和模拟,必填
    /// </summary>
    private String trayNo;
    /// <summary>
    /// 2.在台，3.出台，12.丢失待登记，13.丢失已登记,4。无记录
    /// </summary>
    private int state;
    /// <summary>
    /// 2，3 托盘所在部门编码
    /// </summary>
    private String orgCode;
    /// <summary>
    /// 2，3 托盘所在部门名称
    /// </summary>
    private String orgName;
    /// <summary>
    /// 2，3 托盘当前所在部门编码
    /// </summary>
    private String currentOrgCode;
    /// <summary>
    /// 2,3 托盘当前所在部门名称
    /// </summary>
    private String currentOrgName;
    /// <summary>
    /// 2，3 最近一次加到台(2)或者出台(3)的时间
    /// </summary>
    private String currentGmtCreate;
    /// <summary>
    /// 2，出入台依据, Inside 到台，Out 出台,//移动标识，Inside.入库、Outside.出库、Transfer.移库、TrayOver.异常托盘出库
    /// </summary>
    private String actionType;
    //------------------------------------------在其状态返回企业没有到台信息------------------------------------//
    /// <summary>
    /// 3,设置托盘实际出台部门,用于出台扫描，必填
    /// </summary>
    private String setOrgCode;

    /// <summary>
    /// 设置托盘实际出台部门名称
    /// </summary>
    private String setOrgName;

    /// <summary>
    /// 到/出台部门,必填 默认托盘到出台部门和扫码相同
    /// </summary>
    private String unpackOrgCode;
    /// <summary>
    /// 到/出台部门名称 默认扫码部门 真实名称
    /// </summary>
    private String unpackOrgName;
    /// <summary>
    /// 出台模拟时下一部门编码
    /// </summary>
    private String nextOrgCode;
    /// <summary>
    /// 出台模拟时下一部门名称
    /// </summary>
    private String nextOrgName;
    //------------------------------------------出台业务增加返回字段------------------------------------//
    /// <summary>
    /// 调度单编号，为空时为普通托盘
    /// </summary>
    private String dispatchNo;
    /// <summary>
    /// 装车司机提交信息
    /// </summary>
    private String scanData;
    /// <summary>
    /// 出台时当前部门中所指下一部门编码（以前）
    /// </summary>
    private String curNextOrgCode;
    /// <summary>
    /// 出台时当前部门中所指下一部门名称（以前）
    /// </summary>
    private String curNextOrgName;

    //------------------------------------------实载状态返回值相关信息------------------------------------//
    /**
     * 实载外标字段
     */
    private String realNumberName;
    /**
     * 扫描外标之后展示的字段
     */
    private String scanNumberName;

    private boolean isFlag;

    //------------------------------ 托盘闭环状态存放的字段-------------------------------- //
    /**
     *
     * 实载外标 存放实载外标的CODE
     */
    private String realNumberCode;
    /**
     *
     * 扫描外标 存放实载外标的CODE
     */
    private String scanNumberCode;
    /**
     * 集包大袋号 也就是扫描的二维码
     */
    private String balconyNo;

    /**
     * 详情
     */
    private List<TaskTrayWaybill> items;

    //------------------------------托盘闭环时显示下一部门相关字段-----------------------------
    private String showNextOrgCode;
    private String showNextOrgName;

    /**
     * 托箱 1.一次性托盘,2.周转托盘,3.干线周转托箱,4.加密笼车,5.笼车
     */
    private String typeName;
    /**
     * 托箱 1.一次性托盘,2.周转托盘,3.干线周转托箱，4.加密笼车, 5.笼车
     */
    private String typeCode;
    /**
     * 供应商
     */
    private String supplierName;
    private int  traySpec;// 规格 1.1*1,2.1*1.2,3.1*1.4
    /**
     * 设备编号
     */
    private String equipCode;
    /**
     * 名称
     */
    private String materialName;
    /**
     * 编码
     */
    private String materialCode;
    /**
     * 终点部门编码
     */
    private String endOrgCode;

    /**
     * 终点部门名称
     */
    private String endOrgName;
    /**
     * 绑定类型 1，调度单号绑定 2，运单号绑定
     */
    private int bindType;

    private String gmtCreate;
    private int totalCount;

    public String getTrayNo() {
        return trayNo;
    }

    public void setTrayNo(String trayNo) {
        this.trayNo = trayNo;
    }

    /**
     * state is an int that starts at 0 when never set, which is a value outside the codes listed
     * on the field. setState keeps any int passed to it, with no range check.
     */
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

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

    public String getCurrentOrgCode() {
        return currentOrgCode;
    }

    public void setCurrentOrgCode(String currentOrgCode) {
        this.currentOrgCode = currentOrgCode;
    }

    public String getCurrentOrgName() {
        return currentOrgName;
    }

    public void setCurrentOrgName(String currentOrgName) {
        this.currentOrgName = currentOrgName;
    }

    /**
     * The last move time is kept as the string given, with no parsing. It is separate from
     * gmtCreate, so setting one leaves the other unchanged.
     */
    public String getCurrentGmtCreate() {
        return currentGmtCreate;
    }

    public void setCurrentGmtCreate(String currentGmtCreate) {
        this.currentGmtCreate = currentGmtCreate;
    }

    /**
     * actionType is free text. Nothing here checks it against the listed move words, so
     * differences in case or spelling pass through unchanged.
     */
    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    /**
     * Because the field itself is called setOrgCode, the bean accessors are getSetOrgCode and
     * setSetOrgCode, and the same holds for setOrgName. Renaming the field means renaming both
     * methods to keep the property name the same for accessor-based mappers.
     */
    public String getSetOrgCode() {
        return setOrgCode;
    }

    public void setSetOrgCode(String setOrgCode) {
        this.setOrgCode = setOrgCode;
    }

    public String getSetOrgName() {
        return setOrgName;
    }

    public void setSetOrgName(String setOrgName) {
        this.setOrgName = setOrgName;
    }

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

    /**
     * Three next-org pairs exist side by side: nextOrgCode/Name, curNextOrgCode/Name and
     * showNextOrgCode/Name. Each is stored independently, so updating one pair never changes the
     * others.
     */
    public String getNextOrgCode() {
        return nextOrgCode;
    }

    public void setNextOrgCode(String nextOrgCode) {
        this.nextOrgCode = nextOrgCode;
    }

    public String getNextOrgName() {
        return nextOrgName;
    }

    public void setNextOrgName(String nextOrgName) {
        this.nextOrgName = nextOrgName;
    }

    public String getTemperatureRangeCode() {
        return temperatureRangeCode;
    }

    public void setTemperatureRangeCode(String temperatureRangeCode) {
        this.temperatureRangeCode = temperatureRangeCode;
    }

    public String getTemperatureRangeName() {
        return temperatureRangeName;
    }

    public void setTemperatureRangeName(String temperatureRangeName) {
        this.temperatureRangeName = temperatureRangeName;
    }

    /**
     * Declaration order does not matter in Java, so these fields work the same as if they were
     * placed with the other fields.
     */
    private String temperatureRangeCode;
    private String temperatureRangeName;

    /**
     * waybillNos holds TrayWaybillInfo entries and items holds TaskTrayWaybill entries. The two
     * lists are stored separately and nothing keeps them in step. Both setters keep the caller's
     * list itself, not a copy.
     */
    private List<TrayWaybillInfo> waybillNos;

    public List<TrayWaybillInfo> getWaybillNos() {
        return waybillNos;
    }

    public void setWaybillNos(List<TrayWaybillInfo> waybillNos) {
        this.waybillNos = waybillNos;
    }

    public String getDispatchNo() {
        return dispatchNo;
    }

    public void setDispatchNo(String dispatchNo) {
        this.dispatchNo = dispatchNo;
    }

    /**
     * scanData is opaque text that is stored and returned unchanged; no method here parses it.
     */
    public String getScanData() {
        return scanData;
    }

    public void setScanData(String scanData) {
        this.scanData = scanData;
    }

    public String getCurNextOrgCode() {
        return curNextOrgCode;
    }

    public void setCurNextOrgCode(String curNextOrgCode) {
        this.curNextOrgCode = curNextOrgCode;
    }

    public String getCurNextOrgName() {
        return curNextOrgName;
    }

    public void setCurNextOrgName(String curNextOrgName) {
        this.curNextOrgName = curNextOrgName;
    }

    public String getRealNumberName() {
        return realNumberName;
    }

    public void setRealNumberName(String realNumberName) {
        this.realNumberName = realNumberName;
    }

    public String getScanNumberName() {
        return scanNumberName;
    }

    public void setScanNumberName(String scanNumberName) {
        this.scanNumberName = scanNumberName;
    }


    /**
     * The field is named isFlag, but a boolean getter isFlag() describes a property called flag by
     * bean rules. setFlag matches that name, while setIsFlag matches a property called isFlag.
     * Both setters write the same field, so whichever one a caller or mapper uses, isFlag() reads
     * the result, and it returns false if neither runs.
     */
    public boolean isFlag() {
        return isFlag;
    }
    public void setIsFlag(boolean flag) {
        isFlag = flag;
    }

    public void setFlag(boolean flag) {
        isFlag = flag;
    }

    /**
     * The marker codes pair with realNumberName and scanNumberName but are set separately, so
     * setting a name leaves its code unchanged.
     */
    public String getRealNumberCode() {
        return realNumberCode;
    }

    public void setRealNumberCode(String realNumberCode) {
        this.realNumberCode = realNumberCode;
    }

    public String getScanNumberCode() {
        return scanNumberCode;
    }

    public void setScanNumberCode(String scanNumberCode) {
        this.scanNumberCode = scanNumberCode;
    }

    public String getBalconyNo() {
        return balconyNo;
    }

    public void setBalconyNo(String balconyNo) {
        this.balconyNo = balconyNo;
    }

    public List<TaskTrayWaybill> getItems() {
        return items;
    }

    public void setItems(List<TaskTrayWaybill> items) {
        this.items = items;
    }

    public String getShowNextOrgCode() {
        return showNextOrgCode;
    }

    public void setShowNextOrgCode(String showNextOrgCode) {
        this.showNextOrgCode = showNextOrgCode;
    }

    public String getShowNextOrgName() {
        return showNextOrgName;
    }

    public void setShowNextOrgName(String showNextOrgName) {
        this.showNextOrgName = showNextOrgName;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    /**
     * typeCode is a String while traySpec and bindType are ints, so type codes compare as text;
     * for example, "1" and "01" differ.
     */
    public String getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }

    /**
     * traySpec is an int kept as set. It returns 0 when never set, which is not one of the listed
     * spec codes.
     */
    public int getTraySpec() {
        return traySpec;
    }

    public void setTraySpec(int traySpec) {
        this.traySpec = traySpec;
    }

    public String getEquipCode() {
        return equipCode;
    }

    public void setEquipCode(String equipCode) {
        this.equipCode = equipCode;
    }

    public String getMaterialName() {
        return materialName;
    }

    public void setMaterialName(String materialName) {
        this.materialName = materialName;
    }

    public String getMaterialCode() {
        return materialCode;
    }

    public void setMaterialCode(String materialCode) {
        this.materialCode = materialCode;
    }

    public String getEndOrgCode() {
        return endOrgCode;
    }

    public void setEndOrgCode(String endOrgCode) {
        this.endOrgCode = endOrgCode;
    }

    public String getEndOrgName() {
        return endOrgName;
    }

    public void setEndOrgName(String endOrgName) {
        this.endOrgName = endOrgName;
    }

    /**
     * bindType starts at 0, outside the two listed binding kinds, until setBindType runs, and no
     * check rejects other values.
     */
    public int getBindType() {
        return bindType;
    }

    public void setBindType(int bindType) {
        this.bindType = bindType;
    }

    public String getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(String gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    /**
     * totalCount is a separate int and is not computed from items or waybillNos, so it can differ
     * from either list's size.
     */
    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
