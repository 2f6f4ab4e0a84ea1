/*
 * Reports, for one waybill number, whether an image has already been uploaded and whether one is
 * required, as two independent flags.
 */
package com.valretro.pdaunity.model.resp;

import java.io.Serializable;

public class ReceivingPictureExistResp implements Serializable {

    /**
     * 运单号
     */
    private String waybillNo;

    /**
     * 是否已经上传了图片
     */
    private boolean isUploadedImg;

    /**
     * 是否需要上传图片
     */
    private boolean isNeedUploadImg;

    public String getWaybillNo() {
        return waybillNo;
    }

    public void setWaybillNo(String waybillNo) {
        this.waybillNo = waybillNo;
    }

    /**
     * Under JavaBeans naming this accessor pair exposes the field as the property uploadedImg;
     * both flags are primitive and read false until set.
     */
    public boolean isUploadedImg() {
        return isUploadedImg;
    }

    public void setUploadedImg(boolean uploadedImg) {
        isUploadedImg = uploadedImg;
    }

    public boolean isNeedUploadImg() {
        return isNeedUploadImg;
    }

    public void setNeedUploadImg(boolean needUploadImg) {
        isNeedUploadImg = needUploadImg;
    }
}
