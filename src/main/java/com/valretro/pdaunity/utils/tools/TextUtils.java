/*
 * Declares an empty class; VerifyBarCodeUtils imports android.text.TextUtils, which shadows this
 * one.
 */
package com.valretro.pdaunity.utils.tools;

public class TextUtils {
}
