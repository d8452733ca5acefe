/*
 * Builds one scene2d Skin from the image atlas and locale-chosen fonts, then hands out styled
 * buttons, labels, images and text-width measurements that all draw from it. The constructor order
 * matters: atlas regions go in first, scaleForDisplay sets screenWidth before initFonts scales
 * font sizes by it, and the fonts must exist before the window style looks up "medium". Each
 * factory method builds a new style object, tinting atlas drawables such as "filled_rectangle"
 * with the colors it is given. The width helpers share one GlyphLayout, and dispose releases the
 * skin and the images manager.
 */
package ru.calrinor.eggscounter.gui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import ru.calrinor.eggscounter.Tag;
import ru.calrinor.eggscounter.gui.fontmanager.FontsManager;
import ru.calrinor.eggscounter.gui.localemanager.EggsLocaleManager;
import ru.calrinor.eggscounter.objects.finances.Finance;

public class SkinManager {

    private FontsManager fontsManager;
    /**
     * Width of the layout area in pixels, set by scaleForDisplay; on wide displays it is narrower
     * than the real screen.
     */
    public float screenWidth;
    private float scale;
    private Skin skin;
    private EggsLocaleManager locales;
    private ImagesManager imagesManager;
    /**
     * Starts at 0 and changes only through setBannerHeight; this class only stores it for callers
     * to read.
     */
    private float bannerHeight = 0;

    public SkinManager(EggsLocaleManager locales) {
        this.locales = locales;

        fontsManager = new FontsManager();
        imagesManager = new ImagesManager();

        skin = new Skin();
        // Atlas regions are added before anything else because every getDrawable lookup below,
        // including the tinted copies, resolves names like "hscroll" against them.
        skin.addRegions(imagesManager.getAtlas());

        // Must run before initFonts, which scales font sizes by screenWidth; before this call
        // screenWidth is still 0, so every font size would come out as 0.
        scaleForDisplay();
        initFonts();

        ScrollPane.ScrollPaneStyle scrollPaneStyle = new ScrollPane.ScrollPaneStyle();
        scrollPaneStyle.hScroll = skin.newDrawable(skin.getDrawable("hscroll"), Tag.COLOR_GREY);
        scrollPaneStyle.vScroll = skin.newDrawable(skin.getDrawable("vscroll"), Tag.COLOR_GREY);
        scrollPaneStyle.hScrollKnob = skin.newDrawable(skin.getDrawable("hscroll_knob"), Tag.COLOR_DARK);
        scrollPaneStyle.vScrollKnob = skin.newDrawable(skin.getDrawable("vscroll_knob"), Tag.COLOR_DARK);
        skin.add("default", scrollPaneStyle);

        Window.WindowStyle windowStyle = new Window.WindowStyle();
        // Needs "medium" to be registered by initFonts already; Skin.getFont throws if the name is
        // missing.
        windowStyle.titleFont = skin.getFont("medium");
        skin.add("default", windowStyle);

        Button.ButtonStyle backStyle = new Button.ButtonStyle();
        backStyle.up = skin.newDrawable(skin.getDrawable("back"), Tag.COLOR_WHITE);
        backStyle.down = skin.newDrawable(skin.getDrawable("back"), Tag.COLOR_ACTION);
        backStyle.checked = skin.newDrawable(skin.getDrawable("back"), Tag.COLOR_DARK);
        skin.add("back", backStyle);

        // Solid-color drawables made by tinting the atlas region "white"; they are registered as
        // Drawable.class so they can be fetched by name like atlas drawables.
        skin.add("dialog_bg", skin.newDrawable("white", Color.valueOf("#ECF7EC")), Drawable.class);
        skin.add("dialog_head", skin.newDrawable("white", Tag.COLOR_DARK), Drawable.class);
    }


    /**
     * Picks the layout width from the aspect ratio. A screen taller than 5:3 uses its full width,
     * with scale relative to 1080 px, e.g. 1080x2340 gives ratio 2.17, screenWidth 1080 and scale
     * 1. Otherwise the width is derived from the height in a 480:800 ratio and scale from 1920 px,
     * e.g. 1600x1200 gives ratio 0.75, screenWidth 720 and scale 0.625.
     */
    private void scaleForDisplay() {

        // The float cast on the height keeps the division from truncating to a whole-number ratio.
        if ((float) Gdx.graphics.getHeight() / Gdx.graphics.getWidth() > 5f / 3f) {
            screenWidth = Gdx.graphics.getWidth();
            scale = screenWidth / 1080f;
        } else {
            screenWidth = Gdx.graphics.getHeight() * 480f / 800f;
            scale = Gdx.graphics.getHeight() / 1920f;
        }
    }

    /**
     * Returns a new style on each call: a white background, black text and hint text in the
     * "medium" font, and a dark-tinted cursor.
     */
    public TextField.TextFieldStyle getTextFieldStyle() {
        TextField.TextFieldStyle textFieldStyle = new TextField.TextFieldStyle();
        textFieldStyle.background = skin.newDrawable(skin.getDrawable("filled_rectangle"), Tag.COLOR_WHITE);
        textFieldStyle.font = skin.getFont("medium");
        textFieldStyle.fontColor = Tag.COLOR_BLACK;
        textFieldStyle.messageFont = skin.getFont("medium");
        textFieldStyle.messageFontColor = Tag.COLOR_BLACK;
        textFieldStyle.cursor = skin.newDrawable(skin.getDrawable("cursor"), Tag.COLOR_DARK);
        return textFieldStyle;
    }


    public float getBannerHeight() {
        return bannerHeight;
    }

    public void setBannerHeight(float bannerHeight) {
        this.bannerHeight = bannerHeight;
    }

    /**
     * Registers the regular fonts "small", "medium" and "large" plus the bold names "bsmall",
     * "bmedium" and "blarge". Each size comes from a locale value multiplied by screenWidth/480,
     * so with screenWidth 720 and a fontMedium of 20 the medium font is requested at 30 px.
     * Integer.valueOf throws NumberFormatException if a size value is not numeric.
     */
    public void initFonts() {
        Texture.TextureFilter textureFilter = Texture.TextureFilter.Linear;
        String chars = locales.getChars();

        float multiplier = screenWidth / 480f; // разница для телефонов и планшетов
        // The (int) cast truncates, e.g. 13 * 1.5 = 19.5 becomes 19.
        skin.add("small", fontsManager.getFont(Gdx.files.internal(locales.getClearValue("fontRegular")), locales.getCurrentLocaleCode(), (int) (Integer.valueOf(locales.getClearValue("fontSmall")) * multiplier), chars, false));

        skin.add("medium", fontsManager.getFont(Gdx.files.internal(locales.getClearValue("fontRegular")), locales.getCurrentLocaleCode(), (int) (Integer.valueOf(locales.getClearValue("fontMedium")) * multiplier), chars, false));

        skin.add("large", fontsManager.getFont(Gdx.files.internal(locales.getClearValue("fontRegular")), locales.getCurrentLocaleCode(), (int) (Integer.valueOf(locales.getClearValue("fontLarge")) * multiplier), chars, false));

        // Separate bold fonts are generated only when the bold font path contains "skin", using
        // the locale code with a "_bold" suffix to keep the request apart from the regular one.
        // Otherwise the bold names point to the same BitmapFont objects as the regular ones.
        if (locales.getClearValue("fontBold").contains("skin")) {
            skin.add("bsmall", fontsManager.getFont(Gdx.files.internal(locales.getClearValue("fontBold")), locales.getCurrentLocaleCode() + "_bold", (int) (Integer.valueOf(locales.getClearValue("fontSmall")) * multiplier), chars, false));

            skin.add("bmedium", fontsManager.getFont(Gdx.files.internal(locales.getClearValue("fontBold")), locales.getCurrentLocaleCode() + "_bold", (int) (Integer.valueOf(locales.getClearValue("fontMedium")) * multiplier), chars, false));

            skin.add("blarge", fontsManager.getFont(Gdx.files.internal(locales.getClearValue("fontBold")), locales.getCurrentLocaleCode() + "_bold", (int) (Integer.valueOf(locales.getClearValue("fontLarge")) * multiplier), chars, false));
        } else {
            skin.add("bsmall", skin.getFont("small"));
            skin.add("bmedium", skin.getFont("medium"));
            skin.add("blarge", skin.getFont("large"));
        }


        // Linear filtering smooths glyph textures drawn at non-native sizes; when the bold names
        // share the regular fonts, the filter is set twice on the same texture.
        skin.getFont("small").getRegion().getTexture().setFilter(textureFilter, textureFilter);
        skin.getFont("medium").getRegion().getTexture().setFilter(textureFilter, textureFilter);
        skin.getFont("large").getRegion().getTexture().setFilter(textureFilter, textureFilter);

        skin.getFont("bsmall").getRegion().getTexture().setFilter(textureFilter, textureFilter);
        skin.getFont("bmedium").getRegion().getTexture().setFilter(textureFilter, textureFilter);
        skin.getFont("blarge").getRegion().getTexture().setFilter(textureFilter, textureFilter);

    }

    /**
     * Plain push button: up and checked both use normalColor and only pressing shows activeColor,
     * so a checked button looks the same as an unpressed one.
     */
    public Button.ButtonStyle getButtonStyle(Color normalColor, Color activeColor) {
        Button.ButtonStyle buttonStyle = new Button.ButtonStyle();
        buttonStyle.up = skin.newDrawable(skin.getDrawable("filled_rectangle"), normalColor);
        buttonStyle.down = skin.newDrawable(skin.getDrawable("filled_rectangle"), activeColor);
        buttonStyle.checked = skin.newDrawable(skin.getDrawable("filled_rectangle"), normalColor);
        return buttonStyle;
    }

    public Button getButton(Color normalColor, Color activeColor) {
        return new Button(getButtonStyle(normalColor, activeColor));
    }

    /**
     * Unlike getButtonStyle, checked also uses activeColor, so a button left checked stays
     * highlighted after release.
     */
    public Button.ButtonStyle getToggleButtonStyle(Color deactiveColor, Color activeColor) {
        Button.ButtonStyle buttonStyle = new Button.ButtonStyle();
        buttonStyle.up = skin.newDrawable(skin.getDrawable("filled_rectangle"), deactiveColor);
        buttonStyle.down = skin.newDrawable(skin.getDrawable("filled_rectangle"), activeColor);
        buttonStyle.checked = skin.newDrawable(skin.getDrawable("filled_rectangle"), activeColor);
        return buttonStyle;
    }

    public Button getToggleButton(Color deactiveColor, Color activeColor) {
        return new Button(getToggleButtonStyle(deactiveColor, activeColor));
    }

    /**
     * Text-only style with no background drawables; fontType must be one of the names registered
     * in initFonts.
     */
    public TextButton.TextButtonStyle getTextButtonStyle(String fontType, Color normalFontColor, Color activeFontColor) {
        TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
        textButtonStyle.font = skin.getFont(fontType);
        textButtonStyle.fontColor = normalFontColor;
        textButtonStyle.downFontColor = activeFontColor;
        return textButtonStyle;
    }

    public TextButton getTextButton(String text, String fontType, Color normalFontColor, Color activeFontColor) {
        return new TextButton(text, getTextButtonStyle(fontType, normalFontColor, activeFontColor));
    }

    public ImageTextButton.ImageTextButtonStyle getImageTextButtonStyle(String fontType, Color normalFontColor, Color normalGroundColor, Color activeGroundColor) {
        ImageTextButton.ImageTextButtonStyle buttonStyle = new ImageTextButton.ImageTextButtonStyle();
        buttonStyle.font = skin.getFont(fontType);
        buttonStyle.fontColor = normalFontColor;
        buttonStyle.up = skin.newDrawable(skin.getDrawable("filled_rectangle"), normalGroundColor);
        buttonStyle.down = skin.newDrawable(skin.getDrawable("filled_rectangle"), activeGroundColor);
        buttonStyle.checked = skin.newDrawable(skin.getDrawable("filled_rectangle"), normalGroundColor);
        return buttonStyle;
    }

    /**
     * Hands an ImageTextButtonStyle to a TextButton, which works because that style extends
     * TextButtonStyle; the image fields stay unset.
     */
    public TextButton getRoundButton(String text, String fontType, Color normalFontColor, Color normalGroundColor, Color activeGroundColor) {
        return new TextButton(text, getImageTextButtonStyle(fontType, normalFontColor, normalGroundColor, activeGroundColor));
    }

    public ImageTextButton getImageRoundButton(String text, String fontType, Color normalFontColor, Color normalGroundColor, Color activeGroundColor) {
        return new ImageTextButton(text, getImageTextButtonStyle(fontType, normalFontColor, normalGroundColor, activeGroundColor));
    }


    /**
     * capHeight is the height of capital letters, not the full line height.
     */
    public float getFontHeight(String fontName) {
        BitmapFont bitmapFont = skin.getFont(fontName);
        return bitmapFont.getData().capHeight;
    }

    public Skin getSkin() {
        return skin;
    }

    /**
     * Skin.dispose also disposes every disposable resource registered in it, including the fonts,
     * so nothing obtained from this manager should be drawn afterwards.
     */
    public void dispose() {
        skin.dispose();
        imagesManager.dispose();
    }

    public Label getLabel(String text, String fontType, Color color) {
        Label label = new Label(text, skin, fontType, color);
        return label;
    }
    /**
     * The text is looked up in the locale manager by key rather than passed directly.
     */
    public Label getKeyLabel(String key, String fontType, Color color) {
        Label label = new Label(locales.get(key), skin, fontType, color);
        return label;
    }
    /**
     * Built with null text; the text is filled in on the label's first act call, because its
     * internal timer starts above the one-second threshold.
     */
    public TimerLabel getTimer(long time, String fontType, Color color) {
        TimerLabel label = new TimerLabel(null, skin, fontType, color);
        label.setTime(time);
        return label;
    }

    public Label getWrappedLabel(String text, String fontType, Color color) {
        Label label = getLabel(text, fontType, color);
        label.setWrap(true);
        return label;
    }

    public Label getCenteredLabel(String text, String fontType, Color color) {
        Label label = new Label(text, skin, fontType, color);
        label.setAlignment(Align.center);
        return label;
    }

    public Label getCenteredWrappedLabel(String text, String fontType, Color color) {
        Label label = new Label(text, skin, fontType, color);
        label.setAlignment(Align.center);
        label.setWrap(true);
        return label;
    }

    public Image getImage(String name) {
        return new Image(skin, name);
    }

    public Image getTintedImage(String name, Color color) {
        Image image = new Image(skin, name);
        image.setColor(color);
        return image;
    }

    /**
     * Scratch layout shared by the width methods; each call overwrites it, so its width is valid
     * only until the next measurement.
     */
    GlyphLayout layout = new GlyphLayout();

    /**
     * Returns the widest rendered width among the texts in the given font, or 0 when no texts are
     * passed.
     */
    public float getLabelMaxWidth(String fontName, String... texts) {
        float maxWidth = 0;
        for (int i = 0; i < texts.length; i++) {
            layout.setText(skin.getFont(fontName), texts[i]);
            if (maxWidth < layout.width) {
                maxWidth = layout.width;
            }
        }
        return maxWidth;
    }

    /**
     * Same as the varargs version, for a libGDX Array.
     */
    public float getLabelMaxWidth(String fontName, Array<String> texts) {
        float maxWidth = 0;
        for (int i = 0; i < texts.size; i++) {
            layout.setText(skin.getFont(fontName), texts.get(i));
            if (maxWidth < layout.width) {
                maxWidth = layout.width;
            }
        }
        return maxWidth;
    }


    /**
     * Measures a single text through the shared layout.
     */
    public float getLabelWidth(String text, String fontName) {
        layout.setText(skin.getFont(fontName), text);
        return layout.width;
    }

    /**
     * Maps a Finance type, age or purpose constant to the atlas image with the same name. An
     * unknown value yields an empty Image, which is still tinted, so the result is never null.
     */
    public Image getFilterImage(int type, Color color) {
        Image image;

        switch (type) {
            case Finance.FINANCE_TYPE_ADDITIVE:
                image = new Image(skin, "FINANCE_TYPE_ADDITIVE");
                break;
            case Finance.FINANCE_TYPE_MEDICINE:
                image = new Image(skin, "FINANCE_TYPE_MEDICINE");
                break;
            case Finance.FINANCE_TYPE_FOOD:
                image = new Image(skin, "FINANCE_TYPE_FOOD");
                break;
            case Finance.FINANCE_TYPE_BIRD:
                image = new Image(skin, "FINANCE_TYPE_BIRD");
                break;
            case Finance.FINANCE_TYPE_OTHER:
                image = new Image(skin, "FINANCE_TYPE_OTHER");
                break;
            case Finance.FINANCE_AGE_ADULT:
                image = new Image(skin, "FINANCE_AGE_ADULT");
                break;
            case Finance.FINANCE_AGE_YOUNG:
                image = new Image(skin, "FINANCE_AGE_YOUNG");
                break;
            case Finance.FINANCE_AGE_EGG:
                image = new Image(skin, "FINANCE_AGE_EGG");
                break;
            case Finance.FINANCE_PURPOSE_MEAT:
                image = new Image(skin, "FINANCE_PURPOSE_MEAT");
                break;
            case Finance.FINANCE_PURPOSE_EGGS:
                image = new Image(skin, "FINANCE_PURPOSE_EGGS");
                break;
            case Finance.FINANCE_PURPOSE_INCUBATION:
                image = new Image(skin, "FINANCE_PURPOSE_INCUBATION");
                break;
            default:
                image = new Image();
        }
        image.setColor(color);
        return image;
    }
}
