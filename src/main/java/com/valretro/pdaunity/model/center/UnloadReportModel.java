/*
 * Holds per-waybill piece counts for an unload report: total pieces plus handed-over, uploaded and
 * difference counts.
 */
package com.valretro.pdaunity.model.center;

import java.io.Serializable;

public class UnloadReportModel implements Serializable {

    private String waybillNo;
    private int piece; //总单件数

    /**
     * These counts and piece all start at 0, so an unset count reads as zero.
     */
    private int deliverPiece = 0;//交接件数

    private int uploadSanPiece = 0;//上传件数

    /**
     * Stored rather than derived: setting the other counts does not update it, so whoever fills
     * the model must set it too.
     */
    private int diffPiece = 0;//差异件数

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

    public int getDeliverPiece() {
        return deliverPiece;
    }

    public void setDeliverPiece(int deliverPiece) {
        this.deliverPiece = deliverPiece;
    }

    public int getUploadSanPiece() {
        return uploadSanPiece;
    }

    public void setUploadSanPiece(int uploadSanPiece) {
        this.uploadSanPiece = uploadSanPiece;
    }

    public int getDiffPiece() {
        return diffPiece;
    }

    public void setDiffPiece(int diffPiece) {
        this.diffPiece = diffPiece;
    }
}
