/*
 * Runs the egg and feed counter screen as a chain of dialogs on one shared stage: a family list
 * with type tabs, a form to add or edit a family, a per-day entry form, and statistics views with
 * a bar diagram. To move between views, the code hides the current dialog and builds the next one
 * from scratch, so a view carries nothing from one visit to the next except what the logic object
 * stores. The list picks a family through logic.loadFamily, and the day and info views read it
 * back with logic.getActiveFamily, so that call order must hold. Pickers write into ValueHolder
 * and Label pairs owned by the calling form, and the day form saves only the fields whose title
 * label has been marked with an asterisk.
 */
package ru.calrinor.eggscounter.gui.Screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.OrderedMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import ru.calrinor.eggscounter.DateUtils;
import ru.calrinor.eggscounter.DiagramItem;
import ru.calrinor.eggscounter.EggsCounterLogic;
import ru.calrinor.eggscounter.Family;
import ru.calrinor.eggscounter.Tag;
import ru.calrinor.eggscounter.ValueHolder;
import ru.calrinor.eggscounter.gui.EggsCounterApp;
import ru.calrinor.eggscounter.gui.LabelGroup;
import ru.calrinor.eggscounter.gui.MyDialog;
import ru.calrinor.eggscounter.gui.SkinManager;
import ru.calrinor.eggscounter.gui.localemanager.EggsLocaleManager;

/**
 * Only show and render do work among the Screen lifecycle methods; the rest are empty. Every
 * dialog reads stage width and height once, while it is being built, so sizes do not follow a
 * later resize until that dialog is rebuilt.
 */
public class CounterScreen implements Screen {
    private final EggsCounterApp app;
    private final EggsCounterLogic logic;
    private final EggsLocaleManager locales;
    /**
     * ui, skin, pad, minBarHeight and dateUtils are copied from the app once, in the constructor,
     * and every dialog builder below reads them. pad is the spacing unit for almost every layout
     * value, for example pad/2 between list items and pad*6 as the margin for wrapped comment
     * text.
     */
    private SkinManager ui;
    private Skin skin;
    private float pad;
    private float minBarHeight;
    /**
     * This is the app's main stage, taken from the app rather than created here. Every dialog is
     * shown on it, and show() and the diagram drill-down clear it.
     */
    final Stage stage;
    private DateUtils dateUtils;

    /**
     * Wires the shared services before anything else, because showFamilies at the end of the
     * constructor already needs ui, locales and stage. The list built here is built again in
     * show(), which clears the stage first.
     */
    public CounterScreen(EggsCounterApp game) {
        app = game;
        logic = app.logic;
        locales = app.locales;
        ui = app.ui;
        skin = ui.getSkin();
        pad = app.pad;
        minBarHeight = app.minBarHeight;

        stage = app.stageMain;

        dateUtils = app.dateUtils;

        showFamilies(-1);
    }

    /**
     * Builds a statistics dialog for one type index fmt, where -1 means every family. It sums eggs
     * and feed for today, the two previous days, the current month, the two months before it and
     * all time, and adds up boys and girls for families not marked deleted. Each total is one
     * logic call per family and period, so the work grows linearly with the family count.
     */
    private void showStat(final int fmt) {
        app.resolver.logEvent("MyContent", "Counter Stat");
        final MyDialog dialog = new MyDialog(locales.get("statistics").toUpperCase(), "", ui, stage);
        dialog.showBackButton(true);
        // The families dialog is not hidden when statistics opens, so hiding this dialog shows the
        // list again. event.stop keeps the click from reaching actors underneath.
        dialog.getBackButton().addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                dialog.hide();
                event.stop();
            }
        });
        Table content = new Table();
        Table buttons = new Table();
        // calculation
        ArrayList<Family> families = logic.getFamilies();
        ArrayList<Family> families_fmt = new ArrayList<>();
        // fmt is compared with the position of each family's type in FamilyType.values(). For
        // example, fmt 0 keeps only families whose type is the first enum constant. This keeps
        // logic's order, whereas showFamilies walks the list in reverse.
        for (int i = 0; i < families.size(); i++)
            if (fmt == -1 || fmt == Arrays.asList(Tag.FamilyType.values()).indexOf(families.get(i).getType()))
                families_fmt.add(families.get(i));
        // getNextDate(false, …) is the step the previous-day button uses, so prev and prev_prev
        // are the two days before now.
        long now = dateUtils.today();
        long prev = dateUtils.getNextDate(false, now);
        long prev_prev = dateUtils.getNextDate(false, prev);
        // now_month is the start of the current-month range, which is summed from it up to now.
        // The same value labels that row through getShortMonthString.
        long now_month = dateUtils.getFromPeriodDate(1, now);
        // The previous month is found by stepping one date back from now_month with
        // getNextDate(false, …) and passing the result to getFromPeriodDate(1, …). The month
        // before that is found the same way from prev_month.
        long prev_month = dateUtils.getFromPeriodDate(1, dateUtils.getNextDate(false, now_month));
        long prev_prev_month = dateUtils.getFromPeriodDate(1, dateUtils.getNextDate(false, prev_month));
        long today_eggs = 0;
        long prev_day_eggs = 0;
        long prev_prev_day_eggs = 0;
        long month_eggs = 0;
        long prev_month_eggs = 0;
        long prev_prev_month_eggs = 0;
        long all_eggs = 0;
        long today_feed = 0;
        long prev_day_feed = 0;
        long prev_prev_day_feed = 0;
        long month_feed = 0;
        long prev_month_feed = 0;
        long prev_prev_month_feed = 0;
        long all_feed = 0;
        int boys = 0;
        int girls = 0;
        // Each of the fourteen totals is a long added across families. Deleted families are
        // included here, unlike the parent counts further down.
        for (Family family : families_fmt)
        {
            // eggs
            today_eggs += logic.getTotalEggs(family.getFamilyID(), now, now);
            prev_day_eggs += logic.getTotalEggs(family.getFamilyID(), prev, prev);
            prev_prev_day_eggs += logic.getTotalEggs(family.getFamilyID(), prev_prev, prev_prev);
            month_eggs += logic.getTotalEggs(family.getFamilyID(), now_month, now);
            // Each earlier month ends at the day before the next month's start, for example the
            // day before now_month. Adjacent month ranges therefore do not share a day.
            prev_month_eggs += logic.getTotalEggs(family.getFamilyID(), prev_month, dateUtils.getNextDate(false, now_month));
            prev_prev_month_eggs += logic.getTotalEggs(family.getFamilyID(), prev_prev_month, dateUtils.getNextDate(false, prev_month));
            // The all-time row passes null as the start date and today as the end, calling
            // dateUtils.today() again rather than reusing now.
            all_eggs += logic.getTotalEggs(family.getFamilyID(), null, dateUtils.today());
            // feed
            today_feed += logic.getTotalFeed(family.getFamilyID(), now, now);
            prev_day_feed += logic.getTotalFeed(family.getFamilyID(), prev, prev);
            prev_prev_day_feed += logic.getTotalFeed(family.getFamilyID(), prev_prev, prev_prev);
            month_feed += logic.getTotalFeed(family.getFamilyID(), now_month, now);
            prev_month_feed += logic.getTotalFeed(family.getFamilyID(), prev_month, dateUtils.getNextDate(false, now_month));
            prev_prev_month_feed += logic.getTotalFeed(family.getFamilyID(), prev_prev_month, dateUtils.getNextDate(false, prev_month));
            all_feed += logic.getTotalFeed(family.getFamilyID(), null, dateUtils.today());
            // parents
            if (!family.isDeleted()) {
                // Only families not marked deleted add to the parent counts. The numbers summed
                // are the BOYS and GIRLS values that getLastParameterValue returns for each
                // family.
                boys += logic.getLastParameterValue(family.getFamilyID(), Tag.FamilyParameter.BOYS);
                girls += logic.getLastParameterValue(family.getFamilyID(), Tag.FamilyParameter.GIRLS);
            }
        }
        // create content
        Table table = new Table();
        Table table_parents = new Table();
        // The header is either the word for all or the bird name at index fmt. fmt must be -1 or a
        // valid index into FamilyType.values(), otherwise the array access throws.
        if (fmt == -1) content.add(ui.getLabel(locales.get("all"), "bmedium", Tag.COLOR_GREY)).row();
            else content.add(ui.getLabel(locales.getBirdName(Tag.FamilyType.values()[fmt]), "bmedium", Tag.COLOR_GREY)).row();
        content.add(table_parents).pad(pad).fillX().expandX().row();
        content.add(table).pad(pad).fillX().expandX().row();
        // create table parents
        table_parents.add(ui.getLabel(locales.get("boys")+": ", "small", Tag.COLOR_GREY));
        table_parents.add(ui.getLabel(""+boys, "bsmall", Tag.COLOR_GREY)).row();
        table_parents.add(ui.getLabel(locales.get("girls")+": ", "small", Tag.COLOR_GREY));
        table_parents.add(ui.getLabel(""+girls, "bsmall", Tag.COLOR_GREY)).row();

        // create table
        table.setBackground(skin.newDrawable(skin.getDrawable("filled_rectangle"), Tag.COLOR_WHITE));
        // The empty first cell lines the eggs and feed headers up over the second and third
        // columns. The first column holds the date or period label on every later row.
        table.add();
        table.add(ui.getLabel(locales.get("eggs"), "small", Tag.COLOR_GREY)).padTop(pad).uniform();
        table.add(ui.getLabel(locales.get("feed"), "small", Tag.COLOR_GREY)).padTop(pad).uniform().row();
        Image cursor = new Image(skin.newDrawable(skin.getDrawable("cursor"), Tag.COLOR_GREY));
        // A one-pixel-high cursor image spanning all three columns serves as a horizontal
        // separator between the day, month and all-time groups.
        table.add(cursor).pad(pad).fill().expandX().height(1).colspan(3).row();
        table.add(ui.getLabel(locales.getShortDateString(now), "small", Tag.COLOR_GREY)).padLeft(pad).right();
        table.add(ui.getLabel(Long.toString(today_eggs), "bsmall", Tag.COLOR_DARK));
        // Feed totals are cast to float and formatted by app.roundKG, while egg counts are printed
        // as plain long values.
        table.add(ui.getLabel(app.roundKG((float) today_feed), "bsmall", Tag.COLOR_DARK)).row();

        table.add(ui.getLabel(locales.getShortDateString(prev), "small", Tag.COLOR_GREY)).padLeft(pad).right();
        table.add(ui.getLabel(Long.toString(prev_day_eggs), "bsmall", Tag.COLOR_DARK));
        table.add(ui.getLabel(app.roundKG((float) prev_day_feed), "bsmall", Tag.COLOR_DARK)).row();

        table.add(ui.getLabel(locales.getShortDateString(prev_prev), "small", Tag.COLOR_GREY)).padLeft(pad).right();
        table.add(ui.getLabel(Long.toString(prev_prev_day_eggs), "bsmall", Tag.COLOR_DARK));
        table.add(ui.getLabel(app.roundKG((float) prev_prev_day_feed), "bsmall", Tag.COLOR_DARK)).row();

        cursor = new Image(skin.newDrawable(skin.getDrawable("cursor"), Tag.COLOR_GREY));
        table.add(cursor).pad(pad).fill().expandX().height(1).colspan(3).row();

        table.add(ui.getLabel(locales.getShortMonthString(now_month), "small", Tag.COLOR_GREY)).padLeft(pad).right();
        table.add(ui.getLabel(Long.toString(month_eggs), "bsmall", Tag.COLOR_DARK));
        table.add(ui.getLabel(app.roundKG((float) month_feed), "bsmall", Tag.COLOR_DARK)).row();

        table.add(ui.getLabel(locales.getShortMonthString(prev_month), "small", Tag.COLOR_GREY)).padLeft(pad).right();
        table.add(ui.getLabel(Long.toString(prev_month_eggs), "bsmall", Tag.COLOR_DARK));
        table.add(ui.getLabel(app.roundKG((float) prev_month_feed), "bsmall", Tag.COLOR_DARK)).row();

        table.add(ui.getLabel(locales.getShortMonthString(prev_prev_month), "small", Tag.COLOR_GREY)).padLeft(pad).right();
        table.add(ui.getLabel(Long.toString(prev_prev_month_eggs), "bsmall", Tag.COLOR_DARK));
        table.add(ui.getLabel(app.roundKG((float) prev_prev_month_feed), "bsmall", Tag.COLOR_DARK)).row();

        cursor = new Image(skin.newDrawable(skin.getDrawable("cursor"), Tag.COLOR_GREY));
        table.add(cursor).pad(pad).fill().expandX().height(1).colspan(3).row();

        // The all-time row is the only one with bottom padding, which closes the white background
        // of the table below its last line.
        table.add(ui.getLabel(locales.get("allTime"), "small", Tag.COLOR_GREY)).padLeft(pad).padBottom(pad).right();
        table.add(ui.getLabel(Long.toString(all_eggs), "bsmall", Tag.COLOR_DARK)).padBottom(pad);
        table.add(ui.getLabel(app.roundKG((float) all_feed), "bsmall", Tag.COLOR_DARK)).padBottom(pad).row();

        // init
        dialog.setContent(content);
        dialog.setButtons(buttons);
        dialog.show();
    }

    // show Families list by format
    private void showFamilies(final int fmt) {
        // These two app calls run every time the list is rebuilt: on a tab switch, after
        // reordering, after saving or deleting a family, and on return from a day view.
        app.turnForAds();
        app.updatePurchases();
        final MyDialog dialog = new MyDialog(locales.get("selectFamilyMessage").toUpperCase(), "", ui, stage);
        dialog.showBackButton(true);
        // Back from the list leaves this screen for the main menu rather than going to another
        // dialog.
        dialog.getBackButton().addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                app.showMainMenuScreen();
                dialog.hide();
            }
        });
        Table content = new Table();
        Table buttons = new Table();
        // top tabs by types of animals and birds
        Table tabs = new Table();
        float tab_header_height = 0;
        // The loop starts at -1 to build the tab for all types, which uses the OTHER drawable.
        // After it comes one tab per FamilyType constant, so there are values().length + 1 tabs.
        for (int i = -1; i < Tag.FamilyType.values().length; i++) {
            Table table = new Table();
            table.setTouchable(Touchable.enabled);
            // The loop index is copied into a final local so the anonymous listener can capture
            // the tab's type index.
            final int selectType = i;
            table.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Picking a tab throws away the whole dialog and rebuilds it with the new fmt,
                    // including the tab strip and the scroll offset.
                    dialog.hide();
                    showFamilies(selectType);
                }
            });
            String title;
            Image image;
            if (i == -1){
                title = locales.get("all");
                image = new Image(skin.getDrawable("OTHER"));
            }
            else {
                // The skin must hold a drawable named exactly like each enum constant, because the
                // constant's name() is the lookup key.
                image = new Image(skin.getDrawable(Tag.FamilyType.values()[i].name()));
                title = locales.getBirdName(Tag.FamilyType.values()[i]);
            }
            // Tabs other than the selected one are drawn at 60 percent alpha so the selected tab
            // stands out.
            if (i != fmt) image.setColor(1,1,1,0.6f);
            table.add(image).width(stage.getHeight()/8).height(stage.getHeight()/8).row();
            Label labelWrap = ui.getWrappedLabel(title, "small", Tag.COLOR_GREY);
            labelWrap.setAlignment(Align.center);
            table.add(labelWrap).width(stage.getWidth()/3.6f).row();
            Table back = new Table();
            // Only the selected tab gets a filled strip. The others still add an empty table with
            // the same height, one two-hundredth of the stage height, so every tab lines up.
            if (fmt == i) back.setBackground(skin.newDrawable(skin.getDrawable("hscroll"), Tag.COLOR_ACTION));
            table.add(back).height(stage.getHeight()/200f).fill().expand().row();
            // The tab is packed here so its height is known now. The tallest tab sets
            // tab_header_height, which later becomes the height of the tab scroll pane.
            table.pack();
            if (table.getHeight() > tab_header_height) tab_header_height = table.getHeight();
            // Each tab is stage width / 3.6 wide, so about three and a half tabs fit across the
            // screen before scrolling.
            tabs.add(table).width(stage.getWidth()/3.6f).fillX();
        }
        final ScrollPane tabscroll = new ScrollPane(tabs, skin);
        // The first argument leaves horizontal scrolling enabled and the second disables vertical
        // scrolling, because the tab strip is a single row.
        tabscroll.setScrollingDisabled(false, true);
        // validate lays out the pane so its scroll limits are known before setScrollX is called
        // below.
        tabscroll.validate();
        // Only type indexes above zero scroll. The all tab (-1) and the first type (0) keep the
        // strip at its start.
        if (fmt>0) {
            // Offset is fmt times stage width / 3.2. For example, a 720 px stage with fmt 2 asks
            // for 450 px, which setScrollX clamps to the pane's maximum. updateVisualScroll then
            // jumps there without animation.
            tabscroll.setScrollX(fmt * stage.getWidth() / 3.2f);
            tabscroll.updateVisualScroll();
        }

        // family list
        Table list = new Table();
        // The list pane keeps its scrollbars visible, and the list table gets inner padding of one
        // pad unit.
        list.pad(pad);
        final ScrollPane listscroll = new ScrollPane(list, skin);
        listscroll.setFadeScrollBars(false);
        ArrayList<Family> families = logic.getFamilies();
        ArrayList<Family> families_fmt = new ArrayList<>();
        // The loop walks the families from the end, so the last family in logic's list is shown
        // first.
        for (int i = families.size()-1; i > -1; i--)
            if (fmt == -1 || fmt == Arrays.asList(Tag.FamilyType.values()).indexOf(families.get(i).getType()))
                families_fmt.add(families.get(i));
        Iterator<Family> iterator = families_fmt.iterator();
        // families_fmt still holds deleted families. A type whose families are all deleted
        // therefore shows neither rows nor the empty-list message, yet it still gets the
        // statistics button.
        if (families_fmt.size()>0) {
            // active_families counts the non-deleted families met so far in display order. The
            // first shown row sees a count of 1 and gets no up button, and every later row sees 2
            // or more and gets one.
            int active_families = 0;
            while (iterator.hasNext()) {
                final Family family = iterator.next();
                if (!family.isDeleted()) active_families++;
                Label title = ui.getLabel(family.getTitle(), "bsmall", Tag.COLOR_DARK);
                title.setWrap(true);
                TextButton btnInfo = ui.getRoundButton("", "small", Tag.COLOR_WHITE, Tag.COLOR_ACTION, Tag.COLOR_DARK);
                // clearChildren removes the text label from the round button so it holds only the
                // information icon. The icon is sized to 70 percent of the button's height.
                btnInfo.clearChildren();
                btnInfo.add(ui.getImage("information")).width(Value.percentHeight(0.7f, btnInfo)).height(Value.percentHeight(0.7f, btnInfo));
                btnInfo.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        dialog.hide();
                        showEditFamily(family);
                        event.stop();
                    }
                });
                TextButton btnUp = ui.getRoundButton("", "small", Tag.COLOR_WHITE, Tag.COLOR_DARK, Tag.COLOR_ACTION);
                btnUp.clearChildren();
                // The up icon is sized from btnInfo's height rather than btnUp's. Both buttons are
                // set to minBarHeight squares below, so the two icons match.
                btnUp.add(ui.getImage("up")).width(Value.percentHeight(0.7f, btnInfo)).height(Value.percentHeight(0.7f, btnInfo));
                btnUp.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        dialog.hide();
                        // The list is rebuilt with the same fmt after the move, so the reordered
                        // rows appear on the tab the user was on.
                        logic.moveFamilyUp(family);
                        showFamilies(fmt);
                    }
                });
                Table table_btn = new Table();
                table_btn.add(btnInfo).size(minBarHeight).row();
                if (active_families>1) table_btn.add(btnUp).size(minBarHeight).padTop(pad).row();

                Table btn = new Table();
                btn.setBackground(skin.newDrawable(skin.getDrawable("filled_rectangle"), Tag.COLOR_WHITE));
                Table btnLeft = new Table();
                btnLeft.setTouchable(Touchable.enabled);
                // Tapping the left part of a row opens that family's day view for today.
                // loadFamily must come before showFamilyDay, because showFamilyDay reads the
                // family back through logic.getActiveFamily.
                btnLeft.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        logic.loadFamily(family);
                        dialog.hide();
                        showFamilyDay(dateUtils.today(), false);
                        event.stop();
                    }
                });
                btnLeft.add(title).left().fill().expand().row();
                btnLeft.add(ui.getLabel(locales.get("age")+": "+locales.getAgeString(family.getBirth()), "small", Tag.COLOR_GREY)).fill().expand();
                btn.add(btnLeft).padLeft(pad).fill().expand();
                btn.add(table_btn).pad(pad);
                btnLeft.row();
                // Rows are built for deleted families too, but only rows for families not marked
                // deleted are added to the list.
                if (!family.isDeleted()) list.add(btn).minHeight(minBarHeight).fill().expandX().padBottom(pad).row();
            }
        } else list.add(ui.getLabel(locales.get("familyListEmpty"), "medium", Tag.COLOR_GREY)).row();
        // This empty cell expands to take the leftover height, so the rows stay at the top of the
        // pane.
        list.add().fill().expand();
        // button for adding a new family
        TextButton add = ui.getRoundButton(locales.get("add").toUpperCase(), "medium", Tag.COLOR_WHITE, Tag.COLOR_ACTION, Tag.COLOR_DARK);
        add.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                int activeCount = 0;
                // The count covers every non-deleted family across all types, not just the current
                // tab.
                for (int i=0; i<logic.getFamilies().size(); i++) if (!logic.getFamilies().get(i).isDeleted()) activeCount++;
                // Adding opens the form on iOS, on the full version, or when there is no active
                // family yet. Otherwise the purchase menu is shown and the blocked attempt is
                // logged, which on other platforms limits the free version to one active family.
                if (app.resolver.isIOS() || logic.isFullVersion() || activeCount < 1) {
                    showEditFamily(null);
                    dialog.hide();
                }
                else {
                    app.showPurchaseMenu(stage);
                    app.resolver.logEvent("MyContent", "Counter Add blocked");
                }
            }
        });
        // init
        content.add(tabscroll).width(stage.getWidth()).height(tab_header_height).padTop(pad).row();
        // The statistics button appears only when the tab has at least one family. Otherwise an
        // empty expanding cell takes its place, so the add button stays in the right half.
        if (families_fmt.size() > 0) {
            TextButton btnStat = ui.getRoundButton(locales.get("statistics").toUpperCase(), "medium", Tag.COLOR_WHITE, Tag.COLOR_DARK, Tag.COLOR_ACTION);
            btnStat.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // The list dialog stays open under the statistics dialog, which is why
                    // showStat's back button only hides itself.
                    showStat(fmt);
                }
            });
            buttons.add(btnStat).fill().expandX();
        } else buttons.add().fill().expand();
        buttons.add(add).padLeft(pad).fill().expand();
        content.add(listscroll).width(stage.getWidth()).fill().expand().top();
        dialog.setContent(content);
        dialog.setButtons(buttons);
        dialog.show();
    }

    // dialog window with fields for input or editing family data
    private void showEditFamily(final Family family) {
        // The title is left empty here and set further down to either the add or the edit heading,
        // once it is known whether a family was passed in.
        final MyDialog dialog = new MyDialog("", "", ui, stage);
        dialog.showBackButton(true);
        dialog.getBackButton().addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Back from the form always returns to the list of all types, whichever tab the
                // form was opened from.
                dialog.hide();
                showFamilies(-1);
            }
        });
        Table content = new Table();
        Table buttons = new Table();

        // The left column is as wide as the widest of the four titles in the medium style. All
        // four rows share this width, so their values start at the same x.
        float leftlabel_width = ui.getLabelMaxWidth("medium", locales.get("familyTitle"), locales.get("familyType"), locales.get("familyBirth"), locales.get("familyFeedNormPerDay"));
        // family Title
        final Label labelTitle = ui.getLabel("", "medium", Tag.COLOR_DARK);
        // Each field pairs a display Label with a ValueHolder that Save parses. The title holder
        // starts as an empty string, so in add mode Save reports an error until a title is
        // entered, even though the label shows the prompt text.
        final ValueHolder valueTitle = new ValueHolder("");
        Table itemTitle = getItemTable(ui.getLabel(locales.get("familyTitle"), "medium", Tag.COLOR_GREY),
                labelTitle, null, leftlabel_width);
        itemTitle.setTouchable(Touchable.enabled);
        itemTitle.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The mainLabel argument is null here, so this form shows no change markers; its
                // Save writes every field each time.
                app.showEditText(labelTitle, valueTitle, locales.get("familyTitleMessage"), null, stage);
            }
        });
        // family Type
        final Label labelType = ui.getLabel("", "medium", Tag.COLOR_DARK);
        // The type is held as the enum's ordinal written as a string, and Save turns it back with
        // FamilyType.values()[…].
        final ValueHolder valueType = new ValueHolder();
        Table itemType = getItemTable(ui.getLabel(locales.get("familyType"), "medium", Tag.COLOR_GREY),
                labelType, null, leftlabel_width);
        itemType.setTouchable(Touchable.enabled);
        itemType.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showSelectType(labelType, valueType);
            }
        });
        // family Birth
        final Label labelBirth = ui.getLabel("", "medium", Tag.COLOR_DARK);
        // The birth date is held as the date's long value written as a string, and Save parses it
        // back with Long.valueOf.
        final ValueHolder valueBirth = new ValueHolder();
        Table itemBirth = getItemTable(ui.getLabel(locales.get("familyBirth"), "medium", Tag.COLOR_GREY),
                labelBirth, null, leftlabel_width);
        itemBirth.setTouchable(Touchable.enabled);
        itemBirth.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                app.showSimpleDatePickerDialog(false, locales.get("familyBirth"), locales.get("familyBirthMessage"), valueBirth, labelBirth, null, stage);
            }
        });
        // family Feed Norm Per Day
        final Label labelFeedNormPerDay = ui.getLabel("", "medium", Tag.COLOR_DARK);
        final ValueHolder valueFeedNormPerDay = new ValueHolder();
        Table itemFeedNormPerDay = getItemTable(ui.getLabel(locales.get("familyFeedNormPerDay"), "medium", Tag.COLOR_GREY),
                labelFeedNormPerDay, null, leftlabel_width);
        itemFeedNormPerDay.setTouchable(Touchable.enabled);
        itemFeedNormPerDay.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                app.showNumberPickerDialog(true, locales.get("familyFeedNormPerDay"), locales.get("familyFeedNormPerDayMessage"), valueFeedNormPerDay, labelFeedNormPerDay, null, stage, null);
            }
        });

        // add all to content
        content.add(itemTitle).padTop(pad).padLeft(pad).padRight(pad).padBottom(pad).minHeight(stage.getHeight()/10).fillX().expandX().row();
        content.add(itemType).padLeft(pad).padRight(pad).padBottom(pad).minHeight(stage.getHeight()/10).fillX().expandX().row();
        content.add(itemBirth).padLeft(pad).padRight(pad).padBottom(pad).minHeight(stage.getHeight()/10).fillX().expandX().row();
        content.add(itemFeedNormPerDay).padLeft(pad).padRight(pad).padBottom(pad).minHeight(stage.getHeight()/10).fillX().expandX().row();

        // create buttons for navigation
        TextButton btnSave = ui.getRoundButton(locales.get("save"), "medium", Tag.COLOR_WHITE, Tag.COLOR_ACTION, Tag.COLOR_DARK);
        btnSave.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                String error = null;
                // The only check is that the title is not empty, and the error message reuses the
                // title prompt text.
                if (valueTitle.getValue().equals("")) error = locales.get("familyTitleMessage");
                if (error != null) app.showSimpleDialog(locales.get("error"), error, stage);
                else {
                    // A new Family is filled from the holders every time, for both adding and
                    // editing. This relies on the holders being pre-filled in the branch below
                    // before the dialog is shown.
                    Family newFamily = new Family();
                    newFamily.setTitle(valueTitle.getValue());
                    newFamily.setType(Tag.FamilyType.values()[Integer.valueOf(valueType.getValue())]);
                    newFamily.setBirth(Long.valueOf(valueBirth.getValue()));
                    newFamily.setFeedNormPerDay(Integer.valueOf(valueFeedNormPerDay.getValue()));
                    // The same call is made when adding, with family null, and when editing, with
                    // the family being changed.
                    logic.updateFamily(family, newFamily);
                    dialog.hide();
                    showFamilies(-1);
                }
            }
        });
        // The delete button is only placed in edit mode, so family is not null when its listener
        // runs.
        TextButton btnDelete = ui.getRoundButton(locales.get("delete"), "medium", Tag.COLOR_WHITE, Tag.COLOR_DARK, Tag.COLOR_LIGHT);
        btnDelete.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showDeleteConfirmDialog(dialog, family);
                event.stop();
            }
        });
        // In edit mode, each holder gets the stored value and each label gets the formatted text,
        // so pressing Save without changes writes the same values back.
        if (family != null) {
            dialog.setTitles(locales.get("editFamily").toUpperCase(), "");
            valueTitle.setValue(family.getTitle()); labelTitle.setText(family.getTitle());
            // The stored type is turned into its index with indexOf, matching the ordinal string
            // that Save and showSelectType use.
            valueType.setValue(""+ Arrays.asList(Tag.FamilyType.values()).indexOf(family.getType())); labelType.setText(locales.getBirdName(family.getType()));
            valueBirth.setValue(String.valueOf(family.getBirth())); labelBirth.setText(locales.getDateString(family.getBirth()));
            valueFeedNormPerDay.setValue(""+family.getFeedNormPerDay()); labelFeedNormPerDay.setText(""+family.getFeedNormPerDay());
            buttons.add(btnDelete).fill().expand();
            buttons.add(btnSave).fill().expand().padLeft(pad);
        } else {
            dialog.setTitles(locales.get("addFamily").toUpperCase(), "");
            labelTitle.setText(locales.get("familyTitleMessage"));
            // New families start as CHICKEN, with today as the birth date and a daily feed norm of
            // 0.
            valueType.setValue(""+ Tag.FamilyType.CHICKEN.ordinal()); labelType.setText(locales.getBirdName(Tag.FamilyType.values()[0]));
            valueBirth.setValue(String.valueOf(dateUtils.today())); labelBirth.setText(locales.getDateString(dateUtils.today()));
            valueFeedNormPerDay.setValue("0"); labelFeedNormPerDay.setText("0");
            // The empty cell keeps Save in the right half, where the delete button sits in edit
            // mode.
            buttons.add().fill().expand();
            buttons.add(btnSave).fill().expand().padLeft(pad);
        }

        // show comment list if comments exists
        if (family != null) {
            // Day comments are read only in edit mode. When the map is empty, neither the heading
            // nor the scroll pane is added.
            final OrderedMap<Long, String> comments = logic.getDayComments(family.getFamilyID());
            if (comments.size > 0){
                Table table = new Table();
                ScrollPane scrollPane = new ScrollPane(table, skin);
                scrollPane.setFadeScrollBars(false);
                content.add(ui.getLabel(locales.get("comments") + ":", "bmedium", Tag.COLOR_GREY)).expandX().left().padLeft(pad*2).row();
                content.add(scrollPane).fill().expand();
                // Keys are read from the last to the first in the map's insertion order, and each
                // comment is followed by its date on the right.
                for (int i=comments.orderedKeys().size-1; i>=0; i--) {
                    Long key = comments.orderedKeys().get(i);
                    Label label = ui.getLabel(comments.get(key), "small", Tag.COLOR_BLACK);
                    label.setWrap(true);
                    // Comment text wraps at stage width minus six pad units, which leaves room for
                    // the left padding and the scroll pane margins.
                    table.add(label).width(stage.getWidth()-pad*6).padLeft(pad*2).expandX().left().row();
                    table.add(ui.getLabel(locales.getDateString(key), "small", Tag.COLOR_GREY)).expandX().right().padRight(pad*2).row();
                }
                table.add().fill().expand();
            }

        }

        dialog.setContent(content);
        dialog.setButtons(buttons);
        dialog.show();
    }

    // returns a table that is one row of data configuration
    private Table getItemTable(Label label, Label value, String readonly, float labelwidth){
        // Builds one white settings row: a fixed-width title label followed by the value. When
        // readonly is not null, the value is followed by a second label in the value's style.
        // Every caller in this class passes null.
        Table table = new Table();
        table.setBackground(skin.newDrawable(skin.getDrawable("filled_rectangle"), Tag.COLOR_WHITE));
        table.add(label).width(labelwidth).padLeft(pad);
        if (readonly!=null) {
            table.add(value).padLeft(pad);
            table.add(new Label(readonly, value.getStyle())).padLeft(pad).left().expand();
        } else {
            value.setEllipsis(true);
            // The value width is whatever is left of the stage after the title column and five pad
            // units. For example, a 720 px stage, a 200 px title and a 10 px pad give 720 - 200 -
            // 50 = 470 px. Longer text is cut with an ellipsis.
            table.add(value).padLeft(pad).width(stage.getWidth() - pad - pad - labelwidth - pad - pad - pad).left().expand();
        }
        return table;
    }

    // returns a table that is one row of data configuration with full text (wrapped)
    private Table getItemFullTextTable(Label label, Label value, String readonly, float labelwidth){
        // Same layout as getItemTable, except that the value label wraps onto more lines instead
        // of being cut. The day form uses it for comments.
        Table table = new Table();
        table.setBackground(skin.newDrawable(skin.getDrawable("filled_rectangle"), Tag.COLOR_WHITE));
        table.add(label).width(labelwidth).padLeft(pad);
        if (readonly!=null) {
            table.add(value).padLeft(pad);
            table.add(new Label(readonly, value.getStyle())).padLeft(pad).left().expand();
        } else {
            value.setWrap(true);
            table.add(value).padLeft(pad).width(stage.getWidth() - pad - pad - labelwidth - pad - pad - pad).left().expand();
        }
        return table;
    }

    // returns a table that is two row of data configuration
    private Table getItemTwoLinesTable(Label label1, Label value1, Label label2, Label value2, float labelwidth){
        Table table = new Table();
        table.setBackground(skin.newDrawable(skin.getDrawable("filled_rectangle"), Tag.COLOR_WHITE));
        table.add(label1).width(labelwidth).padLeft(pad);
        value1.setEllipsis(true);
        table.add(value1).padLeft(pad).width(stage.getWidth() - pad - pad - labelwidth - pad - pad - pad).left().expand();
        table.row();
        table.add(label2).width(labelwidth).padLeft(pad);
        value1.setEllipsis(true);
        table.add(value2).padLeft(pad).width(stage.getWidth() - pad - pad - labelwidth - pad - pad - pad).left().expand();
        return table;
    }

    // select type for new family
    private void showSelectType(final Label labelType, final ValueHolder valueType) {
        // Lists every FamilyType with its icon. A tap writes the chosen ordinal into valueType and
        // the bird name into labelType, then hides this dialog, and the edit form underneath shows
        // the new choice.
        final MyDialog dialog = new MyDialog(locales.get("familyTypeMessage").toUpperCase(), "", ui, stage);
        dialog.showBackButton(true);
        dialog.getBackButton().addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                dialog.hide();
                // Backing out also hides the on-screen keyboard, in case an earlier text field
                // left it open.
                Gdx.input.setOnscreenKeyboardVisible(false);
            }
        });
        // create scroll window
        Table typelistWindow = new Table();
        ScrollPane scroll = new ScrollPane(typelistWindow, skin);
        scroll.setFadeScrollBars(false);

        Iterator<Tag.FamilyType> types = Arrays.asList(Tag.FamilyType.values()).iterator();
        while (types.hasNext()) {
            final Tag.FamilyType itemType = types.next();
            Table table = new Table();
            table.setBackground(skin.newDrawable(skin.getDrawable("filled_rectangle"), Tag.COLOR_WHITE));
            table.add(new Image(skin.getDrawable(itemType.name()))).width(stage.getHeight()/12).height(stage.getHeight()/12).pad(pad/2);
            table.add(ui.getLabel(locales.getBirdName(itemType).toUpperCase(), "medium", Tag.COLOR_BLACK)).expand().left();
            table.setTouchable(Touchable.enabled);
            table.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // The value is written as the ordinal string, the same format showEditFamily's
                    // Save expects.
                    valueType.setValue(""+itemType.ordinal());
                    labelType.setText(locales.getBirdName(itemType));
                    dialog.hide();
                    event.stop();
                }
            });
            typelistWindow.add(table).padLeft(pad/2).padRight(pad/2).padTop(pad/2).minHeight(stage.getHeight()/12).fill().expand().row();
        }

        // init
        Table table = new Table();
        table.add(scroll).fill().expand();
        dialog.setContent(table);
        dialog.show();
    }

    // dialog window for input numberic values
    private void showNumberPickerDialog(final boolean isDecimal, final String title, final String message, final ValueHolder value, final Label label, final Label mainLabel) {
        // A keypad dialog that edits a local display label. Only OK copies the text into the
        // caller's label and holder; backing out leaves them as they were.
        final MyDialog dialog = new MyDialog(title.toUpperCase(), "", ui, stage);
        dialog.showBackButton(true);
        dialog.getBackButton().addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                dialog.hide();
                event.stop();
            }
        });

        // init components
        Table content = new Table();
        Table buttons = new Table();
        final Label labelValue = ui.getLabel("0", "blarge", Tag.COLOR_BLACK);
        // The display starts from the caller's current value, or from "0" when the holder is null.
        if (value.getValue() != null) labelValue.setText(value.getValue());
        // value display
        Table labelTable = new Table();
        labelTable.setBackground(skin.newDrawable(skin.getDrawable("rectangle"), Tag.COLOR_DARK));
        labelTable.add(labelValue).center();
        // create for numbers
        Table numPad = new Table();
        Label labelMsg = ui.getLabel(message, "medium", Tag.COLOR_GREY);
        labelMsg.setWrap(true); labelMsg.setAlignment(Align.center);
        numPad.add(labelTable).colspan(3).fill().expandX().row();
        numPad.add(labelMsg).pad(pad).width(stage.getWidth()*3/4).colspan(3).row();
        // Keys 1 to 9 fill three rows of three. The bottom row is the decimal point (an empty cell
        // when isDecimal is false), then 0, then backspace.
        for (int i=1; i<=9; i++) {
            numPad.add(getNumberPad(i, labelValue, labelTable)).pad(pad/2).fill().expand();
            if (i%3==0) numPad.row();
        }
        if (isDecimal)
            numPad.add(getNumberPad(-1, labelValue, labelTable)).pad(pad/2).fill().expand();
        else numPad.add().pad(pad/2).fill().expand();
        numPad.add(getNumberPad(0, labelValue, labelTable)).pad(pad/2).fill().expand();
        numPad.add(getNumberPad(-2, labelValue, labelTable)).pad(pad/2).fill().expand();
        content.add(numPad).width(stage.getWidth()*3/4).height(stage.getHeight()*4/6);

        // create buttons
        final TextButton btnCreate = ui.getRoundButton(locales.get("ok"), "medium", Tag.COLOR_WHITE, Tag.COLOR_ACTION, Tag.COLOR_DARK);
        btnCreate.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The value is stored exactly as shown. For example, "12.5" on the display becomes
                // the string "12.5" in the holder.
                label.setText(labelValue.getText().toString());
                value.setValue(labelValue.getText().toString());
                // The asterisk marks the field as changed for the day form's Save. The contains
                // check stops a second asterisk from being added on a repeated edit.
                if (mainLabel != null) if (!mainLabel.getText().toString().contains("*")) mainLabel.setText(mainLabel.getText()+"*");
                dialog.hide();
                event.stop();
            }
        });

        // button layout
        buttons.add().width(stage.getWidth()*3/5);
        // The fixed-width empty cell before OK takes three fifths of the stage width and pushes OK
        // to the right.
        buttons.add(btnCreate).fill().expand();

        // init dialog
        dialog.setContent(content);
        dialog.setButtons(buttons);
        dialog.show();
    }

    // number pad key: 0..9 digits, -1 decimal point, -2 backspace
    private TextButton getNumberPad(final int i, final Label labelValue, final Table table) {
        // The key's caption comes from i: the digit itself for 0 to 9, "." for -1 and "<" for -2.
        TextButton button = ui.getRoundButton("", "medium", Tag.COLOR_BLACK, Tag.COLOR_WHITE, Tag.COLOR_DARK);
        if (i>=0) button.setText(""+i);
        else if (i==-1) button.setText(".");
        else if (i==-2) button.setText("<");
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Backspace removes the last character, and a display emptied this way goes back
                // to "0". For example, "7" becomes "0".
                if (i==-2 && labelValue.getText().length != 0) {
                    labelValue.setText(labelValue.getText().deleteCharAt(labelValue.getText().length - 1));
                    if (labelValue.getText().toString().isEmpty()) labelValue.setText("0");
                }
                // Text is limited to nine characters, checked before a digit or point is added.
                // Backspace also reaches this block, where it only triggers the invalidate calls.
                if (labelValue.getText().length<9) {
                    if (i>=0) {
                        // A lone "0" is cleared before a digit is added, so "0" followed by 5
                        // gives "5", while "0." followed by 5 gives "0.5".
                        if (labelValue.getText().toString().equals("0")) labelValue.getText().setLength(0);
                        // The point is added only once per value and only to non-empty text. For
                        // example, "12" becomes "12.", and a second press is ignored.
                        labelValue.setText(labelValue.getText().append(Integer.toString(i).charAt(0)).toString());
                    }
                    if (i==-1 && labelValue.getText().length != 0 && !labelValue.getText().toString().contains("."))
                        labelValue.setText(labelValue.getText().append(".").toString());
                    // Both the display table and the label are invalidated so the layout picks up
                    // the new text width.
                    table.invalidate();
                    labelValue.invalidate();
                }
            }
        });
        return button;
    }

    // delete confirm MyDialog
    private void showDeleteConfirmDialog(final MyDialog dialogToClose, final Object obj) {
        // Asks before deleting a family. It closes when the user clicks outside it, and the label
        // shows the family's title.
        final MyDialog dialog = new MyDialog(locales.get("delete")+"?","", ui, stage);
        dialog.set_close_on_click_out();

        Table content = new Table();
        Table buttons = new Table();

        Label label = ui.getLabel(((Family) obj).getTitle(), "medium", Tag.COLOR_DARK);

        content.add(label);

        TextButton btnDelete = ui.getRoundButton(locales.get("delete"), "medium", Tag.COLOR_WHITE, Tag.COLOR_ACTION, Tag.COLOR_BLACK);
        btnDelete.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Both this dialog and the edit form it came from are hidden before the list is
                // rebuilt.
                dialog.hide();
                dialogToClose.hide();
                if (obj.getClass().equals(Family.class)) {
                    ((Family) obj).setDeleted(true);
                    // The family is marked deleted and passed to updateFamily as both the old and
                    // the new value, instead of being removed. The list and showStat's parent
                    // counts skip deleted families, while showStat's egg and feed totals still
                    // include them.
                    logic.updateFamily(((Family) obj), ((Family) obj));
                    showFamilies(-1);
                }
                event.stop();
            }
        });
        TextButton btnCancel = ui.getRoundButton(locales.get("cancel"), "medium", Tag.COLOR_WHITE, Tag.COLOR_DARK, Tag.COLOR_ACTION);
        btnCancel.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                dialog.hide();
                event.stop();
            }
        });

        buttons.add(btnCancel).fill().expand();
        buttons.add(btnDelete).fill().expand().padLeft(pad);

        dialog.setContent(content);
        dialog.setButtons(buttons);
        dialog.show();
    }

    // dialog window for input Time
    private void showTimePickerDialog(final String title, final String message, final ValueHolder value, final Label label, final Label mainLabel, final long defaultTime) {
        // Picks a time of day in milliseconds. The outer + and - buttons step by one hour, and the
        // hold buttons step by one minute and repeat while held. OK stores the result, and the
        // undefined button clears it.
        final MyDialog dialog = new MyDialog(title.toUpperCase(), "", ui, stage);
        dialog.showBackButton(true);
        dialog.getBackButton().addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                dialog.hide();
                event.stop();
            }
        });

        // init components
        Table content = new Table();
        Table buttons = new Table();
        // time of day in milliseconds, wrapped into one day
        class MyTime {
            /**
             * A local holder class, because the listeners must capture a final reference while the
             * time itself keeps changing.
             */
            long value = 0;
            MyTime(long value) { this.value = value; }
            /**
             * Keeps the value within one day of milliseconds (0 to 86399999). Example: 23:30
             * (84600000) plus one hour gives 88200000, which wraps to 1800000 (00:30). 00:00
             * minus one hour gives -3600000, which is stored as 82800000 (23:00).
             */
            public void add(long value) {
                this.value += value;
                if (this.value>= 86400000L) this.value %= 86400000L;
                else if (this.value<0) this.value = (this.value % 86400000L) + 86400000L;
            }
        }
        // The start time is the stored millisecond string when there is one, otherwise defaultTime
        // from the caller.
        final MyTime time = value.getValue() != null ? new MyTime(Long.valueOf(value.getValue())) : new MyTime(defaultTime);
        final Label labelValue = ui.getLabel(dateUtils.getTimeString(time.value), "blarge", Tag.COLOR_GREY);
        final Label labelHours = ui.getLabel(dateUtils.getHours(time.value), "blarge", Tag.COLOR_GREY);
        final Label labelMinutes = ui.getLabel(dateUtils.getMinutes(time.value), "blarge", Tag.COLOR_GREY);
        // The hour buttons step by 3600000 ms and refresh only the full time label and the hours
        // label, since the minutes do not change.
        final TextButton btnPlus = ui.getRoundButton("+", "medium", Tag.COLOR_BLACK, Tag.COLOR_WHITE, Tag.COLOR_DARK);
        btnPlus.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                time.add(3600000L);
                labelValue.setText(dateUtils.getTimeString(time.value));
                labelHours.setText(dateUtils.getHours(time.value));
                event.stop();
            }
        });
        final TextButton btnMinus = ui.getRoundButton("-", "medium", Tag.COLOR_BLACK, Tag.COLOR_WHITE, Tag.COLOR_DARK);
        btnMinus.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                time.add(-3600000L);
                labelValue.setText(dateUtils.getTimeString(time.value));
                labelHours.setText(dateUtils.getHours(time.value));
                event.stop();
            }
        });
        // On touch down, one minute is added at once. A background thread then waits 400 ms and
        // posts another step every 50 ms while the button is held. For example, holding for one
        // second gives 1 + (1000 - 400) / 50 = 13 steps, which is 13 minutes.
        TextButton btnPlusHold = ui.getRoundButton("+", "medium", Tag.COLOR_BLACK, Tag.COLOR_WHITE, Tag.COLOR_DARK);
        btnPlusHold.addListener(new InputListener() {
            boolean isHold = false;
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                isHold = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        long t = System.currentTimeMillis();
                        while (System.currentTimeMillis() < t + 400) {}
                        while (isHold) {
                            t = System.currentTimeMillis();
                            while (System.currentTimeMillis() < t + 50) {}
                            // Steps are posted with postRunnable so the labels change on the
                            // rendering thread. isHold is checked again there so that steps
                            // already queued after release are dropped.
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    if (isHold) {
                                        time.add(60000L);
                                        labelValue.setText(dateUtils.getTimeString(time.value));
                                        labelHours.setText(dateUtils.getHours(time.value));
                                        labelMinutes.setText(dateUtils.getMinutes(time.value));
                                    }
                                }
                            });
                        }
                    }
                }).start();
                time.add(60000L);
                labelValue.setText(dateUtils.getTimeString(time.value));
                labelHours.setText(dateUtils.getHours(time.value));
                labelMinutes.setText(dateUtils.getMinutes(time.value));
                // Returning true claims the touch, which is what lets touchUp reach this listener
                // and clear isHold.
                return true;
            }
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                isHold = false;
            }
        });
        TextButton btnMinusHold = ui.getRoundButton("-", "medium", Tag.COLOR_BLACK, Tag.COLOR_WHITE, Tag.COLOR_DARK);
        // Mirror of the plus hold button, stepping back one minute. The 86400000 ms wrap in MyTime
        // takes 00:00 back to 23:59.
        btnMinusHold.addListener(new InputListener() {
            boolean isHold = false;
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                isHold = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        long t = System.currentTimeMillis();
                        while (System.currentTimeMillis() < t + 400) {}
                        while (isHold) {
                            t = System.currentTimeMillis();
                            while (System.currentTimeMillis() < t + 50) {}
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    if (isHold) {
                                        time.add(-60000L);
                                        labelValue.setText(dateUtils.getTimeString(time.value));
                                        labelHours.setText(dateUtils.getHours(time.value));
                                        labelMinutes.setText(dateUtils.getMinutes(time.value));
                                    }
                                }
                            });
                        }
                    }
                }).start();
                time.add(-60000L);
                labelValue.setText(dateUtils.getTimeString(time.value));
                labelHours.setText(dateUtils.getHours(time.value));
                labelMinutes.setText(dateUtils.getMinutes(time.value));
                return true;
            }
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                isHold = false;
            }
        });

        // hour and minute controls
        float w = stage.getWidth()/7;
        // Buttons are square, one seventh of the stage width. The grid has hour controls on the
        // left, minute controls on the right, and the colon in the middle column with empty cells
        // above and below it.
        Table numPad = new Table();
        numPad.add(btnPlus).width(w).height(w).fill().expand();
        numPad.add();
        numPad.add(btnPlusHold).width(w).height(w).fill().expand();
        numPad.row();
        numPad.add(labelHours);
        numPad.add(ui.getLabel(":", "blarge", Tag.COLOR_GREY));
        numPad.add(labelMinutes);
        numPad.row();
        numPad.add(btnMinus).width(w).height(w).fill().expand();
        numPad.add();
        numPad.add(btnMinusHold).width(w).height(w).fill().expand();
        numPad.row();
        content.add(ui.getLabel(message, "medium", Tag.COLOR_GREY)).pad(pad).row();
        content.add(numPad);

        // create buttons
        final TextButton btnCreate = ui.getRoundButton(locales.get("ok"), "medium", Tag.COLOR_WHITE, Tag.COLOR_ACTION, Tag.COLOR_DARK);
        btnCreate.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The holder gets the time as a millisecond string, which showFamilyDay parses
                // back with Long.parseLong. The label copies the formatted text.
                value.setValue(Long.toString(time.value));
                label.setText(labelValue.getText().toString());
                if (mainLabel != null) if (!mainLabel.getText().toString().contains("*")) mainLabel.setText(mainLabel.getText()+"*");
                dialog.hide();
                event.stop();
            }
        });
        final TextButton btnNull = ui.getRoundButton(locales.get("undefined"), "medium", Tag.COLOR_WHITE, Tag.COLOR_DARK, Tag.COLOR_ACTION);
        btnNull.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The undefined choice sets the holder to null and still adds the change marker,
                // so the day form's Save writes null for that time.
                value.setValue(null);
                label.setText(locales.get("undefined"));
                if (mainLabel != null) if (!mainLabel.getText().toString().contains("*")) mainLabel.setText(mainLabel.getText()+"*");
                dialog.hide();
                event.stop();
            }
        });

        // button layout
        buttons.add(btnNull).fill().expand();
        buttons.add(btnCreate).padLeft(pad).fill().expand();

        // init dialog
        dialog.setContent(content);
        dialog.setButtons(buttons);
        dialog.show();
    }

    // family day edit window
    private void showFamilyDay(final long date, boolean fade) {
        // Needs logic.loadFamily to have run first, since the family comes from getActiveFamily.
        // The dialog title is the family name and the subtitle is the date.
        final Family family = logic.getActiveFamily();
        final MyDialog dialog = new MyDialog(family.getTitle(), locales.getDateString(date), ui, stage);
        dialog.showBackButton(true);
        dialog.getBackButton().addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                dialog.hide();
                showFamilies(-1);
                event.stop();
            }
        });
        Table content = new Table();
        Table buttons = new Table();
        // Every field listener swaps the dialog's buttons to buttonsSave. The previous/info/next
        // row comes back only when the dialog is rebuilt by Save or Cancel.
        Table buttonsSave = new Table();
        final TextButton btnSave = ui.getRoundButton(locales.get("save"), "medium", Tag.COLOR_WHITE, Tag.COLOR_ACTION, Tag.COLOR_DARK);
        final TextButton btnCancel = ui.getRoundButton(locales.get("cancel"), "medium", Tag.COLOR_WHITE, Tag.COLOR_DARK, Tag.COLOR_ACTION);
        // Cancel rebuilds the same date from stored values, which throws away all unsaved edits
        // and their markers.
        btnCancel.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                dialog.hide();
                showFamilyDay(date, false);
                event.stop();
            }
        });
        // date selector
        final TextButton btnPrevDay = ui.getRoundButton("< "+locales.getShortDateString(dateUtils.getNextDate(false, date)), "medium", Tag.COLOR_WHITE, Tag.COLOR_DARK, Tag.COLOR_ACTION);
        // Each day button shows the date it leads to. The current dialog fades out over 0.1 s and
        // the new one is built with fade set to true.
        btnPrevDay.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                dialog.hide(Actions.fadeOut(0.1f));
                showFamilyDay(dateUtils.getNextDate(false, date), true);
                event.stop();
            }
        });
        final TextButton btnNextDay = ui.getRoundButton(locales.getShortDateString(dateUtils.getNextDate(true, date))+" >", "medium", Tag.COLOR_WHITE, Tag.COLOR_DARK, Tag.COLOR_ACTION);
        btnNextDay.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                dialog.hide(Actions.fadeOut(0.1f));
                showFamilyDay(dateUtils.getNextDate(true, date), true);
                event.stop();
            }
        });
        // The next-day button is hidden when the following date is after today, so the form cannot
        // move into the future.
        if (dateUtils.compare(dateUtils.getNextDate(true, date), dateUtils.today()) > 0) btnNextDay.setVisible(false);
        final TextButton btnInfo = ui.getRoundButton("", "medium", Tag.COLOR_WHITE, Tag.COLOR_ACTION, Tag.COLOR_DARK);
        btnInfo.clearChildren();
        btnInfo.add(ui.getImage("information")).width(Value.percentHeight(0.7f, btnInfo)).height(Value.percentHeight(0.7f, btnInfo));
        btnInfo.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                dialog.hide();
                // The info view opens in day mode with no parameter chosen, so the diagram columns
                // show no parameter text.
                showInfo(Tag.PERIOD_DAY, date, null);
                event.stop();
            }
        });

        // create buttons Layout
        buttons.add(btnPrevDay).uniform().fill().expand();
        // The previous and next buttons share uniform widths, and the info button takes the space
        // between them.
        buttons.add(btnInfo).padLeft(pad).fill().expand();
        buttons.add(btnNextDay).uniform().padLeft(pad).fill().expand();
        buttonsSave.add(btnSave).fill().expand();
        buttonsSave.add(btnCancel).padLeft(pad).fill().expand();

        Table table = new Table();
        ScrollPane scrollPane = new ScrollPane(table, skin);
        content.add(scrollPane).pad(pad).fill().expand();

        // One title width, the widest of fourteen titles in the small style, is shared by every
        // row, so all values line up.
        float label_width = ui.getLabelMaxWidth("small", locales.get("eggs"), locales.get("boys"), locales.get("baby"), locales.get("girls"),
                locales.get("temperature"), locales.get("feedTitle"), locales.get("feedAmount"), locales.get("feedMorning"),
                locales.get("feedAfternoon"), locales.get("feedEvening"), locales.get("water"), locales.get("cleaning"), locales.get("comments"), locales.get("pills"));

        // get saved data
        // eggs per day
        String savedEggs = logic.getParameterValue(Tag.FamilyParameter.EGGS, date);
        // A missing egg count is held and shown as "0", so the eggs field has a value from the
        // start, and Save always writes EGGS.
        if (savedEggs==null) savedEggs = "0";
        final Label ltitleEggs = ui.getLabel(locales.get("eggs"), "small", Tag.COLOR_GREY);
        final Label labelEggs = ui.getLabel(savedEggs!=null ? savedEggs : locales.get("undefined"), "medium", Tag.COLOR_BLACK);
        final ValueHolder valueEggs = new ValueHolder();
        valueEggs.setValue(savedEggs);
        Table eggs = getItemTable(ltitleEggs, labelEggs, null, label_width);
        eggs.setTouchable(Touchable.enabled);
        eggs.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showNumberPickerDialog(false, locales.get("eggs"), locales.get("eggsPerDayMessage"), valueEggs, labelEggs, ltitleEggs);
                // Setting the save buttons right after the picker opens means the buttons change
                // even if the picker is then closed without OK.
                dialog.setButtons(buttonsSave);
                event.stop();
            }
        });
        table.add(eggs).fill().expandX().minHeight(minBarHeight).row();

        // count of boys
        String savedBoys = logic.getParameterValue(Tag.FamilyParameter.BOYS, date);
        // Unlike eggs, a missing count stays null in the holder and shows the undefined text. Save
        // then requires boys and girls, unless the babies rule fills them in.
        final Label ltitleBoys = ui.getLabel(locales.get("boys"), "small", Tag.COLOR_GREY);
        final Label labelBoys = ui.getLabel(savedBoys!=null ? savedBoys : locales.get("undefined"), "medium", Tag.COLOR_BLACK);
        final ValueHolder valueBoys = new ValueHolder();
        valueBoys.setValue(savedBoys);
        Table boys = getItemTable(ltitleBoys, labelBoys, null, label_width);
        boys.setTouchable(Touchable.enabled);
        boys.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showNumberPickerDialog(false, locales.get("boys"), locales.get("boysMessage"), valueBoys, labelBoys, ltitleBoys);
                dialog.setButtons(buttonsSave);
                event.stop();
            }
        });
        table.add(boys).fill().expandX().minHeight(minBarHeight).padTop(pad).row();

        // count of girls
        String savedGirls = logic.getParameterValue(Tag.FamilyParameter.GIRLS, date);
        final Label ltitleGirls = ui.getLabel(locales.get("girls"), "small", Tag.COLOR_GREY);
        final Label labelGirls = ui.getLabel(savedGirls!=null ? savedGirls : locales.get("undefined"), "medium", Tag.COLOR_BLACK);
        final ValueHolder valueGirls = new ValueHolder();
        valueGirls.setValue(savedGirls);
        Table girls = getItemTable(ltitleGirls, labelGirls, null, label_width);
        girls.setTouchable(Touchable.enabled);
        girls.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showNumberPickerDialog(false, locales.get("girls"), locales.get("girlsMessage"), valueGirls, labelGirls, ltitleGirls);
                dialog.setButtons(buttonsSave);
                event.stop();
            }
        });
        table.add(girls).fill().expandX().minHeight(minBarHeight).padTop(pad).row();

        // count of babies
        String savedBabes = logic.getParameterValue(Tag.FamilyParameter.BABY, date);
        final Label ltitleBabes = ui.getLabel(locales.get("baby"), "small", Tag.COLOR_GREY);
        final Label labelBabes = ui.getLabel(savedBabes!=null ? savedBabes : locales.get("undefined"), "medium", Tag.COLOR_BLACK);
        final ValueHolder valueBabes = new ValueHolder();
        valueBabes.setValue(savedBabes);
        Table babes = getItemTable(ltitleBabes, labelBabes, null, label_width);
        babes.setTouchable(Touchable.enabled);
        babes.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showNumberPickerDialog(false, locales.get("baby"), "", valueBabes, labelBabes, ltitleBabes);
                dialog.setButtons(buttonsSave);
                event.stop();
            }
        });
        table.add(babes).fill().expandX().minHeight(minBarHeight).padTop(pad).row();

        // cleaning
        String savedCleaning = logic.getParameterValue(Tag.FamilyParameter.CLEANING, date);
        final Label ltitleCleaning = ui.getLabel(locales.get("cleaning"), "small", Tag.COLOR_GREY);
        // Cleaning is a presence flag: any stored non-null value, even an empty string, reads as
        // yes.
        final Label labelCleaning = ui.getLabel(savedCleaning!=null ? locales.get("cleaningYes") : locales.get("cleaningNo"), "medium", Tag.COLOR_BLACK);
        final ValueHolder valueCleaning = new ValueHolder();
        valueCleaning.setValue(savedCleaning);
        Table cleaning = getItemTable(ltitleCleaning, labelCleaning, null, label_width);
        cleaning.setTouchable(Touchable.enabled);
        cleaning.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Tapping toggles between "" (yes) and null (no). Since no picker is involved, the
                // change marker is added to the title right here.
                if (valueCleaning.getValue()==null) {
                    valueCleaning.setValue("");
                    labelCleaning.setText(locales.get("cleaningYes"));
                } else {
                    valueCleaning.setValue(null);
                    labelCleaning.setText(locales.get("cleaningNo"));
                }
                dialog.setButtons(buttonsSave);
                if (!ltitleCleaning.getText().toString().contains("*")) ltitleCleaning.setText(ltitleCleaning.getText()+"*");
                event.stop();
            }
        });
        table.add(cleaning).fill().expandX().minHeight(minBarHeight).padTop(pad).row();

        // temperature
        String savedTemperature = logic.getParameterValue(Tag.FamilyParameter.TEMPERATURE, date);
        final Label ltitleTemperature = ui.getLabel(locales.get("temperature"), "small", Tag.COLOR_GREY);
        final Label labelTemperature = ui.getLabel(savedTemperature!=null ? savedTemperature : locales.get("undefined"), "medium", Tag.COLOR_BLACK);
        final ValueHolder valueTemperature = new ValueHolder();
        valueTemperature.setValue(savedTemperature);
        Table temperature = getItemTable(ltitleTemperature, labelTemperature, null, label_width);
        temperature.setTouchable(Touchable.enabled);
        temperature.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Temperature is the only day field whose keypad shows the decimal point.
                showNumberPickerDialog(true, locales.get("temperature"), locales.get("temperatureMessage"),  valueTemperature, labelTemperature, ltitleTemperature);
                dialog.setButtons(buttonsSave);
                event.stop();
            }
        });
        table.add(temperature).fill().expandX().minHeight(minBarHeight).padTop(pad).row();

        // pills
        String saved_pills = logic.getParameterValue(Tag.FamilyParameter.PILLS_TITLE, date);
        final Label ltitle_pills = ui.getLabel(locales.get("pills"), "small", Tag.COLOR_GREY);
        final Label label_pills = ui.getLabel(saved_pills!=null ? saved_pills : locales.get("undefined"), "medium", Tag.COLOR_BLACK);
        final ValueHolder value_pills = new ValueHolder();
        value_pills.setValue(saved_pills);
        Table pills = getItemTable(ltitle_pills, label_pills, null, label_width);
        pills.setTouchable(Touchable.enabled);
        pills.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                app.showEditText(label_pills, value_pills, locales.get("pills"), ltitle_pills, stage);
                dialog.setButtons(buttonsSave);
                event.stop();
            }
        });
        table.add(pills).fill().expandX().minHeight(minBarHeight).padTop(pad).row();

        // feed
        table.add(ui.getLabel(locales.get("feed").toUpperCase(), "small", Tag.COLOR_GREY)).fill().expandX().padTop(pad+pad).padLeft(pad).padRight(pad).row(); // head
        // This table sits under the feed heading but is filled near the end of this method, after
        // the stored feeding times have been read.
        Table feednorm = new Table();
        table.add(feednorm).fill().expandX().padLeft(pad).padRight(pad).row(); // create table for feed norm per day and per feeding
        // feed title request
        String feedTitle = logic.getParameterValue(Tag.FamilyParameter.FEED_TITLE, date);
        final Label ltitleModeFeed = ui.getLabel(locales.get("feedTitle"), "small", Tag.COLOR_GREY);
        final Label labelModeFeed = ui.getLabel(feedTitle!=null ? feedTitle : locales.get("undefined"), "medium", Tag.COLOR_BLACK);
        final ValueHolder valueModeFeed = new ValueHolder();
        valueModeFeed.setValue(feedTitle);
        Table modeFeed = getItemTable(ltitleModeFeed, labelModeFeed, null, label_width);
        modeFeed.setTouchable(Touchable.enabled);
        modeFeed.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                app.showEditText(labelModeFeed, valueModeFeed, locales.get("familyTitleMessage"), ltitleModeFeed, stage);
                dialog.setButtons(buttonsSave);
                event.stop();
            }
        });
        table.add(modeFeed).fill().expandX().minHeight(minBarHeight).padTop(pad).row();
        // feed amount request
        String feedAmount = logic.getParameterValue(Tag.FamilyParameter.FEED_AMOUNT, date);
        final Label ltitle_amount = ui.getLabel(locales.get("feedAmount"), "small", Tag.COLOR_GREY);
        final Label label_amount = ui.getLabel(feedAmount!=null ? feedAmount : locales.get("undefined"), "medium", Tag.COLOR_BLACK);
        final ValueHolder value_amount = new ValueHolder();
        value_amount.setValue(feedAmount);
        Table amount = getItemTable(ltitle_amount, label_amount, null, label_width);
        amount.setTouchable(Touchable.enabled);
        amount.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showNumberPickerDialog(false, locales.get("feedAmount"), locales.get("feedAmountMessage"), value_amount, label_amount, ltitle_amount);
                dialog.setButtons(buttonsSave);
                event.stop();
            }
        });
        table.add(amount).fill().expandX().minHeight(minBarHeight).padTop(pad).row();
        // water request
        String water = logic.getParameterValue(Tag.FamilyParameter.WATER_AMOUNT, date);
        final Label ltitle_water = ui.getLabel(locales.get("water"), "small", Tag.COLOR_GREY);
        final Label label_water = ui.getLabel(water!=null ? water : locales.get("undefined"), "medium", Tag.COLOR_BLACK);
        final ValueHolder value_water = new ValueHolder();
        value_water.setValue(water);
        Table water_table = getItemTable(ltitle_water, label_water, null, label_width);
        water_table.setTouchable(Touchable.enabled);
        water_table.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showNumberPickerDialog(false, locales.get("water"), locales.get("waterMessage"), value_water, label_water, ltitle_water);
                dialog.setButtons(buttonsSave);
                event.stop();
            }
        });
        table.add(water_table).fill().expandX().minHeight(minBarHeight).padTop(pad).row();
        // Feed Morning Feeding(with time)
        String saved_morning_feeding = logic.getParameterValue(Tag.FamilyParameter.FEED_MORNING, date);
        final Label l_morning_feeding = ui.getLabel(locales.get("feedMorning"), "small", Tag.COLOR_GREY);
        final Label l_morning_feeding_value = ui.getLabel("", "medium", Tag.COLOR_BLACK);
        final ValueHolder value_morning_feeding = new ValueHolder();
        value_morning_feeding.setValue(saved_morning_feeding);
        // Stored feeding times are millisecond strings, parsed and formatted for display. A
        // missing time shows the undefined text.
        l_morning_feeding_value.setText(saved_morning_feeding!=null ? dateUtils.getTimeString(Long.parseLong(saved_morning_feeding)): locales.get("undefined"));
        Table morning_feeding = getItemTable(l_morning_feeding, l_morning_feeding_value, null, label_width);
        morning_feeding.setTouchable(Touchable.enabled);
        morning_feeding.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The picker opens at 08:00 when nothing is stored.
                showTimePickerDialog(locales.get("feedMorning"), locales.get("feedMorningMessage"), value_morning_feeding,
                        l_morning_feeding_value, l_morning_feeding, Tag.DEFAULT_MORNING_TIME);
                // Each feeding time opens the picker at its own default time when nothing is
                // stored.
                dialog.setButtons(buttonsSave);
                event.stop();
            }
        });
        table.add(morning_feeding).fill().expandX().minHeight(minBarHeight).padTop(pad).row();
        // Feed Afternoon Feeding(with time)
        String saved_afternoon_feeding = logic.getParameterValue(Tag.FamilyParameter.FEED_AFTERNOON, date);
        final Label l_afternoon_feeding = ui.getLabel(locales.get("feedAfternoon"), "small", Tag.COLOR_GREY);
        final Label l_afternoon_feeding_value = ui.getLabel("", "medium", Tag.COLOR_BLACK);
        final ValueHolder value_afternoon_feeding = new ValueHolder();
        value_afternoon_feeding.setValue(saved_afternoon_feeding);
        l_afternoon_feeding_value.setText(saved_afternoon_feeding!=null ? dateUtils.getTimeString(Long.parseLong(saved_afternoon_feeding)): locales.get("undefined"));
        Table afternoon_feeding = getItemTable(l_afternoon_feeding, l_afternoon_feeding_value, null, label_width);
        afternoon_feeding.setTouchable(Touchable.enabled);
        afternoon_feeding.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The picker opens at 13:00.
                showTimePickerDialog(locales.get("feedAfternoon"), locales.get("feedAfternoonMessage"), value_afternoon_feeding,
                        l_afternoon_feeding_value, l_afternoon_feeding, Tag.DEFAULT_AFTERNOON_TIME);
                dialog.setButtons(buttonsSave);
                event.stop();
            }
        });
        table.add(afternoon_feeding).fill().expandX().minHeight(minBarHeight).padTop(pad).row();
        // Feed Evening Feeding(with time)
        String saved_evening_feeding = logic.getParameterValue(Tag.FamilyParameter.FEED_EVENING, date);
        final Label l_evening_feeding = ui.getLabel(locales.get("feedEvening"), "small", Tag.COLOR_GREY);
        final Label l_evening_feeding_value = ui.getLabel("", "medium", Tag.COLOR_BLACK);
        final ValueHolder value_evening_feeding = new ValueHolder();
        value_evening_feeding.setValue(saved_evening_feeding);
        l_evening_feeding_value.setText(saved_evening_feeding!=null ? dateUtils.getTimeString(Long.parseLong(saved_evening_feeding)): locales.get("undefined"));
        Table evening_feeding = getItemTable(l_evening_feeding, l_evening_feeding_value, null, label_width);
        evening_feeding.setTouchable(Touchable.enabled);
        evening_feeding.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The picker opens at 18:00.
                showTimePickerDialog(locales.get("feedEvening"), locales.get("feedEveningMessage"), value_evening_feeding,
                        l_evening_feeding_value, l_evening_feeding, Tag.DEFAULT_EVENING_TIME);
                dialog.setButtons(buttonsSave);
                event.stop();
            }
        });
        table.add(evening_feeding).fill().expandX().minHeight(minBarHeight).padTop(pad).row();

        // comments
        String comments = logic.getParameterValue(Tag.FamilyParameter.DAY_COMMENTS, date);
        final Label ltitle_comments = ui.getLabel(locales.get("comments"), "small", Tag.COLOR_GREY);
        final Label label_comments = ui.getLabel(comments!=null ? comments : locales.get("undefined"), "medium", Tag.COLOR_BLACK);
        final ValueHolder value_comments = new ValueHolder();
        value_comments.setValue(comments);
        // Comments use the wrapping row, so long text adds lines instead of being cut.
        Table comments_table = getItemFullTextTable(ltitle_comments, label_comments, null, label_width);
        comments_table.setTouchable(Touchable.enabled);
        comments_table.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                app.showEditLongText(label_comments, value_comments, locales.get("familyTitleMessage"), ltitle_comments, stage);
                dialog.setButtons(buttonsSave);
                event.stop();
            }
        });
        table.add(comments_table).fill().expandX().minHeight(minBarHeight).padTop(pad).row();

        // count feedings per day
        int feeding_per_day = 0;
        // The number of feedings is counted from stored times at build time, so it shows saved
        // data and does not follow edits until the form is rebuilt.
        if (saved_morning_feeding !=null) feeding_per_day++;
        if (saved_afternoon_feeding !=null) feeding_per_day++;
        if (saved_evening_feeding !=null) feeding_per_day++;
        // feed summary data
        int animals = 0;
        // The animal count is used only when both boys and girls are stored for this date. If
        // either one is missing, animals stays 0 and no norm lines are shown.
        if (savedBoys!=null && savedGirls!=null) animals = animals + Integer.valueOf(savedBoys) + Integer.valueOf(savedGirls);
        int feed_per_day = family.getFeedNormPerDay();
        // Both norm lines need a non-zero animal count and a non-zero daily norm. For example, a
        // norm of 120 with 2 boys and 10 girls gives 1440 for the day, and with three stored
        // feedings, 480 per feeding.
        if (animals!=0 && feed_per_day!=0) {
            Label l_feed_norm_total = ui.getLabel(locales.get("familyFeedNormTotal")+": "+
                    app.roundKG((float) (feed_per_day*animals)),
                    "small", Tag.COLOR_DARK);
            l_feed_norm_total.setWrap(true);
            feednorm.add(l_feed_norm_total).colspan(2).fillX().expandX().width(stage.getWidth()*4/5).left().row();
            if (feeding_per_day != 0) {
                // The product is cast to float before dividing, so 1440 / 3 stays 480.0 and 100 /
                // 3 keeps its fraction.
                Label l_feed_norm_feeding = ui.getLabel(locales.get("familyFeedNormPerFeeding") + ": " +
                                app.roundKG((float) (feed_per_day * animals) / feeding_per_day),
                        "small", Tag.COLOR_DARK);
                l_feed_norm_feeding.setWrap(true);
                feednorm.add(l_feed_norm_feeding).colspan(2).fillX().expandX().width(stage.getWidth()*4/5).left();
            }
        }

        // set save button listener and navigation data
        btnSave.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // When a babies value is set, any missing eggs, boys or girls value defaults to
                // "0" and is marked as changed. Babies itself is marked so it gets written. A
                // doubled asterisk does no harm, because only contains is checked.
                if (valueBabes.getValue() != null) {
                    if (valueEggs.getValue() == null) {
                        valueEggs.setValue("0");
                        ltitleEggs.setText(ltitleEggs.getText()+"*");
                    }
                    if (valueBoys.getValue() == null) {
                        valueBoys.setValue("0");
                        ltitleBoys.setText(ltitleBoys.getText()+"*");
                    }
                    if (valueGirls.getValue() == null) {
                        valueGirls.setValue("0");
                        ltitleGirls.setText(ltitleGirls.getText()+"*");
                    }
                    ltitleBabes.setText(ltitleBabes.getText()+"*");
                }
                // Checks run in the order eggs, boys, girls. The first missing value shows its
                // error and nothing is written.
                if (valueEggs.getValue() == null) {
                    app.showSimpleDialog(locales.get("error"), locales.get("errorEggsSet"), stage);
                }
                else if (valueBoys.getValue() == null) {
                    app.showSimpleDialog(locales.get("error"), locales.get("errorBoysSet"), stage);
                }
                else if (valueGirls.getValue() == null) {
                    app.showSimpleDialog(locales.get("error"), locales.get("errorGirlsSet"), stage);
                }
                else {
                    // EGGS is written on every save. Each other parameter is written only when its
                    // title carries the asterisk, so untouched fields keep what is stored and a
                    // field reset to undefined writes null.
                    logic.updateParameter(Tag.FamilyParameter.EGGS, date, valueEggs.getValue());
                    if (ltitleBoys.getText().toString().contains("*")) logic.updateParameter(Tag.FamilyParameter.BOYS, date, valueBoys.getValue());
                    if (ltitleGirls.getText().toString().contains("*")) logic.updateParameter(Tag.FamilyParameter.GIRLS, date, valueGirls.getValue());
                    if (ltitleBabes.getText().toString().contains("*")) logic.updateParameter(Tag.FamilyParameter.BABY, date, valueBabes.getValue());
                    if (ltitleTemperature.getText().toString().contains("*")) logic.updateParameter(Tag.FamilyParameter.TEMPERATURE, date, valueTemperature.getValue());
                    if (ltitleModeFeed.getText().toString().contains("*")) logic.updateParameter(Tag.FamilyParameter.FEED_TITLE, date, valueModeFeed.getValue());
                    if (ltitle_amount.getText().toString().contains("*")) logic.updateParameter(Tag.FamilyParameter.FEED_AMOUNT, date, value_amount.getValue());
                    if (l_morning_feeding.getText().toString().contains("*")) logic.updateParameter(Tag.FamilyParameter.FEED_MORNING, date, value_morning_feeding.getValue());
                    if (l_afternoon_feeding.getText().toString().contains("*")) logic.updateParameter(Tag.FamilyParameter.FEED_AFTERNOON, date, value_afternoon_feeding.getValue());
                    if (l_evening_feeding.getText().toString().contains("*")) logic.updateParameter(Tag.FamilyParameter.FEED_EVENING, date, value_evening_feeding.getValue());
                    if (ltitle_water.getText().toString().contains("*")) logic.updateParameter(Tag.FamilyParameter.WATER_AMOUNT, date, value_water.getValue());
                    if (ltitleCleaning.getText().toString().contains("*")) logic.updateParameter(Tag.FamilyParameter.CLEANING, date, valueCleaning.getValue());
                    if (ltitle_pills.getText().toString().contains("*")) logic.updateParameter(Tag.FamilyParameter.PILLS_TITLE, date, value_pills.getValue());
                    if (ltitle_comments.getText().toString().contains("*")) logic.updateParameter(Tag.FamilyParameter.DAY_COMMENTS, date, value_comments.getValue());
                    dialog.hide();
                    // The form is rebuilt for the same date to show saved values, clear the
                    // markers and restore the navigation buttons. The rate prompt may then appear
                    // on top of it.
                    showFamilyDay(date, false);
                    if (logic.showRate()) app.showRate(stage);
                }
                event.stop();
            }
        });
        dialog.setContent(content);
        dialog.setButtons(buttons);
        // Fading in is only for the previous-day and next-day moves. Other ways into this view
        // show the dialog directly.
        if (fade) {
            dialog.show(stage, Actions.fadeIn(0.1f));
        } else dialog.show();
    }

    // show select parameter menu
    private void showSelectParameter(final int periodType, long date){
        // Lists the parameters that can label diagram columns. Picking one reopens the info view
        // for the same period and date with that parameter.
        final MyDialog dialog = new MyDialog(locales.get("selectParameter").toUpperCase(), "", ui, stage);
        // There is neither a back button nor a button row, so leaving this dialog means choosing a
        // parameter.
        dialog.showBackButton(false);
        dialog.removeButtons();
        // create scroll window
        Table list = new Table();
        ScrollPane scroll = new ScrollPane(list, skin);
        scroll.setFadeScrollBars(false);
        for (final Tag.FamilyParameter param : Tag.FamilyParameter.values()) {
            // EGGS, BABY, DAY_COMMENTS and the three feeding times are left out of the list.
            if (param==Tag.FamilyParameter.EGGS || param==Tag.FamilyParameter.BABY || param==Tag.FamilyParameter.DAY_COMMENTS // not showing in statistics
                    || param==Tag.FamilyParameter.FEED_MORNING || param==Tag.FamilyParameter.FEED_AFTERNOON || param==Tag.FamilyParameter.FEED_EVENING) continue;
            Table item = new Table();
            item.setBackground(skin.newDrawable(skin.getDrawable("filled_rectangle"), Tag.COLOR_WHITE));
            String header = "";
            // Feed title and feed amount get a "feed: " prefix so they read apart from the other
            // parameter names.
            if (param==Tag.FamilyParameter.FEED_TITLE || param==Tag.FamilyParameter.FEED_AMOUNT)
                header = locales.get("feed")+": ";
            item.add(ui.getLabel(header+locales.getParameterName(param), "medium", Tag.COLOR_BLACK)).pad(pad).expand().left();
            item.setTouchable(Touchable.enabled);
            item.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    showInfo(periodType, date, param);
                    dialog.hide();
                    event.stop();
                }
            });
            list.add(item).padTop(pad/2).minHeight(stage.getHeight()/12).fill().expand().row();
        }

        // init
        Table table = new Table();
        table.add(scroll).pad(pad).fill().expand();
        dialog.setContent(table);
        dialog.show();
    }

    // period types: 1 - day, 2 - month, 3 - year
    private void showInfo(final int periodType, final long date, Tag.FamilyParameter type) {
        // The diagram is asked for with the end of the month that holds date, limited to today. A
        // date in the current month therefore gives today, and a date in an earlier month gives
        // that month's last day.
        app.resolver.logEvent("MyContent", "Counter Info");
        long endOfMonth = dateUtils.getMaxDayInMonth(date);
        long day = dateUtils.compare(endOfMonth, dateUtils.today()) > 0 ? dateUtils.today() : endOfMonth;
        Array<DiagramItem> diagramItems = logic.getDiagram(periodType, day);

        // The title is the active family's name. A null subtitle is passed and then replaced by
        // setTitles in the switch below when there is a range to show.
        final Family family = logic.getActiveFamily();
        final MyDialog dialog = new MyDialog(family.getTitle(), null, ui, stage);
        dialog.showBackButton(true);
        dialog.getBackButton().addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Back returns to the day form for the date this view was opened with.
                dialog.hide();
                showFamilyDay(date, false);
            }
        });
        Table content = new Table();

        // period Menu days, months, year
        Table period = new Table();
        TextButton btnDay = ui.getRoundButton(locales.get("day"), "medium", Tag.COLOR_GREY, Tag.COLOR_WHITE, Tag.COLOR_DARK);
        btnDay.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                dialog.hide();
                showInfo(Tag.PERIOD_DAY, date, type);
            }
        });
        TextButton btnMonth = ui.getRoundButton(locales.get("month"), "medium", Tag.COLOR_GREY, Tag.COLOR_WHITE, Tag.COLOR_DARK);
        btnMonth.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                dialog.hide();
                // The month tab uses getMaxMonth of the current date, limited to today, while the
                // year tab always starts from today.
                long m = dateUtils.getMaxMonth(date);
                long month = dateUtils.compare(m, dateUtils.today()) > 0 ? dateUtils.today() : m;
                showInfo(Tag.PERIOD_MONTH, month, type);
            }
        });
        TextButton btnYear = ui.getRoundButton(locales.get("year"), "medium", Tag.COLOR_GREY, Tag.COLOR_WHITE, Tag.COLOR_DARK);
        btnYear.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                dialog.hide();
                showInfo(Tag.PERIOD_YEAR, dateUtils.today(), type);
            }
        });
        period.add(btnDay).fill().expand().uniform();
        period.add(btnMonth).fill().expand().padLeft(pad/2).uniform();
        period.add(btnYear).fill().expand().padLeft(pad/2).uniform();

        // create parameter menu
        Table tablePlot = new Table();
        final TextButton btnSelectParameter = ui.getRoundButton(locales.get("selectParameter"), "medium", Tag.COLOR_BLACK, Tag.COLOR_WHITE, Tag.COLOR_DARK);
        btnSelectParameter.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                dialog.hide();
                showSelectParameter(periodType, date);
            }
        });
        tablePlot.add(btnSelectParameter).fill().expand();
        // The selector button shows the chosen parameter's name instead of the prompt once a
        // parameter is chosen.
        if (type!=null) btnSelectParameter.setText(locales.getParameterName(type));

        String tabName = "";
        // The current period's tab gets the action-colored fill and white text, and the subtitle
        // becomes the first-to-last range of the diagram items. The year view's subtitle is the
        // all-time text.
        switch (periodType){
            case Tag.PERIOD_DAY:
                tabName = locales.get("day");
                btnDay.getStyle().up = skin.newDrawable(skin.getDrawable("filled_rectangle"), Tag.COLOR_ACTION);
                btnDay.getStyle().fontColor = Tag.COLOR_WHITE;
                if (diagramItems.size != 0) dialog.setTitles(family.getTitle(),
                        locales.getFullShortDateString(diagramItems.first().date)+" - "+
                                locales.getFullShortDateString(diagramItems.get(diagramItems.size - 1).date));
                break;
            case Tag.PERIOD_MONTH:
                tabName = locales.get("month");
                btnMonth.getStyle().up = skin.newDrawable(skin.getDrawable("filled_rectangle"), Tag.COLOR_ACTION);
                btnMonth.getStyle().fontColor = Tag.COLOR_WHITE;
                if (diagramItems.size != 0) dialog.setTitles(family.getTitle(),
                        locales.getShortMonthString(diagramItems.first().date)+" - "+
                                locales.getShortMonthString(diagramItems.get(diagramItems.size - 1).date));
                break;
            case Tag.PERIOD_YEAR:
                tabName = locales.get("year");
                btnYear.getStyle().up = skin.newDrawable(skin.getDrawable("filled_rectangle"), Tag.COLOR_ACTION);
                btnYear.getStyle().fontColor = Tag.COLOR_WHITE;
                dialog.setTitles(family.getTitle(), locales.get("allTime"));
                break;
        }

        // create table for statistics
        float eggs = 0, boys = 0, girls = 0, feed = 0, water = 0, cleaning = 0;
        // days adds up each item's day count and is the divisor for the per-day averages, while
        // eggs, boys, girls, feed, water and cleaning are plain sums.
        int days = 0;
        for (int i=0; i<diagramItems.size; i++) {
            DiagramItem item  = diagramItems.get(i);
            days = days + item.days;
            eggs = eggs + item.getSum(Tag.FamilyParameter.EGGS);
            boys = boys + item.getSum(Tag.FamilyParameter.BOYS);
            girls = girls + item.getSum(Tag.FamilyParameter.GIRLS);
            feed = feed + item.getSum(Tag.FamilyParameter.FEED_AMOUNT);
            water = water + item.getSum(Tag.FamilyParameter.WATER_AMOUNT);
            cleaning = cleaning + item.getSum(Tag.FamilyParameter.CLEANING);
        }
        // A zero day count becomes 1 before averaging, so an empty range gives averages of 0 and a
        // header that says one day.
        if (days==0) days=1;
        float eggs_per_day = eggs/days;
        float boys_per_day = boys/days;
        float girls_per_day = girls/days;
        float parents_per_day = boys_per_day + girls_per_day;
        float feed_per_parent = 0;
        float water_per_parent = 0;
        if (diagramItems.size != 0) {
            if (parents_per_day != 0) {
                // Feed and water per parent divide by the number of diagram items, then by the
                // average parents per day. For example, 3000 of feed over 10 items with 12 parents
                // per day gives 25.
                feed_per_parent = feed / diagramItems.size / parents_per_day;
                water_per_parent = water/ diagramItems.size / parents_per_day;
            }
        }

        // create array of strings for build stat data
        Array<String> values = new Array<String>();
        // values and names are parallel lists, and index i of one labels index i of the other in
        // the table below.
        Array<String> names = new Array<String>();
        values.add( app.roundint(eggs));  names.add(locales.get("eggsTotal"));
        values.add(app.roundint(eggs_per_day));  names.add(locales.get("eggsAverage"));
        values.add(app.roundint(boys_per_day)); names.add(locales.get("boysAverage"));
        values.add(app.roundint(girls_per_day)); names.add(locales.get("girlsAverage"));
        values.add(app.roundKG(feed));  names.add(locales.get("feedTotal"));
        values.add(app.roundint(water) + locales.get("l")); names.add(locales.get("waterTotal"));
        values.add(app.roundKG(feed_per_parent));  names.add(locales.get("feedAverage", tabName));
        values.add(app.roundFloat(water_per_parent) + locales.get("l")); names.add(locales.get("waterAverage", tabName));
        values.add(app.roundint(cleaning)); names.add(locales.get("cleaningTotal"));
        // The name column gets the stage width minus six pad units minus the widest value text, so
        // wrapped names fit beside the values.
        float label_width = stage.getWidth()-pad*6-ui.getLabelMaxWidth("small", values);

        // add labels in column
        Table table_data = new Table();
        table_data.pad(pad);
        table_data.add(ui.getLabel(locales.get("infoHead", days), "bsmall", Tag.COLOR_GREY)).colspan(2).row();
        for (int i=0; i<values.size; i++) {
            table_data.add(ui.getLabel(values.get(i), "small", Tag.COLOR_DARK)).fill().expand().padRight(pad);
            table_data.add(ui.getWrappedLabel(names.get(i), "small", Tag.COLOR_GREY)).width(label_width).row();
        }

        // create diagram
        Table latestDiagram = getDiagramTable(diagramItems, periodType, type);

        Table statistics = new Table();
        statistics.add(period).minHeight(minBarHeight).fill().row();
        statistics.add(tablePlot).minHeight(minBarHeight).padTop(pad/2).fill().row();
        // The diagram appears only when there are items. Otherwise an empty-data message takes its
        // place.
        if (diagramItems.size > 0) statistics.add(latestDiagram).padTop(pad/2).fill().expand().row();
        else statistics.add(ui.getLabel(locales.get("errorDataEmpty"), "bsmall", Tag.COLOR_GREY)).padTop(pad/2).expand().row();
        statistics.add(table_data).padTop(pad/2).fill();

        final ScrollPane infoScroll = new ScrollPane(statistics, skin);
        infoScroll.setFadeScrollBars(false);
        // Horizontal scrolling is disabled here so the diagram's own horizontal pane gets sideways
        // drags, while this pane scrolls vertically.
        infoScroll.setScrollingDisabled(true,false);
        infoScroll.setOverscroll(false, false);
        infoScroll.setScrollbarsOnTop(false);
        content.add(infoScroll).pad(pad).fill().expand();

        // get date back and forward in periodType navigation
        final Table table = new Table();
        // logic gives the neighboring period dates, possibly null, which is why they are boxed
        // Longs. A null date hides its button, so a click never unboxes null.
        final Long backDate = logic.getNextPeriodDate(false, periodType, date);
        final Long forwardDate = logic.getNextPeriodDate(true, periodType, date);
        TextButton btnBack = ui.getRoundButton("<", "medium", Tag.COLOR_WHITE, Tag.COLOR_DARK, Tag.COLOR_ACTION);
        btnBack.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                dialog.hide(Actions.fadeOut(0.1f));
                showInfo(periodType, backDate, type);
            }
        });
        TextButton btnNextSheet = ui.getRoundButton(">", "medium", Tag.COLOR_WHITE, Tag.COLOR_DARK, Tag.COLOR_ACTION);
        btnNextSheet.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                dialog.hide(Actions.fadeOut(0.1f));
                showInfo(periodType, forwardDate, type);
            }
        });
        // The year view gets no back or forward buttons, and its button row stays empty.
        if (periodType != Tag.PERIOD_YEAR) {
            table.add(btnBack).uniform().fill().expand();
            table.add(btnNextSheet).uniform().padLeft(pad).fill().expand();
            if (backDate == null) btnBack.setVisible(false);
            if (forwardDate == null) btnNextSheet.setVisible(false);
        }

        // init dialog
        dialog.setContent(content);
        dialog.setButtons(table);
        dialog.show(stage, Actions.fadeIn(0.1f));
    }

    /**
     * Builds a legend column and a horizontally scrolling row of bar columns, one per diagram
     * item. Bar height is each item's egg count relative to the largest one.
     */
    private Table getDiagramTable(Array<DiagramItem> diagramItems, Integer periodType, Tag.FamilyParameter type) {
        Table first_table = new Table();
        Label labelDiagram = ui.getLabel("", "small", Tag.COLOR_GREY);
        first_table.add(labelDiagram).row();
        first_table.add().expand().row();
        first_table.add(ui.getLabel(locales.get("eggs"), "small", Tag.COLOR_GREY)).row();
        if (periodType != Tag.PERIOD_DAY) {
            TextButton btnInfo = ui.getRoundButton(locales.get("info"), "small", Tag.COLOR_BLACK, Tag.COLOR_LIGHT, Tag.COLOR_DARK);
            // Outside day mode, each column ends with an info button. This empty cell, as high as
            // such a button, keeps the legend lined up with the bars.
            first_table.add().height(btnInfo.getHeight());
        }
        switch (periodType) {
            case Tag.PERIOD_DAY:
                labelDiagram.setText(locales.get("day"));
                break;
            case Tag.PERIOD_MONTH:
                labelDiagram.setText(locales.get("month"));
                break;
            case Tag.PERIOD_YEAR:
                labelDiagram.setText(locales.get("year"));
                break;
        }

        Table diagTable = new Table();
        // With no items, an empty table without the legend is returned. showInfo shows its
        // empty-data message in place of the diagram in that case.
        if (diagramItems.size == 0) {
            diagTable.add().fill().expand();
            return diagTable;
        }
        // get max eggs count
        int maxeggs = 0;
        // The largest egg sum sets the bar scale and is raised to 1 when every sum is 0, so the
        // division below never divides by zero. For example, 6 eggs with a maximum of 12 gives a
        // half-height bar.
        for (DiagramItem item : diagramItems) if (maxeggs < item.getSum(Tag.FamilyParameter.EGGS)) maxeggs = item.getSum(Tag.FamilyParameter.EGGS).intValue();
        if (maxeggs == 0) maxeggs = 1;

        DiagramItem last_item = diagramItems.first();
        for (DiagramItem item : diagramItems) {
            boolean isRed = false;
            // A column is red when its parameter text differs from the previous column's. The
            // first column is compared with itself, so it is not red. Cleaning is not marked red
            // in any case.
            if (!getParameterStringValue(periodType, type, item).equals(getParameterStringValue(periodType, type, last_item))) isRed = true;
            if (type == Tag.FamilyParameter.CLEANING) isRed = false;

            // Day columns use the item's own date. Month columns end on the month's last day and
            // year columns on the date from getMaxMonth, and any end date is limited to today.
            long date_to = item.date;
            String label_date = "";
            switch (periodType) {
                default:
                    label_date = locales.getShortDateString(item.date);
                    break;
                case Tag.PERIOD_MONTH:
                    label_date = locales.getShortMonthString(item.date);
                    date_to = dateUtils.getMaxDayInMonth(item.date);
                    break;
                case Tag.PERIOD_YEAR:
                    label_date = locales.getYearDateString(item.date);
                    date_to = dateUtils.getMaxMonth(item.date);
                    break;
            }
            if (dateUtils.compare(date_to, dateUtils.today()) > 0) date_to = dateUtils.today();
            final long date_to_final = date_to;

            Table column = getDiagramItem(isRed,
                    item.getSum(Tag.FamilyParameter.EGGS)/maxeggs, item.getSum(Tag.FamilyParameter.EGGS).intValue(),
                    item.getSum(Tag.FamilyParameter.GIRLS).intValue(), label_date, getParameterStringValue(periodType, type, item));
            // Outside day mode, the whole column is clickable. It clears the stage and reopens the
            // info view at its end date with periodType minus one, which under the 1/2/3 numbering
            // written above showInfo steps from year to month or from month to day.
            if (periodType != Tag.PERIOD_DAY) {
                TextButton btnInfo = ui.getRoundButton(locales.get("info"), "small", Tag.COLOR_BLACK, Tag.COLOR_LIGHT, Tag.COLOR_DARK);
                column.row();
                column.add(btnInfo).fill().expandX();
                column.setTouchable(Touchable.enabled);
                column.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        stage.clear();
                        showInfo(periodType-1, date_to_final, type);
                        event.stop();
                    }
                });
            }
            diagTable.add(column).fill().expand().pad(pad/5);
            last_item = item;
        }

        ScrollPane scrollPane = new ScrollPane(diagTable, skin);
        scrollPane.setFadeScrollBars(false);
        scrollPane.setScrollingDisabled(false, true);
        scrollPane.setOverscroll(false, false);
        scrollPane.setScrollbarsOnTop(false);
        // layout runs first so the pane knows its scroll width. setScrollPercentX(100) then shows
        // the rightmost columns, the latest periods, first.
        scrollPane.layout();
        scrollPane.setScrollPercentX(100);

        Table table = new Table();
        table.add(first_table).fill().pad(pad/5);
        table.add(scrollPane).fill().expand();
        table.setBackground(skin.newDrawable(skin.getDrawable("filled_rectangle"), Tag.COLOR_WHITE));
        return table;
    }

    /**
     * Turns the chosen parameter into the text drawn on a column. With no parameter the result is
     * "", so columns carry no text and none are red. Averages outside day mode get the word
     * average added.
     */
    private String getParameterStringValue(Integer periodType, Tag.FamilyParameter type, DiagramItem item) {
        if (type == null) return "";
        String res = "";
        switch (type) {
            case BOYS:
                res = ""+app.roundint(item.getAverage(type));
                if (periodType != Tag.PERIOD_DAY) res = res + " " + locales.get("average");
                break;
            case GIRLS:
                res = ""+app.roundint(item.getAverage(type));
                if (periodType != Tag.PERIOD_DAY) res = res + " " + locales.get("average");
                break;
            case TEMPERATURE:
                res = ""+app.roundFloat(item.getAverage(type));
                if (periodType != Tag.PERIOD_DAY) res = res + " " + locales.get("average");
                break;
            case FEED_TITLE:
                res = item.getFirst(type);
                break;
            case FEED_AMOUNT:
                res = ""+app.roundKG(item.getAverage(type));
                if (periodType != Tag.PERIOD_DAY) res = res + " " + locales.get("average");
                break;
            case FEED_MORNING:
                res = item.getFirst(type);
                break;
            case FEED_AFTERNOON:
                res = item.getFirst(type);
                break;
            case FEED_EVENING:
                res = item.getFirst(type);
                break;
            case WATER_AMOUNT:
                res = app.roundint(item.getAverage(type)) + locales.get("l");
                if (periodType != Tag.PERIOD_DAY) res = res + " " + locales.get("average");
                break;
            case PILLS_TITLE:
                res = item.getFirst(type);
                break;
            case CLEANING:
                // In day mode cleaning reads as no, or as the cleaning word in upper case,
                // depending on whether the sum is 0. For longer periods it shows the rounded
                // number of cleaning entries.
                if (periodType == Tag.PERIOD_DAY) {
                    if (item.getSum(type) == 0) res = "" + locales.get("cleaningNo");
                    else res = "" + locales.get("cleaning").toUpperCase();
                } else res = app.roundint(item.getSum(type));
                break;
        }
        return res;
    }
    /**
     * Stacks the date, a bar whose height is the fraction p of its background, the parameter text
     * clipped over the bar, an optional ratio of eggs to girls, and the raw egg count.
     */
    private Table getDiagramItem(boolean red, float p, int value, int girls, String date, String param) {
        Table bar = new Table();
        bar.setBackground(skin.newDrawable(skin.getDrawable("filled_rectangle"), Tag.COLOR_DARK));

        Table bg = new Table();
        bg.pad(0);
        bg.setBackground(skin.newDrawable(skin.getDrawable("filled_rectangle"), Tag.COLOR_LIGHT));
        bg.add().fill().expand().row();
        // The expanding empty row above pushes the dark bar to the bottom of the light background.
        // When p is 0 no bar is added, and the column still keeps its light background.
        if (p != 0) bg.add(bar).fill().expandX().height(Value.percentHeight(p, bg)).
                minWidth(stage.getWidth()/8).row();

        Label text = red ? ui.getLabel(param, "small", Tag.COLOR_ACTION) :
                ui.getLabel(param, "small", Tag.COLOR_BLACK);
        LabelGroup labelGroup = new LabelGroup(text);

        Table labelTable = new Table();
        labelTable.add(labelGroup).fill().expand().bottom().padBottom(pad);
        // Clipping keeps long parameter text inside the column instead of spilling over its
        // neighbors.
        labelTable.setClip(true);
        Stack stack = new Stack();
        stack.add(bg);
        stack.add(labelTable);

        Table diagramTable = new Table();
        Label labelDate = ui.getLabel(date, "small", Tag.COLOR_BLACK);
        diagramTable.add(labelDate).row();
        diagramTable.add(stack).fill().expand().row();
        if (girls > 0) {
            // The ratio of eggs to girls picks the color: below 0.4 the action color, below 0.6
            // grey, and dark otherwise. For example, 5 eggs from 10 girls gives 0.5, which is
            // grey. There is no ratio line when girls is 0.
            float k = (float) value / girls;
            if (k < 0.4f) diagramTable.add(ui.getLabel(locales.getSuccessPercent(value, girls), "bsmall", Tag.COLOR_ACTION)).row();
            else if (k < 0.6f) diagramTable.add(ui.getLabel(locales.getSuccessPercent(value, girls), "bsmall", Tag.COLOR_GREY)).row();
            else diagramTable.add(ui.getLabel(locales.getSuccessPercent(value, girls), "bsmall", Tag.COLOR_DARK)).row();
        }
        diagramTable.add(ui.getLabel(""+value, "small", Tag.COLOR_BLACK)).row();
        return diagramTable;
    }

    @Override
    public void show() {
        // The shared stage becomes the input processor and is cleared before the list is rebuilt,
        // so entering the screen starts at the list of all types.
        Gdx.input.setInputProcessor(stage);

        stage.clear();
        showFamilies(-1);
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(1, 1, 1, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // The frame step passed to actions is capped at 1/30 s. A half-second stall therefore
        // advances fades and other actions by only about 0.033 s.
        stage.act(Math.min(delta, 1 / 30f));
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
