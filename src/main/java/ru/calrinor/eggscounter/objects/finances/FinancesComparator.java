/*
 * Sorts Finance entries by date, earliest first; equal dates compare as 0.
 */
package ru.calrinor.eggscounter.objects.finances;

import java.util.Comparator;

public class FinancesComparator implements Comparator<Finance> {

    @Override
    public int compare(Finance o1, Finance o2) {
        if (o1.getDate() < o2.getDate())
            return -1;
        else if (o1.getDate() == o2.getDate())
            return 0;
        else
            return 1;
    }
}
