/*
 * Describes a tray being moved between storage locations within temperature zones. It holds the
 * tray number, the current location's code and name, the target location's code and name, and the
 * temperature range's code and name. Each field is only stored and returned by a getter and setter
 * pair.
 */
package com.valretro.pdaunity.model.trayStock;

import java.io.Serializable;

/**
 * Description : 托盘温区移库 model
 */
public class TrayMoveStock implements Serializable {

  private String trayNo;
  //当前存放地点 编码
  private String currentNumberCode;
  //当前存放地点 名称
  private String currentNumberName;
  //移库存放地点 编码
  private String transferNumberCode;
  //移库存放地点 名称
  private String transferNumberName;
  //温区 编码
  private String temperatureRangeCode;
  //温区 名称
  private String temperatureRangeName;

  public String getTrayNo() {
    return trayNo;
  }

  public void setTrayNo(String trayNo) {
    this.trayNo = trayNo;
  }

  /**
   * Each code and name pair is stored independently, so the code and name for the current location
   * are set and read separately.
   */
  public String getCurrentNumberName() {
    return currentNumberName;
  }

  public void setCurrentNumberName(String currentNumberName) {
    this.currentNumberName = currentNumberName;
  }

  public String getCurrentNumberCode() {
    return currentNumberCode;
  }

  public void setCurrentNumberCode(String currentNumberCode) {
    this.currentNumberCode = currentNumberCode;
  }

  /**
   * The transfer location's name is stored apart from its code, with no check that the two match.
   */
  public String getTransferNumberName() {
    return transferNumberName;
  }

  public void setTransferNumberName(String transferNumberName) {
    this.transferNumberName = transferNumberName;
  }

  /**
   * The target location's code is set independently of the current location's code; nothing here
   * checks that they differ.
   */
  public String getTransferNumberCode() {
    return transferNumberCode;
  }

  public void setTransferNumberCode(String transferNumberCode) {
    this.transferNumberCode = transferNumberCode;
  }

  public String getTemperatureRangeName() {
    return temperatureRangeName;
  }

  public void setTemperatureRangeName(String temperatureRangeName) {
    this.temperatureRangeName = temperatureRangeName;
  }

  /**
   * The temperature range code goes with the name above it in the same way: two separate fields
   * that are set and read one at a time.
   */
  public String getTemperatureRangeCode() {
    return temperatureRangeCode;
  }

  public void setTemperatureRangeCode(String temperatureRangeCode) {
    this.temperatureRangeCode = temperatureRangeCode;
  }
}
