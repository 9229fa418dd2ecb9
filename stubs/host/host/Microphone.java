// Stand-in for the device's microphone, which Robolectric has not: a MediaRecorder recording from
// the microphone writes its output file when it is stopped, 1 KB of generated sound bytes per
// 100 ms recorded (not a playable AAC stream), so the app gets a real, non-empty recording.
// Registered for every run in src/test/resources/robolectric.properties.
package host;

import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

@Implements(MediaRecorder.class)
public class Microphone extends ShadowMediaRecorder {
    private long startedAt;

    @Implementation
    @Override
    protected void start() {
        super.start();
        startedAt = SystemClock.elapsedRealtime();
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        if (getAudioSource() != MediaRecorder.AudioSource.MIC || getOutputPath() == null) {
            return;
        }
        // A 250 ms recording gives 2 KB of random bytes, unlike a device's encoded sound.
        byte[] sound = new byte[(int) Math.max(1, (SystemClock.elapsedRealtime() - startedAt) / 100) * 1024];
        new Random(startedAt).nextBytes(sound);
        try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
            out.write(sound);
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + getOutputPath(), e);
        }
    }
}
