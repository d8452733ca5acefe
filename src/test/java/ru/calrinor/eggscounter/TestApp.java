package ru.calrinor.eggscounter;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.RemoveActorAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import ru.calrinor.eggscounter.desktop.DesktopLauncher;
import ru.calrinor.eggscounter.gui.EggsCounterApp;
import ru.calrinor.eggscounter.gui.MyDialog;

/**
 * Runs EggsCounterApp as the desktop launcher builds it, on libGDX's headless backend with a GL
 * stand-in that reports every shader compiled and a 480x800 phone screen. All app code runs on
 * the render thread; tests hand work to it with run(). The helpers below drive the UI as a user
 * would: they read and tap the topmost dialog.
 */
public class TestApp {
    public static EggsCounterApp app;
    private static Throwable failure;
    private static volatile int frames;

    /** Starts the app once per test run and waits until the main menu stands. */
    public static synchronized EggsCounterApp start() {
        if (app != null) return app;
        app = new EggsCounterApp(new DesktopLauncher.DesktopResolver(), new DesktopLauncher.NoAds());
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        config.preferencesDirectory = ".eggscounter-test/" + System.nanoTime() + "/";
        new HeadlessApplication(new ApplicationListener() {
            public void create() {
                Gdx.graphics = new MockGraphics() {
                    public int getWidth() { return 480; }
                    public int getHeight() { return 800; }
                    public int getBackBufferWidth() { return 480; }
                    public int getBackBufferHeight() { return 800; }
                    public float getDeltaTime() { return 1 / 30f; }
                };
                Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[]{GL20.class}, (proxy, method, args) -> {
                    String name = method.getName();
                    if ((name.equals("glGetShaderiv") && (Integer) args[1] == GL20.GL_COMPILE_STATUS)
                            || (name.equals("glGetProgramiv") && (Integer) args[1] == GL20.GL_LINK_STATUS))
                        ((IntBuffer) args[2]).put(0, 1);
                    Class<?> type = method.getReturnType();
                    if (type == int.class) return name.equals("glGetError") ? 0 : 1;
                    if (type == boolean.class) return false;
                    if (type == String.class) return "";
                    return null;
                });
                guard(app::create);
            }

            public void render() {
                guard(app::render);
                frames++;
            }

            public void resize(int width, int height) {
            }

            public void pause() {
            }

            public void resume() {
            }

            public void dispose() {
            }
        }, config);
        frames(4);
        return app;
    }

    /**
     * A new user: every store emptied, then the app rebuilt by load() and the main menu shown.
     */
    public static EggsCounterApp reset() {
        start();
        run(() -> {
            for (String store : new String[]{Tag.PREFERENCES, "Pur", "EggsAlarms", "localesmanager.eggs", "localesmanager1.eggs"})
            {
                Gdx.app.getPreferences(store).clear();
                Gdx.app.getPreferences(store).flush();
            }
            app.load();
            app.showMainMenuScreen();
        });
        return app;
    }

    /** The full version, as a purchase would leave it; only tests do this. */
    public static void setPaid() {
        run(() -> {
            new PurchasesManager(null).save_purchases(new java.util.ArrayList<String>(java.util.Arrays.asList("ru.calrinor.eggscounter.full")));
            app.logic.updatePurchases();
        });
    }

    private static void guard(Runnable r) {
        try {
            r.run();
        } catch (Throwable t) {
            if (failure == null) failure = t;
        }
    }

    /** Waits for n more frames, then fails with any error the app threw meanwhile. */
    public static void frames(int n) {
        int target = frames + n;
        long end = System.currentTimeMillis() + 60000;
        while (frames < target && System.currentTimeMillis() < end && failure == null) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        if (failure != null) {
            Throwable t = failure;
            failure = null;
            throw new AssertionError("the app failed", t);
        }
    }

    /** Runs c on the render thread and gives its result. */
    public static <T> T run(final Callable<T> c) {
        final Object[] result = new Object[1];
        final CountDownLatch done = new CountDownLatch(1);
        Gdx.app.postRunnable(() -> {
            try {
                result[0] = c.call();
            } catch (Throwable t) {
                failure = t;
            }
            done.countDown();
        });
        try {
            done.await(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        frames(1);
        @SuppressWarnings("unchecked") T t = (T) result[0];
        return t;
    }

    public static void run(final Runnable r) {
        run(() -> {
            r.run();
            return null;
        });
    }

    /** The first actor on the stage, depth first, of the given type whose text holds the given text. */
    public static <T extends Actor> T find(Class<T> type, String text) {
        return run(() -> find(app.stageMain.getRoot(), type, a -> text(a) != null && text(a).contains(text)));
    }

    /** The first actor under root (none for null), depth first, of the type that matches (render thread). */
    public static <T extends Actor> T find(Actor root, Class<T> type, Predicate<Actor> match) {
        if (type.isInstance(root) && match.test(root)) return type.cast(root);
        if (root instanceof Group)
            for (Actor child : ((Group) root).getChildren()) {
                T found = find(child, type, match);
                if (found != null) return found;
            }
        return null;
    }

    /** The text of a label or text button; null for other actors. */
    public static String text(Actor actor) {
        if (actor instanceof Label) return ((Label) actor).getText().toString();
        if (actor instanceof TextButton) return ((TextButton) actor).getText().toString();
        return null;
    }

    /** Matches a label or text button whose text is exactly text. */
    public static Predicate<Actor> hasText(String text) {
        return a -> text.equals(text(a));
    }

    /** Clicks the first button whose text holds the given text, as a tap would. */
    public static void click(String text) {
        TextButton button = find(TextButton.class, text);
        if (button == null) throw new AssertionError("no button " + text);
        click(button);
    }

    public static void click(final Actor actor) {
        run(() -> {
            Array<ClickListener> listeners = new Array<ClickListener>();
            for (Object l : actor.getListeners())
                if (l instanceof ClickListener) listeners.add((ClickListener) l);
            for (ClickListener l : listeners) l.clicked(new InputEvent(), 1, 1);
        });
    }

    /** The current locale's text for the key, args filled in. */
    public static String t(String key, Object... args) {
        return app.locales.get(key, args);
    }

    /** Local midnight of the date in the default time zone, as epoch milliseconds. */
    public static long day(LocalDate date) {
        return date.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** Local midnight of the date given by year, month (1-12) and day of month. */
    public static long day(int year, int month, int dayOfMonth) {
        return day(LocalDate.of(year, month, dayOfMonth));
    }

    /** Adds a flock through the logic, as set-up only (render thread). */
    public static Family family(String title, Tag.FamilyType type, long birth) {
        Family family = new Family();
        family.setTitle(title);
        family.setType(type);
        family.setBirth(birth);
        app.logic.updateFamily(null, family);
        return family;
    }

    /**
     * The topmost dialog, or null (render thread). A dialog still fading out after hide() holds
     * a sequence that ends in its removal: skipped.
     */
    public static MyDialog dialog() {
        Array<Actor> stage = app.stageMain.getActors();
        for (int i = stage.size - 1; i >= 0; i--)
            if (stage.get(i) instanceof MyDialog && !hiding(stage.get(i))) return (MyDialog) stage.get(i);
        return null;
    }

    private static boolean hiding(Actor dialog) {
        for (Action a : dialog.getActions())
            if (a instanceof SequenceAction && ((SequenceAction) a).getActions().peek() instanceof RemoveActorAction) return true;
        return false;
    }

    /** The topmost dialog, asked from the test thread. */
    public static MyDialog top() {
        return run(TestApp::dialog);
    }

    /** Every actor of the topmost dialog, depth first; fails without one (render thread). */
    public static List<Actor> actors() {
        MyDialog dialog = dialog();
        if (dialog == null) throw new AssertionError("no dialog");
        return collect(dialog, new ArrayList<>());
    }

    /** Adds the actor and everything under it to list, depth first, and gives list. */
    public static List<Actor> collect(Actor actor, List<Actor> list) {
        list.add(actor);
        if (actor instanceof Group) for (Actor child : ((Group) actor).getChildren()) collect(child, list);
        return list;
    }

    /** The texts of the topmost dialog's labels, in order. */
    public static List<String> texts() {
        return run(() -> {
            List<String> texts = new ArrayList<>();
            for (Actor a : actors()) if (a instanceof Label) texts.add(text(a));
            return texts;
        });
    }

    /** Whether the topmost dialog's labels hold these texts one right after another. */
    public static boolean shows(String... sequence) {
        return Collections.indexOfSubList(texts(), Arrays.asList(sequence)) >= 0;
    }

    /** The first label of the topmost dialog with exactly this text; fails without one. */
    public static Label label(String text) {
        Label label = run(() -> find(dialog(), Label.class, hasText(text)));
        if (label == null) throw new AssertionError("no label " + text + " in " + texts());
        return label;
    }

    /** Taps the first label of the topmost dialog with exactly this text, as tap(Actor). */
    public static void tap(String text) {
        tap(label(text));
    }

    /** Taps the actor's nearest parent (or itself) that listens for clicks, as a finger would. */
    public static void tap(Actor actor) {
        Actor target = run(() -> {
            for (Actor a = actor; a != null; a = a.getParent())
                for (Object l : a.getListeners()) if (l instanceof ClickListener) return a;
            return null;
        });
        if (target == null) throw new AssertionError("nothing to tap: " + text(actor));
        click(target);
    }
}
