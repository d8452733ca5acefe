/*
 * Robolectric checks of the phone side of the app: alarms set by AndroidLauncher.setupAlarms, the
 * NotificationPublisher broadcast each alarm fires, restoring purchases and the banner's
 * visibility. setUp builds the launcher without creating it and points Gdx at it, so the core's
 * preference stores and assets work without a window. Tests that need alarms go through setAlarms.
 * It marks the full version paid, adds an incubator with a started incubation, has the logic fill
 * its alarm list, and only then lets the launcher set that list. That order matters, because the
 * launcher sets only what the logic has already left to set.
 */
package ru.calrinor.eggscounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessFiles;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPendingIntent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.calrinor.eggscounter.Implementation.AdMobImpl;
import ru.calrinor.eggscounter.gui.localemanager.EggsLocaleManager;
import ru.calrinor.eggscounter.objects.MyAlarm;
import ru.calrinor.eggscounter.objects.incubator.Incubation;
import ru.calrinor.eggscounter.objects.incubator.Incubator;

/**
 * The phone's part under Robolectric. onCreate needs EGL, which Robolectric lacks, so the launcher
 * stays uncreated; Gdx.app is the launcher as onCreate would make it, and the assets come from the
 * class path.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidTest {
    private AndroidLauncher launcher;
    private EggsCounterLogic logic;

    @Before
    public void setUp() {
        // get() returns the activity without running onCreate, so no game view or banner is built.
        launcher = Robolectric.buildActivity(AndroidLauncher.class).get();
        // Stores the core opens through Gdx.app.getPreferences now come from the launcher.
        Gdx.app = launcher;
        Gdx.files = new HeadlessFiles();
        logic = new EggsCounterLogic(new EggsLocaleManager());
    }

    /** The full version, as a purchase would leave it; only tests do this. */
    private void setPaid() {
        // Saves the full product id as owned; updatePurchases makes the logic read the "Pur" store
        // again.
        new PurchasesManager(null).save_purchases(new ArrayList<String>(Arrays.asList("ru.calrinor.eggscounter.full")));
        logic.updatePurchases();
    }

    /** A started incubation gives the logic alarms to set; the launcher sets them. */
    private List<MyAlarm> setAlarms() {
        setPaid();
        Incubator incubator = new Incubator();
        incubator.setName("Box");
        incubator.startIncubation(new Incubation());
        logic.addIncubator(incubator);
        logic.setupAlarmArray();
        // The list is taken before the launcher runs, since the launcher's setupComplete marks
        // these alarms as set.
        List<MyAlarm> alarms = logic.getAlarms().getToSet();
        launcher.setupAlarms();
        return alarms;
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) launcher.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void alarmsAreScheduledAndPosted() {
        List<MyAlarm> alarms = setAlarms();
        assertFalse(alarms.isEmpty());
        ShadowAlarmManager alarmManager = shadowOf((AlarmManager) launcher.getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarmManager.getScheduledAlarms();
        // One scheduled alarm for each alarm the logic gave. Each PendingIntent has its own
        // action, so none replaces another.
        assertEquals(alarms.size(), scheduled.size());
        Intent[] fired = new Intent[alarms.size()];
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            ShadowPendingIntent pending = shadowOf(alarm.operation);
            assertTrue(pending.isBroadcastIntent());
            assertEquals(NotificationPublisher.class.getName(), pending.getSavedIntent().getComponent().getClassName());
            // The action carries the alarm's index, as alarmIntent writes it, so each trigger time
            // can be matched to its alarm.
            int index = Integer.parseInt(pending.getSavedIntent().getAction());
            assertEquals(alarms.get(index).getTime(), alarm.getTriggerAtMs());
            fired[index] = pending.getSavedIntent();
        }
        // Every index from 0 to size - 1 received exactly one intent.
        for (Intent intent : fired) assertTrue(intent != null);

        // The last alarm goes off: its notification opens the launcher.
        int last = alarms.size() - 1;
        // Calls the receiver directly with the saved intent, as the fired broadcast would.
        new NotificationPublisher().onReceive(launcher, fired[last]);
        // The notification is looked up by the alarm's index as its id.
        Notification notification = notifications().getNotification(last);
        assertEquals(alarms.get(last).getTitle(), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(alarms.get(last).getDescription(), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        ShadowPendingIntent tap = shadowOf(notification.contentIntent);
        assertTrue(tap.isActivityIntent());
        assertEquals(AndroidLauncher.class.getName(), tap.getSavedIntent().getComponent().getClassName());

        // Switched off: the next setup cancels every alarm set before.
        logic.getAlarms().setType(false, EggsAlarms.TYPE.GLOBAL);
        logic.setupAlarmArray();
        launcher.setupAlarms();
        assertEquals(0, alarmManager.getScheduledAlarms().size());
    }

    @Test
    public void badActionPostsNothing() {
        int size = setAlarms().size();
        // An action that is not a number, a null action, a negative index and an index one past
        // the last alarm.
        for (String action : new String[]{"x", null, "-1", Integer.toString(size)})
            new NotificationPublisher().onReceive(launcher, new Intent(launcher, NotificationPublisher.class).setAction(action));
        assertEquals(0, notifications().size());
    }

    @Test
    public void restoreWithNothingOwnedLeavesDemo() {
        // Starts paid. The billing owns nothing, so the restore writes an empty owned list over
        // the paid state and the logic falls back to the demo.
        setPaid();
        launcher.restorePurchases();
        logic.updatePurchases();
        assertFalse(logic.isFullVersion());
    }

    @Test
    public void bannerShowsAndHides() {
        AdMobImpl ad = new AdMobImpl();
        ad.init(launcher);
        ad.hide();
        // Runs the work that show and hide queued on the main thread before the visibility is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, ad.adView.getVisibility());
        ad.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, ad.adView.getVisibility());
    }
}
