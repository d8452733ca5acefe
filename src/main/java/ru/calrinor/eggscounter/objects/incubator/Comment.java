package ru.calrinor.eggscounter.objects.incubator;

/**
 * A dated note on an incubator or a brooder. The no-arg constructor is for Json.
 */
public class Comment {
    private String text;
    private long date;

    public Comment() {
    }

    public Comment(String text, long date) {
        this.text = text;
        this.date = date;
    }

    public String getText() {
        return text;
    }

    public long getDate() {
        return date;
    }
}
