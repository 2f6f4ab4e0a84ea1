/*
 * Wraps a string map in a Serializable object; serialization succeeds only if the map stored here,
 * such as a HashMap, is itself serializable.
 */
package com.valretro.pdaunity.model.setting;

import java.io.Serializable;
import java.util.Map;

/**
 * 把请求参数 Map 放进 Bundle 传给主线程用的包装类
 */
public class SerializableMap implements Serializable {

    private Map<String, String> map;

    public Map<String, String> getMap() {
        return map;
    }

    public void setMap(Map<String, String> map) {
        this.map = map;
    }
}
