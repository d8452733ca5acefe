/*
 * A Label that shows the time passed since a stored millisecond timestamp as "days,
 * hours:minutes:seconds", rebuilding its text from act about once per second.
 */
package ru.calrinor.eggscounter.gui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

public class TimerLabel extends Label {

    private long time;
    /**
     * Starts above the one-second threshold so the first act call fills in the text at once.
     */
    private float updateTimer = 2f;
    private StringBuilder text = new StringBuilder();


    public TimerLabel(CharSequence text, Skin skin, String fontName, Color color) {
        super(text, skin, fontName, color);
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        updateTimer += delta;
        if (updateTimer > 1) {
            updateTimer = 0;
            updateString();
        }
    }

    private void updateString() {
        text.setLength(0);
        // Whole seconds between now and time; a future timestamp gives a negative value, shown
        // with a leading minus. E.g. 93784 s becomes "1, 2:03:04".
        long delta = (System.currentTimeMillis() - time) / 1000;
        if (delta < 0) {
            delta *= -1;
            text.append("-");
        }
        long d = delta / 86400L;
        text.append(d);
        text.append(", ");
        long h = delta / 3600 % 24;
        text.append(h);
        text.append(':');
        long m = (delta) / 60 % 60;
        if (m < 10) {
            text.append('0');
        }
        text.append(m);
        text.append(':');
        long s = delta % 60;
        if (s < 10) {
            text.append('0');
        }
        text.append(s);

        setText(text);
    }
}
