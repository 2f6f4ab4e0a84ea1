/*
 * Serializable model of one scanned receiving waybill, holding identifiers, product type,
 * temperature range, weight, image-upload flags, delivery details and refrigerant packaging.
 * Lombok generates most accessors. ReceivingScanAdapter reads the display text, names, weight and
 * convert state for each row.
 */
package com.valretro.pdaunity.activity.receive.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

public class ReceivingWaybill implements Serializable {

    @Getter
    @Setter
    private Integer uploadPicFlag;

    @Getter
    @Setter
    private String ewbNo;

    @Getter
    @Setter
    private String scanData;

    @Getter
    @Setter
    private String productTypeCode;


    @Getter
    @Setter
    private String productTypeName;


    @Getter
    @Setter
    private String temperatureRangeCode;

    @Getter
    @Setter
    private String temperatureRangeName;


    @Getter
    @Setter
    private String scanTime;

    @Getter
    @Setter
    private int subEwbNoNumber;

    @Getter
    @Setter
    private String waybillNo;

    @Getter
    @Setter
    private boolean isUploadedImg;


    @Getter
    @Setter
    private boolean isNeedUploadImg;

    @Getter
    @Setter
    private String totalActWeight;

    @Getter
    @Setter
    /*是否耗材*/
    private boolean materialFlag;


    @Getter
    @Setter
    /*面单服务标签*/
    private String serviceTags;

    /*业务类型*/
    @Setter
    private String directDelivery;

    @Getter
    @Setter
    /*是否订单转化 Y订单 N面单*/
    private String isOrderOrWaybill;

    @Getter
    @Setter
    /*派送交接方式*/
    private String deliverType;

    @Getter
    @Setter
    /*制冷剂包装编码  (坚果单独包，变温袋单独包)*/
    private String refrigerantPackaging;

    @Getter
    @Setter
    /*订单制冷剂信息*/
    private List<RefrigerantPackaging> refrigerantPackagings;

    /*面单前缀（存在合并的情况 ，需要展示合并后的数据）*/
    @Getter
    @Setter
    private String showScanData;

    // falls back to the service tags when no business type is set
    public String getDirectDelivery() {
        // directDelivery has only a generated setter, and this getter takes its place.
        // TextUtils.isEmpty treats null and "" alike, so an empty value also falls back, and the
        // result is null when serviceTags is unset too.
        if (TextUtils.isEmpty(directDelivery)) {
            return serviceTags;
        }
        return directDelivery;
    }

    /**
     * Lombok skips methods that already exist, so these hand-written accessors are the ones used
     * for initDeliverType.
     */
    public boolean isInitDeliverType() {
        return initDeliverType;
    }

    public void setInitDeliverType(boolean initDeliverType) {
        this.initDeliverType = initDeliverType;
    }

    @Getter
    @Setter
    private boolean initDeliverType;


    /**
     * Defaults to true. Lombok exposes it as isConvertState() and setConvertState(), and the
     * adapter uses it to choose a green or red row.
     */
    @Getter
    @Setter
    private boolean isConvertState = true;



}
