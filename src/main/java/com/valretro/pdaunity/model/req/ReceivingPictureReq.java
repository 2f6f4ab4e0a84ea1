/*
 * Carries the waybill number and product type for a pickup-picture query; it has setters only, so
 * callers fill it and nothing in this class reads the values back.
 */
package com.valretro.pdaunity.model.req;

import java.io.Serializable;

/**
 * 揽收图片查询
 */
public class ReceivingPictureReq implements Serializable {

    private String waybillNo;
    private String productType;//产品类型

    public void setWaybillNo(String waybillNo) {
        this.waybillNo = waybillNo;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }
}
