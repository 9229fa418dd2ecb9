// Stand-in written for this project for the LQR audio library (com.lqr.audio), which no registry serves here.
package com.lqr.audio;

/** A message passed to an audio state machine: a code and an optional payload. */
public class AudioStateMessage {
    public int what;
    public Object obj;

    public AudioStateMessage() {
    }

    public AudioStateMessage(int what, Object obj) {
        this.what = what;
        this.obj = obj;
    }
}
