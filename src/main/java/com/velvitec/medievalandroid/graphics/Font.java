package com.velvitec.medievalandroid.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws white text in one typeface and size. Each line is drawn into a bitmap once and kept as a
 * texture.
 */
public class Font {

	/**
	 * ORed into drawText's anchor (where the point lies on the text block) and align (where each
	 * line lies within the width). Without HCENTER the point is the left edge; without VCENTER it
	 * is the top.
	 */
	public enum FontAnchor {
		TOP(1),
		HCENTER(2),
		VCENTER(4);

		private final int value;
		private FontAnchor(int value) { this.value = value; }
		public int value() { return value; }
	}

	/** Kept line textures; past this many they are all freed. */
	private static final int CACHED_LINES = 64;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Map<String, Texture2D> lines = new HashMap<String, Texture2D>();

	Font(Typeface typeface, float size) {
		paint.setTypeface(typeface);
		paint.setTextSize(size);
		paint.setColor(Color.WHITE);
	}

	public void drawText(GL10 gl, String text, CGPoint point, int width, int anchor, int align) {
		List<String> rows = wrap(text, width);
		float left = (anchor & FontAnchor.HCENTER.value) != 0 ? point.x - width / 2.0f : point.x;
		float y = (anchor & FontAnchor.VCENTER.value) != 0 ? point.y - rows.size() * lineHeight() / 2 : point.y;
		for (String row : rows) {
			float x = (align & FontAnchor.HCENTER.value) != 0 ? left + (width - paint.measureText(row)) / 2 : left;
			if (row.length() > 0) {
				Texture2D texture = line(gl, row);
				texture.drawInRect(gl, new CGRect(x, y, texture.width, texture.height));
			}
			y += lineHeight();
		}
	}

	/**
	 * Height of the text wrapped to the width.
	 */
	public float height(String text, int width) {
		return wrap(text, width).size() * lineHeight();
	}

	/**
	 * Breaks the text at each "\n" and between words, so that no line is wider than width unless
	 * it is a single word.
	 */
	List<String> wrap(String text, int width) {
		List<String> rows = new ArrayList<String>();
		for (String paragraph : text.split("\n", -1)) {
			String row = "";
			for (String word : paragraph.split(" ")) {
				String longer = row.length() == 0 ? word : row + " " + word;
				if (row.length() > 0 && paint.measureText(longer) > width) {
					rows.add(row);
					row = word;
				} else {
					row = longer;
				}
			}
			rows.add(row);
		}
		return rows;
	}

	private float lineHeight() {
		return (float) Math.ceil(paint.getTextSize() * 1.25f);
	}

	private Texture2D line(GL10 gl, String row) {
		Texture2D texture = lines.get(row);
		if (texture == null) {
			if (lines.size() >= CACHED_LINES) {
				for (Texture2D old : lines.values())
					old.delete(gl);
				lines.clear();
			}
			int width = Math.max(1, (int) Math.ceil(paint.measureText(row)));
			int height = (int) lineHeight();
			Bitmap bitmap = Bitmap.createBitmap(powerOfTwo(width), powerOfTwo(height), Bitmap.Config.ARGB_8888);
			new Canvas(bitmap).drawText(row, 0, paint.getTextSize(), paint);
			texture = new Texture2D(gl, bitmap, width, height);
			bitmap.recycle();
			lines.put(row, texture);
		}
		return texture;
	}

	private static int powerOfTwo(int size) {
		int result = 1;
		while (result < size)
			result <<= 1;
		return result;
	}
}
