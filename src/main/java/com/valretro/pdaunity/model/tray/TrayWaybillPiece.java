/*
 * Holds a waybill entry to be sent upward: waybill number, piece count, operation type and sub
 * number.
 */
package com.valretro.pdaunity.model.tray;

import java.io.Serializable;

/**
 * 上传的运单model
 *
 */
public class TrayWaybillPiece implements Serializable {

    private String waybillNo;
    /**
     * Defaults to 0 until setPiece is called.
     */
    private int piece;
    private int operateType;
    private String waybillSubNo;

    public String getWaybillNo() {
        return waybillNo;
    }

    public void setWaybillNo(String waybillNo) {
        this.waybillNo = waybillNo;
    }

    public int getPiece() {
        return piece;
    }

    public void setPiece(int piece) {
        this.piece = piece;
    }
}
