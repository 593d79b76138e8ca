/*
 * Stores settings and saved games in the app's private "RMS" SharedPreferences. Loads read the
 * stored file directly. Saves go into one shared editor and are written only when synchronize()
 * commits them, so a load does not see a save until then. createSingleton must run before
 * instance() returns anything but null. Calling it again replaces the instance and its editor, and
 * saves still pending in the old editor are not written.
 */
package com.velvitec.medievalandroid.graphics;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stored settings and saved games, kept in the app's SharedPreferences. Saves are collected and
 * written by synchronize().
 */
public class RMSDepot {
	private static RMSDepot instance;

	private final SharedPreferences preferences;
	private final SharedPreferences.Editor editor;

	public static RMSDepot createSingleton(Context context) {
		instance = new RMSDepot(context);
		return instance;
	}

	public static RMSDepot instance() {
		return instance;
	}

	private RMSDepot(Context context) {
		preferences = context.getSharedPreferences("RMS", Context.MODE_PRIVATE);
		editor = preferences.edit();
	}

	public int loadInt(String key, int defaultValue) {
		return preferences.getInt(key, defaultValue);
	}

	public boolean loadBoolean(String key, boolean defaultValue) {
		return preferences.getBoolean(key, defaultValue);
	}

	public long loadLong(String key, long defaultValue) {
		return preferences.getLong(key, defaultValue);
	}

	public String loadString(String key, String defaultValue) {
		return preferences.getString(key, defaultValue);
	}

	/**
	 * The save methods take the value first and the key second, the reverse order of the loads.
	 */
	public void saveInt(int value, String key) {
		editor.putInt(key, value);
	}

	public void saveBoolean(boolean value, String key) {
		editor.putBoolean(key, value);
	}

	public void saveLong(long value, String key) {
		editor.putLong(key, value);
	}

	public void saveString(String value, String key) {
		editor.putString(key, value);
	}

	/**
	 * commit() writes every pending save at once, synchronously, on the calling thread.
	 */
	public void synchronize() {
		editor.commit();
	}
}
