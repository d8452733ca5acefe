/*
 * Wraps the app's main libGDX Preferences file, named by Tag.PREFERENCES, and flushes every write
 * right away. It hands out increasing IDs and imports or exports all stored settings as JSON files
 * in external storage. It also runs a countdown that decides when to show the rate prompt. Two
 * stored timestamps drive time-gated checks: one for when ads may start and one for how often
 * purchases are refreshed. JSON goes through a JsonHelper instance, so the class tags and the
 * OrderedMap serializer apply to backups, imports and exports.
 */
package ru.calrinor.eggscounter;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.ObjectMap;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PreferencesManager {
    private Preferences preferences;
    private Json json = new JsonHelper().json;

    public PreferencesManager () {
        preferences = Gdx.app.getPreferences(Tag.PREFERENCES);
    }

    public String getString (String key) {
        return preferences.getString(key);
    }

    public void putString (String key, String s) {
        preferences.putString (key, s).flush();
    }

    public String getNextID () {
        // The counter is stored under "ID" and starts at 0 when absent, so the first call returns
        // "1", the next "2", and so on; the stored value is updated before returning.
        String newId = Integer.toString(preferences.getInteger("ID", 0) + 1);
        preferences.putInteger("ID", Integer.parseInt(newId)).flush();
        return newId;
    }

    /**
     * Return codes: 0 success, -1 the safety backup failed and nothing was cleared, -2 reading or
     * parsing threw after clear() had already run, -3 null content, -4 empty content. Both -3 and
     * -4 are also reached after clear().
     */
    public int importPref (FileHandle fh) {
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy-(HH-mm-ss)");
        Date date = new Date();
        try {
            // The current contents are written to a timestamped file such as
            // eggsBackup-05-03-2024-(14-30-00).prf before anything is cleared, giving a copy to
            // restore from if the import goes wrong.
            json.toJson(preferences.get(), Gdx.files.external("/eggsBackup-"+dateFormat.format(date)+".prf"));
            System.out.println ("backup ok");
            try {
                System.out.println("try to import");
                preferences.clear();
                String jsonContent = fh.readString ();
                if (jsonContent == null) return -3;
                else if (jsonContent.isEmpty ()) return -4;
                // The file is expected to hold one JSON object whose keys become preference keys;
                // the entries are copied into a java.util.Map because Preferences.put takes that
                // type.
                ObjectMap<String,Object> store = json.fromJson (ObjectMap.class,jsonContent);
                Map<String,Object> map = new HashMap<String, Object> ();
                for (String key : store.keys ()) {
                    map.put (key,store.get (key));
                }
                preferences.put (map).flush ();
                System.out.println ("import done");
                return 0;
            } catch (Exception e) {
                System.out.println ("import failed");
                e.printStackTrace();
                return -2;
            }

        } catch (Exception e) {
            System.out.println("backup failed");
            e.printStackTrace();
            return -1;
        }
    }

    public boolean exportPref () {
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy-(HH-mm-ss)");
        Date date = new Date();
        try {
            Map m = preferences.get ();
            ObjectMap<String, Object> objectMap = new ObjectMap<String, Object> ();
            // The preference map is copied into an ObjectMap so it is written with ObjectMap as
            // its known type, the same shape importPref reads back.
            for (String s : (Set<String>) m.keySet ()) {
                objectMap.put (s,m.get (s));
            }
            json.toJson(objectMap, ObjectMap.class, Gdx.files.external("/eggsExport-"+dateFormat.format(date)+".prf"));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void setRateCounter (int counter) {
        preferences.putInteger ("Rate",counter).flush();
    }

    /**
     * Countdown stored under "Rate", starting at RATE_COUNTER_MAX (300) when absent. Each call
     * stores the counter minus one and returns false; when the stored value is 0 the call returns
     * true and resets it to 300. On a fresh install the 301st call is the first to return true. A
     * stored -1 from rateDisable returns false forever.
     */
    public boolean showRate () {
        int counter = preferences.getInteger ("Rate", Tag.RATE_COUNTER_MAX);
        switch (counter) {
            case -1: return false;
            case 0: {
                setRateCounter (Tag.RATE_COUNTER_MAX);
                return true;
            }

            default: {
                setRateCounter (counter - 1);
                return false;
            }
        }
    }

    public void rateDisable () {
        setRateCounter (-1);
    }

    public boolean isReadyForAds () {
        // A stored 0 means no start date yet, so the first call records the current time; the
        // value is read back so later arithmetic uses exactly what was stored.
        long start = preferences.getLong ("startDate");
        if (start == 0) {
            start = System.currentTimeMillis ();
            preferences.putLong ("startDate",start).flush();
            start = preferences.getLong ("startDate");
        }

        long now = System.currentTimeMillis ();

        // Integer division keeps only whole days, and the test needs more than 3: 3.9 days gives 3
        // and false, while 4 days gives 4 and true.
        long days = (now-start)/1000/60/60/24;

        if (days > 3) return true;
        else return false;
    }

    public boolean isReadyForUpdatePurchases () {
        long last = preferences.getLong ("lastCheck");
        if (last == 0) {
            last = System.currentTimeMillis ();
            preferences.putLong ("lastCheck",last).flush();
            last = preferences.getLong ("lastCheck");
        }

        long now = System.currentTimeMillis ();

        // Whole hours only, and more than 1 is required: 1 h 59 min gives 1 and false, 2 h gives
        // true. A first call stores now and returns false.
        long hours = (now-last)/1000/60/60;
        boolean out;

        if (hours > 1) {
            out = true;
        } else {
            out = false;
        }

        // The timestamp is reset only when the answer is true, so true comes back at most once per
        // two-hour window.
        if (out) preferences.putLong ("lastCheck",System.currentTimeMillis ()).flush();
        return out;
    }



}
