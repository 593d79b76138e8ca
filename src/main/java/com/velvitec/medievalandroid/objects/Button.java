/*
 * A rectangular button positioned by its centre. A touch that starts inside it presses it, and the
 * same touch ending inside clicks it. A click passes through three flags: handleTouchEnd sets
 * _released, the next step() turns that into _clicked, and wasClicked() returns it once and clears
 * it. A hidden or disabled button neither draws nor takes touches, and changing either setting
 * cancels a press.
 */
package com.velvitec.medievalandroid.objects;

import com.velvitec.medievalandroid.graphics.CGPoint;
import com.velvitec.medievalandroid.graphics.CGRect;
import com.velvitec.medievalandroid.graphics.CGSize;
import com.velvitec.medievalandroid.graphics.Font;
import com.velvitec.medievalandroid.graphics.FontDepot;
import com.velvitec.medievalandroid.graphics.TextureDepot;

import javax.microedition.khronos.opengles.GL10;

/**
 * A button drawn with an atlas 1 frame and its text. A touch that begins inside presses it; the
 * same touch ending inside clicks it. The click counts at the next step() and wasClicked()
 * reports it once.
 */
public class Button
{
	private int _textureId, _texturePressedId;
	private CGSize _size = new CGSize(0, 0);
	/** centre */
	private float _x, _y;
	/**
	 * Starts empty rather than null because draw wraps it every frame.
	 */
	String _text = "";
	protected boolean _visible = true;
	private boolean _enabled = true;
	private boolean _pressed, _released, _clicked;
	/**
	 * The touch hash that made the press, so a different finger lifting inside the button does not
	 * click it.
	 */
	private int _touchHash;
	
	public void setTextureId(int textureId)
	{
		_textureId = textureId;
	}
	
	public void setTexturePressedId(int texturePressedId)
	{
		_texturePressedId = texturePressedId;
	}
	
	public void setSize(CGSize size)
	{
		_size = size;
	}
	
	public void setPosition(float x, float y)
	{
		_x = x;
		_y = y;
	}
	
	public void setText(String text)
	{
		_text = text;
	}
	
	public float width()
	{
		return _size.width;
	}
	
	public float height()
	{
		return _size.height;
	}
	
	public void setVisible(boolean visible)
	{
		_visible = visible;
		_pressed = false;
	}
	
	public void setEnabled(boolean enabled)
	{
		_enabled = enabled;
		_pressed = false;
	}
	
	protected CGRect rect()
	{
		// Converts the centre to a top-left corner. For example, size 80x32 at (436, 20) covers x
		// 396 to 476 and y 4 to 36.
		return new CGRect(_x - _size.width / 2, _y - _size.height / 2, _size.width, _size.height);
	}
	
	boolean contains(float x, float y)
	{
		return _visible && _enabled && rect().contains(x, y);
	}
	
	public void draw(GL10 gl)
	{
		if (!_visible || !_enabled)
			return;
		
		TextureDepot.getInstance().getAtlas(gl, 1).drawAtlas(gl, _pressed ? _texturePressedId : _textureId, rect(), 1);
		
		Font font = FontDepot.getInstance().getFont(gl, FontDepot.FontIds.FONT_DEFAULT.id());
		// The text wraps 8 units narrower than the button, leaving 4 on each side, and is centred
		// both ways on the button's centre.
		font.drawText(gl, _text, new CGPoint(_x, _y), (int)_size.width - 8, Font.FontAnchor.VCENTER.value() | Font.FontAnchor.HCENTER.value(), Font.FontAnchor.HCENTER.value());
	}
	
	public void handleTouchBegin(float x, float y, int touchHash)
	{
		if (contains(x, y))
		{
			_pressed = true;
			_touchHash = touchHash;
		}
	}
	
	public void handleTouchEnd(float x, float y, int touchHash)
	{
		if (_pressed && touchHash == _touchHash && contains(x, y))
		{
			_released = true;
		}
		// Any touch end clears the press, even one with another hash or one outside the button.
		_pressed = false;
	}
	
	public void step(int counter)
	{
		if (_released)
		{
			_released = false;
			_clicked = true;
		}
	}
	
	public boolean wasClicked()
	{
		boolean clicked = _clicked;
		// Reading the flag clears it, so each click is reported to one caller only.
		_clicked = false;
		return clicked;
	}
	
	/**
	 * Only a save slot's clear mark answers true.
	 */
	public boolean isClearLevel()
	{
		return false;
	}
}
