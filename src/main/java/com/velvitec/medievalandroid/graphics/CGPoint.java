package com.velvitec.medievalandroid.graphics;

/**
 * A point in the 480x320 game space, y growing downward.
 */
public class CGPoint {
	public float x, y;

	public CGPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public static CGPoint CGPointMake(float x, float y) {
		return new CGPoint(x, y);
	}
}
