/*
 * Serializable bean describing goods of unknown origin as registered at a site: how the item
 * looks, where it came from, and who logged it. Every field is read and written only through plain
 * getters and setters with no checks, so null strings and zero ints pass through unchanged.
 * Packing and colour each carry an int code beside a display name, and each half is set by its own
 * call, so callers must keep code and name in step.
 */
package com.valretro.pdaunity.model.goods;

import java.io.Serializable;

public class UnknownSourceGoods implements Serializable {
    private String dispatchNo;//S1,运单编号
    private String keyKord;//S2,关键字
    private String goodsPackingName;//包装名称
    /**
     * Code and name of the prior stop are stored separately under the same S3 tag; nothing here
     * ties one to the other.
     */
    private String priorOrgCode;//S3,上一站
    private String priorOrgName;//S3,上一站
    private String nearEwbNo;
    private String registOrgCode;//登记网点code
    private String registOrgName;//登记网点name
    private String creator;//登记人
    private String desc;//描述
    private String pic;//照片
    /**
     * Weight and volume are kept as Strings, so no numeric parsing or range check happens in this
     * class and callers must parse them.
     */
    private String weight;//重量
    private String vol;//体积
    /**
     * Reads 0 until setGoodsPacking is called, so an unset packing cannot be told apart from a
     * packing whose code is 0.
     */
    private int goodsPacking;//包装code
    /**
     * Same as goodsPacking: the default 0 is returned until setPackagingColor is called, and
     * packagingColorName is not derived from it.
     */
    private int packagingColor;//包装颜色
    private String packagingColorName;//包装颜色名称


    public String getRegistOrgCode() {
        return registOrgCode;
    }

    public void setRegistOrgCode(String registOrgCode) {
        this.registOrgCode = registOrgCode;
    }

    public String getRegistOrgName() {
        return registOrgName;
    }

    public void setRegistOrgName(String registOrgName) {
        this.registOrgName = registOrgName;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getDispatchNo() {
        return dispatchNo;
    }

    public void setDispatchNo(String dispatchNo) {
        this.dispatchNo = dispatchNo;
    }

    public int getGoodsPacking() {
        return goodsPacking;
    }

    public void setGoodsPacking(int goodsPacking) {
        this.goodsPacking = goodsPacking;
    }

    public String getGoodsPackingName() {
        return goodsPackingName;
    }

    public void setGoodsPackingName(String goodsPackingName) {
        this.goodsPackingName = goodsPackingName;
    }

    public int getPackagingColor() {
        return packagingColor;
    }

    public void setPackagingColor(int packagingColor) {
        this.packagingColor = packagingColor;
    }

    public String getPackagingColorName() {
        return packagingColorName;
    }

    public void setPackagingColorName(String packagingColorName) {
        this.packagingColorName = packagingColorName;
    }

    public String getVol() {
        return vol;
    }

    public void setVol(String vol) {
        this.vol = vol;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getKeyKord() {
        return keyKord;
    }

    public void setKeyKord(String keyKord) {
        this.keyKord = keyKord;
    }

    public String getPriorOrgCode() {
        return priorOrgCode;
    }

    public void setPriorOrgCode(String priorOrgCode) {
        this.priorOrgCode = priorOrgCode;
    }

    public String getPriorOrgName() {
        return priorOrgName;
    }

    public void setPriorOrgName(String priorOrgName) {
        this.priorOrgName = priorOrgName;
    }

    public String getNearEwbNo() {
        return nearEwbNo;
    }

    public void setNearEwbNo(String nearEwbNo) {
        this.nearEwbNo = nearEwbNo;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
