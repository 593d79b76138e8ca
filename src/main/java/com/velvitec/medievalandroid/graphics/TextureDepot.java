package com.velvitec.medievalandroid.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

/**
 * Loads textures and atlases from the assets on first use and keeps them until removed.
 */
public class TextureDepot {

	/**
	 * value is the id and equals the ordinal. The asset is the name without TEXTURE_, in lower
	 * case: TEXTURE_MAIN_MENU_BACKGROUND is main_menu_background.png.
	 */
	public enum textureIds {
		TEXTURE_SPLASH(0),
		TEXTURE_BRISK(1),
		TEXTURE_MAIN_MENU_BACKGROUND(2),
		TEXTURE_BACKGROUND(3);

		public final int value;
		private textureIds(int value) { this.value = value; }
	}

	private static TextureDepot instance;

	private final Context context;
	private final Map<Integer, Texture2D> textures = new HashMap<Integer, Texture2D>();
	private final Map<Integer, TextureAtlas> atlases = new HashMap<Integer, TextureAtlas>();

	/**
	 * A new depot for each GameView: textures belong to its GL context.
	 */
	public static void initialize(Context context) {
		instance = new TextureDepot(context);
	}

	public static TextureDepot getInstance() {
		return instance;
	}

	private TextureDepot(Context context) {
		this.context = context;
	}

	public Texture2D getTexture(GL10 gl, int id) {
		Texture2D texture = textures.get(id);
		if (texture == null) {
			texture = load(gl, textureIds.values()[id].name().substring(8).toLowerCase(Locale.US));
			textures.put(id, texture);
		}
		return texture;
	}

	public void removeTexture(GL10 gl, int id) {
		Texture2D texture = textures.remove(id);
		if (texture != null)
			texture.delete(gl);
	}

	/**
	 * Atlas n is atlasn.png.
	 */
	public TextureAtlas getAtlas(GL10 gl, int index) {
		TextureAtlas atlas = atlases.get(index);
		if (atlas == null) {
			atlas = new TextureAtlas(load(gl, "atlas" + index));
			atlases.put(index, atlas);
		}
		return atlas;
	}

	private Texture2D load(GL10 gl, String name) {
		try {
			InputStream is = context.getAssets().open(name + ".png");
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			Texture2D texture = new Texture2D(gl, bitmap);
			bitmap.recycle();
			return texture;
		} catch (IOException e) {
			throw new RuntimeException("missing texture " + name, e);
		}
	}
}
