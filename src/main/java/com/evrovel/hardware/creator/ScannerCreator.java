/*
 * Creates a scanner by reflection from a class name, passing the stored Context to the class's
 * one-argument constructor.
 */
package com.evrovel.hardware.creator;

import android.content.Context;
import android.util.Log;

import com.evrovel.hardware.scanner.Scanner;

/**
 * 按类名创建扫描头，扫描头类需有 (Context) 构造方法
 */
public class ScannerCreator {

    private static final String TAG = "ScannerCreator";

    private final Context context;

    public ScannerCreator(Context context) {
        this.context = context;
    }

    /**
     * @param className 扫描头类的全名
     * @return 扫描头，类不存在或创建失败时为 null
     */
    public Scanner createScanner(String className) {
        try {
            Class<?> clazz = Class.forName(className);
            // Any failure, such as a missing class, no (Context) constructor or a class that is
            // not a Scanner, is logged and yields null.
            return (Scanner) clazz.getConstructor(Context.class).newInstance(context);
        } catch (Exception e) {
            Log.e(TAG, "扫描头创建失败:" + className, e);
            return null;
        }
    }
}
