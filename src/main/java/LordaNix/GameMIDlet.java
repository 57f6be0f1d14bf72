/*
 * Starts the game: the first startApp builds the game canvas, starts its game loop and shows it,
 * and later calls only make that canvas current again.
 */
package LordaNix;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet
{
    private Display display;
    private GameScreen2 game;

    public void destroyApp(boolean unconditional)
    {
        notifyDestroyed();
    }

    public void pauseApp()
    {
    }

    public void startApp()
    {
        if (display == null)
        {
            display = Display.getDisplay(this);
            game = new GameScreen2(this, display);
            game.game.start();
            game.show();
        }
        display.setCurrent(game);
    }
}
