package ru.calrinor.eggscounter.gui.localemanager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.Locale;
import java.util.MissingResourceException;

/**
 * Loads the text bundle of the chosen language from assets/locales and keeps the choice across
 * starts. Texts in Hindi go through HindiConverter before they are shown.
 */
public class LocaleManager {
    private static final Array<String> LOCALES = new Array<String>(new String[]{"en", "ru", "hi"});

    private final Preferences prefs = Gdx.app.getPreferences("localesmanager.eggs");
    private final ObjectMap<String, I18NBundle> bundles = new ObjectMap<String, I18NBundle>();
    private final ObjectMap<String, Texture> flags = new ObjectMap<String, Texture>();
    private final HindiConverter hindiConverter = new HindiConverter();
    private String code;
    private I18NBundle bundle;

    public LocaleManager() {
        String system = Locale.getDefault().getLanguage();
        setLocale(prefs.getString("locale", LOCALES.contains(system, false) ? system : "en"));
    }

    private I18NBundle getBundle(String code) {
        if (!bundles.containsKey(code))
            bundles.put(code, I18NBundle.createBundle(Gdx.files.internal("locales/locale"), new Locale(code), "UTF-8"));
        return bundles.get(code);
    }

    /**
     * The text of key with args put in its {0}, {1}… places. A key the bundle lacks comes back as
     * it is, so the result is never null.
     */
    public String get(String key, Object... args) {
        String text;
        try {
            text = bundle.format(key, args);
        } catch (MissingResourceException e) {
            text = key;
        }
        return code.equals("hi") ? hindiConverter.correct(text) : text;
    }

    /**
     * The stored value as written, neither formatted nor converted: font files and sizes.
     */
    public String getClearValue(String key) {
        return bundle.get(key);
    }

    public String getCurrentLocaleCode() {
        return code;
    }

    public Array<String> getLocalesList() {
        return LOCALES;
    }

    public String getLocaleName(String code) {
        return getBundle(code).get("localeName");
    }

    public Actor getFlag(String code) {
        if (!flags.containsKey(code))
            flags.put(code, new Texture(Gdx.files.internal("flags/" + code + ".png")));
        return new Image(flags.get(code));
    }

    public void setLocale(String code) {
        this.code = code;
        bundle = getBundle(code);
        prefs.putString("locale", code).flush();
    }

    /**
     * The characters the fonts are generated for: the Latin ones, and Cyrillic or the Devanagari
     * glyphs that HindiConverter puts out.
     */
    public String getChars() {
        if (code.equals("hi"))
            return FreeTypeFontGenerator.DEFAULT_CHARS + hindiConverter.getChars();
        StringBuilder chars = new StringBuilder(FreeTypeFontGenerator.DEFAULT_CHARS);
        for (char c = 0x0400; c <= 0x04FF; c++)
            chars.append(c);
        return chars.toString();
    }
}
