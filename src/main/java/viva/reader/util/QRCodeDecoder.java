/*
 * Turns a bitmap holding a QR code into its text using ZXing. The ARGB pixels are copied into an
 * int array and wrapped as a luminance source. A global-histogram binarizer turns that into black
 * and white, and MultiFormatReader decodes it with the shared hints. When no code is found, null
 * is returned instead of throwing.
 */
package viva.reader.util;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * 本类用于从二维码中提取string字符串。
 */

public class QRCodeDecoder {

    /**
     * Starts empty. Because it is public and static, any hint added to it applies to every later
     * decode.
     */
    public static final Map<DecodeHintType,Object> HINTS = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);


    /**
     * 识别二维码图像并提取其中的string字符串
     * @param bitmap 包含二维码图像的位图
     * @return string字符串
     */
    public static String decodeQRCode(Bitmap bitmap){
        int width = bitmap.getWidth();
    	int height = bitmap.getHeight();
    	int[] pixels = new int[width * height];
    	// The stride equals the width, so rows sit back to back in the array as the luminance
    	// source expects.
    	bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
    	RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);

    	Result result = null;
		try {
			result = new MultiFormatReader().decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)),HINTS);
		} catch (NotFoundException e) {
			e.printStackTrace();
		}
        return result != null ? result.getText() : null;
    }
}
