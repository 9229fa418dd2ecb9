// Stand-in written for this project for CJT2325 CameraLibrary (com.cjt2325.cameralibrary), which no registry serves here.
package com.cjt2325.cameralibrary.listener;

/** A click on one of JCameraView's side buttons. */
public interface ClickListener {
    void onClick();
}
