/*
 * Keeps an ordered list of Sprite layers and paints them through a movable viewport. append and
 * addAt first remove every existing copy of the sprite and then shift later entries up to insert
 * it, so through these methods each sprite is held at most once. paint translates and clips the
 * Graphics to the viewport and draws visible layers from the highest index down, so index 0 is
 * drawn last and ends up on top. It then undoes the translation and restores the caller's clip.
 */
package LordaNix;

import javax.microedition.lcdui.Graphics;

public class LayerManager
{

  private int viewX, viewY, viewWidth, viewHeight;
  private int layerCount;
  private Sprite[] layers;

  public LayerManager()
  {
     layers = new Sprite[4];

     // Starts with a viewport at (0,0) as large as an int allows, so paint narrows the clip very
     // little until setViewport is called.
     setViewport(0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE);
  }

  private void removeAt(int index)
  {
     System.arraycopy(layers, index + 1, layers, index, layerCount-index-1);
     layers[--layerCount] = null;
  }

  private void insertAt(Sprite layer, int index)
  {
     // When full, the array grows by four slots; the two copies leave slot index empty in the new
     // array for the layer.
     if (layerCount == layers.length)
     {
        Sprite[] t = new Sprite[layerCount + 4];
        System.arraycopy(layers, 0, t, 0, layerCount);
        System.arraycopy(layers, index, t, index+1, layerCount - index);
        layers = t;
     }
     else
        System.arraycopy(layers, index, layers, index+1, layerCount - index);
     layers[index] = layer;
     layerCount++;
  }

  private void removeAll(Sprite layer)
  {
     if (layer == null)
        throw new NullPointerException();

     // Walks backward so that removeAt's shift never moves an unchecked entry past i.
     for (int i=layerCount; --i>=0; )
     {
        if (layers[i] == layer)
           removeAt(i);
     }
  }

  public void append(Sprite layer)
  {
     removeAll(layer);
     insertAt(layer, layerCount);
  }

  public void addAt(Sprite layer, int index)
  {
     if (index < 0 || index > layerCount)
        throw new IndexOutOfBoundsException();

     removeAll(layer);
     insertAt(layer, index);
  }

  public void paint(Graphics g, int x, int y)
  {
     // Save the current clip to restore it afterwards.
     int clipX = g.getClipX();
     int clipY = g.getClipY();
     int clipW = g.getClipWidth();
     int clipH = g.getClipHeight();


     // Maps view point (viewX,viewY) to screen point (x,y); e.g. viewX=10, viewY=5 drawn at (0,0)
     // translates by (-10,-5).
     g.translate(x-viewX, y-viewY);
     g.clipRect(viewX, viewY, viewWidth, viewHeight);

     // Paint layers from the last index down to the first.
     for (int i=layerCount; --i>=0; )
     {
        Sprite layer = layers[i];

        if (layer.visible)
           layer.paint(g);
     }

     // Undoes the translation and restores the saved clip.
     g.translate(-x+viewX, -y+viewY);
     g.setClip(clipX, clipY, clipW, clipH);
  }

  public void remove(Sprite layer)
  {
     removeAll(layer);
  }

  public void setViewport(int x, int y, int width, int height)
  {
     if (width < 0 || height < 0)
        throw new IllegalArgumentException();

     viewX = x;
     viewY = y;
     viewWidth = width;
     viewHeight = height;
  }
}
