/*
 * Draws a save-slot button with its slot number near the top-left and, when the slot holds a save,
 * a mark from atlas 1 in the top-right corner. handleTouchEnd works out whether the release landed
 * on that mark before the base button handles the release, so isClearLevel already answers for the
 * touch that just ended.
 */
package com.velvitec.medievalandroid.objects;

import com.velvitec.medievalandroid.graphics.CGPoint;
import com.velvitec.medievalandroid.graphics.CGRect;
import com.velvitec.medievalandroid.graphics.Font;
import com.velvitec.medievalandroid.graphics.FontDepot;
import com.velvitec.medievalandroid.graphics.TextureDepot;

import javax.microedition.khronos.opengles.GL10;

/**
 * A save slot. A saved slot carries a clear mark in its top-right corner; a click that ends on the
 * mark asks to clear the slot.
 */
public class ThumbButton extends Button
{
	private static final int CLEAR_MARK_FRAME = 42;
	private static final float CLEAR_MARK_SIZE = 32;
	
	private int _gameSlot;
	private boolean _empty = true;
	private boolean _clearLevel;
	
	public void setGameSlot(int gameSlot)
	{
		_gameSlot = gameSlot;
	}
	
	public void setEmpty(boolean empty)
	{
		_empty = empty;
	}
	
	/**
	 * A CLEAR_MARK_SIZE square sharing the button's top edge and right side: for a button at x 100
	 * with width 200, it spans x 268 to 300.
	 */
	private CGRect clearMark()
	{
		CGRect rect = rect();
		return new CGRect(rect.x + rect.width - CLEAR_MARK_SIZE, rect.y, CLEAR_MARK_SIZE, CLEAR_MARK_SIZE);
	}
	
	@Override
	public void handleTouchEnd(float x, float y, int touchHash)
	{
		// Set again on every release, so an empty slot or a release elsewhere never leaves an
		// earlier true behind.
		_clearLevel = !_empty && clearMark().contains(x, y);
		super.handleTouchEnd(x, y, touchHash);
	}
	
	@Override
	public boolean isClearLevel()
	{
		return _clearLevel;
	}
	
	@Override
	public void draw(GL10 gl)
	{
		// The base button draws first so the number and mark land on top of it; an invisible
		// button gets neither.
		super.draw(gl);
		if (!_visible)
			return;
		
		CGRect rect = rect();
		FontDepot.getInstance().getFont(gl, FontDepot.FontIds.FONT_DEFAULT.id()).drawText(gl, String.valueOf(_gameSlot), new CGPoint(rect.x + 8, rect.y + 6), 40, Font.FontAnchor.TOP.value(), 0);
		if (!_empty)
			TextureDepot.getInstance().getAtlas(gl, 1).drawAtlas(gl, CLEAR_MARK_FRAME, clearMark(), 1);
	}
}
