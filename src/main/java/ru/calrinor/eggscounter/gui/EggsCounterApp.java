/*
 * Runs the libGDX application for the egg counter: it owns one shared Stage, the screen instances,
 * the number formatters and the ads and purchase hooks, and it offers the dialog builders that
 * screens call to edit settings. create only shows the loading screen, and load must run before
 * anything else here is used, because it creates the stage, logic, skin, formatters and screens
 * that the other methods read. Most dialogs follow one pattern: a MyDialog is filled with widgets,
 * a working copy of the value is edited, and only the OK handler writes it back to the
 * ValueHolder, updates an optional display label and appends editedSubstring once to an optional
 * edited label. Price lookups, purchases, alarm setup and long-press repeats run on plain threads
 * and post their UI changes back through Gdx.app.postRunnable, which runs them on the render
 * thread.
 */
package ru.calrinor.eggscounter.gui;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Calendar;

import ru.calrinor.eggscounter.ActionResolver;
import ru.calrinor.eggscounter.DateUtils;
import ru.calrinor.eggscounter.EggsAlarms;
import ru.calrinor.eggscounter.EggsCounterLogic;
import ru.calrinor.eggscounter.JsonHelper;
import ru.calrinor.eggscounter.Tag;
import ru.calrinor.eggscounter.ValueHolder;
import ru.calrinor.eggscounter.gui.Screens.BruderScreen;
import ru.calrinor.eggscounter.gui.Screens.CounterScreen;
import ru.calrinor.eggscounter.gui.Screens.FinanceScreen;
import ru.calrinor.eggscounter.gui.Screens.IncubatorScreen;
import ru.calrinor.eggscounter.gui.Screens.LoadingScreen;
import ru.calrinor.eggscounter.gui.Screens.MenuScreen;
import ru.calrinor.eggscounter.gui.localemanager.EggsLocaleManager;

public class EggsCounterApp extends Game {
    /**
     * Skin helper built in load from locales; the dialogs here take their labels, buttons and
     * drawables from it.
     */
    public SkinManager ui;
    public EggsLocaleManager locales;

    /**
     * Single stage that receives input after load. Its keyDown override sends the back key to the
     * topmost dialog's back button, and the time picker always opens on this stage.
     */
    public Stage stageMain;

    /**
     * Screen instances are made once and reused by the show methods, so switching away and back
     * keeps a screen's state. Only loading exists after create; load sets the rest.
     */
    private Screen loading, counter, menu, incubator, bruder, finances;
    public EggsCounterLogic logic;

    public DateUtils dateUtils;

    /**
     * Spacing unit set in load as screen width / 60, e.g. 18 px on a 1080 px wide display. Nearly
     * every layout call here scales its padding from it.
     */
    public float pad;
    /**
     * Screen height / 16, e.g. 120 px on a 1920 px tall display. It sets the minimum height of
     * list buttons, calendar cells and date-picker buttons.
     */
    public float minBarHeight;

    /**
     * Platform hook used here for purchases, prices, subscriptions, alarm setup, the rate link,
     * event logging and the iOS check.
     */
    public ActionResolver resolver;
    /**
     * Created in load. dfint and dffloat round half up; dfdouble keeps DecimalFormat's default
     * half-even rounding.
     */
    private DecimalFormat dffloat, dfdouble, dfint;
    /**
     * Banner and interstitial control, driven by setAds and turnForAds.
     */
    final AdMob ad;

    /**
     * Marker appended to an edited label by each OK handler here. The contains check before each
     * append keeps repeated edits from adding a second marker.
     */
    final public String editedSubstring = "*";

    /**
     * Qualifying key presses left before the next interstitial; turnForAds counts it down and
     * resets it.
     */
    private int turnCounterForADS = 5;

    public String lastScreen = "";

    /**
     * Guard shared by both setAlarms overloads: it is cleared on the calling thread when a setup
     * thread starts and set again through postRunnable once that thread has finished, so a call in
     * between is refused.
     */
    private boolean alarmsReadyToSetup = true;
    /**
     * Reads and writes the time-list setting as a JSON array of longs.
     */
    private Json json = new JsonHelper().json;

    /**
     * Only stores the platform hooks; nothing else exists until create and load run.
     */
    public EggsCounterApp(ActionResolver resolver, AdMob ad) {
        this.resolver = resolver;
        this.ad = ad;
    }

    @Override
    public void create() {
        // Only the loading screen is made here; the stage, logic and other screens are built later
        // in load.
        loading = new LoadingScreen(this);
        setScreen(loading);

    }

    public void load() {
        // The stage subclass hooks keyDown so the platform back key closes the top dialog instead
        // of going straight to the app.
        stageMain = new Stage(new ScreenViewport()) {
            @Override
            public boolean keyDown(int keyCode) {
                if (keyCode == Input.Keys.BACK) {
                    MyDialog tmp_dialog = null;
                    // Scans actors from the last one backwards, so the most recently added dialog,
                    // the one drawn on top, is the one found.
                    for (int n = stageMain.getActors().size - 1; n >= 0; n--) {
                        if (stageMain.getActors().get(n) instanceof MyDialog) {
                            tmp_dialog = (MyDialog) stageMain.getActors().get(n);
                            break;
                        }
                    }
                    // Back acts like the dialog's own back button by calling its first listener
                    // directly with a blank event. With no dialog, or a dialog whose back button
                    // has no listeners, the app exits. The cast expects that first listener to be
                    // a ClickListener, as the back-button listeners added in this class are.
                    if (tmp_dialog != null && tmp_dialog.getBackButton().getListeners().size > 0)
                        ((ClickListener) tmp_dialog.getBackButton().getListeners().first()).clicked(new InputEvent(), 0.0f, 0.0f);
                    else Gdx.app.exit();
                }
                // Runs for every key, not only back, so each key press counts toward the
                // interstitial; super.keyDown then lets focused widgets handle the key as usual.
                turnForAds();
                return super.keyDown(keyCode);
            }
        };

        // Input is routed to stageMain before any screen is built. Catching the back key makes it
        // arrive in keyDown above, which then decides between closing a dialog and exiting.
        Gdx.input.setInputProcessor(stageMain);
        Gdx.input.setCatchBackKey(true);

        // locales comes first because logic and the skin both take it in their constructors.
        locales = new EggsLocaleManager();
        logic = new EggsCounterLogic(locales);
        // On iOS the full version is set before setAds and the alarm check below, so both already
        // see it.
        if (resolver.isIOS()) logic.setFullVersion();
        ui = new SkinManager(locales);
        // e.g. a 1080 × 1920 display gives pad 18 and minBarHeight 120.
        pad = Gdx.graphics.getWidth() / 60f;
        minBarHeight = Gdx.graphics.getHeight() / 16f;
        // Pattern # prints whole numbers and #.# at most one decimal; with half-up rounding 2.5
        // becomes 3 and 1.25 becomes 1.3. Pattern #.0 always prints one decimal and shows 0.5 as
        // .5 because its integer part is optional.
        dfint = new DecimalFormat("#");
        dffloat = new DecimalFormat("#.#");
        dfdouble = new DecimalFormat("#.0");
        dfint.setRoundingMode(RoundingMode.HALF_UP);
        dffloat.setRoundingMode(RoundingMode.HALF_UP);
        dateUtils = new DateUtils();
        // Screens are built last, after logic, ui, pad, minBarHeight, the formatters and dateUtils
        // are set, and each receives this app.
        counter = new CounterScreen(this);
        menu = new MenuScreen(this);
        incubator = new IncubatorScreen(this);
        bruder = new BruderScreen(this);
        finances = new FinanceScreen(this);
        // Banner state is settled once here; the purchase flows call setAds again after purchases
        // are re-read.
        setAds();
        // Alarm setup starts automatically only when logic reports a first launch, and setAlarms()
        // itself returns early for the non-full version.
        if (logic.isAlarmsFirstLaunch()) setAlarms();
    }

    /**
     * Shows the banner and passes its height to the skin only when the app is not the full version
     * and logic allows ads. Otherwise the banner is hidden and the skin gets a banner height of 0.
     */
    public void setAds() {
        if (!logic.isFullVersion() && logic.isReadyForAds()) {
            ui.setBannerHeight(ad.getBannerHeight());
            ad.show();
        } else {
            ui.setBannerHeight(0);
            ad.hide();
        }
    }

    /**
     * Reuses the instance made in load rather than building a new screen.
     */
    public void showCounterScreen() {
        setScreen(counter);
    }

    public void showMainMenuScreen() {
        setScreen(menu);
    }

    public void showincubatorScreen() {
        setScreen(incubator);
    }

    public void showBruderScreen() {
        setScreen(bruder);
    }

    public void showFinancesScreen() {
        setScreen(finances);
    }

    /**
     * The null checks let dispose run even when load never ran and only the loading screen exists.
     */
    public void dispose() {
        if (counter != null) counter.dispose();
        if (incubator != null) incubator.dispose();
        if (bruder != null) bruder.dispose();
        if (menu != null) menu.dispose();
        if (ui != null) ui.dispose();
        if (stageMain != null) stageMain.dispose();
    }

    /**
     * Null becomes the localized undefined text; otherwise the value is rounded half up to a whole
     * number, e.g. 7.5f gives 8.
     */
    public String roundint(Float number) {
        if (number == null) return locales.get("undefined");
        return dfint.format(number);
    }

    /**
     * At most one decimal, half up: 3.25f gives 3.3, and 4.0f gives 4 because # drops a zero
     * decimal.
     */
    public String roundFloat(Float number) {
        if (number == null) return locales.get("undefined");
        return dffloat.format(number);
    }

    /**
     * Always one decimal with half-even rounding: 2.25 gives 2.2 and 0.5 gives .5.
     */
    public String roundDouble(Double number) {
        if (number == null) return locales.get("undefined");
        return dfdouble.format(number);
    }

    /**
     * Values below 1000 go through roundFloat with the localized g text appended. From 1000 up the
     * value is divided by 1000 and rounded up to one decimal with the kg text, so 1234 gives 1.3
     * and 1000 gives 1. The first comparison unboxes weight, so this method needs a non-null
     * value, unlike the three above.
     */
    public String roundKG(Float weight) {
        if (weight < 1000) return roundFloat(weight) + locales.get("g");
        DecimalFormat df = new DecimalFormat("#.#");
        df.setRoundingMode(RoundingMode.CEILING);
        return df.format(weight / 1000.0) + locales.get("kg");
    }

    /**
     * Single-line editor for a text setting. The field starts from the stored value and is capped
     * at 40 characters. OK refuses empty input with an error dialog; otherwise it writes the text
     * to setting_value, mirrors it into setting_text_label when one is given and marks
     * edited_label once. Back only hides the dialog, so the stored value changes only through a
     * successful OK.
     */
    public void showEditText(final Label setting_text_label, final ValueHolder setting_value, String message, final Label edited_label, final Stage stage) {
        // The title is the message upper-cased; the dialog is placed on the caller's stage, not
        // necessarily stageMain.
        final MyDialog dialog = new MyDialog(message.toUpperCase(), "", ui, stage);
        dialog.showBackButton(true);
        dialog.getBackButton().addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                dialog.hide();
            }
        });

        Table body_table = new Table();
        final TextField input = new TextField("", ui.getTextFieldStyle());
        input.setMaxLength(40);
        // A null stored value leaves the field empty instead of showing any placeholder text.
        if (setting_value.getValue() != null) {
            input.setText(setting_value.getValue());
        }
        TextButton button_ok = ui.getRoundButton(locales.get("ok"), "medium", Tag.COLOR_WHITE, Tag.COLOR_ACTION, Tag.COLOR_DARK);
        button_ok.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Empty input leaves the editor open and stacks an error dialog on the same stage,
                // so the user can correct the text.
                if (input.getText().isEmpty())
                    showSimpleDialog(locales.get("error"), locales.get("errorTextEmpty"), stage);
                else {
                    // Order matters only for display: the value is stored first, then the optional
                    // label copies the same text.
                    setting_value.setValue(input.getText());
                    if (setting_text_label != null) setting_text_label.setText(input.getText());
                    // edited_label is optional; the marker is added only if the label does not
                    // already contain it.
                    if (edited_label != null && !edited_label.getText().toString().contains(editedSubstring)) {
                        edited_label.setText(edited_label.getText() + editedSubstring);
                    }
                    dialog.hide();
                }
            }
        });
        // X only clears the field; nothing is saved until OK.
        TextButton button_reset_input = ui.getRoundButton("X", "medium", Tag.COLOR_WHITE, Tag.COLOR_DARK, Tag.COLOR_ACTION);
        button_reset_input.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                input.setText("");
            }
        });

        // The field spans both button columns, and its height is 1/12 of the stage, e.g. 160 px on
        // a 1920 px stage.
        body_table.add(input).height(stage.getHeight() / 12f).fill().pad(pad).colspan(2).row();
        Label label = ui.getWrappedLabel(locales.get("inputRestriction"), "bmedium", Tag.COLOR_ACTION);
        label.setAlignment(Align.center);
        // The restriction hint row is added only when its localized text is not empty, so a
        // language without a hint gets no blank row.
        if (label.getText().length() > 0)
            body_table.add(label).width(2f / 3f * stage.getWidth()).fill().expandX().pad(pad).colspan(2).row();
        body_table.add(button_reset_input).minHeight(stage.getHeight() / 10f).fill().expandX().padLeft(pad);
        body_table.add(button_ok).minHeight(stage.getHeight() / 10f).fill().padLeft(pad).padRight(pad).expandX().row();
        // An empty expanding cell takes the leftover height and keeps the field and buttons at the
        // top of the dialog.
        body_table.add().fill().expand();

        dialog.setContent(body_table);
        dialog.show();
        // Keyboard focus, the on-screen keyboard and a cursor placed after the loaded text let the
        // user continue typing at once.
        stage.setKeyboardFocus(input);
        Gdx.input.setOnscreenKeyboardVisible(true);
        input.setCursorPosition(input.getText().length());
    }

    /**
     * Multi-line variant of showEditText: a TextArea of up to 150 characters whose box is a
     * quarter of the stage height. Unlike showEditText it accepts empty text, and it always writes
     * to setting_text_label, so that label must not be null.
     */
    public void showEditLongText(final Label setting_text_label, final ValueHolder setting_value, String message, final Label edited_label, final Stage stage) {
        final MyDialog dialog = new MyDialog(message.toUpperCase(), "", ui, stage);
        dialog.showBackButton(true);
        dialog.getBackButton().addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                dialog.hide();
                // event.stop keeps the back click from propagating to listeners on the button's
                // ancestors.
                event.stop();
            }
        });

        Table body_table = new Table();
        final TextArea input = new TextArea("", ui.getTextFieldStyle());

        // With focus traversal off, the Tab key does not move focus from the text area to another
        // text field.
        input.setFocusTraversal(false);
        input.setMaxLength(150);
        if (setting_value.getValue() != null) {
            input.setText(setting_value.getValue());
        }
        TextButton button_ok = ui.getRoundButton(locales.get("ok"), "medium", Tag.COLOR_WHITE, Tag.COLOR_ACTION, Tag.COLOR_DARK);
        button_ok.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // No emptiness check here, so an empty text is stored as is.
                setting_value.setValue(input.getText());
                setting_text_label.setText(input.getText());
                if (edited_label != null && !edited_label.getText().toString().contains(editedSubstring)) {
                    edited_label.setText(edited_label.getText() + editedSubstring);
                }
                dialog.hide();
            }
        });
        TextButton button_reset_input = ui.getRoundButton("X", "medium", Tag.COLOR_WHITE, Tag.COLOR_DARK, Tag.COLOR_ACTION);
        button_reset_input.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                input.setText("");
            }
        });

        // The taller box, a quarter of the stage height, e.g. 480 px on a 1920 px stage, leaves
        // room for several wrapped lines.
        body_table.add(input).height(stage.getHeight() / 4f).fill().pad(pad).colspan(2).row();
        Label label = ui.getWrappedLabel(locales.get("inputRestriction"), "bmedium", Tag.COLOR_ACTION);
        label.setAlignment(Align.center);
        if (label.getText().length() > 0)
            body_table.add(label).width(2f / 3f * stage.getWidth()).fill().expandX().pad(pad).colspan(2).row();

        body_table.add(button_reset_input).minHeight(stage.getHeight() / 10f).fill().expandX().padLeft(pad);
        body_table.add(button_ok).minHeight(stage.getHeight() / 10f).fill().padLeft(pad).padRight(pad).expandX().row();
        body_table.add().fill().expand();

        dialog.setContent(body_table);
        dialog.show();
        stage.setKeyboardFocus(input);
        Gdx.input.setOnscreenKeyboardVisible(true);
        input.setCursorPosition(input.getText().length());
    }

    /**
     * Message box without buttons or a back handler; set_close_on_click is what is set to close
     * it. The wrapped message is held to half the stage width.
     */
    public void showSimpleDialog(String header, String message, Stage stage) {
        final MyDialog dialog = new MyDialog(header, "", ui, stage);
        dialog.set_close_on_click();

        Table content = new Table();
        Label message_label = ui.getLabel(message, "bmedium", Tag.COLOR_GREY);
        message_label.setWrap(true);
        message_label.setAlignment(Align.center);
        content.add(message_label).width(stage.getWidth() / 2);
        dialog.setContent(content);
        dialog.show();
    }

    /**
     * Builds one white row with a caption of fixed width followed by the value label. With units,
     * the value sizes to its text and a units label in the same style takes the rest. Without
     * units, the value takes all remaining width and is ellipsized; that width subtracts
     * captionWidth and five pads, e.g. 1080 - 400 - 5 × 18 = 590.
     */
    public Table getItemTable(Label caption, Label inputField, String units, float captionWidth, Stage stage) {
        Table bar = new Table();
        bar.setBackground(ui.getSkin().newDrawable(ui.getSkin().getDrawable("filled_rectangle"), Tag.COLOR_WHITE));
        bar.add(caption).width(captionWidth).padLeft(pad);
        if (units != null) {
            bar.add(inputField).padLeft(pad);
            bar.add(new Label(units, inputField.getStyle())).padLeft(pad).left().expand();
        } else {
            inputField.setEllipsis(true);
            bar.add(inputField).padLeft(pad).width(stage.getWidth() - pad - pad - captionWidth - pad - pad - pad).left().expand();
        }
        return bar;
    }

    /**
     * Lists one tappable row per Tag.FamilyType inside a scroll pane, each with the image and
     * localized bird name for that type. When isSelect is true the OTHER type is left out. Tapping
     * a row saves and shows the choice and closes the dialog; there is no OK button.
     */
    public void showSelectType(final Label setting_text_label, final ValueHolder setting_value, final Stage stage, boolean isSelect) {
        final MyDialog dialog = new MyDialog(locales.get("familyTypeMessage").toUpperCase(), "", ui, stage);
        dialog.showBackButton(true);
        dialog.getBackButton().addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                dialog.hide();
                // Dismissing by back also hides the on-screen keyboard.
                Gdx.input.setOnscreenKeyboardVisible(false);
                event.stop();
            }
        });

        Table body_table = new Table();
        ScrollPane scrollPane = new ScrollPane(body_table, ui.getSkin());
        scrollPane.setFadeScrollBars(false);

        // Constants are listed in declaration order, so the on-screen order follows the enum.
        for (final Tag.FamilyType type : Tag.FamilyType.values()) {
            if (isSelect && type == Tag.FamilyType.OTHER) continue;

            Table family = new Table();
            family.setBackground(ui.getSkin().newDrawable(ui.getSkin().getDrawable("filled_rectangle"), Tag.COLOR_WHITE));
            // The skin needs a drawable named exactly as each constant; Skin.getDrawable throws
            // for a missing name. The icon is a square 1/12 of the stage height.
            family.add(new Image(ui.getSkin().getDrawable(type.name()))).width(stage.getHeight() / 12f).height(stage.getHeight() / 12f).pad(pad / 2);
            family.add(ui.getLabel(locales.getBirdName(type).toUpperCase(), "medium", Tag.COLOR_BLACK)).expand().left();
            family.setTouchable(Touchable.enabled);
            family.addListener(new ClickListener() {
                @Override
                public void clicked(final InputEvent event, float x, float y) {
                    // Stores the type's ordinal as a string. Reordering the enum changes what
                    // stored values mean.
                    setting_value.setValue("" + type.ordinal());
                    // The visible label gets the localized bird name, while the stored value keeps
                    // only the ordinal.
                    setting_text_label.setText(locales.getBirdName(type));
                    dialog.hide();
                    event.stop();
                }
            });
            // Each row is at least 1/12 of the stage tall and fills the width, with half-pad gaps
            // between rows.
            body_table.add(family).padLeft(pad / 2).padRight(pad / 2).padTop(pad / 2).minHeight(stage.getHeight() / 12f).fill().expand().row();
        }
        Table dialog_content_table = new Table();
        dialog_content_table.add(scrollPane).fill().expand();
        dialog.setContent(dialog_content_table);
        dialog.show();
    }

    /**
     * Keypad editor for a numeric setting held as text. The display starts from the stored text or
     * 0, and keys made by getNumberPad edit that display directly. OK copies the display text into
     * setting_value and the optional setting_value_label and marks edited_label. Nothing is parsed
     * here, so the saved string is exactly what the keypad produced.
     */
    public void showNumberPickerDialog(boolean isINT, String title, String message, final ValueHolder setting_value, final Label setting_value_label, final Label edited_label, Stage stage, final ClickListener listener) {
        final MyDialog dialog = new MyDialog(title.toUpperCase(), "", ui, stage);
        dialog.showBackButton(true);
        dialog.getBackButton().addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                dialog.hide();
                event.stop();
            }
        });

        Table content = new Table();

        Table buttons = new Table();

        // This label is the working copy; every key listener edits it, and OK reads it.
        final Label label = ui.getLabel("0", "blarge", Tag.COLOR_BLACK);
        if (setting_value.getValue() != null) label.setText(setting_value.getValue());

        final Table money_table = new Table();
        money_table.setBackground(ui.getSkin().newDrawable(ui.getSkin().getDrawable("rectangle"), Tag.COLOR_DARK));
        money_table.add(label).center();

        Table current_content = new Table();
        final Label text = ui.getLabel(message, "medium", Tag.COLOR_GREY);
        text.setWrap(true);
        text.setAlignment(Align.center);
        current_content.add(money_table).pad(pad).colspan(3).fill().expandX().row();
        // A null or empty message adds no message row.
        if (message != null && !message.isEmpty()) {
            current_content.add(text).pad(pad).width(3f / 4f * stage.getWidth()).colspan(3).row();
        }
        // Keys 1 to 9 fill three rows of three; row() runs after keys 3, 6 and 9.
        for (int i = 1; i <= 9; i++) {
            current_content.add(getNumberPad(isINT, i, label, money_table)).pad(pad / 2).fill().expand();
            if (i % 3 == 0)
                current_content.row();
        }

        // Integer mode ends with step-down, 0, step-up and a full-width delete key; decimal mode
        // has dot, 0, minus and delete. The negative codes select these special keys in
        // getNumberPad.
        if (isINT) {
            current_content.add(getNumberPad(isINT, -4, label, money_table)).pad(pad / 2).fill().expand();
            current_content.add(getNumberPad(isINT, 0, label, money_table)).pad(pad / 2).fill().expand();
            current_content.add(getNumberPad(isINT, -5, label, money_table)).pad(pad / 2).fill().expand().row();
            current_content.add(getNumberPad(isINT, -2, label, money_table)).pad(pad / 2).fill().colspan(3).expand();
        } else {
            current_content.add(getNumberPad(isINT, -1, label, money_table)).pad(pad / 2).fill().expand();
            current_content.add(getNumberPad(isINT, 0, label, money_table)).pad(pad / 2).fill().expand();
            current_content.add(getNumberPad(isINT, -3, label, money_table)).pad(pad / 2).fill().expand().row();
            current_content.add(getNumberPad(isINT, -2, label, money_table)).pad(pad / 2).fill().colspan(3).expand();
        }
        content.add(current_content).width(3f / 4f * stage.getWidth()).fillY().expandY();

        TextButton select = ui.getRoundButton(locales.get("ok"), "medium", Tag.COLOR_WHITE, Tag.COLOR_ACTION, Tag.COLOR_DARK);
        select.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The display text is copied, so later edits to the keypad label do not reach the
                // setting label.
                if (setting_value_label != null) setting_value_label.setText(label.getText().toString());
                setting_value.setValue(label.getText().toString());
                if (edited_label != null && !edited_label.getText().toString().contains(editedSubstring)) {
                    edited_label.setText(edited_label.getText() + editedSubstring);
                }
                dialog.hide();
                event.stop();
            }
        });
        // The caller's listener is added second, so it runs after the built-in one has written the
        // value and can read the new text.
        if (listener != null) select.addListener(listener);
        // An empty cell 3/5 of the stage wide pushes OK to the right.
        buttons.add().width(3f / 5f * stage.getWidth());
        buttons.add(select).fill().expand();

        dialog.setContent(content);
        dialog.setButtons(buttons);
        dialog.show();
    }

    /**
     * Same flow as showNumberPickerDialog, but every key is built with isINT true: the display is
     * capped at 8 characters, the dot key adds at most one decimal point, and there are no minus
     * or step keys. Delete sits in the bottom row beside 0 instead of spanning a row.
     */
    public void showFloatNumberPickerDialog(String title, String message, final ValueHolder setting_value, final Label setting_value_label, final Label edited_label, Stage stage, final ClickListener listener) {
        final MyDialog dialog = new MyDialog(title.toUpperCase(), "", ui, stage);
        dialog.showBackButton(true);
        dialog.getBackButton().addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                dialog.hide();
            }
        });

        Table content = new Table();

        Table buttons = new Table();

        final Label label = ui.getLabel("0", "blarge", Tag.COLOR_BLACK);
        // A null stored value leaves the display at 0.
        if (setting_value.getValue() != null) label.setText(setting_value.getValue());

        final Table money_table = new Table();
        money_table.setBackground(ui.getSkin().newDrawable(ui.getSkin().getDrawable("rectangle"), Tag.COLOR_DARK));
        money_table.add(label).center();

        Table current_content = new Table();
        final Label text = ui.getLabel(message, "medium", Tag.COLOR_GREY);
        text.setWrap(true);
        text.setAlignment(Align.center);
        // Expanding empty rows above the display and below the keypad centre them vertically.
        current_content.add().fill().expand().row();
        current_content.add(money_table).colspan(3).fill().expandX().row();
        if (message != null && !message.isEmpty()) {
            current_content.add(text).pad(pad).width(3f / 4f * stage.getWidth()).colspan(3).row();
        }
        for (int i = 1; i <= 9; i++) {
            current_content.add(getNumberPad(true, i, label, money_table)).pad(pad / 2).fill().expand();
            if (i % 3 == 0)
                current_content.row();
        }

        current_content.add(getNumberPad(true, -1, label, money_table)).pad(pad / 2).fill().expand();
        current_content.add(getNumberPad(true, 0, label, money_table)).pad(pad / 2).fill().expand();
        current_content.add(getNumberPad(true, -2, label, money_table)).pad(pad / 2).fill().expand().row();
        current_content.add().fill().expand().row();

        content.add(current_content).width(3f / 4f * stage.getWidth()).fillY().expandY();

        TextButton select = ui.getRoundButton(locales.get("ok"), "medium", Tag.COLOR_WHITE, Tag.COLOR_ACTION, Tag.COLOR_DARK);
        select.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Same write-back as the integer picker: the display text is stored unchanged, and
                // the caller's listener runs afterwards.
                if (setting_value_label != null) setting_value_label.setText(label.getText().toString());
                setting_value.setValue(label.getText().toString());
                if (edited_label != null && !edited_label.getText().toString().contains(editedSubstring)) {
                    edited_label.setText(edited_label.getText() + editedSubstring);
                }
                dialog.hide();
                event.stop();
            }
        });
        if (listener != null) select.addListener(listener);
        buttons.add().width(3f / 5f * stage.getWidth());
        buttons.add(select).fill().expand();

        dialog.setContent(content);
        dialog.setButtons(buttons);
        dialog.show();
    }

    /**
     * Makes one keypad button. number 0 to 9 types that digit; -1 is dot, -2 delete, -3 minus, and
     * -4 and -5 step the whole value down and up. Each key edits label's text in place, and
     * mainTable is invalidated so the display box follows the new text length.
     */
    private TextButton getNumberPad(boolean isINT, final int number, final Label label, final Table mainTable) {
        // The button text depends on the code; the -3 and -4 keys both show a minus sign.
        TextButton button = ui.getRoundButton("", "blarge", Tag.COLOR_DARK, Tag.COLOR_WHITE, Tag.COLOR_DARK);
        if (number >= 0)
            button.setText("" + number);
        else if (number == -1)
            button.setText(".");
        else if (number == -2)
            button.setText("<");
        else if (number == -3)
            button.setText("-");
        else if (number == -4)
            button.setText("-");
        else if (number == -5)
            button.setText("+");
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                //last button - symbol delete
                if (number == -2 && label.getText().length() != 0) {
                    label.setText(label.getText().deleteCharAt(label.getText().length() - 1));
                    // Empty text becomes 0, so deleting from 7 shows 0, and the next digit
                    // replaces that 0.
                    if (label.getText().toString().isEmpty()) label.setText("0");
                }

                // Step-down parses the display as an int and stops at 0, so 1 becomes 0 and 0
                // stays 0. Text that does not parse, such as 2.5, is left unchanged.
                if (number == -4) {
                    try {
                        int n = Integer.parseInt(label.getText().toString());
                        n--;
                        if (n < 0) n = 0;
                        label.setText("" + n);
                    } catch (NumberFormatException ignored) {
                    }
                }
                // Step-up adds 1 with no upper bound of its own; text that does not parse as an
                // int is left as is.
                if (number == -5) {
                    try {
                        int n = Integer.parseInt(label.getText().toString());
                        n++;
                        label.setText("" + n);
                    } catch (NumberFormatException ignored) {
                    }
                }

                // Length cap: 8 characters with isINT, 10 otherwise. The cap limits only the
                // typing keys below; delete and the step keys above have already run.
                int MAX_LENGTH = 10;
                if (isINT) MAX_LENGTH = 8;
                if (label.getText().length() < MAX_LENGTH) {
                    if (number >= 0) {
                        // A lone 0 is dropped before the digit is added, so pressing 7 on 0 shows
                        // 7 and then 5 shows 75, while 0. followed by 5 gives 0.5.
                        if (label.getText().toString().equals("0")) label.getText().setLength(0);
                        label.setText(label.getText().append(Integer.toString(number).charAt(0)).toString());
                    }
                    // A dot is refused on empty text, and with isINT also when the text already
                    // has one.
                    if (number == -1 && label.getText().length() != 0
                            && (!label.getText().toString().contains(".") || !isINT)
                            )
                        label.setText(label.getText().append(".").toString());

                    // The minus key appends only when isINT is false and the text is not empty;
                    // with isINT it adds nothing.
                    if (number == -3 && label.getText().length() != 0 && !isINT)
                        label.setText(label.getText().append("-").toString());

                    // Invalidating both makes the display table lay out again around the changed
                    // text.
                    mainTable.invalidate();
                    label.invalidate();
                }
                // Stopping the event keeps the key press from propagating to the button's
                // ancestors.
                event.stop();
            }
        });
        return button;
    }

    /**
     * Shows the current version and, for the non-full version, buttons for the monthly
     * subscription and the one-time full purchase. Purchases are restored and re-read before
     * anything is built, so the text matches the latest state. After a purchase or restore the
     * dialog is hidden and this method is called again, so the menu is rebuilt with fresh status.
     */
    public void showPurchaseMenu(final Stage stage) {
        resolver.restorePurchases();
        logic.updatePurchases();
        final MyDialog dialog = new MyDialog(locales.get("appName").toUpperCase(), "", ui, stage);
        dialog.showBackButton(true);
        dialog.getBackButton().addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                dialog.hide();
                event.stop();
            }
        });

        Table content = new Table();
        Table text = new Table();
        text.pad(pad);
        // The label starts with the full-version text and is switched to the demo text below when
        // the full version is absent.
        Label label = ui.getLabel(locales.get("youHaveVersion", locales.get("fullVersion")), "bmedium", Tag.COLOR_DARK);
        label.setWrap(true);
        label.setAlignment(Align.center);
        text.add(label).width(stage.getWidth() * 2 / 3f).fill().expand().row();
        if (!logic.isFullVersion()) {
            label.setText(locales.get("youHaveVersion", locales.get("demoVersion")));
            Label label2 = ui.getLabel(locales.get("buyFull"), "bmedium", Tag.COLOR_ACTION);
            label2.setWrap(true);
            label2.setAlignment(Align.center);
            // percentWidth makes the label 90% of the text table's width, recomputed on each
            // layout.
            text.add(label2).width(Value.percentWidth(0.9f, text)).fill().expandX().padTop(pad).padBottom(pad).row();
            TextButton oneMonth = ui.getRoundButton(locales.get("purchaseOneMonth"), "bmedium", Tag.COLOR_WHITE, Tag.COLOR_ACTION, Tag.COLOR_DARK);
            oneMonth.getLabel().setWrap(true);
            oneMonth.getLabelCell().fill();
            final Label oneMonthDescriptionLabel = ui.getWrappedLabel(locales.get("purchaseOneMonthDescription"), "small", Tag.COLOR_WHITE);
            oneMonthDescriptionLabel.setAlignment(Align.center);
            oneMonth.row();
            oneMonth.add(oneMonthDescriptionLabel).fill();
            // The monthly price is fetched off the render thread, and the label update is posted
            // back with postRunnable. Until that runs, the description shows the text for its key
            // without the cost argument.
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    final String cost = resolver.getSubscriptionPrice("ru.calrinor.eggscounter.sub.1month");
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            oneMonthDescriptionLabel.setText(locales.get("purchaseOneMonthDescription", cost));
                        }
                    });
                }
            });
            thread.start();
            oneMonth.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // The subscribe call runs on its own thread. When it returns, purchases and
                    // the banner are refreshed, and the menu is hidden and rebuilt on the render
                    // thread.
                    Thread purchase = new Thread(new Runnable() {
                        public void run() {
                            resolver.subscribe("ru.calrinor.eggscounter.sub.1month");
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    // updatePurchases runs before setAds so the banner decision
                                    // sees the new version state.
                                    logic.updatePurchases();
                                    setAds();
                                    dialog.hide();
                                    showPurchaseMenu(stage);
                                }
                            });
                        }
                    });
                    purchase.start();
                    event.stop();
                }
            });
            final TextButton forever = ui.getRoundButton(locales.get("purchaseForever"), "bmedium", Tag.COLOR_WHITE, Tag.COLOR_DARK, Tag.COLOR_ACTION);
            forever.getLabel().setWrap(true);
            forever.getLabelCell().fill();
            // Same pattern as the monthly price: lookup off the render thread, button text
            // replaced on it.
            Thread thread2 = new Thread(new Runnable() {
                public void run() {
                    final String cost = resolver.getPrice("ru.calrinor.eggscounter.full");
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            forever.getLabel().setText(locales.get("purchaseForever", cost));
                        }
                    });
                }
            });
            thread2.start();
            forever.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // The one-time purchase follows the same thread and refresh sequence as the
                    // subscription.
                    Thread purchase = new Thread(new Runnable() {
                        public void run() {
                            resolver.purchase("ru.calrinor.eggscounter.full");
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    logic.updatePurchases();
                                    setAds();
                                    dialog.hide();
                                    showPurchaseMenu(stage);
                                }
                            });
                        }
                    });
                    purchase.start();
                    event.stop();
                }
            });
            // Both purchase buttons are at least 1/12 of the stage tall and stretch across the
            // text table.
            text.add(oneMonth).minHeight(stage.getHeight() / 12f).fill().expandX().padTop(pad).row();
            text.add(forever).minHeight(stage.getHeight() / 12f).fill().expandX().padTop(pad).row();
        }
        Label descriptionLabel = ui.getLabel(locales.get("fullVersionDescription"), "bsmall", Tag.COLOR_GREY);
        descriptionLabel.setWrap(true);
        descriptionLabel.setAlignment(Align.center);
        // The description is added in both versions, under the version text or under the purchase
        // buttons.
        text.add(descriptionLabel).width(Value.percentWidth(0.9f, text)).fill().expand().padTop(pad);

        content.add(text).fill().expand();

        Table buttons = new Table();
        TextButton restorePurchases = ui.getRoundButton(locales.get("purchasesRestore"), "medium", Tag.COLOR_WHITE, Tag.COLOR_DARK, Tag.COLOR_ACTION);
        // Restore runs directly on the render thread and then reopens the menu; the purchase
        // buttons use worker threads instead.
        restorePurchases.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                resolver.restorePurchases();
                logic.updatePurchases();
                dialog.hide();
                showPurchaseMenu(stage);
                event.stop();
            }
        });
        buttons.add(restorePurchases).fill().expand();

        dialog.setContent(content);
        dialog.setButtons(buttons);
        dialog.show();
    }

    /**
     * Restores and re-reads purchases only when logic reports that an update is due; otherwise it
     * does nothing.
     */
    public void updatePurchases() {
        if (logic.isReadyForUpdatePurchases()) {
            resolver.restorePurchases();
            logic.updatePurchases();
        }
    }

    /**
     * Rating prompt with two buttons and no back button. Later only hides it; Rate hides it, calls
     * logic.rateDisable, opens the link from resolver and logs an event.
     */
    public void showRate(final Stage stage) {
        final MyDialog dialog = new MyDialog(locales.get("appName").toUpperCase(), "", ui, stage);

        Table content = new Table();
        Table text = new Table();
        text.pad(pad);
        Label label = ui.getLabel(locales.get("rateApp"), "bmedium", Tag.COLOR_DARK);
        label.setWrap(true);
        label.setAlignment(Align.center);
        text.add(label).width(stage.getWidth() * 2 / 3f).fill().expandX();
        content.add(text).fill().expand();

        TextButton laterButton = ui.getRoundButton(locales.get("rateLater"), "medium", Tag.COLOR_WHITE, Tag.COLOR_DARK, Tag.COLOR_ACTION);
        laterButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                dialog.hide();
                event.stop();
            }
        });

        TextButton rateButton = ui.getRoundButton(locales.get("rateNow"), "medium", Tag.COLOR_WHITE, Tag.COLOR_ACTION, Tag.COLOR_DARK);
        rateButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                dialog.hide();
                logic.rateDisable();
                // The link comes from resolver, so each platform supplies its own rate page.
                Gdx.net.openURI(resolver.getRateLink());
                resolver.logEvent("MyContent", "Rate");
                event.stop();
            }
        });

        Table buttons = new Table();
        buttons.add(laterButton).fill().expand();
        buttons.add(rateButton).padLeft(pad).fill().expand();

        dialog.setContent(content);
        dialog.setButtons(buttons);
        dialog.show();
    }

    /**
     * Calendar picker working on a Calendar started from the stored milliseconds or
     * dateUtils.today. Month buttons, day cells and, when isTime is true, hour and five-minute
     * buttons change that Calendar; the date label and, when the day moves, the month grid are
     * redrawn after each change. OK saves the milliseconds as text and shows the date, or date and
     * time, in setting_value_label.
     */
    public void showSimpleDatePickerDialog(final boolean isTime, String title, String text, final ValueHolder setting_value, final Label setting_value_label, final Label edited_label, final Stage stage) {
        final MyDialog dialog = new MyDialog(title.toUpperCase(), "", ui, stage);
        dialog.showBackButton(true);
        dialog.getBackButton().addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                dialog.hide();
            }
        });
        Table dialog_content = new Table();
        Table dialog_buttons = new Table();

        // The Calendar is the only working state; every button and day cell below reads and
        // changes it until OK saves it.
        final Calendar calendar = Calendar.getInstance();
        if (setting_value != null && setting_value.getValue() != null) {
            calendar.setTimeInMillis(Long.valueOf(setting_value.getValue()));
        } else {
            calendar.setTimeInMillis(dateUtils.today());
        }

        // With isTime the header shows date and time, otherwise the date alone.
        final Label label_date = ui.getLabel(locales.getDateString(calendar.getTimeInMillis()), "blarge", Tag.COLOR_BLACK);
        if (isTime) label_date.setText(locales.getDateTimeString(calendar.getTimeInMillis()));

        final Table calendar_table = new Table();
        // calendar_table is a holder whose content is swapped for a fresh grid whenever the month
        // or selected day changes.
        calendar_table.add(getCalendarTable(isTime, calendar, label_date, calendar_table)).fill().expand().pad(pad);

        final TextButton plus = ui.getRoundButton("+", "blarge", Tag.COLOR_GREY, Tag.COLOR_WHITE, Tag.COLOR_DARK);
        plus.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Calendar.add keeps the day within the new month, e.g. 31 January plus one month
                // gives the last day of February; the grid is rebuilt because the month changed.
                calendar.add(Calendar.MONTH, 1);
                if (isTime) label_date.setText(locales.getDateTimeString(calendar.getTimeInMillis()));
                else label_date.setText(locales.getDateString(calendar.getTimeInMillis()));
                calendar_table.clear();
                calendar_table.add(getCalendarTable(isTime, calendar, label_date, calendar_table)).fill().expand().pad(pad);
            }
        });
        final TextButton minus = ui.getRoundButton("-", "blarge", Tag.COLOR_GREY, Tag.COLOR_WHITE, Tag.COLOR_DARK);
        minus.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                calendar.add(Calendar.MONTH, -1);
                if (isTime) label_date.setText(locales.getDateTimeString(calendar.getTimeInMillis()));
                else label_date.setText(locales.getDateString(calendar.getTimeInMillis()));
                calendar_table.clear();
                calendar_table.add(getCalendarTable(isTime, calendar, label_date, calendar_table)).fill().expand().pad(pad);
            }
        });

        final TextButton plusTime = ui.getRoundButton("+", "blarge", Tag.COLOR_GREY, Tag.COLOR_WHITE, Tag.COLOR_DARK);
        plusTime.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The day is read before the step so the grid is rebuilt only when an hour step
                // crosses midnight, e.g. 23:00 plus one hour moves the highlighted date.
                int day = calendar.get(Calendar.DATE);
                calendar.add(Calendar.HOUR, 1);
                label_date.setText(locales.getDateTimeString(calendar.getTimeInMillis()));
                //if day was changed - refresh calendar
                if (calendar.get(Calendar.DATE) != day) {
                    calendar_table.clear();
                    calendar_table.add(getCalendarTable(isTime, calendar, label_date, calendar_table)).fill().expand().pad(pad);
                }
            }
        });
        final TextButton minusTime = ui.getRoundButton("-", "blarge", Tag.COLOR_GREY, Tag.COLOR_WHITE, Tag.COLOR_DARK);
        minusTime.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                int day = calendar.get(Calendar.DATE);
                calendar.add(Calendar.HOUR, -1);
                label_date.setText(locales.getDateTimeString(calendar.getTimeInMillis()));
                //if day was changed - refresh calendar
                if (calendar.get(Calendar.DATE) != day) {
                    calendar_table.clear();
                    calendar_table.add(getCalendarTable(isTime, calendar, label_date, calendar_table)).fill().expand().pad(pad);
                }
            }
        });
        final TextButton plusMinutes = ui.getRoundButton("+", "blarge", Tag.COLOR_GREY, Tag.COLOR_WHITE, Tag.COLOR_DARK);
        plusMinutes.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Snaps up to the next multiple of 5: minute 7 becomes 10, minute 10 becomes 15,
                // and minute 58 becomes minute 0 of the next hour.
                int day = calendar.get(Calendar.DATE);
                final int minuteStep = 5;
                int min = calendar.get(Calendar.MINUTE) % minuteStep;
                if (min == 0) {
                    calendar.add(Calendar.MINUTE, minuteStep);
                } else {
                    calendar.add(Calendar.MINUTE, minuteStep - min);
                }

                label_date.setText(locales.getDateTimeString(calendar.getTimeInMillis()));
                //if day was changed - refresh calendar
                if (calendar.get(Calendar.DATE) != day) {
                    calendar_table.clear();
                    calendar_table.add(getCalendarTable(isTime, calendar, label_date, calendar_table)).fill().expand().pad(pad);
                }
            }
        });
        final TextButton minusMinutes = ui.getRoundButton("-", "blarge", Tag.COLOR_GREY, Tag.COLOR_WHITE, Tag.COLOR_DARK);
        minusMinutes.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Snaps down to the previous multiple of 5: minute 7 becomes 5, minute 10 becomes
                // 5, minute 2 becomes 0 and minute 0 becomes 55 of the previous hour.
                int day = calendar.get(Calendar.DATE);
                final int minuteStep = 5;
                int min = calendar.get(Calendar.MINUTE);
                if (min % minuteStep == 0) {
                    calendar.add(Calendar.MINUTE, -minuteStep);
                } else {
                    // Unary minus binds first, so this is (-min) % 5, a negative remainder, e.g.
                    // -7 % 5 = -2.
                    calendar.add(Calendar.MINUTE, -min % minuteStep);
                }
                label_date.setText(locales.getDateTimeString(calendar.getTimeInMillis()));

                //if day was changed - refresh calendar
                if (calendar.get(Calendar.DATE) != day) {
                    calendar_table.clear();
                    calendar_table.add(getCalendarTable(isTime, calendar, label_date, calendar_table)).fill().expand().pad(pad);
                }
            }
        });

        // Each row holds minus, a caption and plus; the month row is always present.
        Table buttons_table = new Table();
        buttons_table.add(minus).fill().expand().padTop(pad);
        buttons_table.add(ui.getLabel(locales.get("month").toUpperCase(), "bsmall", Tag.COLOR_DARK)).expand();
        buttons_table.add(plus).fill().expand().padTop(pad).row();
        // Hour and minute rows appear only when isTime is true.
        if (isTime) {
            buttons_table.add(minusTime).fill().expand().padTop(pad);
            buttons_table.add(ui.getLabel(locales.get("hours").toUpperCase(), "bsmall", Tag.COLOR_DARK)).expand();
            buttons_table.add(plusTime).fill().expand().padTop(pad).row();
            buttons_table.add(minusMinutes).fill().expand().padTop(pad);
            buttons_table.add(ui.getLabel(locales.get("minutes").toUpperCase(), "bsmall", Tag.COLOR_DARK)).expand();
            buttons_table.add(plusMinutes).fill().expand().padTop(pad).row();
        }

        Label label_text = ui.getLabel(text, "medium", Tag.COLOR_GREY);
        label_text.setWrap(true);
        label_text.setAlignment(Align.center);
        dialog_content.add(label_text).fill().expand().row();
        dialog_content.add(label_date).expand().row();
        dialog_content.add(calendar_table).fill().expandX().row();
        dialog_content.add(buttons_table).fill().expand().pad(pad).row();

        TextButton ok = ui.getRoundButton(locales.get("ok"), "medium", Tag.COLOR_WHITE, Tag.COLOR_ACTION, Tag.COLOR_DARK);
        ok.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (setting_value_label != null) {
                    if (isTime)
                        setting_value_label.setText(locales.getDateTimeString(calendar.getTimeInMillis()));
                    else
                        setting_value_label.setText(locales.getDateString(calendar.getTimeInMillis()));
                }
                // The full milliseconds are saved, including the time of day, even when isTime is
                // false.
                setting_value.setValue(Long.toString(calendar.getTimeInMillis()));
                if (edited_label != null && !edited_label.getText().toString().contains(editedSubstring)) {
                    edited_label.setText(edited_label.getText() + editedSubstring);
                }
                dialog.hide();
            }
        });

        dialog_buttons.add(ok).fill().expand();
        dialog.setContent(dialog_content);
        dialog.setButtons(dialog_buttons);
        dialog.show();
    }

    /**
     * Builds the grid for the Calendar's month: a header row of seven day names, then one cell per
     * entry of dateUtils.getMonth, seven per row. Null entries are blank, the Calendar's own day
     * is filled with the action colour, weekend columns are dark and other days white. Clicking a
     * cell sets that day, updates label_date and replaces calendar_table's content with a fresh
     * grid, so the listeners call this method again.
     */
    private Table getCalendarTable(final boolean isTime, final Calendar calendar, final Label label_date, final Table calendar_table) {
        final Table result = new Table();
        // The second argument is the same Sunday-first flag that orders the header and picks the
        // weekend columns below.
        Array<Integer> month = dateUtils.getMonth(calendar.getTimeInMillis(), locales.isSunday());

        // j maps each column to the index passed to getShortDayName. With Sunday first it runs 1
        // to 7; otherwise it wraps from 7 to 0 and 1 is added, giving 2, 3, 4, 5, 6, 7, 1.
        for (int i = 0, j = 1; i < 7; i++, j++) {
            Label day = ui.getLabel("", "bsmall", Tag.COLOR_DARK);
            if (locales.isSunday()) {
                if (j > 7) j = 1;
                day.setText(locales.getShortDayName(j));
            } else {
                if (j > 6) j = 0;
                day.setText(locales.getShortDayName(j + 1));
            }
            // uniform gives all header cells the same width, so day names line up with the date
            // columns.
            result.add(day).pad(pad).uniform();
        }
        result.row();
        int column = 0;

        //fill dates
        for (int i = 0; i < month.size; i++) {
            final Integer day = month.get(i);
            Container<Label> dateCell;
            if (day == null) {
                Label date = ui.getLabel("", "small", Tag.COLOR_GREY);
                dateCell = new Container<Label>(date);
            } else if (day == calendar.get(Calendar.DATE)) {
                Label date = ui.getLabel("" + day, "small", Tag.COLOR_WHITE);
                dateCell = new Container<Label>(date);
                dateCell.setBackground(ui.getSkin().newDrawable(ui.getSkin().getDrawable("filled_rectangle"), Tag.COLOR_ACTION));
            } else if (locales.isSunday() ? column == 0 || column == 6 : column > 4) {
                Label date = ui.getLabel("" + day, "small", Tag.COLOR_WHITE);
                dateCell = new Container<Label>(date);
                dateCell.setBackground(ui.getSkin().newDrawable(ui.getSkin().getDrawable("filled_rectangle"), Tag.COLOR_DARK));
            } else {
                Label date = ui.getLabel("" + day, "small", Tag.COLOR_BLACK);
                dateCell = new Container<Label>(date);
                dateCell.setBackground(ui.getSkin().newDrawable(ui.getSkin().getDrawable("filled_rectangle"), Tag.COLOR_WHITE));
            }
            dateCell.setTouchable(Touchable.enabled);
            dateCell.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // A blank cell leaves the date unchanged but still redraws the label and grid.
                    if (day != null) calendar.set(Calendar.DATE, day);
                    if (isTime)
                        label_date.setText(locales.getDateTimeString(calendar.getTimeInMillis()));
                    else
                        label_date.setText(locales.getDateString(calendar.getTimeInMillis()));
                    calendar_table.clearChildren();
                    calendar_table.add(getCalendarTable(isTime, calendar, label_date, calendar_table)).fill().expand().pad(pad);
                }
            });
            // uniform keeps all date cells the same size; the minimum height is 2/3 of
            // minBarHeight, e.g. 80 px when minBarHeight is 120.
            result.add(dateCell).uniform().minHeight(2f / 3f * minBarHeight).pad(pad / 4).fill().expand();
            column++;
            // column counts cells within a row and wraps after 7, so entry 7 begins the second
            // week row.
            if (column > 6) {
                column = 0;
                result.row();
            }
        }

        return result;
    }

    /**
     * Hour and minute picker for a time of day in milliseconds, always shown on stageMain. It
     * starts from the stored value or defaultTime and keeps the working value in a MyTime. OK
     * saves the milliseconds as text and shows dateUtils.getTimeString in setting_value_label,
     * which therefore must not be null.
     */
    private void showTimePickerDialog(String title, String text, final ValueHolder setting_value, final Label setting_value_label, final Label edited_label, final long defaultTime) {
        final MyDialog dialog = new MyDialog(title.toUpperCase(), "", ui, stageMain);
        dialog.showBackButton(true);
        dialog.getBackButton().addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                dialog.hide();
                event.stop();
            }
        });
        Table dialog_content = new Table();
        Table dialog_buttons = new Table();

        // time of day in milliseconds, kept within one day
        class MyTime {
            long time = 0;

            public MyTime(long time) {
                this.time = time;
            }

            /**
             * Wraps after each step: 84600000 + 3600000 = 88200000 becomes 1800000, and 0 - 60000
             * becomes -60000 + 86400000 = 86340000. Steps smaller than one day keep the value in
             * range.
             */
            public void add(long add) {
                time = time + add;
                if (time >= 86400000L) time = time % 86400000L;
                else if (time < 0)
                    time = (time % 86400000L) + 86400000L;
            }

        }

        final MyTime timeOfDay;
        // A stored value is parsed with Long.valueOf, so it must be a plain integer string.
        if (setting_value.getValue() != null) {
            timeOfDay = new MyTime(Long.valueOf(setting_value.getValue()));
        } else {
            timeOfDay = new MyTime(defaultTime);
        }

        // Labels are created from the starting value and refreshed after each step.
        final Label label_hour = ui.getLabel(dateUtils.getHours(timeOfDay.time), "blarge", Tag.COLOR_GREY);
        final Label label_minute = ui.getLabel(dateUtils.getMinutes(timeOfDay.time), "blarge", Tag.COLOR_GREY);

        final TextButton plusTime = ui.getRoundButton("+", "blarge", Tag.COLOR_DARK, Tag.COLOR_WHITE, Tag.COLOR_DARK);
        plusTime.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Adding a whole hour leaves the minutes unchanged, so only the hour label is
                // refreshed.
                timeOfDay.add(3600000L);
                label_hour.setText(dateUtils.getHours(timeOfDay.time));
                event.stop();
            }
        });
        final TextButton minusTime = ui.getRoundButton("-", "blarge", Tag.COLOR_DARK, Tag.COLOR_WHITE, Tag.COLOR_DARK);
        minusTime.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                timeOfDay.add(-3600000L);
                label_hour.setText(dateUtils.getHours(timeOfDay.time));
                event.stop();
            }
        });
        final TextButton plusMinutes = ui.getRoundButton("+", "blarge", Tag.COLOR_DARK, Tag.COLOR_WHITE, Tag.COLOR_DARK);
        // Long press: touchDown applies one minute at once and starts a thread that waits 400 ms,
        // then while flag stays true posts another minute every 50 ms. Both labels are refreshed
        // because a minute step can roll the hour. touchUp clears flag, and each posted step
        // checks flag again, so steps already queued at release are dropped.
        plusMinutes.addListener(new InputListener() {
            boolean flag = false;

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                flag = true;
                Thread longTouch = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        long timeStart = System.currentTimeMillis();
                        while (System.currentTimeMillis() < timeStart + 400) ;
                        while (flag) {
                            timeStart = System.currentTimeMillis();
                            while (System.currentTimeMillis() < timeStart + 50) ;
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    if (flag) {
                                        timeOfDay.add(60000L);
                                        label_hour.setText(dateUtils.getHours(timeOfDay.time));
                                        label_minute.setText(dateUtils.getMinutes(timeOfDay.time));
                                    }
                                }
                            });
                        }
                    }
                });
                longTouch.start();
                timeOfDay.add(60000L);
                label_hour.setText(dateUtils.getHours(timeOfDay.time));
                label_minute.setText(dateUtils.getMinutes(timeOfDay.time));
                // Returning true claims the touch, which is what makes touchUp reach this
                // listener.
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                flag = false;
            }
        });
        final TextButton minusMinutes = ui.getRoundButton("-", "blarge", Tag.COLOR_DARK, Tag.COLOR_WHITE, Tag.COLOR_DARK);
        // Mirror of the plus listener with -60000 steps; MyTime turns 00:00 minus one minute into
        // 23:59.
        minusMinutes.addListener(new InputListener() {
            boolean flag = false;

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                flag = true;
                Thread longTouch = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        long timeStart = System.currentTimeMillis();
                        while (System.currentTimeMillis() < timeStart + 400) ;
                        while (flag) {
                            timeStart = System.currentTimeMillis();
                            while (System.currentTimeMillis() < timeStart + 50) ;
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    if (flag) {
                                        timeOfDay.add(-60000L);
                                        label_hour.setText(dateUtils.getHours(timeOfDay.time));
                                        label_minute.setText(dateUtils.getMinutes(timeOfDay.time));
                                    }
                                }
                            });
                        }
                    }
                });
                longTouch.start();
                timeOfDay.add(-60000L);
                label_hour.setText(dateUtils.getHours(timeOfDay.time));
                label_minute.setText(dateUtils.getMinutes(timeOfDay.time));
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                flag = false;
            }
        });

        // Buttons are squares a sixth of the stage width, e.g. 180 px on a 1080 px stage; empty
        // middle cells keep the colon column between them.
        float size = stageMain.getWidth() / 6;
        Table time_table = new Table();
        time_table.add(plusTime).width(size).height(size).fill().expand();
        time_table.add();
        time_table.add(plusMinutes).width(size).height(size).fill().expand();
        time_table.row();
        time_table.add(label_hour);
        time_table.add(ui.getLabel(":", "blarge", Tag.COLOR_GREY));
        time_table.add(label_minute);
        time_table.row();
        time_table.add(minusTime).width(size).height(size).fill().expand();
        time_table.add();
        time_table.add(minusMinutes).width(size).height(size).fill().expand();
        time_table.row();

        // The text label is not wrapped here, unlike the other pickers.
        dialog_content.add(ui.getLabel(text, "medium", Tag.COLOR_GREY)).pad(pad).row();
        dialog_content.add(time_table);

        TextButton ok = ui.getRoundButton(locales.get("ok"), "medium", Tag.COLOR_WHITE, Tag.COLOR_ACTION, Tag.COLOR_DARK);
        ok.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Only OK writes back; back leaves setting_value and its label untouched.
                setting_value.setValue(Long.toString(timeOfDay.time));
                setting_value_label.setText(dateUtils.getTimeString(timeOfDay.time));
                if (edited_label != null && !edited_label.getText().toString().contains(editedSubstring)) {
                    edited_label.setText(edited_label.getText() + editedSubstring);
                }
                dialog.hide();
                event.stop();
            }
        });

        dialog_buttons.add(ok).fill().expand();
        dialog.setContent(dialog_content);
        dialog.setButtons(dialog_buttons);
        dialog.show();
    }

    /**
     * Edits a list of times stored as a JSON long array. Each value gets its own ValueHolder and
     * label; tapping a row opens showTimePickerDialog on that copy, and + and - add or remove the
     * last row. Only OK writes the array back and sets setting_value_label in single-line or
     * multi-line form by type, so dismissing keeps the stored list.
     */
    public void showTimeListPicker(final Tag.TimeListType type, String title, String text, final ValueHolder setting_value, final Label setting_value_label, final Label edited_label, final Stage stage) {
        final MyDialog dialog = new MyDialog(title.toUpperCase(), "", ui, stage);
        dialog.showBackButton(true);
        dialog.getBackButton().addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                dialog.hide();
                event.stop();
            }
        });

        Table dialog_content = new Table();
        Table dialog_buttons = new Table();

        // Labels and values are parallel arrays: index i in both is the same row, and every change
        // keeps them the same length.
        final Array<Label> timeLabels = new Array<Label>();
        final Array<ValueHolder> timeValues = new Array<ValueHolder>();

        if (setting_value.getValue() != null) {
            // A null stored value starts an empty list.
            long[] arr = json.fromJson(long[].class, setting_value.getValue());
            for (long time : arr) {
                timeLabels.add(ui.getCenteredLabel(dateUtils.getTimeString(time), "bmedium", Tag.COLOR_BLACK));
                timeValues.add(new ValueHolder(Long.toString(time)));
            }
        }

        final Table timeTable = new Table();
        // The time rows scroll when there are more than fit in the dialog.
        final ScrollPane scrollPane = new ScrollPane(timeTable, ui.getSkin());
        scrollPane.setFadeScrollBars(false);

        // Listeners are attached before the first draw; both steps are repeated after each add or
        // remove.
        updateTimeSetListeners(timeLabels, timeValues);
        redrawTimeSetList(timeTable, scrollPane, timeLabels, timeValues);

        TextButton plus = ui.getRoundButton("+", "blarge", Tag.COLOR_WHITE, Tag.COLOR_DARK, Tag.COLOR_ACTION);
        plus.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                appendTimeSetDay(true, timeTable, scrollPane, timeLabels, timeValues);
            }
        });

        TextButton minus = ui.getRoundButton("-", "blarge", Tag.COLOR_WHITE, Tag.COLOR_DARK, Tag.COLOR_ACTION);
        minus.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                appendTimeSetDay(false, timeTable, scrollPane, timeLabels, timeValues);
            }
        });

        Table time_buttons_table = new Table();
        // Minus and plus share the row, each at least minBarHeight tall.
        time_buttons_table.add(minus).fill().expandX().minHeight(minBarHeight);
        time_buttons_table.add(plus).fill().expandX().minHeight(minBarHeight).padLeft(pad);

        final Label label_text = ui.getLabel(text, "medium", Tag.COLOR_GREY);
        label_text.setWrap(true);
        label_text.setAlignment(Align.center);
        dialog_content.add(label_text).pad(pad).width(stage.getWidth() * 3 / 4f).row();
        dialog_content.add(scrollPane).pad(pad).fill().expand().row();
        dialog_content.add(time_buttons_table).fill().expandX().padTop(pad).padLeft(pad).padRight(pad);

        TextButton ok = ui.getRoundButton(locales.get("ok"), "medium", Tag.COLOR_WHITE, Tag.COLOR_ACTION, Tag.COLOR_DARK);
        ok.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Rows are read in list order, so the saved array keeps the on-screen order; each
                // row's text is parsed back with Long.valueOf.
                long[] arr = new long[timeValues.size];
                for (int i = 0; i < timeValues.size; i++) {
                    arr[i] = Long.valueOf(timeValues.get(i).getValue());
                }
                setting_value.setValue(json.toJson(arr));
                // A type other than SINGLE_LINE or MULTI_LINE leaves the label unchanged.
                switch (type) {
                    case SINGLE_LINE:
                        setting_value_label.setText(dateUtils.getTimeListLineLabel(arr));
                        break;
                    case MULTI_LINE:
                        setting_value_label.setText(dateUtils.getTimeListMultiLabel(arr));
                        break;
                }
                if (edited_label != null && !edited_label.getText().toString().contains(editedSubstring)) {
                    edited_label.setText(edited_label.getText() + editedSubstring);
                }
                dialog.hide();
                event.stop();
            }
        });


        // An empty cell 3/5 of the stage wide pushes OK to the right.
        dialog_buttons.add().width(stage.getWidth() * 3 / 5f);
        dialog_buttons.add(ok).fill().expand();
        dialog.setContent(dialog_content);
        dialog.setButtons(dialog_buttons);
        dialog.show();
    }

    /**
     * Rebuilds the table from scratch: each entry gets a 1-based number, its label on white, and
     * an empty spacer row. layout runs before setScrollY so the new height is known, and the pane
     * scrolls to the bottom to keep a just-added row in view.
     */
    private void redrawTimeSetList(Table timeTable, ScrollPane scrollPane, Array<Label> timeLabels, Array<ValueHolder> timeValues) {
        timeTable.clear();
        for (int i = 0; i < timeLabels.size; i++) {
            Table time_table = new Table();
            time_table.setBackground(ui.getSkin().newDrawable(ui.getSkin().getDrawable("filled_rectangle"), Tag.COLOR_WHITE));
            time_table.add(timeLabels.get(i)).fill().expand();

            timeTable.add(ui.getCenteredLabel(Integer.toString(i + 1), "bsmall", Tag.COLOR_BLACK)).width(pad * 3).pad(pad);
            timeTable.add(time_table).fill().expandX().row();
            timeTable.add().colspan(2).padBottom(pad).row();
        }
        scrollPane.layout();
        scrollPane.setScrollY(timeTable.getHeight());
    }

    /**
     * Clears each label's listeners before adding one, so reruns do not stack handlers. Each
     * handler captures its index n, so the set is rebuilt after the list changes. It opens the
     * time picker with no edited label and 46800000 as the default time.
     */
    private void updateTimeSetListeners(final Array<Label> timeLabels, final Array<ValueHolder> timeValues) {
        for (int i = 0; i < timeLabels.size; i++) {
            timeLabels.get(i).clearListeners();
            final int n = i;
            timeLabels.get(i).addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    showTimePickerDialog("", "", timeValues.get(n), timeLabels.get(n), null, 46800000L);
                }
            });
        }
    }

    /**
     * plus appends a new ValueHolder with the last row's text, or 46800000 when the list is empty;
     * minus drops the last row and does nothing on an empty list. Labels and values change
     * together, and the listeners and table are rebuilt afterwards.
     */
    private void appendTimeSetDay(boolean plus, Table timeTable, ScrollPane scrollPane, Array<Label> timeLabels, Array<ValueHolder> timeValues) {
        if (plus) {
            if (timeLabels.size == 0) {
                timeLabels.add(ui.getCenteredLabel(dateUtils.getTimeString(46800000L), "bmedium", Tag.COLOR_BLACK));
                timeValues.add(new ValueHolder(Long.toString(46800000L)));
            } else {
                timeLabels.add(ui.getCenteredLabel(dateUtils.getTimeString(Long.valueOf(timeValues.get(timeValues.size - 1).getValue())), "bmedium", Tag.COLOR_BLACK));
                timeValues.add(new ValueHolder(timeValues.get(timeValues.size - 1).getValue()));
            }
        } else {
            if (timeValues.size > 0) {
                timeLabels.removeIndex(timeLabels.size - 1);
                timeValues.removeIndex(timeValues.size - 1);
            }
        }
        updateTimeSetListeners(timeLabels, timeValues);
        redrawTimeSetList(timeTable, scrollPane, timeLabels, timeValues);
    }

    /**
     * Date picker with separate plus and minus buttons for day, month and year and no calendar
     * grid. A stored value of 0, like a null one, starts from dateUtils.today. OK saves the
     * milliseconds as text and shows them as a date in setting_value_label; back discards the
     * changes.
     */
    public void showDatePickerDialog(String title, String text, final ValueHolder setting_value, final Label setting_value_label, final Label edited_label, final Stage stage) {
        final MyDialog dialog = new MyDialog(title.toUpperCase(), "", ui, stage);
        dialog.showBackButton(true);
        dialog.getBackButton().addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                dialog.hide();
                event.stop();
            }
        });
        Table body_table = new Table();
        Table dialog_buttons = new Table();

        final Calendar calendar = Calendar.getInstance();
        // Parsing happens only after the null checks; a stored 0 counts as unset.
        if (setting_value != null && setting_value.getValue() != null && Long.valueOf(setting_value.getValue()) != 0) {
            calendar.setTimeInMillis(Long.valueOf(setting_value.getValue()));
        } else {
            calendar.setTimeInMillis(dateUtils.today());
        }

        final Label date_label = ui.getLabel(locales.getDateString(calendar.getTimeInMillis()), "blarge", Tag.COLOR_DARK);
        date_label.setAlignment(Align.center);

        final TextButton plusDay = ui.getRoundButton("+", "blarge", Tag.COLOR_DARK, Tag.COLOR_WHITE, Tag.COLOR_ACTION);
        plusDay.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Calendar.add carries into larger fields: adding a day to 31 December moves to 1
                // January of the next year.
                calendar.add(Calendar.DATE, 1);
                date_label.setText(locales.getDateString(calendar.getTimeInMillis()));
                event.stop();
            }
        });
        final TextButton minusDay = ui.getRoundButton("-", "blarge", Tag.COLOR_DARK, Tag.COLOR_WHITE, Tag.COLOR_ACTION);
        minusDay.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                calendar.add(Calendar.DATE, -1);
                date_label.setText(locales.getDateString(calendar.getTimeInMillis()));
                event.stop();
            }
        });
        final TextButton plusMonth = ui.getRoundButton("+", "blarge", Tag.COLOR_DARK, Tag.COLOR_WHITE, Tag.COLOR_ACTION);
        plusMonth.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Month steps keep the day within the new month, e.g. 31 March minus one month
                // gives the last day of February.
                calendar.add(Calendar.MONTH, 1);
                date_label.setText(locales.getDateString(calendar.getTimeInMillis()));
                event.stop();
            }
        });
        final TextButton minusMonth = ui.getRoundButton("-", "blarge", Tag.COLOR_DARK, Tag.COLOR_WHITE, Tag.COLOR_ACTION);
        minusMonth.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                calendar.add(Calendar.MONTH, -1);
                date_label.setText(locales.getDateString(calendar.getTimeInMillis()));
                event.stop();
            }
        });
        final TextButton plusYear = ui.getRoundButton("+", "blarge", Tag.COLOR_DARK, Tag.COLOR_WHITE, Tag.COLOR_ACTION);
        plusYear.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Year steps move 29 February to 28 February in a non-leap year.
                calendar.add(Calendar.YEAR, 1);
                date_label.setText(locales.getDateString(calendar.getTimeInMillis()));
                event.stop();
            }
        });

        final TextButton minusYear = ui.getRoundButton("-", "blarge", Tag.COLOR_DARK, Tag.COLOR_WHITE, Tag.COLOR_ACTION);
        minusYear.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                calendar.add(Calendar.YEAR, -1);
                date_label.setText(locales.getDateString(calendar.getTimeInMillis()));
                event.stop();
            }
        });

        Table buttons_table = new Table();
        // Buttons are squares 1.5 × minBarHeight, e.g. 180 px when minBarHeight is 120; the three
        // columns are day, month and year.
        float size = minBarHeight * 3 / 2f;
        buttons_table.add(date_label).width(stage.getWidth() * 2 / 3f).colspan(3).pad(pad).row();
        buttons_table.add(plusDay).height(size).width(size);
        buttons_table.add(plusMonth).height(size).width(size);
        buttons_table.add(plusYear).height(size).width(size);
        buttons_table.row();
        buttons_table.add(ui.getLabel(locales.get("day"), "bmedium", Tag.COLOR_GREY));
        buttons_table.add(ui.getLabel(locales.get("month"), "bmedium", Tag.COLOR_GREY)).pad(pad);
        buttons_table.add(ui.getLabel(locales.get("year"), "bmedium", Tag.COLOR_GREY));
        buttons_table.row();
        buttons_table.add(minusDay).height(size).width(size);
        buttons_table.add(minusMonth).height(size).width(size);
        buttons_table.add(minusYear).height(size).width(size);
        buttons_table.row();

        final Label label_text = ui.getLabel(text, "medium", Tag.COLOR_GREY);
        label_text.setWrap(true);
        label_text.setAlignment(Align.center);
        body_table.add(label_text).pad(pad).width(stage.getWidth() * 3 / 4f).row();
        body_table.add(buttons_table);

        TextButton ok = ui.getRoundButton(locales.get("ok"), "medium", Tag.COLOR_WHITE, Tag.COLOR_ACTION, Tag.COLOR_DARK);
        ok.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                setting_value.setValue(String.valueOf(calendar.getTimeInMillis()));
                // The label is formatted from the stored text parsed back, so it shows exactly
                // what was saved.
                setting_value_label.setText(locales.getDateString(Long.valueOf(setting_value.getValue())));
                if (edited_label != null && !edited_label.getText().toString().contains(editedSubstring)) {
                    edited_label.setText(edited_label.getText() + editedSubstring);
                }
                dialog.hide();
            }
        });
        dialog_buttons.add().width(stage.getWidth() * 3 / 5f);
        dialog_buttons.add(ok).fill().expand();
        dialog.setContent(body_table);
        dialog.setButtons(dialog_buttons);
        dialog.show();
    }

    /**
     * Counts qualifying key presses only for the non-full version when logic allows ads. Starting
     * from 5 the counter goes 4, 3, 2, 1, 0, -1, so the sixth call shows an interstitial; after
     * the reset to 25, the next one comes 26 calls later.
     */
    public void turnForAds() {
        if (!logic.isFullVersion() && logic.isReadyForAds()) {
            turnCounterForADS--;
            if (turnCounterForADS < 0) {
                turnCounterForADS = 25;
                ad.showInterstitial();
            }
        }
    }

    /**
     * Starts alarm setup on a worker thread: set the alarm type, rebuild the alarm array, then
     * hand it to the platform. Returns true when a thread was started and false when one is still
     * running. The message is printed as soon as the thread starts, before its work ends. Unlike
     * setAlarms(), this overload also runs for the non-full version.
     */
    public boolean setAlarms(final boolean withRefresh, final EggsAlarms.TYPE type) {
        if (alarmsReadyToSetup) {
            alarmsReadyToSetup = false;
            Thread alarmSetupThread = new Thread(new Runnable() {
                public void run() {
                    logic.getAlarms().setType(withRefresh, type);
                    logic.setupAlarmArray();
                    resolver.setupAlarms();
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            // The guard is reset only after all three steps have returned, and it
                            // is written on the render thread.
                            alarmsReadyToSetup = true;
                        }
                    });
                }
            });
            alarmSetupThread.start();
            System.out.println("alarms setup done");
            return true;
        } else {
            System.out.println("alarms setup not done");
            return false;
        }
    }

    /**
     * For the non-full version this returns true without doing anything; otherwise it runs the
     * same guarded thread as the overload above, without changing the alarm type.
     */
    public boolean setAlarms() {
        if (!logic.isFullVersion()) return true;
        if (alarmsReadyToSetup) {
            alarmsReadyToSetup = false;
            Thread alarmSetupThread = new Thread(new Runnable() {
                public void run() {
                    logic.setupAlarmArray();
                    resolver.setupAlarms();
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            alarmsReadyToSetup = true;
                        }
                    });
                }
            });
            alarmSetupThread.start();
            System.out.println("alarms setup done");
            return true;
        } else {
            System.out.println("alarms setup not done");
            return false;
        }
    }
}
