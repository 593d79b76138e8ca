package com.velvitec.medievalandroid.graphics;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Untextured drawing, and the quad that every textured draw also uses. Used on the GL thread only.
 */
public class DrawUtils {
	private static final DrawUtils instance = new DrawUtils();

	private final FloatBuffer vertices = floatBuffer(8);

	public static DrawUtils getInstance() {
		return instance;
	}

	static FloatBuffer floatBuffer(int count) {
		return ByteBuffer.allocateDirect(count * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	/**
	 * Fills the rectangle with black at alpha 0 (clear) to 255 (opaque): the fades.
	 */
	public void drawRect(GL10 gl, CGRect rect, int alpha) {
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glColor4f(0, 0, 0, alpha / 255.0f);
		drawQuad(gl, rect);
		gl.glEnable(GL10.GL_TEXTURE_2D);
	}

	/**
	 * Draws the rectangle as a triangle strip: top-left, top-right, bottom-left, bottom-right.
	 */
	void drawQuad(GL10 gl, CGRect rect) {
		float right = rect.x + rect.width, bottom = rect.y + rect.height;
		vertices.put(new float[] { rect.x, rect.y, right, rect.y, rect.x, bottom, right, bottom }).position(0);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}
}
