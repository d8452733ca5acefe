package ru.calrinor.eggscounter.gui.fontmanager;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * Generates bitmap fonts from TrueType files. A font is made once for each name and size, so
 * switching back to a language reuses its fonts.
 */
public class FontsManager {
    private final ObjectMap<String, BitmapFont> fonts = new ObjectMap<String, BitmapFont>();

    public BitmapFont getFont(FileHandle ttf, String name, int size, String chars, boolean flip) {
        String key = name + "_" + size;
        if (!fonts.containsKey(key)) {
            FreeTypeFontGenerator generator = new FreeTypeFontGenerator(ttf);
            FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
            parameter.size = size;
            parameter.characters = chars;
            parameter.flip = flip;
            fonts.put(key, generator.generateFont(parameter));
            generator.dispose();
        }
        return fonts.get(key);
    }
}
