/*
 * Holds the waybill numbers to look up and the columns the query should return; both setters store
 * the caller's lists by reference, without copying them.
 */
package com.valretro.pdaunity.model.req;

import java.io.Serializable;
import java.util.List;

/**
 * 揽收图片运单查询
 */
public class ReceivingPictureWaybillReq implements Serializable {

    private List<String> waybillNos;
    private List<String> columnNames;//需要返回的字段

    public void setWaybillNos(List<String> waybillNos) {
        this.waybillNos = waybillNos;
    }

    public void setColumnNames(List<String> columnNames) {
        this.columnNames = columnNames;
    }
}
