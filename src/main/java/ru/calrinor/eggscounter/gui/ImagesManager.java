/*
 * Loads one texture atlas from the internal skin folder on construction and holds it until dispose
 * releases its textures.
 */
package ru.calrinor.eggscounter.gui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class ImagesManager {

	private TextureAtlas atlas;

	public ImagesManager() {

		atlas = new TextureAtlas(Gdx.files.internal("skin/eggs_pack_full.atlas"));
	}

	public void dispose () {
		atlas.dispose();
	}

	public TextureAtlas getAtlas() {
		return atlas;
	}

}
