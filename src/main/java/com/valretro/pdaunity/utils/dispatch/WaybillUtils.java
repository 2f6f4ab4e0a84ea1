/*
 * Static helpers for waybill dispatch. They check whether the current organization appears among
 * the next stops, and they turn a bind type or organization name into a centre-or-outlet
 * consolidation label and a numeric state. An organization counts as a centre when its name
 * contains either of the two centre markers. The numeric state is 2 for centre and 1 for outlet.
 */
package com.valretro.pdaunity.utils.dispatch;

import android.text.TextUtils;

import com.valretro.pdaunity.model.remote.PdaSite;

import java.util.List;

public class WaybillUtils {


    /**
     * 前端下一站中是否有当前网点
     * @param orgCode 当前登录网点网点
     * @param list 下一站网点信息
     */
    public static boolean isNextRouteOrgExist(String orgCode, List<PdaSite> list) {
        // A null or empty list, or a blank orgCode, returns false without scanning.
        if (list == null || list.isEmpty() || TextUtils.isEmpty(orgCode)){
            return false;
        }
        for (PdaSite pdaSite : list) {
            if (orgCode.equals(pdaSite.getOrgCode())){
                return true;
            }
        }
        return false;
    }

    /**
     * 获取绑定方式名称
     * @param bindType 绑定方式标识符
     * @param orgName 机构名称
     */
    public static String getBindTypeName(int bindType, String orgName) {
        // A blank orgName returns "" before bindType is even checked.
        String bindTypeName  = "";
        if (TextUtils.isEmpty(orgName)){
            return bindTypeName;
        }
        // Bind type 0 decides by organization name, 2 always means centre, and any other value
        // means outlet. For example, type 5 gives the outlet label.
        switch (bindType){
            case 0:
                if (orgName.contains("分拨中心") || orgName.contains("集配站")){
                    bindTypeName = "按中心集货";
                }else {
                    bindTypeName = "按网点集货";
                }
                break;
            case 2:
                bindTypeName = "按中心集货";
                break;
            default:
                bindTypeName = "按网点集货";
                break;
        }
        return bindTypeName;
    }

    /**
     * 绑定上下段任务标识
     * @param bindType 绑定方式
     * @param orgName 机构名称
     */
    public static boolean getBindType(int bindType,String orgName) {
        // Unlike getBindTypeName, type 0 with a blank name returns true (centre) instead of an
        // empty result. Types other than 0 and 2 return false.
        boolean isSelect = false;
        if (bindType == 0){
            //需要判断机构名称
            if (TextUtils.isEmpty(orgName)){
                return true;
            }
            if (orgName.contains("分拨中心") || orgName.contains("集配站")){
                isSelect = true;
            }
        }else if (bindType == 2){
            isSelect = true;
        }
        return isSelect;
    }

    /**
     * 绑定上下段任务标识参数
     * @param orgName 机构名称
     */
    public static int getBindTypeState(String orgName) {
        // orgName must be non-null. Only a name containing one of the two centre markers yields 2.
        if (orgName.contains("分拨中心") || orgName.contains("集配站")){
            //按中心集货
            return 2;
        }
        return 1;
    }

    /**
     * 获取绑定方式名称
     * @param isSelect 是否按中心集货
     */
    public static String getBindTypeName(boolean isSelect) {
        return isSelect ? "按中心集货" : "按网点集货";
    }

    /**
     * 绑定上下段任务标识参数
     * @param isSelect 是否按中心集货
     */
    public static int getBindTypeState(boolean isSelect) {
        // Uses the same 2 for centre and 1 for outlet encoding as the string-based overload.
        return isSelect ? 2 : 1;
    }
}
