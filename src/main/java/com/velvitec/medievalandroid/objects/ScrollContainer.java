package com.velvitec.medievalandroid.objects;

import com.velvitec.medievalandroid.graphics.CGPoint;
import com.velvitec.medievalandroid.graphics.CGRect;
import com.velvitec.medievalandroid.graphics.CGSize;
import com.velvitec.medievalandroid.graphics.TextureDepot;
import com.velvitec.medievalandroidlite.GameView;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * A rectangle whose content is drawn clipped to it and scrolled up and down by dragging, never past
 * the content's ends. The content is atlas 0 images at fixed places and, below them, what a
 * subclass lays out.
 */
public abstract class ScrollContainer
{
	/** How much of the drag speed is left after each step once the finger is up. */
	private static final float GLIDE = 0.9f;
	
	protected CGPoint _position = new CGPoint(0, 0);
	protected CGSize _size = new CGSize(0, 0);
	private boolean _visible;
	/** How far the content is scrolled up. */
	protected float _offset;
	private float _speed;
	private boolean _dragging;
	private float _lastY;
	private int _touchHash;
	private final List<float[]> _images = new ArrayList<float[]>();
	
	public void setPosition(CGPoint position)
	{
		_position = position;
	}
	
	public void setSize(CGSize size)
	{
		_size = size;
	}
	
	public void setVisible(boolean visible)
	{
		_visible = visible;
	}
	
	public void clearAll()
	{
		_images.clear();
		_offset = 0;
		_speed = 0;
	}
	
	public abstract void setTexts(GL10 gl, String[] texts, int count, int[] fontIds);
	
	/**
	 * Places atlas 0 frame at x, y of the content.
	 */
	public void addImage(int frame, float x, float y, float width, float height)
	{
		_images.add(new float[] { frame, x, y, width, height });
	}
	
	/**
	 * Where the subclass's content starts: below the images.
	 */
	protected float imagesBottom()
	{
		float bottom = 0;
		for (float[] image : _images)
			bottom = Math.max(bottom, image[2] + image[4]);
		return bottom;
	}
	
	protected abstract float contentHeight();
	
	protected abstract void drawContent(GL10 gl, float top);
	
	private void scrollBy(float delta)
	{
		_offset = Math.max(0, Math.min(_offset + delta, contentHeight() - _size.height));
	}
	
	public void draw(GL10 gl)
	{
		if (!_visible)
			return;
		
		// The scissor box is in the screen's pixels, counted from its bottom-left corner.
		float scaleX = GameView.getRealScreenSize().width / GameView.SCR_W;
		float scaleY = GameView.getRealScreenSize().height / GameView.SCR_H;
		gl.glScissor((int)(_position.x * scaleX), (int)((GameView.SCR_H - _position.y - _size.height) * scaleY), (int)(_size.width * scaleX), (int)(_size.height * scaleY));
		gl.glEnable(GL10.GL_SCISSOR_TEST);
		
		float top = _position.y - _offset;
		for (float[] image : _images)
			TextureDepot.getInstance().getAtlas(gl, 0).drawAtlas(gl, (int)image[0], new CGRect(_position.x + image[1], top + image[2], image[3], image[4]), 1);
		drawContent(gl, top + imagesBottom());
		
		gl.glDisable(GL10.GL_SCISSOR_TEST);
	}
	
	public void step(int counter)
	{
		if (!_dragging && _speed != 0)
		{
			scrollBy(_speed);
			_speed = Math.abs(_speed) < 0.5f ? 0 : _speed * GLIDE;
		}
	}
	
	public void handleTouchBegin(float x, float y, int touchHash)
	{
		if (_visible && new CGRect(_position.x, _position.y, _size.width, _size.height).contains(x, y))
		{
			_dragging = true;
			_touchHash = touchHash;
			_lastY = y;
			_speed = 0;
		}
	}
	
	public void handleTouchMoved(float x, float y, int touchHash)
	{
		if (_dragging && touchHash == _touchHash)
		{
			_speed = _lastY - y;
			scrollBy(_speed);
			_lastY = y;
		}
	}
	
	public void handleTouchEnd(float x, float y, int touchHash)
	{
		if (touchHash == _touchHash)
			_dragging = false;
	}
}
