/*
 * Serializable carrier for converting an order to a waybill: it holds the waybill number,
 * temperature range, refrigerant packagings, direct-delivery flag, a per-screen identifier and the
 * source.
 */
package com.valretro.pdaunity.activity.receive.entity;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

public class OrderConvertWaybill implements Serializable {

    @Getter
    @Setter
   /* 是否自送
   Y自送
   N非自送*/
    private String directDelivery;

    @Getter
    @Setter
    private String ewbNo;

    @Getter
    @Setter
    private String temperatureRangeCode;

    @Getter
    @Setter
    private List<RefrigerantPackaging> refrigerantPackagings;

    @Getter
    @Setter
    /*界面UUID唯一标识 */
    private String deviceId;

    @Getter
    @Setter
    /*APP or PDA*/
    private String source = "PDA";


}
