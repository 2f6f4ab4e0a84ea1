/*
 * Scanner settings: a trigger reset, plus get and set by int key or by string key, with each
 * setter returning the value.
 */
package com.norbeto.sdk.pdacompat;

/**
 * 扫描头的扩展设置
 */
public interface ScannerExtension {

    void resetTrigger();

    void setScannerParameter(int parameters);

    /**
     * @return 设置后的值
     */
    int setScannerParams(int key, int value);

    int getScannerParams(int key);

    String setScannerParams(String key, String value);

    String getScannerParams(String key);
}
