/*
 * Describes one dispatch task shown during loading or outbound handling: route, totals, plate,
 * planned load and start time, seals, status and several per-screen flags. Fields added further
 * down the class add destination, photo, scan time, bag, balcony and stevedore data. The
 * pre-stowage flag can be read and written both as a boolean and as an int, and both forms share
 * one field. Everything else is stored as set.
 */
package com.valretro.pdaunity.modle.center;

import com.valretro.pdaunity.modle.req.ScanEmployee;

import java.io.Serializable;
import java.util.List;

public class DispatchInfoModel implements Serializable {
    private String dispatchNo;//派车单号
    private String lineName;//线路名称
    /**
     * Both counts are ints that read 0 when unset.
     */
    private int totalPiece;//总件数
    private int totalNum;//总票数
    private String licensePlate;//车牌号
    /**
     * Shared by the boolean accessors and the int accessors lower in the class.
     */
    private boolean preStowageFlag;//是否预配载；true：是；false：否
    private double planWeight;//配载重量
    private double planVolume;//配载方数
    private String planStartTime;//计划发车时间：yyyy-mm-dd hh24:mi:ss格式
    private List<String> sealNoList;//封签列表
    /**
     * Held as a string, so status checks must compare text codes such as "8".
     */
    private String taskStatus;//0:未发车 8:已发车 3: 已签收
    /**
     * A screen-side selection mark. It reads false until set.
     */
    private boolean select;//是否选中
    /**
     * Exposed through isHistory() and setHistory(boolean), so under bean naming its property is
     * "history", not "isHistory".
     */
    private boolean isHistory = false;//是否是缓存记录
    /**
     * An unset value reads 0, which matches neither listed type.
     */
    private int scanType;//理货类型  1-派车；2-提派出港
    private String currentOrgCode;

    public String getDispatchNo() {
        return dispatchNo;
    }

    public void setDispatchNo(String dispatchNo) {
        this.dispatchNo = dispatchNo;
    }

    public String getLineName() {
        return lineName;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }

    public int getTotalPiece() {
        return totalPiece;
    }

    public void setTotalPiece(int totalPiece) {
        this.totalPiece = totalPiece;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    public boolean isPreStowageFlag() {
        return preStowageFlag;
    }

    public void setPreStowageFlag(boolean preStowageFlag) {
        this.preStowageFlag = preStowageFlag;
    }

    public String getPlanStartTime() {
        return planStartTime;
    }

    public void setPlanStartTime(String planStartTime) {
        this.planStartTime = planStartTime;
    }

    public List<String> getSealNoList() {
        return sealNoList;
    }

    public void setSealNoList(List<String> sealNoList) {
        this.sealNoList = sealNoList;
    }

    public String getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(String taskStatus) {
        this.taskStatus = taskStatus;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public int getScanType() {
        return scanType;
    }

    public void setScanType(int scanType) {
        this.scanType = scanType;
    }

    public String getCurrentOrgCode() {
        return currentOrgCode;
    }

    public void setCurrentOrgCode(String currentOrgCode) {
        this.currentOrgCode = currentOrgCode;
    }

    /**
     * Converts the shared boolean to an int: true reads 1 and false reads 0.
     */
    public int getPreStowageFlag() {
        return preStowageFlag ? 1 : 0;
    }

    /**
     * Any nonzero value counts as true. For example, setting 2 stores true, and getPreStowageFlag
     * then returns 1, not 2.
     */
    public void setPreStowageFlag(int preStowageFlag) {
        this.preStowageFlag = preStowageFlag != 0;
    }

    private String frontNextOrgCode;//转大件前的目的地
    private String frontNextOrgName;//转大件前的目的地

    public String getFrontNextOrgCode() {
        return frontNextOrgCode;
    }

    public void setFrontNextOrgCode(String frontNextOrgCode) {
        this.frontNextOrgCode = frontNextOrgCode;
    }

    public String getFrontNextOrgName() {
        return frontNextOrgName;
    }

    public void setFrontNextOrgName(String frontNextOrgName) {
        this.frontNextOrgName = frontNextOrgName;
    }

    /**
     * An int code that reads 0 until set.
     */
    private int photoStatus;//生成单据后是否需要拍照 0 不需要，1 需要

    public int getPhotoStatus() {
        return photoStatus;
    }

    public void setPhotoStatus(int photoStatus) {
        this.photoStatus = photoStatus;
    }

    /**
     * A raw long. Nothing here fixes its unit or epoch, and it reads 0 until set.
     */
    private long scanTime;  //提派出港开始扫描时间  用于生成单据后拍照用

    public long getScanTime() {
        return scanTime;
    }

    public void setScanTime(long scanTime) {
        this.scanTime = scanTime;
    }

    public double getPlanWeight() {
        return planWeight;
    }

    public void setPlanWeight(double planWeight) {
        this.planWeight = planWeight;
    }

    public double getPlanVolume() {
        return planVolume;
    }

    public void setPlanVolume(double planVolume) {
        this.planVolume = planVolume;
    }

    /**
     * Null until set. It is stored with no format check.
     */
    private String bagNo;//提派出港进行

    public String getBagNo() {
        return bagNo;
    }

    public void setBagNo(String bagNo) {
        this.bagNo = bagNo;
    }

    public boolean isHistory() {
        return isHistory;
    }

    public void setHistory(boolean history) {
        isHistory = history;
    }

    //阳台码
    private String balconyNo;

    public String getBalconyNo() {
        return balconyNo;
    }

    public void setBalconyNo(String balconyNo) {
        this.balconyNo = balconyNo;
    }

    //装(卸)车人员列表
    private List<ScanEmployee> scanStevedoreList;


    /**
     * Stored and returned as the same list reference. It is null until set.
     */
    public List<ScanEmployee> getScanStevedoreList() {
        return scanStevedoreList;
    }

    public void setScanStevedoreList(List<ScanEmployee> scanStevedoreList) {
        this.scanStevedoreList = scanStevedoreList;
    }
}
