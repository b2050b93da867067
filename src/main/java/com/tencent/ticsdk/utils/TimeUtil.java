/*
 * Derives timestamps: the current epoch milliseconds cut to their low 32 bits, and a timestamp
 * read from a new IM message.
 */
package com.tencent.ticsdk.utils;

import com.tencent.TIMMessage;

import java.math.BigInteger;

public class TimeUtil {
    private static final String TAG = "TimeUtil";

    public static long getAVSDKTimeStamp() {
        // Masking keeps the low 32 bits, so the value wraps within 0..4294967295; e.g. 0x100000005
        // ms gives 5.
        return System.currentTimeMillis() & 0x00000000FFFFFFFFL;
    }

    public static long getAVSDKTimestampV2() {
        long millisTime = System.currentTimeMillis();
        // The mask makes accessTime non-negative, so it always fits the 32-bit range that the v1
        // method also returns.
        long accessTime = millisTime & 0x00000000FFFFFFFFL;
        BigInteger bigIntegerTime = BigInteger.valueOf(accessTime);
        if (accessTime < 0) {
            bigIntegerTime = bigIntegerTime.add(BigInteger.ZERO.flipBit(32));
        }
        return bigIntegerTime.longValue();
    }

    // 获取腾讯时间戳
    public static long getServerTimestamp() {
        TIMMessage timMessage = new TIMMessage();
        return timMessage.timestamp();
    }
}
