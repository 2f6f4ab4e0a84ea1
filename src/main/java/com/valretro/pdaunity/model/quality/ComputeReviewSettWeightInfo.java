/*
 * Groups a converted weight, a ratio with its id, and an integer method selector as independent
 * fields with no calculation between them.
 */
package com.valretro.pdaunity.model.quality;

import java.io.Serializable;

/**
 * 计泡后重量等信息
 */
public class ComputeReviewSettWeightInfo implements Serializable {

    /**
     * 转化重量:转化计费重量
     */
    private String convertedWeight;

    /**
     * 重量折算比率
     */
    private String weightRatio;

    /**
     * 重量折算比率ID
     */
    private String weightRatioId;

    /**
     * 计费重量策略
     */
    private int settledWeightMethod;

    public String getConvertedWeight() {
        return convertedWeight;
    }

    /**
     * Weight and ratio arrive as strings, so any arithmetic on them needs parsing by the caller.
     */
    public void setConvertedWeight(String convertedWeight) {
        this.convertedWeight = convertedWeight;
    }

    public String getWeightRatio() {
        return weightRatio;
    }

    public void setWeightRatio(String weightRatio) {
        this.weightRatio = weightRatio;
    }

    public String getWeightRatioId() {
        return weightRatioId;
    }

    public void setWeightRatioId(String weightRatioId) {
        this.weightRatioId = weightRatioId;
    }

    /**
     * Primitive int, so an unset object reports 0 rather than null.
     */
    public int getSettledWeightMethod() {
        return settledWeightMethod;
    }

    /**
     * Any int is accepted; no range is checked.
     */
    public void setSettledWeightMethod(int settledWeightMethod) {
        this.settledWeightMethod = settledWeightMethod;
    }
}
