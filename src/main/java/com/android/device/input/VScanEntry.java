/*
 * Immutable wrapper around one virtual scan code that can serve as a hash key.
 */
package com.android.device.input;

/**
 * A virtual scan code (hardware key) as KeyboardManager maps it
 */
public class VScanEntry {

    private final int vScanCode;

    public VScanEntry(int vScanCode) {
        this.vScanCode = vScanCode;
    }

    public int getVScanCode() {
        return vScanCode;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality and hashCode both depend only on the code, so two entries for code 42 count as
        // the same map key.
        return obj instanceof VScanEntry && ((VScanEntry) obj).vScanCode == vScanCode;
    }

    @Override
    public int hashCode() {
        return vScanCode;
    }
}
