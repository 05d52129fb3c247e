/*
 * Runs the activity under Robolectric and drives it with touches, switch changes, key events and
 * broadcasts. Results are checked on views by id, and on the fragment's track and sampleCount
 * fields. The tests cover playback while the button is held, how the frequency label tracks the
 * seek bar, the one-time compatibility dialog, settings that survive a new activity, and the
 * volume percentage label.
 */
package riwe.dogtraining;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * JUnit makes a new test instance per method, so each test starts with a fresh controller. The
     * controller must be set up or created before get() is used.
     */
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);

    void touch(int id, int action) {
        // The event has zero times and coordinates, which is enough for listeners that only read
        // the action.
        controller.get().findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    String text(int id) {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }

    SwitchCompat compatibilitySwitch() {
        return controller.get().findViewById(R.id.whistle_compatibilitySwitch);
    }

    @Test
    public void whistlePlaysWhileHeld() {
        WhistleFragment whistle = controller.setup().get().whistleFragment;
        AudioTrack first = whistle.track;
        touch(R.id.whistle_button, MotionEvent.ACTION_DOWN);
        // Pressing again with unchanged settings reuses the same AudioTrack and starts it playing.
        assertSame(first, whistle.track);
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, first.getPlayState());
        touch(R.id.whistle_button, MotionEvent.ACTION_UP);
        assertEquals(AudioTrack.PLAYSTATE_STOPPED, first.getPlayState());

        touch(R.id.whistle_8khz, MotionEvent.ACTION_DOWN);
        int sdk = Build.VERSION.SDK_INT;
        // Makes the code take the API 23 path while the new track is built. The real level is
        // restored right after, so later code and tests see it unchanged.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        touch(R.id.whistle_button, MotionEvent.ACTION_DOWN);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        // Picking a new frequency makes the next press build a fresh track and release the old
        // one, which leaves the old track uninitialized.
        assertNotSame(first, whistle.track);
        assertEquals(AudioTrack.STATE_UNINITIALIZED, first.getState());
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, whistle.track.getPlayState());
        assertEquals(8820, whistle.sampleCount);
        touch(R.id.whistle_button, MotionEvent.ACTION_UP);

        compatibilitySwitch().setChecked(true);
        // With compatibility mode on, the same 8 kHz tone grows from 8820 samples to 441000.
        touch(R.id.whistle_button, MotionEvent.ACTION_DOWN);
        assertEquals(441000, whistle.sampleCount);
    }

    @Test
    public void frequencyFollowsSeekBarAndShortcuts() {
        controller.setup();
        ((SeekBar) controller.get().findViewById(R.id.whistle_seekBar)).setProgress(5437);
        assertEquals("5450 Hz", text(R.id.whistle_frequency));
        touch(R.id.whistle_8khz, MotionEvent.ACTION_DOWN);
        assertEquals("8000 Hz", text(R.id.whistle_frequency));
    }

    @Test
    public void compatibilityAlertShowsOnce() {
        controller.setup();
        compatibilitySwitch().setChecked(true);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals("Compatibility mode", ((TextView) alert.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        alert.dismiss();
        compatibilitySwitch().setChecked(false);
        compatibilitySwitch().setChecked(true);
        // Turning the switch on again creates no new dialog, so the alert appears only on the
        // first enable.
        assertSame(alert, ShadowDialog.getLatestDialog());
        assertFalse(alert.isShowing());
    }

    @Test
    public void settingsOutliveTheActivity() {
        controller.setup();
        touch(R.id.whistle_4khz, MotionEvent.ACTION_DOWN);
        compatibilitySwitch().setChecked(true);
        controller.pause().stop().destroy();
        // The new controller gets no saved instance state, so the 4 kHz choice and the switch must
        // be stored outside the activity to come back.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("4000 Hz", text(R.id.whistle_frequency));
        assertTrue(compatibilitySwitch().isChecked());
    }

    @Test
    public void volumeLabelFollowsStreamKeysAndBroadcasts() {
        AudioManager audioManager = (AudioManager) controller.create().get().getSystemService(Context.AUDIO_SERVICE);
        // The volume is set between create and resume, so the label built on resume reads 6 steps.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        controller.start().resume();
        // 6 of the stream's 15 steps is 40%. One step up gives 7/15 = 46.7, shown as 47%.
        assertEquals("Volume 40%", text(R.id.whistle_volumeLabel));
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals("Volume 47%", text(R.id.whistle_volumeLabel));

        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 15, 0);
        controller.get().sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        // The broadcast is delivered on the main looper, so it must be idled before the label
        // changes.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Volume 100%", text(R.id.whistle_volumeLabel));
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // At the top step, another volume-up key leaves the label at 100%.
        assertEquals("Volume 100%", text(R.id.whistle_volumeLabel));
    }
}
