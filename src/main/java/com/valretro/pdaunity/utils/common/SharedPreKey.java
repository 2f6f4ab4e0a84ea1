/*
 * String constants that name stored settings, covering the signed-in employee, login token,
 * organization, device, permissions, version checks, menus, server clock and Bluetooth printer.
 * Each value is the exact lookup string, and lookups are case-sensitive. Renaming a constant is
 * harmless, but changing its string value stops it from finding entries saved under the old
 * string.
 */
package com.valretro.pdaunity.utils.common;

public class SharedPreKey {
    //员工工号
    public static final String PRE_EMPLOYEE_CODE = "employee_code";
    //员工姓名
    public static final String PRE_EMPLOYEE_NAME = "employee_name";
    //员工ID
    public static final String PRE_EMPLOYEE_ID = "employee_id";
    //员工密码
    public static final String PRE_EMPLOYEE_PWD = "PASSWORD";
    //员工登录Token
    public static final String PRE_LOGIN_TOKEN = "login_token";
    //员工登录Token值得生成时间
    public static final String PRE_LOGIN_TOKEN_TIME = "token_time";
    //接货机构代码
    public static final String PRE_PICKUP_ORG_CODE = "pick_up_org_code";
    //接货机构名称
    public static final String PRE_PICKUP_ORG_NAME = "pick_up_org_name";
    //PDA厂商
    public static final String PRE_MANUFACTURER = "manufacturer";
    //PDA工号
    public static final String PRE_EMPLOYEE_NO = "employee_no";
    //申请的权限
    public static final String PRE_REQUEST_PERMISSION = "requestPermission";
    //收揽项目地址类型
    public static final String PRE_PDA_URL_TYPE = "pda_url_type";
    //下载项目数据类型
    public static final String PRE_PDA_DATA_TYPE = "pda_data_type";
    //是否更新项目数据
    public static final String PRE_PDA_IS_UPDATE = "pda_is_update";
    //上传图片
    public static final String PRE_PDA_UPLOAD_IMAGE_TYPE = "upload_image";
    //当前本地版本号
    public static final String LOCAL_VERSION_CODE = "version_code";
    //下次需要更新的版本号
    public static final String LATER_LOCAL_VERSION_CODE = "later_local_version_code";
    /**
     * The organization keys from here to the type key use camelCase values rather than the
     * snake_case used above.
     */
    public static final String PRE_ZTO_ORG_NAME = "orgName";
    public static final String PRE_ZTO_ORG_CODE = "orgCode";
    public static final String PRE_ZTO_ORG_TYPE_CODE = "orgTypeCode";
    public static final String PRE_ZTO_ORG_TYPE = "orgType";
    public static final String PRE_ZTO_MENUS = "menus";
    /**
     * Pairs with the next key: a server timestamp is stored with the device's elapsed realtime
     * taken at the same moment.
     */
    public static final String SERVER_TIME = "Server_Time";
    public static final String ELAPSED_REAL_TIME = "ElapsedRealtime";
    /**
     * The three rule keys below are separate entries, each holding its own value under its
     * camelCase string.
     */
    public static final String PRE_ZTO_ZI_RULE = "ziRule";
    public static final String PRE_ZTO_HUI_RULE = "huiRule";
    public static final String PRE_ZTO_ZHU_RULE = "zhuRule";
    /**
     * The constant is named as a prefix, but its stored string is "orderRule", so lookups must use
     * that value.
     */
    public static final String PRE_ZTO_ORDER_PREFIX = "orderRule";
    public static final String INGRESS_TAG = "ingress_tag";
    public static final String GOODS_MANAGE = "Goods_Manage";
    /**
     * Brand and MAC address are kept as two separate entries.
     */
    public static final String BLUE_TOOTH_BRAND = "blueToothBrand";
    public static final String BLUE_TOOTH_MAC = "blueToothMac";
}
