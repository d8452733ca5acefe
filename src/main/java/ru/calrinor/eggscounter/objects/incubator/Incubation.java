/*
 * Tracks one incubation run: start date, finish time, type name, egg and bird counts, and a state
 * code. The state constants come from Tag. A new run starts at the current time, typed as CHICKEN
 * and in the start state. stop and finish change the state and record the finish time, and
 * isStarted holds only in the start state.
 */
package ru.calrinor.eggscounter.objects.incubator;

import ru.calrinor.eggscounter.Tag;

public class Incubation {

    private long date;
    private long dateFinish;
    private int eggs;
    private int birds;
    private int addEgg;
    private int subEgg;
    private String type;
    private int state; //0-started, 1-stopped, 2-finished

    public Incubation() {
        this.date = System.currentTimeMillis();
        this.type = Tag.FamilyType.CHICKEN.name();
        this.state = Tag.INCUBATION_STATE_START;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getDateFinish() {
        return dateFinish;
    }

    public int getEggs() {
        return eggs;
    }

    public void setEggs(int eggs) {
        this.eggs = eggs;
    }

    public int getBirds() {
        return birds;
    }

    public void setBirds(int birds) {
        this.birds = birds;
    }

    public int getAddEgg() {
        return addEgg;
    }

    public int getSubEgg() {
        return subEgg;
    }

    public void setAddEgg(int addEgg) {
        this.addEgg = addEgg;
    }

    /**
     * Derived on every call: 30 eggs plus 2 added minus 5 removed gives 27.
     */
    public int getActual() {
        return eggs + addEgg - subEgg;
    }

    public void setSubEgg(int subEgg) {
        this.subEgg = subEgg;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Records the stop time along with the state, so getDateFinish stays 0 only while the run has
     * neither stopped nor finished.
     */
    public void stop() {
        this.state = Tag.INCUBATION_STATE_STOP;
        this.dateFinish = System.currentTimeMillis();
    }

    public void finish() {
        this.state = Tag.INCUBATION_STATE_FINISHED;
        this.dateFinish = System.currentTimeMillis();
    }

    public int getState() {
        return this.state;
    }

    public boolean isStarted() {
        return this.state == Tag.INCUBATION_STATE_START;
    }
}
