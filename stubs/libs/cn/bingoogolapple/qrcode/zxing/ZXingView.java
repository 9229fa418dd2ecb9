// Stand-in written for this project for BGA-QRCode 1.2.x (cn.bingoogolapple.qrcode), which no registry serves here.
package cn.bingoogolapple.qrcode.zxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.QRCodeView;

/**
 * STAND-IN: the scanner view with no camera (see QRCodeView). Frames handed to
 * decodeFrame(Bitmap) are decoded with zxing (QRCodeDecoder) and a hit goes to
 * Delegate.onScanQRCodeSuccess.
 */
public class ZXingView extends QRCodeView {
    public ZXingView(Context context) {
        super(context);
    }

    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZXingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected String processBitmap(Bitmap frame) {
        return QRCodeDecoder.syncDecodeQRCode(frame);
    }
}
