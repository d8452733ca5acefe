package ru.calrinor.eggscounter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

import java.util.ArrayList;

import billing.StoreBilling;
import ru.calrinor.eggscounter.Implementation.AdMobImpl;
import ru.calrinor.eggscounter.gui.EggsCounterApp;
import ru.calrinor.eggscounter.objects.MyAlarm;

/**
 * The phone start: the game view with the ad banner in one layout, and the platform's part for the
 * core (store billing, alarms, toasts, the log).
 */
public class AndroidLauncher extends AndroidApplication implements ActionResolver {
    private final AdMobImpl adMob = new AdMobImpl();
    private final StoreBilling billing = new StoreBilling();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        RelativeLayout layout = new RelativeLayout(this);
        layout.addView(initializeForView(new EggsCounterApp(this, adMob), config));
        // init builds the banner, which the app shows or hides once it has loaded.
        adMob.init(this);
        layout.addView(adMob.adView, adMob.adParams);
        setContentView(layout);
    }

    @Override
    protected void onPause() {
        adMob.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adMob.resume();
    }

    @Override
    protected void onDestroy() {
        adMob.onDestroy();
        super.onDestroy();
    }

    public boolean isIOS() {
        return false;
    }

    public void logEvent(String category, String action) {
        Log.i("EggsCounter", category + ": " + action);
    }

    public void restorePurchases() {
        new PurchasesManager(getPreferences("Pur")).save_purchases(billing.getOwnedProducts());
    }

    public String getPrice(String productId) {
        return billing.getPrice(productId);
    }

    public String getSubscriptionPrice(String productId) {
        return billing.getPrice(productId);
    }

    public void purchase(String productId) {
        if (billing.purchase(productId)) restorePurchases();
    }

    public void subscribe(String productId) {
        purchase(productId);
    }

    public String getRateLink() {
        return "https://play.google.com/store/apps/details?id=" + getPackageName();
    }

    /**
     * Replaces the alarms set last time by those the logic left to set, on the "EggsAlarms" store
     * NotificationPublisher reads.
     */
    public void setupAlarms() {
        EggsAlarms alarms = new EggsAlarms(getPreferences("EggsAlarms"));
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        for (int i = 0; i < alarms.getExisted().size(); i++)
            alarmManager.cancel(alarmIntent(i));
        ArrayList<MyAlarm> toSet = alarms.getToSet();
        for (int i = 0; i < toSet.size(); i++)
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, toSet.get(i).getTime(), alarmIntent(i));
        alarms.setupComplete();
    }

    /**
     * The broadcast to NotificationPublisher for the alarm at index; the action carries the index.
     */
    private PendingIntent alarmIntent(int index) {
        Intent intent = new Intent(this, NotificationPublisher.class).setAction(Integer.toString(index));
        return PendingIntent.getBroadcast(this, 0, intent, 0);
    }

    public void showToast(final String text) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(AndroidLauncher.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
