/*
 * UI tests of brooders driven through the desktop start in TestApp, using the tap, type and lookup
 * helpers from IncubatorTest. Each test begins with TestApp.reset(). Changes to the app's state or
 * screens go through TestApp.run. The first two tests walk the brooder screens and the custom
 * program editor as a user would. The third reads the main menu's icons. The last checks
 * BruderHelper's day arithmetic directly against the default program, with dates set relative to
 * today by day().
 */
package ru.calrinor.eggscounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static ru.calrinor.eggscounter.IncubatorTest.*;
import static ru.calrinor.eggscounter.TestApp.t;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import java.util.ArrayList;

import org.junit.Test;

import ru.calrinor.eggscounter.objects.incubator.Bruder;
import ru.calrinor.eggscounter.objects.incubator.BruderData;
import ru.calrinor.eggscounter.objects.incubator.BruderHelper;
import ru.calrinor.eggscounter.objects.incubator.BruderTask;
import ru.calrinor.eggscounter.objects.incubator.Incubation;
import ru.calrinor.eggscounter.objects.incubator.Incubator;

/**
 * Brooders as a user drives them on the desktop start, the menu's warning icon and the rules of
 * BruderHelper.
 */
public class BruderTest {

    @Test
    public void brooderRunsABatchWithCountersAndAFahrenheitScheduleThenStopsIntoHistory() {
        TestApp.reset();
        ArrayList<Bruder> bruders = TestApp.app.logic.getBruders();
        TestApp.run(() -> TestApp.app.showBruderScreen());
        IncubatorTest.add("bruderName", "Box");
        // Pressing add again after the first brooder brings up the buyFull text, and back leaves
        // only one brooder.
        btn(t("add"));
        assertNotNull(top(Label.class, t("buyFull")));
        tapImage("back");
        assertEquals(1, bruders.size());
        lbl("1: Box");
        btn(t("edit"));
        lbl(t("bruderName"));
        type("Box one", t("ok"));
        btn(t("save"));
        Bruder bruder = bruders.get(0);
        assertEquals("Box one", bruder.getName());

        btn(t("bruderTaskAdd").toUpperCase());
        lbl(t("familyType"));
        lbl(TestApp.app.locales.getBirdName(Tag.FamilyType.CHICKEN).toUpperCase());
        lbl(t("bruderBirdsIN"));
        // Thirty chickens go into the new batch, which starts today.
        digits("30");
        btn(t("bruderTaskStart"));
        BruderTask task = bruder.getCurrentBruderTask();
        assertEquals(day(0), task.getDate());
        String[] counters = {"plus", "minus", "dead", "sell"};
        for (int i = 0; i < 4; i++) {
            tapImage(counters[i]);
            digits(String.valueOf(i + 1));
        }
        // Plus adds and minus, dead and sold subtract: 30 + 1 - 2 - 3 - 4 = 22, and the card shows
        // 22.
        assertEquals(30 + 1 - 2 - 3 - 4, task.getActual());
        assertNotNull(top(Label.class, "22"));

        // the schedule shows °F as the card does, today's row bold
        TestApp.run(() -> TestApp.app.locales.setFahrenheit(true));
        // Tapping the batch's start date opens its day-by-day schedule.
        lbl(TestApp.app.locales.getDayMonthString(task.getDate()));
        assertNull(top(Label.class, "35"));
        // Today's 35 °C appears as 35 × 9 / 5 + 32 = 95 °F. Only the °F value is shown, and
        // today's row uses the bold small font.
        Label today = top(Label.class, "95");
        assertSame(TestApp.app.ui.getSkin().getFont("bsmall"), today.getStyle().font);
        // The table holds four header cells and then three cells per day. (94 - 4) / 3 = 30 rows,
        // one for each day of the program.
        assertEquals(30, (((Table) today.getParent()).getCells().size - 4) / 3);
        tapImage("back");
        TestApp.run(() -> TestApp.app.locales.setFahrenheit(false));

        btn(t("commentAdd"));
        type("Lamp raised", t("add"));
        assertNotNull(top(Label.class, "Lamp raised"));
        btn(t("bruderTaskStop").toUpperCase());
        // The second press confirms the stop, which leaves the task in state 1.
        btn(t("bruderTaskStop").toUpperCase());
        assertEquals(1, task.getState());
        btn(t("bruderTaskLast") + ": 1");
        assertNotNull(top(Label.class, t("bruderBirdsLeft") + ": 22"));
        // A long press on a stopped batch offers delete, which empties the list of last batches.
        longPress(top(Label.class, t("bruderTaskStopped")));
        btn(t("delete"));
        assertEquals(0, bruder.getLastBruderTasks().size);

        tapImage("back");
        tapImage("back");
        longPress(top(Label.class, "1: Box one"));
        btn(t("delete"));
        assertEquals(0, bruders.size());
    }

    @Test
    public void customProgramEditorChecksItsInputSavesAndCanBeChosen() {
        TestApp.reset();
        EggsCounterLogic logic = TestApp.app.logic;
        Bruder bruder = new Bruder();
        bruder.setName("Box");
        TestApp.run(() -> {
            logic.addBruder(bruder);
            TestApp.app.showBruderScreen();
        });
        String addCustom = t("add").toUpperCase() + "\n" + t("bruderTaskCustom").toUpperCase();
        // The same name is entered twice. Each pass checks the empty-name error, then the days
        // error after only the temperature cell is filled. It then fills the light hours, adds a
        // row with + and saves.
        for (String name : new String[]{"Warm", "Warm"}) {
            btn(t("incubationCustom"));
            btn(addCustom);
            btn(t("ok"));
            error("errorTextEmpty");
            lbl(t("bruderName"));
            type(name, t("ok"));
            lbl("?");
            digits("33");
            btn(t("ok"));
            error("errorCustomIncubationDays");
            lbl("?");
            digits("12");
            btn("+");
            btn(t("ok"));
        }
        // The second "Warm" is refused as a duplicate name, so only one program is stored. Its two
        // days both hold 33 and 12.
        error("errorCustomIncubationName");
        tapImage("back");
        BruderData data = logic.getCustomBruderData("Warm");
        assertEquals(1, logic.getCustomBruderDatas().size);
        assertEquals("[33, 33]", data.getTemperature().toString());
        assertEquals("[12, 12]", data.getLightHour().toString());

        // choosing a program opens it; OK picks it for the new batch
        lbl("1: Box");
        btn(t("bruderTaskAdd").toUpperCase());
        lbl(t("familyType"));
        lbl("Warm");
        btn(t("ok"));
        btn(t("bruderTaskStart"));
        BruderHelper helper = logic.getBruderHelper(bruder.getCurrentBruderTask());
        // The chosen custom program gives the new batch two days and 12 light hours.
        assertEquals(2, helper.getDaysTotal());
        assertEquals("12", helper.getValue(Tag.BRUDER_PARAMETER.LIGHTHOUR));

        tapImage("back");
        btn(t("incubationCustom"));
        lbl("Warm");
        btn(t("delete"));
        // The second delete confirms.
        btn(t("delete"));
        assertEquals(0, logic.getCustomBruderDatas().size);
    }

    @Test
    public void menuWarnsWhenAnIncubatorOrBrooderNeedsAttention() {
        TestApp.reset();
        EggsCounterLogic logic = TestApp.app.logic;
        Incubator incubator = new Incubator();
        Incubation incubation = new Incubation();
        incubation.setDate(day(-1));
        incubator.startIncubation(incubation);
        Bruder bruder = new Bruder();
        BruderTask task = new BruderTask();
        task.setDate(day(-1));
        bruder.startBruderTask(task);
        TestApp.run(() -> {
            logic.addIncubator(incubator);
            logic.addBruder(bruder);
        });
        // An incubation and a batch each one day old need no attention, so the menu shows the egg
        // and the chick.
        assertEquals("egg chick", icons());
        incubation.setDate(day(-7));
        // A seven-day-old incubation turns the incubator's icon into the warning. The brooder
        // turns to the warning once its batch is two days old, the day the light hours change.
        assertEquals("warning chick", icons());
        incubation.setDate(day(-1));
        task.setDate(day(-2));
        assertEquals("egg warning", icons());
    }

    /** The icons of the menu's incubator and brooder buttons, rebuilt. */
    private static String icons() {
        TestApp.run(() -> TestApp.app.showMainMenuScreen());
        // The menu is rebuilt and run for 15 frames before its buttons are read.
        TestApp.frames(15);
        String icons = "";
        for (String key : new String[]{"incubator", "bruder"}) {
            // The icon is the button's first child. It is compared by identity with the skin's
            // drawables.
            Image icon = (Image) top(TextButton.class, t(key).toUpperCase()).getChildren().first();
            for (String region : new String[]{"egg", "chick", "warning"})
                if (icon.getDrawable() == TestApp.app.ui.getSkin().getDrawable(region)) icons += (icons.isEmpty() ? "" : " ") + region;
        }
        return icons;
    }

    @Test
    public void helperCountsDaysFromTheStartAndKnowsTheEndAndTodaysValues() {
        TestApp.reset();
        BruderTask task = new BruderTask();
        BruderHelper h = TestApp.app.logic.getBruderHelper(task);
        Tag.BRUDER_PARAMETER T = Tag.BRUDER_PARAMETER.TEMPERATURE, LH = Tag.BRUDER_PARAMETER.LIGHTHOUR;
        task.setDate(day(-2));
        // The default program has 30 days. A start two days ago gives day 2, with the finish at
        // start + 30 days and the last day at start + 29.
        assertEquals(2, h.getDaysPassed());
        assertEquals(30, h.getDaysTotal());
        assertEquals(day(-2) + 30 * DAY, h.getFinishDate());
        assertEquals(day(-2) + 29 * DAY, h.getLastDate());
        assertEquals("35", h.getValue(T));
        assertEquals("18", h.getValue(LH));
        // On day 2 the light hours change to 18 while the temperature stays at 35, and that change
        // calls for attention.
        assertTrue(h.isVauleChanged(LH));
        assertFalse(h.isVauleChanged(T));
        assertTrue(h.hasAttention());
        task.setDate(day(-3));
        // On day 3 the temperature steps down to 32.
        assertEquals("32", h.getValue(T));
        assertTrue(h.isVauleChanged(T));
        task.setDate(day(-1));
        assertFalse(h.hasAttention());
        // A start two days ahead gives a negative day and 24 light hours, with no attention.
        task.setDate(day(2));
        assertEquals("24", h.getValue(LH));
        assertFalse(h.hasAttention());
        task.setDate(day(-29));
        assertFalse(h.isEndOfTime());
        task.setDate(day(-30));
        // Day 30 is past the last day, so the time is over. The temperature stays at 20, and the
        // end still calls for attention.
        assertTrue(h.isEndOfTime());
        assertEquals("20", h.getValue(T));
        assertFalse(h.isVauleChanged(T));
        assertTrue(h.hasAttention());

        // counts: birds in, plus added, minus removed, dead and sold
        task.setBirdsIN(50);
        task.setAdd(5);
        task.setSub(2);
        task.setDead(3);
        task.setSold(10);
        // 50 + 5 - 2 - 3 - 10 = 40.
        assertEquals(40, task.getActual());
    }
}
