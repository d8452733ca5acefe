package ru.calrinor.eggscounter;

/**
 * A mutable string cell that the dialogs write their result into. A null value means unset.
 */
public class ValueHolder {
    private String value;

    public ValueHolder() {
    }

    public ValueHolder(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
