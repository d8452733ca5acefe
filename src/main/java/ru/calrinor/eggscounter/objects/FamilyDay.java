/*
 * Holds one day's record for a family: boy and girl counts, temperature, feed title and amount,
 * three feed values, water amount, whether cleaning happened and a pills title. Every field is
 * private and exposed only through a getter and setter pair, with no validation and no derived
 * values. Numeric fields default to zero, strings and the date to null, and cleaning to false
 * until a setter runs.
 */
package ru.calrinor.eggscounter.objects;

import java.util.Date;

public class FamilyDay {
    private String familyID;
    private Date date;

    private int boys;
    private int girls;

    private float temperature;
    private String feedTitle;
    private int feedAmount;
    private long feedMorning;
    private long feedAfternoon;
    private long feedEvening;
    private int waterAmount;
    private boolean cleaning;
    private String pillsTitle;

    public String getFamilyID() {
        return familyID;
    }

    public void setFamilyID(String familyID) {
        this.familyID = familyID;
    }

    /**
     * Returns the stored Date object itself, so a caller that mutates it also changes this record.
     */
    public Date getDate() {
        return date;
    }

    /**
     * Stores the caller's Date by reference; later changes to that object show up here.
     */
    public void setDate(Date date) {
        this.date = date;
    }

    public int getBoys() {
        return boys;
    }

    public void setBoys(int boys) {
        this.boys = boys;
    }

    public int getGirls() {
        return girls;
    }

    public void setGirls(int girls) {
        this.girls = girls;
    }

    public float getTemperature() {
        return temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public String getFeedTitle() {
        return feedTitle;
    }

    public void setFeedTitle(String feedTitle) {
        this.feedTitle = feedTitle;
    }

    public int getFeedAmount() {
        return feedAmount;
    }

    public void setFeedAmount(int feedAmount) {
        this.feedAmount = feedAmount;
    }

    public long getFeedMorning() {
        return feedMorning;
    }

    public void setFeedMorning(long feedMorning) {
        this.feedMorning = feedMorning;
    }

    public long getFeedAfternoon() {
        return feedAfternoon;
    }

    public void setFeedAfternoon(long feedAfternoon) {
        this.feedAfternoon = feedAfternoon;
    }

    public long getFeedEvening() {
        return feedEvening;
    }

    public void setFeedEvening(long feedEvening) {
        this.feedEvening = feedEvening;
    }

    public int getWaterAmount() {
        return waterAmount;
    }

    public void setWaterAmount(int waterAmount) {
        this.waterAmount = waterAmount;
    }

    public boolean isCleaning() {
        return cleaning;
    }

    public void setCleaning(boolean cleaning) {
        this.cleaning = cleaning;
    }

    public String getPillsTitle() {
        return pillsTitle;
    }

    public void setPillsTitle(String pillsTitle) {
        this.pillsTitle = pillsTitle;
    }
}
