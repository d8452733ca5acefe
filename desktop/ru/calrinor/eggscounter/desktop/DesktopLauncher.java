package ru.calrinor.eggscounter.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import billing.StoreBilling;
import ru.calrinor.eggscounter.ActionResolver;
import ru.calrinor.eggscounter.EggsAlarms;
import ru.calrinor.eggscounter.PurchasesManager;
import ru.calrinor.eggscounter.gui.AdMob;
import ru.calrinor.eggscounter.gui.EggsCounterApp;
import ru.calrinor.eggscounter.objects.MyAlarm;

/**
 * Desktop start example: the app in a phone-shaped portrait window. The host's part is a plain
 * stand-in: the resolver prints events, toasts and alarms, and its store billing answers unpaid;
 * the ads show nothing.
 */
public class DesktopLauncher {

    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Eggs Counter");
        config.setWindowedMode(450, 800);
        new Lwjgl3Application(new EggsCounterApp(new DesktopResolver(), new NoAds()), config);
    }

    /**
     * The desktop host's ActionResolver stand-in.
     */
    public static class DesktopResolver implements ActionResolver {
        private final StoreBilling billing = new StoreBilling();

        public boolean isIOS() {
            return false;
        }

        public void logEvent(String category, String action) {
            System.out.println("Event: " + category + " " + action);
        }

        public void restorePurchases() {
            new PurchasesManager(null).save_purchases(billing.getOwnedProducts());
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
            return "https://play.google.com/store/apps/details?id=ru.calrinor.eggscounter";
        }

        /**
         * Prints the alarms the logic left to set and marks them set.
         */
        public void setupAlarms() {
            EggsAlarms alarms = new EggsAlarms(null);
            for (MyAlarm alarm : alarms.getToSet())
                System.out.println("Alarm at " + new java.util.Date(alarm.getTime()) + ": " + alarm.getTitle() + " " + alarm.getDescription());
            alarms.setupComplete();
        }

        public void showToast(String text) {
            System.out.println("Toast: " + text);
        }
    }

    /**
     * The desktop host's AdMob stand-in: shows no ads.
     */
    public static class NoAds implements AdMob {
        public void show() {
        }

        public void hide() {
        }

        public void pause() {
        }

        public void resume() {
        }

        public void showInterstitial() {
        }

        public int getBannerHeight() {
            return 0;
        }
    }
}
