/*
 * Decides which Finance entries to show. It combines optional income, family type and family ID
 * conditions with three sets of category codes. switchFilter toggles codes into the right set by
 * their tens digit, and match then tests an entry against every condition. A null condition or an
 * empty set places no limit on its group.
 */
package ru.calrinor.eggscounter.objects.finances;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;

import ru.calrinor.eggscounter.Tag;

public class FinanceFilter {
    private ObjectSet<Integer> type = new ObjectSet<>();
    private ObjectSet<Integer> age = new ObjectSet<>();
    private ObjectSet<Integer> purpose = new ObjectSet<>();
    /**
     * Boxed so that null means income and expenses both pass.
     */
    private Boolean isIncome;
    private Tag.FamilyType familyType;
    private String familyID;

    public Boolean getIsIncome() {
        return isIncome;
    }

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

    public void setIsIncome(Boolean isIncome) {
        this.isIncome = isIncome;
    }

    /**
     * Chooses the set from the tens digit: 12 / 10 = 1 picks type, 22 picks age and 33 picks
     * purpose. add returns false when the key is already there, and the key is then removed, so
     * each call toggles it. Keys whose tens digit is not 1 to 3 are ignored.
     */
    public void switchFilter(int key) {
        switch (key / 10) {
            case 1: {
                if (!type.add(key)) type.remove(key);
                break;
            }
            case 2: {
                if (!age.add(key)) age.remove(key);
                break;
            }
            case 3: {
                if (!purpose.add(key)) purpose.remove(key);
                break;
            }
        }
    }

    /**
     * The income, family type and family ID checks run first and reject the entry at once. Within
     * a set any one shared code is enough, but all three sets must be satisfied. With type {11,
     * 13} and age {21}, an entry with params {13, 21} matches, while {13, 22} fails on age. This
     * reads params, so the entry must have been finalized.
     */
    public boolean match(Finance f) {
        boolean t = false, a = false, p = false;

        if (isIncome != null && f.isIncome() != isIncome) return false;
        if (familyType != null && f.getFamilyType() != familyType) return false;
        if (familyID != null && !familyID.equals(f.getFamilyID())) return false;

        Integer[] keys = f.getParams();

        if (type.size == 0) t = true;
        if (age.size == 0) a = true;
        if (purpose.size == 0) p = true;
        for (int k: keys) {
            if (type.contains(k)) t = true;
            if (age.contains(k)) a = true;
            if (purpose.contains(k)) p = true;
        }

        return t && a && p;
    }

    /**
     * True only when no income flag, no family type and no codes are set; familyID is not part of
     * this test.
     */
    public boolean isEmpty() {
        return isIncome == null && familyType == null && type.size == 0 && age.size == 0 && purpose.size == 0;
    }

    /**
     * Returns every selected code in one new list: type codes first, then age codes, then purpose
     * codes.
     */
    public Array<Integer> getAll() {
        Array<Integer> result = new Array<>();
        for (Integer key: type) result.add(key);
        for (Integer key: age) result.add(key);
        for (Integer key: purpose) result.add(key);
        return result;
    }

    public boolean contain(int key) {
        return type.contains(key) || age.contains(key) || purpose.contains(key);
    }

}
