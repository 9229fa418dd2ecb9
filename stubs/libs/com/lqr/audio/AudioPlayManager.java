// Stand-in written for this project for the LQR audio library (com.lqr.audio), which no registry serves here.
package com.lqr.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Plays one audio Uri at a time with android.media.MediaPlayer.
 * startPlay stops any current playback (its listener gets onStop), then plays the new Uri:
 * onStart when playback begins, onComplete when it ends by itself, onStop when stopPlay()
 * (or a newer startPlay, or an error) ends it. All work and all listener calls run on the
 * main thread; calls from other threads are posted there.
 */
public class AudioPlayManager {
    private static final String TAG = "AudioPlayManager";
    private static final AudioPlayManager INSTANCE = new AudioPlayManager();

    private final Handler main = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private Uri playingUri;
    private IAudioPlayListener listener;

    private AudioPlayManager() {
    }

    public static AudioPlayManager getInstance() {
        return INSTANCE;
    }

    public void startPlay(final Context context, final Uri uri, final IAudioPlayListener listener) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    startPlay(context, uri, listener);
                }
            });
            return;
        }
        stopPlay();
        if (context == null || uri == null) {
            return;
        }
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        playingUri = uri;
        this.listener = listener;
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer m) {
                if (player != mp) {
                    return;
                }
                IAudioPlayListener l = AudioPlayManager.this.listener;
                release();
                if (l != null) {
                    l.onComplete(uri);
                }
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer m, int what, int extra) {
                Log.w(TAG, "playback error " + what + "/" + extra + " for " + uri);
                if (player == mp) {
                    stopPlay();
                }
                return true;
            }
        });
        try {
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.setDataSource(context.getApplicationContext() != null ? context.getApplicationContext() : context, uri);
            mp.prepare();
            mp.start();
        } catch (Exception e) {
            Log.w(TAG, "cannot play " + uri, e);
            release();
            if (listener != null) {
                listener.onStop(uri);
            }
            return;
        }
        if (listener != null) {
            listener.onStart(uri);
        }
    }

    /** Stops the current playback, if any; its listener gets onStop. */
    public void stopPlay() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    stopPlay();
                }
            });
            return;
        }
        if (player == null) {
            return;
        }
        Uri uri = playingUri;
        IAudioPlayListener l = listener;
        try {
            player.stop();
        } catch (IllegalStateException ignored) {
        }
        release();
        if (l != null) {
            l.onStop(uri);
        }
    }

    private void release() {
        if (player != null) {
            player.release();
        }
        player = null;
        playingUri = null;
        listener = null;
    }
}
