/*
 * Packet types that carry only display names. No explicit value is stored, so inserting or
 * reordering constants shifts the mapping to 0 to 3.
 */
package com.valretro.pdaunity.model.enums;

/**
 * 包类型，顺序对应包类型值 0~3（见 Common.getPacketTypeNameByValue）
 */
public enum PacketBagType {

    DEST_CENTER("目的中心"),
    TRANSFER("中转"),
    DEST_FIRST("目的一级网点"),
    DEST_SECOND("目的二级网点");

    private final String name;

    PacketBagType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
