/*
 * Groups raw string readings for one diagram point, a start date plus a span of days, under each
 * family parameter, and turns them into totals, first values and per-day averages. Callers add
 * readings with put, and the getters then read the shared parameters map without changing it.
 */
package ru.calrinor.eggscounter;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.OrderedMap;

public class DiagramItem {
    /**
     * Start date of this point, boxed, so it may be null until set.
     */
    public Long date;
    /**
     * Divisor used by getAverage; it is never set here, so callers must assign it before asking
     * for averages.
     */
    public int days;
    /**
     * Keeps parameters in insertion order; each list holds every value put for that parameter,
     * duplicates included.
     */
    public OrderedMap<Tag.FamilyParameter, Array<String>> parameters = new OrderedMap<Tag.FamilyParameter, Array<String>>();


    /**
     * Creates the list on the first value for a parameter, then appends, so repeated calls
     * accumulate rather than overwrite.
     */
    public void put(Tag.FamilyParameter familyParameter, String value) {
        if (!parameters.containsKey(familyParameter))
            parameters.put(familyParameter, new Array<String>());

        parameters.get(familyParameter).add(value);
    }

    /**
     * Returns 0 for a parameter with no entries. Numeric parameters parse each stored string, so a
     * non-numeric value throws NumberFormatException; for example EGGS values "3" and "5" give 8.
     */
    public Float getSum(Tag.FamilyParameter familyParameter) {
        float sum = 0;

        switch (familyParameter) {
            case EGGS:
                if (parameters.containsKey(familyParameter))
                    for (int i = 0; i < parameters.get(familyParameter).size; i++)
                        sum = sum + Float.parseFloat(parameters.get(familyParameter).get(i));
                break;
            case BOYS:
                if (parameters.containsKey(familyParameter))
                    for (int i = 0; i < parameters.get(familyParameter).size; i++)
                        sum = sum + Float.parseFloat(parameters.get(familyParameter).get(i));
                break;
            case GIRLS:
                if (parameters.containsKey(familyParameter))
                    for (int i = 0; i < parameters.get(familyParameter).size; i++)
                        sum = sum + Float.parseFloat(parameters.get(familyParameter).get(i));
                break;
            case TEMPERATURE:
                if (parameters.containsKey(familyParameter))
                    for (int i = 0; i < parameters.get(familyParameter).size; i++)
                        sum = sum + Float.parseFloat(parameters.get(familyParameter).get(i));
                break;
            case FEED_AMOUNT:
                if (parameters.containsKey(familyParameter))
                    for (int i = 0; i < parameters.get(familyParameter).size; i++)
                        sum = sum + Float.parseFloat(parameters.get(familyParameter).get(i));
                break;
            case WATER_AMOUNT:
                if (parameters.containsKey(familyParameter))
                    for (int i = 0; i < parameters.get(familyParameter).size; i++)
                        sum = sum + Float.parseFloat(parameters.get(familyParameter).get(i));
                break;
            case CLEANING:
                // each cleaning entry counts as one
                if (parameters.containsKey(familyParameter))
                    for (int i = 0; i < parameters.get(familyParameter).size; i++)
                        sum = sum + 1;
        }

        return sum;
    }

    /**
     * Falls back to an empty string when the parameter is absent or its list is empty, so callers
     * never get null.
     */
    public String getFirst(Tag.FamilyParameter familyParameter) {
        if (parameters.containsKey(familyParameter) && parameters.get(familyParameter).size != 0)
            return parameters.get(familyParameter).first();
        else
            return "";
    }

    /**
     * Divides the float total by days, e.g. sum 8 over days 2 gives 4. With days 0 float division
     * yields Infinity or NaN rather than throwing. CLEANING takes the default branch and always
     * averages to 0.
     */
    public Float getAverage(Tag.FamilyParameter familyParameter) {
        switch (familyParameter) {
            case EGGS:
                return getSum(familyParameter) / days;
            case BOYS:
                return getSum(familyParameter) / days;
            case GIRLS:
                return getSum(familyParameter) / days;
            case TEMPERATURE:
                return getSum(familyParameter) / days;
            case FEED_AMOUNT:
                return getSum(familyParameter) / days;
            case WATER_AMOUNT:
                return getSum(familyParameter) / days;
            default:
                return 0f;
        }
    }
}
