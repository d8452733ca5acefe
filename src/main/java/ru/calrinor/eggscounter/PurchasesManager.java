/*
 * Keeps the set of purchased product ids as a JSON array string under the key "Pur". It uses the
 * Preferences passed in, or, when null, a Preferences file that is also named "Pur". The
 * constructor loads the list right away, and contain checks against that in-memory copy.
 */
package ru.calrinor.eggscounter;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Json;

import java.util.ArrayList;

public class PurchasesManager {
    private ArrayList<String> purchases;

    private Json json = new Json ();
    private Preferences prefs;
    private static final String purchases_pref_key = "Pur";

    public PurchasesManager (Preferences lprefs) {
        if (lprefs == null){
            prefs = Gdx.app.getPreferences(purchases_pref_key);
        }
        else {
            prefs = lprefs;
        }
        load_purchases ();
    }

    public void load_purchases () {
        // If deserialization yields null, an empty list is used instead, so contain never runs on
        // null.
        purchases = json.fromJson (ArrayList.class, prefs.getString (purchases_pref_key));
        if (purchases  == null) {
            purchases = new ArrayList<String> ();
        }
    }

    public void save_purchases (ArrayList<String> list) {
        // Only the stored string changes; the in-memory list that contain reads stays as it was
        // until load_purchases runs again.
        prefs.putString (purchases_pref_key, json.toJson (list)).flush();
    }

    public boolean contain (String purchase) {
        if (purchases.contains (purchase)) return true;
        return false;
    }

}
