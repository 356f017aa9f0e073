/*
 * Turns a string into a black-and-white Bitmap with ZXing, either a square QR code or a Code 128
 * barcode. Both encoders share the same hints and pass the resulting BitMatrix to toBitmap, which
 * paints each set module black and every other pixel white.
 */
package com.uk.ads.engine.qrcode;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

public final class QrCodeEncoder {

    /**
     * Opaque ARGB colours: alpha is FF in both.
     */
    static final int WHITE = 0xFFFFFFFF; // 白色
    static final int BLACK = 0xFF000000; // 黑色

    /**
     * 生成二维码（width * width）
     */
    private static Bitmap encodeQrCode(String value, int width) throws WriterException, UnsupportedEncodingException {
        //生成二维码矩阵信息
        MultiFormatWriter writer = new MultiFormatWriter();
        // width is passed for both sides, so the QR matrix is requested square.
        BitMatrix matrix = writer.encode(value, BarcodeFormat.QR_CODE, width, width, createHints());
        return toBitmap(matrix);
    }

    /**
     * 生成条形码（width * height 像素）
     */
    private static Bitmap encodeCode128(String value, Integer width, Integer height) throws Exception {
        // 生成条形码矩阵信息
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix matrix = writer.encode(value, BarcodeFormat.CODE_128, width, height, createHints());
        return toBitmap(matrix);
    }

    private static Hashtable<EncodeHintType, Object> createHints() {
        Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8"); //设置字符集
        // A margin of 0 leaves no blank border around the code; callers needing one must add it.
        hints.put(EncodeHintType.MARGIN, 0);
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);//大容错
        return hints;
    }

    private static Bitmap toBitmap(BitMatrix matrix) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // Pixels are stored row by row, index y * width + x, e.g. with width 200 the pixel at (3,
        // 2) is index 403.
        int[] pixels = new int[width * height];
        //按照二维码的算法，逐个生成二维码的图片，两个for循环是图片横列扫描的结果
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    pixels[offset + x] = BLACK;
                } else {
                    pixels[offset + x] = WHITE;
                }
            }
        }
        //生成二维码图片的格式，使用ARGB_8888
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A stride of width matches that row layout, so the array is copied in one pass.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
