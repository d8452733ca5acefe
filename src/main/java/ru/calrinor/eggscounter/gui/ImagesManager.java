package ru.calrinor.eggscounter.gui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class ImagesManager {

	private TextureAtlas atlas;

	/**
	 * The atlas is loaded once here and owns its textures, so dispose must be called when it is no
	 * longer needed.
	 */
	public ImagesManager() {

		TextureLoader.TextureParameter param = new TextureLoader.TextureParameter();
		param.minFilter = Texture.TextureFilter.Linear;
		param.genMipMaps = true;
		atlas = new TextureAtlas(Gdx.files.internal("skin/eggs_pack_full.atlas"));
	}

	public void dispose () {
		atlas.dispose();
	}

	public TextureAtlas getAtlas() {
		return atlas;
	}

}
