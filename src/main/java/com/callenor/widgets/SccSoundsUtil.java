package com.callenor.widgets;

import java.io.File;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

/**
 * Plays sounds.
 */
public class SccSoundsUtil {
	/**
	 * Plays a PCM WAV file. A missing file or sound device is reported and nothing is played.
	 * 
	 * @param waitToEnd true returns only when the sound has ended
	 */
	public static void singPCM(String wavFile, boolean waitToEnd) {
		try {
			AudioInputStream sound = AudioSystem.getAudioInputStream(new File(wavFile));
			final Clip clip = AudioSystem.getClip();
			clip.open(sound);
			clip.addLineListener(new LineListener() {
				public void update(LineEvent event) {
					if (event.getType() == LineEvent.Type.STOP) {
						clip.close();
					}
				}
			});
			clip.start();
			if (waitToEnd) {
				Thread.sleep(clip.getMicrosecondLength() / 1000);
			}
		} catch (Exception e) {
			System.out.println("Cannot play " + wavFile + ": " + e);
		}
	}

	private SccSoundsUtil() {
	}
}
