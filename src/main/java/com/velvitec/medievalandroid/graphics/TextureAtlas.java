package com.velvitec.medievalandroid.graphics;

import javax.microedition.khronos.opengles.GL10;

/**
 * One image of numbered square frames, 32 to a row: frame n is column n % 32, row n / 32.
 */
public class TextureAtlas {
	private static final int COLUMNS = 32;

	private final Texture2D texture;
	private final float cellS, cellT;

	public TextureAtlas(Texture2D texture) {
		this.texture = texture;
		cellS = 1.0f / COLUMNS;
		cellT = texture.width / (float) COLUMNS / texture.height;
	}

	public void drawAtlas(GL10 gl, int frame, CGRect rect, float alpha) {
		float s = frame % COLUMNS * cellS, t = frame / COLUMNS * cellT;
		texture.draw(gl, rect, s, t, s + cellS, t + cellT, alpha);
	}
}
