package ru.calrinor.eggscounter;

/**
 * What the platform does for the core: store billing, analytics, alarms and toasts. The price,
 * purchase and restore calls may block; purchase and subscribe finish before the caller reads the
 * "Pur" preferences again.
 */
public interface ActionResolver {
    public boolean isIOS();

    public void logEvent(String category, String action);

    public void restorePurchases();

    public String getPrice(String productId);

    public String getSubscriptionPrice(String productId);

    public void purchase(String productId);

    public void subscribe(String productId);

    public String getRateLink();

    public void setupAlarms();

    public void showToast(String text);
}
