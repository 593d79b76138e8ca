package com.velvitec.medievalandroid.graphics;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A GL texture made from a bitmap. The image may fill only the top-left part of the bitmap (text
 * is drawn into power-of-two bitmaps), and only that part is drawn.
 */
public class Texture2D {
	private final FloatBuffer coordinates = DrawUtils.floatBuffer(8);
	private final int name;
	/** Size of the image in pixels. */
	final int width, height;
	private final float maxS, maxT;

	public Texture2D(GL10 gl, Bitmap bitmap) {
		this(gl, bitmap, bitmap.getWidth(), bitmap.getHeight());
	}

	Texture2D(GL10 gl, Bitmap bitmap, int width, int height) {
		int[] names = new int[1];
		gl.glGenTextures(1, names, 0);
		name = names[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, name);
		// Nearest sampling keeps atlas frames from bleeding into their neighbours.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		this.width = width;
		this.height = height;
		maxS = width / (float) bitmap.getWidth();
		maxT = height / (float) bitmap.getHeight();
	}

	public void drawInRect(GL10 gl, CGRect rect) {
		draw(gl, rect, 0, 0, maxS, maxT, 1);
	}

	/**
	 * Draws the part s0,t0 - s1,t1 of the texture over the rectangle. The colour is premultiplied,
	 * matching the blending GameView sets up.
	 */
	void draw(GL10 gl, CGRect rect, float s0, float t0, float s1, float t1, float alpha) {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, name);
		gl.glColor4f(alpha, alpha, alpha, alpha);
		coordinates.put(new float[] { s0, t0, s1, t0, s0, t1, s1, t1 }).position(0);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, coordinates);
		DrawUtils.getInstance().drawQuad(gl, rect);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}

	void delete(GL10 gl) {
		gl.glDeleteTextures(1, new int[] { name }, 0);
	}
}
