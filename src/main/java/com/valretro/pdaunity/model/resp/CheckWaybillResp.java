/*
 * Holds the server's verdict on a waybill number as a code and a message; callers compare the code
 * to decide pass or fail, and the message explains the outcome.
 */
package com.valretro.pdaunity.model.resp;

import java.io.Serializable;

/**
 * 单号校验结果，code 为 WAYBILL_100 时表示校验通过
 */
public class CheckWaybillResp implements Serializable {

    private String code; // 校验结果编码
    private String msg; // 校验结果描述

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
