/*
 * Serializable holder of coolant-related receiving fields, with Lombok generating accessors for
 * the other fields.
 */
package com.valretro.pdaunity.activity.receive.entity;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

public class ReceivingCoolants implements Serializable {

    @Getter
    @Setter
    private String deliverType;

    /**
     * These two fields have hand-written getters that turn null into an empty string, so callers
     * can compare them without null checks. Their setters store null unchanged.
     */
    private String directDelivery;
    private String temperatureRangeCode;
    @Getter
    @Setter
    private String temperatureRangeName;

    @Getter
    @Setter
    private String coverFlag;
    @Getter
    @Setter
    private String completeFlag;


    public String getDirectDelivery() {
        return directDelivery==null?"":directDelivery;
    }

    public void setDirectDelivery(String directDelivery) {
        this.directDelivery = directDelivery;
    }

    public String getTemperatureRangeCode() {
        return temperatureRangeCode==null?"":temperatureRangeCode;
    }

    public void setTemperatureRangeCode(String temperatureRangeCode) {
        this.temperatureRangeCode = temperatureRangeCode;
    }
}
