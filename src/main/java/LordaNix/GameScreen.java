/*
 * Runs the screen flow of a MIDP game: splash, menus, help, credits, high-score table, name entry
 * and the game itself. Each paint call dispatches on currentState to one method that both draws
 * its screen and reads keys, and those methods move between screens through setState, which runs
 * the old screen's unload method and then the new screen's init method. Key input is shared
 * through keyStates: setKeyPressed and setKeyReleased mark entries, screens poll them with
 * isKeyPressed and isKeyReleased, and paint ends each frame by clearing release marks. start must
 * run before the first paint, and graphics is only valid once paint has stored it.
 */
package LordaNix;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen
{
	/**
	 * KEY_UP and KEY_LEFT have the same values as the Canvas.UP and Canvas.LEFT game actions, so
	 * they index the same keyStates entries as those constants. KEY_ANY lies outside 0..127 and is
	 * read by isKeyPressed and isKeyReleased as "any key".
	 */
	final int KEY_NONE = 0;
	final int KEY_UP = 1;
	final int KEY_LEFT = 2;
	final int KEY_3 = 3;
	final int KEY_ANY = 999;
	
	public final String gameName = "LordaNix";
	
	/**
	 * levelIndex 0..2 picks one of the first three labels, and updateOptionsMenu picks "<OFF>" or
	 * "<ON>" with index 3 + soundEnabled.
	 */
	final String optionLabels[] =
	{
		"<EASY>", "<MEDIUM>", "<HARD>", "<OFF>", "<ON>", "", "", "", ""
	};

	final String newGameLabel = "New Game";
	final String loadGameLabel = "Load Game";
	final String backLabel = "Back";
	/**
	 * The trailing spaces pad each label so the option text that follows starts a few columns to
	 * the right.
	 */
	final String levelLabel = "Level    ";
	final String soundLabel = "Sound    ";

	final String pressAnyKeyText = "Press Any Key";
	final String maxiesPath = "/LordaNix/gfx/maxies.png";
	final String maxPrePath = "/LordaNix/gfx/maxpre.png";
	final String scrollPath = "/LordaNix/gfx/scrollgfx.png";
	final String creditsPath = "/LordaNix/gfx/creditscreen.png";
	final String menuPath = "/LordaNix/gfx/menu.png";
	final String titlePath = "/LordaNix/gfx/title.png";
	final String splashPath = "/LordaNix/gfx/SECLUB.ORG";
	final String selectIconPath = "/LordaNix/gfx/selecticon.png";

	final int ROWS_PER_PAGE = 10;
	final int NAME_LENGTH = 10;
	final int defaultLevel = 0;
	/**
	 * Height of the bottom panel clip in drawFrame; drawHighScoreEntry also uses it to keep the
	 * Clear/End text clear of the right edge.
	 */
	final int PANEL_HEIGHT = 33;

	/**
	 * Codes with no case in setState and paint, such as STATE_2 or STATE_15, run no init on entry
	 * and draw nothing.
	 */
	public final int STATE_SPLASH = 0;
	public final int STATE_MENU = 1;
	public final int STATE_2 = 2;
	public final int STATE_OPTIONS = 3;
	public final int STATE_4 = 4;
	public final int STATE_GAME = 5;
	public final int STATE_6 = 6;
	public final int STATE_7 = 7;
	public final int STATE_GAME_OVER = 8;
	public final int STATE_HIGH_SCORES = 9;
	public final int STATE_HELP = 10;
	public final int STATE_CREDITS = 11;
	public final int STATE_12 = 12;
	public final int STATE_ENTER_NAME = 13;
	public final int STATE_PLAY_MENU = 14;
	public final int STATE_15 = 15;
	/**
	 * start sets currentState to this value, so the first setState has no previous screen to
	 * unload.
	 */
	public final int STATE_NONE = -1;

	public Graphics graphics;
	int creditsPage;
	long lastFrameTime;
	Image creditsImage;
	String helpLines[];
	Random random;
	// 1 = key held down, -1 = key released this frame, 0 = idle
	private int keyStates[];
	public int currentState;
	public GameScreen2 canvas;
	public PauseMenu pauseMenu;
	SnowGame gameWorld;
	HiScores highScores;
	Font menuFont;
	Image maxiesImage;
	Image maxPreImage;
	Image scrollImage;
	Image menuImage;
	Image titleImage;
	Image selectIcon;
	Image splashImage;
	SoundManager soundManager;
	/**
	 * 0 while the first splash images are shown; 1 after the timeout or a key release, once
	 * splashImage is loaded.
	 */
	int splashPhase;
	int previousState;
	/**
	 * stateChanging is set by setState and cleared at the start of each paint, so only the first
	 * setState in a frame changes currentState. stateExiting stops the unload step from running
	 * again while a switch is in progress.
	 */
	boolean stateChanging;
	boolean stateExiting;
	boolean stateRefreshed;
	boolean startNewGame;
	int cursorIndex;
	public int levelIndex;
	/**
	 * Holds 0 or 1. It is toggled in the options screen and used as an offset into optionLabels.
	 */
	public static int soundEnabled;
	/**
	 * When true, updateGame toggles paused on its next frame as if key index 120 had been
	 * released.
	 */
	public boolean pauseRequested;
	public boolean paused;
	int score;
	/**
	 * 0..7 select a letter slot of the name, 8 selects Clear and 9 selects End.
	 */
	int letterIndex;
	/**
	 * Row of names and scores being edited on the name-entry screen.
	 */
	int nameSlot;
	/**
	 * Working copy of the five-row table, filled by initEnterName and edited by
	 * drawHighScoreEntry.
	 */
	String names[] = new String[5];
	int scores[] = new int[5];	

	public GameScreen(GameScreen2 canvas)
	{
		// A fixed seed gives the same number sequence on every run.
		random = new Random(0L);
		// One entry per key code, so every code used as an index must fall within 0..127.
		keyStates = new int[128];
		this.canvas = canvas;
	}

	/**
	 * Switches screens in two steps: it runs the unload method of the current screen, then records
	 * previousState and runs the init method of the new one. For example, going from STATE_MENU to
	 * STATE_HELP runs unloadMenu and then initHelp. Entering STATE_GAME_OVER only copies the
	 * score, and checkHighScore picks the next screen on the following paint. The new screen draws
	 * on the next paint, not in the current one.
	 */
	public void setState(int newState)
	{
		// Skipped on the very first call, when currentState is STATE_NONE, and skipped while a
		// switch is already unloading.
		if(currentState != STATE_NONE && !stateExiting)
		{
			stateExiting = true;
			switch(currentState)
			{
				case STATE_PLAY_MENU:
					unloadPlayMenu();
					break;
				case STATE_MENU:
					unloadMenu();
					break;
				case STATE_HELP:
					unloadHelp();
					break;
				case STATE_ENTER_NAME:
					unloadEnterName();
					break;
				case STATE_SPLASH:
					unloadSplash();
					break;
				case STATE_HIGH_SCORES:
					unloadHighScores();
					break;
				case STATE_OPTIONS:
					unloadOptions();
					break;
				case STATE_CREDITS:
					unloadCredits();
					break;
				case STATE_GAME:
					unloadGame();
					break;
				case STATE_GAME_OVER:
					unloadGameOver();
					break;
			}
		}
		// Only the first call between two paint calls gets here; paint clears stateChanging before
		// it dispatches.
		if(!stateChanging)
		{
			previousState = currentState;
			currentState = newState;
			stateRefreshed = false;
			stateChanging = true;
			switch(newState)
			{
				case STATE_SPLASH:
					initSplash();
					break;
				case STATE_MENU:
					initMenu();
					break;
				case STATE_HELP:
					initHelp();
					break;
				case STATE_ENTER_NAME:
					initEnterName();
					break;
				case STATE_PLAY_MENU:
					initPlayMenu();
					break;
				case STATE_GAME:
					initGame();
					break;
				case STATE_HIGH_SCORES:
					initHighScores();
					break;
				case STATE_CREDITS:
					initCredits();
					break;
				case STATE_OPTIONS:
					initOptions();
					break;
				case STATE_GAME_OVER:
					readFinalScore();
					break;
				default:
					break;
			}
			// Cleared only after a completed switch, so the next frame's setState can unload this
			// new screen.
			stateExiting = false;
		}
	}
	
	/**
	 * Init methods call this so a key still marked held or released when the screen changes is not
	 * seen by the new screen.
	 */
	public void clearKeys()
	{
		for(int i = 0; i < 128; i++)
		{
			keyStates[i] = 0;
		}
	}

	/**
	 * Drops the four images that loadImages creates and asks for a collection. Screen-specific
	 * images such as scrollImage and creditsImage are released by their own unload methods.
	 */
	public void releaseImages()
	{
		maxiesImage = null;
		menuImage = null;
		titleImage = null;
		selectIcon = null;
		System.gc();
	}

	public void gotoSplash()
	{
		setState(STATE_SPLASH);
	}

	/**
	 * Draws the credits image centered below the header and writes one page of Resources.credits
	 * over it. The page changes every 1.5 seconds and wraps back to the first page. Any key
	 * release returns to the main menu.
	 */
	public void drawCredits()
	{
		Font f = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		graphics.setFont(f);
		drawFrame();
		// The top edge starts below the header frame (one eighth of menuImage) and the title. The
		// block is then centered in the space above the bottom text line. Example: frame 20, title
		// 15, screen 208, font 14, image 100 gives 37 + (174 - 37 - 100) / 2 = 55.
		int baseY = menuImage.getHeight() / 8;
		baseY += 2;
		int titleHeight = titleImage.getHeight();
		baseY += titleHeight;
		int relativeBottomPadding = 0;
		int totalInnerHeight = canvas.screenHeight - (menuImage.getHeight() / 8) - relativeBottomPadding;
		totalInnerHeight -= f.getHeight();
		baseY += (totalInnerHeight - baseY - creditsImage.getHeight()) / 2;
		graphics.drawImage(creditsImage, 
			canvas.screenWidth / 2 - creditsImage.getWidth() / 2, 
			baseY, 
			Graphics.TOP | Graphics.LEFT);
		graphics.setColor(255, 255, 255);
		// Each element of Resources.credits is a page of lines. lastFrameTime is reset on each
		// turn, so pages last about 1500 ms each.
		if(System.currentTimeMillis() - lastFrameTime > 1500L)
		{
			creditsPage++;
			if(creditsPage > Resources.credits.length - 1)
			{
				creditsPage = 0;
			}
			lastFrameTime = System.currentTimeMillis();
		}
		// The image height left over after the text lines is shared between the lines and then
		// halved. Example: image 100, 4 lines of 14 gives (100 - 56) / 4 = 11, halved to 5.
		int spacingY = (creditsImage.getHeight() - Resources.credits[creditsPage].length * f.getHeight()) / Resources.credits[creditsPage].length;
		spacingY /= 2;
		for(int i = 0; i < Resources.credits[creditsPage].length; i++)
		{
			// Each line is centered over the credits image. A seventh of the image height serves
			// as the top margin inside it.
			graphics.drawString(Resources.credits[creditsPage][i], 
				(canvas.screenWidth / 2 - creditsImage.getWidth() / 2) +
				(creditsImage.getWidth() / 2 - f.stringWidth(Resources.credits[creditsPage][i]) / 2), 
				(baseY + f.getHeight() * i) + creditsImage.getHeight() / 7 + i * spacingY, 
				Graphics.TOP | Graphics.LEFT);
		}
	
		graphics.setColor(0, 0, 0);
		graphics.drawString(pressAnyKeyText, 
			canvas.screenWidth / 2 - f.stringWidth(pressAnyKeyText) / 2, 
			canvas.screenHeight - (menuImage.getHeight() / 8) - f.getHeight(),
			Graphics.TOP | Graphics.LEFT);
		if(isKeyReleased(KEY_ANY))
		{
			setState(STATE_MENU);
		}
	}

	/**
	 * Draws the name editor: a prompt, eight underlined letter slots, arrows around the selected
	 * letter and the Clear/End buttons. It also applies this frame's key releases to
	 * names[nameSlot]. End stores the entry and moves to the high-score screen.
	 */
	public void drawHighScoreEntry()
	{
		Font f = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		graphics.setFont(f);
		drawFrame();
		graphics.setColor(0, 0, 0);
		graphics.drawString("You Have A High Score", 
			10, 
			canvas.screenHeight / 2 - f.getHeight() * 2 - 5, 
			Graphics.TOP | Graphics.LEFT);
		graphics.drawString("Enter Your Name", 
			10, 
			canvas.screenHeight / 2 - f.getHeight() * 1, 
			Graphics.TOP | Graphics.LEFT);
		int buttonAreaWidth = f.stringWidth("Clear   End");
		graphics.drawString("Clear   End", 
			(canvas.screenWidth - 5 - (PANEL_HEIGHT - 1)) - buttonAreaWidth, 
			canvas.screenHeight / 2 + f.getHeight() * 3, 
			Graphics.TOP | Graphics.LEFT);
		// The box is drawn around whichever button letterIndex selects, using the same right edge
		// as the button text.
		if(letterIndex == 8)
		{
			graphics.drawRect((canvas.screenWidth - 8 - (PANEL_HEIGHT - 1)) - buttonAreaWidth, 
				(canvas.screenHeight / 2 + f.getHeight() * 3) - 2, 
				f.stringWidth("Clear") + 4, 
				f.getHeight() + 4);
		} else
		if(letterIndex == 9)
		{
			graphics.drawRect((canvas.screenWidth - 7 - (PANEL_HEIGHT - 1)) - buttonAreaWidth + f.stringWidth("Clear   "), 
				(canvas.screenHeight / 2 + f.getHeight() * 3) - 2, 
				f.stringWidth("End") + 4, 
				f.getHeight() + 4);
		}
		// Each slot is as wide as 'W', with an 'I'-wide gap after it, and the first slot starts
		// four pitches left of center. Example: W 10, I 4, screen width 176 puts the first slot at
		// 88 - 56 = 32 and slot i at 32 + 14i.
		int dashWidth = f.charWidth('W');
		int hSpacing = f.charWidth('I');
		int bx[] = new int[2];
		int by[] = new int[2];
		for(int i = 0; i < 8; i++)
		{
			bx[0] = (canvas.screenWidth / 2 - (dashWidth + hSpacing) * 4 + i * (dashWidth + hSpacing));
			bx[1] = bx[0] + dashWidth;
			by[0] = by[1] = canvas.screenHeight / 2 + f.getHeight() * 2 + 3;
			graphics.drawLine(bx[0], by[0], bx[1], by[1]);
			by[0]++;
			by[1]++;
			graphics.drawLine(bx[0], by[0], bx[1], by[1]);
		}
		// Each glyph is shifted by half the difference between its width and the slot width.
		// Example: a 4-wide 'I' in a 10-wide slot gets an offset of -3, so it is drawn 3 px right
		// of the slot's left edge.
		for(int i = 0; i < names[nameSlot].length(); i++)
		{
			int slotCenterX = (canvas.screenWidth / 2 - (dashWidth + hSpacing) * 4 + i * (dashWidth + hSpacing)) + dashWidth / 2;
			int glyphOffset = (f.charWidth(names[nameSlot].charAt(i)) - dashWidth) / 2;
			int drawX = slotCenterX - dashWidth / 2 - glyphOffset;
			graphics.drawString(String.valueOf(names[nameSlot].charAt(i)), 
				drawX, 
				canvas.screenHeight / 2 + f.getHeight(), 
				Graphics.TOP | Graphics.LEFT);
			// Two triangles of three lines each, one pointing up above the letter and one pointing
			// down below it, mark the selected slot.
			if(i == letterIndex)
			{
				int letterCenter = (canvas.screenWidth / 2 - (dashWidth + hSpacing) * 4 + i * (dashWidth + hSpacing)) + dashWidth / 2;
				int arrowY = canvas.screenHeight / 2 + 9;
				int lowerArrowY = canvas.screenHeight / 2 + f.getHeight() * 2;
				graphics.drawLine(canvas.screenWidth / 2 - (dashWidth + hSpacing) * 4 + i * (dashWidth + hSpacing), 
					arrowY + 5, 
					letterCenter, 
					arrowY - 2);
				graphics.drawLine(letterCenter, 
					arrowY - 2, 
					canvas.screenWidth / 2 - (dashWidth + hSpacing) * 4 + i * (dashWidth + hSpacing) + dashWidth, 
					arrowY + 5);
				graphics.drawLine(canvas.screenWidth / 2 - (dashWidth + hSpacing) * 4 + i * (dashWidth + hSpacing), 
					arrowY + 5, 
					canvas.screenWidth / 2 - (dashWidth + hSpacing) * 4 + i * (dashWidth + hSpacing) + dashWidth, 
					arrowY + 5);
				graphics.drawLine(canvas.screenWidth / 2 - (dashWidth + hSpacing) * 4 + i * (dashWidth + hSpacing), 
					lowerArrowY + 6, 
					letterCenter, 
					lowerArrowY + 13);
				graphics.drawLine(letterCenter, 
					lowerArrowY + 13, 
					canvas.screenWidth / 2 - (dashWidth + hSpacing) * 4 + i * (dashWidth + hSpacing) + dashWidth, 
					lowerArrowY + 6);
				graphics.drawLine(canvas.screenWidth / 2 - (dashWidth + hSpacing) * 4 + i * (dashWidth + hSpacing), 
					lowerArrowY + 6, 
					canvas.screenWidth / 2 - (dashWidth + hSpacing) * 4 + i * (dashWidth + hSpacing) + dashWidth, 
					lowerArrowY + 6);
			}
		}
		// Steps the letter forward, and the letterIndex < 8 guard keeps the buttons from being
		// edited. A blank space steps to '!' and becomes 'A', and a step past 'Z' wraps to 'A'. So
		// the first press on an empty slot gives 'A'.
		if((isKeyReleased(KEY_UP) || isKeyReleased(Canvas.KEY_NUM2)) && letterIndex < 8)
		{
			char nameBuffer[] = names[nameSlot].toCharArray();
			nameBuffer[letterIndex]++;
			if(nameBuffer[letterIndex] == '!')
			{
				nameBuffer[letterIndex] = 'A';
			}
			if(nameBuffer[letterIndex] > 'Z')
			{
				nameBuffer[letterIndex] = 'A';
			}
			names[nameSlot] = String.valueOf(nameBuffer);
		}
		// Steps the letter back, and anything below 'A' becomes 'Z'. This includes a space, since
		// ' ' - 1 is below 'A', so the first press on an empty slot gives 'Z'.
		if((isKeyReleased(Canvas.DOWN) || isKeyReleased(Canvas.KEY_NUM8)) && letterIndex < 8)
		{
			char nameBuffer[] = names[nameSlot].toCharArray();
			nameBuffer[letterIndex]--;
			if(nameBuffer[letterIndex] < 'A')
			{
				nameBuffer[letterIndex] = 'Z';
			}
			names[nameSlot] = String.valueOf(nameBuffer);
		}
		// Left and right both cycle through all ten positions 0..9, which takes in the two
		// buttons, and wrap at either end.
		if(isKeyReleased(Canvas.RIGHT) || isKeyReleased(Canvas.KEY_NUM6))
		{
			letterIndex++;
			if(letterIndex > 9)
			{
				letterIndex = 0;
			}
		}
		if(isKeyReleased(KEY_LEFT) || isKeyReleased(Canvas.KEY_NUM4))
		{
			letterIndex--;
			if(letterIndex < 0)
			{
				letterIndex = 9;
			}
		}
		if(isKeyReleased(Canvas.FIRE) || isKeyReleased(Canvas.KEY_NUM5))
		{
			// Clear scans from the end of the name and blanks the last character that is not a
			// space.
			if(letterIndex == 8)
			{
				char nameBuffer[] = names[nameSlot].toCharArray();
				for(int i = nameBuffer.length - 1; i > 0; i--)
				{
					if(nameBuffer[i] != ' ')
					{
						nameBuffer[i] = ' ';
						break;
					}
				}
	
				names[nameSlot] = String.valueOf(nameBuffer);
			} else
			if(letterIndex == 9)
			{
				// End reloads the stored table and inserts the edited score and name through
				// HiScores.insertScore. Any exception is ignored and the high-score screen is
				// shown either way.
				try
				{
					HiScores tempScores = new HiScores();
					tempScores.loadScores();
					tempScores.insertScore(scores[nameSlot], names[nameSlot]);
				}
				catch(Exception e) { }
				setState(STATE_HIGH_SCORES);
			}
		}
	}

	/**
	 * One game frame. While paused, the pause menu owns drawing and input: a result of 1 resumes
	 * and 2 returns to the main menu. Otherwise key index 120 or pauseRequested toggles the pause.
	 * Held keys are then mapped to game-world actions each frame, and the world is painted.
	 */
	public void updateGame()
	{
		if(paused)
		{
			int result = pauseMenu.updateMenu(graphics);
			if(result == 1)
			{
				paused = !paused;
			}
			if(result == 2)
			{
				setState(STATE_MENU);
			}
			return;
		}
		if(isKeyReleased(120) || pauseRequested)
		{
			paused = !paused;
			pauseRequested = false;
			if(paused)
			{
				// For the rest of this frame, including gameWorld.paint, drawing goes to the pause
				// menu's buffer instead of the screen.
				graphics = pauseMenu.getBufferGraphics();
				pauseMenu.setStoreName(gameName);
			}
		}
		// isKeyPressed tests held keys, so each action below repeats on every frame for as long as
		// its key stays down.
		if(isKeyPressed(KEY_ANY))
		{
			gameWorld.advanceState();
		}
		if(isKeyPressed(KEY_LEFT) || isKeyPressed(Canvas.KEY_NUM4))
		{
			gameWorld.steerLeft();
		}
		if(isKeyPressed(Canvas.RIGHT) || isKeyPressed(Canvas.KEY_NUM6))
		{
			gameWorld.steerRight();
		}
		if(isKeyPressed(Canvas.FIRE) || isKeyPressed(Canvas.KEY_NUM5))
		{
			gameWorld.startHop();
		}
		if(isKeyPressed(Canvas.DOWN) || isKeyPressed(Canvas.KEY_NUM8))
		{
			gameWorld.accelerate();
		}
		if(isKeyPressed(KEY_UP) || isKeyPressed(Canvas.KEY_NUM2))
		{
			gameWorld.decelerate();
		}
		if(isKeyPressed(Canvas.KEY_STAR))
		{
			gameWorld.launchPresent();
		}
		if(isKeyPressed(Canvas.KEY_POUND))
		{
			gameWorld.launchSnowball();
		}
		if(isKeyPressed(Canvas.KEY_NUM0))
		{
			gameWorld.launchBomb();
		}
		gameWorld.paint(graphics);
		// Restores the full-screen clip after the world has painted.
		graphics.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
	}

	/**
	 * Runs on the paint after entering STATE_GAME_OVER, using the score copied by readFinalScore.
	 * Only a score strictly above the lowest stored one leads to name entry. Example: lowest 500
	 * and score 500 goes straight to the table.
	 */
	public void checkHighScore()
	{
		HiScores tempScores = new HiScores();
		int lowest = tempScores.getLowestScore();
		if(score > lowest)
		{
			setState(STATE_ENTER_NAME);
		} else
		{
			setState(STATE_HIGH_SCORES);
		}
	}

	/**
	 * Shows linesPerPage lines of helpLines, starting at cursorIndex, with a scrollbar built from
	 * the three vertical thirds of scrollImage. The top third is drawn at the top of the track,
	 * the middle third at the bottom and the bottom third as the moving thumb.
	 */
	public void drawHelpScreen()
	{
		Font f = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
		graphics.setFont(f);
		drawFrame();
		graphics.setColor(0, 0, 0);
		graphics.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
		int panelHeight = menuImage.getHeight() / 8;
		panelHeight += 2;
		int titleHeight = titleImage.getHeight();
		panelHeight += titleHeight;
		int relativeBottomPadding = 0;
		int pageBottom = canvas.screenHeight - (menuImage.getHeight() / 8) - relativeBottomPadding - (f.getHeight() - 1);
		int pageHeight = pageBottom - panelHeight;
		// Example: screen 208, header frame 20, title 15, font 12. Then panelHeight is 37,
		// pageBottom is 208 - 20 - 11 = 177, pageHeight is 140, and (140 - 2) / 13 gives 10 lines
		// per page.
		int linesPerPage = (pageHeight - 2) / (f.getHeight() + 1);
		// endLine is capped so the last page stops at the end of helpLines.
		int endLine = cursorIndex + linesPerPage;
		if(endLine >= helpLines.length)
		{
			endLine = helpLines.length;
		}
		for(int i = cursorIndex; i < endLine; i++)
		{
			graphics.drawString(helpLines[i],
				6 - 1,
				panelHeight + 1 + (i - cursorIndex) * f.getHeight(),
				Graphics.LEFT | Graphics.TOP);
		}
		graphics.setClip(canvas.screenWidth - 4 - scrollImage.getWidth(), 
			panelHeight + 2, 
			scrollImage.getWidth(), 
			scrollImage.getHeight() / 3);
		graphics.drawImage(scrollImage, 
			canvas.screenWidth - 4 - scrollImage.getWidth(), 
			panelHeight + 2, 
			Graphics.TOP | Graphics.LEFT);
		graphics.setClip(canvas.screenWidth - 4 - scrollImage.getWidth(), 
			pageBottom - 2, 
			scrollImage.getWidth(), 
			scrollImage.getHeight() / 3);
		graphics.drawImage(scrollImage, 
			canvas.screenWidth - 4 - scrollImage.getWidth(),
			(pageBottom - 2) - scrollImage.getHeight() / 3, 
			Graphics.TOP | Graphics.LEFT);
		// Thumb travel is the track height minus the two end caps, and thumbY moves in proportion
		// to cursorIndex. Example: travel 100 and 30 scrollable lines give a step of 3333, so
		// cursorIndex 10 puts the thumb at 33.
		int maxThumbY = pageHeight - 2 - scrollImage.getHeight() / 3 * 2;
		int maxLines = helpLines.length - linesPerPage;
		// thumb step per line, scaled by 1000 for integer precision
		int thumbStep = maxThumbY * 1000 / maxLines;
		int thumbY = cursorIndex * thumbStep / 1000;
		graphics.setClip(canvas.screenWidth - 4 - scrollImage.getWidth(), 
			panelHeight + 1 + scrollImage.getHeight() / 3 + thumbY, 
			scrollImage.getWidth(), 
			scrollImage.getHeight() / 3);
		graphics.drawImage(scrollImage, 
			canvas.screenWidth - 4 - scrollImage.getWidth(), 
			panelHeight + scrollImage.getHeight() / 3 + thumbY - scrollImage.getHeight() / 3 * 2, 
			Graphics.TOP | Graphics.LEFT);
		graphics.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
		// Down and up move by a whole page and are clamped to 0..length - linesPerPage. Because of
		// the else chain, only other key releases leave the screen.
		if(isKeyReleased(Canvas.DOWN) || isKeyReleased(Canvas.KEY_NUM8))
		{
			cursorIndex += linesPerPage;
			if(cursorIndex > helpLines.length - linesPerPage)
			{
				cursorIndex = helpLines.length - linesPerPage;
			}
		} else
		if(isKeyReleased(KEY_UP) || isKeyReleased(Canvas.KEY_NUM2))
		{
			cursorIndex -= linesPerPage;
			if(cursorIndex < 0)
			{
				cursorIndex = 0;
			}
		} else
		if(isKeyReleased(KEY_ANY))
		{
			setState(STATE_MENU);
		}
		if(isKeyReleased(120))
		{
			setState(STATE_MENU);
		}
	}

	/**
	 * Lists the five rows of the table loaded by initHighScores. Row spacing is a fortieth of the
	 * free height, and the block is centered vertically. Names start a twelfth of the width from
	 * the left, and scores are right-aligned the same distance from the right edge.
	 */
	public void drawHighScores()
	{
		Font f = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		graphics.setFont(f);
		drawFrame();
		int panelHeight = menuImage.getHeight() / 8;
		panelHeight += 2;
		int titleHeight = titleImage.getHeight();
		panelHeight += titleHeight;
		int relativeBottomPadding = 0;
		int totalInnerHeight = canvas.screenHeight - (menuImage.getHeight() / 8) - relativeBottomPadding;
		totalInnerHeight -= f.getHeight();
		totalInnerHeight -= panelHeight;
		int spacingY = totalInnerHeight / 40;
		// Example: free height 120 gives spacing 3. With a font of 14, five rows take 85, so baseY
		// is panelHeight + 17.
		int baseY = panelHeight + (totalInnerHeight - 5 * (spacingY + f.getHeight())) / 2;
		graphics.setColor(0, 0, 0);
		for(int i = 0; i < 5; i++)
		{
			// In MIDP an anchor of 0 is treated as TOP | LEFT.
			graphics.drawString(highScores.names[i], 
				canvas.screenWidth / 12, 
				baseY + i * (spacingY + f.getHeight()), 
				0);
			graphics.drawString(Integer.toString(highScores.scores[i]), 
				canvas.screenWidth - canvas.screenWidth / 12, 
				baseY + i * (spacingY + f.getHeight()), 
				Graphics.RIGHT | Graphics.TOP);
		}
		graphics.drawString(pressAnyKeyText, 
			canvas.screenWidth / 2 - f.stringWidth(pressAnyKeyText) / 2, 
			canvas.screenHeight - (menuImage.getHeight() / 8) - f.getHeight(),
			Graphics.TOP | Graphics.LEFT);
		if(isKeyReleased(KEY_ANY))
		{
			setState(STATE_MENU);
		}
	}

	/**
	 * Called at the end of every paint. It turns released (-1) entries back to idle, so each
	 * release is seen by exactly one frame. Held entries stay 1 until setKeyReleased. The returned
	 * 1 is not used by paint.
	 */
	int resetKeyStates()
	{
		for(int i = 0; i < 128; i++)
		{
			if(keyStates[i] == -1)
			{
				keyStates[i] = 0;
			}
		}
		return 1;
	}

	/**
	 * Draws the main menu from Resources.menuItems with selectIcon beside the current row. Up and
	 * down wrap around, and fire or 5 acts on cursorIndex: 0 play menu, 1 options, 2 help, 3 high
	 * scores, 4 credits, 5 destroyApp.
	 */
	public void updateMainMenu()
	{
		Font f = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		graphics.setFont(f);
		drawFrame();
		graphics.setColor(0, 0, 0);
		int panelHeight = menuImage.getHeight() / 8;
		panelHeight += 2;
		int titleHeight = titleImage.getHeight();
		panelHeight += titleHeight;
		int relativeBottomPadding = 0;
		int totalInnerHeight = canvas.screenHeight - (menuImage.getHeight() / 8) - relativeBottomPadding;
		totalInnerHeight -= f.getHeight();
		int totalTextHeight = Resources.menuItems.length * f.getHeight();
		// Items are centered vertically between the header and the bottom text line. Example:
		// panel 37, inner height 174, six items of 14 give startY = 37 + (174 - 37 - 84) / 2 = 63.
		int startY = panelHeight + (totalInnerHeight - panelHeight - totalTextHeight) / 2;
		int centerX = canvas.screenWidth / 2 - f.stringWidth(Resources.menuItems[0]);
		graphics.drawImage(selectIcon, 
			centerX - selectIcon.getWidth() - 2, 
			startY + cursorIndex * (f.getHeight() + 3) - 3, 
			Graphics.TOP | Graphics.LEFT);
		for(int i = 0; i < Resources.menuItems.length; i++)
		{
			graphics.drawString(Resources.menuItems[i], 
				centerX, 
				startY + i * (f.getHeight() + 3), 
				Graphics.TOP | Graphics.LEFT);
		}
		if(isKeyReleased(Canvas.DOWN) || isKeyReleased(Canvas.KEY_NUM8))
		{
			cursorIndex++;
			if(cursorIndex >= Resources.menuItems.length)
			{
				cursorIndex = 0;
			}
		}
		if(isKeyReleased(KEY_UP) || isKeyReleased(Canvas.KEY_NUM2))
		{
			cursorIndex--;
			if(cursorIndex < 0)
			{
				cursorIndex = Resources.menuItems.length - 1;
			}
		}
		if(isKeyReleased(Canvas.KEY_NUM5) || isKeyReleased(Canvas.FIRE))
		{
			switch(cursorIndex)
			{
				case 0:
					setState(STATE_PLAY_MENU);
					break;
				case 3:
					setState(STATE_HIGH_SCORES);
					break;
				case 1:
					setState(STATE_OPTIONS);
					break;
				case 5:
					canvas.midlet.destroyApp(false);
					break;
				case 2:
					setState(STATE_HELP);
					break;
				case 4:
					setState(STATE_CREDITS);
					break;
			}
		}
	}

	/**
	 * Three rows: level, sound and Back. Fire on level cycles levelIndex through 0..2, and fire on
	 * sound flips soundEnabled between 0 and 1. Back or key index 120 returns to the menu, and
	 * unloadOptions then stores the options through pauseMenu, whichever way the screen is left.
	 */
	public void updateOptionsMenu()
	{
		Font f = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		graphics.setFont(f);
		drawFrame();
		int panelHeight = menuImage.getHeight() / 8;
		panelHeight += 2;
		int titleHeight = titleImage.getHeight();
		panelHeight += titleHeight;
		int relativeBottomPadding = 0;
		int totalInnerHeight = canvas.screenHeight - (menuImage.getHeight() / 8) - relativeBottomPadding;
		totalInnerHeight -= panelHeight;
		// Spacing is a twentieth of the free height. The x position centers the level row as it
		// reads with "<EASY>".
		int spacingY = totalInnerHeight / 20;
		int centerX = canvas.screenWidth / 2 - f.stringWidth(levelLabel + optionLabels[0]) / 2;
		int baseY = panelHeight + (totalInnerHeight - 3 * (f.getHeight() + spacingY)) / 2;
		graphics.drawImage(selectIcon, 
			centerX - selectIcon.getWidth(),
			baseY + cursorIndex * (f.getHeight() + spacingY) - selectIcon.getHeight() / 4, 
			Graphics.TOP | Graphics.LEFT);
		graphics.setColor(0, 0, 0);
		graphics.drawString(levelLabel + optionLabels[levelIndex], 
			centerX, 
			baseY + 0 * (f.getHeight() + spacingY), 
			Graphics.LEFT | Graphics.TOP);
		graphics.drawString(soundLabel + optionLabels[3 + soundEnabled], 
			centerX, 
			baseY + 1 * (f.getHeight() + spacingY), 
			Graphics.LEFT | Graphics.TOP);
		graphics.drawString(backLabel, 
			centerX, 
			baseY + 2 * (f.getHeight() + spacingY), 
			Graphics.LEFT | Graphics.TOP);
		if(isKeyReleased(Canvas.DOWN) || isKeyReleased(Canvas.KEY_NUM8))
		{
			cursorIndex++;
			if(cursorIndex > 2)
			{
				cursorIndex = 0;
			}
		}
		if(isKeyReleased(KEY_UP) || isKeyReleased(Canvas.KEY_NUM2))
		{
			cursorIndex--;
			if(cursorIndex < 0)
			{
				cursorIndex = 2;
			}
		}
		if(isKeyReleased(Canvas.KEY_NUM5) || isKeyReleased(Canvas.FIRE))
		{
			if(cursorIndex == 0)
			{
				levelIndex++;
				if(levelIndex > 2)
				{
					levelIndex = 0;
				}
			}
			if(cursorIndex == 1)
			{
				if(soundEnabled == 1)
				{
					soundEnabled = 0;
				} else
				{
					soundEnabled = 1;
				}
			}
			if(cursorIndex == 2)
			{
				setState(STATE_MENU);
			}
		}
		if(isKeyReleased(120))
		{
			setState(STATE_MENU);
		}
	}

	/**
	 * Offers New Game, Load Game and Back. When pauseMenu reports no saved game, Load Game is
	 * drawn in grey and the cursor steps over it. Moving down from row 0 lands on row 2, and
	 * moving up from row 2 lands on row 0.
	 */
	public void updatePlayMenu()
	{
		Font f = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		graphics.setFont(f);
		drawFrame();
		graphics.setColor(0, 0, 0);
		int panelHeight = menuImage.getHeight() / 8;
		panelHeight += 2;
		int titleHeight = titleImage.getHeight();
		panelHeight += titleHeight;
		int relativeBottomPadding = 0;
		int totalInnerHeight = canvas.screenHeight - (menuImage.getHeight() / 8) - relativeBottomPadding;
		totalInnerHeight -= panelHeight;
		int spacingY = totalInnerHeight / 20;
		int centerX = canvas.screenWidth / 2 - f.stringWidth(newGameLabel) / 2;
		int baseY = panelHeight + (totalInnerHeight - 3 * (f.getHeight() + spacingY)) / 2;
		graphics.drawImage(selectIcon, 
			centerX - selectIcon.getWidth(), 
			baseY + cursorIndex * (f.getHeight() + spacingY) - selectIcon.getHeight() / 4, 
			Graphics.TOP | Graphics.LEFT);
		graphics.drawString(newGameLabel, 
			centerX, 
			baseY + 0 * (f.getHeight() + spacingY), 
			Graphics.TOP | Graphics.LEFT);
		if(!pauseMenu.hasSavedGame())
		{
			graphics.setColor(200, 200, 200);
		}
		graphics.drawString(loadGameLabel, 
			centerX, 
			baseY + 1 * (f.getHeight() + spacingY), 
			Graphics.TOP | Graphics.LEFT);
		graphics.setColor(0, 0, 0);
		graphics.drawString(backLabel, 
			centerX, 
			baseY + 2 * (f.getHeight() + spacingY), 
			Graphics.TOP | Graphics.LEFT);
		if(isKeyReleased(Canvas.DOWN) || isKeyReleased(Canvas.KEY_NUM8))
		{
			cursorIndex++;
			if(!pauseMenu.hasSavedGame() && cursorIndex == 1)
			{
				cursorIndex = 2;
			}
			if(cursorIndex > 2)
			{
				cursorIndex = 0;
			}
		}
		if(isKeyReleased(KEY_UP) || isKeyReleased(Canvas.KEY_NUM2))
		{
			cursorIndex--;
			if(!pauseMenu.hasSavedGame() && cursorIndex == 1)
			{
				cursorIndex = 0;
			}
			if(cursorIndex < 0)
			{
				cursorIndex = 2;
			}
		}
		if(isKeyReleased(Canvas.KEY_NUM5) || isKeyReleased(Canvas.FIRE))
		{
			switch(cursorIndex)
			{
				case 0:
					// Clearing the flag makes initGame build a fresh world without loading
					// anything.
					startNewGame = false;
					setState(STATE_GAME);
					break;
				case 2:
					setState(STATE_MENU);
					break;
				// The flag set here makes initGame call pauseMenu.loadGame after the new world is
				// created.
				case 1:
					startNewGame = true;
					setState(STATE_GAME);
					break;
			}
		}
	}

	/**
	 * Splash in two phases. Phase 0 shows one maxies cell and the maxpre image until 2 seconds
	 * pass or a key is released. Then phase 0's images are dropped, splashImage is loaded and
	 * sound 0 starts. In phase 1 the prompt is drawn with a black outline at four diagonal offsets
	 * and a grey level that cycles with the clock, and any key release opens the menu.
	 */
	public void drawSplash()
	{
		graphics.setColor(191, 174, 217);
		graphics.fillRect(0, 0, canvas.screenWidth, canvas.screenHeight);
		if(splashPhase == 0)
		{
			// One cell is half the image width, so subtracting a quarter of the image width
			// centers that cell. Example: an 80-wide image has 40-wide cells, drawn from center -
			// 20.
			drawMaxiesCell(0, 
				canvas.screenWidth / 2 - maxiesImage.getWidth() / 2 / 2, 
				canvas.screenHeight / 8);
			graphics.drawImage(maxPreImage, 
				(canvas.screenWidth - maxPreImage.getWidth()) / 2, 
				(canvas.screenHeight - canvas.screenHeight / 4) - maxPreImage.getHeight(), 
				Graphics.TOP | Graphics.LEFT);
		}
		if(splashPhase == 1)
		{
			graphics.drawImage(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			Font f = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
			graphics.setFont(f);
			graphics.setColor(0, 0, 0);
			int centerX = canvas.screenWidth / 2 - f.stringWidth(pressAnyKeyText) / 2;
			int baseY = (canvas.screenHeight - canvas.screenHeight / 4) - f.getHeight();
			graphics.drawString(pressAnyKeyText, centerX - 1, baseY - 1, Graphics.TOP | Graphics.LEFT);
			graphics.drawString(pressAnyKeyText, centerX - 1, baseY + 1, Graphics.TOP | Graphics.LEFT);
			graphics.drawString(pressAnyKeyText, centerX + 1, baseY - 1, Graphics.TOP | Graphics.LEFT);
			graphics.drawString(pressAnyKeyText, centerX + 1, baseY + 1, Graphics.TOP | Graphics.LEFT);
			graphics.setColor((int)(System.currentTimeMillis() % 255L), 
				(int)(System.currentTimeMillis() % 255L), 
				(int)(System.currentTimeMillis() % 255L));
			graphics.drawString(pressAnyKeyText, centerX, baseY, Graphics.TOP | Graphics.LEFT);
		}
		if(splashPhase == 1 && isKeyReleased(KEY_ANY))
		{
			setState(STATE_MENU);
		} else
		if(splashPhase != 1 && System.currentTimeMillis() - lastFrameTime > 2000L || isKeyReleased(KEY_ANY))
		{
			try
			{
				maxPreImage = null;
				maxiesImage = null;
				System.gc();
				splashImage = Image.createImage(splashPath);
				soundManager.play(0);
			}
			catch(IOException ioe)
			{
				System.out.println("exception:" + ioe);
			}
			splashPhase = 1;
		}
	}

	public void unloadCredits()
	{
		releaseImages();
		creditsImage = null;
	}

	public void unloadEnterName()
	{
		releaseImages();
	}

	/**
	 * Leaves gameWorld in place, so readFinalScore can still read gameWorld.score when setState
	 * enters STATE_GAME_OVER.
	 */
	public void unloadGame()
	{
	}

	public void unloadGameOver()
	{
	}

	public void unloadHelp()
	{
		scrollImage = null;
		helpLines = null;
		releaseImages();
	}

	public void unloadHighScores()
	{
		releaseImages();
	}

	public void unloadMenu()
	{
		releaseImages();
	}

	/**
	 * Saving here stores the options on every exit from the options screen.
	 */
	public void unloadOptions()
	{
		pauseMenu.saveOptions();
		releaseImages();
	}

	public void unloadPlayMenu()
	{
		releaseImages();
	}

	/**
	 * soundManager is created in initSplash and released here, so it exists only during the
	 * splash.
	 */
	public void unloadSplash()
	{
		soundManager.stop(0);
		soundManager = null;
		splashImage = null;
	}
	
	public void gotoGameOver()
	{
		setState(STATE_GAME_OVER);
	}
	
	/**
	 * Resetting lastFrameTime starts the 1.5-second page timer from the first page.
	 */
	public void initCredits()
	{
		clearKeys();
		loadImages();
		try
		{
			creditsImage = Image.createImage(creditsPath);
		}
		catch(Exception e) { }
		cursorIndex = 0;
		creditsPage = 0;
		lastFrameTime = System.currentTimeMillis();
	}

	/**
	 * Copies the stored table, then finds the first row whose score is strictly below the new
	 * score. It shifts the rows below it down one place, dropping the last, and opens a blank
	 * entry there. Example: 900, 700, 500, 300, 100 with score 600 picks row 2 and gives 900, 700,
	 * 600, 500, 300.
	 */
	public void initEnterName()
	{
		clearKeys();
		loadImages();
		try
		{
			HiScores tempScores = new HiScores();
			tempScores.loadScores();
			for(int i = 0; i < tempScores.scores.length; i++)
			{
				names[i] = tempScores.names[i];
				scores[i] = tempScores.scores[i];
			}
		}
		catch(Exception e) { }
		int i;
		for(i = 0; i < 5; i++)
		{
			if(score <= scores[i])
			{
				continue;
			}
			for(int j = 4; j > i; j--)
			{
				names[j] = names[j - 1];
				scores[j] = scores[j - 1];
			}
	
			nameSlot = i;
			letterIndex = 0;
			// Eight spaces, one for each editable letter slot.
			names[i] = "        ";
			scores[i] = score;
			break;
		}
		if(i == 5)
		{
			setState(STATE_MENU);
		}
	}

	/**
	 * Builds a new SnowGame bound to this screen and clears both pause flags. When Load Game set
	 * startNewGame, pauseMenu.loadGame runs only after gameWorld exists, since readState and
	 * writeState here forward to gameWorld. The flag is cleared so the next game starts fresh.
	 */
	public void initGame()
	{
		clearKeys();
		System.gc();
		gameWorld = new SnowGame();
		gameWorld.initialize(this);
		paused = false;
		pauseRequested = false;
		if(startNewGame)
		{
			startNewGame = false;
			pauseMenu.loadGame();
		}
		System.gc();
	}

	public void readFinalScore()
	{
		score = gameWorld.score;
	}

	/**
	 * Reads Help.txt twice, one byte at a time. The first pass counts '\n' bytes to size
	 * helpLines, and the second builds each line and stores it at every '\n'. Text after the last
	 * line feed has no slot and is not stored. Bytes become text through String(byte[]) with the
	 * platform default encoding.
	 */
	public void initHelp()
	{
		clearKeys();
		loadImages();
		cursorIndex = 0;
		try
		{
			scrollImage = Image.createImage(scrollPath);
		}
		catch(Exception e) { }
		String s = "";
		String s1 = "";
		try
		{
			InputStream input = getClass().getResourceAsStream("/LordaNix/gfx/Help.txt");
			int totalChars = 0;
			byte data[] = new byte[1];
			while(input.read(data) != -1) 
			{
				if(data[0] == '\n')
				{
					totalChars++;
				}
			}
			input.close();
			input = null;
			helpLines = new String[totalChars];
			input = getClass().getResourceAsStream("/LordaNix/gfx/Help.txt");
			for(int i = 0; input.read(data) != -1;)
			{
				String t = new String(data);
				boolean isNewLine = t.endsWith(String.valueOf('\n'));
				if(!isNewLine)
				{
					s1 = s1.concat(t);
				} else
				{
					// drop the trailing character before the line feed
					String d = s1.substring(0, s1.length() - 1);
					helpLines[i++] = d;
					s1 = "";
				}
			}
			input.close();
			input = null;
			data = null;
			s = null;
			s1 = null;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Fills highScores, which drawHighScores reads on every frame.
	 */
	public void initHighScores()
	{
		loadImages();
		highScores = new HiScores();
		highScores.loadScores();
	}

	public void initMenu()
	{
		clearKeys();
		loadImages();
		cursorIndex = 0;
	}

	public void initOptions()
	{
		clearKeys();
		loadImages();
		cursorIndex = 0;
	}

	public void initPlayMenu()
	{
		clearKeys();
		loadImages();
		cursorIndex = 0;
	}

	/**
	 * Starts the 2-second phase-0 timer that drawSplash checks, and creates the sound manager it
	 * plays from.
	 */
	public void initSplash()
	{
		clearKeys();
		splashPhase = 0;
		try
		{
			maxPreImage = Image.createImage(maxPrePath);
			maxiesImage = Image.createImage(maxiesPath);
		}
		catch(IOException ioe)
		{
			System.out.println("exception: " + ioe);
		}
		lastFrameTime = System.currentTimeMillis();
		soundManager = new SoundManager();
	}

	/**
	 * Must run before the first paint. It sets up the state flags so the first setState has
	 * nothing to unload, creates the pause menu used by the play menu, the options screen and
	 * pausing, and loads stored options before the splash opens.
	 */
	public void start()
	{
		currentState = STATE_NONE;
		stateExiting = false;
		stateChanging = false;
		menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		pauseMenu = new PauseMenu(this);
		pauseMenu.setStoreName(gameName);
		pauseMenu.loadOptions();
		gotoSplash();
	}

	/**
	 * True when the entry for mask is held (1). KEY_ANY checks all 128 entries by calling this
	 * method with each index. Any other mask must be 0..127.
	 */
	public boolean isKeyPressed(int mask)
	{
		if(mask == KEY_ANY)
		{
			for(int i = 0; i < 128; i++)
			{
				if(isKeyPressed(i))
				{
					return true;
				}
			}
			return false;
		}
		if(keyStates[mask] == 1)
		{
			return true;
		}
		return false;
	}

	/**
	 * Same as isKeyPressed, but for entries marked released (-1), which last only until
	 * resetKeyStates at the end of the frame.
	 */
	public boolean isKeyReleased(int mask)
	{
		if(mask == KEY_ANY)
		{
			for(int i = 0; i < 128; i++)
			{
				if(isKeyReleased(i))
				{
					return true;
				}
			}
			return false;
		}
		if(keyStates[mask] == -1)
		{
			return true;
		}
		return false;
	}

	/**
	 * Forwards to gameWorld, so this needs initGame to have run.
	 */
	public void readState(DataInputStream in)
	{
		gameWorld.readState(in);
	}

	/**
	 * Reloads the four shared images on each screen entry. An exception stops the sequence and is
	 * ignored, so a failure skips the images after it, which keep their previous values.
	 */
	public void loadImages()
	{
		try
		{
			maxiesImage = Image.createImage(maxiesPath);
			menuImage = Image.createImage(menuPath);
			titleImage = Image.createImage(titlePath);
			selectIcon = Image.createImage(selectIconPath);
		}
		catch(Exception e) { }
	}

	/**
	 * maxiesImage is a 2x2 grid: cell 0 is top-left, 1 top-right, 2 bottom-left and 3
	 * bottom-right. The clip is one cell in size, and the image is shifted left and/or up by one
	 * cell. Example: an 80x60 image, cell 3 at (100,10) clips (100,10,40,30) and draws the image
	 * at (60,-20).
	 */
	public void drawMaxiesCell(int cell, int x, int y)
	{
		int w2 = maxiesImage.getWidth() / 2;
		int h2 = maxiesImage.getHeight() / 2;
		graphics.setClip(x, y, w2, h2);
		int imageX = x;
		int imageY = y;
		if(cell == 1 || cell == 3)
		{
			imageX = x - w2;
		}
		if(cell == 2 || cell == 3)
		{
			imageY = y - h2;
		}
		graphics.drawImage(maxiesImage, imageX, imageY, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
	}

	/**
	 * Draws the frame shared by the menu-type screens. It fills the screen white, draws the header
	 * frame chosen by currentState, puts the title just below it, draws menuImage again as a
	 * bottom panel and places one maxies cell at the top right. It restores the full-screen clip
	 * afterwards.
	 */
	public void drawFrame()
	{
		graphics.setColor(255, 255, 255);
		graphics.fillRect(0, 0, canvas.screenWidth, canvas.screenHeight);
		int menuFrame = 0;
		int maxiesCell = 0;
		// States with no case here, such as the splash and the game, keep header frame 0 and
		// maxies cell 0.
		switch(currentState)
		{
			case STATE_PLAY_MENU:
				menuFrame = 2;
				maxiesCell = 3;
				break;
			case STATE_MENU:
				menuFrame = 2;
				maxiesCell = 3;
				break;
			case STATE_HELP:
				menuFrame = 1;
				maxiesCell = 1;
				break;
			case STATE_ENTER_NAME:
				menuFrame = 5;
				maxiesCell = 2;
				break;
			case STATE_HIGH_SCORES:
				menuFrame = 3;
				maxiesCell = 2;
				break;
			case STATE_OPTIONS:
				menuFrame = 4;
				maxiesCell = 1;
				break;
			case STATE_CREDITS:
				menuFrame = 6;
				maxiesCell = 2;
				break;
		}
		// menuImage is a vertical strip of 8 frames, each h pixels high. Clipping to one frame and
		// shifting the image up by menuFrame*h shows frame menuFrame. Example: h of 20 and menuFrame
		// of 2 draws at y -38, showing the third frame.
		int h = menuImage.getHeight() / 8;
		graphics.setClip(2, 2, menuImage.getWidth(), h);
		graphics.drawImage(menuImage, 2, 2 - menuFrame * h, Graphics.TOP | Graphics.LEFT);
		// The title starts 4 px above the bottom of the header frame, at y = h - 2.
		int y = 2 + h - 4;
		graphics.setClip(4, y, menuImage.getWidth(), h);
		graphics.drawImage(titleImage, 4, y, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(canvas.screenWidth / 2 - menuImage.getWidth() / 2, 
			canvas.screenHeight - PANEL_HEIGHT - 2, 
			canvas.screenHeight, 
			PANEL_HEIGHT);
		graphics.drawImage(menuImage, 
			canvas.screenWidth / 2 - menuImage.getWidth() / 2, 
			canvas.screenHeight - h, 
			Graphics.TOP | Graphics.LEFT);
		drawMaxiesCell(maxiesCell, canvas.screenWidth - maxiesImage.getWidth() / 2 - 1, 1);
		graphics.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
	}

	public void writeState(DataOutputStream out)
	{
		gameWorld.writeState(out);
	}

	/**
	 * The code indexes keyStates directly, so it must be 0..127.
	 */
	public void setKeyPressed(int mask)
	{
		keyStates[mask] = 1;
	}

	/**
	 * Overwrites a held 1 with -1, so the key reads as released for one frame and then as idle.
	 */
	public void setKeyReleased(int mask)
	{
		keyStates[mask] = -1;
	}

	/**
	 * Stores the Graphics so every screen method draws with it. It clears stateChanging so this
	 * frame may switch screens once, runs the current screen, and ends the frame with
	 * resetKeyStates. It always returns true.
	 */
	public boolean paint(Graphics graphics)
	{
		this.graphics = graphics;
		stateChanging = false;
		switch(currentState)
		{
			case STATE_SPLASH:
				drawSplash();
				break;
			case STATE_MENU:
				updateMainMenu();
				break;
			case STATE_OPTIONS:
				updateOptionsMenu();
				break;
			case STATE_PLAY_MENU:
				updatePlayMenu();
				break;
			case STATE_GAME:
				updateGame();
				break;
			case STATE_HELP:
				drawHelpScreen();
				break;
			case STATE_ENTER_NAME:
				drawHighScoreEntry();
				break;
			case STATE_GAME_OVER:
				checkHighScore();
				break;
			case STATE_HIGH_SCORES:
				drawHighScores();
				break;
			case STATE_CREDITS:
				drawCredits();
				break;
			default:
				break;
		}
		resetKeyStates();
		return true;
	}
}
