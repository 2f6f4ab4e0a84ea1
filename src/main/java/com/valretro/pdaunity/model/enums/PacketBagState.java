/*
 * Packet states with int status codes 0 to 3, running from waiting to pack through to unpacked.
 */
package com.valretro.pdaunity.model.enums;

/**
 * 包状态
 */
public enum PacketBagState {

    PACK(0),//待集包
    PACKING(1),//集包中
    PACK_FINISH(2),//集包完成
    UN_PACK(3);//已拆包

    private final int status;

    PacketBagState(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
