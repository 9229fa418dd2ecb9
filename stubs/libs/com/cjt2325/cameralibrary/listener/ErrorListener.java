// Stand-in written for this project for CJT2325 CameraLibrary (com.cjt2325.cameralibrary), which no registry serves here.
package com.cjt2325.cameralibrary.listener;

/** Errors reported by JCameraView. */
public interface ErrorListener {
    /** The camera (here: the recording) failed. */
    void onError();

    /** Recording audio is not permitted. Never raised by the stand-in, which records no sound. */
    void AudioPermissionError();
}
