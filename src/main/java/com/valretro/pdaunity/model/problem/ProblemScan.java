/*
 * Carries one problem-shipment record as a plain serializable value: a waybill number, the sites
 * to notify, the problem's text and type, a handling status, an appointment time and a list of
 * image addresses. It does no checks or conversion. Each setter stores its argument as given and
 * each getter returns it. That includes the list, so a caller that changes a returned list changes
 * the held one. Build it either empty and filled through setters, or with all nine values at once
 * through the full constructor.
 */
package com.valretro.pdaunity.model.problem;

import java.io.Serializable;
import java.util.List;

/**
 * 问题件实体类
 */

public class ProblemScan implements Serializable {
    /**
     * 运单号
     */
    private String ewbNo;

    /**
     * 通知网点编号
     */
    private String noticeSiteCodes;

    /**
     * 通知网点名称
     */
    private String noticeSiteNames;

    /**
     * 问题描述
     */
    private String problemDesc;

    /**
     * 问题类型ID
     */
    private Integer problemTypeId;

    /**
     * 问题类型名称
     */
    private String problemTypeName;

    /**
     * 处理状态
     */
    private String replayStatusName;

    /**
     * 预约时间
     */
    private String appointmentTime;

    /**
     * 图片地址集合
     */
    private List<String> urlList;

    /**
     * These two have getters but no setters, and neither constructor assigns them, so an instance
     * made with either constructor returns null from both getters.
     */
    private String appointmentStartTime;//预约开始时间
    private String deliverTypeName;//派送方式名称

    public String getAppointmentStartTime() {
        return appointmentStartTime;
    }

    public String getDeliverTypeName() {
        return deliverTypeName;
    }

    /**
     * Leaves every field null, for callers that fill the record through setters.
     */
    public ProblemScan() {
    }

    public String getEwbNo() {
        return ewbNo;
    }

    public void setEwbNo(String ewbNo) {
        this.ewbNo = ewbNo;
    }

    public String getNoticeSiteCodes() {
        return noticeSiteCodes;
    }

    public void setNoticeSiteCodes(String noticeSiteCodes) {
        this.noticeSiteCodes = noticeSiteCodes;
    }

    public String getNoticeSiteNames() {
        return noticeSiteNames;
    }

    public void setNoticeSiteNames(String noticeSiteNames) {
        this.noticeSiteNames = noticeSiteNames;
    }

    public String getProblemDesc() {
        return problemDesc;
    }

    public void setProblemDesc(String problemDesc) {
        this.problemDesc = problemDesc;
    }

    public Integer getProblemTypeId() {
        return problemTypeId;
    }

    public void setProblemTypeId(Integer problemTypeId) {
        this.problemTypeId = problemTypeId;
    }

    public String getProblemTypeName() {
        return problemTypeName;
    }

    public void setProblemTypeName(String problemTypeName) {
        this.problemTypeName = problemTypeName;
    }

    public String getReplayStatusName() {
        return replayStatusName;
    }

    public void setReplayStatusName(String replayStatusName) {
        this.replayStatusName = replayStatusName;
    }

    public String getAppointmentTime() {
        return appointmentTime;
    }

    public void setAppointmentTime(String appointmentTime) {
        this.appointmentTime = appointmentTime;
    }

    public List<String> getUrlList() {
        return urlList;
    }

    public void setUrlList(List<String> urlList) {
        this.urlList = urlList;
    }

    /**
     * Sets the nine fields in the order of the arguments; appointmentStartTime and deliverTypeName
     * are not among them.
     */
    public ProblemScan(String ewbNo, String noticeSiteCodes, String noticeSiteNames, String problemDesc, Integer problemTypeId, String problemTypeName, String replayStatusName, String appointmentTime, List<String> urlList) {
        this.ewbNo = ewbNo;
        this.noticeSiteCodes = noticeSiteCodes;
        this.noticeSiteNames = noticeSiteNames;
        this.problemDesc = problemDesc;
        this.problemTypeId = problemTypeId;
        this.problemTypeName = problemTypeName;
        this.replayStatusName = replayStatusName;
        this.appointmentTime = appointmentTime;
        this.urlList = urlList;
    }

    @Override
    public String toString() {
        // Lists the nine constructor fields in declaration order. Strings are quoted in single
        // quotes, while problemTypeId and urlList are left bare. A null field prints as null, and
        // urlList prints through the list's own toString, for example urlList=[a.jpg, b.jpg]. The
        // start-time and delivery-name fields are not printed.
        return "ProblemScan{" +
                "ewbNo='" + ewbNo + '\'' +
                ", noticeSiteCodes='" + noticeSiteCodes + '\'' +
                ", noticeSiteNames='" + noticeSiteNames + '\'' +
                ", problemDesc='" + problemDesc + '\'' +
                ", problemTypeId=" + problemTypeId +
                ", problemTypeName='" + problemTypeName + '\'' +
                ", replayStatusName='" + replayStatusName + '\'' +
                ", appointmentTime='" + appointmentTime + '\'' +
                ", urlList=" + urlList +
                '}';
    }
}
