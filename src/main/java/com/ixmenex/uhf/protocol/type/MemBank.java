/*
 * Gives each tag memory bank the byte that commands send for it, from 0 to 3.
 */
package com.ixmenex.uhf.protocol.type;

/**
 * Memory bank of a tag
 */
public enum MemBank {
    RFU(0x00),
    EPC(0x01),
    TID(0x02),
    USER(0x03);

    private final int value;

    MemBank(int value) {
        this.value = value;
    }

    public int toTransitiveInteger() {
        return value;
    }
}
