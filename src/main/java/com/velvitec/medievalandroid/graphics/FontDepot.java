package com.velvitec.medievalandroid.graphics;

import android.content.Context;
import android.graphics.Typeface;

import javax.microedition.khronos.opengles.GL10;

/**
 * The two fonts, in the machine's default typeface, made on first use.
 */
public class FontDepot {

	public enum FontIds {
		FONT_DEFAULT(0, 15),
		FONT_BIGGEST(1, 20);

		private final int id;
		private final float size;
		private FontIds(int id, float size) { this.id = id; this.size = size; }
		public int id() { return id; }
	}

	private static FontDepot instance;

	private final Font[] fonts = new Font[FontIds.values().length];

	/**
	 * A new depot for each GameView: the fonts' textures belong to its GL context.
	 */
	public static void initialize(Context context) {
		instance = new FontDepot();
	}

	public static FontDepot getInstance() {
		return instance;
	}

	public Font getFont(GL10 gl, int id) {
		if (fonts[id] == null)
			fonts[id] = new Font(Typeface.DEFAULT, FontIds.values()[id].size);
		return fonts[id];
	}
}
