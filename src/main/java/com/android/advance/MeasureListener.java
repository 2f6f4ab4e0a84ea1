/*
 * Callback contract that hands each measured value to app code as a single double.
 */
package com.android.advance;

/**
 * 测量结果监听，通过 AdvanceManager.addMeasureListener 注册，在注册线程上收到测量值
 */
public interface MeasureListener {

    void onDataReceived(double data);
}
