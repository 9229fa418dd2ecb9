// Stand-in written for this project for the LQR audio library (com.lqr.audio), which no registry serves here.
package com.lqr.audio;

import android.net.Uri;

/** Playback events from AudioPlayManager, delivered on the main thread. */
public interface IAudioPlayListener {
    void onStart(Uri uri);

    void onStop(Uri uri);

    void onComplete(Uri uri);
}
