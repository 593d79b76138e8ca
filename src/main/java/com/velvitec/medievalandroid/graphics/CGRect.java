package com.velvitec.medievalandroid.graphics;

/**
 * A rectangle by its top-left corner and size.
 */
public class CGRect {
	public float x, y, width, height;

	public CGRect(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public boolean contains(float px, float py) {
		return px >= x && px <= x + width && py >= y && py <= y + height;
	}
}
