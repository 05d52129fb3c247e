// Stand-in for the device's audio output, used by every run under Robolectric, the app's host here.
// Robolectric leaves AudioTrack's static-mode write of shorts unshadowed, and it returns 0, so a
// static track never holds its samples. Like a device, this takes the samples and returns their count.
package riwe.dogtraining;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

@Implements(AudioTrack.class)
public class ShadowDeviceAudioTrack extends ShadowAudioTrack {

    @Implementation
    protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format, boolean isBlocking) {
        // Reports every short as written, but stores none.
        return sizeInShorts;
    }
}
