/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.sound.Sound), which no
 * registry serves. There is no speaker here: the sound only keeps its state.
 * play(0) loops until stop(); any other count is over at once.
 */
package com.nokia.mid.sound;

public class Sound {
	public static final int FORMAT_TONE = 1;
	public static final int SOUND_PLAYING = 0;
	public static final int SOUND_STOPPED = 1;

	private int state = SOUND_STOPPED;

	public Sound(byte[] data, int type) {
	}

	public int getState() {
		return state;
	}

	/**
	 * Ignores the gain; the Nokia class sets volume.
	 */
	public void setGain(int gain) {
	}

	public void play(int loop) {
		state = loop == 0 ? SOUND_PLAYING : SOUND_STOPPED;
	}

	public void stop() {
		state = SOUND_STOPPED;
	}
}
