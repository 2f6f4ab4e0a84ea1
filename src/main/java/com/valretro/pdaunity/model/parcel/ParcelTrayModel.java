/*
 * Serializable state of one tray: identity and state, several organisation code and name pairs,
 * temperature range, counts and lists of waybill and sub-waybill numbers, TaskTrayWaybill items,
 * scan and dispatch data, and binding and material details. Every member is a plain field with a
 * getter and setter, and no method derives, validates or cross-checks values, so callers must keep
 * related fields such as a list and its count in step.
 */
package com.valretro.pdaunity.model.parcel;

import com.valretro.pdaunity.model.task.TaskTrayWaybill;

import java.io.Serializable;
import java.util.List;

public class ParcelTrayModel implements Serializable {

    /**
     * Tray number string, null until set; nothing here checks its format.
     */
    private String trayNo;
    /**
     * State is a raw int code; an unset tray reads 0.
     */
    private int state;
    private String orgCode;
    private String orgName;
    private String currentOrgCode;
    private String currentOrgName;
    /**
     * currentGmtCreate and gmtCreate are separate strings with no link; the gmtCreate accessors
     * sit at the end of the class.
     */
    private String currentGmtCreate;
    private String gmtCreate;
    /**
     * Held as free text; no set of allowed values is enforced here.
     */
    private String actionType;//操作类型
    private String setOrgCode;
    private String setOrgName;
    private String unpackOrgCode;
    private String unpackOrgName;
    /**
     * nextOrgCode is one of four destination pairs, next, curNext, showNext and end; each is set
     * on its own and none is derived from another.
     */
    private String nextOrgCode;//下一目的站
    private String nextOrgName;
    private String temperatureRangeCode;
    private String temperatureRangeName;
    /**
     * Defaults to false; the accessors are isSelect and setSelect, giving the bean property name
     * select.
     */
    private boolean select;//是否选中,true選中，false未選
    /**
     * Counts are stored, not computed: setting waybillNos to three numbers leaves waybillNoCount
     * at 0 until setWaybillNoCount(3) is called.
     */
    private int waybillNoCount;
    private List<String> waybillNos;
    /**
     * The sub-waybill list and subWaybillNoCount follow the same rule: the count is kept apart and
     * must be set alongside the list.
     */
    private List<String> subWaybillNos;
    private int subWaybillNoCount;
    /**
     * Null until set; the setter keeps the caller's list reference, as do the other list setters.
     */
    private List<TaskTrayWaybill> items;
    private String dispatchNo;//派单编码
    private String scanData;
    private String curNextOrgCode;//当前车次的目的站编码
    private String curNextOrgName;//当前车次的目的站
    /**
     * The scanNumber and realNumber pairs are stored side by side; nothing here compares them or
     * flags a mismatch.
     */
    private String scanNumberCode;
    private String scanNumberName;
    private String realNumberCode;
    private String realNumberName;
    /**
     * The accessors are isFlag() and setFlag(), so JavaBeans introspection names the property
     * flag, not isFlag; code that maps by field name sees isFlag instead.
     */
    private boolean isFlag;//是否按车次扫描
    private String balconyNo;//阳台
    private String showNextOrgCode;
    private String showNextOrgName;
    private String endOrgCode;//终点站
    private String endOrgName;//终点站
    /**
     * bindType and traySpec are raw int codes defaulting to 0 when unset.
     */
    private int bindType;//绑定类型
    private String typeCode;
    private String typeName;
    private String supplierName;//供应商
    private int traySpec;//航空箱、框体类型
    private String equipCode;//配载件对应配载编码
    /**
     * Material code and name are set independently; this class does not look one up from the
     * other.
     */
    private String materialCode;//托盘绑定器皿物资编码
    private String materialName;//托盘绑定器皿物资名称

    /**
     * Getter and setter for the stored count; it is not recomputed from waybillNos.
     */
    public int getWaybillNoCount() {
        return waybillNoCount;
    }

    public void setWaybillNoCount(int waybillNoCount) {
        this.waybillNoCount = waybillNoCount;
    }

    public List<String> getSubWaybillNos() {
        return subWaybillNos;
    }

    public void setSubWaybillNos(List<String> subWaybillNos) {
        this.subWaybillNos = subWaybillNos;
    }

    public int getSubWaybillNoCount() {
        return subWaybillNoCount;
    }

    public void setSubWaybillNoCount(int subWaybillNoCount) {
        this.subWaybillNoCount = subWaybillNoCount;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getTrayNo() {
        return trayNo;
    }

    public void setTrayNo(String trayNo) {
        this.trayNo = trayNo;
    }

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

    public String getCurrentGmtCreate() {
        return currentGmtCreate;
    }

    public void setCurrentGmtCreate(String currentGmtCreate) {
        this.currentGmtCreate = currentGmtCreate;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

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
     * Returns the stored list reference itself, so a caller that changes it also changes this
     * tray's list.
     */
    public List<String> getWaybillNos() {
        return waybillNos;
    }

    public void setWaybillNos(List<String> waybillNos) {
        this.waybillNos = waybillNos;
    }

    /**
     * Same reference semantics as getWaybillNos: the returned list is the one held in the field.
     */
    public List<TaskTrayWaybill> getItems() {
        return items;
    }

    public void setItems(List<TaskTrayWaybill> items) {
        this.items = items;
    }

    public String getDispatchNo() {
        return dispatchNo;
    }

    public void setDispatchNo(String dispatchNo) {
        this.dispatchNo = dispatchNo;
    }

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

    public String getRealNumberCode() {
        return realNumberCode;
    }

    public void setRealNumberCode(String realNumberCode) {
        this.realNumberCode = realNumberCode;
    }

    public String getScanNumberName() {
        return scanNumberName;
    }

    public void setScanNumberName(String scanNumberName) {
        this.scanNumberName = scanNumberName;
    }

    public String getScanNumberCode() {
        return scanNumberCode;
    }

    public void setScanNumberCode(String scanNumberCode) {
        this.scanNumberCode = scanNumberCode;
    }

    /**
     * Returns false unless setFlag(true) was called.
     */
    public boolean isFlag() {
        return isFlag;
    }

    /**
     * Assigns the field directly; the parameter is named flag, so no this qualifier is needed.
     */
    public void setFlag(boolean flag) {
        isFlag = flag;
    }

    public String getBalconyNo() {
        return balconyNo;
    }

    public void setBalconyNo(String balconyNo) {
        this.balconyNo = balconyNo;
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

    public int getBindType() {
        return bindType;
    }

    /**
     * Single-line setters like this one store the value as given, with no range check on the int
     * code.
     */
    public void setBindType(int bindType){this.bindType = bindType;}

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName){this.typeName = typeName;}

    public String getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(String typeCode){this.typeCode = typeCode;}

    public String getSupplierName() {
        return supplierName;
    }

    public void setSupplierName(String supplierName){this.supplierName = supplierName;}

    public int getTraySpec() {
        return traySpec;
    }

    /**
     * Any int is accepted for traySpec, including 0, which is also the unset default.
     */
    public void setTraySpec(int traySpec){this.traySpec = traySpec;}

    public String getEquipCode() {
        return equipCode;
    }

    public void setEquipCode(String equipCode){this.equipCode = equipCode;}

    public String getMaterialName(){
        return materialName;
    }

    public void setMaterialName(String materialName){
        this.materialName = materialName;
    }

    public String getMaterialCode(){
        return materialCode;
    }

    public void setMaterialCode(String materialCode){
        this.materialCode = materialCode;
    }

    /**
     * Last accessor pair in the class, for the gmtCreate field declared near the top; it holds
     * text, not a parsed date.
     */
    public String getGmtCreate(){
        return gmtCreate;
    }

    public void setGmtCreate(String gmtCreate){
        this.gmtCreate = gmtCreate;
    }
}
