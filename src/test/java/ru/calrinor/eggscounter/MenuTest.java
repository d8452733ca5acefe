/*
 * Drives MenuScreen's menu and settings pages through TestApp, then calls the logic and locale
 * managers directly to check what those pages rest on. Calls to Gdx.net and to app.resolver are
 * recorded by swapping in java.lang.reflect.Proxy objects, and each test puts the original back in
 * a finally block. Tests that write .prf files to external storage first list the files already
 * there, then delete only the new ones. Tests that leave a non-English locale or the paid state
 * switch back to English or reset the app before they end.
 */
package ru.calrinor.eggscounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static ru.calrinor.eggscounter.TestApp.actors;
import static ru.calrinor.eggscounter.TestApp.day;
import static ru.calrinor.eggscounter.TestApp.shows;
import static ru.calrinor.eggscounter.TestApp.t;
import static ru.calrinor.eggscounter.TestApp.tap;
import static ru.calrinor.eggscounter.TestApp.texts;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.function.Supplier;

import org.junit.Test;

import ru.calrinor.eggscounter.gui.MyDialog;
import ru.calrinor.eggscounter.gui.Screens.MenuScreen;
import ru.calrinor.eggscounter.gui.localemanager.EggsLocaleManager;
import ru.calrinor.eggscounter.gui.localemanager.HindiConverter;
import ru.calrinor.eggscounter.objects.incubator.Incubation;
import ru.calrinor.eggscounter.objects.incubator.Incubator;

/**
 * The main menu's and settings' jobs driven through MenuScreen's pages, then the rules they rest
 * on: importPref's return codes, the rate countdown, and the locale managers.
 */
public class MenuTest {

    /** The n-th actor of a type on the topmost dialog. */
    private static <T extends Actor> T nth(Class<T> type, int n) {
        // Counts matches in the order of actors() and returns the n-th from zero, or null when
        // there are fewer.
        return TestApp.run(() -> {
            int i = 0;
            for (Actor a : actors())
                if (type.isInstance(a) && i++ == n) return type.cast(a);
            return null;
        });
    }

    private static void waitFor(Supplier<Boolean> condition) {
        // Polls for at most 200 frames, then asserts once more so that a timeout fails the test.
        for (int i = 0; i < 200 && !condition.get(); i++) TestApp.frames(1);
        assertTrue(condition.get());
    }

    /** Puts a Gdx.net in place that records the links opened; gives back the one it replaced. */
    private static Net recordNet(List<String> opened) {
        Net net = Gdx.net;
        // Records the first argument of every openURI call. Boolean methods answer true and all
        // others answer null.
        Gdx.net = (Net) Proxy.newProxyInstance(Net.class.getClassLoader(), new Class[]{Net.class}, (p, m, args) -> {
            if (m.getName().equals("openURI")) opened.add((String) args[0]);
            return m.getReturnType() == boolean.class ? true : null;
        });
        return net;
    }

    private static MenuScreen menu() {
        // The cast assumes the menu screen is the current one.
        return (MenuScreen) TestApp.app.getScreen();
    }

    private static void settings() {
        TestApp.run(() -> menu().showSettings());
    }

    private static Family flock(String title) {
        return TestApp.run(() -> TestApp.family(title, Tag.FamilyType.CHICKEN, new DateUtils().today()));
    }

    private static boolean hasFlock(String title) {
        return TestApp.run(() -> {
            for (Family f : TestApp.app.logic.getFamilies())
                if (f.getTitle().equals(title)) return true;
            return false;
        });
    }

    /** The eggs*.prf files in external storage (the user's home here). */
    private static List<FileHandle> prfFiles() {
        List<FileHandle> files = new ArrayList<>();
        // external("") is the root of external storage, and list(".prf") keeps names ending in
        // that suffix.
        for (FileHandle f : Gdx.files.external("").list(".prf"))
            if (f.name().startsWith("eggs")) files.add(f);
        return files;
    }

    private static void removeNew(List<FileHandle> before) {
        for (FileHandle f : prfFiles())
            if (!before.contains(f)) f.deleteDirectory();
    }

    @Test
    public void languageSwitchRelabelsTheMenuAndSurvivesARestart() {
        TestApp.reset();
        TestApp.run(() -> TestApp.app.locales.setLocale("en"));
        // The first ImageTextButton is the language switch.
        TestApp.click(nth(ImageTextButton.class, 0));
        assertTrue(texts().containsAll(List.of("English", "Русский", "हिन्दी")));
        tap("Русский");
        assertEquals("ru", TestApp.app.locales.getCurrentLocaleCode());
        assertTrue(shows("СЧЁТЧИК ЯИЦ"));

        // A restart builds the locale manager anew from the stored choice.
        TestApp.run(() -> {
            // load rebuilds the app from stored preferences, so the locale shown must come from
            // the saved choice.
            TestApp.app.load();
            TestApp.app.showMainMenuScreen();
        });
        assertEquals("ru", TestApp.app.locales.getCurrentLocaleCode());
        assertTrue(shows("СЧЁТЧИК ЯИЦ"));

        TestApp.click(nth(ImageTextButton.class, 0));
        tap("हिन्दी");
        TestApp.run(() -> {
            TestApp.app.load();
            TestApp.app.showMainMenuScreen();
        });
        assertEquals("hi", TestApp.app.locales.getCurrentLocaleCode());
        assertTrue(shows(new HindiConverter().correct("अंडा गिनती")));
        // Switches back to English before resetting, so later tests start in English.
        TestApp.run(() -> TestApp.app.locales.setLocale("en"));
        TestApp.reset();
    }

    @Test
    public void fahrenheitShowsOnTheIncubatorCard() {
        TestApp.reset();
        TestApp.run(() -> {
            Incubator incubator = new Incubator();
            incubator.setName("Inc");
            incubator.startIncubation(new Incubation());
            TestApp.app.logic.addIncubator(incubator);
        });
        String celsius = TestApp.run(() -> TestApp.app.logic.getIncubatorHelper(
                TestApp.app.logic.getIncubator(0).getCurrentIncubation()).getValue(Tag.INCUBATION_PARAMETER.TEMPERATURE));
        // Fahrenheit is 9C / 5 + 32, so 37.8 becomes 100.04.
        float fahrenheit = 9 * Float.parseFloat(celsius) / 5 + 32;
        settings();
        tap(t("temperature") + ": C");
        assertTrue(shows(t("temperature") + ": F"));
        TestApp.run(() -> TestApp.app.showincubatorScreen());
        boolean found = false;
        for (String text : texts()) {
            assertFalse(text.equals(celsius));
            // The 0.06 tolerance lets a value shown to one decimal match, for example 100.0
            // against 100.04.
            found |= text.matches("[0-9.]+") && Math.abs(Float.parseFloat(text) - fahrenheit) < 0.06f;
        }
        assertTrue(found);
    }

    @Test
    public void datePickerGridFollowsTheFirstDayOfWeek() {
        TestApp.reset();
        long september = day(2024, 9, 10);
        for (boolean sunday : new boolean[]{false, true}) {
            if (sunday) {
                settings();
                // The setting's label names the current first day. Tapping it switches from
                // calendar2 to calendar1.
                tap(t("calendarFirstDayOfWeek", t("calendar2")));
                assertTrue(shows(t("calendarFirstDayOfWeek", t("calendar1"))));
            }
            TestApp.run(() -> TestApp.app.showSimpleDatePickerDialog(false, "date", "", new ValueHolder("" + september),
                    TestApp.app.ui.getLabel("", "small", Tag.COLOR_BLACK), null, TestApp.app.stageMain));
            List<String> texts = texts();
            // calendarShort1 opens a Sunday-first header row and calendarShort2 opens the other.
            // The header's seventh entry is therefore calendarShort7 or calendarShort1.
            int header = texts.indexOf(t("calendarShort" + (sunday ? 1 : 2)));
            // 1 September 2024 is a Sunday: first cell of a Sunday-first grid, seventh otherwise.
            assertEquals(t("calendarShort" + (sunday ? 7 : 1)), texts.get(header + 6));
            assertEquals("1", texts.get(header + 7 + (sunday ? 0 : 6)));
            // the weekend is shaded in either order: Sunday the 1st and Saturday the 7th, not Friday the 6th
            assertEquals(Tag.COLOR_WHITE, TestApp.label("1").getStyle().fontColor);
            assertEquals(Tag.COLOR_WHITE, TestApp.label("7").getStyle().fontColor);
            assertEquals(Tag.COLOR_BLACK, TestApp.label("6").getStyle().fontColor);
        }
    }

    @Test
    public void disclaimerAndCommunityLinksOpenThroughGdxNet() {
        TestApp.reset();
        List<String> opened = new ArrayList<>();
        Net net = recordNet(opened);
        try {
            settings();
            tap(t("disclaimerTitle"));
            assertTrue(shows(t("disclaimer")));
            settings();
            tap(t("community"));
            List<Actor> icons = TestApp.run(() -> {
                List<Actor> list = new ArrayList<>();
                for (Actor a : actors())
                    if (a instanceof Image && a.getListeners().size > 0) list.add(a);
                return list;
            });
            // Each clickable Image is clicked in actor order, and the list of opened links must
            // match that order.
            for (Actor icon : icons) TestApp.click(icon);
            assertEquals(List.of(t("telegramLink"), t("whatsappLink"), t("instagramLink"), "https://social.example/community"), opened);
        } finally {
            Gdx.net = net;
        }
    }

    @Test
    public void exportThenImportRestoresADeletedFlock() {
        TestApp.reset();
        List<FileHandle> before = prfFiles();
        ActionResolver resolver = TestApp.app.resolver;
        List<String> toasts = new ArrayList<>();
        // Forwards every call to the real resolver and keeps the text of each toast.
        TestApp.app.resolver = (ActionResolver) Proxy.newProxyInstance(ActionResolver.class.getClassLoader(),
                new Class[]{ActionResolver.class}, (p, m, args) -> {
                    if (m.getName().equals("showToast")) toasts.add((String) args[0]);
                    return m.invoke(resolver, args);
                });
        try {
            Family hens = flock("Hens");
            settings();
            TestApp.click("Export Data");
            assertNotNull(TestApp.find(TextButton.class, "Export complete!"));
            List<FileHandle> exported = prfFiles();
            exported.removeAll(before);
            assertEquals(1, exported.size());
            // An export file is named "eggsExport-" followed by the date and time.
            assertTrue(exported.get(0).name().matches("eggsExport-.*\\.prf"));

            // Passing null as the new family removes the flock, as the next assert shows.
            TestApp.run(() -> TestApp.app.logic.updateFamily(hens, null));
            assertFalse(hasFlock("Hens"));
            TestApp.click("Import Data");
            TestApp.click(exported.get(0).name());
            // The single toast carries importPref's return code, and 0 is success.
            assertEquals(List.of("Import: 0"), toasts);
            assertTrue(hasFlock("Hens"));
            assertNotNull(TestApp.find(TextButton.class, t("counter").toUpperCase()));
        } finally {
            TestApp.app.resolver = resolver;
            removeNew(before);
        }
    }

    @Test
    public void importReturnCodes() throws Exception {
        TestApp.reset();
        List<FileHandle> before = prfFiles();
        EggsCounterLogic logic = TestApp.app.logic;
        File dir = Files.createTempDirectory("import").toFile();
        try {
            // Three failing inputs: an empty file, truncated JSON, and a handle whose readString
            // gives null.
            FileHandle empty = new FileHandle(new File(dir, "empty.prf"));
            empty.writeString("", false);
            FileHandle bad = new FileHandle(new File(dir, "bad.prf"));
            bad.writeString("{Family:", false);
            FileHandle none = new FileHandle(new File(dir, "none.prf")) {
                public String readString() {
                    return null;
                }
            };
            flock("Hens");

            // The backup cannot be written (a folder holds its name): -1, and nothing is touched.
            List<FileHandle> blocked = new ArrayList<>();
            long now = System.currentTimeMillis();
            // importPref first writes a backup named after the current second. Folders under the
            // names for this second and the next four stop that write, whichever second the call
            // lands in.
            for (int s = 0; s < 5; s++) {
                FileHandle f = Gdx.files.external("eggsBackup-" + new SimpleDateFormat("dd-MM-yyyy-(HH-mm-ss)").format(new Date(now + s * 1000L)) + ".prf");
                f.mkdirs();
                blocked.add(f);
            }
            assertEquals(-1, (int) TestApp.run(() -> logic.importPref(bad)));
            assertTrue(hasFlock("Hens"));
            for (FileHandle f : blocked) f.deleteDirectory();

            // Once the backup can be written, bad JSON gives -2, and afterwards the flock is no
            // longer there.
            assertEquals(-2, (int) TestApp.run(() -> logic.importPref(bad)));
            assertFalse(hasFlock("Hens"));
            // The backup written first brings the data back.
            List<FileHandle> backups = prfFiles();
            backups.removeAll(before);
            assertEquals(1, backups.size());
            // Copied first: the import's own backup may take the same name within a second.
            FileHandle backup = new FileHandle(new File(dir, "backup.prf"));
            backups.get(0).copyTo(backup);
            assertEquals(0, (int) TestApp.run(() -> logic.importPref(backup)));
            assertTrue(hasFlock("Hens"));

            // Null content gives -3 and empty content gives -4. After these the flock, restored
            // from the backup, is gone again.
            assertEquals(-3, (int) TestApp.run(() -> logic.importPref(none)));
            assertEquals(-4, (int) TestApp.run(() -> logic.importPref(empty)));
            assertFalse(hasFlock("Hens"));
        } finally {
            // Deleting the temporary folder removes the test inputs. removeNew removes the backups
            // the imports wrote.
            new FileHandle(dir).deleteDirectory();
            removeNew(before);
        }
    }

    @Test
    public void purchaseMenuStaysDemoAndGatesNotifications() {
        TestApp.reset();
        tap(t("fullVersion"));
        String demo = t("youHaveVersion", t("demoVersion"));
        // Prices come from the billing stand-in (none); buying and restoring rebuild the menu.
        Supplier<Boolean> shown = () -> shows(demo) && shows(t("purchaseOneMonthDescription", "")) && shows(t("purchaseForever", ""));
        waitFor(shown);
        // Each press replaces the top dialog with a rebuilt purchase menu. The wait needs a new
        // dialog that shows the same demo content.
        for (String button : new String[]{t("purchaseForever", ""), t("purchaseOneMonth"), t("purchasesRestore")}) {
            MyDialog old = TestApp.top();
            tap(button);
            waitFor(() -> TestApp.top() != old && shown.get());
        }
        assertFalse(TestApp.app.logic.isFullVersion());

        // Notifications open the purchase menu while unpaid, their own page once paid.
        settings();
        tap(t("notifications"));
        assertTrue(shows(demo));
        TestApp.setPaid();
        settings();
        tap(t("notifications"));
        assertTrue(shows(t("notificationsGlobal")));
        // Resetting drops the paid state set above.
        TestApp.reset();
    }

    @Test
    public void rateCountdownAndDisable() {
        TestApp.reset();
        EggsCounterLogic logic = TestApp.app.logic;
        // The first call counts down from RATE_COUNTER_MAX and stores one less.
        assertFalse(TestApp.run(() -> logic.showRate()));
        assertEquals(Tag.RATE_COUNTER_MAX - 1, Gdx.app.getPreferences(Tag.PREFERENCES).getInteger("Rate"));
        TestApp.run(() -> Gdx.app.getPreferences(Tag.PREFERENCES).putInteger("Rate", 1).flush());
        // From 1 it takes two calls: the first answers false, the second answers true and stores
        // RATE_COUNTER_MAX again.
        assertFalse(TestApp.run(() -> logic.showRate()));
        assertTrue(TestApp.run(() -> logic.showRate()));
        assertEquals(Tag.RATE_COUNTER_MAX, Gdx.app.getPreferences(Tag.PREFERENCES).getInteger("Rate"));

        // "Rate now" in the prompt opens the store link and turns the prompt off for good;
        // "Later" does not.
        TestApp.run(() -> TestApp.app.showRate(TestApp.app.stageMain));
        TestApp.click(t("rateLater"));
        // "Later" leaves the counter where it was.
        assertEquals(Tag.RATE_COUNTER_MAX, Gdx.app.getPreferences(Tag.PREFERENCES).getInteger("Rate"));
        List<String> opened = new ArrayList<>();
        Net net = recordNet(opened);
        try {
            TestApp.run(() -> TestApp.app.showRate(TestApp.app.stageMain));
            TestApp.click(t("rateNow"));
        } finally {
            Gdx.net = net;
        }
        assertEquals(List.of(TestApp.app.resolver.getRateLink()), opened);
        for (int i = 0; i < 3; i++) assertFalse(TestApp.run(() -> logic.showRate()));
        // -1 turns the prompt off. Three more calls all answer false, and the counter stays -1.
        assertEquals(-1, Gdx.app.getPreferences(Tag.PREFERENCES).getInteger("Rate"));
    }

    @Test
    public void hindiTextsAreCorrectedAndCoveredByTheFontChars() {
        EggsLocaleManager locales = TestApp.start().locales;
        HindiConverter converter = new HindiConverter();
        try {
            TestApp.run(() -> locales.setLocale("ru"));
            // Russian texts need no correction, so get equals the raw bundle value.
            assertEquals(locales.getClearValue("appName"), locales.get("appName"));
            assertTrue(locales.getChars().contains("Ж"));

            TestApp.run(() -> locales.setLocale("hi"));
            // Hindi values pass through HindiConverter.correct, and with arguments this happens
            // after {0} has been replaced.
            assertEquals(converter.correct(locales.getClearValue("appName")), locales.get("appName"));
            assertEquals(converter.correct(locales.getClearValue("youHaveVersion").replace("{0}", "X")),
                    locales.get("youHaveVersion", "X"));
            assertEquals(locales.get("allTime"), locales.get("all  time"));
            String chars = locales.getChars();
            // Every character of every Hindi text must be a space or be in getChars. A failure
            // names the key and the code point.
            for (Object key : bundle("en").keySet())
                for (char c : locales.get((String) key).toCharArray())
                    assertTrue(key + ": " + (int) c, c == ' ' || chars.indexOf(c) >= 0);
        } finally {
            TestApp.run(() -> locales.setLocale("en"));
        }
    }

    private static Properties bundle(String code) {
        Properties p = new Properties();
        // The reader decodes the bundle as UTF-8, where Properties.load on a raw stream would read
        // ISO-8859-1. Failures are rethrown unchecked.
        try (InputStreamReader r = new InputStreamReader(Gdx.files.internal("locales/locale_" + code + ".properties").read(), StandardCharsets.UTF_8)) {
            p.load(r);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return p;
    }

    @Test
    public void russianAndHindiBundlesHoldEveryKeyAndTheirFonts() {
        TestApp.start();
        Properties en = bundle("en");
        for (String code : new String[]{"ru", "hi"}) {
            Properties p = bundle(code);
            assertEquals(code, en.keySet(), p.keySet());
            for (Object key : en.keySet())
                assertEquals(code + " " + key, en.getProperty((String) key).isEmpty(), p.getProperty((String) key).isEmpty());
            assertTrue(Gdx.files.internal(p.getProperty("fontRegular")).exists());
            // The bold font file is checked only when its path contains "skin".
            assertTrue(!p.getProperty("fontBold").contains("skin") || Gdx.files.internal(p.getProperty("fontBold")).exists());
        }
    }
}
