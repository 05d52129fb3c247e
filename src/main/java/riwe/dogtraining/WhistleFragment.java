/*
 * Plays a steady sine tone at a user-chosen frequency for as long as the button is held.
 * onCreateView restores the saved frequency and compatibility flag, then wires a seek bar and four
 * preset labels that change the frequency field. On each press the touch handler either reuses the
 * static AudioTrack or releases it and builds a new one. In normal mode a short buffer loops
 * endlessly; in compatibility mode a long buffer plays once. The track, sampleCount and
 * lastFrequency are shared between these paths, and the lifecycle callbacks stop, save and release
 * around them.
 */
package riwe.dogtraining;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

public class WhistleFragment extends Fragment {

    /**
     * Length of the buffer last built by generateTone; the loop end point must match the current
     * track, so it is only valid right after that track is generated.
     */
    int sampleCount;
    AudioTrack track;
    int frequency;
    int volume;
    String frequencyText;
    TextView volumeLabel, fourKhzLabel, eightKhzLabel, twelveKhzLabel, sixteenKhzLabel;
    private SharedPreferences preferences;
    /**
     * lastFrequency records the frequency the current track was built for; 0 forces a rebuild,
     * because the seek bar never yields a frequency below 20.
     */
    int shortDuration = 200, longDuration = 10000, lastFrequency = 0;
    /**
     * alertPending lets the compatibility dialog show at most once per fragment instance.
     */
    boolean compatibilityMode, alertPending = true;

    private AudioTrack generateTone(double freqHz, int durationMs) {
        // Sample count at 44.1 kHz, with the low bit cleared to make it even; for example 200 ms
        // gives 0.2 * 44100 = 8820 samples.
        int samples = (int) ((durationMs / 1000.0) * 44100.0) & ~1;
        short[] sample_data = new short[samples];
        for (int i = 0; i < samples; i++) {
            // i divided by the samples-per-period gives the number of cycles elapsed; at 12000 Hz
            // one period is 44100 / 12000 = 3.675 samples.
            double sample = Math.sin(2 * Math.PI * i / (44100 * 1.0 / freqHz));
            // Scales the range -1..1 to the full signed 16-bit range.
            sample_data[i] = (short) (sample * Short.MAX_VALUE);
        }
        // Side effect read by the touch handler when it sets loop points.
        sampleCount = sample_data.length;
        // The buffer size is in bytes, at two bytes per 16-bit mono sample; static mode keeps the
        // whole tone, which is written once below.
        AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, sample_data.length * 2, AudioTrack.MODE_STATIC);
        audioTrack.write(sample_data, 0, sample_data.length);
        return audioTrack;
    }

    /**
     * Also stores preferences, which saveFrequency and saveCompatibility rely on being set before
     * they run.
     */
    private int loadFrequency() {
        if(getActivity() != null) {
            preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
            return preferences.getInt("hzKey", 12000);
        }
        return 12000;
    }

    private boolean loadCompatibility() {
        if(getActivity() != null) {
            preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
            return preferences.getBoolean("compatibilityKey", false);
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_whistle, container, false);

        final ImageButton whistleButton = view.findViewById(R.id.whistle_button);
        final TextView frequencyView = view.findViewById(R.id.whistle_frequency);
        final SeekBar seekBar = view.findViewById(R.id.whistle_seekBar);
        SwitchCompat compatibilitySwitch = view.findViewById(R.id.whistle_compatibilitySwitch);
        volumeLabel = view.findViewById(R.id.whistle_volumeLabel);
        fourKhzLabel = view.findViewById(R.id.whistle_4khz);
        eightKhzLabel = view.findViewById(R.id.whistle_8khz);
        twelveKhzLabel = view.findViewById(R.id.whistle_12khz);
        sixteenKhzLabel = view.findViewById(R.id.whistle_16khz);

        // Both loads run here, so preferences is assigned before onStop saves.
        frequency = loadFrequency();
        compatibilityMode = loadCompatibility();

        compatibilitySwitch.setChecked(compatibilityMode);
        compatibilitySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                compatibilityMode = isChecked;
                // Zeroing lastFrequency makes the next press rebuild the track with the duration
                // and looping of the new mode.
                lastFrequency = 0;

                if(compatibilityMode && (alertPending && getActivity() != null)) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setTitle(getString(R.string.compatibility_alert_label));
                    alert.setMessage(R.string.compatibility_alert_message);
                    alert.setPositiveButton("OK", null);
                    alert.create().show();
                    alertPending = false;
                }
            }
        });

        // Frequency is derived as progress rounded down to a multiple of 10, plus 20, so this
        // maximum gives 20..20000 Hz.
        seekBar.setMax(19980);
        // The change listener is attached further down, so this call leaves frequency at its
        // loaded value.
        seekBar.setProgress(frequency);
        seekBar.incrementProgressBy(10);

        frequencyText = frequency + getString(R.string.hertz_label);
        frequencyView.setText(frequencyText);

        // Marks the initial track as matching the current frequency, so the first press can reuse
        // it.
        lastFrequency = frequency;
        // Built without loop points; the press handler adds them in normal mode.
        track = generateTone(frequency, shortDuration);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: progress 3987 becomes 3980, giving 4000 Hz.
                int rounded = progress / 10 * 10;
                frequency = rounded + 20;
                frequencyText = frequency + getString(R.string.hertz_label);
                frequencyView.setText(frequencyText);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        whistleButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // Reuse needs an initialised track built for this same frequency;
                    // reloadStaticData rewinds the static buffer so it can play again after
                    // stopTone.
                    if(track != null && track.getState() == AudioTrack.STATE_INITIALIZED && frequency == lastFrequency) {
                        // Reuse
                        track.reloadStaticData();
                        if(!compatibilityMode) {
                            // Loop
                            track.setLoopPoints(0, sampleCount, -1);
                        }
                    } else {
                        // Recreate
                        lastFrequency = frequency;
                        if(track != null) {
                            // Frees the old track's native resources before the field is replaced.
                            track.release();
                        }
                        if(compatibilityMode) {
                            // Compatibility mode plays a 10 s buffer once with no loop points, so
                            // the tone ends after 10 s even if the button is still held.
                            track = generateTone(frequency, longDuration);
                        } else {
                            track = generateTone(frequency, shortDuration);
                            // Loop
                            track.setLoopPoints(0, sampleCount, -1);
                        }
                    }
                    // Play
                    track.play();
                } else if(motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    // CANCEL is handled too, so the tone also stops when the gesture is taken away
                    // from the button.
                    stopTone();
                }
                // Returning false leaves the event unconsumed, so the button's own touch handling
                // still runs.
                return false;
            }
        });

        fourKhzLabel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // Progress 3980 maps to 3980 + 20 = 4000 Hz in onProgressChanged; the text
                    // below shows whatever frequency holds after that.
                    seekBar.setProgress(3980);
                    frequencyText = frequency + getString(R.string.hertz_label);
                    frequencyView.setText(frequencyText);
                }
                return false;
            }
        });

        eightKhzLabel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // Maps to 8000 Hz by the same rule.
                    seekBar.setProgress(7980);
                    frequencyText = frequency + getString(R.string.hertz_label);
                    frequencyView.setText(frequencyText);
                }
                return false;
            }
        });

        twelveKhzLabel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // Maps to 12000 Hz.
                    seekBar.setProgress(11980);
                    frequencyText = frequency + getString(R.string.hertz_label);
                    frequencyView.setText(frequencyText);
                }
                return false;
            }
        });

        sixteenKhzLabel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // Maps to 16000 Hz.
                    seekBar.setProgress(15980);
                    frequencyText = frequency + getString(R.string.hertz_label);
                    frequencyView.setText(frequencyText);
                }
                return false;
            }
        });

        return view;

    }

    public void updateVolume() {
        if(getActivity() != null) {
            AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // Converts the stream level to a percentage; for example level 7 of 15 gives 46 after
            // truncation.
            volume = (int) ((volume / (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) * 100);
            String text = getString(R.string.volume_label) + " " + volume + "%";
            volumeLabel.setText(text);
        }
    }

    public void saveFrequency() {
        // Uses the preferences object assigned by loadFrequency or loadCompatibility during
        // onCreateView.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("hzKey", frequency);
        editor.apply();
    }

    public void saveCompatibility() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("compatibilityKey", compatibilityMode);
        editor.apply();
    }

    public void stopTone() {
        if(track != null) {
            track.pause();
            track.stop();
        }
    }

    /**
     * Reads the current music stream level as a percentage and shifts it by 7 points; the result
     * goes only to the label.
     */
    public void adjustVolume(boolean increase) {
        if(getActivity() != null) {
            AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            volume = (int) ((volume / (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) * 100);

            if(increase) {
                volume += 7;
            } else {
                volume -= 7;
            }

            // The ends snap: 95 + 7 = 102 becomes 100, and 99 also becomes 100; 1 or below becomes
            // 0.
            if(volume >= 99) {
                volume = 100;
            } else if(volume <= 1) {
                volume = 0;
            }

            String volumeText = getString(R.string.volume_label) + " " + volume + "%";
            volumeLabel.setText(volumeText);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateVolume();
    }

    @Override
    public void onPause() {
        // Stopped before super so the sound ends as the fragment leaves the foreground.
        stopTone();
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saving in onStop keeps the last slider value and mode for the next onCreateView.
        saveFrequency();
        saveCompatibility();
    }

    @Override
    public void onDestroy() {
        // Releases the native audio resources held by the last built track.
        if(track != null) {
            track.release();
        }
        super.onDestroy();
    }

}
