package LordaNix;

import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

public class FrameTask // Timer task that triggers canvas repaint
        extends TimerTask {

    Canvas canvas;

    public FrameTask(Canvas view) {
        canvas = view;
    }

    /**
     * Runs on the timer's thread. repaint() only asks for a later paint of the canvas.
     */
    public void run() {
        canvas.repaint();
    }
}
