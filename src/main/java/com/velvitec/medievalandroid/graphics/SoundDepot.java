package com.velvitec.medievalandroid.graphics;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.velvitec.medievalandroidlite.R;

/**
 * Sound 0 is the looping menu music; the others are the game's effects: 1 a throw, 2 a kill, 3 a
 * blow on the castle wall. The music and effect switches are kept in RMSDepot.
 */
public class SoundDepot {
	private static final int[] SOUNDS = { R.raw.music, R.raw.fire, R.raw.kill, R.raw.wall };
	private static final String SOUND_ENABLED = "soundEnabled";
	private static final String MUSIC_ENABLED = "musicEnabled";

	private static SoundDepot instance;

	private final SoundPool pool = new SoundPool(SOUNDS.length, AudioManager.STREAM_MUSIC, 0);
	private final int[] soundIds = new int[SOUNDS.length];
	/** The stream each sound last played on, 0 when stopped. */
	final int[] streams = new int[SOUNDS.length];
	private boolean soundEnabled, musicEnabled;

	/**
	 * Runs after RMSDepot.createSingleton.
	 */
	public static void initialize(Context context) {
		instance = new SoundDepot(context);
	}

	public static SoundDepot instance() {
		return instance;
	}

	private SoundDepot(Context context) {
		for (int i = 0; i < SOUNDS.length; i++)
			soundIds[i] = pool.load(context, SOUNDS[i], 1);
		soundEnabled = RMSDepot.instance().loadBoolean(SOUND_ENABLED, true);
		musicEnabled = RMSDepot.instance().loadBoolean(MUSIC_ENABLED, true);
	}

	public void playSound(int id) {
		if (id == 0 ? !musicEnabled : !soundEnabled)
			return;
		if (id == 0)
			stopSound(0);
		streams[id] = pool.play(soundIds[id], 1, 1, 1, id == 0 ? -1 : 0, 1);
	}

	public void stopSound(int id) {
		pool.stop(streams[id]);
		streams[id] = 0;
	}

	public boolean isSoundEnabled() {
		return soundEnabled;
	}

	public void setSoundEnabled(boolean enabled) {
		soundEnabled = enabled;
		RMSDepot.instance().saveBoolean(enabled, SOUND_ENABLED);
		RMSDepot.instance().synchronize();
	}

	public boolean isMusicEnabled() {
		return musicEnabled;
	}

	/**
	 * Music is switched only in the menu, so turning it on starts it there and turning it off
	 * stops it.
	 */
	public void setMusicEnabled(boolean enabled) {
		musicEnabled = enabled;
		RMSDepot.instance().saveBoolean(enabled, MUSIC_ENABLED);
		RMSDepot.instance().synchronize();
		if (enabled)
			playSound(0);
		else
			stopSound(0);
	}
}
