package com.android.definitions;

/**
 * Base of the scan-code definitions (KeyboardManager.VScanCode extends it)
 */
public class ScanCode {
}
