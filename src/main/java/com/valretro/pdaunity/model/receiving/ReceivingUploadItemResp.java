/*
 * Item backed by a map that keeps every server field in insertion order, with typed getters for
 * the two fields the app reads.
 */
package com.valretro.pdaunity.model.receiving;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * 收件上传结果中的一票运单（成功或失败）。
 * 失败的订单会原样回传给“更新订单收件失败原因”接口，所以按键值保存服务端给的全部字段（含失败原因），
 * 回传时一个不丢；应用自己只读运单号和单据类型。
 */
public class ReceivingUploadItemResp extends LinkedHashMap<String, Object> implements Serializable {

    /**
     * 运单号
     */
    public String getWaybillNo() {
        // Non-string values are converted with String.valueOf, so a numeric 123 becomes "123". A
        // missing key gives null rather than the text "null".
        Object value = get("waybillNo");
        return value == null ? null : String.valueOf(value);
    }

    /**
     * 单据类型，ORDER 表示订单
     */
    public String getIsOrderOrWaybill() {
        // Uses the same conversion, so compare the result with "ORDER" using equals.
        Object value = get("isOrderOrWaybill");
        return value == null ? null : String.valueOf(value);
    }
}
