package screen;

import app.engine.Screen;
import com.jaltebex.impl.GLGame;
import com.jaltebex.impl.GLGraphics;

/**
 * Screen drawn with OpenGL: keeps the game and its graphics.
 */
public abstract class GLScreen extends Screen {
    protected final GLGraphics graphics;
    protected final GLGame context;

    public GLScreen(GLGame context) {
        this.context = context;
        this.graphics = context.getGraphics();
    }
}
