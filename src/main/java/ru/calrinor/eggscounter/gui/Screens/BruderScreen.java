/*
 * Builds every brooder screen of the app as a chain of dialogs on the app's shared main stage. The
 * flow starts at the list of brooders, goes to a single brooder with its current task, comments
 * and past tasks, and from there to editors for tasks and for custom day-by-day brooding plans.
 * Most actions change the model through EggsCounterLogic, call updateBruders, often clear the
 * whole stage and then rebuild the dialog they came from, so every label shows fresh values. New
 * records are marked by an id of -1, and a free version with more than one brooder is sent to the
 * purchase menu on non-iOS devices.
 */
package ru.calrinor.eggscounter.gui.Screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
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
import com.badlogic.gdx.utils.OrderedMap;


import ru.calrinor.eggscounter.DateUtils;
import ru.calrinor.eggscounter.EggsCounterLogic;
import ru.calrinor.eggscounter.Tag;
import ru.calrinor.eggscounter.ValueHolder;
import ru.calrinor.eggscounter.gui.EggsCounterApp;
import ru.calrinor.eggscounter.gui.MyDialog;
import ru.calrinor.eggscounter.gui.SkinManager;
import ru.calrinor.eggscounter.gui.localemanager.EggsLocaleManager;
import ru.calrinor.eggscounter.objects.incubator.Bruder;
import ru.calrinor.eggscounter.objects.incubator.BruderHelper;
import ru.calrinor.eggscounter.objects.incubator.BruderTask;
import ru.calrinor.eggscounter.objects.incubator.Comment;
import ru.calrinor.eggscounter.objects.incubator.CommentComparator;

public class BruderScreen implements Screen {

    // My variables
    private final EggsCounterApp app;
    /**
     * Brooder data and the free or full version flag come from here; every read and write of
     * brooders, tasks and custom plans goes through this object.
     */
    private final EggsCounterLogic logic;
    /**
     * Supplies every visible string and the date, temperature and bird name formatting used on
     * these dialogs.
     */
    private final EggsLocaleManager locales;

    // GUI variables
    private SkinManager ui;
    /**
     * Skin taken from the skin manager once in the constructor; used for scroll panes and drawable
     * lookups.
     */
    private Skin skin;
    /**
     * Base spacing unit copied from the app; icon sizes and paddings below are multiples of it,
     * for example icons of pad*3.
     */
    private float pad;
    /**
     * Minimum height copied from the app for bar-like buttons such as the counters and the stop or
     * finish button.
     */
    private float minBarHeight;
    /**
     * The app's main stage, shared with other screens; every dialog here is shown on it, so
     * stage.clear() removes all open dialogs at once.
     */
    final Stage stage;

    /**
     * Date helper from the app, used for today's date, date comparison and stepping to the next
     * day in the parameter table.
     */
    private DateUtils dateUtils;

    /**
     * Only caches references from the app, so the app must have its logic, locales, skin manager,
     * layout sizes and main stage ready before this screen is created.
     */
    public BruderScreen(EggsCounterApp app) {
        // Init layout variables
        this.app=app;
        this.logic=this.app.logic;
        this.locales=this.app.locales;
        this.ui=this.app.ui;
        this.skin=this.ui.getSkin();
        this.pad=this.app.pad;
        this.minBarHeight=this.app.minBarHeight;
        this.stage=this.app.stageMain;

        dateUtils=this.app.dateUtils;
    }

    // --- Main menu

    public void showMainMenu() {
        // common variables
        MyDialog dialog;
        // Runs the app's ad and purchase hooks each time the list is opened, before the free
        // version checks below read isFullVersion.
        app.turnForAds();
        app.updatePurchases();
        // Root dialog of the screen; its back button leaves the brooder section for the app's main
        // menu.
        dialog=new MyDialog(locales.get("bruder").toUpperCase(),"", ui, stage);
        // set back button
        dialog.showBackButton(true);
        // Going back switches the app to its main menu screen and then hides this dialog;
        // event.stop() keeps the click from also reaching actors below.
        dialog.getBackButton().addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                app.showMainMenuScreen();
                dialog.hide();
                event.stop();
            }
        });


        // Content table
        Table menuContent=new Table();
        // buttons row
        Table menuButtons=new Table();

        // Column of brooder cards placed in a vertical-only scroll pane, so long lists scroll
        // while widths stay fixed to the dialog.
        Table menuRows=new Table();
        menuRows.pad(pad);
        ScrollPane rowsScrollPane=new ScrollPane(menuRows,skin);
        rowsScrollPane.setScrollingDisabled(true,false);

        // common row variables
        int batchCounter=0;
        Table batchBox;
        Label taskTitle;
        Label date;
        Image taskIcon;
        Container<Image> iconContainer;
        Label dayLightLabel;
        Label temperatureLabel;
        Label commentText;
        // Builds one card per brooder, in the order getBruders returns them; the number shown on
        // each card is its 1-based position in that order.
        for(final Bruder bruder: logic.getBruders()) {
            // Copied into a final local so the listeners below keep this card's own 1-based number
            // rather than the loop counter.
            final int finalCounter=batchCounter+1;
            batchBox=new Table();

            // In the free version the second and later cards get the light background to mark them
            // locked; with three brooders, cards 2 and 3 are shaded and card 1 is white.
            if (!logic.isFullVersion() && finalCounter >= 2) {
                batchBox.setBackground(ui.getSkin().newDrawable(ui.getSkin().getDrawable("filled_rectangle"), Tag.COLOR_LIGHT));
            } else {
                batchBox.setBackground(ui.getSkin().newDrawable(ui.getSkin().getDrawable("filled_rectangle"), Tag.COLOR_WHITE));
            }

            // Tap opens the brooder or the purchase menu, long press offers deletion; one gesture
            // listener handles both on the whole card.
            ActorGestureListener batchListener = new ActorGestureListener() {
                @Override
                public void tap(InputEvent event, float x, float y, int count, int button) {
                    // A tap on a locked card (free version, position 2 or higher) goes to the
                    // purchase menu instead, except on iOS where every card opens; this check adds
                    // the iOS condition the shading above does not have.
                    if (!app.resolver.isIOS() && !logic.isFullVersion() && finalCounter >= 2) {
                        app.showMainMenuScreen();
                        app.showPurchaseMenu(stage);
                        app.resolver.logEvent("MyContent", "Brooder Add blocked");
                    } else {
                        showBruder(bruder);
                    }
                    dialog.hide();
                }

                // Long press builds the confirm button with the delete action already attached and
                // hands it to showConfirmDialog, whose own cancel button only closes.
                @Override
                public boolean longPress(Actor actor, float x, float y) {
                    TextButton deleteConfirm = ui.getRoundButton(locales.get("delete"), "medium", Tag.COLOR_WHITE, Tag.COLOR_ACTION, Tag.COLOR_DARK);
                    deleteConfirm.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            // Clearing the stage first removes the confirm dialog and this list
                            // together, so after the brooder is removed showMainMenu rebuilds the
                            // list from scratch without stale cards.
                            stage.clear();
                            logic.removeBruder(bruder);
                            showMainMenu();
                            event.stop();
                        }
                    });
                    showConfirmDialog(locales.get("delete") + "?", bruder.getName(), locales.get("deleteConfirmMessage"), stage, deleteConfirm);
                    return true;
                }
            };

            batchBox.setTouchable(Touchable.enabled);
            batchBox.addListener(batchListener);

            // Bruder name
            Label batchName = ui.getLabel(finalCounter+": "+bruder.getName(), "bsmall", Tag.COLOR_DARK);
            // Wrapping plus a width of 90% of the card lets long names break onto more lines
            // instead of widening the card.
            batchName.setWrap(true);
            batchBox.add(batchName).width(Value.percentWidth(0.9f,batchBox)).padLeft(pad).expandX().left().row();

            // Current task details
            if (bruder.hasCurrentTask()) {
                // The helper for the current task supplies the start time, finish date, per-day
                // parameter values and whether each one changed, used by all labels of this block.
                BruderTask currentTask=bruder.getCurrentBruderTask();
                BruderHelper helper=logic.getBruderHelper(currentTask);
                taskIcon=getBruderTaskIcon(currentTask.getType());
                iconContainer=new Container<Image>(taskIcon);
                iconContainer.size(Value.percentWidth(0.13f,batchBox));

                taskTitle=ui.getLabel(getBruderTaskTitle(currentTask.getType())+ " ("+currentTask.getBirdsIN()+")","bsmall",Tag.COLOR_BLACK);
                taskTitle.setWrap(true);
                // Timer label counting from the task start; it is drawn in the action color once
                // the helper reports the task's time is over.
                date=ui.getTimer(helper.getStart(),"bmedium",Tag.COLOR_BLACK);
                if (helper.isEndOfTime()) {
                    date.getStyle().fontColor=Tag.COLOR_ACTION;
                }

                // Each parameter label turns to the action color when the helper marks that value
                // as changed, drawing attention to the day's new setting.
                temperatureLabel=ui.getLabel(locales.fixTemperature(helper.getValue(Tag.BRUDER_PARAMETER.TEMPERATURE)),"bmedium",Tag.COLOR_BLACK);
                if (helper.isVauleChanged(Tag.BRUDER_PARAMETER.TEMPERATURE)) {
                    temperatureLabel.getStyle().fontColor=Tag.COLOR_ACTION;
                }
                dayLightLabel=ui.getLabel(helper.getValue(Tag.BRUDER_PARAMETER.LIGHTHOUR),"bmedium",Tag.COLOR_BLACK);
                if (helper.isVauleChanged(Tag.BRUDER_PARAMETER.LIGHTHOUR)) {
                    dayLightLabel.getStyle().fontColor=Tag.COLOR_ACTION;
                }
                commentText = ui.getLabel(helper.getValue(Tag.BRUDER_PARAMETER.COMMENT),"small",Tag.COLOR_BLACK);
                if (helper.isVauleChanged(Tag.BRUDER_PARAMETER.COMMENT)) {
                    commentText.getStyle().fontColor=Tag.COLOR_ACTION;
                }
                commentText.setWrap(true);

                // Icons are three pad units square; with pad 10 each icon is 30 by 30.
                float iconSize = pad *3;
                Table currentTaskTable=new Table();
                currentTaskTable.add(iconContainer).left().pad(pad);
                // The title spans the three columns right of the icon, so the grid below keeps
                // four columns: icon, value, icon, value.
                currentTaskTable.add(taskTitle).fill().left().expandX().colspan(3).row();

                currentTaskTable.add(ui.getTintedImage("calendar", Tag.COLOR_GREY)).size(iconSize).pad(pad/2f).uniformX();
                // Width is measured from a fixed sample string in the same font, so the running
                // timer keeps a steady column width as its digits change.
                currentTaskTable.add(date).width(ui.getLabelWidth("22, 22:22:22","bmedium")).left();
                currentTaskTable.add(ui.getTintedImage("chick", Tag.COLOR_GREY)).size(iconSize).pad(pad/2f).uniformX();
                // A very large preferred width lets this last column take the spare width of the
                // row, keeping the other columns packed on the left.
                currentTaskTable.add(ui.getLabel(""+bruder.getCurrentBruderTask().getActual(), "bmedium", Tag.COLOR_BLACK)).left().prefWidth(999f).row();

                currentTaskTable.add(ui.getTintedImage("left", Tag.COLOR_GREY)).size(iconSize).pad(pad/2f).uniformX();
                currentTaskTable.add(ui.getLabel(locales.getDayMonthString(helper.getStart()),"small",Tag.COLOR_GREY)).fill().expandX();
                currentTaskTable.add(ui.getTintedImage("right", Tag.COLOR_GREY)).size(iconSize).pad(pad/2f).uniformX();
                currentTaskTable.add(ui.getLabel(locales.getDayMonthString(helper.getFinishDate()),"small",Tag.COLOR_GREY)).fill().expandX().row();

                currentTaskTable.add(ui.getTintedImage("temperature", Tag.COLOR_GREY)).size(iconSize).pad(pad/2f).uniformX();
                currentTaskTable.add(temperatureLabel).fill().expandX();
                currentTaskTable.add(ui.getTintedImage("sun", Tag.COLOR_GREY)).size(iconSize).pad(pad/2f).uniformX();
                currentTaskTable.add(dayLightLabel).fill().expandX().row();
                // The comment row is added only when the day's comment text is non-empty, so cards
                // without a comment stay one row shorter.
                if (commentText.getText().length>0) {
                    currentTaskTable.add(ui.getTintedImage("text", Tag.COLOR_GREY)).size(iconSize).pad(pad / 2f).top().uniformX();
                    currentTaskTable.add(commentText).fill().expandX().colspan(3).row();
                }
                batchBox.add(currentTaskTable).fill().expandX().pad(pad);
            } else {
                // Brooders without a current task show only a grey placeholder text under the
                // name.
                batchBox.add(ui.getLabel(locales.get("bruderTaskEmpty"),"small", Tag.COLOR_GREY)).padLeft(pad).expandX().left();
            }

            // Each card is at least a tenth of the stage height tall; with a 1280 pixel stage that
            // is 128 pixels.
            menuRows.add(batchBox).fill().expandX().minHeight(stage.getHeight()/10f).padTop(pad).row();
            batchCounter++;
        }

        // Placeholder for empty family list
        if (logic.getBruders().size()==0) {
            // Shown only when there are no brooders, in place of the cards.
            menuRows.add(ui.getLabel(locales.get("familyListEmpty"), "bmedium", Tag.COLOR_GREY)).expand().row();
        }
        // Buttons
        TextButton addButton=ui.getRoundButton(locales.get("add"),"medium", Tag.COLOR_WHITE, Tag.COLOR_ACTION, Tag.COLOR_DARK);
        // Adding is blocked in the free version once one brooder exists, except on iOS; otherwise
        // the editor opens with id -1, meaning a new brooder.
        addButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (!app.resolver.isIOS() && !logic.isFullVersion() && logic.getBruders().size()>=1) {
                    app.showPurchaseMenu(stage);
                } else {
                    showEditBruder(-1);
                    dialog.hide();
                }
                event.stop();
            }
        });
        // Opens the type chooser in edit mode with no label or value to fill, so it only manages
        // custom plans and does not set a task type.
        TextButton customButton=ui.getRoundButton(locales.get("incubationCustom"),"small", Tag.COLOR_WHITE, Tag.COLOR_DARK, Tag.COLOR_ACTION);
        customButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showSelectBruderTaskType(true, null, null);
            }
        });

        // Custom plans on the left and add on the right, both expanding to share the width
        // equally.
        menuButtons.add(customButton).fill().expand();
        menuButtons.add(addButton).padLeft(pad).fill().expand();

        // Content table code
        menuContent.add(rowsScrollPane).fill().expandX();
        // Content, then buttons, then show; the rate prompt is checked last so it appears over the
        // finished list.
        dialog.setContent(menuContent);

        // Buttons
        dialog.setButtons(menuButtons);

        // Open dialog
        dialog.show();
        if (logic.showRate()) {
            app.showRate(stage);
        }
    }

    /**
     * Maps a task type string to a display title: "" gives the chicken name, a built-in type name
     * other than OTHER gives its localized bird name, and anything else, such as a custom plan
     * name, is returned unchanged.
     */
    private String getBruderTaskTitle(String type) {
        // An empty type is shown with the chicken name.
        if ( type.equals("")) {
            return locales.getBirdName(Tag.FamilyType.CHICKEN);
        }
        // Matches by enum name, so "OTHER" itself never matches and is returned as the literal
        // text.
        for(Tag.FamilyType _type:Tag.FamilyType.values()) {
            if (_type != Tag.FamilyType.OTHER && type.equals(_type.name())) {
                return locales.getBirdName(_type);
            }
        }
        // No built-in match: the string is shown as is, which is how custom plan names reach
        // titles.
        return type;
    }

    /**
     * Icon lookup mirroring the title rules: a built-in type other than OTHER uses the drawable
     * named after the type, everything else, including "", uses the OTHER drawable.
     */
    private Image getBruderTaskIcon(String type) {
        for(Tag.FamilyType _type:Tag.FamilyType.values()) {
            if (_type != Tag.FamilyType.OTHER && type.equals(_type.name())) {
                return new Image(ui.getSkin().getDrawable(type));
            }
        }
        // Custom names and empty types share the OTHER drawable, so the skin needs drawables only
        // for the built-in type names.
        return new Image(ui.getSkin().getDrawable("OTHER"));
    }

    /**
     * Name editor for a brooder; id -1 means a new brooder, any other id edits the brooder logic
     * returns for that id.
     */
    private void showEditBruder(final int id) {
        final MyDialog dialog;
        Table table = new Table();
        Table buttons = new Table();
        float labelWidth;

        // Titled for adding by default and retitled for editing when an id is given.
        dialog = new MyDialog(locales.get("bruderAdd").toUpperCase(),"", ui, stage);
        if (id!=-1) {
            dialog.setTitles(locales.get("bruderEdit").toUpperCase(),"");
        }
        dialog.showBackButton(true);
        // Cancelling returns to where the editor was opened from: the list for a new brooder, or
        // that brooder's own dialog when editing.
        dialog.getBackButton().addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                dialog.hide();
                if (id==-1) {
                    showMainMenu();
                } else {
                    showBruder(logic.getBruder(id));
                }
                event.stop();
            }
        });

        // Bruder name
        labelWidth = ui.getLabelWidth(locales.get("bruderName"), "medium");
        final Label name_mainLabel = ui.getLabel(locales.get("bruderName"), "small", Tag.COLOR_GREY);
        // Label and value start apart: a new brooder shows the localized "undefined" text while
        // its value holder is empty, so saving without editing stores an empty name.
        final Label name_label = ui.getLabel((id!=-1)?logic.getBruder(id).getName():locales.get("undefined"), "medium", Tag.COLOR_BLACK);
        final ValueHolder name_value = new ValueHolder();
        name_value.setValue((id!=-1)?logic.getBruder(id).getName():"");
        // The app builds the row with caption and value; tapping it opens the app's text editor,
        // which fills both the label and name_value.
        Table name_table = app.getItemTable(name_mainLabel, name_label, null, labelWidth, stage);
        name_table.setTouchable(Touchable.enabled);
        name_table.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                app.showEditText(name_label, name_value, locales.get("bruderName"), name_mainLabel, stage);
                event.stop();
            }
        });

        Table editTable=new Table();
        editTable.pad(pad);
        // Single field padded and at least a tenth of the stage height tall, matching the list
        // cards.
        editTable.add(name_table).fill().expandX().minHeight(stage.getHeight()/10f).row();
        table.add(editTable);

        // buttons
        final TextButton saveButton=ui.getRoundButton(locales.get("save"),"medium", Tag.COLOR_WHITE, Tag.COLOR_ACTION, Tag.COLOR_DARK);
        // Save writes the name into the object getBruder(id) returns, registers it with addBruder
        // only when id is -1, then clears the stage and opens that brooder.
        saveButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Bruder bruder;
                bruder=logic.getBruder(id);
                bruder.setName(name_value.getValue());
                if (id==-1) {
                    logic.addBruder(bruder);
                }
                // Called after every change in this class, so the brooder changes made here are
                // handed to the logic before any redraw.
                logic.updateBruders();
                // Clearing removes this editor and any dialogs below it before the brooder dialog
                // is built on the empty stage.
                stage.clear();
                showBruder(bruder);
                event.stop();
            }
        });
        // Delete action wired into the confirm button; it removes the brooder by id and rebuilds
        // the list on a cleared stage.
        final TextButton deleteConfirm=ui.getRoundButton(locales.get("delete"),"medium", Tag.COLOR_WHITE, Tag.COLOR_ACTION, Tag.COLOR_DARK);
        deleteConfirm.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                stage.clear();
                logic.removeBruder(logic.getBruder(id));
                showMainMenu();
                event.stop();
            }
        });
        // The visible delete button only asks for confirmation, showing the current name value as
        // the subject.
        TextButton deleteButton=ui.getRoundButton(locales.get("delete"),"medium", Tag.COLOR_WHITE, Tag.COLOR_DARK, Tag.COLOR_ACTION);
        deleteButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showConfirmDialog(locales.get("delete")+"?", name_value.getValue(), locales.get("deleteConfirmMessage"), stage, deleteConfirm);
                event.stop();
            }
        });
        // For a new brooder an empty expanding cell takes the delete button's place, so save stays
        // on the right half.
        if (id!=-1) { buttons.add(deleteButton).fill().expand();} else {buttons.add().fill().expand();}
        buttons.add(saveButton).padLeft(pad).fill().expand();

        // Open dialog
        dialog.setContent(table);
        dialog.setButtons(buttons);

        dialog.show();
    }

    /**
     * Generic yes or no dialog: the caller passes a confirm button with its action already
     * attached, and this dialog adds only a cancel that hides it. The confirm action is
     * responsible for closing or clearing.
     */
    private void showConfirmDialog(String listHeader, String valueMainLabel, String message, Stage stage, TextButton confirmButton) {
        Table messageTable = new Table();
        final MyDialog dialog;

        dialog = new MyDialog(listHeader,"",ui, stage);
        dialog.set_close_on_click();

        Label confirmMainLabel=ui.getLabel(valueMainLabel,"bmedium",Tag.COLOR_BLACK);
        confirmMainLabel.setWrap(true);
        Label confirmLabel=ui.getLabel(message,"bmedium",Tag.COLOR_GREY);
        confirmLabel.setWrap(true);
        confirmLabel.setAlignment(Align.center);
        // Both texts wrap at two thirds of the stage width; with a 720 pixel wide stage that is
        // 480 pixels.
        messageTable.add(confirmMainLabel).width(stage.getWidth()*2f/3f).row();
        messageTable.add(confirmLabel).width(stage.getWidth()*2f/3f);

        Table buttons = new Table();

        // Add buttons
        TextButton cancelButton=ui.getRoundButton(locales.get("cancel"),"medium", Tag.COLOR_WHITE, Tag.COLOR_DARK, Tag.COLOR_ACTION);
        cancelButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                dialog.hide();
                event.stop();
            }
        });
        buttons.add(cancelButton).fill().expand();
        // Cancel left, caller's confirm on the right with one pad between them.
        buttons.add(confirmButton).padLeft(pad).fill().expand();

        dialog.setContent(messageTable);
        dialog.setButtons(buttons);
        dialog.show();
    }

    /**
     * Detail dialog of one brooder: its current task with counters and stop or finish, the count
     * of past tasks, comments, and buttons to edit the brooder or start a task.
     */
    private void showBruder(final Bruder bruder) {
        // Create dialog with family name as title
        final MyDialog dialog;
        // Title shows the section name with the brooder name as subtitle; back rebuilds the
        // brooder list.
        dialog=new MyDialog(locales.get("bruder").toUpperCase(), bruder.getName(), ui, stage);
        dialog.showBackButton(true);
        dialog.getBackButton().addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                dialog.hide();
                showMainMenu();
            }
        });

        // Content table
        Table content = new Table();

        // Scrollbars stay visible so users can tell the details continue below.
        ScrollPane scr=new ScrollPane(content,ui.getSkin());
        scr.setFadeScrollBars(false);
        // The task block is built only when a current task exists; otherwise a grey placeholder
        // text is shown.
        if (bruder.hasCurrentTask()) {
            content.add(ui.getLabel(locales.get("bruderTaskCurrent")+":", "bsmall", Tag.COLOR_GREY)).fill().padLeft(pad*2f).padTop(pad).row();

            Table taskContainer =new Table();
            // The whole shaded task block is tappable and opens the day-by-day table of the
            // current task; buttons inside it handle their own clicks.
            taskContainer.setBackground(ui.getSkin().newDrawable(ui.getSkin().getDrawable("filled_rectangle"), Tag.COLOR_LIGHT));
            taskContainer.pad(pad);
            taskContainer.setTouchable(Touchable.enabled);
            taskContainer.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    showBrooderTaskTable(bruder);
                }
            });

            // Same labels and coloring rules as the cards in showMainMenu, built here with the
            // helper of this brooder's current task.
            BruderTask bruderTask=bruder.getCurrentBruderTask();
            BruderHelper bruderTaskHelper=logic.getBruderHelper(bruderTask);
            Image taskIcon=getBruderTaskIcon(bruderTask.getType());
            Container<Image> iconContainer=new Container<Image>(taskIcon);
            iconContainer.size(Value.percentWidth(0.13f,content));

            Label date=ui.getTimer(bruderTaskHelper.getStart(),"bmedium",Tag.COLOR_BLACK);
            if (bruderTaskHelper.isEndOfTime()) {
                date.getStyle().fontColor=Tag.COLOR_ACTION;
            }
            Label temperatureLabel=ui.getLabel(locales.fixTemperature(bruderTaskHelper.getValue(Tag.BRUDER_PARAMETER.TEMPERATURE)),"bmedium",Tag.COLOR_BLACK);
            if (bruderTaskHelper.isVauleChanged(Tag.BRUDER_PARAMETER.TEMPERATURE)) {
                temperatureLabel.getStyle().fontColor=Tag.COLOR_ACTION;
            }
            Label dayLightLabel=ui.getLabel(bruderTaskHelper.getValue(Tag.BRUDER_PARAMETER.LIGHTHOUR),"bmedium",Tag.COLOR_BLACK);
            if (bruderTaskHelper.isVauleChanged(Tag.BRUDER_PARAMETER.LIGHTHOUR)) {
                dayLightLabel.getStyle().fontColor=Tag.COLOR_ACTION;
            }
            Label commentText = ui.getLabel(bruderTaskHelper.getValue(Tag.BRUDER_PARAMETER.COMMENT),"small",Tag.COLOR_BLACK);
            if (bruderTaskHelper.isVauleChanged(Tag.BRUDER_PARAMETER.COMMENT)) {
                commentText.getStyle().fontColor=Tag.COLOR_ACTION;
            }
            commentText.setWrap(true);


            // The task name is a round button so it gets a rounded background; its listener does
            // nothing, and the optional description is added inside it as a second row.
            TextButton taskNameButton = ui.getRoundButton(getBruderTaskTitle(bruderTask.getType())+" ("+bruderTask.getBirdsIN()+")", "bsmall", Tag.COLOR_BLACK, Tag.COLOR_WHITE, Tag.COLOR_DARK);
            taskNameButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                }
            });
            taskNameButton.getLabel().setAlignment(Align.left);
            taskNameButton.getLabel().setWrap(true);
            taskNameButton.getLabelCell().padLeft(pad);

            // A description row is appended only when the helper returns one.
            if (bruderTaskHelper.getDescription()!=null) {
                Label batchDescriptionTextLabel = ui.getLabel(bruderTaskHelper.getDescription(),"small", Tag.COLOR_BLACK);
                batchDescriptionTextLabel.setWrap(true);
                taskNameButton.row();
                taskNameButton.add(batchDescriptionTextLabel).padLeft(pad).padTop(pad).fill().row();
            }

            // The grid below keeps four columns: icon, value, icon, value.
            float iconSize = pad *3;
            taskContainer.add(iconContainer).left().padBottom(pad).padRight(pad);
            taskContainer.add(taskNameButton).minHeight(minBarHeight).fill().left().expandX().colspan(3).padBottom(pad).row();

            taskContainer.add(ui.getTintedImage("calendar", Tag.COLOR_GREY)).size(iconSize).pad(pad/2f).uniformX();
            // Fixed width from a sample string keeps the running timer column steady.
            taskContainer.add(date).width(ui.getLabelWidth("22, 22:22:22","bmedium")).left();
            taskContainer.add(ui.getTintedImage("chick", Tag.COLOR_GREY)).size(iconSize).pad(pad/2f).uniformX();
            taskContainer.add(ui.getLabel(""+bruder.getCurrentBruderTask().getActual(), "bmedium", Tag.COLOR_BLACK)).left().row();

            taskContainer.add(ui.getTintedImage("left", Tag.COLOR_GREY)).size(iconSize).pad(pad/2f).uniformX();
            taskContainer.add(ui.getLabel(locales.getDayMonthString(bruderTaskHelper.getStart()),"small",Tag.COLOR_GREY)).fill().expandX();
            taskContainer.add(ui.getTintedImage("right", Tag.COLOR_GREY)).size(iconSize).pad(pad/2f).uniformX();
            taskContainer.add(ui.getLabel(locales.getDayMonthString(bruderTaskHelper.getFinishDate()),"small",Tag.COLOR_GREY)).fill().expandX().row();

            taskContainer.add(ui.getTintedImage("temperature", Tag.COLOR_GREY)).size(iconSize).pad(pad/2f).uniformX();
            taskContainer.add(temperatureLabel).fill().expandX();
            taskContainer.add(ui.getTintedImage("sun", Tag.COLOR_GREY)).size(iconSize).pad(pad/2f).uniformX();
            taskContainer.add(dayLightLabel).fill().expandX().row();
            if (commentText.getText().length>0) {
                taskContainer.add(ui.getTintedImage("text", Tag.COLOR_GREY)).size(iconSize).pad(pad / 2f).top().uniformX();
                taskContainer.add(commentText).fill().expandX().colspan(3).row();
            }

            // Row of four counters, added, subtracted, dead and sold, each a button showing an
            // icon and the current number.
            Table flockTable= new Table();
            // Add
            TextButton counterButton = ui.getRoundButton("","bsmall", Tag.COLOR_DARK, Tag.COLOR_DARK, Tag.COLOR_ACTION);
            // Clearing the button's default children leaves room for a custom icon and number; the
            // icon is sized at 70% of the button height.
            counterButton.clearChildren();
            counterButton.add(ui.getImage("plus")).width(Value.percentHeight(0.7f,counterButton)).height(Value.percentHeight(0.7f,counterButton));
            counterButton.add(ui.getLabel(""+ bruder.getCurrentBruderTask().getAdd(), "bmedium", Tag.COLOR_WHITE)).padLeft(pad);
            // Tapping opens the app's number picker seeded with the current count; its confirm
            // listener parses the picked value and stores it. For example, with 5 added birds the
            // picker starts at "5", and choosing 8 calls setAdd(8).
            counterButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    final ValueHolder value = new ValueHolder(String.valueOf(bruder.getCurrentBruderTask().getAdd()));
                    ClickListener dialogListener=new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            bruder.getCurrentBruderTask().setAdd(Integer.valueOf(value.getValue()));
                            logic.updateBruders();
                            // The stage is cleared and this dialog rebuilt so every counter and
                            // the remaining bird count show the new value.
                            stage.clear();
                            showBruder(bruder);
                        }
                    };
                    app.showNumberPickerDialog(true,locales.get("bruderBirdsAdded"),locales.get("bruderBirdsAddedMessage"), value,null,null, stage, dialogListener);

                }
            });
            flockTable.add(counterButton).height(minBarHeight).fillX().expandX();

            // Substract
            counterButton = ui.getRoundButton("","bsmall", Tag.COLOR_DARK, Tag.COLOR_DARK, Tag.COLOR_ACTION);
            // Same pattern for subtracted birds, stored through setSub.
            counterButton.clearChildren();
            counterButton.add(ui.getImage("minus")).width(Value.percentHeight(0.7f,counterButton)).height(Value.percentHeight(0.7f,counterButton));
            counterButton.add(ui.getLabel(""+ bruder.getCurrentBruderTask().getSub(), "bmedium", Tag.COLOR_WHITE)).padLeft(pad);
            counterButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    final ValueHolder value = new ValueHolder(String.valueOf(bruder.getCurrentBruderTask().getSub()));
                    ClickListener dialogListener=new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            bruder.getCurrentBruderTask().setSub(Integer.valueOf(value.getValue()));
                            logic.updateBruders();
                            stage.clear();
                            showBruder(bruder);
                        }
                    };
                    app.showNumberPickerDialog(true,locales.get("bruderBirdsSubstracted"),locales.get("bruderBirdsSubstractedMessage"), value,null,null, stage, dialogListener);

                }
            });
            flockTable.add(counterButton).padLeft(pad).height(minBarHeight).fillX().expandX();

            // Dead
            counterButton = ui.getRoundButton("","bsmall", Tag.COLOR_DARK, Tag.COLOR_DARK, Tag.COLOR_ACTION);
            // Same pattern for dead birds, stored through setDead.
            counterButton.clearChildren();
            counterButton.add(ui.getImage("dead")).width(Value.percentHeight(0.7f,counterButton)).height(Value.percentHeight(0.7f,counterButton));
            counterButton.add(ui.getLabel(""+ bruder.getCurrentBruderTask().getDead(), "bmedium", Tag.COLOR_WHITE)).padLeft(pad);
            counterButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    final ValueHolder value = new ValueHolder(String.valueOf(bruder.getCurrentBruderTask().getDead()));
                    ClickListener dialogListener=new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            bruder.getCurrentBruderTask().setDead(Integer.valueOf(value.getValue()));
                            logic.updateBruders();
                            stage.clear();
                            showBruder(bruder);
                        }
                    };
                    app.showNumberPickerDialog(true,locales.get("bruderBirdsDead"),locales.get("bruderBirdsDeadMessage"), value,null,null, stage, dialogListener);

                }
            });
            flockTable.add(counterButton).padLeft(pad).height(minBarHeight).fillX().expandX();
            // Sell
            counterButton = ui.getRoundButton("","bsmall", Tag.COLOR_DARK, Tag.COLOR_DARK, Tag.COLOR_ACTION);
            // Same pattern for sold birds, stored through setSold.
            counterButton.clearChildren();
            counterButton.add(ui.getImage("sell")).width(Value.percentHeight(0.7f,counterButton)).height(Value.percentHeight(0.7f,counterButton));
            counterButton.add(ui.getLabel(""+ bruder.getCurrentBruderTask().getSold(), "bmedium", Tag.COLOR_WHITE)).padLeft(pad);
            counterButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    final ValueHolder value = new ValueHolder(String.valueOf(bruder.getCurrentBruderTask().getSold()));
                    ClickListener dialogListener=new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            bruder.getCurrentBruderTask().setSold(Integer.valueOf(value.getValue()));
                            logic.updateBruders();
                            stage.clear();
                            showBruder(bruder);
                        }
                    };
                    app.showNumberPickerDialog(true,locales.get("bruderBirdsSold"),locales.get("bruderBirdsSoldMessage"), value,null,null, stage, dialogListener);

                }
            });
            flockTable.add(counterButton).padLeft(pad).height(minBarHeight).fillX().expandX();
            // Spans all four grid columns so the counters line up under the whole task block.
            taskContainer.add(flockTable).colspan(4).padTop(pad).fill().expandX().row();

            // Once the helper reports the task's time is over, a finish button appears directly;
            // before that only a stop button with a confirm step is offered.
            if (bruderTaskHelper.isEndOfTime()) {
                TextButton confirmButton;
                confirmButton = ui.getRoundButton(locales.get("bruderTaskFinish").toUpperCase(),"medium", Tag.COLOR_WHITE, Tag.COLOR_ACTION, Tag.COLOR_DARK);
                confirmButton.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // Finishing changes the brooder's tasks, so alarms are reset before the
                        // dialog is rebuilt.
                        bruder.finishBruderTask();
                        logic.updateBruders();
                        app.setAlarms();
                        stage.clear();
                        showBruder(bruder);
                    }
                });
                taskContainer.add(confirmButton).height(minBarHeight).colspan(4).padTop(pad).fill().expandX();
            } else {
                // Stop action held back behind showConfirmDialog; it also resets alarms and
                // rebuilds this dialog.
                final TextButton stopConfirm=ui.getRoundButton(locales.get("bruderTaskStop").toUpperCase(),"medium", Tag.COLOR_WHITE, Tag.COLOR_ACTION, Tag.COLOR_DARK);
                stopConfirm.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        bruder.stopBruderTask();
                        logic.updateBruders();
                        app.setAlarms();
                        stage.clear();
                        showBruder(bruder);
                    }
                });
                // Visible stop button, styled with dark fill, only opens the confirmation.
                TextButton stopButton = ui.getRoundButton(locales.get("bruderTaskStop").toUpperCase(),"medium", Tag.COLOR_WHITE, Tag.COLOR_DARK, Tag.COLOR_ACTION);
                stopButton.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        showConfirmDialog(locales.get("bruderTaskStop")+"?", "", locales.get("bruderTaskStopConfirmMessage"), stage, stopConfirm);
                    }
                });
                taskContainer.add(stopButton).height(minBarHeight).colspan(4).padTop(pad).fill().expandX();

            }

            // Task block padded inside the scrollable content column.
            content.add(taskContainer).fill().expandX().pad(pad).row();
        } else {
            content.add(ui.getLabel(locales.get("bruderTaskEmpty"),"bsmall", Tag.COLOR_GREY)).pad(pad).row();
        }

        // Add button
        TextButton commentAdd=ui.getRoundButton(locales.get("commentAdd"),"medium", Tag.COLOR_DARK, Tag.COLOR_WHITE, Tag.COLOR_ACTION);
        // Opens the comment editor and hides this dialog; the editor rebuilds this dialog when it
        // closes.
        commentAdd.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showAddComment(bruder);
                dialog.hide();
                event.stop();
            }
        });
        // View last tasks
        TextButton viewAllTasks=ui.getRoundButton(locales.get("bruderTaskLast")+": "+bruder.getLastBruderTasks().size,"medium", Tag.COLOR_DARK, Tag.COLOR_WHITE, Tag.COLOR_ACTION);
        // Label shows how many past tasks the brooder has; tapping opens their list on top of this
        // dialog.
        viewAllTasks.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showLastBruderTasks(bruder);
            }
        });

        Table comments=new Table();
        comments.padLeft(pad).padRight(pad).padTop(pad);
        // Filling day comments
        Array<Comment> comments_array=bruder.getComments();
        // Sorts the array returned by getComments in place with CommentComparator and then
        // reverses it, so comments appear in the comparator's reverse order.
        comments_array.sort(new CommentComparator());
        comments_array.reverse();
        Table previous_comment=null;
        // The heading and list appear only when there is at least one comment; the add button is
        // always shown.
        if (comments_array.size!=0) {
            comments.add(ui.getLabel(locales.get("comments")+":","bsmall",Tag.COLOR_GREY)).fill().expandX().padLeft(pad).row();
            previous_comment=new Table();
            for(Comment comment:comments_array) {
                Label comment_label = ui.getLabel(comment.getText(),"small",Tag.COLOR_BLACK);
                comment_label.setWrap(true);
                // Each text and its date label are sized to the stage width minus four pad units,
                // letting long text wrap inside the dialog.
                previous_comment.add(comment_label).width(stage.getWidth()-pad*4f).row();
                Label comment_date_label = ui.getLabel(locales.getDateTimeString(comment.getDate()),"small",Tag.COLOR_GREY);
                previous_comment.add(comment_date_label).width(stage.getWidth()-pad*4f).row();
            }
            comments.add(previous_comment).fill().expandX().row();
        }
        // Order in the column: current task, past tasks button, comments with the add button, then
        // an expanding filler that pushes everything up.
        comments.add(commentAdd).fill().expandX().minHeight(minBarHeight);
        content.add(viewAllTasks).minHeight(minBarHeight).padLeft(pad).padRight(pad).fillX().expandX().row();
        content.add(comments).fillX().expandX().row();

        content.add().expand();

        // Wraps the scroll pane so it fills and expands inside the dialog content.
        Table tableContainer=new Table();
        tableContainer.add(scr).fill().expand().row();

        // additional buttons
        Table buttons = new Table();
        // edit button
        TextButton editButton=ui.getRoundButton(locales.get("edit"),"medium", Tag.COLOR_WHITE, Tag.COLOR_DARK, Tag.COLOR_ACTION);
        editButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The editor is given the brooder's id from logic, so saving there edits this same
                // brooder.
                showEditBruder(logic.getBruderId(bruder));
                dialog.hide();
                event.stop();
            }
        });
        // new task button
        TextButton confirmButton=ui.getRoundButton(locales.get("bruderTaskAdd").toUpperCase(),"medium", Tag.COLOR_WHITE, Tag.COLOR_ACTION, Tag.COLOR_DARK);
        // Starts the task editor with id -1, meaning a new task for this brooder.
        confirmButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showBruderTask(bruder, -1);
                dialog.hide();
                event.stop();
            }
        });

        buttons.add(editButton).fill().expand();
        // The new task button exists only when no task is running; otherwise an empty cell keeps
        // edit on the left half.
        if (bruder.hasCurrentTask()) {
            buttons.add().padLeft(pad).fill().expand();
        } else {
            buttons.add(confirmButton).padLeft(pad).fill().expand();
        }

        dialog.setContent(tableContainer);
        dialog.setButtons(buttons);
        // Open dialog
        dialog.show();
    }

    /**
     * Read-only table of the current task's plan, one row per day from the start date: date,
     * temperature and light hours, with today's row in bold black.
     */
    private void showBrooderTaskTable(Bruder bruder) {
        // Title is the task's type shown through getBruderTaskTitle; back only hides this dialog,
        // leaving the brooder dialog underneath.
        MyDialog dialog=new MyDialog(getBruderTaskTitle(bruder.getCurrentBruderTask().getType()),"", ui, stage);
        dialog.showBackButton(true);
        dialog.getBackButton().addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                dialog.hide();
            }
        });

        // Generate table for dialog
        Table content=new Table();
        Table row=new Table();
        row.pad(pad);
        row.setBackground(ui.getSkin().newDrawable("filled_rectangle", Tag.COLOR_WHITE));
        ScrollPane scroll = new ScrollPane(row, ui.getSkin());
        scroll.setFadeScrollBars(false);
        content.add(scroll).fill().expand().pad(pad);

        // The helper supplies the per-day lists; the row count comes from the temperature list and
        // hours are read at the same index.
        BruderHelper taskHelper=logic.getBruderHelper(bruder.getCurrentBruderTask());

        Array<String> temperatures=taskHelper.getDataByType(Tag.BRUDER_PARAMETER.TEMPERATURE);
        Array<String> hours=taskHelper.getDataByType(Tag.BRUDER_PARAMETER.LIGHTHOUR);
        // Starts at the task start date and moves one date forward per row.
        long dateToShow=taskHelper.getStart();
        long today=dateUtils.today();
        // Nav icons
        row.add(ui.getTintedImage("calendar",Tag.COLOR_BLACK)).size(pad*3f).pad(pad).expandX();
        row.add(ui.getTintedImage("temperature", Tag.COLOR_BLACK)).size(pad*3f).pad(pad).expandX();
        row.add(ui.getTintedImage("sun", Tag.COLOR_BLACK)).size(pad*3f).pad(pad).expandX();
        row.row();
        // Example: with three temperature values and a start two days before today, rows show
        // start, start plus one and today, and only the third row is bold black.
        for (int i=0;i<temperatures.size;i++) {
            // A compare result of 0 is treated as the same day as today, selecting the highlighted
            // style.
            if (dateUtils.compare(dateToShow, today)==0) {
                row.add(ui.getLabel(locales.getDayMonthString(dateToShow), "bsmall", Tag.COLOR_BLACK));
                row.add(ui.getLabel(locales.fixTemperature(temperatures.get(i)),"bsmall",Tag.COLOR_BLACK));
                row.add(ui.getLabel(hours.get(i),"bsmall",Tag.COLOR_BLACK));
            } else {
                row.add(ui.getLabel(locales.getDayMonthString(dateToShow), "small", Tag.COLOR_GREY));
                row.add(ui.getLabel(locales.fixTemperature(temperatures.get(i)),"small",Tag.COLOR_GREY));
                row.add(ui.getLabel(hours.get(i),"small",Tag.COLOR_GREY));
            }
            row.row();
            // Steps the shown date by one day through the date helper after each row.
            dateToShow=dateUtils.getNextDate(true, dateToShow);
        }
        // Expanding empty cell below the rows keeps them pinned to the top of the scroll area.
        row.add().colspan(4).fill().expand();
        dialog.setContent(content);
        dialog.removeButtons();
        dialog.show();
    }

    /**
     * List of the brooder's past tasks, each with its counts, result and date range; a long press
     * on a card offers deletion.
     */
    private void showLastBruderTasks(final Bruder bruder) {
        MyDialog dialog=new MyDialog(bruder.getName(),"", ui, stage);
        dialog.showBackButton(true);
        dialog.getBackButton().addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                dialog.hide();
            }
        });

        Table content = new Table();
        Table rows = new Table();
        rows.padLeft(pad).padRight(pad);
        // The list from getLastBruderTasks is reversed in place before display, and its size is
        // used for the heading.
        Array<BruderTask> lastBruderTasks=bruder.getLastBruderTasks();
        lastBruderTasks.reverse();
        // With no past tasks the dialog stays empty apart from its title and back button.
        if (lastBruderTasks.size>0) {
            Table tasksTable = new Table();
            ScrollPane scroll = new ScrollPane(tasksTable,ui.getSkin());
            scroll.setFadeScrollBars(false);
            Table scrollTable=new Table();
            scrollTable.add(scroll).fill().expandX();
            rows.add(ui.getLabel(locales.get("bruderTaskLast")+": "+lastBruderTasks.size,"bsmall",Tag.COLOR_GREY)).fill().padLeft(pad).padTop(pad).row();
            rows.add(scrollTable).fill().expandX().row();
            // Filler below the scroll area keeps the list at the top of the dialog.
            rows.add().expand();
            for(final BruderTask bruderTask:lastBruderTasks) {
                String subTitle=" ("+bruderTask.getBirdsIN()+")";
                Label statusLabel=ui.getLabel(locales.get("bruderTaskFinished"),"bsmall",Tag.COLOR_DARK);
                // State 1 is shown as stopped in grey; any other state keeps the finished text in
                // dark color.
                if (bruderTask.getState()==1) {
                    statusLabel.setText(locales.get("bruderTaskStopped"));
                    statusLabel.getStyle().fontColor=Tag.COLOR_GREY;
                }
                // Long press builds a delete button with the removal attached and passes it to
                // showConfirmDialog.
                ActorGestureListener tasksListener = new ActorGestureListener() {
                    @Override
                    public boolean longPress(Actor actor, float x, float y) {
                        TextButton deleteButton = ui.getRoundButton(locales.get("delete"), "medium",Tag.COLOR_WHITE,Tag.COLOR_ACTION,Tag.COLOR_DARK);
                        deleteButton.addListener(new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {
                                // After removal the stage is cleared, the brooder dialog rebuilt,
                                // and this list reopened on top, so the user stays in an updated
                                // list.
                                dialog.hide();
                                bruder.removeTask(bruderTask);
                                logic.updateBruders();
                                stage.clear();
                                showBruder(bruder);
                                showLastBruderTasks(bruder);
                            }
                        });
                        showConfirmDialog(locales.get("delete")+"?",getBruderTaskTitle(bruderTask.getType()),locales.get("deleteConfirmMessage"), stage,deleteButton);
                        return true;
                    }
                };
                Table batchBox=new Table();
                batchBox.setBackground(ui.getSkin().newDrawable(ui.getSkin().getDrawable("filled_rectangle"), Tag.COLOR_LIGHT));
                batchBox.add(ui.getWrappedLabel(getBruderTaskTitle(bruderTask.getType())+subTitle,"bsmall",Tag.COLOR_BLACK)).fill().left().expandX().padLeft(pad).row();
                // Subtracted, dead and sold lines are added only when their count is above zero;
                // the remaining count is always shown.
                if (bruderTask.getSub()>0) {
                    batchBox.add(ui.getLabel(locales.get("bruderBirdsSubstracted") + ": " + bruderTask.getSub(), "small", Tag.COLOR_BLACK)).fill().padLeft(pad).row();
                }
                if (bruderTask.getDead()>0) {
                    batchBox.add(ui.getLabel(locales.get("bruderBirdsDead")+": "+bruderTask.getDead(),"small",Tag.COLOR_BLACK)).fill().padLeft(pad).row();
                }
                if (bruderTask.getSold()>0) {
                    batchBox.add(ui.getLabel(locales.get("bruderBirdsSold")+": "+bruderTask.getSold(),"small",Tag.COLOR_BLACK)).fill().padLeft(pad).row();
                }
                batchBox.add(ui.getLabel(locales.get("bruderBirdsLeft")+": "+bruderTask.getActual(),"bsmall",Tag.COLOR_BLACK)).fill().padLeft(pad).row();
                batchBox.add(statusLabel).fill().padLeft(pad).row();
                // Date range from the task's start date to its finish date, formatted by the
                // locale manager.
                batchBox.add(ui.getLabel(locales.getDateString(bruderTask.getDate())+" - "+locales.getDateString(bruderTask.getDateFinish()),"small",Tag.COLOR_GREY)).fill().padLeft(pad).row();
                batchBox.setTouchable(Touchable.enabled);
                batchBox.addListener(tasksListener);
                tasksTable.add(batchBox).fill().expandX().padTop(pad).row();
            }
        }
        content.add(rows).fill().expand();
        dialog.setContent(content);
        dialog.removeButtons();
        dialog.show();
    }

    /**
     * Comment entry for a brooder: a one-line text field limited to 100 characters and an add
     * button; back and a successful add both return to the brooder dialog.
     */
    private void showAddComment(final Bruder bruder) {
        // Create dialog with family name as title
        final MyDialog dialog=new MyDialog(bruder.getName(),locales.get("commentAdd"), ui, stage);
        dialog.showBackButton(true);
        dialog.getBackButton().addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                dialog.hide();
                showBruder(bruder);
                event.stop();
            }
        });

        Table content = new Table();
        // Starts empty, so the add button's empty check below rejects saving without typing.
        final TextField textField =new TextField("",ui.getTextFieldStyle());
        textField.setMaxLength(100);

        // Buttons
        final TextButton addButton=ui.getRoundButton(locales.get("add"),"medium", Tag.COLOR_WHITE, Tag.COLOR_ACTION, Tag.COLOR_DARK);
        addButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Empty text shows an error dialog and keeps the editor open; otherwise the
                // comment is added, handed to the logic, and the stage rebuilt with the brooder
                // dialog.
                if (textField.getText().isEmpty()) {
                    app.showSimpleDialog(locales.get("error"),locales.get("errorTextEmpty"),stage);
                } else {
                    bruder.addComment(textField.getText());
                    logic.updateBruders();
                    stage.clear();
                    showBruder(bruder);
                }
                event.stop();
            }
        });
        content.add(textField).height(stage.getHeight()/12f).fill().pad(pad).row();
        // Optional notice shown only when its localized string is not empty, so a locale can drop
        // it by leaving the text blank.
        Label comment_restriction=ui.getWrappedLabel(locales.get("inputRestriction"),"bmedium",Tag.COLOR_ACTION);
        comment_restriction.setAlignment(Align.center);
        if (comment_restriction.getText().length()>0) {
            content.add(comment_restriction).width(stage.getWidth()*2f/3f).fill().expandX().pad(pad).row();
        }
        content.add(addButton).fill().width(stage.getWidth()/3f).height(stage.getHeight()/12f).row();
        // Fill center to fit to screen
        content.add().fill().expand();

        // Set content
        dialog.setContent(content);

        // Open dialog
        dialog.show();
        // Focus and the on-screen keyboard are set after the dialog is shown, and the cursor is
        // placed at the end of the current text.
        stage.setKeyboardFocus(textField);
        Gdx.input.setOnscreenKeyboardVisible(true);
        textField.setCursorPosition(textField.getText().length());
    }

    /**
     * Task editor for a brooder; taskId -1 prepares a new task with editable type, bird count and
     * start date, while an existing id shows those values greyed and only offers stop or finish.
     */
    private void showBruderTask(final Bruder bruder, final int taskId) {
        // Create dialog with family name as title
        final MyDialog dialog=new MyDialog(bruder.getName(),locales.get("bruderTaskNew"), ui, stage);
        // Subtitle changes from "new task" to "task" when viewing an existing one.
        if (taskId!=-1) {
            dialog.setTitles(bruder.getName(),locales.get("bruderTask"));
        }
        dialog.showBackButton(true);
        dialog.getBackButton().addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                dialog.hide();
                showBruder(bruder);
                event.stop();
            }
        });

        // The task object comes from the brooder for this id and is the one filled and started by
        // the confirm button.
        BruderTask bruderTask=bruder.getBruderTask(taskId);
        BruderHelper helper=logic.getBruderHelper(bruderTask);

        Table table = new Table();
        // content table widgets
        Label mainLabelTemp;
        Label labelTemp;
        // Batch type
        float labelWidth = ui.getLabelMaxWidth("small",new String[]{locales.get("familyType"),locales.get("bruderBirdsIN"),locales.get("bruderTaskDate")});
        // All three row captions share the widest caption's width, measured in the small font, so
        // the value columns line up.
        mainLabelTemp=ui.getLabel(locales.get("familyType"),"small",Tag.COLOR_GREY);
        final Label type_label=ui.getLabel((taskId!=-1)?getBruderTaskTitle(bruderTask.getType()):locales.get("undefined"),"medium",Tag.COLOR_BLACK);
        final ValueHolder type_value=new ValueHolder();
        // For a new task the type value starts as null; the confirm button uses null to detect
        // that no type was chosen.
        type_value.setValue((taskId!=-1)?bruderTask.getType():null);
        Table type_table= app.getItemTable(mainLabelTemp,type_label,null,labelWidth,stage);
        // Only a new task's type row is tappable; it opens the type chooser, which writes the
        // chosen name into both type_label and type_value.
        if (taskId==-1) {
            type_table.setTouchable(Touchable.enabled);
            type_table.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    showSelectBruderTaskType(false,type_label,type_value);
                    event.stop();
                }
            });
        } else {
            // Grey text marks the fixed, non-editable value of an existing task.
            type_label.getStyle().fontColor=Tag.COLOR_GREY;
        }

        // Bruder type bird number in
        mainLabelTemp=ui.getLabel(locales.get("bruderBirdsIN"),"small",Tag.COLOR_GREY);
        labelTemp=ui.getLabel((taskId!=-1)?String.valueOf(bruderTask.getBirdsIN()):locales.get("undefined"),"medium",Tag.COLOR_BLACK);
        final ValueHolder birdsin_value=new ValueHolder();
        // A new task starts with "0" birds, while its label shows the localized "undefined" text
        // until a number is picked.
        birdsin_value.setValue((taskId!=-1)?String.valueOf(bruderTask.getBirdsIN()):"0");
        Table birdsin_table= app.getItemTable(mainLabelTemp,labelTemp,null,labelWidth,stage);
        final Label birdsin_label=labelTemp;
        final Label birdsin_mainLabel=mainLabelTemp;
        if (taskId==-1) {
            birdsin_table.setTouchable(Touchable.enabled);
            birdsin_table.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Picker writes into the holder and updates the label and caption itself; no
                    // extra listener is needed here.
                    app.showNumberPickerDialog(true,locales.get("bruderBirdsIN"),locales.get("bruderTaskBirdsINMessage"), birdsin_value,birdsin_label,birdsin_mainLabel, stage, null);
                    event.stop();
                }
            });
        } else {
            birdsin_label.getStyle().fontColor=Tag.COLOR_GREY;
        }

        // start date

        mainLabelTemp=ui.getLabel(locales.get("bruderTaskDate"),"small",Tag.COLOR_GREY);
        final ValueHolder startDate_value=new ValueHolder();
        // Start time is kept as a string of the long value: today for a new task, the stored date
        // for an existing one.
        startDate_value.setValue(Long.toString((taskId!=-1)?bruderTask.getDate():dateUtils.today()));

        // Label shows that start time formatted as date and time, parsed back from the holder
        // string.
        labelTemp=ui.getLabel(locales.getDateTimeString(Long.valueOf(startDate_value.getValue())),"medium",Tag.COLOR_BLACK);
        Table startDate_table= app.getItemTable(mainLabelTemp,labelTemp,null,labelWidth,stage);
        final Label startDate_label=labelTemp;
        final Label startDate_mainLabel=mainLabelTemp;
        // The date picker, like the other rows, is only wired for a new task.
        if (taskId==-1) {
            startDate_table.setTouchable(Touchable.enabled);
            startDate_table.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    app.showSimpleDatePickerDialog(true, locales.get("bruderTaskDate"),locales.get("bruderTaskDateMessage"),startDate_value,startDate_label,startDate_mainLabel, stage);
                    event.stop();
                }
            });
        } else {
            startDate_label.getStyle().fontColor=Tag.COLOR_GREY;
        }

        // Three item rows, each at least a tenth of the stage height, with a pad between them.
        Table tasksParameters=new Table();
        tasksParameters.pad(pad);

        tasksParameters.add(type_table).fill().expandX().minHeight(stage.getHeight()/10f).row();
        tasksParameters.add(birdsin_table).fill().expandX().minHeight(stage.getHeight()/10f).padTop(pad).row();
        tasksParameters.add(startDate_table).fill().expandX().minHeight(stage.getHeight()/10f).padTop(pad).row();
        table.add(tasksParameters);

        final TextButton confirmButton=ui.getRoundButton(locales.get("bruderTaskStart"),"medium", Tag.COLOR_WHITE, Tag.COLOR_DARK, Tag.COLOR_ACTION);
        confirmButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // A type is required; bird count and date always have defaults, so only the type
                // is checked before starting.
                if (type_value.getValue() == null ) {
                    app.showSimpleDialog(locales.get("error"),locales.get("errorBruderTaskTypeSet"), stage);
                } else {
                    // Values are copied from the holders into the task before startBruderTask, so
                    // the brooder starts a fully filled task.
                    bruderTask.setType(type_value.getValue());
                    bruderTask.setBirdsIN(Integer.valueOf(birdsin_value.getValue()));
                    bruderTask.setDate(Long.valueOf(startDate_value.getValue()));
                    // Start, hand the change to the logic, then reset alarms so the schedule
                    // includes the new task.
                    bruder.startBruderTask(bruderTask);
                    logic.updateBruders();
                    app.setAlarms();
                    // The brooder dialog is built before this editor is hidden, without clearing
                    // the stage.
                    showBruder(bruder);
                    dialog.hide();
                }
                event.stop();
            }
        });
        // Stop action behind confirmation, same steps as the stop in showBruder.
        final TextButton stopConfirm=ui.getRoundButton(locales.get("bruderTaskStop").toUpperCase(),"medium", Tag.COLOR_WHITE, Tag.COLOR_ACTION, Tag.COLOR_DARK);
        stopConfirm.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                bruder.stopBruderTask();
                logic.updateBruders();
                app.setAlarms();
                stage.clear();
                showBruder(bruder);
            }
        });
        TextButton stopButton = ui.getRoundButton(locales.get("bruderTaskStop").toUpperCase(),"medium", Tag.COLOR_WHITE, Tag.COLOR_ACTION, Tag.COLOR_DARK);
        stopButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showConfirmDialog(locales.get("bruderTaskStop")+"?", "", locales.get("bruderTaskStopConfirmMessage"), stage, stopConfirm);
            }
        });
        // Finish action used when the task's time is over; it ends the task and rebuilds the
        // brooder dialog.
        final TextButton finishButton;
        finishButton=ui.getRoundButton(locales.get("bruderTaskFinish").toUpperCase(),"medium", Tag.COLOR_WHITE, Tag.COLOR_ACTION, Tag.COLOR_DARK);
        finishButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                bruder.finishBruderTask();
                logic.updateBruders();
                app.setAlarms();
                stage.clear();
                showBruder(bruder);
            }
        });
        // Add buttons
        Table buttons = new Table();
        // The left cell is always empty; the right holds start for a new task, finish when an
        // existing task's time is over, and stop otherwise.
        if (taskId==-1) {
            buttons.add().fill().expand();
            buttons.add(confirmButton).padLeft(pad).fill().expand();
        } else {
            buttons.add().fill().expand();
            if (helper.isEndOfTime()) {
                buttons.add(finishButton).padLeft(pad).fill().expand();
            } else {
                buttons.add(stopButton).padLeft(pad).fill().expand();
            }
        }
        dialog.setContent(table);
        dialog.setButtons(buttons);

        // Open dialog
        dialog.show();
    }

    /**
     * Chooser of task types: a button to create a custom plan, each saved custom plan, and, unless
     * isEdit is true, the built-in types except OTHER, OSTRICH and PIGEON. batchType and
     * type_value receive the choice and are passed on to the custom plan editor.
     */
    private void showSelectBruderTaskType(final boolean isEdit, final Label batchType, final ValueHolder type_value) {
        final MyDialog dialog=new MyDialog(locales.get("familyTypeMessage").toUpperCase(),"", ui, stage);
        // In edit mode, opened from the main list, the title switches to the custom plans heading.
        if (isEdit) {
            dialog.setTitles(locales.get("incubationCustom").toUpperCase(),"");
        }
        dialog.showBackButton(true);
        dialog.getBackButton().addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                dialog.hide();
                // Back also hides the on-screen keyboard in case a text editor left it open.
                Gdx.input.setOnscreenKeyboardVisible(false);
                event.stop();
            }
        });

        Table contentTable = new Table();
        ScrollPane pane = new ScrollPane(contentTable, ui.getSkin());
        pane.setFadeScrollBars(false);

        // Two-line button, "add" and the custom plan word, opening an empty plan editor.
        TextButton addButton=ui.getRoundButton(locales.get("add").toUpperCase()+"\n"+locales.get("bruderTaskCustom").toUpperCase(),"medium", Tag.COLOR_WHITE, Tag.COLOR_ACTION, Tag.COLOR_DARK);
        addButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // A null type tells showCustomBruderData to create a new plan.
                showCustomBruderData(null,type_value, batchType);
                dialog.hide();
                event.stop();
            }
        });
        contentTable.add(addButton).padLeft(pad).padRight(pad).padTop(pad).minHeight(minBarHeight).fillX().expandX().row();

        // One card per custom plan key from the logic; each uses the OTHER icon, matching
        // getBruderTaskIcon for non built-in types.
        for(final String tempKey:logic.getCustomBruderDatas()) {
            Table childTable = new Table();
            childTable.setBackground(ui.getSkin().newDrawable(ui.getSkin().getDrawable("filled_rectangle"), Tag.COLOR_WHITE));
            childTable.add(new Image(ui.getSkin().getDrawable(Tag.FamilyType.OTHER.name()))).width(stage.getHeight()/12f).height(stage.getHeight()/12f).pad(pad);
            Label tempLabel=ui.getLabel(tempKey, "medium", Tag.COLOR_BLACK);
            // Ellipsis keeps long plan names on one line within 70% of the card width.
            tempLabel.setEllipsis(true);
            childTable.add(tempLabel).expand().left().width(Value.percentWidth(0.7f,childTable));
            childTable.setTouchable(Touchable.enabled);
            childTable.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    showCustomBruderData(tempKey,type_value, batchType);
                    dialog.hide();
                    event.stop();
                }
            });
            contentTable.add(childTable).padLeft(pad).padRight(pad).padTop(pad).minHeight(stage.getHeight()/12f).fill().expandX().row();
        }

        // Built-in types are offered only outside edit mode, that is when a task editor passed its
        // label and value holder to fill.
        if (!isEdit) {
            for(final Tag.FamilyType type:Tag.FamilyType.values()) {
                // OTHER, OSTRICH and PIGEON are left out of this list.
                if (type!= Tag.FamilyType.OTHER && type!=Tag.FamilyType.OSTRICH && type!=Tag.FamilyType.PIGEON) {
                    Table childTable = new Table();
                    childTable.setBackground(ui.getSkin().newDrawable(ui.getSkin().getDrawable("filled_rectangle"), Tag.COLOR_WHITE));
                    childTable.add(new Image(ui.getSkin().getDrawable(type.name()))).width(stage.getHeight() / 12f).height(stage.getHeight() / 12f).pad(pad);
                    childTable.add(ui.getLabel(locales.getBirdName(type).toUpperCase(), "medium", Tag.COLOR_BLACK)).expand().left();
                    childTable.setTouchable(Touchable.enabled);
                    childTable.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            // The enum name is stored as the value and the localized bird name
                            // shown, matching what getBruderTaskTitle would display.
                            type_value.setValue(type.name());
                            batchType.setText(locales.getBirdName(type));
                            dialog.hide();
                            event.stop();
                        }
                    });
                    contentTable.add(childTable).padLeft(pad).padRight(pad).padTop(pad).minHeight(stage.getHeight() / 12f).fill().expandX().row();
                }
            }
        }
        // Filler keeps the cards at the top of the scroll pane.
        contentTable.add().expand();
        Table childTable=new Table();
        childTable.add(pane).fill().expand();
        // No bottom buttons: every choice is made by tapping a card.
        dialog.removeButtons();
        dialog.setContent(childTable);
        dialog.show();
    }

    /**
     * Editor for a custom brooding plan: a name, a description and a list of days, each with
     * temperature, light hours and comment. A null type creates a plan; a key edits the saved plan
     * with that name. On save the name is also written to type_value and batchType when they are
     * given.
     */
    private void showCustomBruderData(final String type, final ValueHolder type_value, final Label batchType) {
        final MyDialog dialog;
        Table table = new Table();
        Table buttons = new Table();

        dialog=new MyDialog(locales.get("bruderTaskCustom").toUpperCase(),"", ui, stage);
        // An existing plan's name becomes the title.
        if (type!=null) {
            dialog.setTitles(type,"");
        }
        dialog.showBackButton(true);
        dialog.getBackButton().addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                dialog.hide();
                event.stop();
            }
        });

        // content table widgets
        Table buttonsAndName =new Table();
        buttonsAndName.pad(pad);

        Table daysTable=new Table();
        ScrollPane daysPane=new ScrollPane(daysTable,skin);
        daysPane.setFadeScrollBars(false);

        // Parallel per-parameter lists: for day i the label at index i shows what the value holder
        // at index i stores. Both maps must keep the same day count for every parameter.
        OrderedMap<Tag.BRUDER_PARAMETER, Array<Label>> itemLabels = new OrderedMap<Tag.BRUDER_PARAMETER, Array<Label>>();
        OrderedMap<Tag.BRUDER_PARAMETER, Array<ValueHolder>> itemValues = new OrderedMap<Tag.BRUDER_PARAMETER, Array<ValueHolder>>();
        itemLabels.put(Tag.BRUDER_PARAMETER.TEMPERATURE, new Array<Label>());
        itemLabels.put(Tag.BRUDER_PARAMETER.LIGHTHOUR, new Array<Label>());
        itemLabels.put(Tag.BRUDER_PARAMETER.COMMENT, new Array<Label>());
        itemValues.put(Tag.BRUDER_PARAMETER.TEMPERATURE, new Array<ValueHolder>());
        itemValues.put(Tag.BRUDER_PARAMETER.LIGHTHOUR, new Array<ValueHolder>());
        itemValues.put(Tag.BRUDER_PARAMETER.COMMENT, new Array<ValueHolder>());

        // filling days table
        if (type==null) {
            // A new plan starts with one day whose values are placeholders.
            appendDay(true, daysTable, daysPane, itemLabels, itemValues);
        } else {
            // Loads each saved day; the temperature list decides the day count and the light hour
            // and comment lists are read at the same index.
            for(int i=0;i<logic.getCustomBruderData(type).getTemperature().size;i++) {
                String text_temp=logic.getCustomBruderData(type).getTemperature().get(i);
                itemLabels.get(Tag.BRUDER_PARAMETER.TEMPERATURE).add(ui.getCenteredLabel(text_temp,"small",Tag.COLOR_BLACK));
                itemValues.get(Tag.BRUDER_PARAMETER.TEMPERATURE).add(new ValueHolder(text_temp));
                text_temp=logic.getCustomBruderData(type).getLightHour().get(i);
                itemLabels.get(Tag.BRUDER_PARAMETER.LIGHTHOUR).add(ui.getCenteredLabel(text_temp,"small",Tag.COLOR_BLACK));
                itemValues.get(Tag.BRUDER_PARAMETER.LIGHTHOUR).add(new ValueHolder(text_temp));
                //comment
                if (logic.getCustomBruderData(type).getComment()!=null) {
                    // A plan saved without comments gives each day an empty comment.
                    text_temp = logic.getCustomBruderData(type).getComment().get(i);
                } else {
                    text_temp="";
                }
                // Comment labels wrap and use ellipsis, unlike the centered number labels.
                Label longtextTemp=ui.getWrappedLabel(text_temp,"small", Tag.COLOR_BLACK);
                longtextTemp.setEllipsis(true);
                itemLabels.get(Tag.BRUDER_PARAMETER.COMMENT).add(longtextTemp);
                itemValues.get(Tag.BRUDER_PARAMETER.COMMENT).add(new ValueHolder(text_temp));
            }
        }
        // Labels - editing controls

        updateListeners(itemLabels, itemValues);
        // A new plan shows the localized name caption until a name is entered; the value holder
        // stays empty, so the empty-name check below catches it.
        final Label name_label=ui.getCenteredLabel((type!=null)?type:locales.get("bruderName"),"small",Tag.COLOR_BLACK);
        name_label.setEllipsis(true);
        final ValueHolder name_value=new ValueHolder();
        name_value.setValue((type!=null)?type:"");
        Table nameTable = new Table();
        nameTable.setBackground(ui.getSkin().newDrawable(ui.getSkin().getDrawable("filled_rectangle"), Tag.COLOR_WHITE));
        nameTable.add(name_label).width(stage.getWidth()-pad*4f).fill().expand();

        // Description of an existing plan is loaded into both label and holder; a new plan shows a
        // caption and stores "".
        final Label description_label=ui.getCenteredLabel((type!=null)?logic.getCustomBruderData(type).getDescription():locales.get("commentAdd"),"small",Tag.COLOR_BLACK);
        description_label.setEllipsis(true);
        final ValueHolder description_value=new ValueHolder();
        description_value.setValue((type!=null)?logic.getCustomBruderData(type).getDescription():"");
        Table descriptionTable = new Table();
        descriptionTable.setBackground(ui.getSkin().newDrawable(ui.getSkin().getDrawable("filled_rectangle"), Tag.COLOR_WHITE));
        descriptionTable.add(description_label).width(stage.getWidth()-pad*4f).fill().expand();

        // The name can only be set while creating; for an existing plan it is the key the plan is
        // saved under.
        if (type==null) {
            nameTable.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    app.showEditText(name_label, name_value, locales.get("bruderName").toUpperCase(), null, stage);
                    event.stop();
                }
            });
            // Grey marks the editable name field while it still holds the caption.
            name_label.setColor(Tag.COLOR_GREY);
        }
        descriptionTable.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                app.showEditLongText(description_label, description_value, locales.get("commentAdd").toUpperCase(), null, stage);
                event.stop();
            }
        });
        // The description stays editable for both new and existing plans.
        description_label.setColor(Tag.COLOR_GREY);

        // Builds the first view of the days grid from the labels prepared above.
        redrawDaysList(daysTable, daysPane, itemLabels);

        // Plus copies the last day into a new one; minus removes the last day, and appendDay
        // restores one placeholder day if none remain.
        final TextButton plusButton=ui.getRoundButton("+","blarge", Tag.COLOR_WHITE, Tag.COLOR_DARK, Tag.COLOR_ACTION);
        plusButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                appendDay(true, daysTable, daysPane, itemLabels, itemValues);

            }
        });
        final TextButton minusButton=ui.getRoundButton("-","blarge", Tag.COLOR_WHITE, Tag.COLOR_DARK, Tag.COLOR_ACTION);
        minusButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                appendDay(false, daysTable, daysPane, itemLabels, itemValues);
            }
        });

        buttonsAndName.add(nameTable).minHeight(minBarHeight).fill().expandX().padBottom(pad).row();
        buttonsAndName.add(descriptionTable).minHeight(minBarHeight).fill().expandX().padBottom(pad).row();
        // Only the days list expands, so name, description and the plus and minus row keep their
        // heights.
        buttonsAndName.add(daysPane).fill().expand().row();
        Table minmaplustable=new Table();
        minmaplustable.add(minusButton).fill().expandX().minHeight(minBarHeight);
        minmaplustable.add(plusButton).fill().expandX().minHeight(minBarHeight).padLeft(pad);
        buttonsAndName.add(minmaplustable).fill().expandX().padTop(pad);

        table.add(buttonsAndName).fill().expand();

        final TextButton confirmButton;
        confirmButton=ui.getRoundButton(locales.get("ok"),"medium", Tag.COLOR_WHITE, Tag.COLOR_ACTION, Tag.COLOR_DARK);
        confirmButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Any day whose temperature or light hours still hold "0" counts as not filled; a
                // freshly appended first day stores "0" for both, so it must be edited before
                // saving.
                boolean inputerror=false;
                for(int i=0;i<itemValues.get(Tag.BRUDER_PARAMETER.TEMPERATURE).size;i++) {
                    if (itemValues.get(Tag.BRUDER_PARAMETER.TEMPERATURE).get(i).getValue().equals("0")) {
                        inputerror=true;
                    }
                    if (itemValues.get(Tag.BRUDER_PARAMETER.LIGHTHOUR).get(i).getValue().equals("0")) {
                        inputerror=true;
                    }
                }
                //check name input
                if (name_value.getValue().equals("")) {
                    // Checks run in order: empty name, unfilled days, then, only for a new plan, a
                    // name the logic rejects as a new plan name.
                    app.showSimpleDialog(locales.get("error"),locales.get("errorTextEmpty"), stage);
                } else if (inputerror) {
                    app.showSimpleDialog(locales.get("error"),locales.get("errorCustomIncubationDays"), stage);
                } else if (type==null && !logic.isValidNewCustomBruderDataName(name_value.getValue())) {
                    app.showSimpleDialog(locales.get("error"),locales.get("errorCustomIncubationName"), stage);
                } else {
                    // Collects the three per-day value lists in day order for saving.
                    Array<String> temperatures_temp=new Array<String>();
                    Array<String> daylights_temp=new Array<String>();
                    Array<String> commentTemp=new Array<String>();
                    for(int i=0;i<itemValues.get(Tag.BRUDER_PARAMETER.TEMPERATURE).size;i++) {
                        temperatures_temp.add(itemValues.get(Tag.BRUDER_PARAMETER.TEMPERATURE).get(i).getValue());
                        daylights_temp.add(itemValues.get(Tag.BRUDER_PARAMETER.LIGHTHOUR).get(i).getValue());
                        commentTemp.add(itemValues.get(Tag.BRUDER_PARAMETER.COMMENT).get(i).getValue());
                    }
                    // The true flag with full lists saves the plan under the name; alarms are
                    // reset after saving.
                    logic.saveCustomBruderData(name_value.getValue(), true, description_value.getValue(),temperatures_temp,daylights_temp,commentTemp);
                    app.setAlarms();
                    // Hands the saved name back to the caller's label and holder, when given, so a
                    // task editor now has this plan as its type.
                    if (batchType!=null) { batchType.setText(name_label.getText());}
                    if (type_value!=null) { type_value.setValue(name_value.getValue());}
                    app.resolver.logEvent("MyContent","Brooder Custom save");
                    dialog.hide();
                }
            }
        });

        // Delete calls the same save method with false and null lists for this name, then resets
        // alarms.
        final TextButton deleteConfirm=ui.getRoundButton(locales.get("delete"),"medium", Tag.COLOR_WHITE, Tag.COLOR_ACTION, Tag.COLOR_DARK);
        deleteConfirm.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                logic.saveCustomBruderData(name_value.getValue(), false, description_value.getValue(),null,null,null);
                app.setAlarms();
                dialog.hide();
            }
        });
        TextButton deleteButton=ui.getRoundButton(locales.get("delete"),"medium", Tag.COLOR_WHITE, Tag.COLOR_DARK, Tag.COLOR_ACTION);
        deleteButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Confirmation is shown first and this editor hidden right after, so cancelling
                // the confirmation does not return to the editor.
                showConfirmDialog(locales.get("delete")+"?", name_value.getValue(), locales.get("deleteConfirmMessage"), stage, deleteConfirm);
                dialog.hide();
            }
        });
        // Delete is offered only for an existing plan; a new one gets an empty cell so OK stays on
        // the right.
        if (type!=null) { buttons.add(deleteButton).fill().expand();} else {buttons.add().fill().expand();}
        buttons.add(confirmButton).padLeft(pad).fill().expand();

        // Open dialog
        dialog.setContent(table);
        dialog.setButtons(buttons);

        dialog.show();
    }

    /**
     * Rebuilds the days grid from scratch: a header of four icons, then one row per day with its
     * number and one cell per parameter. Every parameter in BRUDER_PARAMETER.values() needs a list
     * in itemLabels with at least as many labels as the temperature list.
     */
    private void redrawDaysList(Table daysTable, ScrollPane daysPane, OrderedMap<Tag.BRUDER_PARAMETER, Array<Label>> itemLabels) {
        // Clearing first lets this be called after every append or removal without duplicating
        // rows.
        daysTable.clear();
        daysTable.add(ui.getTintedImage("calendar",Tag.COLOR_BLACK)).width(pad*3f).height(pad*3f).pad(pad);
        daysTable.add(ui.getTintedImage("temperature",Tag.COLOR_BLACK)).width(pad*3f).height(pad*3f).pad(pad).expandX();
        daysTable.add(ui.getTintedImage("sun",Tag.COLOR_BLACK)).width(pad*3f).height(pad*3f).pad(pad).expandX();
        daysTable.add(ui.getTintedImage("text",Tag.COLOR_BLACK)).width(pad*3f).height(pad*3f).pad(pad).expandX();
        daysTable.row();
        // Day numbers are 1-based: the label at index 0 is shown as day 1.
        for (int i=0;i<itemLabels.get(Tag.BRUDER_PARAMETER.TEMPERATURE).size;i++) {
            daysTable.add(ui.getCenteredLabel(Integer.toString(i+1),"bsmall", Tag.COLOR_BLACK)).width(pad*3f).pad(pad);
            // Cells follow the enum order of BRUDER_PARAMETER, so the header icons must match that
            // order to sit above the right column.
            for(Tag.BRUDER_PARAMETER type: Tag.BRUDER_PARAMETER.values()) {
                itemLabels.get(type).get(i).setEllipsis(true);
                Table mainTable=new Table();
                mainTable.setBackground(ui.getSkin().newDrawable(ui.getSkin().getDrawable("filled_rectangle"), Tag.COLOR_WHITE));
                // Each value cell is 24% of the grid width; three such cells take 72%, leaving the
                // rest to the day number column.
                mainTable.add(itemLabels.get(type).get(i)).fill().expand().width(Value.percentWidth(0.24f,daysTable));
                daysTable.add(mainTable).fill().expandX().pad(pad/4f);
            }
            daysTable.row();
        }
        // Layout runs before scrolling so the grid height is known; scrolling by that height moves
        // the view to the end, where new days are added.
        daysPane.layout();
        daysPane.setScrollY(daysTable.getHeight());
    }

    /**
     * Re-attaches one click listener per day label, each opening the matching editor for its
     * parameter and day index. Called again after the day list changes so labels carry exactly one
     * listener with the right index.
     */
    private void updateListeners(OrderedMap<Tag.BRUDER_PARAMETER, Array<Label>> itemLabels, OrderedMap<Tag.BRUDER_PARAMETER, Array<ValueHolder>> itemValues) {
        for(final Tag.BRUDER_PARAMETER type:Tag.BRUDER_PARAMETER.values()) {
            for (int i=0;i<itemLabels.get(type).size;i++) {
                // Existing listeners are removed first so repeated calls do not stack several
                // editors on one tap.
                itemLabels.get(type).get(i).clearListeners();
                // The final copy of i fixes the day index for this listener; a tap on the second
                // label edits index 1, shown as day 2.
                final int index=i;
                itemLabels.get(type).get(i).addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // Temperature and light hours open the number picker with different first
                        // flags, and comments open the long text editor; each writes into the
                        // holder and label at the same index.
                        switch (type) {
                            case TEMPERATURE:
                                app.showNumberPickerDialog(false, locales.get("temperature")+" ("+locales.get("day")+" "+(index+1)+")", "", itemValues.get(type).get(index), itemLabels.get(type).get(index), null, stage, null);
                                break;
                            case LIGHTHOUR:
                                app.showNumberPickerDialog(true, locales.get("lightHour")+" ("+locales.get("day")+" "+(index+1)+")", "", itemValues.get(type).get(index), itemLabels.get(type).get(index), null, stage, null);
                                break;
                            case COMMENT:
                                app.showEditLongText(itemLabels.get(type).get(index), itemValues.get(type).get(index), locales.get("comments")+" ("+locales.get("day")+" "+(index+1)+")", null, stage);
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
     * Adds or removes the last day in every parameter list, then rebuilds listeners and the grid.
     * When adding, the new day copies the previous day's text and value; the first day ever gets
     * "?" with "0", or "" for comments.
     */
    private void appendDay(boolean append, Table daysTable, ScrollPane daysPane, OrderedMap<Tag.BRUDER_PARAMETER, Array<Label>> itemLabels, OrderedMap<Tag.BRUDER_PARAMETER, Array<ValueHolder>> itemValues) {
        for(Tag.BRUDER_PARAMETER type:Tag.BRUDER_PARAMETER.values()) {
            if (append) {
                // Empty list: the placeholder day stores "0" for numbers, which the save check
                // rejects until it is edited.
                if (itemLabels.get(type).size==0) {
                    itemLabels.get(type).add(ui.getCenteredLabel("?","small",Tag.COLOR_BLACK));
                    if (type== Tag.BRUDER_PARAMETER.COMMENT) {
                        itemValues.get(type).add(new ValueHolder(""));
                    } else {
                        itemValues.get(type).add(new ValueHolder("0"));
                    }
                } else {
                    // Example: with days at 37 and 36 degrees, adding gives a third day at 36, and
                    // the comment column copies the last comment as a wrapped label.
                    if (type==Tag.BRUDER_PARAMETER.COMMENT) {
                        itemLabels.get(type).add(ui.getWrappedLabel(itemLabels.get(type).get(itemLabels.get(type).size-1).getText().toString(),"small",Tag.COLOR_BLACK));
                    } else {
                        itemLabels.get(type).add(ui.getCenteredLabel(itemLabels.get(type).get(itemLabels.get(type).size - 1).getText().toString(), "small", Tag.COLOR_BLACK));
                    }
                    // A new holder is made with the copied value, so editing the new day does not
                    // change the previous one.
                    itemValues.get(type).add(new ValueHolder(itemValues.get(type).get(itemValues.get(type).size-1).getValue()));
                }
            } else {
                // Removal takes the last entry of each list, keeping labels and values aligned;
                // with one day, minus removes it and the check below adds a fresh placeholder day.
                itemLabels.get(type).removeIndex(itemLabels.get(type).size-1);
                itemValues.get(type).removeIndex(itemValues.get(type).size-1);
            }
        }
        // Always keep at least one day
        if (itemLabels.get(Tag.BRUDER_PARAMETER.TEMPERATURE).size==0) { appendDay(true,daysTable,daysPane,itemLabels,itemValues);}
        // Listeners are rebuilt before the redraw, so the grid shows labels that already carry
        // their handlers.
        updateListeners(itemLabels,itemValues);
        redrawDaysList(daysTable,daysPane,itemLabels);
        daysPane.layout();
        // Packing after layout resizes the grid to its new row count.
        daysTable.pack();
    }

    @Override
    public void show() {
        // The shared stage becomes the input target and is cleared, so this screen starts from
        // only the brooder list.
        Gdx.input.setInputProcessor(stage);
        // Clearing also drops dialogs another screen may have left on the shared stage.
        stage.clear();
        showMainMenu();
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(1,1,1,1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Delta is capped at 1/30 s, so after a long pause, such as 0.5 s, actions advance by only
        // about 0.033 s in one frame.
        stage.act(Math.min(delta,1/30f));
        stage.draw();
    }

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

    @Override
    public void dispose() {

    }
}
