/*
 * Stores one income or expense entry for a family, tagged with integer category codes. The tens
 * digit of each code names its group: 11 to 15 are types, 21 to 23 ages, 31 to 33 purposes, the
 * same grouping FinanceFilter.switchFilter uses. Codes are first collected with addKey and then
 * copied into params by finalizePurchase. getParams, getType and FinanceFilter.match all read
 * params, so finalizePurchase must run before them.
 */
package ru.calrinor.eggscounter.objects.finances;

import com.badlogic.gdx.utils.Array;

import ru.calrinor.eggscounter.Tag;

public class Finance {
    private String title;
    private long date;
    private String familyID;
    private Tag.FamilyType familyType;
    private boolean income;
    /**
     * Stored form of the category codes; null until finalizePurchase runs.
     */
    private Integer[] params;
    /**
     * Working list filled by addKey; transient, so serializers that honour the modifier skip it
     * and only params is kept.
     */
    private transient Array<Integer> keys = new Array<>();
    private float cost;

    public Finance() {}

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public Integer[] getParams() {
        return params;
    }

    /**
     * Returns the cost with its sign set by the income flag: a cost of 100 gives 100 for income
     * and -100 for an expense.
     */
    public float getCost() {
        return (income ? cost : -cost);
    }

    public void setCost(float cost) {
        this.cost = cost;
    }

    public void addKey(int key) {
        this.keys.add(key);
    }

    public boolean isIncome() {
        return income;
    }

    public void setIncome(boolean income) {
        this.income = income;
    }

    /**
     * Copies the collected keys into params, replacing any earlier array; keys added later appear
     * in params only after another call.
     */
    public void finalizePurchase() {
        this.params = new Integer[keys.size];
        for (int i = 0; i < keys.size; i++) this.params[i] = keys.get(i);
    }

    /**
     * Scans params in their stored order and returns the first code found in TYPES. For params
     * {21, 13} it skips 21 and returns 13; with no type code present it returns
     * FINANCE_TYPE_OTHER.
     */
    public int getType() {
        for (int k: params) {
            for (int t: TYPES) {
                if (t == k) return t;
            }
        }
        return Finance.FINANCE_TYPE_OTHER;
    }

    public static final int FINANCE_TYPE_FOOD =      11;
    public static final int FINANCE_TYPE_ADDITIVE =   12;
    public static final int FINANCE_TYPE_MEDICINE =   13;
    public static final int FINANCE_TYPE_BIRD =       14;
    public static final int FINANCE_TYPE_OTHER =      15;
    public static final int[] TYPES = new int[] {FINANCE_TYPE_FOOD, FINANCE_TYPE_ADDITIVE, FINANCE_TYPE_MEDICINE, FINANCE_TYPE_BIRD, FINANCE_TYPE_OTHER};

    public static final int FINANCE_AGE_ADULT =      21;
    public static final int FINANCE_AGE_YOUNG =   22;
    public static final int FINANCE_AGE_EGG =     23;
    public static final int[] AGES = new int[] {FINANCE_AGE_ADULT, FINANCE_AGE_YOUNG, FINANCE_AGE_EGG};

    public static final int FINANCE_PURPOSE_MEAT =          31;
    public static final int FINANCE_PURPOSE_EGGS =          32;
    public static final int FINANCE_PURPOSE_INCUBATION =   33;
    public static final int[] PURPOSE = new int[] {FINANCE_PURPOSE_MEAT, FINANCE_PURPOSE_EGGS, FINANCE_PURPOSE_INCUBATION};

    public Tag.FamilyType getFamilyType() {
        return familyType;
    }

    public void setFamilyType(Tag.FamilyType familyType) {
        this.familyType = familyType;
    }

    public String getFamilyID() {
        return familyID;
    }

    public void setFamilyID(String familyID) {
        this.familyID = familyID;
    }
}
