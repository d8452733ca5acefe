/*
 * Drives the counter screen by tapping widgets found by their localized text, then calls
 * EggsCounterLogic directly for diagrams, totals, stored parameter values and flock order. Each
 * test starts with TestApp.reset, builds flocks and records with the flock and put helpers, and
 * opens the screen with openCounter before any tap. Results are read back either from logic
 * getters or by checking which texts the screen shows. Because updateParameter takes no flock, put
 * writes to whichever flock the last flock call loaded, so the order of those two calls decides
 * where each record goes.
 */
package ru.calrinor.eggscounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ru.calrinor.eggscounter.TestApp.actors;
import static ru.calrinor.eggscounter.TestApp.collect;
import static ru.calrinor.eggscounter.TestApp.day;
import static ru.calrinor.eggscounter.TestApp.label;
import static ru.calrinor.eggscounter.TestApp.shows;
import static ru.calrinor.eggscounter.TestApp.t;
import static ru.calrinor.eggscounter.TestApp.tap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.OrderedMap;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The counter screen's jobs driven through its own dialogs, then the EggsCounterLogic rules they
 * rest on. Dates are local midnights, so the tests hold in any time zone.
 */
public class CounterTest {
    /**
     * TODAY and YESTERDAY are fixed once, when the class loads; getNextDate(false, d) steps back
     * one calendar day.
     */
    private static final DateUtils du = new DateUtils();
    private static final long TODAY = du.today(), YESTERDAY = du.getNextDate(false, TODAY);

    /** Adds a flock through the logic (test set-up only) and makes it the loaded one. */
    private static Family flock(String title, Tag.FamilyType type) {
        // Every flock gets its birth on 1 March 2023, and loadFamily makes it the target of the
        // following put calls.
        return TestApp.run(() -> {
            Family family = TestApp.family(title, type, day(2023, 3, 1));
            TestApp.app.logic.loadFamily(family);
            return family;
        });
    }

    private static void put(Tag.FamilyParameter parameter, long date, String value) {
        // Writes a record of the loaded flock; an empty value still counts as a record, as the
        // CLEANING case further down relies on.
        TestApp.run(() -> TestApp.app.logic.updateParameter(parameter, date, value));
    }

    private static String value(Tag.FamilyParameter parameter, long date) {
        // Returns null when no record applies on that date, either exact or carried over.
        return TestApp.run(() -> TestApp.app.logic.getParameterValue(parameter, date));
    }

    private static void openCounter() {
        TestApp.run(() -> TestApp.app.showCounterScreen());
    }

    private static void digits(String title, String digits) {
        // Opens the field labelled title, taps one key per digit, then confirms; digits("0",
        // "120") opens the field currently showing 0 and enters 120.
        tap(title);
        for (char c : digits.toCharArray()) tap("" + c);
        tap(t("ok"));
    }

    /** The n-th round button (info, up) of a flock row in the list. */
    private static TextButton rowButton(String title, int n) {
        // The label is found outside run; the row is taken to be its grandparent, and only the
        // TextButtons under it are kept, in the order collect returns them.
        Label label = label(title);
        return TestApp.run(() -> {
            List<Actor> list = collect(label.getParent().getParent(), new ArrayList<>());
            list.removeIf(a -> !(a instanceof TextButton));
            return (TextButton) list.get(n);
        });
    }

    @Test
    public void flockListHasTabsPerBirdTypeAndAges() {
        // Two flocks of different bird types; titles are shown with a capital first letter, so
        // "hens" appears as "Hens".
        TestApp.reset();
        Family hens = flock("hens", Tag.FamilyType.CHICKEN);
        flock("japanese", Tag.FamilyType.QUAIL);
        openCounter();
        assertTrue(shows("Japanese") && shows("Hens"));
        assertTrue(shows(t("age") + ": " + TestApp.app.locales.getAgeString(hens.getBirth())));
        // Tapping the quail tab narrows the list to quail flocks only.
        tap(TestApp.app.locales.getBirdName(Tag.FamilyType.QUAIL));
        assertTrue(shows("Japanese"));
        assertFalse(shows("Hens"));
    }

    @Test
    public void addFlockThenFreeVersionOpensPurchaseMenu() {
        TestApp.reset();
        openCounter();
        tap(t("add").toUpperCase());
        // Opens the title field and writes "hens" into every TextField present at that moment.
        tap(t("familyTitleMessage"));
        TestApp.run(() -> {
            for (Actor a : actors()) if (a instanceof TextField) ((TextField) a).setText("hens");
        });
        tap(t("ok"));
        // After these two taps the saved type is QUAIL, as asserted below.
        tap(TestApp.app.locales.getBirdName(Tag.FamilyType.CHICKEN));
        tap(TestApp.app.locales.getBirdName(Tag.FamilyType.QUAIL).toUpperCase());
        // The feed-norm field shows 0 before input; 120 is stored as the daily norm.
        digits("0", "120");
        tap(t("save"));
        Family family = TestApp.run(() -> TestApp.app.logic.getFamilies().get(0));
        // The title is stored with its first letter capitalized.
        assertEquals("Hens", family.getTitle());
        assertEquals(Tag.FamilyType.QUAIL, family.getType());
        assertEquals(120, family.getFeedNormPerDay());
        // Birth was never edited, so it defaults to today.
        assertEquals(TODAY, family.getBirth());
        assertTrue(shows("Hens"));

        // the free version keeps one active flock: a second opens the purchase menu
        tap(t("add").toUpperCase());
        // The purchase menu is recognised by the version text; the flock count stays at one.
        assertTrue(shows(t("youHaveVersion", t("demoVersion"))));
        assertEquals(1, (int) TestApp.run(() -> TestApp.app.logic.getFamilies().size()));
        TestApp.setPaid();
        // Once paid, the same button opens the add-flock dialog instead.
        openCounter();
        tap(t("add").toUpperCase());
        assertTrue(shows(t("addFamily").toUpperCase()));
    }

    @Test
    public void editDeleteAndMoveUpFlocks() {
        TestApp.reset();
        // Paid first, so all three flocks can be added.
        TestApp.setPaid();
        Family a = flock("a", Tag.FamilyType.CHICKEN), b = flock("b", Tag.FamilyType.CHICKEN);
        // b is the loaded flock at this point, so the comment goes to b.
        put(Tag.FamilyParameter.DAY_COMMENTS, YESTERDAY, "sick hen");
        Family c = flock("c", Tag.FamilyType.CHICKEN);
        openCounter();
        // Button 0 is the info button; its dialog shows b's day comment.
        tap(rowButton("B", 0));
        assertTrue(shows("sick hen"));
        // Tapping the title opens the edit dialog; the rename keeps the flock's ID and its place
        // at index 1.
        tap("B");
        TestApp.run(() -> {
            for (Actor x : actors()) if (x instanceof TextField) ((TextField) x).setText("bee");
        });
        tap(t("ok"));
        tap(t("save"));
        Family bee = TestApp.run(() -> TestApp.app.logic.getFamilies().get(1));
        assertEquals("Bee", bee.getTitle());
        assertEquals(b.getFamilyID(), bee.getFamilyID());

        tap(rowButton("Bee", 0));
        // The first delete is in the info dialog, the second confirms.
        tap(t("delete"));
        tap(t("delete"));
        assertTrue(bee.isDeleted());
        // A deleted flock stays in getFamilies with isDeleted set, so the size is still 3, and its
        // day comments are kept.
        assertEquals(3, (int) TestApp.run(() -> TestApp.app.logic.getFamilies().size()));
        assertEquals(1, (int) TestApp.run(() -> TestApp.app.logic.getDayComments(bee.getFamilyID()).size));
        assertFalse(shows("Bee"));

        // rows show the newest first: C, then A with an up button that passes over deleted B
        tap(rowButton("A", 1));
        // getFamilies keeps insertion order a, b, c; moving A up swaps it with the next flock
        // later in the list that is not deleted, here c, so bee stays put.
        assertEquals(Arrays.asList(c, bee, a), TestApp.run(() -> new ArrayList<>(TestApp.app.logic.getFamilies())));
    }

    @Test
    public void recordDayWithPreviousAndNextDay() {
        TestApp.reset();
        Family family = flock("hens", Tag.FamilyType.CHICKEN);
        openCounter();
        tap("Hens");
        // The next-day button is hidden while today is shown.
        assertFalse(TestApp.run(() -> rowOrButton(TestApp.app.locales.getShortDateString(du.getNextDate(true, TODAY)) + " >").isVisible()));
        // The previous-day button opens yesterday's record.
        tap("< " + TestApp.app.locales.getShortDateString(YESTERDAY));
        assertTrue(shows(TestApp.app.locales.getDateString(YESTERDAY)));

        // males and females are needed before a day is written
        digits(t("eggs"), "3");
        tap(t("save"));
        // Saving is refused; tapping the error dismisses it and nothing is written.
        assertTrue(shows(t("errorBoysSet")));
        tap(t("errorBoysSet"));
        assertNull(value(Tag.FamilyParameter.EGGS, YESTERDAY));
        digits(t("boys"), "2");
        digits(t("girls"), "10");
        digits(t("feedAmount"), "100");
        tap(t("save"));
        // With males and females set, eggs and girls are stored for yesterday.
        assertEquals("3", value(Tag.FamilyParameter.EGGS, YESTERDAY));
        assertEquals("10", value(Tag.FamilyParameter.GIRLS, YESTERDAY));

        // the next day carries males over; only edited fields (and eggs) are written
        tap(TestApp.app.locales.getShortDateString(TODAY) + " >");
        // The male count from yesterday is shown again on today.
        assertTrue(shows(t("boys"), "2"));
        digits(t("eggs"), "5");
        tap(t("save"));
        assertEquals("5", value(Tag.FamilyParameter.EGGS, TODAY));
        // Male records are kept under the key "BOYS_" plus the flock ID as a JSON map.
        String boys = TestApp.run(() -> Gdx.app.getPreferences(Tag.PREFERENCES).getString("BOYS_" + family.getFamilyID()));
        // One entry means the carried-over count was not saved again for today.
        assertEquals(1, new JsonHelper().json.fromJson(OrderedMap.class, boys).size);
    }

    @Test
    public void dayShowsTheFlocksFeedNormInWholeKilograms() {
        TestApp.reset();
        Family family = flock("hens", Tag.FamilyType.CHICKEN);
        // The norm is set directly on the family here, with 2 males and 10 females recorded for
        // today.
        TestApp.run(() -> family.setFeedNormPerDay(100));
        put(Tag.FamilyParameter.BOYS, TODAY, "2");
        put(Tag.FamilyParameter.GIRLS, TODAY, "10");
        openCounter();
        tap("Hens");
        // 12 birds at 100 g: 1200 g is 1.2 kg, not the float tail's 1.3
        assertTrue(shows(t("familyFeedNormTotal") + ": " + new DecimalFormat("#.#").format(1.2) + t("kg")));
    }

    private static Actor rowOrButton(String text) {
        // Matches the exact button text and fails the test with AssertionError when none matches;
        // callers invoke it inside TestApp.run.
        for (Actor a : actors()) if (a instanceof TextButton && ((TextButton) a).getText().toString().equals(text)) return a;
        throw new AssertionError("no button " + text);
    }

    @Test
    public void timePickerStepsFromMidnightBackTo23() {
        TestApp.reset();
        flock("hens", Tag.FamilyType.CHICKEN);
        // Males and females on yesterday carry over, so today's save is accepted.
        put(Tag.FamilyParameter.BOYS, YESTERDAY, "1");
        put(Tag.FamilyParameter.GIRLS, YESTERDAY, "5");
        openCounter();
        tap("Hens");
        tap(t("feedMorning"));
        // Each tap takes one hour off (00:00 goes to 23:00 below), so reaching 00:00 after eight
        // taps means the picker opens at 08:00.
        for (int i = 0; i < 8; i++) tap("-");
        assertTrue(shows("00", ":", "00"));
        tap("-");
        assertTrue(shows("23", ":", "00"));
        tap(t("ok"));
        tap(t("save"));
        // The time is stored as milliseconds since midnight: 23 × 3600000 = 82800000.
        assertEquals("" + 23 * 3600000L, value(Tag.FamilyParameter.FEED_MORNING, TODAY));
        assertTrue(shows(t("feedMorning"), "23:00"));
    }

    @Test
    public void totalsPerTab() {
        TestApp.reset();
        // Hens get 3 eggs yesterday, 5 eggs and 100 of feed today; quails get 7 eggs today.
        flock("hens", Tag.FamilyType.CHICKEN);
        put(Tag.FamilyParameter.EGGS, YESTERDAY, "3");
        put(Tag.FamilyParameter.EGGS, TODAY, "5");
        put(Tag.FamilyParameter.FEED_AMOUNT, TODAY, "100");
        flock("japanese", Tag.FamilyType.QUAIL);
        put(Tag.FamilyParameter.EGGS, TODAY, "7");
        openCounter();
        // The expected feed strings come from the app's own roundKG.
        String g100 = TestApp.app.roundKG(100f), g0 = TestApp.app.roundKG(0f);
        // month is the first day of the current month.
        long month = du.getFromPeriodDate(1, TODAY);
        tap(t("statistics").toUpperCase());
        // The all-flocks tab sums both flocks: today 5 + 7 = 12.
        assertTrue(shows(TestApp.app.locales.getShortDateString(TODAY), "12", g100));
        // Yesterday shows the zero feed string, since the only feed record is today's.
        assertTrue(shows(TestApp.app.locales.getShortDateString(YESTERDAY), "3", g0));
        // If today is the 1st, yesterday falls in the previous month and this month holds only 12;
        // otherwise 3 + 12 = 15.
        assertTrue(shows(TestApp.app.locales.getShortMonthString(month), YESTERDAY < month ? "12" : "15", g100));
        assertTrue(shows(t("allTime"), "15", g100));
        openCounter();
        // On the chicken tab only hens count: today 5, all time 3 + 5 = 8.
        tap(TestApp.app.locales.getBirdName(Tag.FamilyType.CHICKEN));
        tap(t("statistics").toUpperCase());
        assertTrue(shows(TestApp.app.locales.getShortDateString(TODAY), "5", g100));
        assertTrue(shows(t("allTime"), "8", g100));
    }

    @Test
    public void statisticsWithOverlayPeriodsAndDrillDown() {
        TestApp.reset();
        flock("hens", Tag.FamilyType.CHICKEN);
        // First of this month, one day back to the last day of the previous month, then that
        // month's first day.
        long lastMonth = du.getFromPeriodDate(1, du.getNextDate(false, du.getFromPeriodDate(1, TODAY)));
        // A zero-egg record still counts as the earliest record, which bounds the backward
        // stepping below.
        put(Tag.FamilyParameter.EGGS, lastMonth, "0");
        put(Tag.FamilyParameter.EGGS, YESTERDAY, "3");
        put(Tag.FamilyParameter.FEED_AMOUNT, YESTERDAY, "100");
        put(Tag.FamilyParameter.EGGS, TODAY, "5");
        openCounter();
        tap("Hens");
        // The diagram is opened by the button whose text is empty.
        TestApp.click(TestApp.run(() -> rowOrButton("")));
        assertTrue(shows(TestApp.app.locales.getShortDateString(YESTERDAY)));
        assertTrue(shows(TestApp.app.locales.getShortDateString(TODAY)));
        // 3 + 5 = 8 eggs in all.
        assertTrue(shows("8", t("eggsTotal")));

        tap(t("selectParameter"));
        tap(t("feed") + ": " + t("feedAmount"));
        assertTrue(shows(TestApp.app.locales.getShortDateString(TODAY), TestApp.app.roundKG(100f)));

        // The month view shows the current month; tapping it drills down into its days.
        tap(t("month"));
        assertTrue(shows(TestApp.app.locales.getShortMonthString(TODAY)));
        tap(TestApp.app.locales.getShortMonthString(TODAY));
        assertTrue(shows(TestApp.app.locales.getShortDateString(TODAY)));
        // The year view offers the all-time total next to the year label.
        tap(t("year"));
        assertTrue(shows(t("allTime")));
        assertTrue(shows(TestApp.app.locales.getYearDateString(TODAY)));

        // previous period: the last month opens, its next arrow shows, and it has no earlier one
        tap(t("day"));
        // From the current month, "<" goes to lastMonth.
        tap("<");
        assertTrue(shows(TestApp.app.locales.getShortDateString(lastMonth)));
        assertTrue(TestApp.run(() -> rowOrButton(">").isVisible()));
        // lastMonth holds the first record, so there is nothing earlier to step to.
        assertFalse(TestApp.run(() -> rowOrButton("<").isVisible()));
    }

    @Test
    public void ratePromptWhenSaveCounterRunsOut() {
        TestApp.reset();
        flock("hens", Tag.FamilyType.CHICKEN);
        // Males and females carried from yesterday let today's save through.
        put(Tag.FamilyParameter.BOYS, YESTERDAY, "1");
        put(Tag.FamilyParameter.GIRLS, YESTERDAY, "5");
        openCounter();
        tap("Hens");
        digits(t("eggs"), "4");
        tap(t("save"));
        assertFalse(shows(t("rateApp")));
        // Setting the "Rate" preference to 0 makes the next save show the rate prompt.
        TestApp.run(() -> Gdx.app.getPreferences(Tag.PREFERENCES).putInteger("Rate", 0).flush());
        digits(t("eggs"), "6");
        tap(t("save"));
        assertTrue(shows(t("rateApp")));
    }

    @Test
    public void diagramSplitsPeriodsAndSnapsStartToFirstRecord() {
        TestApp.reset();
        flock("hens", Tag.FamilyType.CHICKEN);
        EggsCounterLogic logic = TestApp.app.logic;
        // No records yet, so the diagram is empty.
        assertEquals(0, (int) TestApp.run(() -> logic.getDiagram(2, day(2023, 12, 31)).size));
        put(Tag.FamilyParameter.EGGS, day(2022, 12, 30), "1");
        put(Tag.FamilyParameter.EGGS, day(2023, 1, 2), "2");
        put(Tag.FamilyParameter.EGGS, day(2023, 3, 31), "4");
        put(Tag.FamilyParameter.BOYS, day(2022, 12, 30), "3");

        // all years: the start moves to the first record; bars split at the year's end
        Array<DiagramItem> years = TestApp.run(() -> logic.getDiagram(3, day(2023, 1, 3)));
        assertEquals(2, years.size);
        assertEquals(day(2022, 12, 30), (long) years.get(0).date);
        assertEquals(2, years.get(0).days);
        assertEquals(day(2023, 1, 1), (long) years.get(1).date);
        assertEquals(3, years.get(1).days);
        assertEquals(2f, years.get(1).getSum(Tag.FamilyParameter.EGGS), 0);
        // Males are carried into each day: 3 males × 3 days = 9, while the eggs sum only the exact
        // record on 2 January.
        assertEquals(9f, years.get(1).getSum(Tag.FamilyParameter.BOYS), 0);

        // months of a year start on 1 January when records are older
        Array<DiagramItem> months = TestApp.run(() -> logic.getDiagram(2, day(2023, 4, 30)));
        assertEquals(4, months.size);
        assertEquals(day(2023, 1, 1), (long) months.get(0).date);
        assertEquals(28, months.get(1).days);
        assertEquals(4f, months.get(2).getSum(Tag.FamilyParameter.EGGS), 0);
        assertEquals(30, months.get(3).days);

        // days of a month: one bar a day, from the first record when that is later
        Array<DiagramItem> days = TestApp.run(() -> logic.getDiagram(1, day(2023, 3, 31)));
        // March has 31 bars; the last one carries the 4 eggs of 31 March.
        assertEquals(31, days.size);
        assertEquals(4f, days.peek().getSum(Tag.FamilyParameter.EGGS), 0);
        days = TestApp.run(() -> logic.getDiagram(1, day(2022, 12, 31)));
        // December 2022 starts at the first record, giving only 30 and 31 December.
        assertEquals(2, days.size);
        assertEquals(day(2022, 12, 30), (long) days.get(0).date);

        // previous period stops at the first record's month, next at today
        assertEquals(day(2023, 2, 28), (long) TestApp.run(() -> logic.getNextPeriodDate(false, 1, day(2023, 3, 31))));
        // December 2022 holds the first record, and today has no next period.
        assertNull(TestApp.run(() -> logic.getNextPeriodDate(false, 1, day(2022, 12, 31))));
        assertNull(TestApp.run(() -> logic.getNextPeriodDate(true, 1, TODAY)));
    }

    @Test
    public void totalsOverRangesCarryTheFeedForward() {
        TestApp.reset();
        // Eggs 5, 3, 4, 2 on d1 to d4; feed 100 on d1 and 120 on d3.
        Family family = flock("hens", Tag.FamilyType.CHICKEN);
        String id = family.getFamilyID();
        long d1 = day(2023, 5, 1), d2 = day(2023, 5, 2), d3 = day(2023, 5, 3), d4 = day(2023, 5, 4);
        put(Tag.FamilyParameter.EGGS, d1, "5");
        put(Tag.FamilyParameter.FEED_AMOUNT, d1, "100");
        put(Tag.FamilyParameter.EGGS, d2, "3");
        put(Tag.FamilyParameter.EGGS, d3, "4");
        put(Tag.FamilyParameter.FEED_AMOUNT, d3, "120");
        put(Tag.FamilyParameter.EGGS, d4, "2");
        EggsCounterLogic logic = TestApp.app.logic;
        // Eggs count only exact records: 3 + 4 = 7 from d2 to d3; a null start means from the
        // first record, 5 + 3 + 4 + 2 = 14.
        assertEquals(7L, (long) TestApp.run(() -> logic.getTotalEggs(id, d2, d3)));
        assertEquals(14L, (long) TestApp.run(() -> logic.getTotalEggs(id, null, d4)));
        // Feed carries forward: d2 takes 100 from d1, then d3 and d4 take 120, so 100 + 120 + 120
        // = 340; d1 to d2 is 100 + 100 = 200.
        assertEquals(340L, (long) TestApp.run(() -> logic.getTotalFeed(id, d2, d4)));
        assertEquals(100L, (long) TestApp.run(() -> logic.getTotalFeed(id, null, d1)));
        assertEquals(200L, (long) TestApp.run(() -> logic.getTotalFeed(id, d1, d2)));
        TestApp.run(() -> {
            family.setDeleted(true);
            logic.updateFamily(family, family);
        });
        // Once the flock is deleted, both totals are 0.
        assertEquals(0L, (long) TestApp.run(() -> logic.getTotalEggs(id, null, d4)));
        assertEquals(0L, (long) TestApp.run(() -> logic.getTotalFeed(id, null, d4)));

        // Flock "11", deleted and listed before flock "1", is not taken for it.
        List<Family> more = new ArrayList<>();
        // Ten more flocks, f2 to f11, of which the last has the ID "11".
        for (int i = 2; i <= 11; i++) more.add(flock("f" + i, Tag.FamilyType.CHICKEN));
        TestApp.run(() -> {
            family.setDeleted(false);
            logic.updateFamily(family, family);
            // Ten moves up take the first flock past all ten others, so "11" ends up listed before
            // it.
            for (int i = 2; i <= 11; i++) logic.moveFamilyUp(family);
            more.get(9).setDeleted(true);
            logic.updateFamily(more.get(9), more.get(9));
        });
        assertEquals("11", more.get(9).getFamilyID());
        // Still 14: the totals for "1" come from its own records only.
        assertEquals(14L, (long) TestApp.run(() -> logic.getTotalEggs(id, null, d4)));
    }

    @Test
    public void parameterValuesExactOrCarriedAndSameDayReplaced() {
        TestApp.reset();
        Family family = flock("hens", Tag.FamilyType.CHICKEN);
        // noon lies 12 hours into d1.
        long d1 = day(2023, 5, 1), d2 = day(2023, 5, 2), d3 = day(2023, 5, 3), noon = d1 + 12 * 3600000L;
        put(Tag.FamilyParameter.EGGS, d1, "5");
        put(Tag.FamilyParameter.CLEANING, d1, "");
        put(Tag.FamilyParameter.BOYS, d1, "2");
        put(Tag.FamilyParameter.BOYS, d3, "4");
        // Eggs are read by calendar day, so noon of d1 finds d1's 5, while d2 has no eggs of its
        // own and gets null.
        assertEquals("5", value(Tag.FamilyParameter.EGGS, noon));
        assertNull(value(Tag.FamilyParameter.EGGS, d2));
        // A CLEANING record with an empty value is not carried to the next day.
        assertNull(value(Tag.FamilyParameter.CLEANING, d2));
        // Males carry forward until a newer record: d2 shows d1's 2, d3 shows its own 4, and the
        // day before d1 has nothing.
        assertEquals("2", value(Tag.FamilyParameter.BOYS, d2));
        assertEquals("4", value(Tag.FamilyParameter.BOYS, d3));
        assertNull(value(Tag.FamilyParameter.BOYS, du.getNextDate(false, d1)));

        // a second record on the same day replaces the first
        put(Tag.FamilyParameter.EGGS, noon, "9");
        // The noon record replaces d1's, so the total from the start to d3 is 9, not 5 + 9.
        assertEquals("9", value(Tag.FamilyParameter.EGGS, d1));
        assertEquals(9L, (long) TestApp.run(() -> TestApp.app.logic.getTotalEggs(family.getFamilyID(), null, d3)));
    }

    @Test
    public void moveFamilyUpPassesOverDeletedFlocks() {
        TestApp.reset();
        // Four flocks, inserted in the order a, b, c, d.
        Family a = flock("a", Tag.FamilyType.CHICKEN), b = flock("b", Tag.FamilyType.CHICKEN);
        Family c = flock("c", Tag.FamilyType.CHICKEN), d = flock("d", Tag.FamilyType.CHICKEN);
        EggsCounterLogic logic = TestApp.app.logic;
        TestApp.run(() -> {
            b.setDeleted(true);
            logic.updateFamily(b, b);
            logic.moveFamilyUp(a);
        });
        // With b deleted, a swaps with c, passing over b, which keeps its place.
        assertEquals(Arrays.asList(c, b, a, d), TestApp.run(() -> new ArrayList<>(logic.getFamilies())));
        TestApp.run(() -> logic.moveFamilyUp(a));
        // The next move swaps a with d, the next flock after it that is not deleted.
        assertEquals(Arrays.asList(c, b, d, a), TestApp.run(() -> new ArrayList<>(logic.getFamilies())));
    }
}
