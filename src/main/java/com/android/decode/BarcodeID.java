/*
 * Lists barcode symbologies and turns the integer the decoder reports back into a constant,
 * falling back to UNDEFINED for any number outside the table.
 */
package com.android.decode;

/**
 * Symbology of a decoded barcode; the decoder reports it as the ordinal
 */
public enum BarcodeID {
    /**
     * Declaration order fixes each ordinal, so inserting or reordering constants changes how
     * decoder numbers map; for example, 1 maps to CODE128 and 13 to AZTEC.
     */
    UNDEFINED,
    CODE128,
    CODE39,
    CODE93,
    CODABAR,
    INTERLEAVED_2_OF_5,
    EAN13,
    EAN8,
    UPCA,
    UPCE,
    QRCODE,
    DATAMATRIX,
    PDF417,
    AZTEC;

    /**
     * @return the symbology with this ordinal, UNDEFINED for an unknown one
     */
    public static BarcodeID fromOrdinal(int ordinal) {
        BarcodeID[] values = values();
        if (ordinal < 0 || ordinal >= values.length) {
            return UNDEFINED;
        }
        return values[ordinal];
    }
}
