/*
 * Checks that startup leaves the main menu as the top dialog with its four buttons, and that Back
 * closes the dialog the counter button opens and brings the menu back.
 */
package ru.calrinor.eggscounter;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import org.junit.Test;

import ru.calrinor.eggscounter.gui.MyDialog;

public class StartTest {

    @Test
    public void startShowsTheMainMenu() {
        TestApp.start();
        assertTrue(TestApp.run(() -> TestApp.app.stageMain.getActors().peek() instanceof MyDialog));
        String[] buttons = {"counter", "incubator", "bruder", "financesScreenTitle"};
        // The key is the failure message, so a missing button is reported by its locale key.
        for (String key : buttons)
            assertNotNull(key, TestApp.find(TextButton.class, TestApp.app.locales.get(key).toUpperCase()));
    }

    @Test
    public void backClosesTheTopDialog() {
        TestApp.reset();
        TestApp.click(TestApp.app.locales.get("counter").toUpperCase());
        assertNotNull(TestApp.find(Label.class, TestApp.app.locales.get("selectFamilyMessage").toUpperCase()));
        TestApp.run(() -> TestApp.app.stageMain.keyDown(Input.Keys.BACK));
        // Each headless frame advances 1/30 s, so 30 frames give the closing dialog about a second
        // to fade and leave the stage. Until it is removed, find still sees its label.
        TestApp.frames(30);
        assertNull(TestApp.find(Label.class, TestApp.app.locales.get("selectFamilyMessage").toUpperCase()));
        assertNotNull(TestApp.find(TextButton.class, TestApp.app.locales.get("counter").toUpperCase()));
    }
}
