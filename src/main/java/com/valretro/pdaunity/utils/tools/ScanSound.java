/*
 * Defines nine scan sound constants; the comments on the first four mark success, failure, warning
 * and repeat.
 */
package com.valretro.pdaunity.utils.tools;

public enum ScanSound {
    SOUND_TYPE_SUCCESS, // 成功
    SOUND_TYPE_ERR, // 失败
    SOUND_TYPE_WARNING, // 警告
    SOUND_TYPE_REPEAT, // 重复
    SOUND_VALRETRO_CANG,
    SOUND_VALRETRO_DONG,
    SOUND_VALRETRO_WEN,
    /**
     * 拦截
     */
    SOUND_VALRETRO_INTERCEPT,
    SOUND_VALRETRO_ROUTE_TEMP,
}
