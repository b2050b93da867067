/*
 * Chooses the COS backend: TYPE_SECURE yields a PrivateCosHandler, while TYPE_DEFAULT or any other
 * value, such as 0, yields a PublicCosHandler.
 */
package com.tencent.boardsdk.cos;

public class CosServiceFactory {
    // 默认的cos封装层
    public final static int TYPE_DEFAULT = 1;
    // 使用私有配置的cos封装层
    public final static int TYPE_SECURE = 2;

    public static CosService create(final int cosType) {

        if (cosType == TYPE_SECURE) {
            return new PrivateCosHandler();
        } else {
            return new PublicCosHandler();
        }
    }

}
