/*
 * Add or remove operation on a waybill in a packet or tray, each with an int code of 1 or 2 and a
 * name string.
 */
package com.valretro.pdaunity.model.enums;

/**
 * 包内/托内运单操作类型
 */
public enum PacketWaybillOperateType {

    ADD(1, "ADD"),//新增
    DEL(2, "DEL");//剔除

    private int value;

    private String name;

    PacketWaybillOperateType(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public String getName() {
        return name;
    }
}
