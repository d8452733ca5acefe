/*
 * Full-screen scene2d dialog stacked as a header, a content area and a button bar. The header
 * holds a touchable icon cell, a wrapping title and an optional subtitle. When the ad banner
 * height is positive, an empty row of that height is kept at the bottom. Callers fill it through
 * setContent and setButtons, then show() adds it to the stage and slides it in from the right.
 * Title edits and back-button toggling both rebuild the title table, and hiding also dismisses the
 * onscreen keyboard.
 */
package ru.calrinor.eggscounter.gui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import ru.calrinor.eggscounter.Tag;

public class MyDialog extends Dialog {


    private final Stage stage;
    private Skin skin;
    private float dialogPad;
    private Table dialogTable;
    private Table backButton;
    private Table headTable;
    private Table titlesTable;
	private Table contentTable;
	private Table buttonsTable;
	private Table backButtonTable;

	private float titleWidth;
    private MyButton firstTitleButton;
    private Label secondTitleLabel;
    private boolean showBackButton;

    public MyDialog(String firstTitle, String secondTitle, SkinManager skinManager, Stage stage) {
        super("", skinManager.getSkin());
        super.pad(0);
        this.stage = stage;
        this.skin = skinManager.getSkin();
		// Padding unit scales with stage width: a 600-wide stage gives 10.
		this.dialogPad = stage.getWidth() / 60;

		// Removes the tables that Dialog and Window set up, so only the layout added below
		// remains.
		this.clearChildren();

        // Any onscreen keyboard is closed as soon as the dialog is built.
        Gdx.input.setOnscreenKeyboardVisible(false);
        this.setBackground(skin.getDrawable("dialog_bg"));

        dialogTable = new Table();
        backButton = new Table();
        backButton.add(skinManager.getImage("back")).width(stage.getWidth()/10).height(stage.getWidth()/10);

        headTable = new Table();
        titlesTable = new Table();
		contentTable = new Table();
		buttonsTable = new Table();

		backButtonTable = new Table();
		// Touchable so callers can attach a listener through getBackButton; it starts out holding
		// the app icon, a twelfth of the stage height square.
		backButtonTable.setTouchable(Touchable.enabled);
		backButtonTable.add(skinManager.getImage("appIcon")).width(stage.getHeight()/12).height(stage.getHeight()/12).padLeft(dialogPad);

		// Initial title width is the stage width minus the icon and two pads on each side; e.g. a
		// 600x1200 stage with pad 10 gives 600-20-100-20 = 460.
		titleWidth = stage.getWidth() - 2* dialogPad - stage.getHeight()/12 - 2* dialogPad;

		headTable.add(backButtonTable).fillY().expandY();
		headTable.add(titlesTable).padLeft(dialogPad).fill().left();
		// Empty expanding cell pushes the icon and titles to the left.
		headTable.add().expand();
		headTable.setBackground(skin.getDrawable("dialog_head"));

		firstTitleButton = new MyButton(firstTitle, skinManager.getTextButtonStyle("medium",Tag.COLOR_WHITE,Tag.COLOR_ACTION));
		firstTitleButton.setLabelToLeft();
		// Wrapping relies on the fixed cell width that updateTitles gives the button.
		firstTitleButton.getLabel().setWrap(true);
		secondTitleLabel = new Label(secondTitle,skin,"bmedium",Tag.COLOR_LIGHT);
		// An overlong subtitle is cut short with an ellipsis instead of wrapping.
		secondTitleLabel.setEllipsis(true);
		this.updateTitles();


		dialogTable.add(headTable).minHeight(stage.getHeight()/10).fill().row();
		dialogTable.add(contentTable).fill().expand().row();
		dialogTable.add(buttonsTable).minHeight(stage.getHeight()/10).fill();

		// A positive banner height shrinks the dialog table and adds an empty row below it; e.g.
		// stage height 1200 with banner 100 leaves 1100 for the dialog.
		if(skinManager.getBannerHeight()>0){
			this.add(dialogTable).height(stage.getHeight()-skinManager.getBannerHeight()).width(stage.getWidth()).fill().expand().row();
			this.add().height(skinManager.getBannerHeight());
		} else {
			this.add(dialogTable).height(stage.getHeight()).width(stage.getWidth()).fill().expand();
		}
	}

	public MyButton getFirstTitleButton() {
		return firstTitleButton;
	}

	private void updateTitleMaxWidth() {
		titleWidth = this.stage.getWidth() - 2 * dialogPad;
		if (showBackButton) {
			titleWidth -= backButton.getWidth() + 2 * dialogPad;
		}
	}

	/**
	 * Replaces whatever the icon cell holds, the app icon at first, with the back image when true,
	 * or leaves it empty when false.
	 */
	public void showBackButton(boolean showBack) {
		showBackButton = showBack;
		backButtonTable.clearChildren();

		if (showBackButton) {
			backButtonTable.add(backButton).padLeft(dialogPad);
		}
		updateTitles();
	}

	public void setTitles(String title, String subTitle) {
		firstTitleButton.setText(title);
		secondTitleLabel.setText(subTitle);
		updateTitles();
	}

	/**
	 * Removes all cells, so each call rebuilds the rows from scratch; the subtitle row is added
	 * only when its text is non-empty.
	 */
	private void updateTitles() {
		titlesTable.clear();
		titlesTable.add(firstTitleButton).width(titleWidth).left().row();
		if (!secondTitleLabel.getText().toString().equals("")) {
			titlesTable.add(secondTitleLabel).fill().left();
		}
	}

	/**
	 * Appends to the content table rather than replacing it, so repeated calls add cells side by
	 * side.
	 */
	public void setContent(Table newContent){
		contentTable.add(newContent).fill().expand();
	}

	/**
	 * Unlike setContent, this replaces any earlier buttons.
	 */
	public void setButtons(Table newButtons) {
		buttonsTable.clearChildren();
		buttonsTable.add(newButtons).fill().expand().pad(dialogPad);
	}

	/**
	 * Rebuilds the dialog table with only header and content, so the button row is gone and
	 * content takes its space.
	 */
	public void removeButtons() {
		dialogTable.clear();
		dialogTable.add(headTable).minHeight(stage.getHeight()/10).fill().row();
		dialogTable.add(contentTable).fill().expand().row();
	}

	@Override
	public void hide() {
		super.hide();
		Gdx.input.setOnscreenKeyboardVisible(false);
	}

	@Override
	public void act(float delta) {
		super.act(delta);
	}

	public Dialog show() {
		super.show(this.stage);
		// Turned off after showing so the offscreen start of the slide is not clamped back onto
		// the stage.
		this.setKeepWithinStage(false);

		// Jumps right by the screen width in pixels at once, then slides back over 0.2 s with
		// exp5Out easing.
		this.addAction(Actions.sequence(Actions.moveBy(Gdx.graphics.getWidth(), 0f), Actions.moveBy(-Gdx.graphics.getWidth(), 0.0f, 0.2f, Interpolation.exp5Out)));

		return this;

	}

	public Table getBackButton() {
		return backButtonTable;
	}

	public void set_close_on_click_out() {
		this.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Coordinates are local to the dialog, so values outside 0..width or 0..height
				// mean a touch outside it. Where an onscreen keyboard is reported, that touch only
				// closes the keyboard, not the dialog.
				if (x < 0 || x > getWidth() || y < 0 || y > getHeight()) {
					if (Gdx.input.isPeripheralAvailable(Input.Peripheral.OnscreenKeyboard)) {
						Gdx.input.setOnscreenKeyboardVisible(false);
					} else {
						hide();
					}

				}
				// Stops the click from travelling on to other listeners.
				event.stop();
			}
		});


	}

	public void set_close_on_click() {
		this.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Any click on the dialog closes both keyboard and dialog.
				Gdx.input.setOnscreenKeyboardVisible(false);
				hide();
				event.stop();
			}
		});
	}

}
