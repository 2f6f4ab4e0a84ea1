/*
 * Transport states of a waybill, each holding a code string equal to the constant name without its
 * TRANSPORT_STATUS_ prefix, plus a Chinese label.
 */
package com.valretro.pdaunity.model.enums;

/**
 * 运输状态
 */
public enum TransportStatus {

    /**待受理*/
    TRANSPORT_STATUS_WAIT_ACCEPT("WAIT_ACCEPT","待受理"),
    /**待确认*/
    TRANSPORT_STATUS_WAIT_CONFIRM("WAIT_CONFIRM","待确认"),
    /**待收件*/
    TRANSPORT_STATUS_WAIT_RECEIVE("WAIT_RECEIVE","待收件"),
    /**录单*/
    TRANSPORT_STATUS_RECORD_WAYBILL("RECORD_WAYBILL","录单"),
    /**运输中*/
    TRANSPORT_STATUS_ON_TRANSPORT("ON_TRANSPORT","运输中"),
    /**派送中*/
    TRANSPORT_STATUS_ON_DELIVERY("ON_DELIVERY","派送中"),
    /**已签收*/
    TRANSPORT_STATUS_AL_SIGN("AL_SIGN","已签收"),
    /**异常签收*/
    TRANSPORT_STATUS_ERR_SIGN("ERR_SIGN","异常签收"),
    /**已作废*/
    TRANSPORT_STATUS_AL_CANCEL("AL_CANCEL","已作废");

    private String code;
    private String name;

    private TransportStatus(String code,String name){
        this.code = code;
        this.name = name;
    }

    /**
     * getCode gives the short form, for example TRANSPORT_STATUS_AL_SIGN yields "AL_SIGN", while
     * name() gives the full constant name, so stored values must be matched against the matching
     * form.
     */
    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
