/*
 * Tracks one batch of birds in a brooder: start date, finish time, type name, counts and a state
 * code. A new task starts at the current time, typed as CHICKEN and in state 0. stop and finish
 * move it to state 1 or 2 and record the finish time, and Bruder treats only state 0 as the
 * current task. The live bird count is derived from the in-count and the change counters.
 */
package ru.calrinor.eggscounter.objects.incubator;

import ru.calrinor.eggscounter.Tag;

public class BruderTask {

    private long date;
    private long dateFinish;
    private int birdsIN;
    private int birdsOUT;
    private int actual;
    private int add;
    private int sub;
    private int dead;
    private int sold;

    private String type;
    /**
     * 0 marks the current task in Bruder; anything else puts it in getLastBruderTasks.
     */
    private int state; //0-started, 1-stopped, 2-finished

    public BruderTask() {
        this.date = System.currentTimeMillis();
        this.type = Tag.FamilyType.CHICKEN.name();
        this.state = 0;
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

    public int getBirdsIN() {
        return birdsIN;
    }

    /**
     * Also copies the count into actual, which getActual does not read.
     */
    public void setBirdsIN(int birdsIN) {
        this.birdsIN = birdsIN;
        this.actual = birdsIN;

    }

    public int getBirdsOUT() {
        return birdsOUT;
    }

    public void setBirdsOUT(int birdsOUT) {
        this.birdsOUT = birdsOUT;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Records the stop time; isStarted turns false, so Bruder no longer sees this as the current
     * task.
     */
    public void stop() {
        this.state = 1;
        this.dateFinish = System.currentTimeMillis();
    }

    public void finish() {
        this.state = 2;
        this.dateFinish = System.currentTimeMillis();
    }

    public int getState() {
        return this.state;
    }

    public boolean isStarted() {
        return this.state == 0;
    }

    /**
     * Derived on every call: 20 in, 2 added, 1 removed, 3 dead and 4 sold give 20 + 2 - 1 - 3 - 4
     * = 14.
     */
    public int getActual() {
        return birdsIN + add - sub - dead - sold;
    }

    public void setActual(int actual) {
        this.actual = actual;
    }

    public void setAdd(int add) {
        this.add = add;
    }

    public void setSub(int sub) {
        this.sub = sub;
    }

    public void setDead(int dead) {
        this.dead = dead;
    }

    public void setSold(int sold) {
        this.sold = sold;
    }

    public int getAdd() {
        return add;
    }

    public int getSub() {
        return sub;
    }

    public int getDead() {
        return dead;
    }

    public int getSold() {
        return sold;
    }
}
