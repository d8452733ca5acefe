/*
 * Drives the incubator screens of a shared TestApp through their scene2d actors and checks the
 * logic objects that the taps change. The static helpers build on one another. top searches the
 * topmost dialog on the render thread through TestApp.run, and tap fires the listeners there and
 * then lets 15 frames pass. btn, lbl, digits, type, error and add combine these into user steps.
 * Every test starts with TestApp.reset. The last two tests call IncubationHelper and EggsAlarms
 * directly and compare day counts, planned values and alarm times against local midnights built by
 * day().
 */
package ru.calrinor.eggscounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ru.calrinor.eggscounter.TestApp.t;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.function.Predicate;

import org.junit.Test;

import ru.calrinor.eggscounter.gui.TimerLabel;
import ru.calrinor.eggscounter.objects.MyAlarm;
import ru.calrinor.eggscounter.objects.incubator.Bruder;
import ru.calrinor.eggscounter.objects.incubator.BruderTask;
import ru.calrinor.eggscounter.objects.incubator.Incubation;
import ru.calrinor.eggscounter.objects.incubator.IncubationData;
import ru.calrinor.eggscounter.objects.incubator.IncubationHelper;
import ru.calrinor.eggscounter.objects.incubator.Incubator;

/**
 * Incubators as a user drives them, then the rules of IncubationHelper and the alarms. The static
 * helpers tap the topmost dialog as a finger would; BruderTest uses them too.
 */
public class IncubatorTest {
    /**
     * Milliseconds in 24 hours (24 * 3600 * 1000), used to step finish dates and alarm times from
     * a start.
     */
    static final long DAY = 86400000L;

    /** Local midnight of today plus days, by java.time. */
    static long day(int days) {
        // Negative counts give past days, so day(-2) is midnight of the day before yesterday.
        return TestApp.day(LocalDate.now().plusDays(days));
    }

    /** Pre-order search of the topmost dialog. */
    static <T extends Actor> T top(Class<T> type, Predicate<Actor> match) {
        // Gives null when nothing matches, which lets callers assert that a row is absent.
        return TestApp.run(() -> TestApp.find(TestApp.dialog(), type, match));
    }

    /** The first label or text button of the type on the topmost dialog with exactly this text. */
    static <T extends Actor> T top(Class<T> type, String text) {
        return top(type, TestApp.hasText(text));
    }

    /**
     * A tap: click and gesture listeners of the actor and its parents until one stops it or shows
     * a dialog (Dialog.show cancels the other touch focuses).
     */
    static void tap(Actor actor) {
        // A lookup that found nothing fails here with a message, not as a NullPointerException
        // deeper in.
        assertNotNull("nothing to tap", actor);
        TestApp.run(() -> {
            Array<Actor> stage = TestApp.app.stageMain.getActors();
            // The last stage actor is remembered so the loop can tell when a listener has opened
            // or closed a dialog.
            Actor shown = stage.peek();
            InputEvent e = new InputEvent();
            e.setStage(TestApp.app.stageMain);
            e.setTarget(actor);
            // Bubbles from the target up the parent chain, as real input does, until a listener
            // stops the event.
            for (Actor a = actor; a != null && !e.isStopped(); a = a.getParent()) {
                e.setListenerActor(a);
                // Iterates over a copy, because a listener may add or remove listeners on the
                // actor while it runs.
                for (EventListener l : new Array<>(a.getListeners())) {
                    // Local coordinates (1, 1). The gesture tap gets count 1 and button 0.
                    if (l instanceof ClickListener) ((ClickListener) l).clicked(e, 1, 1);
                    if (l instanceof ActorGestureListener) ((ActorGestureListener) l).tap(e, 1, 1, 1, 0);
                    // Once a dialog has appeared or gone, the parents are not tapped as well,
                    // since they may belong to a screen that is no longer on top.
                    if (stage.isEmpty() || stage.peek() != shown) return;
                }
            }
        });
        // The frames let actions and dialog animations run before the next lookup.
        TestApp.frames(15);
    }

    /**
     * Sends a long press to the nearest ancestor whose last-added listener is an
     * ActorGestureListener. Such an ancestor has to exist, because the climb only follows
     * getParent.
     */
    static void longPress(Actor actor) {
        Actor a = actor;
        while (a.getListeners().isEmpty() || !(a.getListeners().peek() instanceof ActorGestureListener)) a = a.getParent();
        Actor pressed = a;
        TestApp.run(() -> ((ActorGestureListener) pressed.getListeners().peek()).longPress(pressed, 1, 1));
        TestApp.frames(15);
    }

    static void btn(String text) {
        tap(top(TextButton.class, text));
    }

    static void lbl(String text) {
        tap(top(Label.class, text));
    }

    static void tapImage(String region) {
        // Compares by identity with the skin's drawable for the region name, so the Image must
        // hold the very object the skin returns.
        tap(top(Image.class, a -> ((Image) a).getDrawable() == TestApp.app.ui.getSkin().getDrawable(region)));
    }

    /** Presses the keypad keys of the topmost number picker, then OK. */
    static void digits(String keys) {
        // Each character is one key caption, so "37.5" presses 3, 7, the dot and 5.
        for (char c : keys.toCharArray()) btn(String.valueOf(c));
        btn(t("ok"));
    }

    /** Types into the topmost text field, then presses the button. */
    static void type(String text, String button) {
        // The first TextField met in pre-order.
        TextField field = top(TextField.class, a -> true);
        TestApp.run(() -> field.setText(text));
        btn(button);
    }

    /** The topmost dialog says the error; a tap closes it. */
    static void error(String key) {
        Label message = top(Label.class, t(key));
        assertNotNull(key, message);
        tap(message);
    }

    /** Adds an incubator or brooder named name from its screen's list. */
    static void add(String caption, String name) {
        // Add opens the chooser, the caption label opens the name editor, and OK, Save and back
        // return to the list.
        btn(t("add"));
        lbl(t(caption));
        type(name, t("ok"));
        btn(t("save"));
        tapImage("back");
    }

    /** A new incubator with the name, added, and the incubator list shown. */
    static Incubator shown(String name) {
        // Skips the add dialogs by adding through the logic, then shows the list on the render
        // thread.
        Incubator incubator = new Incubator();
        incubator.setName(name);
        TestApp.run(() -> {
            TestApp.app.logic.addIncubator(incubator);
            TestApp.app.showincubatorScreen();
        });
        return incubator;
    }

    @Test
    public void incubatorsAddRenameDeleteAndOnlyOneInTheFreeVersion() {
        TestApp.reset();
        ArrayList<Incubator> incubators = TestApp.app.logic.getIncubators();
        TestApp.run(() -> TestApp.app.showincubatorScreen());
        add("incubatorName", "Big");
        // With one incubator already added, the free version answers a second Add with the
        // buy-full prompt.
        btn(t("add"));
        assertNotNull(top(Label.class, t("buyFull")));
        tapImage("back");
        // List rows read "index: name".
        lbl("1: Big");
        btn(t("edit"));
        lbl(t("incubatorName"));
        type("Small", t("ok"));
        btn(t("save"));
        tapImage("back");
        // Once paid, a second incubator can be added.
        TestApp.setPaid();
        add("incubatorName", "B");
        longPress(top(Label.class, "1: Small"));
        btn(t("delete"));
        // incubators is the live list fetched at the start, so it shows the rename and the
        // deletion: only B is left.
        assertEquals(1, incubators.size());
        assertEquals("B", incubators.get(0).getName());
    }

    @Test
    public void incubationStartedTwoDaysAgoShowsTodayInItsScheduleAndEndsInHistory() {
        TestApp.reset();
        Incubator incubator = shown("Big");
        lbl("1: Big");
        btn(t("incubationAdd").toUpperCase());
        lbl(t("familyType"));
        lbl(TestApp.app.locales.getBirdName(Tag.FamilyType.CHICKEN).toUpperCase());
        lbl(t("eggs"));
        digits("20");
        lbl(t("incubationDate"));
        LocalDate start = LocalDate.now().minusDays(2);
        // The picker opens on the current month. If two days ago fell in the previous month, as it
        // does on the 1st or 2nd, "-" steps back a month first.
        if (start.getMonthValue() != LocalDate.now().getMonthValue()) btn("-");
        lbl(String.valueOf(start.getDayOfMonth()));
        btn(t("ok"));
        btn(t("incubationStart"));
        Incubation incubation = incubator.getCurrentIncubation();
        // The chosen day is stored as its local midnight.
        assertEquals(day(-2), incubation.getDate());

        // the day-by-day table: 21 days from the start, today's row bold
        lbl(TestApp.app.locales.getDayMonthString(incubation.getDate()));
        // Rows run from the start day to 20 days later. i = 21 is the day after the 21-day table
        // and has no row, and i = 2 is today, set in the bold font.
        for (int i = 0; i <= 21; i++) {
            Label row = top(Label.class, TestApp.app.locales.getShortDateString(day(i - 2)));
            if (i == 21) assertNull(row);
            else assertEquals(TestApp.app.ui.getSkin().getFont(i == 2 ? "bsmall" : "small"), row.getStyle().font);
        }
        tapImage("back");

        tapImage("plus");
        digits("5");
        tapImage("minus");
        digits("2");
        // 20 eggs, plus 5, minus 2, gives 23.
        assertEquals(23, incubation.getActual());
        btn(t("commentAdd"));
        type("Turned by hand", t("add"));
        assertNotNull(top(Label.class, "Turned by hand"));

        // the list card: timer and today's planned values
        tapImage("back");
        TimerLabel timer = top(TimerLabel.class, a -> true);
        // The timer's four numbers are split on commas or colons with an optional space. For
        // example "2, 03:04:05" gives 2 * 86400 + 3 * 3600 + 4 * 60 + 5 seconds.
        String[] t = timer.getText().toString().split("[,:] ?");
        long shown = Long.parseLong(t[0]) * 86400 + Long.parseLong(t[1]) * 3600 + Long.parseLong(t[2]) * 60 + Long.parseLong(t[3]);
        // The five-second tolerance covers the frames elapsed since the timer last updated.
        assertEquals((System.currentTimeMillis() - day(-2)) / 1000, shown, 5);
        // The rotation times here are the same instants that getValue returns as milliseconds
        // after midnight in the helper test.
        for (String value : new String[]{"37.8", "50", "08:00\n12:00\n16:00\n20:00", "0", "23"})
            assertNotNull(value, top(Label.class, value));

        // at its end the incubation is finished with the hatched count
        TestApp.run(() -> incubation.setDate(day(-21)));
        lbl("1: Big");
        btn(t("incubationFinish").toUpperCase());
        digits("18");
        assertEquals(2, incubation.getState());
        // The history button ends with the count of past incubations, here 1.
        btn(t("bruderTaskLast") + ": 1");
        assertNotNull(top(Label.class, t("incubationFinished")));
        assertNotNull(top(Label.class, t("incubationHatchedFromEggs", 18, 23)));
        // 18 hatched of 23 set is 78.26 percent, shown as 78%.
        lbl("78%");
        btn(t("delete"));
        assertEquals(0, incubator.getLastIncubations().size);
    }

    @Test
    public void customTemplateEditorChecksItsInputSavesAndCanBeChosen() {
        TestApp.reset();
        EggsCounterLogic logic = TestApp.app.logic;
        Incubator incubator = shown("Big");
        // The add button's caption is two upper-cased lines joined by a newline.
        String addCustom = t("add").toUpperCase() + "\n" + t("incubationCustom").toUpperCase();
        // Both rounds use the same name. The first round saves, and the second is refused at the
        // final OK with the duplicate-name error.
        for (String name : new String[]{"Two days", "Two days"}) {
            btn(t("incubationCustom"));
            btn(addCustom);
            // OK with no name yet gives the empty-text error, and OK with no days gives the days
            // error.
            btn(t("ok"));
            error("errorTextEmpty");
            lbl(t("incubationName"));
            type(name, t("ok"));
            btn(t("ok"));
            error("errorCustomIncubationDays");
            lbl("?");
            digits("37.5");
            lbl("?");
            digits("50");
            // After "+", the saved template holds two days, both 37.5 and 50, as the asserts below
            // show.
            btn("+");
            btn(t("ok"));
        }
        error("errorCustomIncubationName");
        tapImage("back");
        IncubationData data = logic.getCustomIncubationData("Two days");
        assertEquals(1, logic.getCustomIncubations().size);
        assertEquals("[37.5, 37.5]", data.getTemperature().toString());
        assertEquals("[50, 50]", data.getHumidity().toString());
        // Each day's rotation list is empty, because no times were entered.
        assertEquals("[[], []]", data.getRotation().toString());

        lbl("1: Big");
        btn(t("incubationAdd").toUpperCase());
        lbl(t("familyType"));
        lbl("Two days");
        btn(t("incubationStart"));
        IncubationHelper helper = logic.getIncubatorHelper(incubator.getCurrentIncubation());
        // The helper takes its day count and values from the custom template chosen by name.
        assertEquals(2, helper.getDaysTotal());
        assertEquals("37.5", helper.getValue(Tag.INCUBATION_PARAMETER.TEMPERATURE));

        tapImage("back");
        btn(t("incubationCustom"));
        lbl("Two days");
        btn(t("delete"));
        btn(t("delete"));
        assertEquals(0, logic.getCustomIncubations().size);
    }

    @Test
    public void helperCountsDaysFromTheStartAndKnowsTheEndAndTodaysValues() {
        TestApp.reset();
        Incubation incubation = new Incubation();
        IncubationHelper h = TestApp.app.logic.getIncubatorHelper(incubation);
        Tag.INCUBATION_PARAMETER T = Tag.INCUBATION_PARAMETER.TEMPERATURE, H = Tag.INCUBATION_PARAMETER.HUMIDITY, R = Tag.INCUBATION_PARAMETER.ROTATION;
        // Started two days ago, so daysPassed is 2. The incubation has no type set, and its table
        // runs 21 days.
        incubation.setDate(day(-2));
        assertEquals(2, h.getDaysPassed());
        assertEquals(21, h.getDaysTotal());
        // Finish is the start plus the whole table. The last date is the start of its final day,
        // 20 days in.
        assertEquals(day(-2) + 21 * DAY, h.getFinishDate());
        assertEquals(day(-2) + 20 * DAY, h.getLastDate());
        assertEquals("37.8", h.getValue(T));
        // Rotation times are a JSON array of milliseconds after midnight: 28800000 is 08:00,
        // 43200000 is 12:00, 57600000 is 16:00 and 72000000 is 20:00.
        assertEquals("[28800000,43200000,57600000,72000000]", h.getValue(R));
        assertFalse(h.hasAttention());
        incubation.setDate(day(-7));
        // On day 7 the rotation differs from day 6, and a changed value raises attention.
        assertTrue(h.isVauleChanged(R));
        assertTrue(h.hasAttention());
        incubation.setDate(day(-16));
        assertEquals("65", h.getValue(H));
        assertTrue(h.isVauleChanged(H));
        // A start tomorrow is read as the first day's values, with no attention.
        incubation.setDate(day(1));
        assertEquals("37.8", h.getValue(T));
        assertFalse(h.hasAttention());
        // Day 20 is the last table day, so this is not yet the end.
        incubation.setDate(day(-20));
        assertFalse(h.isEndOfTime());
        assertEquals("37.5", h.getValue(T));
        // Past the end the last day's value stays, nothing counts as changed, and attention is
        // raised.
        incubation.setDate(day(-40));
        assertTrue(h.isEndOfTime());
        assertEquals("37.5", h.getValue(T));
        assertFalse(h.isVauleChanged(T));
        assertTrue(h.hasAttention());

        // built-in "" lists label as an empty day; a type without a table has no days
        incubation.setType(Tag.FamilyType.QUAIL.name());
        incubation.setDate(day(-16));
        h = TestApp.app.logic.getIncubatorHelper(incubation);
        assertEquals("", h.getValue(Tag.INCUBATION_PARAMETER.AERATION));
        assertEquals("0", new DateUtils().getTimeListMultiLabel(new Json().fromJson(long[].class, "")));
        // A type with no built-in or custom table gives no days. It counts as ended, and its
        // values are empty strings.
        incubation.setType("deleted template");
        h = TestApp.app.logic.getIncubatorHelper(incubation);
        assertEquals(0, h.getDaysTotal());
        assertTrue(h.isEndOfTime());
        assertEquals("", h.getValue(T));

        // hatch rate: hatched of the eggs actually set
        incubation.setEggs(20);
        // 20 + 5 - 2 makes 23 actual eggs, the divisor for the hatch rate.
        incubation.setAddEgg(5);
        incubation.setSubEgg(2);
        assertEquals("78%", TestApp.app.locales.getSuccessPercent(18, incubation.getActual()));
        // With no eggs at all the rate is an empty string, not a division by zero.
        assertEquals("", TestApp.app.locales.getSuccessPercent(0, 0));
    }

    @Test
    public void alarmsAreFutureOnesOfEachEnabledTypeAndSetOnlyWhenPaid() {
        TestApp.reset();
        EggsCounterLogic logic = TestApp.app.logic;
        EggsAlarms alarms = logic.getAlarms();
        // The start is noon of the day 17 days ago, so the schedule is at day 17.
        long start = day(-17) + 12 * 3600000L;
        Incubator incubator = new Incubator();
        incubator.setName("I");
        Incubation incubation = new Incubation();
        incubation.setDate(start);
        incubator.startIncubation(incubation);
        Bruder bruder = new Bruder();
        bruder.setName("B");
        BruderTask task = new BruderTask();
        task.setDate(start);
        bruder.startBruderTask(task);
        TestApp.run(() -> {
            logic.addIncubator(incubator);
            logic.addBruder(bruder);
            TestApp.app.setAlarms();
        });
        // While unpaid, setAlarms leaves the to-set list empty.
        assertTrue(alarms.getToSet().isEmpty());

        long now = System.currentTimeMillis();
        TestApp.run(logic::setupAlarmArray);
        ArrayList<MyAlarm> set = alarms.getToSet();
        // Both arrays are indexed by EggsAlarms.TYPE ordinal. Rotation counts go in slot 4 and
        // aeration in slot 5, and the brooder parameters start at slot 7.
        int[] count = new int[10], expected = {0, 1, 1, 0, 0, 0, 1, 0, 0, 0};
        for (MyAlarm alarm : set) {
            assertTrue(alarm.getTime() > now);
            count[alarm.getType().ordinal()]++;
        }
        // the humidity change (day 16) is past; rotation and aeration times from today on
        IncubationHelper ih = logic.getIncubatorHelper(incubation);
        // day(i - 17) is midnight of table day i, and each listed time is added to it. For
        // example, today's 08:00 rotation counts only if now is before 08:00.
        for (int i = 0; i < 21; i++)
            for (Tag.INCUBATION_PARAMETER p : new Tag.INCUBATION_PARAMETER[]{Tag.INCUBATION_PARAMETER.ROTATION, Tag.INCUBATION_PARAMETER.AERATION})
                for (long time : new Json().fromJson(long[].class, ih.getDataByType(p).get(i)))
                    if (day(i - 17) + time > now) expected[p == Tag.INCUBATION_PARAMETER.ROTATION ? 4 : 5]++;
        for (Tag.BRUDER_PARAMETER p : new Tag.BRUDER_PARAMETER[]{Tag.BRUDER_PARAMETER.TEMPERATURE, Tag.BRUDER_PARAMETER.LIGHTHOUR}) {
            Array<String> values = logic.getBruderHelper(task).getDataByType(p);
            // A brooder alarm is expected for each future day whose value differs from the day
            // before.
            for (int i = 1; i < values.size; i++)
                if (start + i * DAY > now && !values.get(i).equals(values.get(i - 1))) expected[7 + p.ordinal()]++;
        }
        // Comparing the arrays as strings makes a failure show every slot.
        assertEquals(java.util.Arrays.toString(expected), java.util.Arrays.toString(count));
        int rotations = expected[4];
        for (MyAlarm alarm : set)
            if (alarm.getType() == EggsAlarms.TYPE.INCUBATOR_TEMPERATURE) {
                // The temperature drops to 37.5 at day 18. From a noon start that is tomorrow at
                // noon.
                assertEquals(start + 18 * DAY, alarm.getTime());
                assertEquals(t("temperature").toUpperCase() + " 37.5", alarm.getDescription());
                assertEquals(t("incubator") + ": I", alarm.getTitle());
            }

        TestApp.run(() -> {
            alarms.setType(false, EggsAlarms.TYPE.INCUBATOR_ROTATION);
            logic.setupAlarmArray();
        });
        // Disabling rotation removes exactly the rotation alarms counted above.
        assertEquals(set.size() - rotations, alarms.getToSet().size());
        TestApp.run(() -> {
            alarms.setType(false, EggsAlarms.TYPE.GLOBAL);
            logic.setupAlarmArray();
        });
        assertTrue(alarms.getToSet().isEmpty());

        // the full version hands them to the resolver, which marks them set
        TestApp.setPaid();
        TestApp.run(() -> alarms.setType(true, EggsAlarms.TYPE.GLOBAL));
        while (!TestApp.run(() -> TestApp.app.setAlarms())) TestApp.frames(5);
        // Waits up to 200 × 5 frames for the resolver to mark every alarm as existing.
        for (int i = 0; i < 200 && alarms.getExisted().size() != set.size() - rotations; i++) TestApp.frames(5);
        assertEquals(set.size() - rotations, alarms.getExisted().size());
    }
}
