package com.valretro.pdaunity.activity.receive.entity;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * 订单制冷剂包装信息（坚果单独包，变温袋单独包）。
 * 收件时从运单的 refrigerantPackaging（JSON 字符串）解析出来，转单时原样随 refrigerantPackagings 上传；
 * 应用不读取其中的字段，所以按键值保存，服务端给的每个字段都会原样带回。
 */
public class RefrigerantPackaging extends LinkedHashMap<String, Object> implements Serializable {
}
