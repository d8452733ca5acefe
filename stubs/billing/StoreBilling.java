package billing;

import java.util.ArrayList;

/**
 * Stand-in for the app store's billing service, which cannot be had here. It answers as a store
 * would for a user who has bought nothing: no owned products, no prices, and a purchase that does
 * not complete.
 */
public class StoreBilling {

    public ArrayList<String> getOwnedProducts() {
        return new ArrayList<String>();
    }

    public String getPrice(String productId) {
        return "";
    }

    /**
     * Returns whether the purchase completed: never here.
     */
    public boolean purchase(String productId) {
        System.out.println("Billing: the purchase of " + productId + " did not complete");
        return false;
    }
}
