/*
 * Mutable row for one refrigerant-adding record, keyed by waybill number. It holds up to three
 * materials, with counts for the first two only. The select flag keeps the row's checked state and
 * starts false; material names start null until they are set.
 */
package com.valretro.pdaunity.model.additive;

import java.io.Serializable;

/**
 * 添加冷媒记录
 */
public class AddRefrigerant implements Serializable {

    private String waybillNo; // 运单号
    private String material1; // 物料1
    /**
     * Primitive int, so an unset count reads as 0 rather than null; no range check is applied, and
     * any value is stored as given.
     */
    private int materialCount1; // 物料1数量
    private String material2; // 物料2
    private int materialCount2; // 物料2数量
    private String material3; // 物料3
    private boolean select; // 是否选中

    public String getWaybillNo() {
        return waybillNo;
    }

    public void setWaybillNo(String waybillNo) {
        this.waybillNo = waybillNo;
    }

    public String getMaterial1() {
        return material1;
    }

    public void setMaterial1(String material1) {
        this.material1 = material1;
    }

    public int getMaterialCount1() {
        return materialCount1;
    }

    public void setMaterialCount1(int materialCount1) {
        this.materialCount1 = materialCount1;
    }

    public String getMaterial2() {
        return material2;
    }

    public void setMaterial2(String material2) {
        this.material2 = material2;
    }

    public int getMaterialCount2() {
        return materialCount2;
    }

    public void setMaterialCount2(int materialCount2) {
        this.materialCount2 = materialCount2;
    }

    public String getMaterial3() {
        return material3;
    }

    public void setMaterial3(String material3) {
        this.material3 = material3;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
