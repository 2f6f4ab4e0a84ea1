/*
 * Serializable scan record for one waybill: piece count, prior organisation code and name,
 * material number and package task number, each with Lombok accessors.
 */
package com.valretro.pdaunity.activity.taskLoad.entity;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

public class TaskWaybillScan implements Serializable {
    @Getter
    @Setter
    private String waybillNo;
    /**
     * Primitive int, so an unset count reads 0.
     */
    @Getter
    @Setter
    private int scanPiece;
    @Getter
    @Setter
    private String priorOrgCode;
    @Getter
    @Setter
    private String priorOrgName;
    /**
     * 器材编号
     */
    @Getter
    @Setter
    private String materialNo;
    @Getter
    @Setter
    private String packageTaskNo;
}
