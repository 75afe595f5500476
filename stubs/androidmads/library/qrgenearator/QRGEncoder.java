// Stand-in for androidmads.library.qrgenearator.QRGEncoder (QRGenerator library): draws the QR code of a
// text as a square Bitmap, encoded by ZXing.
package androidmads.library.qrgenearator;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class QRGEncoder {

    private final String data;
    private final int dimension;
    private int colorBlack = Color.BLACK;
    private int colorWhite = Color.WHITE;

    // Only text is encoded (QRGContents.Type.TEXT), so the bundle and type are not needed.
    public QRGEncoder(String data, Bundle bundle, String type, int dimension) {
        this.data = data;
        this.dimension = dimension;
    }

    public void setColorBlack(int color) {
        colorBlack = color;
    }

    public void setColorWhite(int color) {
        colorWhite = color;
    }

    public Bitmap getBitmap() {
        BitMatrix m;
        try {
            m = new QRCodeWriter().encode(data, BarcodeFormat.QR_CODE, dimension, dimension);
        } catch (WriterException e) {
            throw new IllegalArgumentException(e);
        }
        int w = m.getWidth(), h = m.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = m.get(x, y) ? colorBlack : colorWhite;
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }
}
