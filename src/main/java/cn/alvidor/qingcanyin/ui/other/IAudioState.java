/*
 * Abstract base for audio states: handleMessage must be implemented, and enter does nothing by
 * default.
 */
package cn.alvidor.qingcanyin.ui.other;

import com.lqr.audio.AudioStateMessage;

public abstract class IAudioState {


    void enter(){

    };

    abstract void handleMessage(AudioStateMessage audioBean);


}
