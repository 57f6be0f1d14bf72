/*
 * Runs a vertically scrolling downhill game on a MIDP Graphics canvas. paint is called once per
 * frame and dispatches on gameState: the scrolling intro story (0, 1), play (2), the game-over
 * picture (7, 8) and the bonus tally (9, 10). During play it updates Santa, pickups, the powerup,
 * the eskimo and the enemies, moves the layer viewport down by scrollSpeed, counts down every
 * sprite's deadline, then paints the layers, popup effects and HUD. Terrain comes from long grids
 * filled once by generateLevel, and updateMapRows copies a two-screen window of them into the tile
 * maps each time the viewport has scrolled past a screen height. Nearly all state lives in static
 * fields shared by these methods, so initialize must run before paint, input methods change that
 * state between frames, and writeState and readState serialize it in one fixed order.
 */
package LordaNix;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This class does all the fundamental game operations of the snow game.
 * 
 */
public class SnowGame {

	/**
	 * Santa's states. hop: short hop, falling: crash, flying: in the air,
	 * ball: snowball trick, drop: present trick, bomb: bomb trick, dead:
	 * waiting after a crash, idle: steering
	 */
	private final static int hop = 0, falling = 1, flying = 2, ball = 3,
			drop = 4, bomb = 5, dead = 6, idle = 999;

	/*
	 * array specifying the Santa frames of each state.
	 */
	private static int spriteFrames[][] = { { 14, 15 }, { 10, 11, 12, 13 },
			{ 14, 15, 15, 15, 15, 15 },
			{ 16, 17, 18, 19, 20, 19, 18, 17, 16 },
			{ 21, 22, 23, 24, 23, 22, 21 }, { 25, 26, 27, 26, 25 } };

	/**
	 * Array indicating the 'idle' sequence of frames for each of Santa's
	 * steer levels
	 */
	private static int[][] idleFrames = { { 4, 9 }, { 3, 8 }, { 2, 7 },
			{ 1, 6 }, { 0, 5 } };

	/**
	 * Position within Santa's per-state frame row. updateSanta steps it once every second frame,
	 * so the six-entry flying row keeps Santa airborne for twelve frames. Every trick start, hop
	 * end and crash recovery sets it back to 0.
	 */
	private static int animIndex; //index of current frame in the above sequence
	/**
	 * Position within idleFrames[steerLevel]. Every row has two entries, so it alternates 0 and 1
	 * and stays a valid index when steerLevel changes without a reset.
	 */
	private static int idleIndex;

	/**
	 * Its order decides stacking. initialize appends every layer, and the pickup, powerup and yeti
	 * code later re-inserts sprites at fixed indexes.
	 */
	private static LayerManager spriteLayer; //controls the adding and removal of the layers in the game
	/**
	 * idle is 999, so it can never index the per-state frame table; updateSanta uses idleFrames
	 * for it instead. dead (6) has no row there either and never looks one up.
	 */
	private static int santaState; //Santa's current state (flying etc)

	/**
	 * Kept between minScrollSpeed and minScrollSpeed + 3, that is 4 to 7 pixels per play frame, by
	 * accelerate and decelerate. readState can restore any saved value.
	 */
	private static int scrollSpeed; // current scroll speed
	private static int minScrollSpeed = 4;
	private static Random random; //random number generator
	/**
	 * Also the y of the layer viewport. paint resets it to 0 once it exceeds the screen height.
	 */
	int worldOffset = 0; //how much the world has been scrolled downwards
	private static TiledSprite santaSprite;
	/**
	 * Written by writeState as a 16-bit short, so it round-trips only up to 32767.
	 */
	static public int score;
	/**
	 * Counts every paint call in every state. Animations act on frameCount % n, and updateSanta
	 * uses frameCount % 6 to pick a trail slot.
	 */
	private static int frameCount;
	private static int gameState; //current game state
	/**
	 * Raised by one each time the bonus screen is left.
	 */
	private static int level;
	/**
	 * First grid row that updateMapRows copies next. Each call advances it by visibleRows / 2 + 1,
	 * and it wraps to 0 near the end of the grids.
	 */
	private int mapOffset;
	/**
	 * Runs from 0 (hard left, -4 px per frame) to 4 (hard right, +4 px); 2 goes straight. It also
	 * indexes idleFrames.
	 */
	private static int steerLevel;
	/**
	 * Lowered after each crash and capped at 9 by the extra-life powerup. The game ends only when
	 * it drops below 0, so the starting 3 allow four crashes.
	 */
	private static int lives;

	/**
	 * Source of the canvas sizes, levelIndex and gotoGameOver; set by initialize.
	 */
	private GameScreen game;

	/**
	 * Sheet for popup effect types 0 to 8, drawn through a small clip.
	 */
	private static Image pointsImage;
	/**
	 * Strip for popup effect types 9 to 14, one 17-pixel row per type.
	 */
	private static Image textImage;

	private static Image digitImage; // for the HUD
	private static Image panelImage; // for HUD
	private static Image overlayImage;
	/**
	 * Santa frames are 64 by 80 pixels; these sizes also derive his hit box.
	 */
	private static int santaWidth = 64;
	private static int santaHeight = 80;

	// popup effects
	private static int[] effectTypes;
	/**
	 * Four-slot ring of popup effects. effectTypes, effectActive, effectX, effectY and
	 * effectFrames share one index, and a slot is live while its effectActive entry is true.
	 */
	private static boolean[] effectActive;
	/**
	 * Next slot queueEffect writes. It wraps to 0 after the last slot, so a fifth effect
	 * overwrites the oldest slot even if that one is still showing.
	 */
	private static int effectHead; // used to circulate through above arrays

	/**
	 * Frames a slot has been shown; drawEffects frees the slot when this reaches 12.
	 */
	private int effectFrames[];
	private static int effectX[];
	/**
	 * Starts at screenWidth / 8 plus half of Santa's height (22 + 40 = 62 on a 176-wide screen)
	 * and rises 5 pixels per drawn frame. drawEffects returns it to that height when the slot is
	 * freed.
	 */
	private static int effectY[];

	/**
	 * Intro text, one entry per drawn line. State 0 sets it and advanceState drops it.
	 */
	private String[] storyLines;
	/**
	 * Top y of the first story line. It starts at the screen height and drops 4 pixels each intro
	 * frame.
	 */
	private static int storyY;

	/**
	 * Frames spent blinking; blinking stops once this passes 40, that is after 41 frames.
	 */
	private static int blinkCounter;
	/**
	 * While true, Santa flickers and the obstacle, edge and enemy checks in updateSanta are
	 * skipped.
	 */
	private static boolean blinking;

	/**
	 * Set by the jump powerup. The next startHop turns into a full flight instead of a short hop
	 * and clears it.
	 */
	private static boolean pendingJump;

	/**
	 * Whole level as tile numbers indexed [column][row], rowCount rows deep. Obstacle tiles make
	 * Santa crash.
	 */
	private static int[][] obstacleGrid;
	/**
	 * Same shape as obstacleGrid; touching these tiles launches Santa into flight.
	 */
	private static int[][] groundGrid;
	/**
	 * Only two columns wide; holds the edge tiles that updateMapRows copies into topMap.
	 */
	private static int[][] topGrid;
	/**
	 * Seventy screens of rows, computed in initialize. For a 208-pixel-high screen with 16-pixel
	 * tiles that is 70 * 13 = 910.
	 */
	private static int rowCount;

	private int spawnRate = 5;

	private final int spawnGap = 5;

	private int sledHeight = 42;
	private int bannerHeight = 42;
	/**
	 * Twice the tile rows that fit on screen. The tile maps span two screens, so the viewport can
	 * scroll one screen height before they need refilling.
	 */
	private int visibleRows;
	/**
	 * One column more than fits across the screen, so a width not divisible by 16 is still
	 * covered; 176 / 16 + 1 = 12.
	 */
	private int visibleColumns;

	/**
	 * Pixel size of each square tile; converts between pixel positions and grid rows and columns.
	 */
	private int tileSize = 16;

	/**
	 * Time of the last one-point score tick in play. It is 0 until the first tick, so the first
	 * scrolling frame already scores.
	 */
	private static long lastTickTime;

	private static int penguinWidth = 24;
	private static int penguinHeight = 24;
	/**
	 * Penguin directions, used as penguinFrames rows and to pick a step of +4, -4 or 0 pixels.
	 * dirNone is set after the penguin hits Santa and plays its single still frame.
	 */
	private static int dirNone = 2;
	private static int dirRight = 1;
	private static int dirLeft = 0;
	private static int[][] penguinFrames = { { 0, 1, 2 }, { 4, 5, 6 }, { 3 } };

	/**
	 * Current penguin direction: dirLeft, dirRight or dirNone.
	 */
	private static int penguinSide;
	/**
	 * Remaining scroll distance before the penguin is hidden. paint lowers it by scrollSpeed each
	 * play frame, and updateEnemies hides the penguin once it is negative.
	 */
	private static int penguinDeadline;
	private static TiledSprite penguinSprite;

	private int yetiWidth = 48;
	private int yetiHeight = 48;
	/**
	 * Indexes yetiFrames. yetiStillA and yetiStillB freeze the yeti after it hits Santa; which one
	 * depends on whether it was walking left.
	 */
	private static int yetiDir;
	private static int yetiLeft = 0;
	private static int yetiRight = 1;
	private static int yetiStillA = 2;
	private static int yetiStillB = 3;
	/**
	 * Walking rows have four frames and the still rows one frame each.
	 */
	private static int[][] yetiFrames = { { 0, 1, 2, 3 }, { 6, 7, 8, 9 },
			{ 5 }, { 10 } };

	private static TiledSprite yetiSprite;
	/**
	 * Scroll distance left before the yeti is hidden; as soon as it is hidden, updateEnemies
	 * places a new one.
	 */
	private static int yetiDeadline;

	private int grinchWidth = 32;
	private int grinchHeight = 48;
	/**
	 * Phases 0 and 1 are the right-edge grinch idling and throwing leftwards; 2 and 3 are the
	 * left-edge grinch idling and throwing rightwards. It also indexes grinchFrames.
	 */
	private static int grinchPhase;
	/**
	 * Each throwing row is four entries long, and a throw starts when the animation reaches its
	 * last entry.
	 */
	private static int[][] grinchFrames = { { 0, 1 }, { 2, 3, 4, 2 },
			{ 5, 6 }, { 7, 8, 9, 7 } };
	private static TiledSprite grinchSprite;
	private static int grinchDeadline;
	/**
	 * True while a projectile is in flight; the throwing animation holds still meanwhile.
	 */
	private static boolean grinchFiring;

	/**
	 * One projectile shared by every grinch. It is repositioned at each grinch spawn and after
	 * each throw leaves the screen.
	 */
	private static TiledSprite projectileSprite;
	private int projectileWidth = 24;
	private int projectileHeight = 16;

	/**
	 * Counts updateSanta steps in the dead state. A life is taken after 31 of them; since they run
	 * every second frame, that is about 62 frames.
	 */
	private static int fallTimer;

	private int eskimoWidth = 16;
	private int eskimoHeight = 40;

	private static TiledSprite eskimoSprite;

	private static int eskimoDeadline; //how far till eskimo should be removed

	/**
	 * 0 places the eskimo at the left edge and 1 at the right; it also indexes eskimoFrames.
	 */
	private int eskimoSide;

	private static int[][] eskimoFrames = { { 3, 4, 5 }, { 0, 1, 2 } };

	/**
	 * All three use tile_sheet.png with 16-pixel cells. groundMap tiles trigger a jump and
	 * obstacleMap tiles a crash. topMap has three columns, two of them filled with edge tiles that
	 * also cause a crash.
	 */
	private static TileMap groundMap, obstacleMap, topMap;

	private static Image powerupImage;
	private static Image pickupImage;

	/**
	 * Pool of pickupCount sprites reused in place. pickupActive marks which are in play and
	 * pickupDeadlines hold each one's expiry.
	 */
	private static TiledSprite[] pickupSprites;
	private int[] pickupDeadlines;
	private static int pickupCount = 3;
	/**
	 * Only one powerup exists at a time; a new one spawns only while this is false.
	 */
	private static boolean powerupActive;
	/**
	 * updatePowerup hides the powerup once this goes negative.
	 */
	private static int powerupDeadline;
	private static TiledSprite powerupSprite;
	/**
	 * 0 extra life, 1 queued jump, 2 and 3 score, 4 presents. Chosen from 0 to 4 at spawn, it also
	 * indexes powerupFrames.
	 */
	private static int powerupType;
	/**
	 * x where the six-digit score starts on the HUD.
	 */
	private int scoreX = 48;

	/**
	 * One frame pair per pickup value 0 to 9; updatePickups flips between the two every second
	 * frame.
	 */
	private static int[][] pickupFrames = { { 0, 1 }, { 2, 3 }, { 4, 5 },
			{ 6, 7 }, { 8, 9 }, { 10, 11 }, { 12, 13 }, { 14, 15 },
			{ 16, 17 }, { 18, 19 } };

	/**
	 * One frame pair per powerup type, animated the same way as the pickups.
	 */
	private static int[][] powerupFrames = { { 0, 1 }, { 2, 3 }, { 4, 5 },
			{ 6, 7 }, { 8, 9 } };
	private static int powerupWidth = 24;
	private static int powerupHeight = 32;

	/**
	 * Each value is 0 to 9, chosen at random. It picks the frame pair and, on collection, the
	 * bonusCounts slot. Values 0 and 1 go to slots 0 and 1, values 6 to 9 go to slots 2 to 5, and
	 * values 2 to 5 are not tallied.
	 */
	private int[] pickupValues; //values of pickups
	private boolean[] pickupActive; //if a pickup is active
	/**
	 * Raised for each pickup spawned, lowered when that spawn is blocked, and reset when the bonus
	 * screen ends.
	 */
	private int activePickups; //total active pickups
	/**
	 * Shown on the HUD. Each collected pickup adds one and the presents powerup adds three; it is
	 * reset when the bonus screen ends.
	 */
	private static int presentCount;

	/**
	 * Frames since the bonus tally last revealed a row; a new row comes once this passes 10.
	 */
	private static int bonusTimer;
	/**
	 * Number of tally rows shown, from 0 to 6; advanceState leaves the bonus screen only at 6.
	 */
	private static int bonusStage;
	/**
	 * Set once Santa reaches the bonus tiles. It blocks obstacle crashes until the bonus screen
	 * starts.
	 */
	private boolean bonusActive;
	/**
	 * Value of elapsedTicks when the bonus tiles were reached; the bonus screen begins 30 pixels
	 * of scrolling later.
	 */
	private int bonusStartTick;
	private static int[] bonusCounts; //int array to keep track of captured pickups on bonus screen
	/**
	 * Total pixels scrolled in play. Unlike worldOffset, the wrap in paint never resets it.
	 */
	private int elapsedTicks;
	private static String bannerText;
	private static Image gameOverImage;
	private long gameOverStart; //time when game over occurred

	/**
	 * Six trail marks. updateSanta moves one per frame in rotation, so each mark stays put for six
	 * frames.
	 */
	private static TiledSprite[] trailSprites;

	/**
	 * Set at the start of each paint. Every draw helper uses it, so they may only run from within
	 * paint.
	 */
	private static Graphics canvasGraphics;
	/**
	 * play(1) sounds on collecting, play(2) when a crash animation ends, and play(3) on starting a
	 * trick.
	 */
	SoundManager audio;

	/**
	 * Set when updateSanta briefly shows a blinking Santa; the same call hides him again and
	 * resumes blinking.
	 */
	private boolean pendingReset;
	private int savedCounter;

	/**
	 * All setup is in initialize, which must be called before any other method.
	 */
	public SnowGame() {
	}

	//queues a popup effect of the given type at x
	private void queueEffect(int type, int x) {
		// The slot's y is not set here. It still holds the start height from initialize or from
		// drawEffects freeing the slot. effectFrames is not cleared either, so an overwritten live
		// slot keeps its current height and remaining frames.
		effectTypes[effectHead] = type;
		effectX[effectHead] = x;
		effectActive[effectHead] = true;
		effectHead++;
		if (effectHead == effectTypes.length) {
			effectHead = 0;
		}
	}

	// advances the intro, game over and bonus screens
	public void advanceState() {
		// States 0 and 1 skip the intro, 8 calls gotoGameOver at once, and 9 or 10 hurry the bonus
		// tally. Any other state ignores the call.
		switch (gameState) {
		case 0:
		case 1:

			//leave the intro and start playing
			gameState = 2;
			storyLines = null;
			overlayImage = null;
			System.gc();
			break;
		case 8:
			//proceed to next screen
			game.gotoGameOver();
			break;
		case 9: //speed up bonus screen
		case 10:
			// Adding 20 puts bonusTimer past 10, so the next drawBonusScreen reveals a row at once
			// instead of waiting up to 11 frames.
			bonusTimer += 20;

			// A press leaves only once all six rows are shown. The banner, counters and tallies
			// are cleared, level goes up by one, and play resumes where it stopped.
			if (bonusStage == 6) {
				bonusStage = 0;
				bonusTimer = 0;
				//reset the bonus screen and the counters
				bannerText = null;
				activePickups = 0;
				presentCount = 0;
				level++;
				gameState = 2; //back to playing
				overlayImage = null;
				for (int i = 0; i < bonusCounts.length; i++)
					bonusCounts[i] = 0;
				System.gc();
			}
			break;
		}
	}

	// increases the scroll speed
	public void accelerate() {
		if (gameState == 2) {
			// Caps the speed at minScrollSpeed + 3, so repeated calls from 4 give 5, 6, 7 and then
			// stop.
			if (scrollSpeed < minScrollSpeed + 3) {
				scrollSpeed++; //increase scroll speed
			}
		}
	}

	/**
	 * Tiles the overlay, reveals one tally row every 11 frames and adds that row's points to
	 * score, redraws every revealed row, then draws the HUD over it.
	 */
	private void drawBonusScreen() {
		int dx = 0;
		// Fills the width with overlay tiles but covers a fixed 220 pixels of height.
		while (dx <= game.canvas.screenWidth) { //tile the background
			for (int dy = 0; dy <= 220; dy += overlayImage.getHeight()) { //draw background tiles
				canvasGraphics.drawImage(overlayImage, dx, dy,
						Graphics.TOP | Graphics.LEFT);
			}
			dx += overlayImage.getWidth();
		}

		//draw the contents of the bonus screen (i.e. items collected
		//and their scores on a column/row format
		int column1 = game.canvas.screenWidth / 9; // x start - pickup column
		int row1 = game.canvas.screenHeight / 10; //y start - pickup column
		bonusTimer++;
		// Points are added here, as each row is revealed, so skipping ahead with advanceState
		// still adds every row.
		if (bonusTimer > 10) { //update totals and scores at a steady pace
			// Points per item by slot: 5 for slots 0 and 3, 10 for slots 2 and 4, 15 for slots 1
			// and 5; four items in slot 1 add 60. At stage 6 no branch matches, so bonusCounts is
			// never read past its last slot.
			if (bonusStage == 0 || bonusStage == 3) {
				score += 5 * bonusCounts[bonusStage];
			} else if (bonusStage == 2 || bonusStage == 4) {
				score += 10 * bonusCounts[bonusStage];
			} else if (bonusStage == 1 || bonusStage == 5) {
				score += 15 * bonusCounts[bonusStage];
			}
			bonusStage++;
			// Holds the stage at 6 once every row is out, so the loop below never draws a seventh
			// row.
			if (bonusStage == 7)
				bonusStage = 6;
			bonusTimer = 0;
		}
		for (int z = 0; z < bonusStage; z++) {
			// The pickup sheet is four cells wide and five high. The clip shows one cell and the
			// image is shifted so the wanted cell lands inside it: two columns over for odd rows,
			// and stripRow rows down. For z = 3, stripRow is 3 / 2 + 2 = 3, so column 2, row 3
			// shows.
			canvasGraphics.setClip(column1, row1 + z * 29 - 5, pickupImage
					.getWidth() / 4, pickupImage.getHeight() / 5);
			int stripRow = 0;
			if (z > 1) {
				stripRow = z / 2 + 2;
			}
			canvasGraphics.drawImage(pickupImage, column1 - z % 2
					* pickupImage.getWidth() / 2, row1 + z * 29 - 5
					- stripRow * (pickupImage.getHeight() / 5),
					Graphics.TOP | Graphics.LEFT);

			// Draws cell 10 of the twelve-cell digit strip between the picture and the count; the
			// extra 3 pixels move the strip further left inside the clip.
			canvasGraphics.setClip(column1 + 25, row1 + z * 29,
					digitImage.getWidth() / 12, digitImage.getHeight());
			canvasGraphics.drawImage(digitImage, column1 + 25 - 10
					* (digitImage.getWidth() / 12) - 3, row1 + z * 29,
					Graphics.TOP | Graphics.LEFT);
			// Count padded to two digits, then cell 11 of the strip, then the row's points padded
			// to three digits.
			drawNumber(bonusCounts[z], 2, column1 + 45, row1 + z * 29);

			canvasGraphics.setClip(column1 + 25 + 52, row1 + z * 29,
					digitImage.getWidth() / 12, digitImage.getHeight());
			canvasGraphics.drawImage(digitImage, column1 + 25 + 52 - 11
					* (digitImage.getWidth() / 12) - 3, row1 + z * 29,
					Graphics.TOP | Graphics.LEFT);
			// Same points rule as the tally above, recomputed for display.
			int bonusScore = 0;
			if (z == 0 || z == 3) {
				bonusScore += 5 * bonusCounts[z];
			} else if (z == 2 || z == 4) {
				bonusScore += 10 * bonusCounts[z];
			} else if (z == 1 || z == 5) {
				bonusScore += 15 * bonusCounts[z];
			}
			drawNumber(bonusScore, 3, column1 + 95, row1 + z * 29);
		}
		drawHud();
	}

	//draw custom hud and Santa's score, presents and lives on it.
	private void drawHud() {
		// Earlier drawing leaves a narrow clip, so the full screen is restored before the panel
		// goes down.
		canvasGraphics.setClip(0, 0, game.canvas.screenWidth,
				game.canvas.screenHeight);

		//draw our HUD

		canvasGraphics.drawImage(panelImage, 0, game.canvas.screenHeight,
				Graphics.BOTTOM | Graphics.LEFT);

		// Presents and lives are drawn unpadded; the score is padded to six digits starting at
		// scoreX.
		drawNumber(presentCount, 0, digitImage.getWidth() / 12 - 4,
				game.canvas.screenHeight - digitImage.getHeight() - 5);
		drawNumber(lives, 0, game.canvas.screenWidth - 2
				* digitImage.getWidth() / 12 + 7, game.canvas.screenHeight
				- digitImage.getHeight() - 5);
		drawNumber(score, 6, scoreX, game.canvas.screenHeight
				- digitImage.getHeight() - 4);

	}

	// draw the scrolling intro story
	private void drawIntroStory() {
		// Uses a fixed 176 by 208 area whatever the canvas size, with the overlay tiled 300 pixels
		// each way.
		canvasGraphics.setClip(0, 0, 176, 208);

		//draw the multiple tiles which go to make up the background
		for (int dx = 0; dx <= 300; dx += overlayImage.getWidth()) {
			for (int dy = 0; dy <= 300; dy += overlayImage.getHeight()) {
				canvasGraphics.drawImage(overlayImage, dx, dy,
						Graphics.TOP | Graphics.LEFT);
			}
		}

		//display outlined text, moving from the bottom upwards
		int yMidSpacing = (canvasGraphics.getFont().getHeight() / 4);
		// Line pitch is the font height plus a quarter of it. The story ends once the whole block
		// has scrolled above the top. With a 16-pixel font the pitch is 20 and ten lines need 200
		// pixels, so storyY falling from 208 by 4 per frame passes -200 after 102 frames.
		storyY -= 4;
		if (storyY <= -storyLines.length
				* (yMidSpacing + canvasGraphics.getFont().getHeight())) {
			gameState = 2;
		}
		// Each line is drawn four times in black, one pixel left, right, up and down, then once in
		// white on top, giving the white text a black outline.
		for (int y = 0; y < storyLines.length; y++) {
			canvasGraphics.setColor(0, 0, 0);
			canvasGraphics.drawString(storyLines[y], -1 + (game.canvas.screenWidth - canvasGraphics
					.getFont().stringWidth(storyLines[y])) / 2, storyY + y
					* (yMidSpacing + canvasGraphics.getFont().getHeight()),
					Graphics.TOP | Graphics.LEFT);
			canvasGraphics.drawString(storyLines[y], 1 + (game.canvas.screenWidth - canvasGraphics
					.getFont().stringWidth(storyLines[y])) / 2, storyY + y
					* (yMidSpacing + canvasGraphics.getFont().getHeight()),
					Graphics.TOP | Graphics.LEFT);
			canvasGraphics.drawString(storyLines[y], (game.canvas.screenWidth - canvasGraphics
					.getFont().stringWidth(storyLines[y])) / 2, -1 + storyY
					+ y
					* (yMidSpacing + canvasGraphics.getFont().getHeight()),
					Graphics.TOP | Graphics.LEFT);
			canvasGraphics.drawString(storyLines[y], (game.canvas.screenWidth - canvasGraphics
					.getFont().stringWidth(storyLines[y])) / 2, 1 + storyY
					+ y
					* (yMidSpacing + canvasGraphics.getFont().getHeight()),
					Graphics.TOP | Graphics.LEFT);

			canvasGraphics.setColor(255, 255, 255);
			canvasGraphics.drawString(storyLines[y], (game.canvas.screenWidth - canvasGraphics
					.getFont().stringWidth(storyLines[y])) / 2, storyY + y
					* (yMidSpacing + canvasGraphics.getFont().getHeight()),
					Graphics.TOP | Graphics.LEFT);

		}
	}

	//draws a number from the digit strip, padded with zeros to minDigits
	private void drawNumber(int number, int minDigits, int x, int y) {

		// Digits go into a fixed slot array. With minDigits 0 the number is drawn as it is;
		// otherwise it gets leading zeros, so 7 with minDigits 3 becomes 0, 0, 7. Input must be
		// non-negative and, when minDigits is set, no longer than minDigits digits.
		String s = String.valueOf(number);

		int length = s.length();
		int digits[] = new int[length];
		int index = length;
		int offset = 0;
		if (minDigits != 0) {
			digits = new int[minDigits];
			index = minDigits;
			for (int z = 0; z < minDigits - length; z++) {
				digits[z] = 0;
				offset++;
			}
		}
		for (int i = 0; i < length; i++) {
			digits[offset++] = Character.digit(s.charAt(i), 10);
		}

		for (int i = 0; i < index; i++) {
			// Each digit clips to one cell of the twelve-cell strip and shifts the strip left by
			// the digit times the cell width, so only that digit shows.
			canvasGraphics.setClip(x + i * (digitImage.getWidth() / 12), y,
					digitImage.getWidth() / 12, digitImage.getHeight());
			canvasGraphics.drawImage(digitImage, x + i
					* (digitImage.getWidth() / 12)
					- digits[i] * digitImage.getWidth() / 12, y,
					Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Refills the tile maps with a two-screen window of the grids starting at mapOffset, then
	 * advances mapOffset for the next wrap.
	 */
	private void updateMapRows() {
		int q = mapOffset;

		int r = 0;

		// When too few rows remain for a full window, the level starts over at row 0. With 26
		// visible rows and 910 grid rows, an offset of 896 wraps because 896 + 26 >= 910.
		if (q + visibleRows >= rowCount) {
			q = 0;
		}

		//copy the rows starting at offset q into the tile maps
		for (int i = q; i < q + visibleRows; i++) {

			for (int j = 0; j < visibleColumns; j++) {

				obstacleMap.setCell(j, r, obstacleGrid[j][i]);
				groundMap.setCell(j, r, groundGrid[j][i]);
			}

			r++;
		}

		//exactly like above
		int row = 0;

		int size = topGrid.length;
		for (int i = q; i < q + visibleRows; i++) {

			for (int j = 0; j < size; j++) {

				topMap.setCell(j, row, topGrid[j][i]);

			}
			row++;
		}

		// Advances by half the window plus one row: 14 rows when 26 are visible.
		mapOffset = q + ((visibleRows) / 2 + 1);

	}

	//starts a hop, or the pending jump, unless Santa is busy
	public void startHop() {

		// Ignored while airborne, doing a trick or crashed. From idle or hop it starts a hop, or a
		// flight when the jump powerup is waiting. animIndex is not reset, so a hop restarted
		// mid-hop continues from its current frame.
		if (santaState != dead && santaState != falling && santaState != flying
				&& santaState != ball && santaState != drop
				&& santaState != bomb) {

			if (pendingJump) {
				santaState = flying;
				pendingJump = false;
			} else {
				santaState = hop;
			}
		}

	}

	//method that creates the levels
	private void generateLevel() {
		// Fills the grids once per game: edge tiles down the left columns first, then obstacles,
		// ground jumps and bonus blocks down the level.
		int pattern[][] = null;

		//fill the edge columns
		for (int i = 0; i < rowCount - 5; i += 3) {
			// Rows go in steps of three with three-row blocks, stopping five short of the end so i
			// + 4 stays in range. Roughly half the steps get a block in column 0, a third get one
			// across columns 1 and 2, and half get one in topGrid.
			if (Math.abs(random.nextInt() % 2) == 1) {
				pattern = SpriteTables.edgePattern();
				obstacleGrid[0][i] = pattern[0][1];
				obstacleGrid[0][i + 1] = pattern[1][1];
				obstacleGrid[0][i + 2] = pattern[2][1];
			}

			if (Math.abs(random.nextInt() % 3) == 1) {
				pattern = SpriteTables.edgePattern();
				obstacleGrid[1][i + 1] = pattern[0][0];
				obstacleGrid[1][i + 2] = pattern[1][0];
				obstacleGrid[1][i + 3] = pattern[2][0];
				obstacleGrid[2][i + 1] = pattern[0][1];
				obstacleGrid[2][i + 2] = pattern[1][1];
				obstacleGrid[2][i + 3] = pattern[2][1];
			}

			if (Math.abs(random.nextInt() % 2) == 1) {
				pattern = SpriteTables.edgePattern();
				topGrid[0][i + 2] = pattern[0][0];
				topGrid[0][i + 3] = pattern[1][0];
				topGrid[0][i + 4] = pattern[2][0];
				topGrid[1][i + 2] = pattern[0][1];
				topGrid[1][i + 3] = pattern[1][1];
				topGrid[1][i + 4] = pattern[2][1];
			}

		}

		// generate obstacles

		for (int i = game.canvas.screenHeight / 2 / tileSize; i < rowCount - 20; i += 2) {
			// Rows start half a screen down, so the opening stretch stays clear. Each pass then
			// moves on by 2 plus the placed pattern's height.
			pattern = null;
			int targetGrid[][] = obstacleGrid;
			int x = 0;

			// r is i rounded down to a multiple of five screens of rows. The first five rows after
			// each multiple start a bonus pattern at column 3 and skip seven more rows. With 26
			// visible rows the period is 65, so rows 65 to 69, 130 to 134 and so on qualify.
			int r = (i / ((visibleRows / 2) * 5)) * ((visibleRows / 2) * 5); //some allowance for phase
			if (i <= r - 5 || i >= r + 5) {
				// Rows divisible by 4 place a ground pattern in groundGrid and the rest place an
				// obstacle in obstacleGrid. x runs from 3 to visibleColumns - 2, and patterns six
				// or more cells wide move two further right.
				if (i % 4 == 0) //determine if ground is to be used as the level
				{
					pattern = SpriteTables.groundPattern();
					targetGrid = groundGrid;
				} else
					pattern = SpriteTables.obstaclePattern();
				x = 3 + Math.abs(random.nextInt()) % (visibleColumns - 4); //determine Position
				if (pattern[0].length >= 6) {
					x += 2;
				}
			} else {
				pattern = SpriteTables.bonusPattern();
				x = 3;
				i += 7;
			}

			for (int j = 0; j < pattern.length; j++) {
				for (int k = 0; k < pattern[j].length; k++) {
					// Cells falling outside the grid are dropped, so a pattern near the right edge
					// or the level end is cut off instead of overflowing.
					if (x + k < visibleColumns && i + j < rowCount) {
						targetGrid[x + k][i + j] = pattern[j][k];

					}

				}
			}

			i += pattern.length;
		}

	}

	//Initialize the snowgame
	public void initialize(GameScreen screen) {
		// A 176 by 208 screen gives 26 visible rows, 910 grid rows and 12 columns. Any exception
		// inside is caught and printed, which leaves the game only partly set up.
		try {
			bonusCounts = new int[6];

			//initialize tile maps and tables
			visibleRows = screen.canvas.screenHeight / tileSize;
			visibleRows *= 2;
			rowCount = 70 * (visibleRows / 2);
			visibleColumns = (screen.canvas.screenWidth / tileSize) + 1;
			obstacleGrid = new int[visibleColumns][rowCount];
			groundGrid = new int[visibleColumns][rowCount];
			topGrid = new int[2][rowCount];

			mapOffset = 0;

			game = screen;
			scrollSpeed = minScrollSpeed;
			score = 0;
			//initializeLayer which will be used to store sprite and map objects
			spriteLayer = new LayerManager();

			random = new Random(System.currentTimeMillis());
			steerLevel = 2;
			idleIndex = 0;
			animIndex = 0;
			santaState = idle;
			frameCount = 0;
			gameState = 0;
			level = 0;
			powerupActive = false;

			pendingJump = false;
			activePickups = 0;
			blinking = true;

			//create images
			pointsImage = Image.createImage("/LordaNix/gfx/points.png");
			textImage = Image.createImage("/LordaNix/gfx/texts.png");
			Image santaImage = Image.createImage("/LordaNix/gfx/santa.png");

			//get santa in position
			santaSprite = new TiledSprite(santaImage, santaWidth, santaHeight);
			// Santa stands centred at y = screenWidth / 8 (22 on a 176-wide screen), and paint
			// returns him to that y after each wrap. For the 64 by 80 frame, setGeometry gets 21,
			// 50, 21 and 20.
			santaSprite.setPosition(game.canvas.screenWidth / 2 - santaWidth
					/ 2, game.canvas.screenWidth/8);
			santaSprite.setFrameIndex(2);
			santaSprite.setGeometry(santaWidth / 3, santaHeight / 2 + santaHeight
					/ 8, santaWidth / 3, santaHeight / 4);

			//setup effect tables
			effectTypes = new int[4];
			effectActive = new boolean[4];
			effectX = new int[4];
			effectY = new int[4];
			effectFrames = new int[4];

			effectHead = 0;

			for (int z = 0; z < effectY.length; z++) {
				// Every effect starts at Santa's y plus half his height.
				effectY[z] = game.canvas.screenWidth /8 + santaSprite.getHeight() / 2;
			}

			Image penguinImage = Image.createImage("/LordaNix/gfx/penguin.png");
			penguinSprite = new TiledSprite(penguinImage, penguinWidth,
					penguinHeight);
			penguinSprite.setGeometry(penguinWidth / 4, penguinHeight / 4,
					penguinWidth / 2, penguinHeight / 2);
			penguinSprite.setVisible(false);

			//setup yeti
			Image yetiImage = Image.createImage("/LordaNix/gfx/yeti.png");
			yetiSprite = new TiledSprite(yetiImage, yetiWidth, yetiHeight);
			yetiSprite.setGeometry(yetiWidth / 4, yetiHeight / 4, yetiWidth / 2,
					yetiHeight / 2);
			yetiSprite.setVisible(false);

			//setup grinch
			Image grinchImage = Image.createImage("/LordaNix/gfx/grinch.png");
			grinchSprite = new TiledSprite(grinchImage, grinchWidth, grinchHeight);
			grinchSprite.setGeometry(grinchWidth / 6, grinchHeight / 6,
					grinchWidth - (4 * (grinchWidth / 6)), grinchHeight
							- (4 * (grinchHeight / 6)));
			grinchSprite.setVisible(false);

			Image projectileImage = Image
					.createImage("/LordaNix/gfx/projectiles.png");
			projectileSprite = new TiledSprite(projectileImage, projectileWidth,
					projectileHeight);
			projectileSprite.setFrameIndex(1);
			projectileSprite.setGeometry(0, 0, 5, 5);
			projectileSprite.setVisible(false);

			//setup eskimo sprite
			Image eskimoImage = Image.createImage("/LordaNix/gfx/eskimo.png");
			eskimoSprite = new TiledSprite(eskimoImage, eskimoWidth, eskimoHeight);
			eskimoSprite.setVisible(false);

			//setup pickups
			pickupSprites = new TiledSprite[pickupCount];
			pickupValues = new int[pickupCount];
			pickupActive = new boolean[pickupCount];
			pickupDeadlines = new int[pickupCount];
			pickupImage = Image.createImage("/LordaNix/gfx/pickups_snow.png");
			// All pickups share one sheet cut into four by five cells.
			for (int i = 0; i < pickupCount; i++) {
				pickupSprites[i] = new TiledSprite(pickupImage,
						pickupImage.getWidth() / 4, pickupImage.getHeight() / 5);
			}

			//setup powerup sprites
			powerupImage = Image.createImage("/LordaNix/gfx/powerups.png");
			powerupSprite = new TiledSprite(powerupImage, powerupWidth,
					powerupHeight);
			powerupSprite.setVisible(false);

			powerupDeadline = 0;

			//setup tile maps
			Image tileImage = Image.createImage("/LordaNix/gfx/tile_sheet.png");
			topMap = new TileMap(3, visibleRows, tileImage, tileSize, tileSize);
			obstacleMap = new TileMap(visibleColumns, visibleRows, tileImage,
					tileSize, tileSize);
			groundMap = new TileMap(visibleColumns, visibleRows, tileImage,
					tileSize, tileSize);

			// The grids must be filled before updateMapRows copies the first window into the maps.
			generateLevel();
			updateMapRows();

			loadHudImages(); //setup hud

			//add the layers
			spriteLayer.append(obstacleMap);

			// The order of the append calls sets the stacking, with the background map appended
			// last of all.
			spriteLayer.append(santaSprite);

			spriteLayer.append(eskimoSprite);
			spriteLayer.append(projectileSprite);
			spriteLayer.append(grinchSprite);

			spriteLayer.append(topMap);

			spriteLayer.append(penguinSprite);
			spriteLayer.append(yetiSprite);

			spriteLayer.append(powerupSprite);

			spriteLayer.append(groundMap);

			//load up snow trails and add them to layer
			Image trailImage = Image.createImage("/LordaNix/gfx/trails.png");

			// Each trail mark is an 8 by 8 cell placed at Santa's board.
			trailSprites = new TiledSprite[6];

			for (int i = 0; i < trailSprites.length; i++) {
				trailSprites[i] = new TiledSprite(trailImage, 8, 8);

				trailSprites[i].setPosition(santaSprite.getX()
						+ santaSprite.getWidth() / 2, santaSprite.getY() + 3);
				spriteLayer.append(trailSprites[i]);
			}

			//setup background tile map
			TileMap backgroundMap = new TileMap(visibleColumns, visibleRows,
					tileImage, tileSize, tileSize);

			// The 2 by 2 background pattern is repeated across the whole map and never changes.
			int tilePattern[][] = SpriteTables.backgroundPattern();
			for (int y = 0; y < visibleRows; y++) {
				for (int x = 0; x < visibleColumns; x++) {
					backgroundMap.setCell(x, y, tilePattern[y % 2][x % 2]);
				}
			}

			spriteLayer.append(backgroundMap);

			//create the sound player
			audio = new SoundManager();
		} catch (Exception ex) {
			System.out.println("Error on initialize SnowGame : " + ex);
		}

	}

	//initialize the hud images and counters
	private void loadHudImages() {

		// init
		try {
			// Starting lives, presents and score are set here. An image load failure is printed
			// and leaves that HUD image unset.
			lives = 3;
			presentCount = 0;
			score = 0;

			//hud, present counter
			panelImage = Image.createImage("/LordaNix/gfx/panel_boxes2.png");
			digitImage = Image.createImage("/LordaNix/gfx/score_numbers.png");

		} catch (IOException ex) {
			System.out.println(ex);
		}
	}

	//move left
	public void steerLeft() {
		// Stops at 0. updateSanta also calls it to push Santa back from the right edge.
		if (steerLevel != 0) {
			steerLevel--;
		}
	}

	//reads back saved state
	public void readState(DataInputStream in) {
		// Must read fields in exactly the order writeState writes them, and only after initialize
		// has built the sprites and arrays. Shorts are sign-extended, so only values from -32768
		// to 32767 come back unchanged.
		try {
			worldOffset = in.readShort();
			gameState = in.readShort();
			level = in.readShort();
			pendingJump = in.readBoolean();
			blinking = in.readBoolean();
			pendingReset = in.readBoolean();
			blinkCounter = in.readShort();
			rowCount = in.readShort();
			mapOffset = in.readShort();
			savedCounter = in.readShort();

			frameCount = in.readShort();

			activePickups = in.readShort();

			lives = in.readShort();
			presentCount = in.readShort();
			score = in.readShort();

			fallTimer = in.readShort();

			bonusActive = in.readBoolean();
			bonusStartTick = in.readInt();
			elapsedTicks = in.readInt();

			// Santa's x, then y.
			santaSprite.setPosition(in.readShort(), in.readShort());
			scrollSpeed = in.readShort();

			steerLevel = in.readShort();
			idleIndex = in.readShort();
			animIndex = in.readShort();

			santaState = in.readShort();

			for (int i = 0; i < pickupSprites.length; i++) {
				pickupActive[i] = in.readBoolean();
				pickupSprites[i].setVisible(pickupActive[i]);
				pickupValues[i] = in.readShort();
				pickupDeadlines[i] = in.readShort();
				pickupSprites[i].setPosition(in.readShort(), in.readShort());
				// Each restored pickup is re-inserted into the layer list at index i.
				spriteLayer.addAt(pickupSprites[i], i);
			}

			penguinSprite.setPosition(in.readShort(), in.readShort());
			penguinSide = in.readShort();
			// The saved direction indexes the frame table, so it must lie within that table's
			// rows.
			penguinSprite.setFrameSequence(penguinFrames[penguinSide]);
			penguinSprite.setVisible(in.readBoolean());
			penguinDeadline = in.readShort();

			yetiSprite.setPosition(in.readShort(), in.readShort());
			yetiDir = in.readShort();
			yetiSprite.setFrameSequence(yetiFrames[yetiDir]);
			yetiSprite.setVisible(in.readBoolean());
			yetiDeadline = in.readShort();

			grinchSprite.setPosition(in.readShort(), in.readShort());
			grinchPhase = in.readShort();
			grinchFiring = in.readBoolean();
			grinchSprite.setFrameSequence(grinchFrames[grinchPhase]);
			grinchSprite.setVisible(in.readBoolean());
			grinchDeadline = in.readShort();

			eskimoSprite.setPosition(in.readShort(), in.readShort());
			eskimoSide = in.readShort();
			eskimoSprite.setFrameSequence(eskimoFrames[eskimoSide]);
			eskimoSprite.setVisible(in.readBoolean());
			eskimoDeadline = in.readShort();

			powerupSprite.setPosition(in.readShort(), in.readShort());
			powerupType = in.readShort();
			powerupActive = in.readBoolean();
			powerupDeadline = in.readShort();
			// The powerup sprite is re-inserted at index 0 of the layer list.
			spriteLayer.addAt(powerupSprite, 0);

			// The visible tile maps are restored cell by cell before the grid rows; topMap reads
			// back only its two filled columns.
			for (int y = 0; y < visibleRows; y++) {
				for (int x = 0; x < visibleColumns; x++) {
					obstacleMap.setCell(x, y, in.readShort());
					groundMap.setCell(x, y, in.readShort());
				}
			}

			for (int y = 0; y < visibleRows; y++) {
				for (int x = 0; x < 2; x++) {
					topMap.setCell(x, y, in.readShort());
				}
			}

			// Number of grid rows saved beyond the visible window, written just before the rows
			// themselves.
			int r = in.readShort();

			for (int i = mapOffset; i < mapOffset + visibleRows + r; i++) {

				for (int j = 0; j < visibleColumns; j++) {

					obstacleGrid[j][i] = in.readShort();
					groundGrid[j][i] = in.readShort();
				}

			}

			for (int i = mapOffset; i < mapOffset + visibleRows; i++) {

				for (int j = 0; j < 2; j++) {

					topGrid[j][i] = in.readShort();

				}

			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	//snowball trick while in the air
	public void launchSnowball() {
		// Tricks start only in full flight. Each plays its animation from the first frame and
		// scores when it ends in updateSanta.
		if (santaState == flying) {
			queueEffect(14, santaSprite.getX() - textImage.getWidth() / 4);
			santaState = ball;
			animIndex = 0;

			//play sound
			audio.play(3);
		}
	}

	//applies a powerup to Santa's current state depending on which
	//powerup was hit
	private void applyPowerup() {

		// The powerup is marked spent before its effect is applied, so it cannot be applied twice;
		// each type then queues its own popup.
		powerupActive = false;
		powerupSprite.setVisible(false);
		switch (powerupType) {
		// Lives stop at 9, the most a single HUD digit shows.
		case 0:
			//extra life
			if (lives<9) lives++;
			queueEffect(9, powerupSprite.getX() - textImage.getWidth() / 3);
			break;
		case 1:
			//queue a jump
			pendingJump = true;
			queueEffect(11,
					powerupSprite.getX() - textImage.getWidth() / 3);
			break;

		case 2:
			//extra score
			score += 500;
			queueEffect(7, powerupSprite.getX() - powerupSprite.getWidth() / 2);
			break;
		case 3:
			//extra score
			score += 250;
			queueEffect(6, powerupSprite.getX() - powerupSprite.getWidth() / 2);
			break;
		case 4:
			//extra presents
			presentCount += 3;
			queueEffect(10, powerupSprite.getX() - textImage.getWidth() / 2);
			break;
		}
	}

	//move right
	public void steerRight() {
		// Stops at 4. updateSanta also calls it to push Santa back from the left edge.
		if (steerLevel != 4) {
			steerLevel++;
		}
	}

	//save state to streams
	public void writeState(DataOutputStream out) {
		// Layout: scalar state, Santa, three pickup records, each enemy and the powerup, the
		// visible tile maps, a row count, grid rows from mapOffset, then topGrid rows. readState
		// must match it step for step.
		try {
			out.writeShort(worldOffset);
			out.writeShort(gameState);
			out.writeShort(level);
			out.writeBoolean(pendingJump);
			out.writeBoolean(blinking);
			out.writeBoolean(pendingReset);

			out.writeShort(blinkCounter);
			out.writeShort(rowCount);
			out.writeShort(mapOffset);
			out.writeShort(savedCounter);
			out.writeShort(frameCount);
			out.writeShort(activePickups);
			out.writeShort(lives);
			out.writeShort(presentCount);
			out.writeShort(score);
			out.writeShort(fallTimer);
			out.writeBoolean(bonusActive);
			out.writeInt(bonusStartTick);
			out.writeInt(elapsedTicks);

			out.writeShort(santaSprite.getX());
			out.writeShort(santaSprite.getY());
			out.writeShort(scrollSpeed);
			out.writeShort(steerLevel);
			out.writeShort(idleIndex);
			out.writeShort(animIndex);
			out.writeShort(santaState);

			for (int i = 0; i < pickupSprites.length; i++) {

				out.writeBoolean(pickupActive[i]);
				out.writeShort(pickupValues[i]);
				out.writeShort(pickupDeadlines[i]);
				out.writeShort(pickupSprites[i].getX());
				out.writeShort(pickupSprites[i].getY());
			}

			out.writeShort(penguinSprite.getX());
			out.writeShort(penguinSprite.getY());
			out.writeShort(penguinSide);
			out.writeBoolean(penguinSprite.isVisible());
			out.writeShort(penguinDeadline);

			out.writeShort(yetiSprite.getX());
			out.writeShort(yetiSprite.getY());
			out.writeShort(yetiDir);
			out.writeBoolean(yetiSprite.isVisible());
			out.writeShort(yetiDeadline);

			out.writeShort(grinchSprite.getX());
			out.writeShort(grinchSprite.getY());
			out.writeShort(grinchPhase);
			out.writeBoolean(grinchFiring);
			out.writeBoolean(grinchSprite.isVisible());
			out.writeShort(grinchDeadline);

			out.writeShort(eskimoSprite.getX());
			out.writeShort(eskimoSprite.getY());
			out.writeShort(eskimoSide);
			out.writeBoolean(eskimoSprite.isVisible());
			out.writeShort(eskimoDeadline);

			out.writeShort(powerupSprite.getX());
			out.writeShort(powerupSprite.getY());
			out.writeShort(powerupType);
			out.writeBoolean(powerupActive);
			out.writeShort(powerupDeadline);

			for (int y = 0; y < visibleRows; y++) {
				for (int x = 0; x < visibleColumns; x++) {
					out.writeShort(obstacleMap.getCell(x, y));
					out.writeShort(groundMap.getCell(x, y));
				}
			}

			for (int y = 0; y < visibleRows; y++) {
				for (int x = 0; x < 2; x++) {
					out.writeShort(topMap.getCell(x, y));
				}
			}

			//count the extra rows saved after the visible ones
			int r = 0;
			// Visits up to 30 rows after the visible window, stopping at the end of the grid, and
			// r counts every row visited. With mapOffset 0, 26 visible rows and 910 grid rows, r
			// becomes 30.
			final int zExtra = 30;
			for (int i = mapOffset + visibleRows; i < mapOffset + visibleRows
					+ zExtra && i < rowCount; i++) {

				for (int j = 0; j < visibleColumns; j++) {
					if (obstacleGrid[j][i] != 0 && groundGrid[j][i] != 0) {
						if (j == visibleColumns) {
							i = mapOffset + visibleRows + zExtra;
						}
					} else {
						j = visibleColumns;
					}
				}

				r++;
			}

			// Only the extra count is written. The loop below then writes visibleRows plus those
			// extra rows, starting at mapOffset.
			r = visibleRows + r;
			out.writeShort(r - visibleRows);

			for (int i = mapOffset; i < mapOffset + r; i++) {

				for (int j = 0; j < visibleColumns; j++) {

					out.writeShort(obstacleGrid[j][i]);
					out.writeShort(groundGrid[j][i]);
				}

			}

			// topGrid rows are saved for the visible window only.
			for (int i = mapOffset; i < mapOffset + visibleRows; i++) {

				for (int j = 0; j < 2; j++) {

					out.writeShort(topGrid[j][i]);

				}

			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	//present trick while in the air
	public void launchPresent() {
		// Same rules as launchSnowball, with popup type 13 and state drop.
		if (santaState == flying) {
			queueEffect(13, santaSprite.getX() - textImage.getWidth() / 4);
			santaState = drop;
			animIndex = 0;

			//play sound
			audio.play(3);
		}
	}

	//main render method in charge of all the SnowGames tasks
	public void paint(Graphics g) {

		// Every helper draws through canvasGraphics, so it is stored before any state runs.
		canvasGraphics = g;
		frameCount++;

		// Game states: 0 sets up the intro, 1 scrolls the story, 2 is play, 7 loads the
		// game-over image, and 8 shows it for 3 seconds. State 9 sets up the bonus screen and 10
		// draws it. Both 0 and 9 run for a single frame only.
		switch (gameState) {

		//start of the intro story
		case 0:
			// The text starts just below the screen, and the overlay loaded here is tiled behind
			// it by drawIntroStory.
			storyLines = new String[] { "Oh no!! Disaster has ",
					"struck Christmas! ", "Santa was testing his",
					"new supper sled and ", "one of the present",
					"bags fell.With your", "help and that of his",
					"snowboard,Santa must", "get as many presents",
					"as he can." };

			canvasGraphics.setFont(Font.getFont(Font.FACE_SYSTEM,
					Font.STYLE_BOLD, Font.SIZE_MEDIUM));
			canvasGraphics.setColor(255, 255, 255);
			gameState = 1;
			storyY = game.canvas.screenHeight;
			try {
				overlayImage = Image.createImage("/LordaNix/gfx/overlay.png");
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			break;
		case 1:
			canvasGraphics.setFont(Font.getFont(Font.FACE_SYSTEM,
					Font.STYLE_BOLD, Font.SIZE_MEDIUM));
			canvasGraphics.setColor(255, 255, 255);
			// A white fill, then the layers with a fixed 176 by 208 viewport at the top of the
			// world, go behind the story.
			canvasGraphics.fillRect(0, 0, 176, 208);
			canvasGraphics.setClip(0, 0, 176, 208);
			spriteLayer.setViewport(0, 0, 176, 208);
			spriteLayer.paint(canvasGraphics, 0, 0);
			drawIntroStory();
			break;

		case 2:

			// Updates run first. The viewport is then set from the current worldOffset, and only
			// after that is the offset advanced for the next frame.
			updateSanta(); //move Santa

			updatePickups(); //Animate and move pickups

			updatePowerup();

			updateEskimo();

			updateEnemies();

			spriteLayer
					.setViewport(0, worldOffset, game.canvas.screenWidth,
							game.canvas.screenHeight);

			// Scrolling, scoring and every deadline freeze while Santa is crashing or waiting.
			// Each deadline drops by the same amount the world scrolls, so it counts remaining
			// scroll distance.
			if (santaState != falling && santaState != dead) {
				worldOffset += scrollSpeed;
				elapsedTicks += scrollSpeed;
				penguinDeadline -= scrollSpeed;
				yetiDeadline -= scrollSpeed;
				grinchDeadline -= scrollSpeed;
				eskimoDeadline -= scrollSpeed;
				powerupDeadline -= scrollSpeed;
				for (int i = 0; i < pickupDeadlines.length; i++) {
					pickupDeadlines[i] -= scrollSpeed;
				}

				// One point per wall-clock second of scrolling play.
				if (System.currentTimeMillis() - lastTickTime > 1000) {
					score++;

					lastTickTime = System.currentTimeMillis();
				}

			}

			// Yielding around the layer paint gives other threads a turn during the heaviest
			// drawing.
			Thread.yield();

			spriteLayer.paint(g, 0, 0);

			Thread.yield();

			drawEffects(); //draw effects ontop of everything

			drawHud(); //update hud

			// Santa moves down by scrollSpeed every frame, so he keeps his place on screen. At the
			// wrap he returns to his fixed y, and each sprite still below the screen is lifted one
			// screen height, its deadline becoming its new y plus its height.
			if (worldOffset > game.canvas.screenHeight) { // scrolled a whole screen: shift the world back up
				updateMapRows();
				worldOffset = 0;
				santaSprite.setPosition(santaSprite.getX(), game.canvas.screenWidth /8);

				if (yetiSprite.getY() > game.canvas.screenHeight) {
					yetiSprite.setPosition(yetiSprite.getX(), yetiSprite.getY()
							- game.canvas.screenHeight);
					yetiDeadline = yetiSprite.getY() + yetiSprite.getHeight();
				}

				if (penguinSprite.getY() > game.canvas.screenHeight) {
					penguinSprite.setPosition(penguinSprite.getX(),
							penguinSprite.getY() - game.canvas.screenHeight);
					penguinDeadline = penguinSprite.getY()
							+ penguinSprite.getHeight();
				}

				if (grinchSprite.getY() > game.canvas.screenHeight) {
					grinchSprite.setPosition(grinchSprite.getX(), grinchSprite
							.getY()
							- game.canvas.screenHeight);
					grinchDeadline = grinchSprite.getY()
							+ grinchSprite.getHeight();
				}

				for (int i = 0; i < pickupSprites.length; i++) {
					if (pickupActive[i]
							&& pickupSprites[i].getY() > game.canvas.screenHeight) {
						pickupSprites[i].setPosition(pickupSprites[i].getX(),
								pickupSprites[i].getY()
										- game.canvas.screenHeight);
						pickupDeadlines[i] = pickupSprites[i].getY()
								+ pickupSprites[i].getHeight();
					}
				}

				if (powerupSprite.getY() > game.canvas.screenHeight) {
					powerupSprite.setPosition(powerupSprite.getX(),
							powerupSprite.getY() - game.canvas.screenHeight);
					powerupDeadline = powerupSprite.getY()
							+ powerupSprite.getHeight();
				}

				if (eskimoSprite.getY() > game.canvas.screenHeight) {
					eskimoSprite.setPosition(eskimoSprite.getX(), eskimoSprite
							.getY()
							- game.canvas.screenHeight);
					eskimoDeadline = eskimoSprite.getY()
							+ eskimoSprite.getHeight();
				}
			}

			break;

		// Loads the picture once and starts the three-second timer.
		case 7:
			try {
				gameOverImage = Image.createImage("/LordaNix/gfx/game_over.png");
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			gameState = 8; // game over
			gameOverStart = System.currentTimeMillis();
			break;
		case 8:
			canvasGraphics.drawImage(gameOverImage, 0, 0, Graphics.LEFT
					| Graphics.TOP);
			// After 3000 ms gotoGameOver is called; advanceState can call it sooner.
			if (System.currentTimeMillis() - gameOverStart > 3000) {
				game.gotoGameOver();
			}
			break;
		case 9:

			// Loads the overlay tiled behind the tally, then switches to drawing it.
			bannerText = "B O N U S";
			gameState = 10;
			try {
				overlayImage = Image.createImage("/LordaNix/gfx/overlay.png");
			} catch (IOException ex) {
				ex.printStackTrace();
			}

			break;
		case 10:
			drawBonusScreen();
			break;
		}

	}

	//slow down scrolling speed
	public void decelerate() {
		if (gameState == 2) {
			// Never drops below minScrollSpeed.
			if (scrollSpeed > minScrollSpeed) {
				scrollSpeed--;
			}
		}

	}

	//create and animate enemies
	private void updateEnemies() {

		// A visible penguin animates and steps every third frame. A hidden one has a 1-in-50
		// chance each frame of being placed anew.
		if (penguinSprite.isVisible()) {
			if (frameCount % 3 == 0) {
				penguinSprite.nextFrame();
				int dx = 0;
				if (penguinSide == dirRight) {
					dx = 4;
				} else if (penguinSide == dirLeft) {
					dx = -4;
				} else if (penguinSide == dirNone) {
					dx = 0;
				}
				penguinSprite.translate(dx, 0);

				// Hides the penguin once its scroll distance runs out; this is checked only on the
				// frames it moves.
				if (penguinDeadline < 0) {
					penguinSprite.setVisible(false);
					penguinDeadline = 0;
				}

				// A step into snow tiles is undone and the direction reversed; a still penguin
				// (dirNone) stays still.
				if (penguinSprite.collidesWith(groundMap, true)
						|| penguinSprite.collidesWith(obstacleMap, true)) // collision
				// with
				// snow!!
				{
					penguinSprite.translate(-dx, 0);
					if (penguinSide == dirLeft) {
						penguinSide = dirRight;
					} else if (penguinSide == dirRight) {
						penguinSide = dirLeft;
					}
					penguinSprite.setFrameSequence(penguinFrames[penguinSide]);

				}
			}

		} else if ((Math.abs(random.nextInt()) % 50 == 0)) // 2 % chance of
		// spawn
		{
			// Half the time it enters at the right edge walking left, otherwise at the left edge
			// walking right. With worldOffset 100 and a 208-pixel screen, y = 100 + 100 + 69 =
			// 269, and the deadline is 24 + 100 + 69 - 4 = 189 at speed 4.
			if (Math.abs(random.nextInt() % 2) == 0) {
				penguinSide = dirLeft;
				penguinSprite.setPosition(game.canvas.screenWidth, worldOffset
						+ worldOffset % game.canvas.screenHeight
						+ (game.canvas.screenHeight / 3));
			} else {
				penguinSide = dirRight;
				penguinSprite.setPosition(0, worldOffset + worldOffset
						% game.canvas.screenHeight
						+ (game.canvas.screenHeight / 3));
			}
			// A spawn overlapping obstacles is dropped; the penguin stays hidden and a later frame
			// tries again.
			if (penguinSprite.collidesWith(obstacleMap, true)) {
				return;
			}
			penguinSprite.setFrameSequence(penguinFrames[penguinSide]);
			penguinSprite.setVisible(true);
			penguinDeadline = (penguinSprite.getHeight() + worldOffset
					% game.canvas.screenHeight)
					+ (game.canvas.screenHeight / 3) - scrollSpeed;

		}

		// The yeti has no spawn chance: whenever it is hidden, a new one is placed at once on the
		// right edge walking left.
		if (yetiSprite.isVisible()) {

			if (frameCount % 3 == 0) {
				yetiSprite.nextFrame();
				int dx = 0;
				if (yetiDir == yetiRight) {
					dx = 6;
				} else if (yetiDir == yetiLeft) {
					dx = -6;
				} else if (yetiDir == yetiStillA || yetiDir == yetiStillB) {
					dx = 0;
				}

				// Six pixels per third frame.
				yetiSprite.translate(dx, 0);

				if (yetiDeadline < 0) {
					yetiSprite.setVisible(false);
					yetiDeadline = 0;
				}

				if (yetiSprite.collidesWith(groundMap, true)
						|| yetiSprite.collidesWith(obstacleMap, true)) // collision
				// with
				// snow!!
				{

					yetiSprite.translate(-dx, 0);

					// A still yeti keeps its frame; a walking one turns round.
					if (yetiDir != yetiStillA && yetiDir != yetiStillB) {
						if (yetiDir == yetiLeft) {
							yetiDir = yetiRight;
							yetiSprite.setFrameSequence(yetiFrames[yetiDir]);
						} else if (yetiDir == yetiRight) {
							yetiDir = yetiLeft;
							yetiSprite.setFrameSequence(yetiFrames[yetiDir]);
						}
					}

				}

				// While overlapping an obstacle, the obstacle cell under the yeti's centre column
				// and feet sets its depth: index 1 of the layer list if that cell is empty, index
				// 10 if not. Row and column are clamped into the map first.
				if (yetiSprite.collidesWith(obstacleMap, true)) {
					int row = (yetiSprite.getY() + yetiSprite.getHeight())
							/ tileSize;
					if (row >= visibleRows) {
						row = visibleRows - 1;
					}

					int col = (yetiSprite.getX() + yetiSprite.getWidth() / 2)
							/ tileSize;

					if (col >= visibleColumns) {
						col = visibleColumns - 1;
					} else if (col < 0) {
						col = 0;
					}
					// get cell below
					if (obstacleMap.getCell(col, row) == 0) {
						spriteLayer.addAt(yetiSprite, 1);

					} else {
						spriteLayer.addAt(yetiSprite, 10);
					}
				}

			}

		} else {
			yetiSprite.setPosition(game.canvas.screenWidth, worldOffset
					+ worldOffset % game.canvas.screenHeight
					+ (game.canvas.screenHeight / 3));
			yetiDir = yetiLeft;
			yetiSprite.setFrameSequence(yetiFrames[yetiDir]);
			yetiSprite.setVisible(true);
			yetiDeadline = (yetiSprite.getHeight() + worldOffset
					% game.canvas.screenHeight)
					+ (game.canvas.screenHeight / 3) - scrollSpeed;
		}

		if (grinchSprite.isVisible()) // animate grinch if visible
		{
			// The grinch branches run every frame, not every third.
			switch (grinchPhase) {
			case 0: // inactive
				grinchSprite.nextFrame();
				// Roughly one frame in ten, the idle right-edge grinch starts throwing leftwards.
				if (Math.abs(random.nextInt()) % 10 == 0) {
					grinchPhase = 1;
					grinchSprite.setFrameSequence(grinchFrames[grinchPhase]);
					grinchSprite.setFrameIndex(0);
					grinchFiring = false;
				}
				break;
			case 1:
				if (!grinchFiring) {
					grinchSprite.nextFrame();
				}
				// At the last throwing frame the projectile flies 6 pixels left per frame, a third
				// of the grinch's height down. Once past the left edge it returns to the grinch
				// and the animation restarts, so throwing repeats until the grinch is hidden.
				if (grinchSprite.getCurrentIndex() == grinchFrames[grinchPhase].length - 1) {
					grinchFiring = true;
					projectileSprite.setVisible(true);

					projectileSprite.setPosition(
							(projectileSprite.getX() - 6), (grinchSprite
									.getY())
									+ grinchHeight / 3);
					if (projectileSprite.getX() < 0) {
						grinchFiring = false;
						grinchSprite.setFrameIndex(0);
						projectileSprite.setVisible(true);
						projectileSprite.setPosition(grinchSprite.getX(),
								grinchSprite.getY() + grinchHeight / 3);
					}
				}
				break;
			case 2:
				grinchSprite.nextFrame();
				// Roughly one frame in fifteen, the idle left-edge grinch starts throwing
				// rightwards.
				if (Math.abs(random.nextInt()) % 15 == 0) {
					grinchPhase = 3;
					grinchSprite.setFrameSequence(grinchFrames[grinchPhase]);
					grinchSprite.setFrameIndex(0);
					grinchFiring = false;
				}
				break;
			case 3:
				if (!grinchFiring) {
					grinchSprite.nextFrame();
				}

				// Mirrors phase 1 going right; the projectile resets once it passes the right
				// edge.
				if (grinchSprite.getCurrentIndex() == grinchFrames[grinchPhase].length - 1) {
					grinchFiring = true;
					projectileSprite.setVisible(true);

					projectileSprite.setPosition(
							(projectileSprite.getX() + 6), (grinchSprite
									.getY())
									+ grinchHeight / 3);
					if (projectileSprite.getX() > game.canvas.screenWidth) {
						grinchFiring = false;
						grinchSprite.setFrameIndex(0);
						projectileSprite.setVisible(true);
						projectileSprite.setPosition((grinchSprite.getX()
								+ grinchWidth / 3), grinchSprite.getY());

					}

				}
				break;
			}

			// Hides the grinch and its projectile together.
			if (grinchDeadline < 0) {
				grinchSprite.setVisible(false);
				projectileSprite.setVisible(false);
				grinchDeadline = 0;
			}

		}

		else if (Math.abs(random.nextInt()) % 300 == 0) //chance of spawn is small
		{
			// Spawns come roughly one frame in 300, just below the screen. A third of them appear
			// at the left edge in phase 2 and the rest at the right edge in phase 0.
			if (Math.abs(random.nextInt() % 3) == 0) // either from the left or right edge
			{
				grinchPhase = 2;
				grinchSprite.setPosition(0, worldOffset + game.canvas.screenHeight);
				projectileSprite.setPosition(grinchSprite.getX() + grinchWidth
						/ 3, grinchSprite.getY());

			} else {
				grinchPhase = 0;
				// On a 176-wide screen the right-edge grinch stands at x = 176 - 16 - 10 = 150.
				grinchSprite.setPosition(game.canvas.screenWidth
						- (grinchWidth / 2) - (grinchWidth / 3), worldOffset
						+ game.canvas.screenHeight);
				projectileSprite.setPosition(grinchSprite.getX(), grinchSprite
						.getY()
						+ grinchHeight / 3);
			}

			// The spawn is abandoned if the grinch overlaps an obstacle or any pickup sprite; it
			// then stays hidden.
			if (!grinchSprite.collidesWith(obstacleMap, true)) {
				//there are no Pickups in the way..
				for (int i = 0; i < pickupSprites.length; i++) {
					if (grinchSprite.collidesWithSprite(pickupSprites[i], true)) {
						return;
					}
				}

				grinchSprite.setFrameSequence(grinchFrames[grinchPhase]);
				grinchSprite.setVisible(true);
				projectileSprite.setVisible(false);
				grinchDeadline = grinchSprite.getHeight() + worldOffset
						+ game.canvas.screenHeight;
			}
		}

	}

	//create and animate eskimo snowboarder
	private void updateEskimo(){

		// Roughly one frame in 150, a hidden eskimo is placed just below the screen, at x = 8 on
		// the left or screenWidth - 16 on the right. Overlapping any of the three maps cancels the
		// spawn. A shown eskimo never moves sideways; it only animates every sixth frame until its
		// deadline passes.
		boolean validSpawn = false;
		if (Math.abs(random.nextInt()%150)==1 && eskimoSprite.isVisible()==false) {
			validSpawn =true;
			eskimoSide = Math.abs(random.nextInt() % 2);


					if (eskimoSide == 0) {
						eskimoSprite.setPosition(eskimoSprite.getWidth() / 2, worldOffset +  game.canvas.screenHeight);

					} else {
						eskimoSprite.setPosition(game.canvas.screenWidth - (eskimoSprite.getWidth()), worldOffset +  game.canvas.screenHeight);

					}
					eskimoSprite.setFrameSequence(eskimoFrames[eskimoSide]);
					if (eskimoSprite.collidesWith(obstacleMap, true) || eskimoSprite.collidesWith(topMap, true)
							|| eskimoSprite.collidesWith(groundMap, true))
					{
						validSpawn = false;
					}
					if (validSpawn) {
						eskimoSprite.setVisible(true);
						eskimoDeadline = eskimoSprite.getHeight() + worldOffset
								+ game.canvas.screenHeight;
					}
		}

		else if (eskimoSprite.isVisible()) // if moving in from the left or right
		{

			if (eskimoDeadline < 0) {
				eskimoSprite.setVisible(false);
				eskimoDeadline = 0;

			}
			if (frameCount % 6 == 0) {
				eskimoSprite.nextFrame();
			}

		}
	}

	//create and animate the powerup
	private void updatePowerup() {

		// Expiry runs first, so a new powerup can spawn in the same frame.
		if (powerupDeadline < 0) // powerup off-screen
		{
			powerupSprite.setVisible(false);
			powerupActive = false;

			powerupDeadline = 0;
		}

		int x;
		// Roughly one frame in 80. On a 176-wide screen x = 48 + |rand % 116|, which lands from 48
		// to 163.
		if (Math.abs(random.nextInt() % 80) == 1 && !powerupActive) {//only allow 1 powerup on screen at a time
			x = tileSize * 3
					+ Math.abs((random.nextInt() % ((game.canvas.screenWidth - tileSize * 3)
							- powerupSprite.getWidth() / 2)));
			powerupSprite.setPosition(x, worldOffset + game.canvas.screenHeight);

			powerupActive = true;
			powerupSprite.setVisible(true);
			powerupDeadline = powerupSprite.getHeight() + worldOffset
					+ game.canvas.screenHeight;
			powerupType = Math.abs(random.nextInt() % 5);
			// A powerup landing on obstacles is dropped at once.
			if (powerupSprite.collidesWith(obstacleMap, true)) {
				powerupActive = false;
				powerupSprite.setVisible(false);

			}

		} else if (powerupActive && frameCount % 2 == 0) {
			// Each pair is an even frame followed by an odd one, so the current frame's parity
			// decides which of the two to show next.
			if (powerupSprite.getCurrentIndex() % 2 == 1) {
				powerupSprite.setFrameIndex(powerupFrames[powerupType][0]);
			} else {
				powerupSprite.setFrameIndex(powerupFrames[powerupType][1]);
			}
		}

	}

	//update and create pickups
	private void updatePickups() {

		//remove pickups if their deadline has elapsed
		for (int i = 0; i < pickupSprites.length; i++) {
			// Expired pickups leave the layer list and free their slot.
			if (pickupActive[i] && pickupDeadlines[i] < 0) {
				spriteLayer.remove(pickupSprites[i]);
				pickupActive[i] = false;
			}
		}

		int x;
		// Roughly one frame in 20, the first free slot gets a pickup just below the screen, with x
		// chosen the same way as the powerup's. The early return means that frame skips the pickup
		// animation.
		if (Math.abs(random.nextInt() % 20) == 1) { //pseudo-random creation of pickups
			//generate a random pickup within the allowed region

			for (int i = 0; i < pickupSprites.length; i++) {
				if (!pickupActive[i]) {
					x = tileSize * 3
							+ Math.abs((random.nextInt() % ((game.canvas.screenWidth - tileSize * 3)
									- pickupSprites[i].getWidth() / 2)));
					pickupSprites[i].setPosition(x, worldOffset + game.canvas.screenHeight);
					pickupDeadlines[i] = worldOffset + game.canvas.screenHeight
							+ pickupSprites[i].getHeight();

					spriteLayer.addAt(pickupSprites[i], 0);
					pickupActive[i] = true;
					pickupSprites[i].setVisible(true);
					pickupValues[i] = Math.abs((random.nextInt() % 10));
					activePickups++;
					// A pickup landing on obstacles is taken back and the counter restored.
					if (pickupSprites[i].collidesWith(obstacleMap, true)) {
						pickupActive[i] = false;
						spriteLayer.remove(pickupSprites[i]);
						activePickups--;
					}
					return;
				}
			}
		}
		if (frameCount % 2 == 0) {

			//render the pickups ,giving them the appropriate animation
			for (int i = 0; i < pickupSprites.length; i++) {
				if (pickupActive[i]) {
					if (pickupSprites[i].getCurrentIndex() % 2 == 1) {
						pickupSprites[i]
								.setFrameIndex(pickupFrames[pickupValues[i]][0]);
					} else {
						pickupSprites[i]
								.setFrameIndex(pickupFrames[pickupValues[i]][1]);
					}
				}
			}
		}
	}

	//update Santa's current state
	private void updateSanta() {

		// Animation steps every second frame. A hop ends in idle, a flight ends in a hop, a trick
		// ends in a hop with a score, and a finished crash becomes dead.
		if (frameCount % 2 == 0) {
			//play the frame sequence of the current state
			int bonus = 0;

			switch (santaState) {
			case hop:
				santaSprite.setFrameIndex(spriteFrames[santaState][animIndex]);
				if (animIndex < spriteFrames[santaState].length - 1) {
					animIndex++;
				} else {
					animIndex = 0;
					santaState = idle;
				}
				break;
			case falling:
				//crash
				santaSprite.setFrameIndex(spriteFrames[santaState][animIndex]);
				if (animIndex < spriteFrames[santaState].length - 1) {
					animIndex++;
				} else {
					// animIndex stays on the last crash frame until the dead state clears it.
					audio.play(2);
					santaState = dead;

				}

				break;

			case flying:

				santaSprite.setFrameIndex(spriteFrames[santaState][animIndex]);
				if (animIndex < spriteFrames[santaState].length - 1) {
					animIndex++;
				} else {
					animIndex = 0;
					santaState = hop;

				}
				break;

			case drop:
				bonus = 1;
				// drop shares the body below but keeps its own bonus of 1
			case ball:
				if (santaState == ball) bonus = 2;
			case bomb:
				// finish the trick and score it
				santaSprite.setFrameIndex(spriteFrames[santaState][animIndex]);
				if (animIndex < spriteFrames[santaState].length - 1) {
					animIndex++;

				} else {
					animIndex = 0;
					santaState = hop;
					// Trick score is 25 + 25*(2 - levelIndex) + bonus*10, with bonus 1 for the
					// present trick, 2 for the snowball and 0 for the bomb: at levelIndex 0 that
					// gives 85, 95 and 75.
					score += 25 + 25*(2-game.levelIndex)+bonus*10;
				}

				break;

			case dead:
				//wait a while, then take a life
				fallTimer++;

				// A new life starts with 41 frames of blinking immunity; below zero lives, state 7
				// loads the game-over picture.
				if (fallTimer > 30) {
					blinking = true;
					fallTimer = 0;
					animIndex = 0;
					lives--;
					if (lives < 0) {
						gameState = 7; //game over
					} else {
						santaState = idle;
					}
				}
				break;

			case idle: //animate no-input idle state
				// Frame is chosen by the current steer level, so turning changes the idle pose at
				// once.
				santaSprite.setFrameIndex(idleFrames[steerLevel][idleIndex]);
				if (idleIndex < idleFrames[steerLevel].length - 1) {
					idleIndex++;
				} else {
					idleIndex = 0;

				}

			}

		}

		//provide collision detection for the sides of the screen
		if ((santaSprite.getX() + santaSprite.getWidth() / 2) > game.canvas.screenWidth - 10) {
			// Within 10 pixels of either edge, Santa is steered one level inward per frame.
			steerLeft();
		}
		if ((santaSprite.getX() + santaSprite.getWidth() / 2) < 10) {
			steerRight();
		}

		// Steer levels 0 to 4 map to -4, -2, 0, 2 and 4 pixels per frame.
		int dX = 0;
		switch (steerLevel) {
		case 0:
			dX = -4;
			break;
		case 1:
			dX = -2;
			break;
		case 2:
			dX = 0;
			break;
		case 3:
			dX = 2;
			break;
		case 4:
			dX = 4;
		}
		// Moving down by scrollSpeed matches the viewport, so Santa keeps his screen position; he
		// is frozen while crashing.
		if (santaState != falling && santaState != dead) {
			santaSprite.setPosition(santaSprite.getX() + dX, santaSprite
					.getY()
					+ scrollSpeed);
		}

		// make Santa blink various times when hit
		if (blinking) {
			// Hidden on even frames, shown on odd ones.
			if (frameCount % 4 == 0 || frameCount % 4 == 2) {
				santaSprite.setVisible(false);
			} else {
				santaSprite.setVisible(true);
			}

			blinkCounter++;
			if (blinkCounter > 40) {
				blinking = false;
				santaSprite.setVisible(true);
				blinkCounter = 0;
			}
		}
		// nextInt() % 15 ranges from -14 to 14, so with the 64-pixel frame a mark lands 10 to 38
		// pixels right of Santa's x, and 36 pixels below his y.
		trailSprites[frameCount % 6].setPosition(santaSprite.getX()
				+ (santaSprite.getWidth() / 3 - (random.nextInt() % 15) + 3),
				santaSprite.getY() + santaSprite.getHeight() / 2 - 4);

		//Collect pickups
		for (int i = 0; i < pickupSprites.length; i++) {
			// Each pickup gives popup type 2 - levelIndex, one present, score 25 + 25 * (2 -
			// levelIndex) (75 at levelIndex 0) and the grab sound.
			if (pickupActive[i] && santaSprite.collidesWithSprite(pickupSprites[i], true)) {
					queueEffect(2-game.levelIndex, pickupSprites[i].getX());
					pickupActive[i] = false;
					spriteLayer.remove(pickupSprites[i]);
					presentCount++;
					score += 25 + 25*(2-game.levelIndex);
					audio.play(1); //play grab sound
				// Only values 0, 1 and 6 to 9 reach the tally; 6 to 9 land in slots 2 to 5.
				if (pickupValues[i] == 0 || pickupValues[i] == 1) {
					bonusCounts[pickupValues[i]]++;
				} else {
					if (pickupValues[i] > 5) {
						bonusCounts[pickupValues[i] - 4]++;
					}
				}
			}
		}
		//collect powerup
		if (powerupActive && santaSprite.collidesWithSprite(powerupSprite, true)) {
			applyPowerup();
			audio.play(1); //play sound
		}

		// A blinking Santa may be hidden this frame. He is shown for the bonus-tile test below,
		// then hidden again and blinking resumed at the pendingReset step.
		if (!santaSprite.isVisible()) {
			santaSprite.setVisible(true);
			pendingReset = true;
			blinking = false;

		}

		// start the bonus countdown when the bonus pattern is reached
		if (santaSprite.collidesWith(obstacleMap, true)) {
			// Looks for the bonus pattern's first tile in obstacle map rows 4 to 6 below the
			// viewport top, columns 2 onward. The break leaves only the column loop, and the start
			// tick is kept from the first find.
			final int tile = SpriteTables.bonusPattern()[0][0];
			for (int row = (worldOffset / tileSize) + 4; row < (worldOffset / tileSize) + 7; row++) {
				for (int column = 2; column < visibleColumns; column++) {
					if ((obstacleMap.getCell(column, row)) == tile) {
						if (!bonusActive) {
							bonusStartTick = elapsedTicks;
							bonusActive = true;
						}
						break;
					}
				}
			}

		}

		if (pendingReset) {
			santaSprite.setVisible(false);
			pendingReset = false;
			blinking = true;
		}

		// Thirty pixels of scrolling after the bonus tiles, the bonus screen starts, and Santa
		// will be blinking when play resumes.
		if (bonusActive && elapsedTicks - bonusStartTick>30) {
			blinking = true;
			gameState = 9;
			bonusActive = false;
		}

		// Airborne, trick and crash states skip the ground and hazard checks below.
		if ((santaState == dead) || (santaState == falling) || (santaState == hop)
				|| (santaState == flying) || (santaState == ball)
				|| (santaState == drop) || (santaState == bomb)) {

			return;
		}

		// touching the ground layer starts a jump
		if (santaSprite.collidesWith(groundMap, true)) // collision
		{
			// A ground tile launches a full flight.
			santaState = flying;
		}

		if (blinking) {
			return; // cannot be hurt while blinking
		}

		// hitting an obstacle, unless a bonus is being collected
		if (!bonusActive && santaSprite.collidesWith(obstacleMap, true)) {
			santaState = falling; // register fall
		}

		// hitting the edge tiles causes a fall
		if (santaSprite.collidesWith(topMap, true)) {
			santaState = falling;
		}

		// Collision with a penguin causes a fall
		if (penguinSprite.isVisible()
				&& santaSprite.collidesWithSprite(penguinSprite, true)) // collision
		{
			// The penguin stops on the spot and shows its still frame.
			santaState = falling;
			penguinSide = dirNone;
			penguinSprite.setFrameSequence(penguinFrames[penguinSide]);

		}

		// tackle yeti
		if (yetiSprite.isVisible()
				&& santaSprite.collidesWithSprite(yetiSprite, true)) {
			// The yeti freezes, facing the way it was walking.
			santaState = falling;
			if (yetiDir == yetiLeft) {
				yetiDir = yetiStillA;
			} else {
				yetiDir = yetiStillB;
			}
			yetiSprite.setFrameSequence(yetiFrames[yetiDir]);
		}

		// collision with the grinch or his projectile
		if (grinchSprite.isVisible()) {
			// Hitting the projectile also hides it.
			if (santaSprite.collidesWithSprite(grinchSprite, true)) {
				santaState = falling;
			} else if (santaSprite.collidesWithSprite(projectileSprite, true)) {
				santaState = falling;
				projectileSprite.setVisible(false);
			}
		}

	}

	//draws effects according to the frame they are at
	//not forgeting also to clear the clipping region set for the images
	private void drawEffects() {
		// Types 0 to 8 are cells of pointsImage, 27 to 43 pixels wide and 14 high. Types 9 to 14
		// are rows of textImage, 138 by 17, each type one row lower in the strip.
		for (int i = 0; i < effectTypes.length; i++) {
			if (effectActive[i]) {
				switch (effectTypes[i]) {
				case 0:
					canvasGraphics.setClip(effectX[i], effectY[i], 27, 14);
					canvasGraphics.drawImage(pointsImage, effectX[i],
							effectY[i], Graphics.LEFT | Graphics.TOP);
					break;
				case 1:
					canvasGraphics.setClip(effectX[i], effectY[i], 27, 14);
					canvasGraphics.drawImage(pointsImage, effectX[i] - 27,
							effectY[i], Graphics.LEFT | Graphics.TOP);
					break;
				case 2:
					canvasGraphics.setClip(effectX[i], effectY[i], 27, 14);
					canvasGraphics.drawImage(pointsImage, effectX[i] - 54,
							effectY[i], Graphics.LEFT | Graphics.TOP);
					break;
				case 3:
					canvasGraphics.setClip(effectX[i], effectY[i], 36, 14);
					canvasGraphics.drawImage(pointsImage, effectX[i],
							effectY[i] - 14, Graphics.LEFT | Graphics.TOP);
					break;
				case 4:
					canvasGraphics.setClip(effectX[i], effectY[i], 36, 14);
					canvasGraphics.drawImage(pointsImage, effectX[i] - 36,
							effectY[i] - 14, Graphics.LEFT | Graphics.TOP);
					break;
				case 5:
					canvasGraphics.setClip(effectX[i], effectY[i], 36, 14);
					canvasGraphics.drawImage(pointsImage, effectX[i],
							effectY[i] - 28, Graphics.LEFT | Graphics.TOP);
					break;
				case 6:
					canvasGraphics.setClip(effectX[i], effectY[i], 39, 14);
					canvasGraphics.drawImage(pointsImage, effectX[i] - 36,
							effectY[i] - 28, Graphics.LEFT | Graphics.TOP);
					break;
				case 7:
					canvasGraphics.setClip(effectX[i], effectY[i], 37, 14);
					canvasGraphics.drawImage(pointsImage, effectX[i],
							effectY[i] - 42, Graphics.LEFT | Graphics.TOP);
					break;
				case 8:
					canvasGraphics.setClip(effectX[i], effectY[i], 43, 14);
					canvasGraphics.drawImage(pointsImage, effectX[i] - 37,
							effectY[i] - 42, Graphics.LEFT | Graphics.TOP);
					break;
				case 9:
					canvasGraphics.setClip(effectX[i], effectY[i], 138, 17);
					canvasGraphics.drawImage(textImage, effectX[i],
							effectY[i], Graphics.LEFT | Graphics.TOP);
					break;
				case 10:
					canvasGraphics.setClip(effectX[i], effectY[i], 138, 17);
					canvasGraphics.drawImage(textImage, effectX[i],
							effectY[i] - 17, Graphics.LEFT | Graphics.TOP);
					break;
				case 11:
					canvasGraphics.setClip(effectX[i], effectY[i], 138, 17);
					canvasGraphics.drawImage(textImage, effectX[i],
							effectY[i] - 34, Graphics.LEFT | Graphics.TOP);
					break;
				case 12:
					canvasGraphics.setClip(effectX[i], effectY[i], 138, 17);
					canvasGraphics.drawImage(textImage, effectX[i],
							effectY[i] - 51, Graphics.LEFT | Graphics.TOP);
					break;
				case 13:
					canvasGraphics.setClip(effectX[i], effectY[i], 138, 17);
					canvasGraphics.drawImage(textImage, effectX[i],
							effectY[i] - 68, Graphics.LEFT | Graphics.TOP);
					break;
				case 14:
					canvasGraphics.setClip(effectX[i], effectY[i], 138, 17);
					canvasGraphics.drawImage(textImage, effectX[i],
							effectY[i] - 85, Graphics.LEFT | Graphics.TOP);
					break;
				}

				// Rises 5 pixels per frame; after 12 frames (60 pixels) the slot is freed and its
				// y reset.
				effectY[i] -= 5;
				effectFrames[i]++;
				if (effectFrames[i] == 12) {
					effectY[i] = game.canvas.screenWidth / 8 + santaSprite.getHeight()
							/ 2;
					effectFrames[i] = 0;
					effectActive[i] = false;
				}
			}
		}

		// Restores the full-screen clip for whatever is drawn next.
		canvasGraphics.setClip(0, 0, game.canvas.screenWidth, game.canvas.screenHeight);

	}

	//bomb trick while in the air
	public void launchBomb() {

		// Same rules as launchSnowball, with popup type 12 and state bomb.
		if (santaState == flying) {
			queueEffect(12, santaSprite.getX() - textImage.getWidth() / 4);
			santaState = bomb;
			animIndex = 0;

			//play sound
			audio.play(3);
		}
	}

}
