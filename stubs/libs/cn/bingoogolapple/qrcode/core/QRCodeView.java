// Stand-in written for this project for BGA-QRCode 1.2.x (cn.bingoogolapple.qrcode), which no registry serves here.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * STAND-IN FOR THE CAMERA SCANNER: a camera is a device part this project cannot provide, so
 * this view opens no camera. Its "camera frames" are fed by the host (or a test) through
 * {@link #decodeFrame(Bitmap)}: while the camera is "started" and spotting is on, the frame is
 * shown in the preview and decoded by the subclass; a hit stops spotting and calls
 * Delegate.onScanQRCodeSuccess on the main thread (the app restarts spotting itself).
 * Camera start/stop, spotting and the scan-box rectangle are tracked as state; with no camera there
 * is no flashlight to switch.
 */
public abstract class QRCodeView extends FrameLayout {

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();
    }

    protected Delegate mDelegate;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ImageView preview;
    private final TextView label;
    private final ScanBox scanBox;
    private volatile boolean cameraOpen;
    private volatile boolean spotting;

    public QRCodeView(Context context) {
        this(context, null);
    }

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
        preview = new ImageView(context);
        preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(preview, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        label = new TextView(context);
        label.setText("相机不可用（模拟取景）");
        label.setTextColor(0x99FFFFFF);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        scanBox = new ScanBox(context);
        scanBox.setVisibility(GONE);
        addView(scanBox, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    /**
     * Only marks the camera as started, and onScanQRCodeOpenCameraError is never called in this
     * stub, unlike BGA-QRCode, which opens the device camera here.
     */
    public void startCamera() {
        cameraOpen = true;
    }

    public void stopCamera() {
        stopSpot();
        hiddenScanRect();
        cameraOpen = false;
        preview.setImageDrawable(null);
    }

    public void startSpot() {
        spotting = true;
    }

    public void stopSpot() {
        spotting = false;
    }

    public void showScanRect() {
        scanBox.setVisibility(VISIBLE);
    }

    public void hiddenScanRect() {
        scanBox.setVisibility(GONE);
    }

    public void startSpotAndShowRect() {
        startSpot();
        showScanRect();
    }

    /**
     * Does nothing in this stub, unlike BGA-QRCode, which turns the camera's flash on.
     */
    public void openFlashlight() {
    }

    /**
     * Does nothing in this stub, unlike BGA-QRCode, which turns the camera's flash off.
     */
    public void closeFlashlight() {
    }

    public void onDestroy() {
        stopCamera();
        mDelegate = null;
    }

    /**
     * Feeds one "camera frame". Ignored (returns false) unless the camera is started and spotting
     * is on. Decodes on the calling thread; on a hit, spotting stops and the delegate gets
     * onScanQRCodeSuccess(text) on the main thread (directly if called there). Returns whether
     * a code was found.
     */
    public boolean decodeFrame(final Bitmap frame) {
        if (frame == null || !cameraOpen || !spotting) {
            return false;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                preview.setImageBitmap(frame);
                label.setVisibility(GONE);
            }
        });
        final String result = processBitmap(frame);
        if (result == null || result.length() == 0) {
            return false;
        }
        spotting = false;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (mDelegate != null) {
                    mDelegate.onScanQRCodeSuccess(result);
                }
            }
        });
        return true;
    }

    /** Decodes a frame; null if it holds no code. */
    protected abstract String processBitmap(Bitmap frame);

    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            main.post(r);
        }
    }

    /** The scan-box rectangle drawn over the preview. */
    private static class ScanBox extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        ScanBox(Context context) {
            super(context);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xFF19A55C);
            paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int side = Math.min(getWidth(), getHeight()) * 2 / 3;
            float l = (getWidth() - side) / 2f;
            float t = (getHeight() - side) / 2f;
            canvas.drawColor(0x66000000);
            canvas.drawRect(l, t, l + side, t + side, paint);
        }
    }
}
