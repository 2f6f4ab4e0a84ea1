/*
 * Carries one row of the unload report for a single master waybill: its number plus four piece
 * counts, read and written only through paired getters and setters, and Serializable so a row can
 * be passed on as one object.
 */
package com.valretro.pdaunity.modle.center;

import java.io.Serializable;

/**
 * 卸车报表
 */
public class UnloadReportModel implements Serializable {
  private String waybillNo;//总运单号
  private int piece = 0;//件数
  private int deliverPiece = 0;//待配件数
  private int uploadSanPiece = 0;//已上传件数
  /**
   * An int rather than a boolean, starting at 0 like the three counts above until setDiffPiece is
   * called.
   */
  private int diffPiece = 0;//是否差异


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
