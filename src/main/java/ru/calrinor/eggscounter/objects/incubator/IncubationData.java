/*
 * Describes an incubation schedule: a name, a description and four lists of temperature, humidity,
 * rotation and aeration strings. The lists can be filled with the chainable add methods or
 * replaced through the setters. The two named constructors guarantee that all four lists exist.
 * The no-argument constructor leaves them null, so add methods fail until the lists are set.
 */
package ru.calrinor.eggscounter.objects.incubator;

import com.badlogic.gdx.utils.Array;

public class IncubationData {
    private String name;
    private String description;
    private Array<String> temperature;
    private Array<String> humidity;
    private Array<String> rotation;
    private Array<String> aeration;

    public IncubationData() {}

    /**
     * Replaces any null list with an empty one, so the add methods work even when only some lists
     * are given.
     */
    public IncubationData(String name, Array<String> temperature, Array<String> humidity, Array<String> rotation, Array<String> aeration) {
        this.name = name;
        this.temperature = temperature == null ? new Array<String>() : temperature;
        this.humidity = humidity == null ? new Array<String>() : humidity;
        this.rotation = rotation == null ? new Array<String>() : rotation;
        this.aeration = aeration == null ? new Array<String>() : aeration;
    }

    /**
     * Starts all four lists empty, ready for the chained add calls.
     */
    public IncubationData(String name) {
        this.name = name;
        this.temperature = new Array<>();
        this.humidity = new Array<>();
        this.rotation = new Array<>();
        this.aeration = new Array<>();
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }



    /**
     * Appends a temperature entry and returns this for chaining; the other add methods work the
     * same way on their lists.
     */
    public IncubationData addTemperatureValue(String value) {
        this.temperature.add(value);
        return this;
    }

    public IncubationData addHumidityValue(String value) {
        this.humidity.add(value);
        return this;
    }

    public IncubationData addRotationValue(String value) {
        this.rotation.add(value);
        return this;
    }

    public IncubationData addAerationValue(String value) {
        this.aeration.add(value);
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

    /**
     * Replaces the list wholesale; passing null makes addTemperatureValue throw until a list is
     * set again.
     */
    public void setTemperature(Array<String> temperature) {
        this.temperature = temperature;
    }

    public Array<String> getHumidity() {
        return humidity;
    }

    public void setHumidity(Array<String> humidity) {
        this.humidity = humidity;
    }

    public Array<String> getRotation() {
        return rotation;
    }

    public void setRotation(Array<String> rotation) {
        this.rotation = rotation;
    }

    public Array<String> getAeration() {
        return aeration;
    }

    public void setAeration(Array<String> aeration) {
        this.aeration = aeration;
    }
}
