package com.valretro.pdaunity.model.center;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * 配载路由信息（调度单 transitList 的一项）。
 * 查询调度单时由服务端返回，打印调度单时随 DispatchResp 原样交给打印服务；
 * 应用不读取其中的字段，所以按键值保存，服务端给的每个字段都会原样带回。
 */
public class RouteModel extends LinkedHashMap<String, Object> implements Serializable {
}
