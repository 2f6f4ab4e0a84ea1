/*
 * Extends the scanner contract with picture and preview calls, and with a richer listener that
 * carries code types, images, OCR, weight and volume data.
 */
package com.evrovel.hardware.scanner;

import android.graphics.Bitmap;

/**
 * 二维扫描头接口：在 Scanner 之上增加拍照和预览
 */
public interface Scanner2Wei extends Scanner {

    /**
     * 取扫描头最后一帧图像，结果通过 Scanner2weiListener.getPicture 返回
     */
    void takePicture();

    /**
     * EvrovelScanner forwards preview calls without checking its is2Wei flag.
     */
    void preView();

    void stopPreView();

    /**
     * 二维扫描头的结果监听
     */
    interface Scanner2weiListener extends Scanner.ScannerListener {

        /**
         * 条码内容及条码类型（类型未知时为 null）
         */
        void getScanData(String code, String codeType);

        /**
         * EvrovelScanner forwards this and the other non-scan callbacks only to two-dimensional
         * listeners.
         */
        void getData(String data, String codeType);

        /**
         * 条码内容及解码时的图像
         */
        void getData(String data, Bitmap bitmap);

        void getOcrScanData(String ocrType, String ocrData);

        void getWeight(String weight);

        void getVol(String id, String height, String weight);

        void getPicture(Bitmap bitmap);

        void savePicture(byte[] data);
    }
}
