/*
 * Mutable width-height pair whose fields are public and changed in place.
 */
package com.velvitec.medievalandroid.graphics;

public class CGSize {
	public float width, height;

	public CGSize(float width, float height) {
		this.width = width;
		this.height = height;
	}
}
