/*
 * Wraps a label in a square group, label-height on each side, turned 90 degrees about its centre
 * so the text runs vertically.
 */
package ru.calrinor.eggscounter.gui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class LabelGroup extends Group {

	public LabelGroup(Label label) {
		this.setOrigin(label.getHeight()/2, label.getHeight()/2);
		this.rotateBy(90);
		this.addActor(label);

		this.setWidth(label.getHeight());
		this.setHeight(label.getHeight());
	}
}
