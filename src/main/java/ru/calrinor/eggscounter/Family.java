/*
 * Mutable record for one poultry family: an identifier, a FamilyType, a title, a breed, a birth
 * value kept as a long, planned egg count, daily feed norm and a deleted flag. It implements Tag,
 * so Tag's constants and nested enums such as FamilyType are visible here without qualification.
 * Every setter stores its argument as given; only the title and breed getters change what they
 * return.
 */
package ru.calrinor.eggscounter;

public class Family implements Tag {
    private String familyID;
    private FamilyType type;
    private String title;
    private String breed;
    private long birth;
    private int plannedEggsAmount;
    private int feedNormPerDay;
    private boolean deleted;

    public String getFamilyID() {
        return familyID;
    }

    public void setFamilyID(String familyID) {
        this.familyID = familyID;
    }

    public FamilyType getType() {
        return type;
    }

    public void setType(FamilyType type) {
        this.type = type;
    }

    public String getTitle() {
        // The stored text keeps its original case; only the returned copy gets its first character
        // upper-cased, e.g. "speckled" comes back as "Speckled", while null and "" are returned as
        // they are.
        if (title != null && title.length() > 0) {
            return Character.toString (title.charAt (0)).toUpperCase() + title.substring(1);
        }
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBreed() {
        // Same rule as getTitle: "brahma" is returned as "Brahma", and null or an empty breed
        // passes through untouched.
        if (breed != null && breed.length() > 0) {
            return Character.toString (breed.charAt (0)).toUpperCase() + breed.substring (1);
        }
        return breed;
    }

    public void setBreed(String breed) {
        this.breed = breed;
    }

    public long getBirth() {
        return birth;
    }

    public void setBirth(long birth) {
        this.birth = birth;
    }

    public int getPlannedEggsAmount() {
        return plannedEggsAmount;
    }

    public void setPlannedEggsAmount(int plannedEggsAmount) {
        this.plannedEggsAmount = plannedEggsAmount;
    }

    public int getFeedNormPerDay() {
        return feedNormPerDay;
    }

    public void setFeedNormPerDay(int feedNormPerDay) {
        this.feedNormPerDay = feedNormPerDay;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
