/*
 * Lays out a list of texts below the container's images, each in its own font, wrapped to the
 * container width and centred, with a fixed gap after each. setTexts measures the total height
 * once, and contentHeight adds it to the images' bottom to bound scrolling. drawContent walks the
 * same texts down from the top it is given, measuring each again to find where the next one
 * starts.
 */
package com.velvitec.medievalandroid.objects;

import com.velvitec.medievalandroid.graphics.CGPoint;
import com.velvitec.medievalandroid.graphics.Font;
import com.velvitec.medievalandroid.graphics.FontDepot;

import javax.microedition.khronos.opengles.GL10;

/**
 * A scroll container of texts, each wrapped to the width in its own font and centred, one under
 * the other.
 */
public class ScrollTextContainer extends ScrollContainer
{
	private static final float GAP = 6;
	
	private String[] _texts = new String[0];
	private Font[] _fonts = new Font[0];
	private float _textsHeight;
	
	@Override
	public void clearAll()
	{
		super.clearAll();
		_texts = new String[0];
		_fonts = new Font[0];
		_textsHeight = 0;
	}
	
	@Override
	public void setTexts(GL10 gl, String[] texts, int count, int[] fontIds)
	{
		_texts = new String[count];
		_fonts = new Font[count];
		_textsHeight = 0;
		for (int i = 0; i < count; i++)
		{
			_texts[i] = texts[i];
			_fonts[i] = FontDepot.getInstance().getFont(gl, fontIds[i]);
			// Measured at the width set at this moment, so setSize has to come before setTexts; a
			// later size change leaves this total out of step with what drawContent measures.
			_textsHeight += _fonts[i].height(texts[i], (int)_size.width) + GAP;
		}
	}
	
	@Override
	protected float contentHeight()
	{
		return imagesBottom() + _textsHeight;
	}
	
	@Override
	protected void drawContent(GL10 gl, float top)
	{
		float y = top;
		for (int i = 0; i < _texts.length; i++)
		{
			_fonts[i].drawText(gl, _texts[i], new CGPoint(_position.x + _size.width / 2, y), (int)_size.width, Font.FontAnchor.TOP.value() | Font.FontAnchor.HCENTER.value(), Font.FontAnchor.HCENTER.value());
			y += _fonts[i].height(_texts[i], (int)_size.width) + GAP;
		}
	}
}
