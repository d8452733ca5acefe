package ru.calrinor.eggscounter.gui.Screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;

import ru.calrinor.eggscounter.Tag;
import ru.calrinor.eggscounter.gui.EggsCounterApp;

/**
 * Shown by create(). It draws one frame in the app colour, then builds the app with load() and
 * moves on to the main menu.
 */
public class LoadingScreen implements Screen {
    private final EggsCounterApp app;
    private boolean drawn;

    public LoadingScreen(EggsCounterApp app) {
        this.app = app;
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(Tag.COLOR_DARK.r, Tag.COLOR_DARK.g, Tag.COLOR_DARK.b, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        if (drawn) {
            app.load();
            app.showMainMenuScreen();
        }
        drawn = true;
    }

    @Override
    public void show() {
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void hide() {
    }

    @Override
    public void dispose() {
    }
}
