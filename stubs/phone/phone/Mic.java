// The phone's microphone (host side of the phone launcher, not part of the app): a Robolectric shadow of
// MediaRecorder that, when a recording stops, writes what the microphone "heard" into the recorder's output file:
// the AMR clip handed over with the phone's `mic <file>` command (Mic.set), or else silence as long as the recording.
package phone;

import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

@Implements(MediaRecorder.class)
public class Mic extends ShadowMediaRecorder {
    private static volatile byte[] clip;
    private long started;

    /** what the microphone hears from now on (AMR bytes); null for silence */
    public static void set(byte[] amr) {
        clip = amr;
    }

    @Implementation
    @Override
    protected void start() {
        super.start();
        started = SystemClock.uptimeMillis();
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        String path = getOutputPath();
        if (path == null) {
            return;
        }
        byte[] data = clip;
        if (data == null) {
            long frames = Math.max(1, (SystemClock.uptimeMillis() - started) / 20);
            byte[] head = "#!AMR\n".getBytes();
            data = new byte[head.length + (int) frames];
            System.arraycopy(head, 0, data, 0, head.length);
            for (int i = head.length; i < data.length; i++) {
                data[i] = 0x7C; // an AMR-NB "no data" frame
            }
        }
        try {
            FileOutputStream out = new FileOutputStream(path);
            out.write(data);
            out.close();
        } catch (IOException e) {
            System.err.println("mic: cannot write " + path + ": " + e);
        }
    }
}
