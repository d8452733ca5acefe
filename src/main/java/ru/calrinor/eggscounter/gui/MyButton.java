/*
 * Text button that also stores a separate string value, and can left-align its label or put an
 * extra actor beside it.
 */
package ru.calrinor.eggscounter.gui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;

public class MyButton extends TextButton {

    private String value = "";

    public MyButton(String text, Skin skin, String styleName) {
        super(text, skin, styleName);
    }

    public MyButton(String text, TextButtonStyle style) {
        super(text, style);
    }

	public void setLabelToLeft() {
		this.getLabel().setAlignment(Align.left);

	}

	/**
	 * Rebuilds the button's only row: the existing label first, then the extra actor taking all
	 * spare space; other children are removed.
	 */
	public void addAdvancedLabel(Actor advancedLabel){
        Label label = this.getLabel();
        this.clearChildren();
        this.add(label).fill();
        this.add(advancedLabel).fill().expand();

    }

    /**
     * Only here are value and text set together; setText alone leaves getValue unchanged.
     */
    public void setValue(String value) {
        this.value =value;
        this.setText(value);
    }
    public String getValue() {
        return this.value;
    }


}
