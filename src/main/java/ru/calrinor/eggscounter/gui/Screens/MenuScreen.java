/*
 * Builds the libGDX scene2d dialogs of the app's menu: the main menu, a language picker, settings,
 * a disclaimer, community links, notification switches and a file browser for importing saved
 * data. Each dialog is a new MyDialog placed on the app's shared main stage. Navigation builds the
 * next dialog and hides the current one, and most back buttons rebuild their parent from scratch,
 * so every dialog shows the state read at the moment it was built. As a Screen, show sends input
 * to that stage, clears it and opens the main menu, while render clears to white and then steps
 * and draws the stage each frame.
 */
package ru.calrinor.eggscounter.gui.Screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import ru.calrinor.eggscounter.EggsAlarms;
import ru.calrinor.eggscounter.EggsCounterLogic;
import ru.calrinor.eggscounter.Tag;
import ru.calrinor.eggscounter.gui.EggsCounterApp;
import ru.calrinor.eggscounter.gui.MyDialog;
import ru.calrinor.eggscounter.gui.SkinManager;
import ru.calrinor.eggscounter.gui.localemanager.EggsLocaleManager;

/**
 * Only references taken from the app are kept. No dialog is stored in a field, so each show method
 * builds its widgets anew, and listener closures capture what they need.
 */
public class MenuScreen implements Screen {
    private final EggsCounterApp app;
    private final EggsCounterLogic logic;
    private final EggsLocaleManager locales;
    private SkinManager ui;
    /**
     * pad and minBarHeight are float copies taken once in the constructor, so later changes to
     * these values on the app side do not reach this screen.
     */
    private float pad;
    private float minBarHeight;
    /**
     * The app's main stage, shared with the rest of the app. Every dialog here is shown on it, and
     * show() clears it.
     */
    private final Stage stage;

    /**
     * Reads logic, locales, skin manager, sizes and stage from the app, so the app must have set
     * all of them before this screen is created.
     */
    public MenuScreen(final EggsCounterApp app) {
        this.app = app;
        logic = app.logic;
        locales = app.locales;
        ui = app.ui;
        pad = app.pad;
        minBarHeight = app.minBarHeight;
        stage = app.stageMain;
    }

    /**
     * Records "MainMenu" as the app's last screen, then builds four navigation buttons and a
     * bottom bar with purchase, language and settings buttons, and shows them in a fresh dialog.
     * The incubator and brooder buttons are styled from the logic's attention flags at build time,
     * so they only change when the menu is rebuilt.
     */
    public void showMainMenu() {
        app.lastScreen = "MainMenu";

        final MyDialog dialog = new MyDialog(
                locales.get("appName").toUpperCase(),
                "",
                ui,
                stage
        );

        // baseTable becomes the dialog's content and buttonsMenu its button bar. Both are handed
        // to the dialog just before it is shown.
        final Table baseTable = new Table();
        final Table buttonsMenu = new Table();

        //------------------------------------Main menu---------------------------------------
        final TextButton buttonCounter = ui.getRoundButton(locales.get("counter").toUpperCase(),
                "medium", Tag.COLOR_WHITE, Tag.COLOR_DARK, Tag.COLOR_ACTION);
        // Opens the counter screen, hides this menu and logs the choice. Each navigation button
        // follows this pattern with a different screen and event name, though the order of hide
        // and log varies.
        buttonCounter.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                MenuScreen.this.app.showCounterScreen();
                dialog.hide();
                MenuScreen.this.app.resolver.logEvent("MyContent", "Counter");
            }
        });
        // Clearing the button's children lets the row be rebuilt as an icon plus a left-aligned
        // label. The icon side is minBarHeight * 2/3, evaluated left to right in float: with
        // minBarHeight 60 it is 120 / 3 = 40.
        buttonCounter.clearChildren();
        buttonCounter.add(ui.getImage("calendar")).size(minBarHeight * 2/3).pad(pad);
        buttonCounter.add(ui.getLabel(locales.get("counter").toUpperCase(), "bmedium", Tag.COLOR_WHITE)).left().expandX();

        final TextButton buttonIncubator;
        // When the incubator data needs attention, the dark and action colours are passed in
        // swapped order and a warning icon replaces the egg icon. The label is the same in both
        // branches.
        if (logic.hasIncubationAttention()) {
            buttonIncubator = ui.getRoundButton(locales.get("incubator").toUpperCase(),
                    "medium", Tag.COLOR_WHITE, Tag.COLOR_ACTION, Tag.COLOR_DARK);
            buttonIncubator.clearChildren();
            buttonIncubator.add(ui.getImage("warning")).size(minBarHeight * 2/3).pad(pad);
            buttonIncubator.add(ui.getLabel(locales.get("incubator").toUpperCase(), "bmedium", Tag.COLOR_WHITE)).left().expandX();
        } else {
            buttonIncubator = ui.getRoundButton(locales.get("incubator").toUpperCase(),
                    "medium", Tag.COLOR_WHITE, Tag.COLOR_DARK, Tag.COLOR_ACTION);
            buttonIncubator.clearChildren();
            buttonIncubator.add(ui.getImage("egg")).size(minBarHeight * 2/3).pad(pad);
            buttonIncubator.add(ui.getLabel(locales.get("incubator").toUpperCase(), "bmedium", Tag.COLOR_WHITE)).left().expandX();
        }
        buttonIncubator.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                MenuScreen.this.app.showincubatorScreen();
                MenuScreen.this.app.resolver.logEvent("MyContent", "Incubator");
                dialog.hide();
            }
        });

        final TextButton buttonBruder;
        // Same attention pattern as the incubator button, keyed on brooder data and falling back
        // to the chick icon.
        if (logic.hasBruderDataAttention()) {
            buttonBruder = ui.getRoundButton(locales.get("bruder").toUpperCase(),
                    "medium", Tag.COLOR_WHITE, Tag.COLOR_ACTION, Tag.COLOR_DARK);
            buttonBruder.clearChildren();
            buttonBruder.add(ui.getImage("warning")).size(minBarHeight * 2/3).pad(pad);
            buttonBruder.add(ui.getLabel(locales.get("bruder").toUpperCase(), "bmedium", Tag.COLOR_WHITE)).left().expandX();
        } else {
            buttonBruder = ui.getRoundButton(locales.get("bruder").toUpperCase(),
                    "medium", Tag.COLOR_WHITE, Tag.COLOR_DARK, Tag.COLOR_ACTION);
            buttonBruder.clearChildren();
            buttonBruder.add(ui.getImage("chick")).size(minBarHeight * 2/3).pad(pad);
            buttonBruder.add(ui.getLabel(locales.get("bruder").toUpperCase(), "bmedium", Tag.COLOR_WHITE)).left().expandX();
        }
        buttonBruder.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                MenuScreen.this.app.showBruderScreen();
                MenuScreen.this.app.resolver.logEvent("MyContent", "Brooder");
                dialog.hide();
            }
        });

        final TextButton buttonFinances = ui.getRoundButton(locales.get("financesScreenTitle").toUpperCase(),
                "medium", Tag.COLOR_WHITE, Tag.COLOR_DARK, Tag.COLOR_ACTION);
        buttonFinances.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                MenuScreen.this.app.showFinancesScreen();
                dialog.hide();
                MenuScreen.this.app.resolver.logEvent("MyContent", "Finances");
            }
        });
        buttonFinances.clearChildren();
        buttonFinances.add(ui.getImage("finances")).size(minBarHeight * 2/3).pad(pad);
        buttonFinances.add(ui.getLabel(locales.get("financesScreenTitle").toUpperCase(), "bmedium", Tag.COLOR_WHITE)).left().expandX();

        // Empty expanding rows above and below the four buttons take up the spare height, which
        // centres the buttons vertically. Each button is at least one twelfth of the stage height,
        // for example 80 on a 960-high stage, with pad between rows.
        Table menuTable = new Table();
        menuTable.pad(pad);
        menuTable.add().fill().expand().padTop(pad).row();
        menuTable.add(buttonCounter).minHeight(stage.getHeight()/12).fill().expandX().row();
        menuTable.add(buttonIncubator).minHeight(stage.getHeight()/12).fill().expandX().padTop(pad).row();
        menuTable.add(buttonBruder).minHeight(stage.getHeight()/12).fill().expandX().padTop(pad).row();
        menuTable.add(buttonFinances).minHeight(stage.getHeight()/12).fill().expandX().padTop(pad).row();
        menuTable.add().fill().expand().padTop(pad).row();
        baseTable.add(menuTable).fill().expand();

        //--------------------------------Get full version------------------------------------
        final TextButton buttonFullVersion = ui.getRoundButton(locales.get("fullVersion"),
                "medium", Tag.COLOR_WHITE, Tag.COLOR_DARK, Tag.COLOR_ACTION);
        // Opens the purchase menu on this stage without hiding the main menu, unlike the
        // navigation buttons.
        buttonFullVersion.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                MenuScreen.this.app.showPurchaseMenu(MenuScreen.this.stage);
                MenuScreen.this.app.resolver.logEvent("MyContent", "Full version");
            }
        });
        // Wrapping lets a long localized label break over several lines inside the button, which
        // shares the bar with the language and settings buttons.
        buttonFullVersion.getLabel().setWrap(true);

        //--------------------------------Change language------------------------------------
        final ImageTextButton buttonLanguage = ui.getImageRoundButton("",
                "medium", Tag.COLOR_WHITE, Tag.COLOR_DARK, Tag.COLOR_ACTION);
        // The flag is for the current locale. Its height is 60% of the button height and its width
        // 100% of that height, so it is laid out wider than tall.
        buttonLanguage.clearChildren();
        buttonLanguage.add(locales.getFlag(locales.getCurrentLocaleCode()))
                .height(Value.percentHeight(0.6f, buttonLanguage)).width(Value.percentHeight(1f, buttonLanguage));
        buttonLanguage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                MenuScreen.this.showSelectLanguage();
                dialog.hide();
            }
        });

        //--------------------------------Change settings------------------------------------
        final ImageTextButton buttonSettings = ui.getImageRoundButton("",
                "medium", Tag.COLOR_WHITE, Tag.COLOR_DARK, Tag.COLOR_ACTION);
        buttonSettings.clearChildren();
        // The settings icon is square, with each side 70% of the button's own height.
        buttonSettings.add(ui.getImage("settings")).width(Value.percentHeight(0.7f, buttonSettings))
                .height(Value.percentHeight(0.7f, buttonSettings));
        buttonSettings.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                MenuScreen.this.showSettings();
                dialog.hide();
            }
        });

        app.updatePurchases();
        // Outside iOS, the bar holds the purchase button, which takes the spare width, plus two
        // buttons fixed at twice minBarHeight (120 for 60). On iOS the purchase button is left
        // out, and the language and settings buttons share the width, each at least twice
        // minBarHeight.
        if (!app.resolver.isIOS()) {
            buttonsMenu.add(buttonFullVersion).fill().expand().padRight(pad);
            buttonsMenu.add(buttonLanguage).fill().width(minBarHeight * 2).padRight(pad);
            buttonsMenu.add(buttonSettings).fill().width(minBarHeight * 2);

        } else {
            buttonsMenu.add(buttonLanguage).fill().minWidth(minBarHeight * 2).padRight(pad).expand();
            buttonsMenu.add(buttonSettings).fill().minWidth(minBarHeight * 2).expand();
        }

        dialog.setContent(baseTable);
        dialog.setButtons(buttonsMenu);
        dialog.show();
    }

    /**
     * Lists every locale from the locale manager as a flag-and-name button in a scrolling dialog,
     * and records "MainMenuLanguage" as the last screen. Picking a locale switches to it, reloads
     * fonts and rebuilds the main menu in the new language.
     */
    private void showSelectLanguage () {
        app.lastScreen = "MainMenuLanguage";
        final MyDialog dialog = new MyDialog(
                locales.get("languageSelect").toUpperCase(),
                "",
                ui,
                stage
        );
        dialog.showBackButton(true);
        // Back rebuilds the main menu, hides this dialog and stops the event so it goes no further
        // through scene2d's listener chain.
        dialog.getBackButton().addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                MenuScreen.this.showMainMenu();
                dialog.hide();
                event.stop();
            }
        });
        dialog.removeButtons();

        Table baseTable = new Table();
        Table languageTable = new Table();
        languageTable.pad(pad);
        //-----------------------------------Generate languages-----------------------------------------------
        for (int i = 0; i < locales.getLocalesList().size; i++) {
            final String locale = locales.getLocalesList().get(i);
            final ImageTextButton languageButton = ui.getImageRoundButton("",
                    "medium", Tag.COLOR_WHITE, Tag.COLOR_DARK, Tag.COLOR_ACTION);
            // Flag height is 60% of the button height and width is 120% of it, so the flag is
            // twice as wide as it is tall.
            languageButton.add(locales.getFlag(locale)).height(Value.percentHeight(0.6f, languageButton))
                    .width(Value.percentHeight(1.2f, languageButton));
            final Label languageLabel = ui.getLabel(locales.getLocaleName(locale), "bmedium", Tag.COLOR_WHITE);
            final Label machineTranslateLabel = ui.getLabel("(Machine translate)", "small", Tag.COLOR_WHITE);
            Table languageLabelTable = new Table();
            languageLabelTable.add(languageLabel).expandX().left().row();
            // Nine fixed locale codes show only their name. Any other code gets a small "(Machine
            // translate)" line under the name.
            if (!(locale.equals("hi") || locale.equals("en") || locale.equals("ru")
                    || locale.equals("es") || locale.equals("fr") || locale.equals("pt")
                    || locale.equals("de") || locale.equals("it") || locale.equals("tr"))) {
                languageLabelTable.add(machineTranslateLabel).expandX().left().row();
            }
            languageButton.add(languageLabelTable).padLeft(pad).expandX().fillX();
            // Hides the picker, stores the new locale, logs it, then calls initFonts before
            // rebuilding the main menu. This order means the rebuilt labels are created after the
            // font reload, using the new locale's strings.
            languageButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    dialog.hide();
                    locales.setLocale(locale);
                    app.resolver.logEvent("MyLocale", locale);
                    ui.initFonts();
                    MenuScreen.this.showMainMenu();
                }
            });
            languageTable.add(languageButton).minHeight(stage.getHeight() / 12).fill().expandX().padTop(pad).row();
        }
        final ScrollPane languageScrollPane = new ScrollPane(languageTable, ui.getSkin());
        // Scroll bars stay shown instead of fading out, so a list longer than the dialog visibly
        // scrolls.
        languageScrollPane.setFadeScrollBars(false);
        baseTable.add(languageScrollPane).fill().expand();
        dialog.setContent(baseTable);
        dialog.show();
    }

    /**
     * Builds the settings dialog. It holds notifications (not on iOS), temperature unit, first day
     * of week, disclaimer, community links, data import and export when external storage exists,
     * and a credit label for the icons. Toggles write through the locale manager and then rebuild
     * this dialog, so labels show the new value.
     */
    public void showSettings() {
        final MyDialog dialog = new MyDialog(
                locales.get("appName").toUpperCase(),
                "",
                ui,
                stage
        );
        dialog.showBackButton(true);
        dialog.getBackButton().addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                MenuScreen.this.showMainMenu();
                dialog.hide();
            }
        });
        dialog.removeButtons();

        final Table baseTable = new Table();
        final Table settingsTable = new Table();
        settingsTable.pad(pad);

        //----------------------------------Notifications--------------------------------------
        final TextButton buttonNotifications = ui.getRoundButton("",
                "medium", Tag.COLOR_WHITE, Tag.COLOR_DARK, Tag.COLOR_ACTION);
        // Notification settings open only for the full version; otherwise the purchase menu is
        // shown. The event is logged either way. This dialog is not hidden here, so it stays
        // beneath whatever opens.
        buttonNotifications.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (logic.isFullVersion()) {
                    showNotificationsSettings();
                } else {
                    app.showPurchaseMenu(stage);
                }
                app.resolver.logEvent("MyContent", "Notifications");
            }
        });
        buttonNotifications.clearChildren();
        // The icon is 60% of the button's own height, so it follows the row's minimum height
        // rather than a fixed size.
        buttonNotifications.add(ui.getImage("bell")).size(Value.percentHeight(0.6f, buttonNotifications)).pad(pad);
        buttonNotifications.add(ui.getLabel(locales.get("notifications"), "bsmall", Tag.COLOR_WHITE)).left().expandX();
        if (!app.resolver.isIOS()) {
            settingsTable.add(buttonNotifications).minHeight(stage.getHeight() / 12).fill().expandX().padTop(pad).row();
        }

        //----------------------------------Temperature--------------------------------------
        final TextButton buttonTemperature = ui.getRoundButton("",
                "medium", Tag.COLOR_WHITE, Tag.COLOR_DARK, Tag.COLOR_ACTION);
        final Label temperatureLabel = ui.getLabel(locales.get("temperature") + ": ", "bsmall", Tag.COLOR_WHITE);
        // The unit is read once here, and the listener stores the opposite of this captured value.
        // That stays correct only because each click rebuilds the dialog. Example: with Celsius
        // the label ends in "C"; a click stores Fahrenheit, and the rebuilt label ends in "F".
        final boolean isFahrenheit = locales.isFahrenheit();
        if (isFahrenheit) {
            temperatureLabel.setText(temperatureLabel.getText() + "F");
        } else {
            temperatureLabel.setText(temperatureLabel.getText() + "C");
        }
        buttonTemperature.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                locales.setFahrenheit(!isFahrenheit);
                MenuScreen.this.showSettings();
                dialog.hide();
            }
        });
        buttonTemperature.clearChildren();
        buttonTemperature.add(ui.getImage("temperature")).size(Value.percentHeight(0.6f, buttonTemperature)).pad(pad);
        buttonTemperature.add(temperatureLabel).left().expandX();
        settingsTable.add(buttonTemperature).minHeight(stage.getHeight() / 12).fill().expandX().padTop(pad).row();

        //----------------------------------First day of week--------------------------------------
        final TextButton buttonCalendar = ui.getRoundButton("",
                "medium", Tag.COLOR_WHITE, Tag.COLOR_DARK, Tag.COLOR_ACTION);
        final Label calendarLabel = ui.getLabel(locales.get("calendarFirstDayOfWeek"), "bsmall", Tag.COLOR_WHITE);
        calendarLabel.setWrap(true);
        final boolean isSunday = locales.isSunday();
        if (isSunday) {
            // The label is the calendarFirstDayOfWeek string filled with calendar1 when isSunday
            // is true and calendar2 otherwise. Wrapping lets the longer sentence span lines.
            calendarLabel.setText(locales.get("calendarFirstDayOfWeek", locales.get("calendar1")));
        } else {
            calendarLabel.setText(locales.get("calendarFirstDayOfWeek", locales.get("calendar2")));
        }
        buttonCalendar.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Flips the captured flag, saves it and rebuilds settings before hiding this copy,
                // the same pattern as the temperature button.
                locales.setSunday(!isSunday);
                MenuScreen.this.showSettings();
                dialog.hide();
            }
        });
        buttonCalendar.clearChildren();
        buttonCalendar.add(ui.getImage("calendar")).size(Value.percentHeight(0.6f, buttonCalendar)).pad(pad);
        buttonCalendar.add(calendarLabel).fill().left().expandX();
        settingsTable.add(buttonCalendar).minHeight(stage.getHeight() / 12).fill().expandX().padTop(pad).row();

        //----------------------------------Disclaimer--------------------------------------
        final TextButton buttonDisclaimer = ui.getRoundButton("",
                "medium", Tag.COLOR_WHITE, Tag.COLOR_DARK, Tag.COLOR_ACTION);
        final Label disclaimerLabel = ui.getLabel(locales.get("disclaimerTitle"), "bsmall", Tag.COLOR_WHITE);
        disclaimerLabel.setWrap(true);
        buttonDisclaimer.clearChildren();
        buttonDisclaimer.add(ui.getImage("warning")).size(Value.percentHeight(0.6f, buttonDisclaimer)).pad(pad);
        buttonDisclaimer.add(disclaimerLabel).fill().left().expandX();
        // Opens the disclaimer, logs it and hides settings. The disclaimer's back button rebuilds
        // settings.
        buttonDisclaimer.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                MenuScreen.this.showDisclaimer();
                app.resolver.logEvent("MyContent", "Disclaimer");
                dialog.hide();
            }
        });
        settingsTable.add(buttonDisclaimer).minHeight(stage.getHeight() / 12).fill().expandX().padTop(pad).row();

        //----------------------------------Social--------------------------------------
        final TextButton buttonSocial = ui.getRoundButton("",
                "medium", Tag.COLOR_WHITE, Tag.COLOR_DARK, Tag.COLOR_ACTION);
        buttonSocial.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showSocial();
                app.resolver.logEvent("MyContent", "Links");
                dialog.hide();
            }
        });
        buttonSocial.clearChildren();
        // An empty cell sized and padded like the other rows' icons keeps this label aligned with
        // theirs.
        buttonSocial.add().size(Value.percentHeight(0.6f, buttonSocial)).pad(pad);
        buttonSocial.add(ui.getLabel(locales.get("community"), "bsmall", Tag.COLOR_WHITE)).left().expandX();
        settingsTable.add(buttonSocial).minHeight(stage.getHeight() / 12).fill().expandX().padTop(pad).row();

        //----------------------------------Import & Export--------------------------------------
        TextButton buttonImport = ui.getRoundButton("Import Data",
                "medium", Tag.COLOR_WHITE, Tag.COLOR_DARK, Tag.COLOR_ACTION);
        buttonImport.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Browsing starts at the root of external storage. Settings is not hidden, so it
                // stays on the stage beneath the explorer.
                MenuScreen.this.explorer(Gdx.files.external(""));
            }
        });

        final TextButton buttonExport = ui.getRoundButton("Export Data",
                "medium", Tag.COLOR_WHITE, Tag.COLOR_DARK, Tag.COLOR_ACTION);
        buttonExport.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // exportPref reports success as a boolean, and the outcome replaces the button's
                // text in place. That text stays until settings is rebuilt.
                if (logic.exportPref()) {
                    buttonExport.getLabel().setText("Export complete!");
                } else {
                    buttonExport.getLabel().setText("Export failed!");
                }
            }
        });
        // Import and export rows are added only when the platform reports external storage as
        // available.
        if (Gdx.files.isExternalStorageAvailable()) {
            settingsTable.add(buttonImport).minHeight(stage.getHeight() / 12).fill().expandX().padTop(pad).row();
            settingsTable.add(buttonExport).minHeight(stage.getHeight() / 12).fill().expandX().padTop(pad).row();
        }

        //----------------------------------Freepik icons--------------------------------------
        final Label freepikLabel = ui.getCenteredLabel("Icons made by Freepik", "bmedium", Tag.COLOR_GREY);
        // Tapping the credit label opens the icon author's site through the platform's URI handler
        // and logs the tap.
        freepikLabel.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("http://www.freepik.com");
                app.resolver.logEvent("MyContent", "Freepik");
            }
        });
        // Top padding of three times pad sets the credit apart from the buttons above it.
        settingsTable.add(freepikLabel).padTop(pad*3).row();


        final ScrollPane settingsScrollPane = new ScrollPane(settingsTable, ui.getSkin());
        settingsScrollPane.setFadeScrollBars(false);
        baseTable.add(settingsScrollPane).fill().expand();
        dialog.setContent(baseTable);
        dialog.show();
    }

    /**
     * Shows the localized disclaimer text in a scrolling dialog. Back returns to a freshly built
     * settings dialog.
     */
    public void showDisclaimer() {
        final MyDialog dialog = new MyDialog(
                locales.get("appName").toUpperCase(),
                "",
                ui,
                stage
        );
        dialog.showBackButton(true);
        dialog.getBackButton().addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                MenuScreen.this.showSettings();
                dialog.hide();
            }
        });
        dialog.removeButtons();

        final Table baseTable = new Table();
        final Table disclaimerTable = new Table();
        disclaimerTable.pad(pad);

        final Label disclaimerLabel = ui.getWrappedLabel(locales.get("disclaimer"), "small", Tag.COLOR_BLACK);
        // The label width is fixed to the stage width minus pad on each side, so wrapping has a
        // width to break at: 540 - 2 × 10 = 520.
        disclaimerTable.add(disclaimerLabel).width(stage.getWidth() - pad * 2).fill().expandX().padTop(pad).row();

        final ScrollPane disclaimerScrollPane = new ScrollPane(disclaimerTable, ui.getSkin());
        disclaimerScrollPane.setFadeScrollBars(false);
        baseTable.add(disclaimerScrollPane).fill().expand();
        dialog.setContent(baseTable);
        dialog.show();
    }

    /**
     * Shows four tappable icons with captions. Each opens its community link through the
     * platform's URI handler and logs which one was chosen. Three links come from locale strings,
     * so they can differ by language; the fourth is a fixed address.
     */
    public void showSocial() {
        final MyDialog dialog = new MyDialog(
                locales.get("appName").toUpperCase(),
                "",
                ui,
                stage
        );
        dialog.showBackButton(true);
        dialog.getBackButton().addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                MenuScreen.this.showSettings();
                dialog.hide();
            }
        });
        dialog.removeButtons();

        final Table baseTable = new Table();
        final Table socialTable = new Table();
        socialTable.pad(pad);

        final Image telegramImage = ui.getImage("telegram");
        telegramImage.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI(locales.get("telegramLink"));
                app.resolver.logEvent("MyContent", "Telegram");
            }
        });
        final Image whatsappImage = ui.getImage("whatsapp");
        whatsappImage.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI(locales.get("whatsappLink"));
                app.resolver.logEvent("MyContent", "WhatsApp");
            }
        });
        final Image instaImage = ui.getImage("instagram");
        instaImage.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI(locales.get("instagramLink"));
                app.resolver.logEvent("MyContent", "Instagram");
            }
        });
        final Image vkImage = ui.getImage("vk");
        vkImage.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://social.example/community");
                app.resolver.logEvent("MyContent", "Vk");
            }
        });

        Table socialIconsTable = new Table();
        // Icon and caption pairs sit one per row, and each icon is a square one twelfth of the
        // stage height.
        socialIconsTable.add(telegramImage).size(stage.getHeight() / 12).pad(pad);
        socialIconsTable.add(ui.getLabel("Telegram", "bmedium", Tag.COLOR_GREY)).row();

        socialIconsTable.add(whatsappImage).size(stage.getHeight() / 12).pad(pad);
        socialIconsTable.add(ui.getLabel("Whatsapp", "bmedium", Tag.COLOR_GREY)).row();

        socialIconsTable.add(instaImage).size(stage.getHeight() / 12).pad(pad);
        socialIconsTable.add(ui.getLabel("Instagram", "bmedium", Tag.COLOR_GREY)).row();

        socialIconsTable.add(vkImage).size(stage.getHeight() / 12).pad(pad);
        socialIconsTable.add(ui.getLabel("VK", "bmedium", Tag.COLOR_GREY)).row();
        socialTable.add(socialIconsTable).fill().expandX();

        final ScrollPane socialScrollPane = new ScrollPane(socialTable, ui.getSkin());
        socialScrollPane.setFadeScrollBars(false);
        baseTable.add(socialScrollPane).fill().expand();
        dialog.setContent(baseTable);
        dialog.show();
    }

    /**
     * Shows one switch row per alarm type. The global row is always there. The incubator and
     * brooder rows appear only while the alarms contain the GLOBAL type, which is read once when
     * the dialog is built.
     */
    public void showNotificationsSettings() {
        final MyDialog dialog = new MyDialog(
                locales.get("notifications").toUpperCase(),
                "",
                ui,
                stage
        );
        dialog.showBackButton(true);
        // Back only hides this dialog. When it was opened from settings, the settings dialog was
        // never hidden, so it is what remains underneath.
        dialog.getBackButton().addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                dialog.hide();
            }
        });
        dialog.removeButtons();

        final Table baseTable = new Table();
        final Table notificationsSettingsTable = new Table();
        notificationsSettingsTable.pad(pad*2);

        // This flag decides whether the dependent rows are built. Turning the global switch on or
        // off rebuilds the dialog, which re-reads it.
        boolean isNotifications = logic.getAlarms().containType(EggsAlarms.TYPE.GLOBAL);
        Table globalTable = getNotificationTable(
                locales.get("notificationsGlobal"),
                EggsAlarms.TYPE.GLOBAL,
                dialog
        );
        notificationsSettingsTable.add(globalTable).minHeight(stage.getHeight() / 12).fill().expandX().padBottom(pad).row();

        if (isNotifications) {
            final Label incubatorTitle = ui.getLabel(locales.get("incubator").toUpperCase(), "bsmall", Tag.COLOR_GREY);
            notificationsSettingsTable.add(incubatorTitle).fill().expandX().row();

            Table notificationLastDayTable = getNotificationTable(
                    locales.get("notificationLastDay"),
                    EggsAlarms.TYPE.INCUBATOR_LAST_DAY,
                    dialog
            );
            notificationsSettingsTable.add(notificationLastDayTable).minHeight(stage.getHeight() / 12).fill().expandX().row();

            Table notificationTemperatureTable = getNotificationTable(
                    locales.get("temperature"),
                    EggsAlarms.TYPE.INCUBATOR_TEMPERATURE,
                    dialog
            );
            notificationsSettingsTable.add(notificationTemperatureTable).minHeight(stage.getHeight() / 12).fill().expandX().row();

            Table notificationHumTable = getNotificationTable(
                    locales.get("humidity"),
                    EggsAlarms.TYPE.INCUBATOR_HUMIDITY,
                    dialog
            );
            notificationsSettingsTable.add(notificationHumTable).minHeight(stage.getHeight() / 12).fill().expandX().row();

            Table notificationRotationTable = getNotificationTable(
                    locales.get("rotation"),
                    EggsAlarms.TYPE.INCUBATOR_ROTATION,
                    dialog
            );
            notificationsSettingsTable.add(notificationRotationTable).minHeight(stage.getHeight() / 12).fill().expandX().row();

            Table notificationAirTable = getNotificationTable(
                    locales.get("aeration"),
                    EggsAlarms.TYPE.INCUBATOR_AERATION,
                    dialog
            );
            notificationsSettingsTable.add(notificationAirTable).minHeight(stage.getHeight() / 12).fill().expandX().row();

            final Label bruderTitle = ui.getLabel(locales.get("bruder").toUpperCase(), "bsmall", Tag.COLOR_GREY);
            notificationsSettingsTable.add(bruderTitle).fill().expandX().row();

            Table bruderLastDayTable = getNotificationTable(
                    locales.get("notificationLastDay"),
                    EggsAlarms.TYPE.BROODER_LAST_DAY,
                    dialog
            );
            notificationsSettingsTable.add(bruderLastDayTable)
                    .minHeight(stage.getHeight() / 12).fill().expandX().row();

            Table bruderTempTable = getNotificationTable(
                    locales.get("temperature"),
                    EggsAlarms.TYPE.BROODER_TEMPERATURE,
                    dialog
            );
            notificationsSettingsTable.add(bruderTempTable)
                    .minHeight(stage.getHeight() / 12).fill().expandX().row();

            Table bruderLightTable = getNotificationTable(
                    locales.get("lightHour"),
                    EggsAlarms.TYPE.BROODER_LIGHTHOUR,
                    dialog
            );
            notificationsSettingsTable.add(bruderLightTable)
                    .minHeight(stage.getHeight() / 12).fill().expandX().row();
        }

        final ScrollPane settingsScrollPane = new ScrollPane(notificationsSettingsTable, ui.getSkin());
        settingsScrollPane.setFadeScrollBars(false);
        baseTable.add(settingsScrollPane).fill().expand();
        dialog.setContent(baseTable);
        dialog.show();
    }

    /**
     * Builds one tappable row with an on/off switch image and a wrapped label for one alarm type.
     * The switch state is read from the alarms when the row is built. A tap asks the app to set
     * the opposite state. Only when setAlarms returns true does it hide the dialog and rebuild the
     * whole notifications dialog, so every row is re-read; on false nothing on screen changes.
     */
    private Table getNotificationTable(String text, final EggsAlarms.TYPE type, final MyDialog dialog) {
        final Table notificationTable = new Table();

        final Image notificationImageON = ui.getTintedImage("switch_on", Tag.COLOR_DARK);
        final Image notificationImageOFF = ui.getTintedImage("switch_off", Tag.COLOR_DARK);

        // A Container holds whichever switch image matches the current state, giving the cell a
        // single actor to size at minBarHeight.
        final Container<Image> notificationImage = new Container<Image>();
        final boolean isON = logic.getAlarms().containType(type);
        if (isON) {
            notificationImage.setActor(notificationImageON);
        } else {
            notificationImage.setActor(notificationImageOFF);
        }

        final Label notificationLabel = ui.getWrappedLabel(text, "small", Tag.COLOR_BLACK);
        notificationTable.add(notificationImage).size(minBarHeight).pad(pad);
        notificationTable.add(notificationLabel).fill().expandX();
        // A scene2d Table defaults to passing touches only to its children. Enabling touch lets a
        // tap anywhere on the row, including the gaps, reach the listener.
        notificationTable.setTouchable(Touchable.enabled);
        notificationTable.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                boolean isStarted = app.setAlarms(!isON, type);
                if (isStarted) {
                    dialog.hide();
                    showNotificationsSettings();
                }
            }
        });

        return notificationTable;
    }

    /**
     * Shows one directory level of a file browser: a "..." row, then a button for each
     * subdirectory and each file with the prf extension. Tapping a directory opens a new explorer
     * dialog on that folder. Tapping a file passes it to importPref, shows the result in a toast,
     * clears the whole stage and rebuilds the main menu.
     */
    private void explorer(final FileHandle fileHandle) {
        final MyDialog dialog = new MyDialog(locales.get("appName").toUpperCase(), "", ui, stage);
        dialog.showBackButton(true);
        dialog.getBackButton().addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                MenuScreen.this.showSettings();
                dialog.hide();
            }
        });
        dialog.removeButtons();

        final Table baseTable = new Table();
        final Table explorerTable = new Table();
        explorerTable.pad(pad);
        // For a handle that is not a directory, nothing is listed, and only the back button leads
        // away.
        if (fileHandle.isDirectory()) {
            TextButton toTop = ui.getRoundButton("...", "medium", Tag.COLOR_WHITE, Tag.COLOR_DARK, Tag.COLOR_ACTION);
            toTop.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // While the current handle has a name, this moves up to its parent folder. A
                    // handle with an empty name leaves the browser and returns to settings.
                    if (!fileHandle.name().isEmpty()) {
                        dialog.hide();
                        MenuScreen.this.explorer(fileHandle.parent());
                    } else {
                        dialog.hide();
                        MenuScreen.this.showSettings();
                    }
                }
            });
            explorerTable.add(toTop).fill().expandX().minHeight(minBarHeight).row();

            // Only directories and .prf files are listed
            for (final FileHandle file : fileHandle.list()) {
                TextButton button;
                if (file.isDirectory()) {
                    button = ui.getRoundButton(file.name(), "small", Tag.COLOR_WHITE, Tag.COLOR_DARK, Tag.COLOR_ACTION);
                } else {
                    // The comparison is exact and case-sensitive. A file ending in ".PRF" is
                    // skipped, as is a file whose name has no dot.
                    if (!file.extension().equals("prf")) {
                        continue;
                    }
                    // Files use a different colour set from directories, so the two kinds can be
                    // told apart in the list.
                    button = ui.getRoundButton(file.name(), "small", Tag.COLOR_GREY, Tag.COLOR_WHITE, Tag.COLOR_ACTION);
                }

                button.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        if (file.isDirectory()) {
                            dialog.hide();
                            explorer(file);
                        } else {
                            // The toast shows importPref's result after a fixed prefix.
                            // stage.clear removes every actor still on the stage, including a
                            // settings dialog left beneath, before the main menu is rebuilt on the
                            // emptied stage.
                            app.resolver.showToast("Import: " + logic.importPref(file));
                            stage.clear();
                            showMainMenu();
                        }
                    }
                });
                explorerTable.add(button).fill().expandX().minHeight(minBarHeight).row();
            }
        }

        final ScrollPane explorerScrollPane = new ScrollPane(explorerTable, ui.getSkin());
        explorerScrollPane.setFadeScrollBars(false);
        baseTable.add(explorerScrollPane).fill().expand();
        dialog.setContent(baseTable);
        dialog.show();
    }

    @Override
    public void show() {
        // Input goes to the shared stage. Clearing it drops any actors left by another screen
        // before the main menu is built.
        Gdx.input.setInputProcessor(stage);
        stage.clear();
        showMainMenu();
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(1, 1, 1, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // Frame time is capped at 1/30 s, so a 0.1 s stall advances stage actions by about 0.033 s
        // instead of jumping ahead.
        stage.act(Math.min(delta, 1/30f));
        stage.draw();
    }

    /**
     * Layout sizes were taken from the stage when each dialog was built, and nothing here rebuilds
     * them after a resize.
     */
    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void hide() {

    }

    /**
     * Nothing is released here; the stage and skin manager used by this screen come from the app.
     */
    @Override
    public void dispose() {

    }
}
