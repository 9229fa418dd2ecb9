// Stand-in written for this project for CJT2325 CameraLibrary (com.cjt2325.cameralibrary), which no registry serves here.
package com.cjt2325.cameralibrary.listener;

import android.graphics.Bitmap;

/** Results from JCameraView. */
public interface JCameraListener {
    void captureSuccess(Bitmap bitmap);

    void recordSuccess(String url, Bitmap firstFrame);
}
