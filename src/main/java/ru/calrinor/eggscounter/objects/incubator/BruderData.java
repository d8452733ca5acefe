/*
 * Describes a brooder schedule: a name, a description and parallel lists of per-day temperature,
 * light-hour and comment strings. BruderHelper treats the temperature list's size as the number of
 * days and indexes the other lists by the same day number. Lists can be built up with the
 * chainable add methods, or replaced whole through the setters.
 */
package ru.calrinor.eggscounter.objects.incubator;

import com.badlogic.gdx.utils.Array;

public class BruderData {
    private String name;
    private String description;
    private Array<String> temperature;
    private Array<String> lightHour;
    private Array<String> comment;

    /**
     * Leaves all three lists null; BruderHelper checks for null lists before reading them.
     */
    public BruderData() {}

    /**
     * Keeps the given lists as they are, null included.
     */
    public BruderData(String name, Array<String> temperature, Array<String> lightHour, Array<String> comment) {
        this.name = name;
        this.temperature = temperature;
        this.lightHour = lightHour;
        this.comment = comment;
    }

    public BruderData(String name) {
        this.name = name;
        this.temperature = new Array<>();
        this.lightHour = new Array<>();
        this.comment = new Array<>();
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }



    /**
     * Appends one day's temperature and returns this so that calls can be chained.
     */
    public BruderData addTemperatureValue(String value) {
        this.temperature.add(value);
        return this;
    }

    /**
     * Appends one day's light hours and returns this so that calls can be chained.
     */
    public BruderData addLightHourValue(String value) {
        this.lightHour.add(value);
        return this;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Array<String> getTemperature() {
        return temperature;
    }

    public void setTemperature(Array<String> temperature) {
        this.temperature = temperature;
    }

    public Array<String> getLightHour() {
        return lightHour;
    }

    public void setLightHour(Array<String> lightHour) {
        this.lightHour = lightHour;
    }

    public Array<String> getComment() {
        return comment;
    }

    public void setComment(Array<String> comment) {
        this.comment = comment;
    }
}
