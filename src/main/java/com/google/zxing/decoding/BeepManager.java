/*
 * Gives the scan feedback. updatePrefs decides from the ringer mode whether to beep,
 * playBeepSoundAndVibrate plays a short tone and vibrates, and close frees the tone generator.
 */
package com.google.zxing.decoding;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

/**
 * Beeps and vibrates when a code is scanned.
 */
public class BeepManager {

	private static final int BEEP_DURATION_MS = 150;
	private static final long VIBRATE_DURATION_MS = 200L;

	private final Activity activity;
	private ToneGenerator toneGenerator;
	/**
	 * Both flags are false until updatePrefs runs, so a call before it plays nothing.
	 */
	private boolean playBeep;
	private boolean vibrate;

	public BeepManager(Activity activity) {
		this.activity = activity;
	}

	public void updatePrefs() {
		AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// no beep in silent or vibrate mode
		playBeep = audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
		// Vibration is always on; only the beep depends on the ringer mode.
		vibrate = true;
	}

	@SuppressWarnings("deprecation")
	public void playBeepSoundAndVibrate() {
		if (playBeep) {
			// The generator is created on the first beep and reused; after close, the next beep
			// creates a new one.
			if (toneGenerator == null) {
				toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
			}
			toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_DURATION_MS);
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION_MS);
		}
	}

	public void close() {
		if (toneGenerator != null) {
			toneGenerator.release();
			toneGenerator = null;
		}
	}
}
