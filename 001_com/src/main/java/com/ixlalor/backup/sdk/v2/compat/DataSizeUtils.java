/*
 * Estimates the data size one agent type will produce from its item count;
 * BRPluginProxyCompatV1.onPreview reports this estimate.
 */
package com.ixlalor.backup.sdk.v2.compat;

public class DataSizeUtils {
    // Rough size estimate in bytes: per item for most types, a fixed size for some
    public static long estimateSize(int type, int itemCount) {
        long size;
        if (type != 1) {
            int total;
            if (type == 2) {
                total = itemCount * 750;
            } else if (type == 4) {
                total = itemCount * 256000;
            } else if (type == 8) {
                total = itemCount * 700;
            } else if (type == 272) {
                total = itemCount * 450;
            } else if (type == 288) {
                total = itemCount * 250;
            } else if (type == 304) {
                total = itemCount * 350;
            } else if (type == 320) {
                total = itemCount * 320;
            } else if (type == 336) {
                // Types 336, 352 and 384 return a fixed value whatever the count.
                return 620;
            } else if (type == 352) {
                return 450560;
            } else if (type == 384) {
                return 81920;
            } else if (type == 592) {
                total = itemCount * 170;
            } else {
                return 0;
            }
            size = total;
        } else {
            // For type 1, half of the items, rounded down, add 30720 each: 5 items give 5*400 +
            // 2*30720 = 63440. Unlisted types, such as 16, give 0.
            size = (long) ((itemCount * 400) + ((itemCount / 2) * 30720));
        }
        return size;
    }
}
