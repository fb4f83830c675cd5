package app.engine;

/**
 * One screen of the game, driven by the game's frame and lifecycle callbacks.
 */
public abstract class Screen {
    public abstract void update(float deltaTime);

    public abstract void render(float deltaTime);

    public abstract void pause();

    public abstract void resume();

    public abstract void dispose();
}
