/*
 * Runs the incubator section of the app as a libGDX Screen, and rebuilds its dialogs on the app's
 * shared stage each time the data changes. The main menu lists the incubators, each with a summary
 * of its running incubation. From there the user opens an incubator to edit or delete it, start,
 * stop or finish an incubation, add comments, review past incubations or open its day-by-day
 * schedule. The user can also create and edit custom incubation schedules. Changes go through
 * EggsCounterLogic, usually followed by updateIncubators, by app.setAlarms when timing matters,
 * and by a redraw of the view that was changed. Custom schedules are held as one array per
 * parameter, with index i standing for day i. appendDay, updateListeners and redrawDaysList keep
 * those arrays in step.
 */
package ru.calrinor.eggscounter.gui.Screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.OrderedMap;


import ru.calrinor.eggscounter.DateUtils;
import ru.calrinor.eggscounter.EggsCounterLogic;
import ru.calrinor.eggscounter.JsonHelper;
import ru.calrinor.eggscounter.Tag;
import ru.calrinor.eggscounter.ValueHolder;
import ru.calrinor.eggscounter.gui.EggsCounterApp;
import ru.calrinor.eggscounter.gui.MyDialog;
import ru.calrinor.eggscounter.gui.SkinManager;
import ru.calrinor.eggscounter.gui.localemanager.EggsLocaleManager;
import ru.calrinor.eggscounter.objects.incubator.Comment;
import ru.calrinor.eggscounter.objects.incubator.CommentComparator;
import ru.calrinor.eggscounter.objects.incubator.Incubation;
import ru.calrinor.eggscounter.objects.incubator.IncubationData;
import ru.calrinor.eggscounter.objects.incubator.IncubationHelper;
import ru.calrinor.eggscounter.objects.incubator.Incubator;

/**
 * Keeps no incubator data of its own. Each view reads logic, IncubationHelper and Incubation
 * values at the moment it is built, so a view shows a change only after it has been rebuilt, which
 * is why most save paths rebuild the view they came from.
 */
public class IncubatorScreen implements Screen {
    private final EggsCounterApp app;
    private final EggsCounterLogic logic;
    private final EggsLocaleManager locales;
    private SkinManager ui;
    private Skin skin;
    private float pad;
    private float minBarHeight;
    /**
     * This is the app's main stage, taken from app.stageMain. Calling stage.clear() here removes
     * every actor on it, including dialogs that are still open, and that is the reason save paths
     * clear the stage before showing a fresh view.
     */
    final Stage stage;
    private DateUtils dateUtils;
    /**
     * A long run of dots. It is shown in one-line separator rows of the schedule table, where
     * ellipsis cuts it to the cell width whatever the screen size, so no fixed length has to be
     * worked out.
     */
    String separatorString = ".......................................................................................................................................................................................................................................................................................................................................................................................................";
    /**
     * Used by getParsedTimeString and appendDay to read rotation and aeration values, which are
     * stored as JSON arrays of long times, for example "[]" for a day with none.
     */
    private Json json = new JsonHelper().json;


    /**
     * Only copies references the app already holds. The screen therefore needs logic, locales, ui,
     * pad sizes, the main stage and dateUtils to exist on the app before it is built, and it
     * shares them with the rest of the app.
     */
    public IncubatorScreen(EggsCounterApp app) {
        this.app = app;
        this.logic = this.app.logic;
        this.locales = this.app.locales;
        this.ui = this.app.ui;
        this.skin = ui.getSkin();
        this.pad = this.app.pad;
        this.minBarHeight = this.app.minBarHeight;
        this.stage = this.app.stageMain;
        this.dateUtils = this.app.dateUtils;
    }

    /**
     * Each call returns a new Label, because a scene2d actor can sit in only one cell. The
     * schedule table asks for one separator per row.
     */
    private Label getSeparatorLabel() {
        Label separator = ui.getCenteredWrappedLabel(separatorString, "small", Tag.COLOR_GREY);
        separator.setEllipsis(true);
        return separator;
    }

    /**
     * Builds the incubator list dialog from scratch. show() calls it, and so do most actions that
     * return to the list after changing or deleting data.
     */
    public void showMainMenu() {
        // Clears the stage first, so that dialogs left over from an earlier view are not stacked
        // under the new list.
        stage.clear();
        app.turnForAds();
        app.updatePurchases();

        final MyDialog familyDialog = new MyDialog(locales.get("incubator").toUpperCase(), "", ui, stage);
        familyDialog.showBackButton(true);
        // Back leaves the incubator section for the app's main menu. event.stop() keeps the click
        // from reaching actors further up the hierarchy.
        familyDialog.getBackButton().addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                app.showMainMenuScreen();
                familyDialog.hide();
                event.stop();
            }
        });

        Table topTable = new Table();
        Table bottomTable = new Table();
        Table familyTable = new Table();
        familyTable.pad(pad);
        ScrollPane familyScroll = new ScrollPane(familyTable, skin);
        // Turns off horizontal scrolling only, so the card list scrolls vertically and each card
        // keeps the width of the pane.
        familyScroll.setScrollingDisabled(true, false);

        // A 1-based position, used both for the "n: name" label and for the free-version limit
        // below.
        int counter = 0;
        for (final Incubator incubator : logic.getIncubators()) {
            counter++;
            Table incubatorTable = new Table();
            // On non-iOS builds without the full version, the second and later cards get a light
            // background to show they are locked. With three incubators, card 1 is white and
            // opens, while cards 2 and 3 are light.
            if (!app.resolver.isIOS() && !logic.isFullVersion() && counter >= 2) {
                incubatorTable.setBackground(ui.getSkin().newDrawable(ui.getSkin().getDrawable("filled_rectangle"), Tag.COLOR_LIGHT));
            } else {
                incubatorTable.setBackground(ui.getSkin().newDrawable(ui.getSkin().getDrawable("filled_rectangle"), Tag.COLOR_WHITE));
            }
            incubatorTable.setTouchable(Touchable.enabled);
            // A final copy of the loop counter, so the anonymous listener can capture this card's
            // position and not the value the counter has later.
            final int finalCounter = counter;
            incubatorTable.addListener(new ActorGestureListener() {
                @Override
                public void tap(InputEvent event, float x, float y, int count, int button) {
                    // This is the same condition used for the background. A locked card sends the
                    // user to the main menu and the purchase menu, and logs the blocked attempt,
                    // instead of opening the incubator.
                    if (!app.resolver.isIOS() && !logic.isFullVersion() && finalCounter >= 2) {
                        app.showMainMenuScreen();
                        app.showPurchaseMenu(stage);
                        app.resolver.logEvent("MyContent", "Incubator Add blocked");
                    } else {
                        showIncubator(incubator);
                    }
                    // The list dialog is hidden in both branches, so whichever view opens replaces
                    // it.
                    familyDialog.hide();
                }

                // A long press opens a delete confirmation for this incubator. Returning true
                // tells the gesture listener that the press is handled, so no further gestures
                // fire for it.
                @Override
                public boolean longPress(Actor actor, float x, float y) {
                    TextButton deleteConfirm = ui.getRoundButton(locales.get("delete"), "medium", Tag.COLOR_WHITE, Tag.COLOR_ACTION, Tag.COLOR_DARK);
                    deleteConfirm.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            // The confirm listener clears the stage, which also removes the
                            // confirm dialog, then removes the incubator and rebuilds the list, so
                            // the card numbers are assigned again.
                            stage.clear();
                            logic.removeIncubator(incubator);
                            showMainMenu();
                        }
                    });
                    showConfirmDialog(locales.get("delete") + "?", incubator.getName(), locales.get("deleteConfirmMessage"), stage, deleteConfirm);

                    return true;
                }
            });
            Label nameLabel = ui.getLabel(counter + ": " + incubator.getName(), "bsmall", Tag.COLOR_DARK);
            nameLabel.setWrap(true);
            // The name takes 90% of the card width and wraps within it, so a long name adds lines
            // instead of widening the card.
            incubatorTable.add(nameLabel).width(Value.percentWidth(0.9f, incubatorTable)).padLeft(pad).expandX().left().row();
            // The detailed summary is built only while the incubator has a current incubation.
            // Otherwise a single grey "empty" label takes its place.
            if (incubator.hasCurrentTask()) {
                Incubation incubation = incubator.getCurrentIncubation();
                IncubationHelper ih = logic.getIncubatorHelper(incubation);
                Label familyLabel = ui.getLabel(getIncubationTitle(incubation.getType()) + " (" + incubation.getEggs() + ")", "bsmall", Tag.COLOR_BLACK);
                familyLabel.setWrap(true);
                // The timer label counts from the incubation's start time. It turns the action
                // colour once the helper reports that the scheduled time is over.
                Label timerLabel = ui.getTimer(ih.getStart(), "bmedium", Tag.COLOR_BLACK);
                if (ih.isEndOfTime()) {
                    timerLabel.getStyle().fontColor = Tag.COLOR_ACTION;
                }
                Label tempLabel = ui.getLabel(locales.fixTemperature(ih.getValue(Tag.INCUBATION_PARAMETER.TEMPERATURE)), "bmedium", Tag.COLOR_BLACK);
                // Each parameter label turns the action colour when the helper reports its value
                // as changed. The method name isVauleChanged is spelled that way in
                // IncubationHelper.
                if (ih.isVauleChanged(Tag.INCUBATION_PARAMETER.TEMPERATURE)) {
                    tempLabel.getStyle().fontColor = Tag.COLOR_ACTION;
                }
                Label humidityLabel = ui.getLabel(ih.getValue(Tag.INCUBATION_PARAMETER.HUMIDITY), "bmedium", Tag.COLOR_BLACK);
                if (ih.isVauleChanged(Tag.INCUBATION_PARAMETER.HUMIDITY)) {
                    humidityLabel.getStyle().fontColor = Tag.COLOR_ACTION;
                }
                // Rotation and aeration values are JSON arrays of times, so they are turned into
                // multi-line text before being shown.
                Label rotationLabel = ui.getLabel(getParsedTimeString(Tag.TimeListType.MULTI_LINE,ih.getValue(Tag.INCUBATION_PARAMETER.ROTATION)), "small", Tag.COLOR_BLACK);
                if (ih.isVauleChanged(Tag.INCUBATION_PARAMETER.ROTATION)) {
                    rotationLabel.getStyle().fontColor = Tag.COLOR_ACTION;
                }
                Label aerationLabel = ui.getLabel(getParsedTimeString(Tag.TimeListType.MULTI_LINE, ih.getValue(Tag.INCUBATION_PARAMETER.AERATION)), "small", Tag.COLOR_BLACK);
                if (ih.isVauleChanged(Tag.INCUBATION_PARAMETER.AERATION)) {
                    aerationLabel.getStyle().fontColor = Tag.COLOR_ACTION;
                }
                Image familyIcon = getIncubationIcon(incubation.getType());
                Container<Image> icon = new Container<Image>(familyIcon);
                // The bird icon is sized to 13% of the card width. A 600-unit card gives a 78-unit
                // icon.
                icon.size(Value.percentWidth(0.13f, incubatorTable));
                // Small row icons are three paddings square. With pad 10 that is 30 by 30.
                float iconSize = pad * 3;
                Table currentIncubationTable = new Table();
                currentIncubationTable.add(icon).left().pad(pad);
                // The summary grid has four columns, laid out as icon, value, icon, value.
                // colspan(3) lets the title fill every column after the bird icon.
                currentIncubationTable.add(familyLabel).fill().left().expandX().colspan(3).row();
                currentIncubationTable.add(ui.getTintedImage("calendar",Tag.COLOR_GREY)).size(iconSize).pad(pad / 2).uniformX();
                // The timer column is set to the measured width of a sample "22, 22:22:22" string
                // in the same font, so the column has a fixed width while the timer text changes.
                currentIncubationTable.add(timerLabel).width(ui.getLabelWidth("22, 22:22:22", "bmedium")).left();
                currentIncubationTable.add(ui.getTintedImage("egg",Tag.COLOR_GREY)).size(iconSize).pad(pad / 2).uniformX();
                currentIncubationTable.add(ui.getLabel(incubation.getActual() + "",  "bmedium", Tag.COLOR_BLACK)).left().prefWidth(999).row();
                currentIncubationTable.add(ui.getTintedImage("left",Tag.COLOR_GREY)).size(iconSize).pad(pad / 2).uniformX();
                currentIncubationTable.add(ui.getLabel(locales.getDayMonthString(ih.getStart()), "small", Tag.COLOR_GREY)).fill().expandX();
                currentIncubationTable.add(ui.getTintedImage("right",Tag.COLOR_GREY)).size(iconSize).pad(pad / 2).uniformX();
                currentIncubationTable.add(ui.getLabel(locales.getDayMonthString(ih.getFinishDate()), "small", Tag.COLOR_GREY)).fill().expandX().row();
                currentIncubationTable.add(ui.getTintedImage("temperature",Tag.COLOR_GREY)).size(iconSize).pad(pad / 2).uniformX();
                currentIncubationTable.add(tempLabel).fill().expandX();
                currentIncubationTable.add(ui.getTintedImage("humidity",Tag.COLOR_GREY)).size(iconSize).pad(pad / 2).uniformX();
                currentIncubationTable.add(humidityLabel).fill().expandX().row();
                currentIncubationTable.add(ui.getTintedImage("rotation",Tag.COLOR_GREY)).size(iconSize).pad(pad / 2).uniformX();
                currentIncubationTable.add(rotationLabel).fill().expandX();
                currentIncubationTable.add(ui.getTintedImage("aeration",Tag.COLOR_GREY)).size(iconSize).pad(pad / 2).uniformX();
                currentIncubationTable.add(aerationLabel).fill().expandX().row();
                incubatorTable.add(currentIncubationTable).fill().expandX().pad(pad);
            } else {
                incubatorTable.add(ui.getLabel(locales.get("incubationEmpty"), "small", Tag.COLOR_GREY)).fill().expandX().padLeft(pad);
            }
            // Each card is at least a tenth of the stage height high, for example 128 on a
            // 1280-high stage, so empty incubators can still be tapped easily.
            familyTable.add(incubatorTable).fill().expandX().minHeight(stage.getHeight() / 10f).padTop(pad).row();
        }
        // When there are no incubators, an expanding grey message fills the list instead.
        if (logic.getIncubators().size() == 0) {
            familyTable.add(ui.getLabel(locales.get("familyListEmpty"), "bmedium", Tag.COLOR_GREY)).expand().row();
        }

        final TextButton addFamilyButton = ui.getRoundButton(locales.get("add"), "medium", Tag.COLOR_WHITE, Tag.COLOR_ACTION, Tag.COLOR_DARK);
        addFamilyButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // On non-iOS free builds, adding is allowed only while the list is empty. Once one
                // incubator exists, Add opens the purchase menu and the list stays open.
                if (!app.resolver.isIOS() && !logic.isFullVersion() && logic.getIncubators().size() >= 1) {
                    app.showPurchaseMenu(stage);
                } else {
                    // An id of -1 tells showEditIncubator to create a new incubator and not edit
                    // an existing one.
                    showEditIncubator(-1);
                    familyDialog.hide();
                }
            }
        });

        TextButton customButton = ui.getRoundButton(locales.get("incubationCustom"), "small", Tag.COLOR_WHITE, Tag.COLOR_DARK, Tag.COLOR_ACTION);
        customButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Opens the type picker in custom-only mode. Title and value are null here, which
                // only works because that mode never writes to them.
                showSelectIncubationType(true, null, null);
            }
        });
        bottomTable.add(customButton).fill().expand();
        bottomTable.add(addFamilyButton).padLeft(pad).fill().expand();
        topTable.add(familyScroll).fill().expandX();
        familyDialog.setContent(topTable);
        familyDialog.setButtons(bottomTable);
        familyDialog.show();
        // The rating prompt is decided by logic each time the menu is built, after the list dialog
        // has been shown.
        if (logic.showRate()) {
            app.showRate(stage);
        }
    }

    /**
     * Turns a stored incubation type into a display title. An empty type counts as chicken. The
     * name of any built-in bird other than OTHER gives its localised name. Anything else, such as
     * a custom schedule name or "OTHER", is returned unchanged. For example, "CHICKEN" gives
     * locales.getBirdName(CHICKEN), while "My schedule" comes back as "My schedule".
     */
    private String getIncubationTitle(String type) {
        if (type.equals("")) {
            return locales.getBirdName(Tag.FamilyType.CHICKEN);
        }
        for (Tag.FamilyType birdType : Tag.FamilyType.values()) {
            if (birdType != Tag.FamilyType.OTHER) {
                if (type.equals(birdType.name())) {
                    return locales.getBirdName(birdType);
                }
            }
        }
        return type;
    }

    /**
     * Looks for a skin drawable named after the type, but only for built-in bird names other than
     * OTHER. Custom names and the empty type both fall back to the OTHER drawable, so an empty
     * type gets the chicken title but the generic icon.
     */
    private Image getIncubationIcon(String type) {
        for (Tag.FamilyType birdType : Tag.FamilyType.values()) {
            if (birdType != Tag.FamilyType.OTHER) {
                if (type.equals(birdType.name())) {
                    return new Image(ui.getSkin().getDrawable(type));
                }
            }
        }
        return new Image(ui.getSkin().getDrawable(Tag.FamilyType.OTHER.name()));
    }

    /**
     * Opens the name editor for an incubator. An incubatorId of -1 means a new incubator, and any
     * other value is the id known to logic.
     */
    private void showEditIncubator(final int incubatorId) {
        final MyDialog editFamilyDialog = new MyDialog(locales.get("incubatorAdd").toUpperCase(), "", ui, stage);
        // For an existing incubator the title switches to the edit wording. The dialog is
        // otherwise the same in both cases.
        if (incubatorId != -1) {
            editFamilyDialog.setTitles(locales.get("incubatorEdit").toUpperCase(), "");
        }
        editFamilyDialog.showBackButton(true);
        editFamilyDialog.getBackButton().addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                editFamilyDialog.hide();
                // Back returns to where the editor was opened from: the list for a new incubator,
                // or the incubator's own view for an existing one.
                if (incubatorId == -1) {
                    showMainMenu();
                } else {
                    showIncubator(logic.getIncubator(incubatorId));
                }
                event.stop();
            }
        });
        Table content = new Table();
        Table buttons = new Table();
        // The width of the caption is measured once and passed to getItemTable, so the caption
        // column has a set size.
        float maxWidth = ui.getLabelWidth(locales.get("incubatorName"), "medium") ;

        final Label name_mainLabel = ui.getLabel(locales.get("incubatorName"), "small", Tag.COLOR_GREY);
        // For a new incubator the label shows the localised "undefined" text, but name_value
        // starts as "", so saving without editing stores an empty name.
        final Label name_label = ui.getLabel(incubatorId != -1 ? logic.getIncubator(incubatorId).getName() : locales.get("undefined"), "medium", Tag.COLOR_BLACK);
        final ValueHolder name_value = new ValueHolder();
        name_value.setValue(incubatorId != -1 ? logic.getIncubator(incubatorId).getName() : "");
        Table nameTable = app.getItemTable(name_mainLabel, name_label, null, maxWidth, stage);
        nameTable.setTouchable(Touchable.enabled);
        nameTable.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // app.showEditText receives the label, the holder and the caption label, so
                // editing the text changes what is shown and what Save later reads.
                app.showEditText(name_label, name_value, locales.get("incubatorName"), name_mainLabel, stage);
                event.stop();
            }
        });

        Table contentTable = new Table();
        contentTable.pad(pad);
        contentTable.add(nameTable).fill().expandX().minHeight(stage.getHeight() / 10f).row();

        content.add(contentTable);
        final TextButton saveButton = ui.getRoundButton(locales.get("save"), "medium", Tag.COLOR_WHITE, Tag.COLOR_ACTION, Tag.COLOR_DARK);
        saveButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // logic.getIncubator(incubatorId) is called with -1 as well. Only in that case is
                // the returned incubator passed to addIncubator, while an existing one is renamed
                // in place. updateIncubators follows in both cases.
                Incubator incubator = logic.getIncubator(incubatorId);
                incubator.setName(name_value.getValue());
                if (incubatorId == -1) {
                    logic.addIncubator(incubator);
                }
                logic.updateIncubators();
                stage.clear();
                // The stage is cleared before showIncubator, so the editor does not stay under the
                // incubator view.
                showIncubator(incubator);
                event.stop();
            }
        });
        final TextButton deleteConfirmButton = ui.getRoundButton(locales.get("delete"), "medium", Tag.COLOR_WHITE, Tag.COLOR_ACTION, Tag.COLOR_DARK);
        deleteConfirmButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                stage.clear();
                // The incubator is looked up again by id when the click happens, then removed, and
                // the list is rebuilt.
                logic.removeIncubator(logic.getIncubator(incubatorId));
                showMainMenu();
                event.stop();
            }
        });
        TextButton deleteButton = ui.getRoundButton(locales.get("delete"), "medium", Tag.COLOR_WHITE, Tag.COLOR_DARK, Tag.COLOR_ACTION);
        deleteButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The confirm dialog shows the name currently in name_value, which may already
                // include edits that were not saved.
                showConfirmDialog(locales.get("delete") + "?", name_value.getValue(), locales.get("deleteConfirmMessage"), stage, deleteConfirmButton);
                event.stop();
            }
        });

        // A new incubator has nothing to delete, so an empty expanding cell takes the left half
        // instead, and Save stays in the right half in both cases.
        if (incubatorId != -1) {
            buttons.add(deleteButton).fill().expand();
        } else {
            buttons.add().fill().expand();
        }
        buttons.add(saveButton).padLeft(pad).fill().expand();
        editFamilyDialog.setContent(content);
        editFamilyDialog.setButtons(buttons);
        editFamilyDialog.show();
    }

    /**
     * A general two-button confirmation. Cancel only hides this dialog. The caller supplies
     * nextAction and its listener, and this method adds nothing to it, so each caller's listener
     * has to clear, hide or rebuild whatever it needs.
     */
    private void showConfirmDialog(String title, String name, String descr, Stage stage, TextButton nextAction) {
        final MyDialog deleteDialog = new MyDialog(title, "", ui, stage);
        // set_close_on_click is called on MyDialog as it stands, before the content is set.
        deleteDialog.set_close_on_click();
        Table content = new Table();
        Label captionLabel = ui.getLabel(name, "bmedium", Tag.COLOR_BLACK);
        captionLabel.setWrap(true);
        captionLabel.setAlignment(Align.center);
        Label contentLabel = ui.getLabel(descr, "bsmall", Tag.COLOR_GREY);
        contentLabel.setWrap(true);
        contentLabel.setAlignment(Align.center);
        // Both texts wrap at two thirds of the stage width. On a 720-wide stage that is 480, with
        // the text centred.
        content.add(captionLabel).width(stage.getWidth() * 2 / 3).row();
        content.add(contentLabel).width(stage.getWidth() * 2 / 3);
        Table buttons = new Table();
        TextButton cancelButton = ui.getRoundButton(locales.get("cancel"), "medium", Tag.COLOR_WHITE, Tag.COLOR_DARK, Tag.COLOR_ACTION);
        cancelButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                deleteDialog.hide();
                event.stop();
            }
        });
        buttons.add(cancelButton).fill().expand();
        buttons.add(nextAction).padLeft(pad).fill().expand();
        deleteDialog.setContent(content);
        deleteDialog.setButtons(buttons);
        deleteDialog.show();
    }

    /**
     * Builds the view of one incubator: the current incubation card with its controls (or an empty
     * note), the button for past incubations, and the comments. Edit and Start actions sit at the
     * bottom.
     */
    private void showIncubator(final Incubator incubator) {
        final MyDialog dialog = new MyDialog(locales.get("incubator").toUpperCase(), incubator.getName(), ui, stage);
        dialog.showBackButton(true);
        dialog.getBackButton().addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                dialog.hide();
                showMainMenu();
            }
        });
        Table content = new Table();
        Table buttons = new Table();
        Table familyTable = new Table();
        ScrollPane familyScrollPane = new ScrollPane(familyTable, ui.getSkin());
        // Scroll bars are kept visible instead of fading out, so the user can see the pane
        // scrolls.
        familyScrollPane.setFadeScrollBars(false);
        if (incubator.hasCurrentTask()) {

            familyTable.add(ui.getLabel(locales.get("incubationCurrent") + ":", "bsmall", Tag.COLOR_GREY))
                    .fill().padLeft(pad * 2).padTop(pad).row();
            Table incubationTable = new Table();

            incubationTable.setBackground(ui.getSkin().newDrawable("filled_rectangle", Tag.COLOR_LIGHT));
            incubationTable.pad(pad);
            incubationTable.setTouchable(Touchable.enabled);
            // Tapping anywhere on the current-incubation card opens the full day-by-day schedule
            // table.
            incubationTable.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    showIncubationTable(incubator);
                }
            });
            final Incubation incubation = incubator.getCurrentIncubation();
            final IncubationHelper ih = logic.getIncubatorHelper(incubation);
            Image familyIcon = getIncubationIcon(incubation.getType());
            Container<Image> icon = new Container<Image>(familyIcon);
            // The icon is sized to 13% of the scroll content's width, the same ratio used by the
            // list cards.
            icon.size(Value.percentWidth(0.13f, familyTable));

            Label timerLabel = ui.getTimer(ih.getStart(), "bmedium", Tag.COLOR_BLACK);
            if (ih.isEndOfTime()) {
                timerLabel.getStyle().fontColor = Tag.COLOR_ACTION;
            }

            Label tempLabel = ui.getLabel(locales.fixTemperature(ih.getValue(Tag.INCUBATION_PARAMETER.TEMPERATURE)), "bmedium", Tag.COLOR_BLACK);
            if (ih.isVauleChanged(Tag.INCUBATION_PARAMETER.TEMPERATURE)) {
                tempLabel.getStyle().fontColor = Tag.COLOR_ACTION;
            }

            Label humidityLabel = ui.getLabel(ih.getValue(Tag.INCUBATION_PARAMETER.HUMIDITY), "bmedium", Tag.COLOR_BLACK);
            if (ih.isVauleChanged(Tag.INCUBATION_PARAMETER.HUMIDITY)) {
                humidityLabel.getStyle().fontColor = Tag.COLOR_ACTION;
            }

            Label rotationLabel = ui.getLabel(getParsedTimeString(Tag.TimeListType.MULTI_LINE, ih.getValue(Tag.INCUBATION_PARAMETER.ROTATION)), "bsmall", Tag.COLOR_BLACK);
            if (ih.isVauleChanged(Tag.INCUBATION_PARAMETER.ROTATION)) {
                rotationLabel.getStyle().fontColor = Tag.COLOR_ACTION;
            }
            Label aerationLabel = ui.getLabel(getParsedTimeString(Tag.TimeListType.MULTI_LINE, ih.getValue(Tag.INCUBATION_PARAMETER.AERATION)), "bsmall", Tag.COLOR_BLACK);
            if (ih.isVauleChanged(Tag.INCUBATION_PARAMETER.AERATION)) {
                aerationLabel.getStyle().fontColor = Tag.COLOR_ACTION;
            }

            // The title is built as a round button, so it can hold an optional description row
            // under the title inside one rounded background.
            TextButton familyLabel = ui.getRoundButton(getIncubationTitle(incubation.getType()) +
                    " (" + incubation.getEggs() + ")", "bsmall", Tag.COLOR_BLACK, Tag.COLOR_WHITE, Tag.COLOR_DARK);
            familyLabel.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                }
            });
            familyLabel.getLabel().setAlignment(Align.left);
            familyLabel.getLabel().setWrap(true);
            familyLabel.getLabelCell().padLeft(pad);
            // When the helper has a description, it is added as a second wrapped row inside the
            // title button.
            if (ih.getDescription()!=null){
                Label desc = ui.getLabel(ih.getDescription(), "small", Tag.COLOR_BLACK);
                desc.setWrap(true);
                familyLabel.row();
                familyLabel.add(desc).padLeft(pad).padTop(pad).fill().row();
            }

            float iconSize = pad * 3;
            incubationTable.add(icon).left().padBottom(pad).padRight(pad);
            // The title spans the three columns after the icon and is at least minBarHeight high.
            incubationTable.add(familyLabel).minHeight(minBarHeight).fill().left().expandX().colspan(3).padBottom(pad).row();
            incubationTable.add(ui.getTintedImage("calendar", Tag.COLOR_GREY)).size(iconSize).pad(pad / 2).uniformX();
            // The timer cell uses the same sample-string width as in the list, so the card's
            // columns line up.
            incubationTable.add(timerLabel).width(ui.getLabelWidth("22, 22:22:22", "bmedium")).left();
            incubationTable.add(ui.getTintedImage("egg", Tag.COLOR_GREY)).size(iconSize).pad(pad/2).uniformX();
            incubationTable.add(ui.getLabel("" + incubation.getActual(),  "bmedium", Tag.COLOR_BLACK)).left().row();
            incubationTable.add(ui.getTintedImage("left",Tag.COLOR_GREY)).size(iconSize).pad(pad / 2).uniformX();
            incubationTable.add(ui.getLabel(locales.getDayMonthString(ih.getStart()), "small", Tag.COLOR_GREY)).fill().expandX();
            incubationTable.add(ui.getTintedImage("right",Tag.COLOR_GREY)).size(iconSize).pad(pad / 2).uniformX();
            incubationTable.add(ui.getLabel(locales.getDayMonthString(ih.getFinishDate()), "small", Tag.COLOR_GREY)).fill().expandX().row();
            incubationTable.add(ui.getTintedImage("temperature",Tag.COLOR_GREY)).size(iconSize).pad(pad / 2).uniformX();
            incubationTable.add(tempLabel).fill().expandX();
            incubationTable.add(ui.getTintedImage("humidity",Tag.COLOR_GREY)).size(iconSize).pad(pad / 2).uniformX();
            incubationTable.add(humidityLabel).fill().expandX().row();
            incubationTable.add(ui.getTintedImage("rotation",Tag.COLOR_GREY)).size(iconSize).pad(pad / 2).uniformX();
            incubationTable.add(rotationLabel).fill().expandX();
            incubationTable.add(ui.getTintedImage("aeration",Tag.COLOR_GREY)).size(iconSize).pad(pad / 2).uniformX();
            incubationTable.add(aerationLabel).fill().expandX().row();

            Table addSubTable = new Table();

            // The default button label is cleared and replaced by a plus image at 70% of the
            // button height, followed by the current count of eggs added.
            TextButton addButton = ui.getRoundButton("", "bsmall", Tag.COLOR_DARK, Tag.COLOR_DARK, Tag.COLOR_ACTION);
            addButton.clearChildren();
            addButton.add(ui.getImage("plus")).size(Value.percentHeight(0.7f, addButton));
            addButton.add(ui.getLabel(incubation.getAddEgg()+"",  "bmedium", Tag.COLOR_WHITE)).padLeft(pad);
            addButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // The picker starts from the current added-egg count. On confirm the picked
                    // text is read back with Integer.valueOf, the change is stored, and the view
                    // is rebuilt.
                    final ValueHolder value = new ValueHolder(String.valueOf(incubation.getAddEgg()));
                    ClickListener listener = new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            incubation.setAddEgg(Integer.valueOf(value.getValue()));
                            logic.updateIncubators();
                            stage.clear();
                            showIncubator(incubator);
                        }
                    };

                    app.showNumberPickerDialog(true, locales.get("bruderBirdsAdded"), null, value, null, null, stage, listener);
                }
            });
            addSubTable.add(addButton).height(minBarHeight).fillX().expandX();


            // A mirror of the add button that works on the subtracted-egg count, with a minus
            // image.
            TextButton subButton = ui.getRoundButton("", "bsmall", Tag.COLOR_DARK, Tag.COLOR_DARK, Tag.COLOR_ACTION);
            subButton.clearChildren();
            subButton.add(ui.getImage("minus")).size(Value.percentHeight(0.7f, subButton));
            subButton.add(ui.getLabel(incubation.getSubEgg()+"",  "bmedium", Tag.COLOR_WHITE)).padLeft(pad);
            subButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    final ValueHolder value = new ValueHolder(String.valueOf(incubation.getSubEgg()));
                    ClickListener listener = new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            incubation.setSubEgg(Integer.valueOf(value.getValue()));
                            logic.updateIncubators();
                            stage.clear();
                            showIncubator(incubator);
                        }
                    };

                    app.showNumberPickerDialog(true, locales.get("bruderBirdsSubstracted"), null, value, null, null, stage, listener);
                }
            });
            addSubTable.add(subButton).padLeft(pad).height(minBarHeight).fillX().expandX();
            // The add and subtract pair spans all four grid columns below the parameter rows.
            incubationTable.add(addSubTable).colspan(4).padTop(pad).fill().expandX().row();

            // The hatched count starts at "0" and is shared by both the finish and the early-stop
            // paths. Both write it to the incubation before it ends.
            final ValueHolder hatched_value = new ValueHolder();
            hatched_value.setValue("0");
            // Stores the hatched count, then chooses the ending from the helper at the moment of
            // the click: finishIncubation once the scheduled time is over, stopIncubation before
            // that. After that, updateIncubators and setAlarms run and the view is rebuilt.
            final ClickListener stopOperations = new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    incubation.setBirds(Integer.valueOf(hatched_value.getValue()));
                    if (ih.isEndOfTime()) {
                        incubator.finishIncubation();
                    } else {
                        incubator.stopIncubation();
                    }
                    logic.updateIncubators();
                    app.setAlarms();
                    stage.clear();
                    showIncubator(incubator);
                }
            };
            // The style of the button shows which path applies. Finish uses the action fill, and
            // an early stop uses the dark fill.
            final TextButton stopConfirm = ih.isEndOfTime() ? ui.getRoundButton(locales.get("incubationFinish").toUpperCase(), "medium", Tag.COLOR_WHITE, Tag.COLOR_ACTION, Tag.COLOR_DARK) :
                    ui.getRoundButton(locales.get("incubationStop").toUpperCase(), "medium", Tag.COLOR_WHITE, Tag.COLOR_DARK, Tag.COLOR_ACTION);
            stopConfirm.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Finishing goes straight to the hatched-count picker. Stopping early first
                    // asks for confirmation, and only its confirm button opens the same picker.
                    if (ih.isEndOfTime()) {
                        app.showNumberPickerDialog(true, locales.get("incubationHatched"), "", hatched_value, null, null, stage,stopOperations);
                    } else {
                        TextButton stopConfirm = ui.getRoundButton(locales.get("incubationStop").toUpperCase(), "medium", Tag.COLOR_WHITE, Tag.COLOR_ACTION, Tag.COLOR_DARK);
                        stopConfirm.addListener(new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {
                                app.showNumberPickerDialog(true, locales.get("incubationHatched"), "", hatched_value, null, null, stage,stopOperations);
                            }
                        });
                        showConfirmDialog(locales.get("incubationStop").toUpperCase() + "?", "", locales.get("incubationStopConfirmMessage"), stage, stopConfirm);
                    }
                }
            });
            // The stop or finish button spans the full grid width and closes the card.
            incubationTable.add(stopConfirm).height(minBarHeight).colspan(4).padTop(pad).fill().expandX();

            familyTable.add(incubationTable).fill().expandX().pad(pad).row();
        } else {
            familyTable.add(ui.getLabel(locales.get("incubationEmpty"), "bsmall", Tag.COLOR_GREY)).pad(pad).row();
        }
        // Opens the comment editor and hides this dialog.
        TextButton addCommentButton = ui.getRoundButton(locales.get("commentAdd"), "medium", Tag.COLOR_DARK, Tag.COLOR_WHITE, Tag.COLOR_ACTION);
        addCommentButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showAddComment(incubator);
                dialog.hide();
                event.stop();
            }
        });
        // The button text includes the number of past incubations, for example "...: 3", read when
        // the view is built.
        TextButton lastTasksButton = ui.getRoundButton(locales.get("bruderTaskLast") + ": " + incubator.getLastIncubations().size,"medium", Tag.COLOR_DARK, Tag.COLOR_WHITE, Tag.COLOR_ACTION);
        lastTasksButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showLastTasks(incubator);
            }
        });
        Table commentsBtnTable = new Table();
        commentsBtnTable.padLeft(pad).padRight(pad).padTop(pad);

        // The comment array is sorted with CommentComparator and then reversed, so the comments
        // are listed in the opposite order to the comparator.
        Array<Comment> comments=incubator.getComments();
        comments.sort(new CommentComparator());
        comments.reverse();
        if (comments.size != 0) {
            commentsBtnTable.add(ui.getLabel(locales.get("comments")+":", "bsmall", Tag.COLOR_GREY)).fill().expandX().padLeft(pad).row();
            Table commentsTable = new Table();
            for (Comment comment : comments) {
                Label commentLabel = ui.getLabel(comment.getText(),"small", Tag.COLOR_BLACK);
                commentLabel.setWrap(true);
                // Comment text and its date wrap at the stage width minus four paddings, so they
                // fit inside the padded table.
                commentsTable.add(commentLabel).width(stage.getWidth() - pad * 4).row();
                commentsTable.add(ui.getLabel(locales.getDateTimeString(comment.getDate()), "small", Tag.COLOR_GREY)).width(stage.getWidth() - pad * 4).row();
            }
            commentsBtnTable.add(commentsTable).fill().expandX().row();
        }
        commentsBtnTable.add(addCommentButton).fill().expandX().minHeight(minBarHeight);

        familyTable.add(lastTasksButton).minHeight(minBarHeight).padLeft(pad).padRight(pad).fillX().expandX().row();
        familyTable.add(commentsBtnTable).fillX().expandX().row();
        // An expanding empty cell below the content pushes the rows to the top of the scroll pane.
        familyTable.add().expand();
        content.add(familyScrollPane).fill().expand().row();

        TextButton editButton = ui.getRoundButton(locales.get("edit"), "medium", Tag.COLOR_WHITE, Tag.COLOR_DARK, Tag.COLOR_ACTION);
        editButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The incubator's id is looked up from logic when the click happens, and that id
                // opens the existing-incubator mode of the editor.
                showEditIncubator(logic.getIncubatorId(incubator));
                dialog.hide();
                event.stop();
            }
        });
        final TextButton startIncubation = ui.getRoundButton(locales.get("incubationAdd").toUpperCase(), "medium", Tag.COLOR_WHITE, Tag.COLOR_ACTION, Tag.COLOR_DARK);
        startIncubation.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // -1 opens showIncubation in new-incubation mode.
                showIncubation(incubator, -1);
                dialog.hide();
                event.stop();
            }
        });
        buttons.add(editButton).fill().expand();
        // While an incubation is running, an empty cell takes Start's place, so Edit still fills
        // only the left half.
        if (incubator.hasCurrentTask()){
            buttons.add().padLeft(pad).fill().expand();
        } else {
            buttons.add(startIncubation).padLeft(pad).fill().expand();
        }
        dialog.setContent(content);
        dialog.setButtons(buttons);
        dialog.show();
    }

    /**
     * Shows the schedule of the current incubation as a table with one row per day: the date, then
     * temperature, humidity, rotation and aeration. It needs an incubator that has a current
     * incubation.
     */
    private void showIncubationTable(final Incubator incubator) {
        final MyDialog dialog = new MyDialog(getIncubationTitle(incubator.getCurrentIncubation().getType()), "", ui, stage);
        dialog.showBackButton(true);
        dialog.getBackButton().addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                dialog.hide();
            } });
        Table content = new Table();
        Table scheduleTable = new Table();
        scheduleTable.setBackground(ui.getSkin().newDrawable("filled_rectangle", Tag.COLOR_WHITE));
        scheduleTable.pad(pad);
        ScrollPane scroll = new ScrollPane(scheduleTable, ui.getSkin());
        scroll.setFadeScrollBars(false);
        content.add(scroll).fill().expand().pad(pad);
        IncubationHelper ih = logic.getIncubatorHelper(incubator.getCurrentIncubation());
        // The four arrays are read in parallel by day index. The loop below is driven by the
        // temperature array, so the other arrays must be at least that long.
        Array<String> tempArray = ih.getDataByType(Tag.INCUBATION_PARAMETER.TEMPERATURE);
        Array<String> humArray = ih.getDataByType(Tag.INCUBATION_PARAMETER.HUMIDITY);
        Array<String> rotArray = ih.getDataByType(Tag.INCUBATION_PARAMETER.ROTATION);
        Array<String> aerArray = ih.getDataByType(Tag.INCUBATION_PARAMETER.AERATION);

        scheduleTable.add(ui.getTintedImage("calendar",Tag.COLOR_BLACK)).size(pad * 3).pad(pad).expandX();
        scheduleTable.add(ui.getTintedImage("temperature",Tag.COLOR_BLACK)).size(pad * 3).pad(pad).expandX();
        scheduleTable.add(ui.getTintedImage("humidity",Tag.COLOR_BLACK)).size(pad * 3).pad(pad).expandX();
        scheduleTable.add(ui.getTintedImage("rotation",Tag.COLOR_BLACK)).size(pad * 3).pad(pad).expandX();
        scheduleTable.add(ui.getTintedImage("aeration",Tag.COLOR_BLACK)).size(pad * 3).pad(pad).expandX();
        scheduleTable.row();
        scheduleTable.add(getSeparatorLabel()).colspan(5).fill().expandX().row();

        long startDate = ih.getStart(); // the moment the incubation starts
        long todayDate = dateUtils.today(); // the moment today begins

        // Each row's date starts at the incubation start and is moved on with getNextDate after
        // each row. A start three days before today makes the fourth row, at i = 3, the
        // highlighted one.
        for (int i = 0; i < tempArray.size; i++) {
            String fontToUse = "small";
            Color colorToUse = Tag.COLOR_GREY;
            // today's row is highlighted
            if ( dateUtils.compare(startDate,todayDate) == 0 ) {
                fontToUse = "bsmall";
                colorToUse = Tag.COLOR_BLACK;
            }
            // The font and colour chosen above apply to all five cells of the row, so today's row
            // stands out as a whole.
            scheduleTable.add(ui.getLabel(locales.getShortDateString(startDate), fontToUse, colorToUse));
            scheduleTable.add(ui.getLabel(locales.fixTemperature(tempArray.get(i)), fontToUse, colorToUse));
            scheduleTable.add(ui.getLabel(humArray.get(i), fontToUse, colorToUse));
            scheduleTable.add(ui.getLabel(getParsedTimeString(Tag.TimeListType.MULTI_LINE,rotArray.get(i)), fontToUse, colorToUse));
            scheduleTable.add(ui.getLabel(getParsedTimeString(Tag.TimeListType.MULTI_LINE,aerArray.get(i)), fontToUse, colorToUse));
            scheduleTable.row();
            scheduleTable.add(getSeparatorLabel()).colspan(5).fill().expandX().row();
            startDate = dateUtils.getNextDate(true, startDate);
        }
        // A filler cell after the last row pushes the rows to the top when the schedule is shorter
        // than the pane.
        scheduleTable.add().colspan(4).fill().expand();

        dialog.setContent(content);
        // The table is only for reading, so the dialog's button bar is removed.
        dialog.removeButtons();
        dialog.show();
    }

    /**
     * Lists the incubator's past incubations, each with dates, type, success rate and whether it
     * was finished or stopped. Tapping one offers to delete it.
     */
    private void showLastTasks(final Incubator incubator){
        final MyDialog dialog = new MyDialog(incubator.getName(), "", ui, stage);
        dialog.showBackButton(true);
        dialog.getBackButton().addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                dialog.hide();
            } });
        Table content = new Table();
        Table tasksTable = new Table();
        tasksTable.padLeft(pad).padRight(pad);
        Array<Incubation> lastIncubations = incubator.getLastIncubations();
        // reverse() reverses the order of the array returned by getLastIncubations, in place,
        // before the cards are built.
        lastIncubations.reverse();
        if (lastIncubations.size > 0) {
            Table lastIncubationHistory= new Table();
            ScrollPane historyScroll = new ScrollPane(lastIncubationHistory, ui.getSkin());
            historyScroll.setFadeScrollBars(false);
            Table historyTable = new Table();
            historyTable.add(historyScroll).fill().expandX();
            // The header repeats the number of past incubations, and a filler cell under the
            // history keeps it at the top.
            tasksTable.add(ui.getLabel(locales.get("incubationLast") + ": " + lastIncubations.size, "bsmall", Tag.COLOR_GREY)).fill().padTop(pad).row();
            tasksTable.add(historyTable).fill().expandX().row();
            tasksTable.add().expand();

            for (final Incubation incubation : lastIncubations) {
                Table incubationTable = new Table();
                Table statsTable = new Table();
                // The success text is built by locales from the hatched birds and the actual egg
                // count. A second line states the same two numbers.
                statsTable.add(ui.getCenteredLabel(locales.getSuccessPercent(incubation.getBirds(), incubation.getActual()), "bmedium", Tag.COLOR_BLACK)).row();
                statsTable.add(ui.getCenteredLabel(locales.get("incubationHatchedFromEggs", incubation.getBirds(), incubation.getActual()), "small", Tag.COLOR_BLACK)).row();
                Label statusLabel = ui.getLabel(locales.get("incubationFinished"), "small", Tag.COLOR_DARK);
                // The status defaults to finished. Only an incubation whose state equals
                // INCUBATION_STATE_STOP is relabelled as stopped and greyed.
                if (incubation.getState() == Tag.INCUBATION_STATE_STOP){
                    statusLabel.setText(locales.get("incubationStopped"));
                    statusLabel.getStyle().fontColor = Tag.COLOR_GREY;
                }
                Table infoTable = new Table();
                infoTable.add(ui.getLabel(locales.getDateString(incubation.getDate()) + " - " +locales.getDateString(incubation.getDateFinish()),"small", Tag.COLOR_GREY)).fill().padLeft(pad).row();
                infoTable.add(ui.getWrappedLabel(getIncubationTitle(incubation.getType()), "bsmall", Tag.COLOR_BLACK)).fill().expandX().padLeft(pad).padRight(pad).row();
                infoTable.add(statusLabel).fill().padLeft(pad);
                ClickListener listener = new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        TextButton confirmButton = ui.getRoundButton(locales.get("delete"), "medium", Tag.COLOR_WHITE, Tag.COLOR_ACTION, Tag.COLOR_DARK);
                        confirmButton.addListener(new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {
                                // This hides the history dialog, removes the incubation, saves,
                                // clears the stage, then rebuilds the incubator view and opens the
                                // history again on top of it, so the deleted card is gone.
                                dialog.hide();
                                incubator.removeIncubation(incubation);
                                logic.updateIncubators();
                                stage.clear();
                                showIncubator(incubator);
                                showLastTasks(incubator);
                            }
                        });
                        showConfirmDialog(locales.get("delete") + "?", getIncubationTitle(incubation.getType()), locales.get("deleteConfirmMessage"), stage, confirmButton);
                    }
                } ;
                incubationTable.setBackground(ui.getSkin().newDrawable(ui.getSkin().getDrawable("filled_rectangle"), Tag.COLOR_WHITE));
                incubationTable.add(infoTable).fill().expandX();
                incubationTable.add(statsTable).pad(pad);
                incubationTable.setTouchable(Touchable.enabled);
                incubationTable.addListener(listener);
                // Cards are sized from the graphics width in pixels, not the stage width: 1080
                // wide with pad 20 gives 1040.
                lastIncubationHistory.add(incubationTable).width(Gdx.graphics.getWidth() - pad * 2).padTop(pad).row();
            }
        }
        content.add(tasksTable).fill().expand();
        dialog.setContent(content);
        dialog.removeButtons();
        dialog.show();
    }

    /**
     * Turns a stored JSON array of long times into display text in the requested layout. Any parse
     * failure is treated as an empty array, so bad or missing text shows the empty-list text
     * instead of throwing.
     */
    private String getParsedTimeString(Tag.TimeListType type, String source){
        long[] times;
        try {
            times = json.fromJson(long[].class, source);
        } catch (Exception e) {
            times = new long[0];
        }
        // Each list type maps to its own dateUtils formatter. Any other value falls back to the
        // single-line form.
        switch (type){
            case SINGLE_LINE: return dateUtils.getTimeListLineLabel(times);
            case MULTI_LINE: return dateUtils.getTimeListMultiLabel(times);
            case SHORT_LINE: return dateUtils.getTimeListShortLineLabel(times);
            default: return dateUtils.getTimeListLineLabel(times);
        }
    }

    /**
     * Opens a text entry dialog for a new comment on the incubator. Back returns to the incubator
     * view.
     */
    private void showAddComment(final Incubator incubator) {
        final MyDialog dialog = new MyDialog(incubator.getName(), locales.get("commentAdd"), ui, stage);

        dialog.showBackButton(true);
        dialog.getBackButton().addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                dialog.hide();
                showIncubator(incubator);
                event.stop();
            }
        });
        Table content = new Table();
        final TextField field = new TextField("", ui.getTextFieldStyle());
        // Comments are limited to 100 characters by the text field itself.
        field.setMaxLength(100);

        TextButton myButton = ui.getRoundButton(locales.get("add"), "medium", Tag.COLOR_WHITE, Tag.COLOR_ACTION, Tag.COLOR_DARK);
        myButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // An empty field shows an error and keeps the dialog open. Otherwise the comment
                // is stored and the incubator view is rebuilt.
                if (field.getText().isEmpty()) {
                    app.showSimpleDialog(locales.get("error"), locales.get("errorTextEmpty"), stage);
                } else {
                    incubator.addComment(field.getText());
                    logic.updateIncubators();
                    stage.clear();
                    showIncubator(incubator);
                }
                event.stop();
            }
        });
        content.add(field).height(stage.getHeight() / 12f).fill().pad(pad).row();

        final Label restrictionTextLabel = ui.getWrappedLabel(locales.get("inputRestriction"), "bmedium", Tag.COLOR_ACTION);
        restrictionTextLabel.setAlignment(Align.center);
        // The restriction note is added only when its localised text is non-empty.
        if (restrictionTextLabel.getText().length() > 0) {
            content.add(restrictionTextLabel).width(stage.getWidth() * 2 / 3).fill().expandX().pad(pad).row();
        }
        content.add(myButton).fill().width(stage.getWidth() / 3f).height(stage.getHeight() / 12f).row();
        content.add().fill().expand();
        dialog.setContent(content);
        dialog.show();

        // Focus, keyboard and cursor are set after show(), so the field is already on the stage
        // when it receives keyboard focus, and the cursor is placed after any text.
        stage.setKeyboardFocus(field);
        Gdx.input.setOnscreenKeyboardVisible(true);
        field.setCursorPosition(field.getText().length());
    }

    /**
     * Opens a new incubation (incubationId -1) or an existing one. A new one can set type, egg
     * count and start date. An existing one can only change its egg count, and gets a stop or
     * finish action.
     */
    private void showIncubation(final Incubator incubator, final int incubationId) {
        final MyDialog dialog = new MyDialog(incubator.getName(), locales.get("incubationNew"), ui, stage);
        if (incubationId != -1) dialog.setTitles(incubator.getName(), locales.get("incubation"));
        dialog.showBackButton(true);
        dialog.getBackButton().addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                dialog.hide();
                showIncubator(incubator);
            }
        });

        // incubator.getIncubation is called with -1 too. In that case the returned incubation is
        // filled in and passed to startIncubation when Start is pressed.
        final Incubation incubation = incubator.getIncubation(incubationId);
        IncubationHelper ih = logic.getIncubatorHelper(incubation);
        Table content = new Table();
        Table buttons = new Table();

        final TextButton startButton = ui.getRoundButton(locales.get("incubationStart"), "medium", Tag.COLOR_WHITE, Tag.COLOR_DARK, Tag.COLOR_ACTION);
        final TextButton stopConfirmButton = ui.getRoundButton(locales.get("incubationStop").toUpperCase(), "medium", Tag.COLOR_WHITE, Tag.COLOR_ACTION, Tag.COLOR_DARK);
        final TextButton saveButton = ui.getRoundButton(locales.get("save").toUpperCase(), "medium", Tag.COLOR_WHITE, Tag.COLOR_ACTION, Tag.COLOR_DARK);
        final TextButton stopButton = ui.getRoundButton(locales.get("incubationStop").toUpperCase(), "medium", Tag.COLOR_WHITE, Tag.COLOR_DARK, Tag.COLOR_ACTION);
        TextButton finishButton = ui.getRoundButton(locales.get("incubationFinish").toUpperCase(), "medium", Tag.COLOR_WHITE, Tag.COLOR_DARK, Tag.COLOR_ACTION);

        // The caption column uses the widest of the three caption texts, so the three item rows
        // line up.
        float maxWidth = ui.getLabelMaxWidth("small", locales.get("familyType"), locales.get("eggs"), locales.get("incubationDate"));

        Label type_mainLabel = ui.getLabel(locales.get("familyType"), "small", Tag.COLOR_GREY);

        final Label type_label = ui.getLabel(incubationId != -1 ? getIncubationTitle(incubation.getType()) : locales.get("undefined"), "medium", Tag.COLOR_BLACK);
        final ValueHolder type_value = new ValueHolder();
        // The type stays null until the user picks one. Start checks for that null and refuses to
        // begin without a type.
        type_value.setValue(incubationId != -1 ? incubation.getType() : null);
        Table typeTable = app.getItemTable(type_mainLabel, type_label, null, maxWidth,stage);
        // Type and start date can only be changed for a new incubation. For an existing one they
        // are greyed and have no listener.
        if (incubationId == -1) {
            typeTable.setTouchable(Touchable.enabled);
            typeTable.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    showSelectIncubationType(false, type_label, type_value);
                }
            });
        } else {
            type_label.getStyle().fontColor = Tag.COLOR_GREY;
        }

        final Label eggs_mainLabel = ui.getLabel(locales.get("eggs"), "small", Tag.COLOR_GREY);
        final Label eggs_label = ui.getLabel(incubationId != -1 ? incubation.getEggs()+"" : locales.get("undefined"), "medium", Tag.COLOR_BLACK);
        final ValueHolder eggs_value = new ValueHolder();
        // A new incubation starts with "0" eggs while the label shows "undefined". Start stores 0
        // unless the picker was used.
        eggs_value.setValue(incubationId != -1 ? String.valueOf(incubation.getEggs()) : "0");
        Table eggsTable = app.getItemTable(eggs_mainLabel, eggs_label, null, maxWidth, stage);
        eggsTable.setTouchable(Touchable.enabled);
        ClickListener eggsListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                app.showNumberPickerDialog(true, locales.get("eggs"), locales.get("incubationEggsMessage"), eggs_value, eggs_label, eggs_mainLabel, stage, null);
                // For an existing incubation, opening the egg picker reveals and enables the
                // hidden Save button.
                if (incubationId != -1) {
                    saveButton.setVisible(true);
                    saveButton.setTouchable(Touchable.enabled);
                }
            }
        };
        eggsTable.addListener(eggsListener);

        final ValueHolder hatched_value = new ValueHolder();
        hatched_value.setValue("0");

        final Label startDate_mainLabel = ui.getLabel(locales.get("incubationDate"), "small", Tag.COLOR_GREY);
        final ValueHolder startDate_value = new ValueHolder();
        // The start date is kept as a millisecond count in a string holder, defaulting to
        // dateUtils.today() for a new incubation. The label is formatted from that same value.
        startDate_value.setValue(Long.toString(incubationId != -1 ? incubation.getDate() : dateUtils.today()));
        final Label startDate_label = ui.getLabel(locales.getDateTimeString(Long.valueOf(startDate_value.getValue())),"medium", Tag.COLOR_BLACK);
        Table startDate_Table = app.getItemTable(startDate_mainLabel, startDate_label, null, maxWidth, stage);
        if (incubationId == -1) {
            startDate_Table.setTouchable(Touchable.enabled);
            startDate_Table.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    app.showSimpleDatePickerDialog(true, locales.get("incubationDate"),
                            locales.get("incubationDateMessage"), startDate_value, startDate_label, startDate_mainLabel, stage);
                    event.stop();
                }
            });
        } else {
            startDate_label.getStyle().fontColor = Tag.COLOR_GREY;
        }
        Table contentTable = new Table();
        contentTable.pad(pad);
        contentTable.add(typeTable).fill().expandX().minHeight(stage.getHeight() / 10f).row();
        contentTable.add(eggsTable).fill().expandX().minHeight(stage.getHeight() / 10f).padTop(pad).row();
        contentTable.add(startDate_Table).fill().expandX().minHeight(stage.getHeight() / 10f).padTop(pad).row();
        content.add(contentTable);

        startButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Without a type an error dialog is shown and nothing is stored. Otherwise the
                // type, egg count and date are parsed from their holders before startIncubation,
                // followed by the save and an alarm refresh.
                if (type_value.getValue() == null) {
                    app.showSimpleDialog(locales.get("error"), locales.get("errorIncubationTypeSet"), stage);
                } else {
                    incubation.setType(type_value.getValue());
                    incubation.setEggs(Integer.valueOf(eggs_value.getValue()));
                    incubation.setDate(Long.valueOf(startDate_value.getValue()));
                    incubator.startIncubation(incubation);
                    logic.updateIncubators();
                    app.setAlarms();
                    showIncubator(incubator);
                    dialog.hide();
                }
            }
        });
        // Used by the stop confirmation: it ends the incubation without asking for a hatched
        // count, then saves, refreshes alarms and rebuilds the incubator view.
        final ClickListener stopListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                incubator.stopIncubation();
                logic.updateIncubators();
                app.setAlarms();
                stage.clear();
                showIncubator(incubator);
            }
        };
        stopConfirmButton.addListener(stopListener);
        // Save starts hidden and untouchable, and only the egg picker listener turns it on.
        saveButton.setVisible(false);
        saveButton.setTouchable(Touchable.disabled);
        saveButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Save changes only the egg count. Type and date cannot be edited here.
                incubation.setEggs(Integer.valueOf(eggs_value.getValue()));
                logic.updateIncubators();
                stage.clear();
                showIncubator(incubator);
            }
        });
        stopButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showConfirmDialog(locales.get("incubationStop").toUpperCase() + "?", "", locales.get("incubationStopConfirmMessage"), stage, stopConfirmButton);
            }
        });
        // Finish asks for the hatched count first. Its listener stores the count, finishes, saves,
        // refreshes alarms and rebuilds the view.
        finishButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                ClickListener listener = new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        incubation.setBirds(Integer.valueOf(hatched_value.getValue()));
                        incubator.finishIncubation();
                        logic.updateIncubators();
                        app.setAlarms();
                        stage.clear();
                        showIncubator(incubator);
                        event.stop();
                    }
                };
                app.showNumberPickerDialog(true, locales.get("incubationHatched"), "", hatched_value, null, null, stage,listener);
            }
        });
        // Save always takes the first cell, even while hidden, so the action button sits in the
        // right half. New incubations get Start. Existing ones get Finish once the helper reports
        // the time is over, and Stop before that.
        buttons.add(saveButton).fill().expand();
        if (incubationId == -1) {
            buttons.add(startButton).padLeft(pad).fill().expand();
        } else {
            if (ih.isEndOfTime()) {
                buttons.add(finishButton).padLeft(pad).fill().expand();
            } else {
                buttons.add(stopButton).padLeft(pad).fill().expand();
            }
        }

        dialog.setContent(content);
        dialog.setButtons(buttons);
        dialog.show();
    }

    /**
     * Opens the custom schedule editor with no key, that is, a blank new schedule.
     */
    public void test(){
        showCustomIncubation(null);
    }

    /**
     * Lists custom schedules, followed by built-in birds unless onlyCustom is set. With
     * onlyCustom, choosing a custom schedule opens its editor. Otherwise the choice is written to
     * value and title, which must be non-null in that mode.
     */
    private void showSelectIncubationType(final boolean onlyCustom, final Label title, final ValueHolder value) {

        final MyDialog dialog = new MyDialog(locales.get("familyTypeMessage").toUpperCase(), "", ui, stage);
        if (onlyCustom) dialog.setTitles(locales.get("incubationCustom").toUpperCase(), "");

        dialog.showBackButton(true);
        dialog.getBackButton().addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                dialog.hide();
                // Back also hides the on-screen keyboard.
                Gdx.input.setOnscreenKeyboardVisible(false);
                event.stop();
            }
        });
        Table content = new Table();
        ScrollPane scroll = new ScrollPane(content, ui.getSkin());
        scroll.setFadeScrollBars(false);

        // The first row always offers to create a new custom schedule in a blank editor.
        final TextButton addButton = ui.getRoundButton(locales.get("add").toUpperCase() + "\n" + locales.get("incubationCustom").toUpperCase(), "medium", Tag.COLOR_WHITE, Tag.COLOR_ACTION, Tag.COLOR_DARK);
        addButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showCustomIncubation(null);
                dialog.hide();
                event.stop();
            }
        });
        content.add(addButton).padLeft(pad).padRight(pad).padTop(pad).minHeight(minBarHeight).fillX().expandX().row();
        // Every custom schedule uses the OTHER icon. Its name is cut with ellipsis instead of
        // wrapping.
        for (final String tmpCustomKey : logic.getCustomIncubations()) {
            Table incubationTable = new Table();
            incubationTable.setBackground(ui.getSkin().newDrawable(ui.getSkin().getDrawable("filled_rectangle"), Tag.COLOR_WHITE));
            Image tmpImage = new Image(ui.getSkin().getDrawable(Tag.FamilyType.OTHER.name()));
            Label tmpLabel = ui.getLabel(tmpCustomKey,"medium", Tag.COLOR_BLACK);
            tmpLabel.setEllipsis(true);
            incubationTable.add(tmpImage).width(stage.getHeight() / 12f).height(stage.getHeight() / 12f).pad(pad);
            // The label gets whatever width remains after the paddings and the icon. A 720 by 1280
            // stage with pad 10 gives 720 - 60 - 106.7 = 553.3.
            incubationTable.add(tmpLabel).width(stage.getWidth() - pad - pad - stage.getHeight() / 12f - pad - pad - pad - pad).expand().left();
            incubationTable.setTouchable(Touchable.enabled);
            incubationTable.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (onlyCustom) {
                        showCustomIncubation(tmpCustomKey);
                    } else {
                        // In selection mode the value stored is the schedule data's own name,
                        // which is what showIncubation later saves as the incubation type.
                        value.setValue(logic.getCustomIncubationData(tmpCustomKey).getName());
                        title.setText(logic.getCustomIncubationData(tmpCustomKey).getName());
                    }
                    dialog.hide();
                }
            });
            content.add(incubationTable).padLeft(pad).padRight(pad).padTop(pad).minHeight(stage.getHeight() / 12f).fillX().expandX().row();
        }
        if (!onlyCustom) {
            for (final Tag.FamilyType type : Tag.FamilyType.values()) {
                // OTHER, OSTRICH and PIGEON are left out of the built-in choices. Each remaining
                // enum value is listed under its localised name.
                if (type != Tag.FamilyType.OTHER && type != Tag.FamilyType.OSTRICH && type != Tag.FamilyType.PIGEON) {
                    Table typeTable = new Table();
                    typeTable.setBackground(ui.getSkin().newDrawable(ui.getSkin().getDrawable("filled_rectangle"), Tag.COLOR_WHITE));
                    typeTable.add(new Image(ui.getSkin().getDrawable(type.name()))).width(stage.getHeight() / 12f).height(stage.getHeight() / 12f).pad(pad);
                    typeTable.add(ui.getLabel(locales.getBirdName(type).toUpperCase(), "medium", Tag.COLOR_GREY)).expand().left();
                    typeTable.setTouchable(Touchable.enabled);
                    typeTable.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            // Built-in choices store the enum name as the type, which
                            // getIncubationTitle and getIncubationIcon later match again.
                            value.setValue(type.name());
                            title.setText(locales.getBirdName(type));
                            dialog.hide();
                        }
                    });
                    content.add(typeTable).padLeft(pad).padRight(pad).padTop(pad).minHeight(stage.getHeight() / 12f).fillX().expandX().row();
                }
            }
        }
        // A filler cell keeps the rows at the top of the scroll pane.
        content.add().expand();
        Table t = new Table();
        t.add(scroll).fill().expand();
        dialog.removeButtons();
        dialog.setContent(t);
        dialog.show();
    }

    /**
     * Edits a custom schedule named by incubationKey, or a blank one when the key is null. Day
     * rows are edited in the grid, days are added or removed with plus and minus, and OK validates
     * and saves before returning to the list.
     */
    private void showCustomIncubation(String incubationKey){
        final MyDialog dialog = new MyDialog(locales.get("incubationCustom").toUpperCase(), "", this.ui, stage);
        if (incubationKey != null) dialog.setTitles(incubationKey, "");

        dialog.showBackButton(true);
        dialog.getBackButton().addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                dialog.hide();
            }
        });
        Table content = new Table();
        Table buttons = new Table();
        Table table = new Table();

        table.pad(pad);
        final Table daysList = new Table();
        final ScrollPane dataScroll = new ScrollPane(daysList, this.skin);
        dataScroll.setFadeScrollBars(false);
        // One array of labels and one of value holders per parameter. Index i in every array
        // belongs to day i + 1, so the four parameters must always have the same number of
        // entries.
        final OrderedMap<Tag.INCUBATION_PARAMETER, Array<Label>> itemLabels = new OrderedMap<>();
        final OrderedMap<Tag.INCUBATION_PARAMETER, Array<ValueHolder>> itemValues = new OrderedMap<>();
        itemLabels.put(Tag.INCUBATION_PARAMETER.TEMPERATURE, new Array<Label>());
        itemLabels.put(Tag.INCUBATION_PARAMETER.HUMIDITY, new Array<Label>());
        itemLabels.put(Tag.INCUBATION_PARAMETER.ROTATION, new Array<Label>());
        itemLabels.put(Tag.INCUBATION_PARAMETER.AERATION, new Array<Label>());
        itemValues.put(Tag.INCUBATION_PARAMETER.TEMPERATURE, new Array<ValueHolder>());
        itemValues.put(Tag.INCUBATION_PARAMETER.HUMIDITY, new Array<ValueHolder>());
        itemValues.put(Tag.INCUBATION_PARAMETER.ROTATION, new Array<ValueHolder>());
        itemValues.put(Tag.INCUBATION_PARAMETER.AERATION, new Array<ValueHolder>());


        if (incubationKey == null) {
            // A blank schedule starts with one day, made by appendDay with default values.
            appendDay(true, daysList, dataScroll, itemLabels, itemValues);
        } else {
            // The day count comes from the stored temperature list, and the humidity, rotation and
            // aeration lists are indexed with the same i.
            for (int i = 0; i < logic.getCustomIncubationData(incubationKey).getTemperature().size; i++) {
                String tmpString = logic.getCustomIncubationData(incubationKey).getTemperature().get(i);

                itemLabels.get(Tag.INCUBATION_PARAMETER.TEMPERATURE).add(ui.getCenteredLabel(tmpString, "small", Tag.COLOR_BLACK));
                itemValues.get(Tag.INCUBATION_PARAMETER.TEMPERATURE).add(new ValueHolder(tmpString));

                tmpString = logic.getCustomIncubationData(incubationKey).getHumidity().get(i);

                itemLabels.get(Tag.INCUBATION_PARAMETER.HUMIDITY).add(ui.getCenteredLabel(tmpString, "small", Tag.COLOR_BLACK));
                itemValues.get(Tag.INCUBATION_PARAMETER.HUMIDITY).add(new ValueHolder(tmpString));

                // A schedule stored without rotation or aeration lists gets "[]" for every day,
                // which shows as an empty time list.
                tmpString = logic.getCustomIncubationData(incubationKey).getRotation() != null ? logic.getCustomIncubationData(incubationKey).getRotation().get(i) : "[]";

                itemLabels.get(Tag.INCUBATION_PARAMETER.ROTATION).add(ui.getCenteredLabel(getParsedTimeString(Tag.TimeListType.MULTI_LINE,tmpString), "small", Tag.COLOR_BLACK));
                itemValues.get(Tag.INCUBATION_PARAMETER.ROTATION).add(new ValueHolder((tmpString)));

                tmpString = logic.getCustomIncubationData(incubationKey).getAeration() != null ? logic.getCustomIncubationData(incubationKey).getAeration().get(i) : "[]";

                itemLabels.get(Tag.INCUBATION_PARAMETER.AERATION).add(ui.getCenteredLabel(getParsedTimeString(Tag.TimeListType.MULTI_LINE,tmpString), "small", Tag.COLOR_BLACK));
                itemValues.get(Tag.INCUBATION_PARAMETER.AERATION).add(new ValueHolder(tmpString));
            }
        }
        // Listeners are attached only after every day's labels exist, because each one captures
        // its day index.
        updateListeners(itemLabels, itemValues);

        final Label name_label = ui.getCenteredLabel(incubationKey!=null ? incubationKey : locales.get("incubationName"), "small", Tag.COLOR_BLACK);
        name_label.setEllipsis(true);
        final ValueHolder name_value = new ValueHolder();
        name_value.setValue(incubationKey!=null ? incubationKey : "");

        Table nameTable = new Table();
        nameTable.setBackground(ui.getSkin().newDrawable(ui.getSkin().getDrawable("filled_rectangle"), Tag.COLOR_WHITE));
        nameTable.add(name_label).width(stage.getWidth() - pad * 4).fill().expand();

        final Label description_label = ui.getCenteredLabel(incubationKey!=null ? logic.getCustomIncubationData(incubationKey).getDescription() : locales.get("commentAdd"), "small", Tag.COLOR_BLACK);
        description_label.setEllipsis(true);
        final ValueHolder description_value = new ValueHolder();
        description_value.setValue(incubationKey!=null ? logic.getCustomIncubationData(incubationKey).getDescription() : "");

        Table descriptionTable = new Table();
        descriptionTable.setBackground(ui.getSkin().newDrawable(ui.getSkin().getDrawable("filled_rectangle"), Tag.COLOR_WHITE));
        descriptionTable.add(description_label).width(stage.getWidth() - pad * 4).fill().expand();


        // The name serves as the schedule's key, so it can be edited only for a new schedule. An
        // existing one keeps its name.
        if (incubationKey == null) {
            nameTable.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    app.showEditText(name_label, name_value, locales.get("incubationName").toUpperCase(), null, stage);
                    event.stop();
                }
            });
            name_label.setColor(Tag.COLOR_GREY);

        }
        // The description can be edited in both modes, using the long-text editor.
        descriptionTable.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                app.showEditLongText(description_label, description_value, locales.get("commentAdd").toUpperCase(), null, stage);
                event.stop();
            }
        });
        description_label.setColor(Tag.COLOR_GREY);

        redrawDaysList(daysList, dataScroll, itemLabels);

        TextButton plusButton = ui.getRoundButton("+", "blarge", Tag.COLOR_WHITE, Tag.COLOR_DARK, Tag.COLOR_ACTION);

        plusButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Plus appends a day copied from the last one. Minus removes the last day, but
                // appendDay puts one back if none remain.
                appendDay(true, daysList, dataScroll, itemLabels, itemValues);
            }
        });
        TextButton minusButton = ui.getRoundButton("-", "blarge", Tag.COLOR_WHITE, Tag.COLOR_DARK, Tag.COLOR_ACTION);
        minusButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                appendDay(false, daysList, dataScroll, itemLabels, itemValues);
            }
        });

        table.add(nameTable).minHeight(minBarHeight).fill().expandX().padBottom(pad).row();
        table.add(descriptionTable).minHeight(minBarHeight).fill().expandX().padBottom(pad).row();
        table.add(dataScroll).fill().expand().row();
        Table t = new Table();
        t.add(minusButton).fill().expandX().minHeight(minBarHeight);
        t.add(plusButton).fill().expandX().minHeight(minBarHeight).padLeft(pad);
        table.add(t).fill().expandX().padTop(pad);
        final TextButton okButton = ui.getRoundButton(locales.get("ok"), "medium", Tag.COLOR_WHITE, Tag.COLOR_ACTION, Tag.COLOR_DARK);
        okButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // a day with unset temperature or humidity blocks saving
                boolean hasUnsetDay = false;
                for (int i = 0; i < itemValues.get(Tag.INCUBATION_PARAMETER.TEMPERATURE).size; i++) {
                    if (itemValues.get(Tag.INCUBATION_PARAMETER.TEMPERATURE).get(i).getValue().equals("0")) hasUnsetDay = true;
                    if (itemValues.get(Tag.INCUBATION_PARAMETER.HUMIDITY).get(i).getValue().equals("0")) hasUnsetDay = true;
                }
                if (name_value.getValue().equals("")) {
                    app.showSimpleDialog(locales.get("error"), locales.get("errorTextEmpty"), stage);
                } else if (hasUnsetDay) {
                    app.showSimpleDialog(locales.get("error"), locales.get("errorCustomIncubationDays"), stage);
                } else if (incubationKey == null && !logic.isValidNewCustomIncubationName(name_value.getValue())) {
                    app.showSimpleDialog(locales.get("error"), locales.get("errorCustomIncubationName"), stage);
                } else {
                    // Values are copied out of the holders into four plain string arrays in day
                    // order, which become the IncubationData stored under the name.
                    Array<String> temperatureArray = new Array<>();
                    Array<String> humidityArray = new Array<>();
                    Array<String> rotationArray = new Array<>();
                    Array<String> aerationArray = new Array<>();
                    for (int i = 0; i < itemValues.get(Tag.INCUBATION_PARAMETER.TEMPERATURE).size; i++) {
                        String tmpString = itemValues.get(Tag.INCUBATION_PARAMETER.TEMPERATURE).get(i).getValue();
                        temperatureArray.add(tmpString);
                        tmpString = itemValues.get(Tag.INCUBATION_PARAMETER.HUMIDITY).get(i).getValue();
                        humidityArray.add(tmpString);
                        tmpString = itemValues.get(Tag.INCUBATION_PARAMETER.ROTATION).get(i).getValue();
                        rotationArray.add(tmpString);
                        tmpString = itemValues.get(Tag.INCUBATION_PARAMETER.AERATION).get(i).getValue();
                        aerationArray.add(tmpString);
                    }
                    IncubationData incubationData = new IncubationData(name_value.getValue(), temperatureArray, humidityArray, rotationArray, aerationArray);
                    incubationData.setDescription(description_value.getValue());
                    // The true flag stores the schedule. Alarms are refreshed because running
                    // incubations may use this schedule.
                    logic.saveCustomIncubation(name_value.getValue(), true, incubationData);
                    app.setAlarms();
                    dialog.hide();
                    app.resolver.logEvent("MyContent", "Incubator Custom save");
                    showMainMenu();
                }
            }
        });
        final TextButton deleteConfirm = ui.getRoundButton(locales.get("delete"), "medium", Tag.COLOR_WHITE, Tag.COLOR_ACTION, Tag.COLOR_DARK);
        deleteConfirm.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Deletion reuses saveCustomIncubation with false and no data. Only the editor
                // dialog is hidden here.
                logic.saveCustomIncubation(name_value.getValue(), false, null);
                app.setAlarms();
                dialog.hide();
            }
        });
        TextButton deleteButton = ui.getRoundButton(locales.get("delete"), "medium", Tag.COLOR_WHITE, Tag.COLOR_DARK, Tag.COLOR_ACTION);
        deleteButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showConfirmDialog(locales.get("delete") + "?", name_value.getValue(), locales.get("deleteConfirmMessage"), stage, deleteConfirm);
                // The editor is hidden as soon as the confirmation opens, so cancelling the
                // confirmation does not bring the editor back.
                dialog.hide();
                event.stop();
            }
        });
        // Delete is offered only for a stored schedule.
        if (incubationKey != null) buttons.add(deleteButton).fill().expand().padRight(pad);
        buttons.add(okButton).fill().expand();
        content.add(table).fill().expand();
        dialog.setContent(content);
        dialog.setButtons(buttons);
        dialog.show();
    }

    /**
     * Rebuilds the day grid from scratch: a header row of icons, then one row per day holding the
     * existing labels. The labels are reused, not copied, so a value changed by a picker stays
     * visible after the rebuild.
     */
    private void redrawDaysList(Table daysTable, ScrollPane scrollPane, OrderedMap<Tag.INCUBATION_PARAMETER, Array<Label>> itemLabels){
        daysTable.clear();
        //HEAD
        daysTable.add(ui.getTintedImage("calendar",Tag.COLOR_BLACK)).width(pad * 3).height(pad * 3).pad(pad);
        daysTable.add(ui.getTintedImage("temperature",Tag.COLOR_GREY)).width(pad * 3).height(pad * 3).pad(pad).expandX();
        daysTable.add(ui.getTintedImage("humidity",Tag.COLOR_GREY)).width(pad * 3).height(pad * 3).pad(pad).expandX();
        daysTable.add(ui.getTintedImage("rotation",Tag.COLOR_GREY)).width(pad * 3).height(pad * 3).pad(pad).expandX();
        daysTable.add(ui.getTintedImage("aeration",Tag.COLOR_GREY)).width(pad * 3).height(pad * 3).pad(pad).expandX();
        daysTable.row();

        for (int i = 0; i < itemLabels.get(Tag.INCUBATION_PARAMETER.TEMPERATURE).size; i++) {
            daysTable.add(ui.getCenteredLabel((i + 1) + "", "bsmall", Tag.COLOR_BLACK)).width(pad * 3).pad(pad);
            // Walks every INCUBATION_PARAMETER value, so itemLabels needs an entry for each one.
            // The four filled in showCustomIncubation give that.
            for (final Tag.INCUBATION_PARAMETER parameter : Tag.INCUBATION_PARAMETER.values()) {
                itemLabels.get(parameter).get(i).setEllipsis(true);
                Table t = new Table();
                t.setBackground(ui.getSkin().newDrawable(ui.getSkin().getDrawable("filled_rectangle"), Tag.COLOR_WHITE));
                t.add(itemLabels.get(parameter).get(i)).fill().expand();
                // Each label is wrapped in a white table, which gives every cell a background and
                // a small gap of a quarter padding.
                daysTable.add(t).fill().expandX().pad(pad / 4);
            }
            daysTable.row();
        }
        // Layout runs first so daysTable's height is current. Scrolling to that height then shows
        // the bottom rows, so a newly added day is visible.
        scrollPane.layout();
        scrollPane.setScrollY(daysTable.getHeight());
    }
    /**
     * Gives every day label a click handler that opens the matching picker for that day. It is
     * called again whenever the day list changes.
     */
    private void updateListeners(final OrderedMap<Tag.INCUBATION_PARAMETER, Array<Label>> itemLabels, final OrderedMap<Tag.INCUBATION_PARAMETER, Array<ValueHolder>> itemValues){
        for (final Tag.INCUBATION_PARAMETER parameter : Tag.INCUBATION_PARAMETER.values()) {
            for (int i = 0; i < itemLabels.get(parameter).size; i++) {
                // The old listeners are removed first, because the same label objects get new
                // listeners on each call and would otherwise open several pickers at once.
                itemLabels.get(parameter).get(i).clearListeners();
                // The day index is copied into a final variable, so each listener keeps its own
                // day. The picker title shows it 1-based, for example "(day 3)" for index 2.
                final int index = i;
                itemLabels.get(parameter).get(i).addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // Temperature and humidity use the number picker. Rotation and aeration
                        // use the time-list picker. Each is given the holder and label at this
                        // index, so the choice updates both.
                        switch (parameter) {
                            case TEMPERATURE:
                                app.showNumberPickerDialog(false, locales.get("temperature") + " (" + locales.get("day") + " " + (index + 1) + ")", "",
                                        itemValues.get(Tag.INCUBATION_PARAMETER.TEMPERATURE).get(index), itemLabels.get(Tag.INCUBATION_PARAMETER.TEMPERATURE).get(index), null, stage, null);
                                break;
                            case HUMIDITY:
                                app.showNumberPickerDialog(false, locales.get("humidity") + " (" + locales.get("day") + " " + (index + 1) + ")", "",
                                        itemValues.get(Tag.INCUBATION_PARAMETER.HUMIDITY).get(index),itemLabels.get(Tag.INCUBATION_PARAMETER.HUMIDITY).get(index),null, stage, null);
                                break;
                            case ROTATION:
                                app.showTimeListPicker(Tag.TimeListType.MULTI_LINE, locales.get("rotation") + " (" + locales.get("day") + " " + (index + 1) + ")", "",
                                        itemValues.get(Tag.INCUBATION_PARAMETER.ROTATION).get(index), itemLabels.get(Tag.INCUBATION_PARAMETER.ROTATION).get(index), null, stage);
                                break;
                            case AERATION:
                                app.showTimeListPicker(Tag.TimeListType.MULTI_LINE, locales.get("aeration") + " (" + locales.get("day") + " " + (index + 1) + ")", "",
                                        itemValues.get(Tag.INCUBATION_PARAMETER.AERATION).get(index), itemLabels.get(Tag.INCUBATION_PARAMETER.AERATION).get(index), null, stage);
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        }

    }
    /**
     * Adds a day when add is true, or removes the last day. It then makes sure at least one day
     * exists, reattaches the listeners and redraws the grid.
     */
    private void appendDay(boolean add, Table daysTable, ScrollPane scrollPane, OrderedMap<Tag.INCUBATION_PARAMETER, Array<Label>> itemLabels, OrderedMap<Tag.INCUBATION_PARAMETER, Array<ValueHolder>> itemValues){
        for (final Tag.INCUBATION_PARAMETER parameter : Tag.INCUBATION_PARAMETER.values()) {
            if (add) {
                // Temperature and humidity start at "?" with a value of "0" on the first day, and
                // that "0" is what OK rejects. A later day copies the previous label text and
                // value, so after 37.5 the new day also shows 37.5.
                if (parameter == Tag.INCUBATION_PARAMETER.TEMPERATURE || parameter == Tag.INCUBATION_PARAMETER.HUMIDITY) {
                    if (itemLabels.get(parameter).size == 0) {
                        itemLabels.get(parameter).add(ui.getCenteredLabel("?", "small", Tag.COLOR_BLACK));
                        itemValues.get(parameter).add(new ValueHolder("0"));
                    } else {
                        itemLabels.get(parameter).add(ui.getCenteredLabel(itemLabels.get(parameter).get(itemLabels.get(parameter).size - 1).getText().toString(), "small", Tag.COLOR_BLACK));
                        itemValues.get(parameter).add(new ValueHolder(itemValues.get(parameter).get(itemValues.get(parameter).size - 1).getValue()));
                    }
                } else if (parameter == Tag.INCUBATION_PARAMETER.ROTATION || parameter == Tag.INCUBATION_PARAMETER.AERATION) {
                    // Rotation and aeration start with an empty list, "[]". A later day copies the
                    // previous JSON value and rebuilds its label from the parsed times.
                    if (itemLabels.get(parameter).size == 0) {
                        itemLabels.get(parameter).add(ui.getCenteredLabel( "0", "small", Tag.COLOR_BLACK));
                        itemValues.get(parameter).add(new ValueHolder("[]"));
                    } else {
                        String value = itemValues.get(parameter).get(itemValues.get(parameter).size - 1).getValue();
                        long[] tmpArray = json.fromJson(long[].class, value);
                        itemLabels.get(parameter).add(ui.getCenteredLabel(dateUtils.getTimeListMultiLabel(tmpArray), "small", Tag.COLOR_BLACK));
                        itemValues.get(parameter).add(new ValueHolder(value));
                    }
                }
            } else {
                // Removal takes the last entry from each parameter's arrays, so the four lists
                // shrink together.
                itemLabels.get(parameter).removeIndex(itemLabels.get(parameter).size - 1);
                itemValues.get(parameter).removeIndex(itemValues.get(parameter).size - 1);
            }
        }
        // If removal left no days, a default day is added through a nested call, so the editor
        // never shows an empty grid.
        if (itemLabels.get(Tag.INCUBATION_PARAMETER.TEMPERATURE).size==0) appendDay(true, daysTable, scrollPane, itemLabels, itemValues);
        updateListeners(itemLabels, itemValues);
        redrawDaysList(daysTable, scrollPane, itemLabels);
    }
    /**
     * Makes the shared stage receive input before building the list, so the new dialogs respond to
     * touches.
     */
    @Override
    public void show() {
        Gdx.input.setInputProcessor(stage);
        showMainMenu();
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(1, 1, 1, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // Delta is capped at 1/30 s, so after a pause of 0.1 s the actors advance by only 0.033 s
        // and animations do not jump.
        stage.act(Math.min(delta, 1 / 30f));
        stage.draw();
    }

    /**
     * Nothing is resized here, so the stage keeps whatever viewport the app gave it.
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
     * Nothing is released here. The stage, skin and helpers are references taken from the app.
     */
    @Override
    public void dispose() {
    }

}
