/*
 * Draws the in-game pause menu and saves and loads game state and options in the record store.
 * updateMenu is called once per frame. It draws a buffered, tiled overlay and the Save, Resume and
 * Exit items, moves the selection on key releases, and returns -1 while nothing is chosen or 0, 1
 * or 2 for the chosen item. Choosing Save only sets saveRequested; the save itself runs at the
 * start of the next updateMenu call and is followed by a timed saving screen. Game state goes to
 * record 1 of the store named storeName, and options go to record 1 of storeName plus OPTIONS. The
 * load and save methods return 0 on success and 2 on a store failure.
 */
package LordaNix;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class PauseMenu
{
    public Image overlayImage;
    /**
     * The buffer is a fixed 176 by 220 pixels, whatever the canvas size.
     */
    public Image bufferImage;
    public String storeName;
    public int selection = 0;
    public boolean bufferReady = false;
    public GameScreen game;
    public boolean saveRequested = false;
    /**
     * Countdown for the saving screen. It is set to 7 after a save and decremented every 500 ms,
     * and the menu items show again when it reaches 0.
     */
    public int savingFrames = 0;
    public long lastSaveTick = 0;
    private RecordStore recordStore = null;

    /**
     * Draws text with a one-pixel black outline: the text is drawn in black at the four diagonal
     * offsets and then in the given colour on top. When centered is true, x is ignored and the
     * text is centred on the canvas width using half its string width. Menu items pass bold to
     * mark the selected one.
     */
    private void drawOutlinedText(Graphics g, String text, int x, int y, int r, int gr, int b, boolean centered, boolean bold)
    {
        Font font = Font.getFont(Font.FACE_MONOSPACE, bold ? Font.STYLE_BOLD : Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        g.setFont(font);
        int width = font.stringWidth(text) / 2;
        g.setColor(0, 0, 0);
        if (centered)
        {
            int screenCenter = game.canvas.getWidth() / 2;
            g.drawString(text, screenCenter - width - 1, y - 1, Graphics.TOP | Graphics.LEFT);
            g.drawString(text, screenCenter - width - 1, y + 1, Graphics.TOP | Graphics.LEFT);
            g.drawString(text, screenCenter - width + 1, y - 1, Graphics.TOP | Graphics.LEFT);
            g.drawString(text, screenCenter - width + 1, y + 1, Graphics.TOP | Graphics.LEFT);
            g.setColor(r, gr, b);
            g.drawString(text, screenCenter - width, y, Graphics.TOP | Graphics.LEFT);
        }
        else
        {
            g.drawString(text, x - 1, y - 1, Graphics.TOP | Graphics.LEFT);
            g.drawString(text, x - 1, y + 1, Graphics.TOP | Graphics.LEFT);
            g.drawString(text, x + 1, y - 1, Graphics.TOP | Graphics.LEFT);
            g.drawString(text, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
            g.setColor(r, gr, b);
            g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    public PauseMenu(GameScreen game)
    {
        this.game = game;
        this.bufferImage = Image.createImage(176, 220);
        try
        {
            this.overlayImage = Image.createImage("/LordaNix/gfx/overlay.png");
        }
        catch (Exception e){}
    }

    public int updateMenu(Graphics g)
    {
        // A save chosen on the previous call is performed here, before anything is drawn, and then
        // the saving screen starts with 7 steps.
        if (saveRequested)
        {
            saveGame();
            saveRequested = false;
            savingFrames = 7;
            lastSaveTick = System.currentTimeMillis();
        }
        // bufferReady true means the tiled overlay is already in the buffer; it is cleared on
        // Resume, Exit and setStoreName so the next pause redraws it.
        if (!bufferReady)
        {
            Graphics bg = bufferImage.getGraphics();
            // The 48-pixel tiles are laid over a 300 by 300 area, which covers the whole 176 by
            // 220 buffer; for example, columns start at 0, 48 and so on up to 288.
            for(int y = 0; y < 300; y += 48)
            {
                for(int x = 0; x < 300; x += 48)
                {
                    bg.drawImage(overlayImage, x, y, 0);
                }
            }
            bufferReady = true;
        }
        g.drawImage(bufferImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        if (savingFrames != 0)
        {
            drawOutlinedText(g, "Saving", 0, game.canvas.getHeight() / 2 - 5, 0xff, 0xff, 0xff, true, true);
            int dotsX = game.canvas.getWidth() / 2 - 20;
            // The dots show save progress as 7 minus savingFrames, so there are none at first and
            // six when savingFrames is 1. One dot is added every 500 ms, about 3.5 seconds in all.
            for(int i = 0; i < 7 - savingFrames; i++)
            {
                drawOutlinedText(g,".", dotsX + i * 7, game.canvas.getHeight() / 2, 0xff, 0xff, 0xff, false, true);
            }
            if (System.currentTimeMillis() - lastSaveTick > 500)
            {
                savingFrames--;
                lastSaveTick = System.currentTimeMillis();
            }
            // Input is ignored while the saving screen is shown.
            return -1;
        }
        drawOutlinedText(g, "PAUSED", 0, game.canvas.getHeight() / 2 - 20, 0xff, 0xff, 0xff, true, true);
        drawOutlinedText(g, "Save", 0, game.canvas.getHeight() / 2 - 5, 0xff, 0xff, 0xff, true, selection == 0);
        drawOutlinedText(g, "Resume", 0, game.canvas.getHeight() / 2 + 8, 0xff, 0xff, 0xff, true, selection == 1);
        drawOutlinedText(g, "Exit", 0, game.canvas.getHeight() / 2 + 21, 0xff, 0xff, 0xff, true, selection == 2);
        // The cursor moves 13 pixels per selection, matching the item rows at -5, +8 and +21 from
        // the vertical centre.
        drawOutlinedText(g, ">", game.canvas.getWidth() / 2 - 50, game.canvas.getHeight() / 2 - 5 +13 * selection, 0xff, 0xff, 0xff, false, false);
        // Both game actions and number keys are checked, because GameScreen2 passes positive key
        // codes and game actions into one code space. The selection wraps: up from 0 goes to 2,
        // and down from 2 goes to 0.
        if (game.isKeyReleased(Canvas.UP) || game.isKeyReleased(Canvas.KEY_NUM2))
        {
            selection--;
            if (selection < 0)
            {
                selection = 2;
            }
            game.clearKeys();
        }
        else if (game.isKeyReleased(Canvas.DOWN) || game.isKeyReleased(Canvas.KEY_NUM8))
        {
            selection ++;
            if (selection > 2)
            {
                selection = 0;
            }
            game.clearKeys();
        }
        else if (game.isKeyReleased(Canvas.FIRE) || game.isKeyReleased(Canvas.KEY_NUM5))
        {

            // Save keeps the menu open and starts the save on the next call. Resume and Exit
            // return 1 and 2 for the caller to act on.
            switch (selection)
            {
                case 0:
                        saveRequested = true;
                        return 0;
                case 1:
                        bufferReady = false;
                        return 1;
                case 2:
                        bufferReady = false;
                        return 2;
            }
            game.clearKeys();
        }
        return -1;
    }

    /**
     * Each call returns a new Graphics on the buffer image, in its default state.
     */
    public Graphics getBufferGraphics()
    {
        return bufferImage.getGraphics();
    }

    /**
     * Reads record 1 only when getNextRecordID is 2, which means exactly one record has ever been
     * added to the store; otherwise the state is left unchanged. Failures inside readState are
     * swallowed and still give 0, while store failures give 2.
     */
    public int loadGame()
    {
        RecordStore rs;
        try
        {
                rs = RecordStore.openRecordStore(storeName,true);
        }
        catch (RecordStoreException e)
        {
                return 2;
        }
        try
        {
                if (rs.getNextRecordID() == 2)
                {
                        byte[] rec = rs.getRecord(1);
                        ByteArrayInputStream bais = new ByteArrayInputStream(rec);
                        DataInputStream dis = new DataInputStream(bais);
                        try { game.readState(dis); } catch (Exception e)
                        {
                        }
                        dis = null;
                        rec = null;
                        bais = null;
                }
        }
        catch (RecordStoreException e)
        {
                return 2;
        }
        try
        {
                rs.closeRecordStore();
        }
        catch (RecordStoreException e)
        {
                return 2;
        }
        return 0;
    }

    /**
     * Options are two ints, the level index and then the sound flag. A store with no record sets
     * the defaults 0 and 1, and a short record keeps whatever was read before the failure.
     */
    public int loadOptions()
    {
        RecordStore rs;
        try
        {
            rs = RecordStore.openRecordStore(storeName + "OPTIONS",true);
        }
        catch (RecordStoreException e)
        {
            return 2;
        }
        try
        {
            if (rs.getNextRecordID() == 2)
            {
                byte[] rec = rs.getRecord(1);
                ByteArrayInputStream bais = new ByteArrayInputStream(rec);
                DataInputStream dis = new DataInputStream(bais);
                try
                {
                    game.levelIndex = dis.readInt();
                    game.soundEnabled = dis.readInt();
                }
                catch (IOException e)
                {
                }
                dis = null;
                rec = null;
                bais = null;
            }
            else
            {
                game.levelIndex = 0;
                game.soundEnabled = 1;
            }
        }
        catch (RecordStoreException e)
        {
            return 2;
        }
        try
        {
            rs.closeRecordStore();
        }
        catch (RecordStoreException e)
        {
            return 2;
        }
        return 0;
    }

    /**
     * Serialises the game through writeState, then overwrites record 1 if it exists or adds a
     * record otherwise. In a fresh store addRecord gives ID 1, so loadGame and hasSavedGame find
     * it.
     */
    public int saveGame()
    {
        RecordStore rs = null;
        try
        {
            rs = RecordStore.openRecordStore(storeName, true);
        }
        catch (RecordStoreException e)
        {
            return 2;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try
        {
            game.writeState(dos);
        }
        catch (Exception e)
        {
            return 2;
        }
        byte[] dosarray = baos.toByteArray();
        try
        {
            if (rs.getNextRecordID() == 2)
            {
                rs.setRecord(1, dosarray, 0, dosarray.length);
            }
            else
            {
                rs.addRecord(dosarray, 0, dosarray.length);
            }
        }
        catch (RecordStoreException e)
        {
            try { rs.closeRecordStore(); } catch (RecordStoreException e2) {}
            return 2;
        }
        try
        {
            rs.closeRecordStore();
        }
        catch (RecordStoreException e)
        {
            return 2;
        }
        baos = null;
        dos = null;
        dosarray = null;
        return 0;
    }

    /**
     * Uses the same record rules as saveGame, but writes the two option ints to the OPTIONS store.
     */
    public int saveOptions()
    {
        RecordStore rs = null;
        try
        {
            rs = RecordStore.openRecordStore(storeName + "OPTIONS",true);
        }
        catch (RecordStoreException e)
        {
            return 2;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try
        {
            dos.writeInt(game.levelIndex);
            dos.writeInt(game.soundEnabled);
        }
        catch (Exception e)
        {
            return 2;
        }
        byte[] dosarray = baos.toByteArray();
        try
        {
            if (rs.getNextRecordID() == 2)
            {
                rs.setRecord(1, dosarray, 0, dosarray.length);
            }
            else
            {
                rs.addRecord(dosarray, 0, dosarray.length);
            }
        }
        catch (RecordStoreException e)
        {
            try { rs.closeRecordStore(); } catch (RecordStoreException e2) {}
            return 2;
        }
        try
        {
            rs.closeRecordStore();
        }
        catch (RecordStoreException e)
        {
            return 2;
        }
        baos = null;
        dos = null;
        dosarray = null;
        return 0;
    }

    /**
     * Switches to another store name and resets the menu: the cursor goes back to Save, no save is
     * pending, and the overlay is redrawn on the next update.
     */
    public void setStoreName(String name)
    {
        selection = 0;
        saveRequested = false;

        storeName = name;
        bufferReady = false;
        bufferImage.getGraphics().setColor(0,0,0);
    }

    /**
     * True only when record 1 exists. The opened store is closed again.
     */
    public boolean hasSavedGame()
    {
        RecordStore rs = null;
        try
        {
            // Opening with create set makes an empty store if none exists, and in that case the
            // answer is false.
            rs = RecordStore.openRecordStore(storeName, true);
        }
        catch (RecordStoreException e)
        {
            return false;
        }
        try
        {
            int nextRecordID = rs.getNextRecordID();
            rs.closeRecordStore();
            if (nextRecordID != 2)
            {
                return false;
            }
        }
        catch (RecordStoreException e)
        {
            return false;
        }
        return true;
    }
}
