/*
 * Persists alarm settings as JSON strings in libGDX Preferences: the set of enabled alarm types
 * and two lists of alarms. New alarms are staged with setAlarms and promoted by setupComplete into
 * the existing list, so that pair must run in that order. Each write is flushed right away.
 */
package ru.calrinor.eggscounter;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;

import java.util.ArrayList;

import ru.calrinor.eggscounter.objects.MyAlarm;

public class EggsAlarms {
    /**
     * Set only by the constructor when no stored type list could be read.
     */
    public boolean firstLaunch  = false;

    private Json json = new Json();
    private Preferences prefs_alarms;
    private Array<TYPE> types;

    /**
     * A null argument selects the application's own EggsAlarms preferences store.
     */
    public EggsAlarms(Preferences prefs_alarms) {
        if (prefs_alarms == null)
            this.prefs_alarms = Gdx.app.getPreferences("EggsAlarms");
        else
            this.prefs_alarms = prefs_alarms;

        types = json.fromJson(Array.class, this.prefs_alarms.getString("AlarmsTypes"));

        // nothing stored yet: enable every alarm type
        if (types == null) {
            types = new Array<TYPE>();
            types.addAll(TYPE.values());

            firstLaunch = true;
            this.prefs_alarms.putString("AlarmsTypes", json.toJson(types)).flush();
        }
    }

    public enum TYPE {GLOBAL, INCUBATOR_LAST_DAY, INCUBATOR_TEMPERATURE, INCUBATOR_HUMIDITY, INCUBATOR_ROTATION, INCUBATOR_AERATION, BROODER_LAST_DAY, BROODER_TEMPERATURE, BROODER_LIGHTHOUR, BROODER_COMMENT}

    /**
     * Adds a type only if absent and removes it only if present, so the list never holds
     * duplicates; it is saved after each change.
     */
    public void setType(boolean enabled, TYPE type) {
        if (enabled) {
            if (!containType(type))
                types.add(type);
        } else
            if (containType(type))
                types.removeValue(type, false);

        prefs_alarms.putString("AlarmsTypes", json.toJson(types)).flush();
    }

    public boolean containType(TYPE type) {
        return types.contains(type, false);
    }

    public ArrayList<MyAlarm> getExisted(){
        // Yields an empty list instead of null when nothing parses.
        ArrayList<MyAlarm> existedAlarms = json.fromJson(ArrayList.class, prefs_alarms.getString("AlarmsExisted"));

        if(existedAlarms == null)
            existedAlarms = new ArrayList<MyAlarm>();

        return existedAlarms;
    }

    public ArrayList<MyAlarm> getToSet(){
        ArrayList<MyAlarm> toSetAlarms = json.fromJson(ArrayList.class, prefs_alarms.getString("AlarmsToSet"));

        if(toSetAlarms == null)
            toSetAlarms = new ArrayList<MyAlarm>();

        return toSetAlarms;
    }

    /**
     * Copies the staged JSON string over the existing list unparsed, then drops the staged key.
     */
    public void setupComplete(){
        prefs_alarms.putString("AlarmsExisted", prefs_alarms.getString("AlarmsToSet"));
        prefs_alarms.remove("AlarmsToSet");
        prefs_alarms.flush();
    }

    /**
     * Passing null clears the staged alarms.
     */
    public void setAlarms(ArrayList<MyAlarm> alarms){
        if(alarms == null)
            prefs_alarms.remove("AlarmsToSet");
        else
            prefs_alarms.putString("AlarmsToSet", json.toJson(alarms));

        prefs_alarms.flush();
    }
}
