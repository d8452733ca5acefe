/*
 * Reads the day-by-day schedule in a BruderData against the start date of a BruderTask. The day
 * number is the count of whole days since the task date, as reported by DateUtils. That number
 * picks each parameter's value for today, tells when the schedule has run out and marks a value
 * that changed from the day before. getAlarms turns the schedule into dated alarms for each change
 * in temperature or light hours.
 */
package ru.calrinor.eggscounter.objects.incubator;

import com.badlogic.gdx.utils.Array;

import ru.calrinor.eggscounter.DateUtils;
import ru.calrinor.eggscounter.EggsAlarms;
import ru.calrinor.eggscounter.Tag;
import ru.calrinor.eggscounter.objects.MyAlarm;

public class BruderHelper {
    private DateUtils dateUtils;
    /**
     * Cached from the last getValue or isVauleChanged call; reset on every such call.
     */
    private int daysPassed = -1;
    private BruderData bruderData;
    private BruderTask task;

    public BruderHelper(BruderTask task, BruderData bruderData, DateUtils dateUtils) {
        this.task = task;
        this.bruderData = bruderData;
        this.dateUtils = dateUtils;
    }

    /**
     * The length of the temperature list defines the schedule length; a null list gives 0 days.
     */
    public int getDaysTotal() {
        return bruderData.getTemperature() != null ? bruderData.getTemperature().size : 0;
    }

    public int getDaysPassed() {
        return (int)dateUtils.getDaysFromDate(task.getDate());
    }

    public long getStart() {
        return this.task.getDate();
    }

    /**
     * Start plus the total days times 86400000 ms. With 21 days the result is 21 days after the
     * start, one day past getLastDate.
     */
    public long getFinishDate() {
        return this.task.getDate() + getDaysTotal() * 1000l*60l*60l*24l;
    }

    public String getDescription() {
        return bruderData.getDescription();
    }

    /**
     * True once the day number plus 1 exceeds the total. With 21 days, day 20 is still inside and
     * day 21 is past the end.
     */
    public boolean isEndOfTime() {
        return (int) dateUtils.getDaysFromDate(task.getDate()) + 1 > getDaysTotal();
    }

    /**
     * Clamps the day number into 0..total-1, so a task dated in the future reads day 0 and an
     * overrun one keeps reading the last entry. With 5 days and day 7 this reads index 4. An empty
     * or null list gives "".
     */
    public String getValue(Tag.BRUDER_PARAMETER type) {
        this.daysPassed = getDaysPassed();
        if (daysPassed < 0) daysPassed = 0;

        Array<String> values = getDataByType(type);

        if (daysPassed >= getDaysTotal()) {
            return values != null && values.size > 0 ? values.get(getDaysTotal() - 1) : "";
        } else {

            return values != null && values.size > 0 ? values.get(daysPassed) : "";
        }
    }

    public Array<String> getDataByType(Tag.BRUDER_PARAMETER type) {
        switch (type) {
            case TEMPERATURE: return bruderData.getTemperature();
            case LIGHTHOUR: return bruderData.getLightHour();
            case COMMENT: return bruderData.getComment();
            default:
                return new Array<>();
        }
    }

    /**
     * Compares yesterday's entry with today's value from getValue. It returns false past the end
     * of the schedule and on day 0, which has no previous day.
     */
    public boolean isVauleChanged(Tag.BRUDER_PARAMETER type) {
        if (isEndOfTime())
            return false;

        this.daysPassed = getDaysPassed();
        if (daysPassed < 0) daysPassed = 0;
        if (daysPassed == 0) return false;

        Array<String> values = getDataByType(type);

        return values != null && values.size > 0
                && !values.get(daysPassed-1).equals(this.getValue(type));

    }

    /**
     * True when the schedule has ended or any of the three parameters differs from the day before.
     */
    public boolean hasAttention() {
        return isEndOfTime()
                || isVauleChanged(Tag.BRUDER_PARAMETER.TEMPERATURE)
                || isVauleChanged(Tag.BRUDER_PARAMETER.LIGHTHOUR)
                || isVauleChanged(Tag.BRUDER_PARAMETER.COMMENT)
                ;
    }

    /**
     * Emits an alarm for every day i > 0 whose value differs from day i-1, timed at start + i *
     * 86400000 ms. For temperatures {"37","37","36"} this gives one alarm, at start + 2 days, with
     * "36". Any type other than TEMPERATURE and LIGHTHOUR yields an empty list.
     */
    public Array<MyAlarm> getAlarms(Tag.BRUDER_PARAMETER type, String title) {
        Array<MyAlarm> alarms = new Array<>();

        Array<String> values = getDataByType(type);

        if (values == null) return alarms;

        long start = task.getDate();

        for (int i = 0; i < values.size; i++) {
            long alarmDate = start + 86400000L * i;

            switch (type) {
                case TEMPERATURE: {

                    if (i != 0 && !values.get(i).equals(values.get(i - 1))) {
                        alarms.add(new MyAlarm(alarmDate, title, values.get(i), EggsAlarms.TYPE.BROODER_TEMPERATURE));
                    }
                    break;
                }
                case LIGHTHOUR: {
                    if (i != 0 && !values.get(i).equals(values.get(i - 1))) {
                        alarms.add(new MyAlarm(alarmDate, title, values.get(i), EggsAlarms.TYPE.BROODER_LIGHTHOUR));
                    }
                    break;
                }
            }
        }


        return alarms;
    }

    /**
     * Start of the final scheduled day: start + (total - 1) days.
     */
    public long getLastDate() {
        return task.getDate() + (getDaysTotal() - 1)*1000l*60l*60l*24l;
    }
}
