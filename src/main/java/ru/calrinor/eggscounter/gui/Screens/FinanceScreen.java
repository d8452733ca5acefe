/*
 * Builds the finance screen as a chain of MyDialog windows on the app's shared stage: a period bar
 * chart with totals, a purchase list, a purchase detail with delete, a filter editor, a flock
 * picker and an add-entry form. To navigate, the code hides the current dialog (or clears the
 * stage) and calls the next show method with the period, end date and FinanceFilter it needs, so
 * screen state travels through arguments and inner-class captures rather than fields. One
 * FinanceFilter object is passed along these calls and edited in place by the filter dialog.
 * EggsCounterLogic supplies diagram items, neighbouring period dates and flocks, and stores added
 * or deleted entries. show() starts the chain with today's day view and no filter, and render()
 * only clears the frame and draws the stage.
 */
package ru.calrinor.eggscounter.gui.Screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

import ru.calrinor.eggscounter.DateUtils;
import ru.calrinor.eggscounter.EggsCounterLogic;
import ru.calrinor.eggscounter.Family;
import ru.calrinor.eggscounter.Tag;
import ru.calrinor.eggscounter.ValueHolder;
import ru.calrinor.eggscounter.gui.EggsCounterApp;
import ru.calrinor.eggscounter.gui.LabelGroup;
import ru.calrinor.eggscounter.gui.MyDialog;
import ru.calrinor.eggscounter.gui.SkinManager;
import ru.calrinor.eggscounter.gui.localemanager.EggsLocaleManager;
import ru.calrinor.eggscounter.objects.finances.Finance;
import ru.calrinor.eggscounter.objects.finances.FinanceDiagramItem;
import ru.calrinor.eggscounter.objects.finances.FinanceFilter;

/**
 * Of the Screen callbacks only show and render do work; resize, pause, resume, hide and dispose
 * are empty, so the stage and whatever dialog is open stay as they are through those events and
 * nothing is released here.
 */
public class FinanceScreen implements Screen {
  /**
   * Source text for getSeparatorLabel: a long run of dots that the label cuts down with an
   * ellipsis to the width it is given, so it serves as a horizontal rule between the sections of
   * the filter and add forms.
   */
  String separatorString =
      ".......................................................................................................................................................................................................................................................................................................................................................................................................";
  private final EggsCounterApp app;
  private final EggsCounterLogic logic;
  private final EggsLocaleManager locales;
  private SkinManager ui;
  private Skin skin;
  /**
   * pad and minBarHeight are copied once in the constructor, so later changes to the app's fields
   * never reach this screen; pad drives the spacing everywhere here (often halved or divided
   * further) and minBarHeight sets the height of buttons, icons and input rows.
   */
  private float pad;
  private float minBarHeight;
  /**
   * The app's main stage, shared with other screens; every dialog built here is shown on it, and
   * show() clears it before building the first dialog.
   */
  final Stage stage;
  private DateUtils dateUtils;

  /**
   * Only caches references from the app, so the app must already have its logic, locales, ui,
   * stage and date helper set; ui.getSkin() is called here and would fail if ui were still null.
   */
  public FinanceScreen(EggsCounterApp app) {
    this.app = app;
    logic = this.app.logic;
    locales = this.app.locales;
    ui = this.app.ui;
    skin = ui.getSkin();
    pad = this.app.pad;
    minBarHeight = this.app.minBarHeight;
    stage = this.app.stageMain;
    dateUtils = this.app.dateUtils;
  }

  /**
   * Builds and shows the main finance dialog for one period, and rebuilds itself on every tab,
   * arrow, filter or drill-down click instead of updating widgets in place. The shown range ends
   * at currentDate, the last day of date's month capped at today, and starts at getFromPeriodDate
   * of that end. period is expected to be Tag.PERIOD_DAY, PERIOD_MONTH or PERIOD_YEAR; any other
   * value leaves every tab unhighlighted and the subtitle unset. filter may be null, meaning no
   * filtering.
   */
  private void showFinances(int period, long date, FinanceFilter filter) {

    // Worked example: if date falls in the current month, getMaxDayInMonth gives the month's last
    // day, which is later than today, so currentDate is reduced to today; for a past month the
    // month's last day is kept as the end.
    long currentDate = dateUtils.getMaxDayInMonth(date);
    if (dateUtils.compare(currentDate, dateUtils.today()) > 0) currentDate = dateUtils.today();
    long startDate = dateUtils.getFromPeriodDate(period, currentDate);
    // The chart, the totals grid and the purchase count below are all built from this one array,
    // so they always describe the same set of entries.
    Array<FinanceDiagramItem> diagramItems =
        logic.getFinancesDiagramItems(period, filter, currentDate);

    // title table
    MyDialog dialog =
        new MyDialog(
            locales.get("financesScreenTitle"), null, ui, this.stage);
    dialog.showBackButton(true);
    // Back leaves the finance chain entirely; the dialog is hidden first so it does not linger on
    // the shared stage under the main menu.
    dialog
        .getBackButton()
        .addListener(
            new ClickListener() {
              @Override
              public void clicked(InputEvent event, float x, float y) {
                dialog.hide();
                app.showMainMenuScreen();
              }
            });

    Table mainTable = new Table();
    Table periodsButtons = new Table();
    final TextButton btnDay =
        ui.getRoundButton(
            locales.get("day").toUpperCase(),
            "medium",
            Tag.COLOR_GREY,
            Tag.COLOR_WHITE,
            Tag.COLOR_DARK);
    // The Day tab passes the original date, not currentDate; the capping at the top of this method
    // then yields the same end day.
    btnDay.addListener(
        new ClickListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
            dialog.hide();
            showFinances(Tag.PERIOD_DAY, date, filter);
          }
        });
    final TextButton btnMonth =
        ui.getRoundButton(
            locales.get("month").toUpperCase(),
            "medium",
            Tag.COLOR_GREY,
            Tag.COLOR_WHITE,
            Tag.COLOR_DARK);
    // The Month tab widens date with getMaxMonth and caps the result at today before rebuilding,
    // so the month view never ends in the future.
    btnMonth.addListener(
        new ClickListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
            dialog.hide();
            long newDate = dateUtils.getMaxMonth(date);
            if (dateUtils.compare(newDate, dateUtils.today()) > 0) newDate = dateUtils.today();
            showFinances(Tag.PERIOD_MONTH, newDate, filter);
          }
        });
    final TextButton btnYear =
        ui.getRoundButton(
            locales.get("year").toUpperCase(),
            "medium",
            Tag.COLOR_GREY,
            Tag.COLOR_WHITE,
            Tag.COLOR_DARK);
    // The Year tab ignores date and always restarts from today.
    btnYear.addListener(
        new ClickListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
            dialog.hide();
            showFinances(Tag.PERIOD_YEAR, dateUtils.today(), filter);
          }
        });
    // uniform() makes the three tabs share one cell size, so they keep equal widths whatever the
    // localized label lengths.
    periodsButtons.add(btnDay).fill().expand().uniform();
    periodsButtons.add(btnMonth).fill().expand().padLeft(pad / 2).uniform();
    periodsButtons.add(btnYear).fill().expand().padLeft(pad / 2).uniform();

    // currentDate may be reassigned above, so it cannot be captured by the inner listener classes
    // below; they use this effectively final copy instead.
    final long finalCurrentDate = currentDate;
    final TextButton selectFilterButton =
        ui.getRoundButton(
            locales.get("financesSelectFilter"),
            "medium",
            Tag.COLOR_BLACK,
            Tag.COLOR_WHITE,
            Tag.COLOR_DARK);
    // With an active filter the button's default text is removed and replaced by icons: a plus or
    // minus for the income choice, the bird-type image, then one filter image per key from
    // getAll(). A null or empty filter keeps the plain 'select filter' text.
    if (filter != null && !filter.isEmpty()) {
      selectFilterButton.clearChildren();
      if (filter.getIsIncome() != null) {
        if (filter.getIsIncome())
          selectFilterButton
              .add(ui.getTintedImage("plus", Tag.COLOR_GREY))
              .size(Value.percentHeight(0.6f, selectFilterButton))
              .pad(pad / 6);
        else
          selectFilterButton
              .add(ui.getTintedImage("minus", Tag.COLOR_GREY))
              .size(Value.percentHeight(0.6f, selectFilterButton))
              .pad(pad / 6);
      }

      // The skin drawable is looked up by the enum constant's name, so each FamilyType needs a
      // drawable of exactly that name in the skin.
      if (filter.getFamilyType() != null)
        selectFilterButton
            .add(new Image(skin.getDrawable(filter.getFamilyType().name())))
            .size(Value.percentHeight(0.6f, selectFilterButton))
            .pad(pad / 6);

      for (int key : filter.getAll())
        selectFilterButton
            .add(ui.getFilterImage(key, Tag.COLOR_GREY))
            .size(Value.percentHeight(0.6f, selectFilterButton))
            .pad(pad / 6);
    }
    selectFilterButton.addListener(
        new ClickListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
            dialog.hide();
            // A null filter is replaced by a fresh FinanceFilter here, so the filter dialog always
            // has an object to edit in place.
            showSetFilter(period, date, filter != null ? filter : new FinanceFilter());
          }
        });

    // Marks the active tab by swapping its up drawable for an action-coloured rectangle and its
    // font colour for white, and sets the subtitle: 'all time' for years, a month range for
    // months, a day range for days.
    switch (period) {
      case Tag.PERIOD_YEAR:
        {
          btnYear.getStyle().up =
              skin.newDrawable(skin.getDrawable("filled_rectangle"), Tag.COLOR_ACTION);
          btnYear.getStyle().fontColor = Tag.COLOR_WHITE;
          dialog.setTitles(locales.get("financesScreenTitle"), locales.get("allTime"));
          break;
        }
      case Tag.PERIOD_MONTH:
        {
          btnMonth.getStyle().up =
              skin.newDrawable(skin.getDrawable("filled_rectangle"), Tag.COLOR_ACTION);
          btnMonth.getStyle().fontColor = Tag.COLOR_WHITE;
          dialog.setTitles(
              locales.get("financesScreenTitle"),
              locales.getShortMonthString(startDate)+" - "+locales.getShortMonthString(finalCurrentDate));
          break;
        }
      case Tag.PERIOD_DAY:
        {
          btnDay.getStyle().up =
              skin.newDrawable(skin.getDrawable("filled_rectangle"), Tag.COLOR_ACTION);
          btnDay.getStyle().fontColor = Tag.COLOR_WHITE;
          dialog.setTitles(
              locales.get("financesScreenTitle"),
              locales.getFullShortDateString(startDate)+" - "+locales.getFullShortDateString(finalCurrentDate));
          break;
        }
    }

    // Built even when there are no items; it is only placed in the layout when at least one item
    // exists.
    final Table diagramTable = getDiagramTable(period, diagramItems, filter);

    Table content = new Table();

    content.add(periodsButtons).minHeight(minBarHeight).fill().expandX().row();
    content.add(selectFilterButton).minHeight(minBarHeight).padTop(pad / 2).fill().expandX().row();

    // With items the chart gets at least three bar heights of space; with none a grey empty-data
    // label takes its place.
    if (diagramItems.size > 0)
      content
          .add(diagramTable)
          .padTop(pad / 2)
          .fill()
          .expand()
          .minHeight(minBarHeight * 3)
          .row();
    else
      content
          .add(
              ui.getCenteredLabel(
                  locales.get("errorDataEmpty"), "bsmall", Tag.COLOR_GREY))
          .padTop(pad / 2)
          .fill()
          .expand()
          .row();

    content.add(getTotalValues(diagramItems)).padTop(pad / 2).fill().expandX().row();

    // Only the day period offers the purchase list. purCount sums the finances across all diagram
    // items; for example, two items holding 3 and 2 finances give a button label ending in '(5)'.
    if (period == Tag.PERIOD_DAY) {
      int purCount = 0;
      for (FinanceDiagramItem item : diagramItems)
        for (Finance p : item.getFinances()) purCount++;
      final TextButton listOfPurchases =
          ui.getRoundButton(
              locales.get("financeListOfPurchases").toUpperCase() + " ("+ purCount+")",
              "medium",
              Tag.COLOR_WHITE,
              Tag.COLOR_DARK,
              Tag.COLOR_ACTION);

      listOfPurchases.addListener(
          new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
              dialog.hide();
              // The list receives finalCurrentDate rather than date, so its own range and its
              // later Back button both use the capped end day.
              showPurchasesList(period, filter, finalCurrentDate);
            }
          });

      content.add(listOfPurchases).padTop(pad / 2).fill().expandX().minHeight(minBarHeight).row();
    }

    // Content ScrollPane
    ScrollPane diagramOrList = new ScrollPane(content, skin);
    diagramOrList.setFadeScrollBars(false);
    // Scrolling is vertical only: the content has to fit the dialog's width, and the chart inside
    // handles its own horizontal scrolling.
    diagramOrList.setScrollingDisabled(true, false);
    diagramOrList.setOverscroll(false, false);
    diagramOrList.setScrollbarsOnTop(false);

    mainTable.add(diagramOrList).padLeft(pad).padRight(pad).padTop(pad).fill().expand();

    final Table periodsNavigationTable = new Table();

    // Neighbouring period dates come from the logic; null means there is nothing in that
    // direction, and the matching arrow is then hidden and made untouchable below.
    final Long prevDate = logic.getFinanceNextPeriodDate(false, period, date);
    final Long nextDate = logic.getFinanceNextPeriodDate(true, period, date);
    final TextButton btnPrev =
        ui.getRoundButton("<", "medium", Tag.COLOR_GREY, Tag.COLOR_WHITE, Tag.COLOR_ACTION);

    btnPrev.addListener(
        new ClickListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
            // A short fade-out is used here and on Next so paging through periods looks smooth;
            // the new dialog fades in at the end of showFinances.
            dialog.hide(Actions.fadeOut(0.1f));
            showFinances(period, prevDate, filter);
          }
        });

    Button addFinances = ui.getButton(Tag.COLOR_ACTION, Tag.COLOR_DARK);
    addFinances
        .add(ui.getImage("plus"))
        .size(Value.percentHeight(0.6f, addFinances));
    addFinances.addListener(
        new ClickListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
            // On platforms other than iOS, without the full version and when getFinancesSize is 50
            // or more, the add button opens the purchase menu instead of the form; on iOS, or with
            // the full version, the form always opens.
            if (!app.resolver.isIOS()
                && !logic.isFullVersion()
                && logic.getFinancesSize() >= 50) {
              app.showPurchaseMenu(stage);
            } else {
              dialog.hide(Actions.fadeOut(0.1f));
              addFinances();
            }
          }
        });

    final TextButton btnNext =
        ui.getRoundButton(">", "medium", Tag.COLOR_GREY, Tag.COLOR_WHITE, Tag.COLOR_ACTION);
    btnNext.addListener(
        new ClickListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
            dialog.hide(Actions.fadeOut(0.1f));
            showFinances(period, nextDate, filter);
          }
        });

    // Arrow labels name the target: in the month period the year of the neighbouring date, in the
    // day period its short month in upper case; in the year period they stay plain '<' and '>'.
    switch (period) {
      case Tag.PERIOD_MONTH:
        {
          if (prevDate != null) btnPrev.setText("<" + locales.getYear(prevDate));
          if (nextDate != null) btnNext.setText(locales.getYear(nextDate) + ">");
          break;
        }
      case Tag.PERIOD_DAY:
        {
          if (prevDate != null) btnPrev.setText("<" + locales.getShortMonth(prevDate).toUpperCase());
          if (nextDate != null) btnNext.setText(locales.getShortMonth(nextDate).toUpperCase() + ">");
          break;
        }
    }

    // The add button sits between the arrows without uniform(), so only the two arrows share one
    // width.
    periodsNavigationTable.add(btnPrev).fill().expand().uniform();
    periodsNavigationTable.add(addFinances).padLeft(pad).fill().expand();
    periodsNavigationTable.add(btnNext).padLeft(pad).fill().expand().uniform();

    if (prevDate == null) {
      btnPrev.setTouchable(Touchable.disabled);
      btnPrev.setVisible(false);
    }
    if (nextDate == null) {
      btnNext.setTouchable(Touchable.disabled);
      btnNext.setVisible(false);
    }

    // Content and buttons must be set before show(), which places the dialog on the stage with a
    // 0.1 s fade-in.
    dialog.setContent(mainTable);
    dialog.setButtons(periodsNavigationTable);
    dialog.show(stage, Actions.fadeIn(0.1f));
  }

  /**
   * Sums the finances of the given items into an overall total and five per-type totals, then lays
   * them out as a white grid of rows, each with an icon, the formatted amount and a caption.
   */
  private Table getTotalValues(Array<FinanceDiagramItem> items) {
    float totalCost = 0;
    float totalFeedCost = 0;
    float totalAdditiveCost = 0;
    float totalMedicineCost = 0;
    float totalBirdCost = 0;
    float totalOtherCost = 0;

    for (FinanceDiagramItem item : items) {
      for (Finance finance : item.getFinances()) {
        // Each finance adds its getCost to the overall total as returned, with no check of
        // isIncome; a type outside the five cases below still counts here but in no per-type row.
        // Example: a food entry of 30 and an entry of an unlisted type of 20 give a total of 50
        // and a food row of 30.
        totalCost += finance.getCost();
        switch (finance.getType()) {
          case Finance.FINANCE_TYPE_FOOD:
            totalFeedCost += finance.getCost();
            break;
          case Finance.FINANCE_TYPE_ADDITIVE:
            totalAdditiveCost += finance.getCost();
            break;
          case Finance.FINANCE_TYPE_MEDICINE:
            totalMedicineCost += finance.getCost();
            break;
          case Finance.FINANCE_TYPE_BIRD:
            totalBirdCost += finance.getCost();
            break;
          case Finance.FINANCE_TYPE_OTHER:
            totalOtherCost += finance.getCost();
            break;
        }
      }
    }

    // Grid with info
    Table grid = new Table();
    grid.setBackground(skin.newDrawable(skin.getDrawable("filled_rectangle"), Tag.COLOR_WHITE));

    // Icons take half the bar height so each grid row stays lower than a full button.
    final float iconSize = minBarHeight / 2;

    Image im = ui.getImage("finances");
    im.setColor(Tag.COLOR_GREY);
    grid.add(im).size(iconSize).pad(pad / 2);
    grid.add(ui.getLabel(locales.getCost(totalCost), "bsmall", Tag.COLOR_BLACK));
    grid.add(ui.getLabel(locales.get("financeStatTotalSum"), "small", Tag.COLOR_BLACK)).padLeft(pad).fill().expandX().row();

    grid.add(ui.getFilterImage(Finance.FINANCE_TYPE_FOOD, Tag.COLOR_GREY)).size(iconSize).pad(pad / 2);
    grid.add(ui.getLabel(locales.getCost(totalFeedCost), "bsmall", Tag.COLOR_BLACK));
    grid.add(ui.getLabel(locales.get("finances11"), "small", Tag.COLOR_BLACK)).padLeft(pad).fill().expandX().row();

    grid.add(ui.getFilterImage(Finance.FINANCE_TYPE_ADDITIVE, Tag.COLOR_GREY)).size(iconSize).pad(pad / 2);
    grid.add(ui.getLabel(locales.getCost(totalAdditiveCost), "bsmall", Tag.COLOR_BLACK));
    grid.add(ui.getLabel(locales.get("finances12"), "small", Tag.COLOR_BLACK)).padLeft(pad).fill().expandX().row();

    grid.add(ui.getFilterImage(Finance.FINANCE_TYPE_MEDICINE, Tag.COLOR_GREY)).size(iconSize).pad(pad / 2);
    grid.add(ui.getLabel(locales.getCost(totalMedicineCost), "bsmall", Tag.COLOR_BLACK));
    grid.add(ui.getLabel(locales.get("finances13"), "small", Tag.COLOR_BLACK)).padLeft(pad).fill().expandX().row();

    grid.add(ui.getFilterImage(Finance.FINANCE_TYPE_BIRD, Tag.COLOR_GREY)).size(iconSize).pad(pad / 2);
    grid.add(ui.getLabel(locales.getCost(totalBirdCost), "bsmall", Tag.COLOR_BLACK));
    grid.add(ui.getLabel(locales.get("finances14"), "small", Tag.COLOR_BLACK)).padLeft(pad).fill().expandX().row();

    grid.add(ui.getFilterImage(Finance.FINANCE_TYPE_OTHER, Tag.COLOR_GREY)).size(iconSize).pad(pad / 2);
    grid.add(ui.getLabel(locales.getCost(totalOtherCost), "bsmall", Tag.COLOR_BLACK));
    grid.add(ui.getLabel(locales.get("finances15"), "small", Tag.COLOR_BLACK)).padLeft(pad).fill().expandX().row();

    return grid;
  }

  /**
   * Shows each finance of the given period and filter as a card; tapping a card's text area opens
   * showPurchaseInfo, and Back returns to showFinances with the same period, end date and filter.
   */
  private void showPurchasesList(
      final int period, final FinanceFilter filter, final long currentDate) {
    final long startDate = dateUtils.getFromPeriodDate(period, currentDate);

    final MyDialog dialog =
        new MyDialog(
            locales.get("financesScreenTitle"),
            locales.getFullShortDateString(startDate) + " - " + locales.getFullShortDateString(currentDate),
            ui,
            this.stage);
    dialog.showBackButton(true);
    dialog
        .getBackButton()
        .addListener(
            new ClickListener() {
              @Override
              public void clicked(InputEvent event, float x, float y) {
                dialog.hide();
                showFinances(period, currentDate, filter);
              }
            });

    Table root = new Table();

    VerticalGroup items = new VerticalGroup();
    items.fill().expand().space(pad);

    final ScrollPane scroll = new ScrollPane(items, skin);
    scroll.setFadeScrollBars(false);

    // Items are fetched again rather than passed in, so a list reopened after a delete reflects
    // the logic's current data.
    Array<FinanceDiagramItem> diagramItems =
        logic.getFinancesDiagramItems(period, filter, currentDate);

    for (FinanceDiagramItem dItem : diagramItems)
      for (final Finance finance : dItem.getFinances()) {
        Table itemTable = new Table();
        itemTable.setBackground(
            skin.newDrawable(skin.getDrawable("filled_rectangle"), Tag.COLOR_WHITE));
        Label mainLabel = ui.getWrappedLabel(finance.getTitle(), "bsmall", Tag.COLOR_BLACK);
        // A null or empty title shows the localized 'undefined' text instead.
        if (finance.getTitle() == null || finance.getTitle().isEmpty())
          mainLabel.setText(locales.get("undefined"));

        String birdType = "";
        // The bird name is appended to the date line only when the finance has a family type.
        if (finance.getFamilyType() != null) birdType = " - " + locales.getBirdName(finance.getFamilyType());

        Label date =
            ui.getLabel(locales.getDateString(finance.getDate()) + birdType, "small", Tag.COLOR_GREY);

        // Income amounts use the dark colour and expenses the action colour, the same two colours
        // the diagram uses for positive and negative bars.
        Label cost =
            ui.getLabel(
                locales.getCost(finance.getCost()),
                "bmedium",
                finance.isIncome() ? Tag.COLOR_DARK : Tag.COLOR_ACTION);
        final Table labels = new Table();
        // colspan(10) lets the title and date lines span the row of parameter icons placed between
        // them, up to ten cells.
        labels.add(mainLabel).colspan(10).fill().expandX().row();

        // Only params above 20 get a small icon: 25 does, 15 and 20 do not. The card's large left
        // icon shows getType instead.
        for (int param : finance.getParams()) {
          if (param > 20)
            labels
                .add(ui.getFilterImage(param, Tag.COLOR_GREY))
                .size(minBarHeight / 2)
                .pad(pad / 2);
        }
        // An empty expanding cell closes the icon row and pushes the icons to the left.
        labels.add().fill().expandX().row();
        labels.add(date).colspan(10).fill().expandX().row();

        itemTable.add(
                ui.getFilterImage(
                    finance.getType(), finance.isIncome() ? Tag.COLOR_DARK : Tag.COLOR_ACTION))
            .size(minBarHeight)
            .pad(pad);
        itemTable.add(labels).fill().expandX();
        itemTable.add(cost).pad(pad);
        // A Table passes touches only to its children by default; enabling it makes the whole text
        // area, gaps included, react to taps.
        labels.setTouchable(Touchable.enabled);
        labels.addListener(
            new ClickListener() {
              @Override
              public void clicked(InputEvent event, float x, float y) {
                dialog.hide();
                showPurchaseInfo(finance, period, filter, currentDate);
              }
            });

        // Inserting at index 0 reverses the order: if the logic returns A then B, the list shows B
        // above A.
        items.addActorAt(0, itemTable);
      }

    // The empty message depends on the number of diagram items, not on the number of finances
    // inside them.
    if (diagramItems.size == 0)
      items.addActor(
          ui.getCenteredLabel(locales.get("errorDataEmpty"), "bsmall", Tag.COLOR_GREY));

    root.add(scroll).pad(pad).fill().expand();

    dialog.setContent(root);
    dialog.show();
  }

  /**
   * Edits the FinanceFilter that is passed along the finance screens. Income, type, age and
   * purpose buttons write into filter at once on each click; flock and bird-type choices are
   * applied only by OK. Back reopens showFinances with the same object, so the immediate edits
   * stay; Reset reopens it with a new empty filter instead.
   */
  private void showSetFilter(final int period, final long date, final FinanceFilter filter) {

    final MyDialog dialog =
        new MyDialog(
            locales.get("financesSelectFilter"), null, ui, this.stage);
    dialog.showBackButton(true);
    dialog
        .getBackButton()
        .addListener(
            new ClickListener() {
              @Override
              public void clicked(InputEvent event, float x, float y) {
                dialog.hide();
                showFinances(period, date, filter);
              }
            });
    Table content = new Table();
    ScrollPane scrollPane = new ScrollPane(content, skin);
    scrollPane.setFadeScrollBars(false);

    // Expense / income section
    final Button minusMode = ui.getToggleButton(Tag.COLOR_WHITE, Tag.COLOR_ACTION);
    final Button plusMode = ui.getToggleButton(Tag.COLOR_WHITE, Tag.COLOR_DARK);

    minusMode
        .add(ui.getTintedImage("minus", Tag.COLOR_BLACK))
        .size(Value.percentHeight(0.6f, minusMode))
        .pad(pad);
    minusMode.add(ui.getKeyLabel("financesExpense", "bsmall", Tag.COLOR_BLACK));
    // By the time this listener runs, the Button's own click handling has already flipped
    // minusMode's checked state, so isChecked is the new state. Unchecking plusMode through
    // setChecked does not fire plusMode's ClickListener, so only this listener writes isIncome:
    // false when checked, null (no income filter) when unchecked.
    minusMode.addListener(
        new ClickListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
            plusMode.setChecked(false);
            if (minusMode.isChecked()) filter.setIsIncome(false);
            else filter.setIsIncome(null);
          }
        });

    plusMode
        .add(ui.getTintedImage("plus", Tag.COLOR_BLACK))
        .size(Value.percentHeight(0.6f, plusMode))
        .pad(pad);
    plusMode.add(ui.getKeyLabel("financesIncome", "bsmall", Tag.COLOR_BLACK));
    // Mirror of the expense toggle: checked filters for income only, unchecked clears the income
    // choice.
    plusMode.addListener(
        new ClickListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
            minusMode.setChecked(false);
            if (plusMode.isChecked()) filter.setIsIncome(true);
            else filter.setIsIncome(null);
          }
        });

    // Restores the current choice; a null choice leaves both toggles off.
    if (filter.getIsIncome() != null) {
      if (filter.getIsIncome()) plusMode.setChecked(true);
      else minusMode.setChecked(true);
    }

    Table mode = new Table();
    mode.add(minusMode).fill().expand().uniform();
    mode.add(plusMode).fill().expand().uniform().padLeft(pad);
    content.add(mode).fill().expandX().minHeight(minBarHeight).row();
    content.add(getSeparatorLabel()).fill().expandX().row();
    content
        .add(
            ui.getCenteredWrappedLabel(
                locales.get("financesTypeDescription"), "medium", Tag.COLOR_GREY))
        .fill()
        .expandX()
        .pad(pad)
        .row();
    // One toggle per code in Finance.TYPES; getFilterButton ties each one to the filter, as it
    // does for the ages and purposes below.
    HorizontalGroup typeGroup = new HorizontalGroup();
    typeGroup.fill().expand().space(pad).wrap(true).wrapSpace(pad).center();
    for (Integer type : Finance.TYPES) {
      typeGroup.addActor(getFilterButton(type, filter));
    }
    content.add(typeGroup).fill().expandX().row();
    content.add(getSeparatorLabel()).fill().expandX().row();
    content
        .add(
            ui.getCenteredWrappedLabel(
                locales.get("financesAgeDescription"), "medium", Tag.COLOR_GREY))
        .fill()
        .expandX()
        .pad(pad)
        .row();
    HorizontalGroup ageGroup = new HorizontalGroup();
    ageGroup.fill().expand().space(pad).wrap(true).wrapSpace(pad).center();
    for (Integer age : Finance.AGES) {
      ageGroup.addActor(getFilterButton(age, filter));
    }
    content.add(ageGroup).fill().expandX().row();
    content.add(getSeparatorLabel()).fill().expandX().row();
    content
        .add(
            ui.getCenteredWrappedLabel(
                locales.get("financesPurposeDescription"), "medium", Tag.COLOR_GREY))
        .fill()
        .expandX()
        .pad(pad)
        .row();
    HorizontalGroup purposeGroup = new HorizontalGroup();
    purposeGroup.fill().expand().space(pad).wrap(true).wrapSpace(pad).center();
    for (Integer purpose : Finance.PURPOSE) {
      purposeGroup.addActor(getFilterButton(purpose, filter));
    }

    content.add(purposeGroup).fill().expandX().row();
    content.add(getSeparatorLabel()).fill().expandX().row();

    // BIRD TYPE FILTER
    final ObjectMap<Tag.FamilyType, Button> typeList = new ObjectMap<>();

    Label flockMessage =
        ui.getCenteredWrappedLabel(locales.get("selectFamilyMessage").toUpperCase(), "small", Tag.COLOR_BLACK);
    flockMessage.setWrap(true);
    flockMessage.setEllipsis(true);

    // Holds the flock ID chosen in selectFlock. It starts empty even when the filter already has a
    // flock, so OK keeps that existing ID unless a new flock is picked.
    final ValueHolder selectFamily = new ValueHolder();

    Table flockTypeTable = new Table();
    final Button flock = ui.getToggleButton(Tag.COLOR_WHITE, Tag.COLOR_ACTION);
    flock.add(flockMessage).fill().expandX();
    // Checking the flock button opens the flock picker; unchecking clears the filter's flock ID
    // right away, empties the holder and restores the prompt text.
    flock.addListener(
        new ClickListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
            if (flock.isChecked()) selectFlock(selectFamily, flockMessage, flock);
            else {
              filter.setFamilyID(null);
              selectFamily.setValue(null);
              flockMessage.setText(locales.get("selectFamilyMessage").toUpperCase());
            }
          }
        });
    flockTypeTable.add(flock).fill().expandX().minHeight(minBarHeight);

    Table selectTypeTable = new Table();

    HorizontalGroup birdGroup = new HorizontalGroup();
    birdGroup.fill().expand().space(pad).wrap(true).wrapSpace(pad).center();
    // One toggle per FamilyType; a click unchecks every other button in typeList, so at most one
    // bird type is checked at a time.
    for (final Tag.FamilyType type : Tag.FamilyType.values()) {
      final Button birdButton = ui.getToggleButton(Tag.COLOR_WHITE, Tag.COLOR_ACTION);
      birdButton
          .add(new Image(skin.getDrawable(type.name())))
          .size(Value.percentHeight(0.6f, birdButton))
          .pad(pad);
      birdButton
          .add(ui.getLabel(locales.getBirdName(type), "small", Tag.COLOR_BLACK))
          .padRight(pad);
      birdButton.addListener(
          new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
              for (Tag.FamilyType tagKey : typeList.keys())
                if (tagKey != type) typeList.get(tagKey).setChecked(false);
            }
          });
      typeList.put(type, birdButton);
      birdGroup.addActor(birdButton);
    }

    selectTypeTable.add(birdGroup).fill().expandX();

    // The container shows either the single flock button or the bird-type list, swapped by the two
    // mode toggles below.
    final Container<Table> selectTypeFlock = new Container<>();
    selectTypeFlock.fill();

    final Button isFamily = ui.getToggleButton(Tag.COLOR_WHITE, Tag.COLOR_DARK);
    final Button isType = ui.getToggleButton(Tag.COLOR_WHITE, Tag.COLOR_DARK);

    isFamily
        .add(ui.getTintedImage("cage", Tag.COLOR_BLACK))
        .size(Value.percentHeight(0.6f, minusMode))
        .pad(pad);
    isFamily.add(ui.getKeyLabel("family", "bsmall", Tag.COLOR_BLACK)).fill().expandX().padRight(pad);
    isFamily.addListener(
        new ClickListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
            // isFamily and isType act as a radio pair: clicking one flips the other. isFamily shows
            // the single-flock picker and isType the bird-type list.
            isType.setChecked(!isType.isChecked());
            if (isType.isChecked()) {
              selectTypeFlock.setActor(selectTypeTable);
              // Layout is forced before scrolling so the pane knows the new, taller content;
              // scrolling to the bottom then brings the bird-type list into view.
              scrollPane.layout();
              scrollPane.setScrollPercentY(1f);
            } else selectTypeFlock.setActor(flockTypeTable);
          }
        });
    // This starting state is overwritten by the filter-based setup further down.
    isFamily.setChecked(true);

    isType
        .add(ui.getTintedImage("type", Tag.COLOR_BLACK))
        .size(Value.percentHeight(0.6f, minusMode))
        .pad(pad);
    isType
        .add(ui.getKeyLabel("familyType", "bsmall", Tag.COLOR_BLACK))
        .fill()
        .expandX()
        .padRight(pad);
    isType.addListener(
        new ClickListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
            // Flips isFamily to keep the pair opposite. Example: with isFamily on and isType off,
            // a click turns isType on through its own click handling, this line turns isFamily
            // off, and the bird-type list is shown.
            isFamily.setChecked(!isFamily.isChecked());
            if (isType.isChecked()) {
              selectTypeFlock.setActor(selectTypeTable);
              scrollPane.layout();
              scrollPane.setScrollPercentY(1f);
            } else selectTypeFlock.setActor(flockTypeTable);
          }
        });

    // A filter with a flock ID opens in flock mode; the flock's title and a checked flock button
    // appear only if the logic still finds that flock. Otherwise the dialog opens in bird-type
    // mode with the filter's type, if any, checked.
    if (filter.getFamilyID() != null) {
      isFamily.setChecked(true);
      isType.setChecked(false);
      selectTypeFlock.setActor(flockTypeTable);

      Family selectedFlock = logic.getFlockById(filter.getFamilyID());
      if (selectedFlock != null) {
        flockMessage.setText(selectedFlock.getTitle());
        flock.setChecked(true);
      }
    } else {
      isFamily.setChecked(false);
      isType.setChecked(true);
      selectTypeFlock.setActor(selectTypeTable);
      // typeList holds a button for every FamilyType value, so this lookup finds one for any
      // non-null type.
      if (filter.getFamilyType() != null)
        typeList.get(filter.getFamilyType()).setChecked(true);
    }

    HorizontalGroup typeFlock = new HorizontalGroup();
    typeFlock.fill().expand().space(pad).wrap(true).center();
    typeFlock.addActor(isFamily);
    typeFlock.addActor(isType);

    content.add(typeFlock).fill().expandX().pad(pad).colspan(2).row();
    content.add(selectTypeFlock).fill().expandX().colspan(2).row();

    final TextButton btnOK =
        ui.getRoundButton(
            locales.get("ok").toUpperCase(),
            "medium",
            Tag.COLOR_WHITE,
            Tag.COLOR_ACTION,
            Tag.COLOR_DARK);
    btnOK.addListener(
        new ClickListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
            dialog.hide();
            // One flock or one bird type: the flock ID is written only when a flock was picked,
            // and it drops the bird type. With the bird-type list the flock ID is dropped and the
            // bird type becomes the first checked button, or null when none is checked.
            if (isFamily.isChecked() && selectFamily.getValue() != null) {
              filter.setFamilyID(selectFamily.getValue());
              filter.setFamilyType(null);
            }
            if (isType.isChecked()) {
              filter.setFamilyID(null);
              boolean found = false;
              for (Tag.FamilyType tagKey : typeList.keys())
                if (typeList.get(tagKey).isChecked()) {
                  filter.setFamilyType(tagKey);
                  found = true;
                  break;
                }
              if (!found) filter.setFamilyType(null);
            }

            // The same filter object, now updated, is passed on, so the main screen and any later
            // filter edit see these choices.
            showFinances(period, date, filter);
          }
        });

    final TextButton btnReset =
        ui.getRoundButton(
            locales.get("financesFilterReset").toUpperCase(),
            "medium",
            Tag.COLOR_WHITE,
            Tag.COLOR_DARK,
            Tag.COLOR_ACTION);
    // Reset builds a new FinanceFilter rather than clearing the shared one; the old object keeps
    // its settings but is no longer passed along.
    btnReset.addListener(
        new ClickListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
            dialog.hide();
            FinanceFilter newFilter = new FinanceFilter();
            showFinances(period, date, newFilter);
          }
        });

    Table buttons = new Table();
    buttons.add(btnReset).fill().expand();
    buttons.add(btnOK).padLeft(pad).fill().expand();

    Table root = new Table();
    root.add(scrollPane).fill().expand().pad(pad);

    dialog.setContent(root);
    dialog.setButtons(buttons);
    dialog.show();
  }

  /**
   * Creates one toggle for a type, age or purpose code, with its icon and the label found under
   * 'finances' followed by the code, for example 'finances12' for code 12. It starts checked when
   * the filter already contains the code.
   */
  private Button getFilterButton(final int type, final FinanceFilter filter) {
    final Button filterButton = ui.getToggleButton(Tag.COLOR_WHITE, Tag.COLOR_ACTION);
    filterButton
        .add(ui.getFilterImage(type, Tag.COLOR_BLACK))
        .size(Value.percentHeight(0.6f, filterButton))
        .pad(pad);
    filterButton
        .add(ui.getKeyLabel("finances" + type, "small", Tag.COLOR_BLACK))
        .fill()
        .expandX()
        .padRight(pad);
    if (filter.contain(type)) filterButton.setChecked(true);
    filterButton.addListener(
        new ClickListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
            // Each click toggles the code in the filter immediately; the button's own checked
            // state flips in step, so the two agree as long as nothing else changes the filter
            // while the dialog is open.
            filter.switchFilter(type);
          }
        });
    return filterButton;
  }

  /**
   * Shows one finance in detail with a Delete button; Back returns to the purchase list for the
   * same period, filter and end date.
   */
  private void showPurchaseInfo(
      final Finance finance, final int period, final FinanceFilter filter, final long currentDate) {
    String title =
        finance.isIncome() ? locales.get("financesIncome") : locales.get("financesExpense");
    final MyDialog dialog =
        new MyDialog(title, null, ui, this.stage);
    dialog.showBackButton(true);
    dialog
        .getBackButton()
        .addListener(
            new ClickListener() {
              @Override
              public void clicked(InputEvent event, float x, float y) {
                dialog.hide();
                showPurchasesList(period, filter, currentDate);
              }
            });

    Table root = new Table();

    Label mode =
        finance.isIncome()
            ? ui.getCenteredLabel(locales.get("financesIncome"), "bmedium", Tag.COLOR_DARK)
            : ui.getCenteredLabel(locales.get("financesExpense"), "bmedium", Tag.COLOR_ACTION);
    Label titleLabel = ui.getWrappedLabel(finance.getTitle(), "bmedium", Tag.COLOR_BLACK);
    titleLabel.setAlignment(Align.center);
    HorizontalGroup date =
        new HorizontalGroup();
    date.space(pad);
    date.addActor(ui.getLabel(locales.get("financesDate"), "small", Tag.COLOR_BLACK));
    date.addActor(ui.getLabel(locales.getDateString(finance.getDate()), "bsmall", Tag.COLOR_BLACK));

    root.add(mode).colspan(3).expand().row();
    root.add(date).colspan(3).expand().row();
    // Long titles wrap within 70% of the dialog width; colspan(3) matches the three-column rows
    // used for the family type and params below.
    root.add(titleLabel).colspan(3).width(Value.percentWidth(0.7f, root)).expand().row();

    // The family-type row uses all three columns: right-aligned caption, bird image, left-aligned
    // bird name; uniform() gives caption and name equal widths so the image stays centred.
    if (finance.getFamilyType() != null) {
      root.add(ui.getLabel(locales.get("familyType"), "small", Tag.COLOR_BLACK))
          .right()
          .expandX()
          .uniform();
      Drawable drawable = skin.getDrawable(finance.getFamilyType().name());
      root.add(new Image(drawable)).size(minBarHeight).pad(pad);
      root.add(
              ui.getLabel(
                  locales.getBirdName(finance.getFamilyType()), "bsmall", Tag.COLOR_BLACK))
          .fill()
          .expandX()
          .left()
          .uniform()
          .row();
    }

    Family family = logic.getFlockById(finance.getFamilyID());
    if (family != null) {
      Label familyName = ui.getWrappedLabel(family.getTitle(), "bmedium", Tag.COLOR_BLACK);
      familyName.setAlignment(Align.center);
      root.add(familyName).colspan(3).width(Value.percentWidth(0.7f, root)).expandX().row();
      // An empty expanding row adds flexible space after the flock name.
      root.add().expand().row();
    }

    for (int param : finance.getParams()) {
      Label cat = ui.getLabel(null, "small", Tag.COLOR_BLACK);
      cat.setAlignment(Align.right);
      // The tens digit selects the caption: 12 gives financesType, 25 financesAge, 31
      // financesPurpose; any other tens digit leaves the caption as created.
      switch (param / 10) {
        case 1:
          cat.setText(locales.get("financesType"));
          break;
        case 2:
          cat.setText(locales.get("financesAge"));
          break;
        case 3:
          cat.setText(locales.get("financesPurpose"));
          break;
      }

      // The value text uses the same 'finances' plus code key scheme as the filter and add forms.
      Label value = ui.getLabel(locales.get("finances" + param), "bsmall", Tag.COLOR_BLACK);
      root.add(cat).fill().expandX().uniform();
      root.add(ui.getFilterImage(param, Tag.COLOR_GREY)).size(minBarHeight).pad(pad);
      root.add(value).fill().expandX().left().uniform().row();
    }

    HorizontalGroup cost =
        new HorizontalGroup();
    cost.space(pad);
    cost.addActor(ui.getLabel(locales.get("financesCost"), "small", Tag.COLOR_BLACK));
    cost.addActor(
        ui.getLabel(
            locales.getCost(finance.getCost()),
            "blarge",
            finance.isIncome() ? Tag.COLOR_DARK : Tag.COLOR_ACTION));

    root.add(cost).colspan(3).expand().row();

    final TextButton btnDelete =
        ui.getRoundButton(
            locales.get("delete").toUpperCase(),
            "medium",
            Tag.COLOR_WHITE,
            Tag.COLOR_DARK,
            Tag.COLOR_ACTION);
    btnDelete.addListener(
        new ClickListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
            // Runs only after confirmation: deletes the finance, hides this detail dialog and
            // reopens the list, which reloads its items from the logic.
            ClickListener deleteListener =
                new ClickListener() {
                  @Override
                  public void clicked(InputEvent event, float x, float y) {
                    logic.deleteFinance(finance);
                    dialog.hide();
                    showPurchasesList(period, filter, currentDate);
                  }
                };
            // The finance title is shown as the text to confirm.
            showConfirmDialog(finance.getTitle(), deleteListener);
          }
        });

    Table buttons = new Table();
    buttons.add(btnDelete).fill().expand();

    dialog.setButtons(buttons);

    dialog.setContent(root);
    dialog.show();
  }

  /**
   * Delete closes this dialog and then runs deleteListener; Cancel and Back only close it.
   */
  private void showConfirmDialog(String string, ClickListener deleteListener) {
    // The title and the centred heading both read 'delete?'; the subtitle is empty.
    final MyDialog dialog =
        new MyDialog(locales.get("delete") + "?", "", ui, this.stage);
    dialog.showBackButton(true);
    dialog
        .getBackButton()
        .addListener(
            new ClickListener() {
              @Override
              public void clicked(InputEvent event, float x, float y) {
                dialog.hide();
              }
            });

    Table root = new Table();
    root.add(
            ui.getCenteredLabel(
                locales.get("delete") + "?", "bmedium", Tag.COLOR_GREY))
        .fill()
        .expandX()
        .row();
    root.add(ui.getCenteredWrappedLabel(string, "bmedium", Tag.COLOR_BLACK))
        .fill()
        .expandX()
        .padTop(pad);

    Table buttons = new Table();

    TextButton btnCancel =
        ui.getRoundButton(
            locales.get("cancel"),
            "medium",
            Tag.COLOR_WHITE,
            Tag.COLOR_DARK,
            Tag.COLOR_ACTION);
    btnCancel.addListener(
        new ClickListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
            dialog.hide();
          }
        });

    TextButton btnDelete =
        ui.getRoundButton(
            locales.get("delete"),
            "medium",
            Tag.COLOR_WHITE,
            Tag.COLOR_ACTION,
            Tag.COLOR_DARK);
    // Scene2d notifies listeners in the order they were added, so this hide runs before the
    // caller's deleteListener.
    btnDelete.addListener(
        new ClickListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
            dialog.hide();
          }
        });
    btnDelete.addListener(deleteListener);

    buttons.add(btnCancel).fill().expand();
    buttons.add(btnDelete).padLeft(pad).fill().expand();

    dialog.setContent(root);
    dialog.setButtons(buttons);

    dialog.show();
  }

  /**
   * Builds the horizontally scrolling bar chart. Bars are scaled on each side of a midline
   * separately: positive sums against the largest positive sum, negative sums against the largest
   * absolute negative sum. Returns an expanding empty table when there are no items.
   */
  private Table getDiagramTable(
      int period, Array<FinanceDiagramItem> diagramItems, FinanceFilter filter) {
    Table diagramTable = new Table();
    if (diagramItems.size == 0) {
      diagramTable.add().fill().expand();
      return diagramTable;
    }
    // find max values for diagram
    float positiveMax = 0;
    float negativeMax = 0;
    // A zero sum goes to the else branch but leaves negativeMax unchanged, since 0 is not greater
    // than it.
    for (final FinanceDiagramItem item : diagramItems)
      if (item.getSum() > 0) {
        if (positiveMax < item.getSum()) positiveMax = item.getSum();
      } else if (negativeMax < Math.abs(item.getSum())) negativeMax = Math.abs(item.getSum());

    // remove zero
    if (positiveMax == 0) positiveMax = 1;
    if (negativeMax == 0) negativeMax = 1;

    // create diagramItems;
    for (final FinanceDiagramItem item : diagramItems) {
      // Example: sums 200, -50 and 100 give positiveMax 200 and negativeMax 50, so ratios 1, -1
      // and 0.5; negative ratios keep their sign, which getDiagramItem uses to draw below the
      // midline.
      float ratio = (item.getSum() > 0) ? item.getSum() / positiveMax : item.getSum() / negativeMax;
      String date;
      // Column captions: month items show a short month, year items a year, and day items (or any
      // other period) a short date.
      switch (period) {
        case Tag.PERIOD_MONTH:
          {
            date = locales.getShortMonthString(item.getDate());
            break;
          }
        default:
        {
            date = locales.getShortDateString(item.getDate());
            break;
          }
        case Tag.PERIOD_YEAR:
          {
            date = locales.getYearDateString(item.getDate());
            break;
          }
      }
      Table column = getDiagramItem(ratio, item.getSum(), date);

      // Month and year columns drill down: a click reopens the screen one period finer (year to
      // month, month to day) for that column's whole year or month, ending on its last day (as the
      // Month tab does with getMaxMonth) but never later than today. Day columns have nothing
      // finer, so they get no info button.
      if (period != Tag.PERIOD_DAY) {
        TextButton infoButton =
            ui.getRoundButton(
                locales.get("info"), "small", Tag.COLOR_BLACK, Tag.COLOR_LIGHT, Tag.COLOR_DARK);
        column.row();
        column.add(infoButton).padTop(pad / 2).fill().expandX();
        column.setTouchable(Touchable.enabled);
        column.addListener(
            new ClickListener() {
              @Override
              public void clicked(InputEvent event, float x, float y) {
                long newDate = period == Tag.PERIOD_YEAR ? dateUtils.getMaxMonth(item.getDate()) : dateUtils.getMaxDayInMonth(item.getDate());
                if (dateUtils.compare(newDate, dateUtils.today()) > 0) newDate = dateUtils.today();
                // The stage is cleared instead of hiding the dialog, removing this chart's dialog
                // outright before the finer view is built.
                stage.clear();
                showFinances(period - 1, newDate, filter);
              }
            });
      }

      // Each column expands to share the width, with a small gap of a fifth of pad around it.
      diagramTable.add(column).fill().expand().pad(pad / 5);
    }
    // Content ScrollPane
    final ScrollPane diagramScroll = new ScrollPane(diagramTable, skin);
    diagramScroll.setFadeScrollBars(false);
    // Horizontal scrolling only. layout() runs first so the pane knows the full width of the
    // columns; setScrollPercentX clamps its argument to 0..1, so 100 scrolls fully to the right
    // end.
    diagramScroll.setScrollingDisabled(false, true);
    diagramScroll.setOverscroll(false, false);
    diagramScroll.setScrollbarsOnTop(false);
    diagramScroll.layout();
    diagramScroll.setScrollPercentX(100);

    Table diagramScrollWrap = new Table();
    diagramScrollWrap.add(diagramScroll).fill().expand();
    diagramScrollWrap.setBackground(
        skin.newDrawable(skin.getDrawable("filled_rectangle"), Tag.COLOR_WHITE));

    return diagramScrollWrap;
  }

  /**
   * Builds one column: the date caption on top and, below it, a bar area with the formatted sum
   * laid over it. ratio lies between -1 and 1; the area has a midline, and the bar grows up from
   * it for positive ratios and down from it for negative ones, reaching ratio/2 of the area's
   * height.
   */
  private Table getDiagramItem(float ratio, float sum, String date) {

    Table bar = new Table();

    // Positive ratios use the dark colour, zero and negative ones the action colour; a zero ratio
    // never adds the bar, so only the light background shows.
    bar.setBackground(
        (ratio > 0)
            ? skin.newDrawable(skin.getDrawable("filled_rectangle"), Tag.COLOR_DARK)
            : skin.newDrawable(skin.getDrawable("filled_rectangle"), Tag.COLOR_ACTION));

    Table group = new Table();
    group.pad(0);
    group.setBackground(
        skin.newDrawable(skin.getDrawable("filled_rectangle"), Tag.COLOR_LIGHT));

    if (ratio != 0) {
      if (ratio > 0) {
        // Positive: a flexible top cell, then the bar at ratio/2 of the height, then a fixed empty
        // lower half. Example: ratio 0.5 makes the bar 25% of the area, ending at the midline;
        // ratio 1 fills the whole upper half.
        group.add().fill().expand().row();
        // A minimum width of an eighth of the stage keeps bars readable; with more columns than
        // fit, the chart grows wider than its pane and scrolls.
        group
            .add(bar)
            .fill()
            .expandX()
            .height(Value.percentHeight(ratio / 2, group))
            .minWidth(stage.getWidth() / 8)
            .row();
        group
            .add()
            .fill()
            .expandX()
            .height(Value.percentHeight(.5f, group))
            .minWidth(stage.getWidth() / 8)
            .row();
      } else {
        // Negative: the mirror image, with a fixed upper half, the bar at |ratio|/2 below the
        // midline and a flexible cell at the bottom; ratio -1 fills the lower half.
        float negativeRatio = Math.abs(ratio);
        group
            .add()
            .fill()
            .expandX()
            .height(Value.percentHeight(.5f, group))
            .minWidth(stage.getWidth() / 8)
            .row();
        group
            .add(bar)
            .fill()
            .expandX()
            .height(Value.percentHeight(negativeRatio / 2, group))
            .minWidth(stage.getWidth() / 8)
            .row();
        group.add().fill().expand();
      }
    }

    Label barValue = ui.getLabel(locales.getCost(sum), "bsmall", Tag.COLOR_BLACK);
    LabelGroup barLayer = new LabelGroup(barValue);

    Table topInfo = new Table();
    topInfo.add(barLayer).fill().expand().bottom().padBottom(pad);
    // Clipping keeps the value label inside the column when it is wider than the bar.
    topInfo.setClip(true);

    // Stack draws its children over each other in the order added, so the value label sits on top
    // of the bars.
    Stack column = new Stack();
    column.add(group);
    column.add(topInfo);

    Table result = new Table();
    result.add(ui.getLabel(date, "small", Tag.COLOR_BLACK)).row();
    result.add(column).fill().expand().row();

    return result;
  }

  /**
   * Returns a new label on each call, since a scene2d actor can have only one parent at a time.
   */
  private Label getSeparatorLabel() {
    Label separatorLabel =
        ui.getCenteredWrappedLabel(separatorString, "small", Tag.COLOR_GREY);
    separatorLabel.setEllipsis(true);
    return separatorLabel;
  }

  /**
   * Shows the form for a new finance and stores it on OK. Choices live in local widgets and
   * holders and are written into the new Finance only when OK is pressed, except the income flag
   * and the flock reset, which update it at once. Back discards the form and reopens today's day
   * view without a filter, as a successful OK does.
   */
  private void addFinances() {
    final Finance finance = new Finance();

    final MyDialog dialog =
        new MyDialog(locales.get("add"), null, ui, this.stage);
    dialog.showBackButton(true);
    dialog
        .getBackButton()
        .addListener(
            new ClickListener() {
              @Override
              public void clicked(InputEvent event, float x, float y) {
                dialog.hide();
                showFinances(Tag.PERIOD_DAY, dateUtils.today(), null);
              }
            });

    final Table content = new Table();
    final ScrollPane scrollPane = new ScrollPane(content, skin);
    scrollPane.setFadeScrollBars(false);

    // Expense / income section
    final Button minusMode = ui.getToggleButton(Tag.COLOR_WHITE, Tag.COLOR_ACTION);
    final Button plusMode = ui.getToggleButton(Tag.COLOR_WHITE, Tag.COLOR_DARK);

    minusMode
        .add(ui.getTintedImage("minus", Tag.COLOR_BLACK))
        .size(Value.percentHeight(0.6f, minusMode))
        .pad(pad);
    minusMode.add(ui.getKeyLabel("financesExpense", "bsmall", Tag.COLOR_BLACK));
    // minusMode and plusMode stay opposite: each click flips the other button and records
    // plusMode's state as the income flag.
    minusMode.addListener(
        new ClickListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
            plusMode.setChecked(!plusMode.isChecked());
            finance.setIncome(plusMode.isChecked());
          }
        });

    // Expense is the starting choice; the finance's income flag is written only by the two
    // listeners.
    minusMode.setChecked(true);

    plusMode
        .add(ui.getTintedImage("plus", Tag.COLOR_BLACK))
        .size(Value.percentHeight(0.6f, plusMode))
        .pad(pad);
    plusMode.add(ui.getKeyLabel("financesIncome", "bsmall", Tag.COLOR_BLACK));
    // Example: with expense checked, clicking income checks it, this listener unchecks expense and
    // sets income true; clicking income again unchecks it, checks expense and sets income false.
    plusMode.addListener(
        new ClickListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
            minusMode.setChecked(!minusMode.isChecked());
            finance.setIncome(plusMode.isChecked());
          }
        });

    Table mode = new Table();
    mode.add(minusMode).fill().expand().uniform();
    mode.add(plusMode).fill().expand().uniform().padLeft(pad);
    content.add(mode).colspan(2).fill().expandX().minHeight(minBarHeight).row();
    content.add(getSeparatorLabel()).colspan(2).fill().expandX().row();

    final TextField name = new TextField("", ui.getTextFieldStyle());
    // Titles are limited to 140 characters.
    name.setMaxLength(140);
    name.setMessageText(locales.get("financesTitle"));
    name.setAlignment(Align.center);

    content
        .add(ui.getTintedImage("text", Tag.COLOR_GREY))
        .size(Value.percentHeight(0.6f, name))
        .pad(pad);
    content.add(name).fill().expandX().minHeight(minBarHeight).padTop(pad).row();

    // Stays empty until the number picker fills it; OK sets the cost only when it holds a value,
    // otherwise the new Finance keeps its default cost.
    final ValueHolder costValue = new ValueHolder();

    final Label costLabel = ui.getCenteredLabel(locales.get("financesCost"), "medium", Tag.COLOR_BLACK);
    Table costTable = new Table();
    costTable.add(costLabel).fill().expandX();
    costTable.setBackground(
        ui.getSkin().newDrawable(ui.getSkin().getDrawable("filled_rectangle"), Tag.COLOR_WHITE));

    content
        .add(ui.getTintedImage("finances", Tag.COLOR_GREY))
        .size(Value.percentHeight(0.6f, name))
        .pad(pad);
    content.add(costTable).fill().expandX().minHeight(minBarHeight).padTop(pad).row();
    costTable.setTouchable(Touchable.enabled);
    costTable.addListener(
        new ClickListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
            app.showFloatNumberPickerDialog(
                locales.get("financesCost"),
                locales.get("financesCost"),
                costValue,
                costLabel,
                null,
                stage,
                null);
          }
        });

    // The date holder starts at today as text, matching the label, so OK can parse a date even if
    // the picker is never opened.
    final ValueHolder dateValue = new ValueHolder(Long.toString(dateUtils.today()));
    final Label dateLabel =
        ui.getCenteredLabel(locales.getDateString(dateUtils.today()), "medium", Tag.COLOR_BLACK);
    Table dateTable = new Table();
    dateTable.add(dateLabel).fill().expandX();
    dateTable.setBackground(
        ui.getSkin().newDrawable(ui.getSkin().getDrawable("filled_rectangle"), Tag.COLOR_WHITE));

    content
        .add(ui.getTintedImage("calendar", Tag.COLOR_GREY))
        .size(Value.percentHeight(0.6f, name))
        .pad(pad);
    content.add(dateTable).fill().expandX().minHeight(minBarHeight).padTop(pad).row();
    dateTable.setTouchable(Touchable.enabled);
    dateTable.addListener(
        new ClickListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
            app.showSimpleDatePickerDialog(
                false,
                locales.get("financesDate"),
                locales.get("financesDate"),
                dateValue,
                dateLabel,
                null,
                stage);
          }
        });

    content.add(getSeparatorLabel()).colspan(2).fill().expandX().row();

    // Type
    final ObjectMap<Integer, Button> financesType = new ObjectMap<>();

    content
        .add(
            ui.getCenteredWrappedLabel(
                locales.get("financesTypeDescription"), "medium", Tag.COLOR_GREY))
        .fill()
        .expandX()
        .pad(pad)
        .colspan(2)
        .row();
    HorizontalGroup typeGroup = new HorizontalGroup();
    typeGroup.fill().expand().space(pad).wrap(true).wrapSpace(pad).center();
    // Type buttons are exclusive: each click unchecks the others, so at most one type key is
    // added. The age and purpose groups below follow the same rule.
    for (final int type : Finance.TYPES) {
      final Button typeButton = ui.getToggleButton(Tag.COLOR_WHITE, Tag.COLOR_ACTION);
      typeButton
          .add(ui.getFilterImage(type, Tag.COLOR_BLACK))
          .size(Value.percentHeight(0.6f, typeButton))
          .pad(pad);
      typeButton
          .add(ui.getKeyLabel("finances" + type, "small", Tag.COLOR_BLACK))
          .fill()
          .expandX()
          .padRight(pad);
      typeButton.addListener(
          new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
              for (int tKey : financesType.keys())
                if (tKey != type) financesType.get(tKey).setChecked(false);
            }
          });
      financesType.put(type, typeButton);

      typeGroup.addActor(typeButton);
    }

    content.add(typeGroup).fill().expandX().colspan(2).row();
    content.add(getSeparatorLabel()).colspan(2).fill().expandX().row();

    // Ages
    final ObjectMap<Integer, Button> financesAges = new ObjectMap<>();

    content
        .add(
            ui.getCenteredWrappedLabel(
                locales.get("financesAgeDescription"), "medium", Tag.COLOR_GREY))
        .fill()
        .expandX()
        .pad(pad)
        .colspan(2)
        .row();
    HorizontalGroup ageGroup = new HorizontalGroup();
    ageGroup.fill().expand().space(pad).wrap(true).wrapSpace(pad).center();
    for (final int age : Finance.AGES) {
      final Button ageButton = ui.getToggleButton(Tag.COLOR_WHITE, Tag.COLOR_ACTION);
      ageButton
          .add(ui.getFilterImage(age, Tag.COLOR_BLACK))
          .size(Value.percentHeight(0.6f, ageButton))
          .pad(pad);
      ageButton
          .add(ui.getKeyLabel("finances" + age, "small", Tag.COLOR_BLACK))
          .fill()
          .expandX()
          .padRight(pad);
      ageButton.addListener(
          new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
              for (int aKey : financesAges.keys())
                if (aKey != age) financesAges.get(aKey).setChecked(false);
            }
          });
      financesAges.put(age, ageButton);
      ageGroup.addActor(ageButton);
    }

    content.add(ageGroup).fill().expandX().colspan(2).row();
    content.add(getSeparatorLabel()).colspan(2).fill().expandX().row();

    // Purpose
    final ObjectMap<Integer, Button> financesPurposes = new ObjectMap<>();

    content
        .add(
            ui.getCenteredWrappedLabel(
                locales.get("financesPurposeDescription"), "medium", Tag.COLOR_GREY))
        .fill()
        .expandX()
        .pad(pad)
        .colspan(2)
        .row();
    HorizontalGroup purposeGroup = new HorizontalGroup();
    purposeGroup.fill().expand().space(pad).wrap(true).wrapSpace(pad).center();
    for (final int purpose : Finance.PURPOSE) {
      final Button purposeButton = ui.getToggleButton(Tag.COLOR_WHITE, Tag.COLOR_ACTION);
      purposeButton
          .add(ui.getFilterImage(purpose, Tag.COLOR_BLACK))
          .size(Value.percentHeight(0.6f, purposeButton))
          .pad(pad);
      purposeButton
          .add(ui.getKeyLabel("finances" + purpose, "small", Tag.COLOR_BLACK))
          .fill()
          .expandX()
          .padRight(pad);
      purposeButton.addListener(
          new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
              for (int pKey : financesPurposes.keys())
                if (pKey != purpose) financesPurposes.get(pKey).setChecked(false);
            }
          });
      financesPurposes.put(purpose, purposeButton);

      purposeGroup.addActor(purposeButton);
    }

    content.add(purposeGroup).fill().expandX().colspan(2).row();
    content.add(getSeparatorLabel()).colspan(2).fill().expandX().row();

    // BIRD TYPE FILTER
    final ObjectMap<Tag.FamilyType, Button> typeList = new ObjectMap<>();

    Label flockMessage =
        ui.getCenteredWrappedLabel(locales.get("selectFamilyMessage").toUpperCase(), "small", Tag.COLOR_BLACK);
    flockMessage.setWrap(true);
    flockMessage.setEllipsis(true);

    final ValueHolder selectFamily = new ValueHolder();

    Table flockTypeTable = new Table();
    final Button flock = ui.getToggleButton(Tag.COLOR_WHITE, Tag.COLOR_ACTION);
    flock.add(flockMessage).fill().expandX();
    // Same flock toggle as in the filter dialog, except that unchecking clears the new finance's
    // flock ID.
    flock.addListener(
        new ClickListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
            if (flock.isChecked()) {
              selectFlock(selectFamily, flockMessage, flock);
            } else {
              finance.setFamilyID(null);
              selectFamily.setValue(null);
              flockMessage.setText(locales.get("selectFamilyMessage").toUpperCase());
            }
          }
        });
    flockTypeTable.add(flock).fill().expandX().colspan(2).minHeight(minBarHeight);

    Table selectTypeTable = new Table();

    HorizontalGroup birdGroup = new HorizontalGroup();
    birdGroup.fill().expand().space(pad).wrap(true).wrapSpace(pad).center();
    for (final Tag.FamilyType type : Tag.FamilyType.values()) {
      final Button birdButton = ui.getToggleButton(Tag.COLOR_WHITE, Tag.COLOR_ACTION);
      birdButton
          .add(new Image(skin.getDrawable(type.name())))
          .size(Value.percentHeight(0.6f, birdButton))
          .pad(pad);
      birdButton
          .add(ui.getLabel(locales.getBirdName(type), "small", Tag.COLOR_BLACK))
          .padRight(pad);
      birdButton.addListener(
          new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
              for (Tag.FamilyType tagKey : typeList.keys())
                if (tagKey != type) typeList.get(tagKey).setChecked(false);
            }
          });
      typeList.put(type, birdButton);
      birdGroup.addActor(birdButton);
    }

    selectTypeTable.add(birdGroup).fill().expandX();

    final Container<Table> selectTypeFlock = new Container<>();
    selectTypeFlock.fill();

    final Button isFamily = ui.getToggleButton(Tag.COLOR_WHITE, Tag.COLOR_DARK);
    final Button isType = ui.getToggleButton(Tag.COLOR_WHITE, Tag.COLOR_DARK);

    isFamily
        .add(ui.getTintedImage("cage", Tag.COLOR_BLACK))
        .size(Value.percentHeight(0.6f, minusMode))
        .pad(pad);
    isFamily.add(ui.getKeyLabel("family", "bsmall", Tag.COLOR_BLACK)).fill().expandX().padRight(pad);
    isFamily.addListener(
        new ClickListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
            isType.setChecked(!isType.isChecked());
            if (isType.isChecked()) {
              selectTypeFlock.setActor(selectTypeTable);
              scrollPane.layout();
              scrollPane.setScrollPercentY(1f);
            } else selectTypeFlock.setActor(flockTypeTable);
          }
        });
    // The form starts in flock mode with the single flock button visible.
    isFamily.setChecked(true);
    selectTypeFlock.setActor(flockTypeTable);

    isType
        .add(ui.getTintedImage("type", Tag.COLOR_BLACK))
        .size(Value.percentHeight(0.6f, minusMode))
        .pad(pad);
    isType
        .add(ui.getKeyLabel("familyType", "bsmall", Tag.COLOR_BLACK))
        .fill()
        .expandX()
        .padRight(pad);
    isType.addListener(
        new ClickListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
            isFamily.setChecked(!isFamily.isChecked());
            if (isType.isChecked()) {
              selectTypeFlock.setActor(selectTypeTable);
              scrollPane.layout();
              scrollPane.setScrollPercentY(1f);
            } else selectTypeFlock.setActor(flockTypeTable);
          }
        });
    HorizontalGroup typeFlock = new HorizontalGroup();
    typeFlock.fill().expand().space(pad).wrap(true).center();
    typeFlock.addActor(isFamily);
    typeFlock.addActor(isType);

    content.add(typeFlock).fill().expandX().pad(pad).colspan(2).row();
    content.add(selectTypeFlock).fill().expandX().colspan(2).row();

    // OK button
    final TextButton btnOK =
        ui.getRoundButton(
            locales.get("ok").toUpperCase(),
            "medium",
            Tag.COLOR_WHITE,
            Tag.COLOR_ACTION,
            Tag.COLOR_DARK);
    btnOK.addListener(
        new ClickListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
            dialog.hide();
            // Adds the checked key of each group; a group with nothing checked adds nothing.
            for (Integer key : financesType.keys())
              if (financesType.get(key).isChecked()) finance.addKey(key);
            for (Integer key : financesAges.keys())
              if (financesAges.get(key).isChecked()) finance.addKey(key);
            for (Integer key : financesPurposes.keys())
              if (financesPurposes.get(key).isChecked()) finance.addKey(key);

            finance.setTitle(name.getText());
            // The holders store text, so cost and date are parsed here; the date always has a
            // value because its holder was seeded with today.
            if (costValue.getValue() != null) finance.setCost(Float.valueOf(costValue.getValue()));
            finance.setDate(Long.valueOf(dateValue.getValue()));

            finance.finalizePurchase();

            // In bird-type mode the first checked bird button gives the type (at most one can be
            // checked), and with none the type is not set. In flock mode the type is copied from
            // the chosen flock, or null when no flock was picked or it is not found, and the flock
            // ID is stored as chosen.
            if (!isFamily.isChecked()){
              for (Tag.FamilyType tagKey : typeList.keys())
                if (typeList.get(tagKey).isChecked()) {
                  finance.setFamilyType(tagKey);
                  break;
                }
            }
            else {
              Family family = logic.getFlockById(selectFamily.getValue());
              finance.setFamilyType(family != null ? family.getType() : null);
              finance.setFamilyID(selectFamily.getValue());
            }

            // After saving, the screen returns to today's day view with no filter, whatever period
            // and filter were shown before.
            logic.addFinance(finance);
            showFinances(Tag.PERIOD_DAY, dateUtils.today(), null);
          }
        });

    Table buttons = new Table();
    buttons.add(btnOK).fill().expand();

    Table root = new Table();
    root.add(scrollPane).fill().expand().pad(pad);

    dialog.setContent(root);
    dialog.setButtons(buttons);

    dialog.show();
  }

  /**
   * Lists the logic's families for picking one. A pick writes its ID to holder and its title to
   * flockMessage and closes the list; Back and Cancel both uncheck flockButton and clear holder,
   * and Back also restores the prompt text.
   */
  private void selectFlock(
      final ValueHolder holder, final Label flockMessage, final Button flockButton) {

    final MyDialog dialog =
        new MyDialog(
            locales.get("financesScreenTitle"), "", ui, this.stage);
    dialog.showBackButton(true);
    dialog
        .getBackButton()
        .addListener(
            new ClickListener() {
              @Override
              public void clicked(InputEvent event, float x, float y) {
                dialog.hide();
                flockMessage.setText(locales.get("selectFamilyMessage").toUpperCase());
                flockButton.setChecked(false);
                holder.setValue(null);
              }
            });

    Table root = new Table();

    Table familyList = new Table();

    ScrollPane scroll = new ScrollPane(familyList, skin);
    scroll.setFadeScrollBars(false);

    int shownFamilies = 0;

    for (final Family family : logic.getFamilies()) {
      // Families marked deleted are left out of the list.
      if (family.isDeleted()) continue;

      Table familyTable = new Table();
      familyTable.setBackground(
          ui.getSkin()
              .newDrawable(ui.getSkin().getDrawable("filled_rectangle"), Tag.COLOR_WHITE));
      // The bird image is sized to 80% of the row height and looked up by the family type's enum
      // name.
      familyTable
          .add(new Image(skin.getDrawable(family.getType().name())))
          .size(Value.percentHeight(0.8f, familyTable))
          .pad(pad);
      Label familyName = ui.getLabel(family.getTitle(), "medium", Tag.COLOR_BLACK);
      familyName.setWrap(true);
      familyName.setEllipsis(true);
      familyTable.add(familyName).fill().expandX().pad(pad);
      familyTable.setTouchable(Touchable.enabled);

      familyTable.addListener(
          new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
              // flockButton is left checked, which keeps it in step with the chosen flock.
              flockMessage.setText(family.getTitle());
              holder.setValue(family.getFamilyID());
              dialog.hide();
            }
          });

      familyList.add(familyTable).fill().expandX().minHeight(minBarHeight).padTop(pad).row();
      shownFamilies++;
    }

    // shownFamilies counts only listed families, so the empty message also appears when every family is
    // deleted.
    if (shownFamilies == 0) {
      familyList.addActor(
          ui.getCenteredLabel(locales.get("errorDataEmpty"), "bsmall", Tag.COLOR_GREY));
    }

    TextButton cancelButton =
        ui.getRoundButton(
            locales.get("cancel").toUpperCase(),
            "medium",
            Tag.COLOR_WHITE,
            Tag.COLOR_ACTION,
            Tag.COLOR_DARK);
    cancelButton.addListener(
        new ClickListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
            dialog.hide();
            flockButton.setChecked(false);
            holder.setValue(null);
          }
        });

    Table buttons = new Table();
    buttons.add(cancelButton).fill().expand();
    root.add(scroll).pad(pad).fill().expand();

    dialog.setContent(root);
    dialog.setButtons(buttons);
    dialog.show();
  }

  /**
   * Entry point of the screen: logs the visit, routes input to the shared stage, clears whatever
   * another screen left on it, and opens today's day view with no filter.
   */
  @Override
  public void show() {
    app.resolver.logEvent("MyContent", "Finances");
    Gdx.input.setInputProcessor(stage);
    stage.clear();
    showFinances(Tag.PERIOD_DAY, dateUtils.today(), null);
  }

  @Override
  public void render(float delta) {
    // The frame is cleared to white before drawing; the stage's dialogs draw over it.
    Gdx.gl.glClearColor(1, 1, 1, 1);
    Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

    // delta is capped at 1/30 s, so after a long pause a single frame advances fade actions by at
    // most that much.
    stage.act(Math.min(delta, 1 / 30f));
    stage.draw();
  }

  /**
   * Empty: the stage's viewport is not updated here when the window size changes.
   */
  @Override
  public void resize(int width, int height) {}

  @Override
  public void pause() {}

  @Override
  public void resume() {}

  @Override
  public void hide() {}

  @Override
  public void dispose() {}
}
