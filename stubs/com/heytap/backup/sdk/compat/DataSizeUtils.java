package com.heytap.backup.sdk.compat;

/** Stand-in: the size a backup of count items of itemSize bytes takes. */
public class DataSizeUtils {
    public static long estimateSize(int itemSize, int count) {
        return (long) itemSize * count;
    }
}
