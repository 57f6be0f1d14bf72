/*
 * Base for drawable objects: it keeps a position, a size and a visibility flag, and subclasses
 * supply paint.
 */
package LordaNix;

import javax.microedition.lcdui.Graphics;

public abstract class Sprite
{
    boolean visible;
    int x;
    int y;
    int width;
    int height;
    public abstract void paint(Graphics g);
    
    Sprite(int width, int height)
    {
        this.visible = true;
        // The size goes through the setters, so a negative width or height throws
        // IllegalArgumentException during construction.
        this.setWidth(width);
        this.setHeight(height);
    }

    public final int getHeight()
    {
        return this.height;
    }

    public final int getWidth()
    {
        return this.width;
    }

    public final int getX()
    {
        return this.x;
    }

    public final int getY()
    {
        return this.y;
    }

    public final boolean isVisible()
    {
        return this.visible;
    }

    /**
     * Moves relative to the current position with no bounds check; for example, (10, 5) translated
     * by (-3, 2) becomes (7, 7).
     */
    public void translate(int offsetX, int offsetY)
    {
        this.x += offsetX;
        this.y += offsetY;
    }

    void setHeight(int height)
    {
        if (height < 0)
        {
            throw new IllegalArgumentException();
        }
        this.height = height;
    }

    public void setPosition(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    void setWidth(int width)
    {
        if (width < 0)
        {
            throw new IllegalArgumentException();
        }
        this.width = width;
    }
}
