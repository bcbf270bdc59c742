// The phone's speaker (host side of the phone launcher, not part of the app): a Robolectric shadow of MediaPlayer
// that plays a file it is given for as long as the file's AMR-NB frames last (20 ms a frame), so playing a voice
// runs and completes on the phone's clock. A file that is missing or not AMR cannot be played (IOException).
package phone;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@Implements(MediaPlayer.class)
public class Speaker extends ShadowMediaPlayer {
    /** bytes of each AMR-NB frame after its header byte, by frame type */
    private static final int[] FRAME = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};

    @Implementation
    @Override
    protected void setDataSource(String path) throws IOException {
        File f = new File(path);
        byte[] b = f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0];
        if (b.length < 6 || !new String(b, 0, 6, "US-ASCII").equals("#!AMR\n")) {
            throw new IOException("cannot play " + path);
        }
        int frames = 0;
        for (int i = 6; i < b.length; i += 1 + FRAME[(b[i] >> 3) & 0xF]) {
            frames++;
        }
        addMediaInfo(DataSource.toDataSource(path), new MediaInfo(frames * 20, 0));
        super.setDataSource(path);
    }
}
