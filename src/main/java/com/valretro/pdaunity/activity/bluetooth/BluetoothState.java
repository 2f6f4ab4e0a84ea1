/*
 * Message.what codes for Bluetooth connect and print results; the manager activity's callback
 * switches on CONNECT_SUCCEED and CONNECT_ERROR.
 */
package com.valretro.pdaunity.activity.bluetooth;

public class BluetoothState {
    //连接成功
    public static final int CONNECT_SUCCEED = 1000;
    //连接失败
    public static final int CONNECT_ERROR = 1001;
    //未打开蓝牙
    public static final int CONNECT_UNENABLED = 1002;
    //连接成功
    public static final int CONNECT_PRINT_SUCCEED = 1003;
    //连接失败
    public static final int CONNECT_PRINT_ERROR = 1004;
}
