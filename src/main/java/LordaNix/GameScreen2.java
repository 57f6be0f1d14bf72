/*
 * Full-screen canvas that links the platform to the GameScreen. It records the screen size and
 * owns a Timer that runs a FrameTask every 100 ms. It turns key events into codes for GameScreen
 * and hands painting to GameScreen.paint. Positive key codes pass through unchanged, other codes
 * become game actions, and the right soft key becomes 120.
 */
package LordaNix;

import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public class GameScreen2 extends FullCanvas
{
    public FrameTask frameTask;
    Timer timer;
    public GameScreen game;
    public static int screenHeight;
    public static int screenWidth;
    boolean pendingShow;
    GameMIDlet midlet;
    Display display;
    private boolean running;

    public GameScreen2(GameMIDlet midlet, Display display)
    {
        this.midlet = midlet;
        this.display = display;
        this.screenWidth = getWidth();
        this.screenHeight = getHeight();
        this.game = new GameScreen(this);
        this.game.start();
        // pendingShow lets show() make this canvas current only once.
        this.pendingShow = true;
        this.timer = new Timer();
        this.running = true;
        this.frameTask = new FrameTask(this);
        this.timer.schedule(this.frameTask, 0, 100);
    }

    protected void hideNotify()
    {
        // Hiding the canvas requests a pause only while the game is in its play state, and
        // clearKeys is called at the same time.
        if (game.currentState == game.STATE_GAME)
        {
            game.pauseRequested = true;
            game.clearKeys();
        }
    }

    public void keyPressed(int keyCode)
    {
        // right soft key is reported to the game as code 120
        if (keyCode == -7)
        {
            game.setKeyPressed(120);
            return;
        }
        // Codes that have no game action, where getGameAction returns 0, are dropped.
        if (keyCode > 0)
        {
            game.setKeyPressed(keyCode);
        }
        else if (getGameAction(keyCode) != 0)
        {
            game.setKeyPressed(getGameAction(keyCode));
        }
    }

    public void keyReleased(int keyCode)
    {
        if (keyCode == -7)
        {
            game.setKeyReleased(120);
            return;
        }
        if (keyCode > 0)
        {
            game.setKeyReleased(keyCode);
        }
        else if (getGameAction(keyCode) != 0)
        {
            game.setKeyReleased(getGameAction(keyCode));
        }
    }
    
    protected void paint(Graphics g)
    {
        game.paint(g);
    }
    
    public void show()
    {
        if (pendingShow)
        {
            pendingShow = false;
            display.setCurrent(this);
        }
    }
}
