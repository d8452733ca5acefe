/*
 * Keeps one incubator's name, its timestamped comments and its incubations, where the current
 * incubation is the first one whose isStarted is true. startIncubation adds a run only when none
 * is current, and stop and finish act only on the current run. Runs that are no longer current
 * stay in the list and are returned by getLastIncubations, which filters by state instead of
 * isStarted.
 */
package ru.calrinor.eggscounter.objects.incubator;

import com.badlogic.gdx.utils.Array;
import ru.calrinor.eggscounter.Tag;

public class Incubator {

    private String name;

    private Array<Comment> comments = new Array<>();
    private Array<Incubation> inncubations = new Array<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void startIncubation(Incubation incubation) {
        if (!hasCurrentTask()) {
            inncubations.add(incubation);
        }
    }

    public void stopIncubation() {
        if (hasCurrentTask()) getCurrentIncubation().stop();
    }

    public void finishIncubation() {
        if (hasCurrentTask()) getCurrentIncubation().finish();
    }

    /**
     * An index out of range returns a new Incubation that is not added to the list, instead of
     * null.
     */
    public Incubation getIncubation(int index) {
        if (index >= 0 && index < inncubations.size) return inncubations.get(index);
        return new Incubation();
    }

    /**
     * Returns null when none is started; stopIncubation and finishIncubation check hasCurrentTask
     * first.
     */
    public Incubation getCurrentIncubation() {
        for (Incubation temp : inncubations) {
            if (temp.isStarted()) return temp;
        }
        return null;
    }

    public boolean hasCurrentTask() {
        for (int i = 0; i < inncubations.size; i++) {
            if (inncubations.get(i).isStarted()) return true;
        }
        return false;
    }


    /**
     * Finds the current incubation's position by identity (==).
     */
    public int getCurrentIncubationId() {
        return inncubations.indexOf(getCurrentIncubation(), true);
    }

    public Array<Comment> getComments() {
        return comments;
    }

    public void addComment(String text) {
        // The timestamp is the wall-clock time in milliseconds when the comment is added.
        comments.add(new Comment(text, System.currentTimeMillis()));
    }

    public Array<Incubation> getLastIncubations() {
        Array<Incubation> result = new Array<>();
        for (Incubation incubation : inncubations) {
            if (incubation.getState() != Tag.INCUBATION_STATE_START) {
                result.add(incubation);
            }
        }
        return result;
    }

    public void removeIncubation(Incubation incubation) {
        // Removes only the first entry that is the same object, by identity.
        inncubations.removeValue(incubation, true);
    }

}
