/*
 * Derives dates, current settings and alarms for one incubation from its start date and the
 * per-day parameter lists in IncubationData, where each list index is a day counted from the
 * start. The run length comes from the temperature list alone. The current value and change checks
 * use DateUtils' count of days since the start, clamped to zero, and use the last entry once that
 * count reaches the total. getAlarms turns the lists into MyAlarm entries, and hasAttention joins
 * the end check with change checks for all four parameters.
 */
package ru.calrinor.eggscounter.objects.incubator;

import com.badlogic.gdx.utils.Array;

import ru.calrinor.eggscounter.DateUtils;
import ru.calrinor.eggscounter.EggsAlarms;
import ru.calrinor.eggscounter.JsonHelper;
import ru.calrinor.eggscounter.Tag;
import ru.calrinor.eggscounter.objects.MyAlarm;

public class IncubationHelper {

    private Incubation incubation;
    private IncubationData incubationData;
    private DateUtils dateUtils;
    /**
     * Scratch value that getValue and isVauleChanged overwrite on every call; nothing reads it
     * between calls.
     */
    private int daysPassed = -1;

    private JsonHelper jsonHelper = new JsonHelper();

    public IncubationHelper(Incubation incubation, IncubationData incubationData, DateUtils dateUtils) {
        this.incubation = incubation;
        this.incubationData = incubationData;
        this.dateUtils = dateUtils;
    }

    /**
     * Only the temperature list sets the run length; a missing temperature list gives zero days.
     */
    public int getDaysTotal() {
        return incubationData.getTemperature() != null ? incubationData.getTemperature().size : 0;
    }

    /**
     * Example: 21 temperature entries give the start plus 21 days in milliseconds; the long
     * literals keep the product in long arithmetic.
     */
    public long getFinishDate() {
        return incubation.getDate() + getDaysTotal() * 1000L * 60L * 60L * 24L;
    }

    /**
     * One day before getFinishDate, which is the start of the last listed day; with zero days it
     * falls one day before the start.
     */
    public long getLastDate() {
        return incubation.getDate() + (getDaysTotal() - 1) * 1000L * 60L * 60L * 24L;
    }


    public Array<MyAlarm> getAlarms(Tag.INCUBATION_PARAMETER type, String name) {
        Array<MyAlarm> result = new Array<>();
        Array<String> data = getDataByType(type);
        if (data == null) return result;
        long currentDate = incubation.getDate();
        for (int i = 0; i < data.size; i++) {
            // Day i begins exactly i whole days after the start instant, and its midnight is the
            // base for rotation and aeration times.
            long timeStamp = currentDate + 1000L * 60 * 60 * 24 * i;
            long midnight = dateUtils.getMidnight(timeStamp);
            switch (type) {
                case TEMPERATURE:
                    // Day 0 never raises an alarm; only a change from the previous day does, so
                    // the values 37.8, 37.8, 37.5 yield a single alarm on day 2.
                    if (i != 0 && !data.get(i).equals(data.get(i - 1))) {
                        result.add(new MyAlarm(timeStamp, name, data.get(i), EggsAlarms.TYPE.INCUBATOR_TEMPERATURE));
                    }
                    break;
                case HUMIDITY:
                    if (i != 0 && !data.get(i).equals(data.get(i - 1))) {
                        result.add(new MyAlarm(timeStamp, name, data.get(i), EggsAlarms.TYPE.INCUBATOR_HUMIDITY));
                    }
                    break;
                case ROTATION:
                    // Each parsed time is an offset added to that day's midnight.
                    for (long time : getTimesFromString(data.get(i))) {
                        result.add(new MyAlarm(time + midnight, name, "", EggsAlarms.TYPE.INCUBATOR_ROTATION));
                    }
                    break;
                case AERATION:
                    for (long time : getTimesFromString(data.get(i))) {
                        result.add(new MyAlarm(time + midnight, name, "", EggsAlarms.TYPE.INCUBATOR_AERATION));
                    }
                    break;
            }
        }

        return result;
    }

    /**
     * A null or unparsable JSON long array becomes an empty array, so a bad day entry adds no
     * alarms instead of throwing.
     */
    private long[] getTimesFromString(String value) {
        try {
            long[] times = jsonHelper.json.fromJson(long[].class, value);
            if (times == null) times = new long[]{};
            return times;
        } catch (Exception e) {
            return new long[]{};
        }
    }

    public int getDaysPassed() {
        return (int) dateUtils.getDaysFromDate(incubation.getDate());
    }

    public long getStart() {
        return incubation.getDate();
    }

    public boolean isEndOfTime() {
        int passed = (int) dateUtils.getDaysFromDate(incubation.getDate());
        // Same as passed >= total: with 21 days this is false for days 0 to 20 and true from day
        // 21.
        return passed + 1 > getDaysTotal();
    }

    public String getValue(Tag.INCUBATION_PARAMETER type) {
        daysPassed = getDaysPassed();
        // Dates before the start count as day zero.
        if (daysPassed < 0) daysPassed = 0;

        Array<String> valuesList = getDataByType(type);
        // Past the end, the last entry is returned; within range, daysPassed indexes the requested
        // list directly, so that list needs as many entries as the temperature list.
        if (daysPassed >= getDaysTotal()) {
            return valuesList != null && valuesList.size > 0 ? valuesList.get(valuesList.size - 1) : "";
        }
        return valuesList != null && valuesList.size > 0 ? valuesList.get(daysPassed) : "";
    }

    /**
     * Returns the stored list itself, which may be null; the empty fallback is reached only for a
     * constant not handled here.
     */
    public Array<String> getDataByType(Tag.INCUBATION_PARAMETER type) {
        switch (type) {
            case TEMPERATURE:
                return incubationData.getTemperature();
            case HUMIDITY:
                return incubationData.getHumidity();
            case ROTATION:
                return incubationData.getRotation();
            case AERATION:
                return incubationData.getAeration();
        }
        return new Array<>();
    }

    public String getDescription() {
        return incubationData.getDescription();
    }

    /**
     * Compares yesterday's entry with today's value from getValue; false on day zero, after the
     * end, or for a missing or empty list.
     */
    public boolean isVauleChanged(Tag.INCUBATION_PARAMETER type) {
        if (isEndOfTime()) return false;

        daysPassed = getDaysPassed();
        if (daysPassed < 0) daysPassed = 0;

        if (daysPassed == 0) return false;
        Array<String> valuesList = getDataByType(type);
        return !(valuesList == null || valuesList.size <= 0) && !valuesList.get(daysPassed - 1).equals(getValue(type));
    }

    public boolean hasAttention() {
        return isEndOfTime() || isVauleChanged(Tag.INCUBATION_PARAMETER.TEMPERATURE) || isVauleChanged(Tag.INCUBATION_PARAMETER.HUMIDITY) || isVauleChanged(Tag.INCUBATION_PARAMETER.ROTATION) || isVauleChanged(Tag.INCUBATION_PARAMETER.AERATION);
    }
}
