/*
 * Carries one alarm: a time, a title, a description and a type from EggsAlarms. Instances are
 * built through the constructors; only the title and description can be changed afterwards, and
 * setTitle returns the alarm so it can be chained after construction.
 */
package ru.calrinor.eggscounter.objects;

import ru.calrinor.eggscounter.EggsAlarms;

public class MyAlarm {
    private String title;
    private String description;
    private EggsAlarms.TYPE type;
    private long time;

    public MyAlarm() {}

    public MyAlarm(long time, String title, String description, EggsAlarms.TYPE type) {
        this.time = time;
        this.title = title;
        this.description = description;
        this.type = type;
    }

    /**
     * Leaves title null; callers that need one can chain setTitle on the new alarm.
     */
    public MyAlarm(long time, String description, EggsAlarms.TYPE type) {
        this.time = time;
        this.description = description;
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns this so the call can be chained, as in new MyAlarm(...).setTitle(t).
     */
    public MyAlarm setTitle(String title) {
        this.title = title;
        return this;
    }

    public EggsAlarms.TYPE getType() {
        return type;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
