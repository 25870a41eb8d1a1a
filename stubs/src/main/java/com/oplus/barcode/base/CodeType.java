// Stand-in for the vendor barcode SDK (com.oplus.barcode): kinds of codes a decoder finds.
package com.oplus.barcode.base;

/**
 * Kind of a decoded code.
 */
public enum CodeType {
    QR_CODE,
    OTHER
}
