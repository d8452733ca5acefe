/*
 * Groups Finance entries under one date for a diagram and totals their signed costs. Entries are
 * appended with addFinance, and getSum adds up their getCost values.
 */
package ru.calrinor.eggscounter.objects.finances;

import com.badlogic.gdx.utils.Array;

public class FinanceDiagramItem {
    private long date;
    private Array<Finance> finances = new Array<>();
    private float sum = -1;

    public FinanceDiagramItem() {}

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void addFinance(Finance finance) {
        finances.add(finance);
    }

    /**
     * A sum of zero or more is returned as stored; the initial -1 instead makes the method add up
     * the entries. An income of 50 and an expense of 20 give 50 + (-20) = 30.
     */
    public float getSum() {
        if (sum >= 0) return sum;

        float result = 0;
        for (Finance f: finances) {
            result += f.getCost();
        }
        return result;
    }

    public Array<Finance> getFinances() {
        return finances;
    }

    public boolean isEmpty() {
        return finances.size == 0;
    }
}
