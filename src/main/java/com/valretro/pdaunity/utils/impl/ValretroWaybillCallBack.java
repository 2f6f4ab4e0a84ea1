/*
 * Callback receiving the results of a waybill existence check as a list of responses.
 */
package com.valretro.pdaunity.utils.impl;

import com.valretro.pdaunity.model.resp.CheckWaybillResp;

import java.util.List;

public interface ValretroWaybillCallBack {
    void checkWaybillIsExist(List<CheckWaybillResp> list);
}
