/*
 * Hosts one whistle fragment in the content area and keeps its volume display in step with the
 * music stream. Hardware volume keys reach the fragment through onKeyDown, and system
 * volume-change broadcasts reach it while the activity is resumed.
 */
package riwe.dogtraining;

import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import riwe.dogtraining.core.CallbackReceiver;

public class MainActivity extends AppCompatActivity {

    WhistleFragment whistleFragment;
    CallbackReceiver volumeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // While this activity has focus, the volume keys change the music stream instead of the
        // ringer.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // After recreation, the fragment manager has already restored the fragment, so looking it
        // up first avoids adding a second copy.
        whistleFragment = (WhistleFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        if(whistleFragment == null) {
            whistleFragment = new WhistleFragment();
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, whistleFragment).commit();
        }

        // The receiver is built once here, but it is registered in onResume and unregistered in
        // onPause, so broadcasts reach the fragment only while it is visible.
        volumeReceiver = new CallbackReceiver(new CallbackReceiver.Listener() {
            @Override
            public void onAction() {
                whistleFragment.updateVolume();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(volumeReceiver, new IntentFilter("android.media.VOLUME_CHANGED_ACTION"));
    }

    @Override
    protected void onPause() {
        unregisterReceiver(volumeReceiver);
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            whistleFragment.adjustVolume(true);
        } else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            whistleFragment.adjustVolume(false);
        }
        // The fragment hears about the key first, and the key is still passed on, so default
        // handling also runs.
        return super.onKeyDown(keyCode, event);
    }

}
