/*
 * Any family parameter that can report itself as a float value.
 */
package ru.calrinor.eggscounter.objects.familyparameters;

public interface FamilyParameter {
    public float getFloatValue();
}
