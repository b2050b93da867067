/*
 * Static helpers that read the system clock as milliseconds, seconds, or an unsigned 32-bit
 * millisecond value.
 */
package com.tencent.boardsdk.utils;

import java.math.BigInteger;

/**
 * 用于获取部分时间戳的工具类
 */

public class TimeUtils {

    /**
     * @return 发送时间戳
     */
    public static long genUpdateTimestamp() {
        return System.currentTimeMillis();
    }

    /**
     * 低32位毫秒时间戳（Unsigned）
     */
    public static long getAVSDKTimestampV2() {
        // Casting keeps the low 32 bits as a signed int; a negative result gets 2^32 added, so -1
        // becomes 4294967295.
        long tv_sec = (int) System.currentTimeMillis();
        BigInteger bi = BigInteger.valueOf(tv_sec);
        if (tv_sec < 0) {
            bi = bi.add(BigInteger.ZERO.flipBit(32));
        }
        return bi.longValue();
    }

    /**
     * 系统时间戳，单位是秒
     */
    public static long getSystemTimestamp() {
        return System.currentTimeMillis() / 1000;
    }
}
