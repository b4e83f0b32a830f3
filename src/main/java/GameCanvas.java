/*
 * Runs a full-screen side-scrolling brawler for MIDP phones. A game thread calls update about once
 * every frameDelay ms while holding the canvas lock, then requests a repaint. Key callbacks either
 * set held-direction flags or move through menus, and paint draws whichever screen the screen
 * field selects. During play, spawnMonsters, updateActors and decideAction advance the actors
 * table one step per frame, and paintActors reads it back. startLevel sets the limits for each
 * level, loadImages swaps image sets as screens change, and a one-record RecordStore save keeps
 * only the level number.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Runnable, so the canvas itself is the game loop body. startThread spawns the thread, and
 * stopThread ends it by clearing gameThread, which run checks once per frame.
 */
class GameCanvas extends FullCanvas implements Runnable {

	/**
	 * Canvas size, read once in the constructor. Spawn positions, camera limits and the centred
	 * layouts of the painters use these values.
	 */
	private int screenWidth;
	private int screenHeight;

	/**
	 * Row pitch in pixels for every text screen, dialog box and notice. The help screen also uses
	 * it to decide how many rows fit.
	 */
	private short lineHeight = 14;

	/**
	 * hideNotify shows the resume notice only while this is 0.
	 */
	private byte pauseState = 0;

	/**
	 * volatile, so the game thread sees the null written by stopThread at its next check. run
	 * loops only while this still refers to the running thread.
	 */
	private volatile Thread gameThread = null;

	/**
	 * Owner that update asks to quit once the thanks screen has run its course.
	 */
	private GTS host;

	/**
	 * The seed is fixed, so spawn sides, monster kinds and AI choices follow the same sequence on
	 * each launch when the calls are the same.
	 */
	private Random random = new Random(215L);

	/**
	 * Text of the notice box drawn by paintNotice. showNotice sets it.
	 */
	private String message = "0";
	/**
	 * loadImages clears this while it swaps images, and paint draws nothing during that time.
	 */
	private boolean ready = true;
	/**
	 * Whether a save record of the right length exists. It decides whether menu entry 0 (load) can
	 * be reached; see moveUp.
	 */
	private boolean hasSave = false;

	private short screen = STATE_SPLASH;
	/**
	 * Screen that notice, pause and help return to. showNotice and openPause do not overwrite it
	 * while an overlay is already showing, so stacked overlays still return to the screen
	 * underneath.
	 */
	private short previousScreen = 0;
	/**
	 * Selected main-menu entry, from 0 to maxMenuIndex. Its lower bound is 0 when a save exists
	 * and 1 when none does.
	 */
	private short menuIndex = 0;
	private short spareShort = 0;
	private short maxMenuIndex = 4;
	/**
	 * Selected pause-menu entry, 0 to 2: resume, help, leave. See handleSelect.
	 */
	private short pauseMenuIndex = 0;
	/**
	 * First help row shown. scrollUp and scrollDown keep it between 0 and 40.
	 */
	private short helpScroll = 0;
	private short[] flags = { 0, 0, 0, 0, 0 };

	/**
	 * Values of screen, which handleSelect, update and paint switch on.
	 */
	private static final short STATE_SPLASH = 1;
	private static final short STATE_MENU = 2;
	private static final short STATE_STORY = 3;
	private static final short STATE_PLAY = 4;
	private static final short STATE_HELP = 5;
	private static final short STATE_CREDITS = 6;
	private static final short STATE_PAUSE = 7;
	private static final short STATE_THANKS = 8;
	private static final short STATE_NOTICE = 9;
	private static final short STATE_WIN = 11;
	private static final short STATE_LOSE = 12;

	/**
	 * Length of the single save record. loadGame and hasSaveData accept record 1 only when its
	 * length equals this. Only byte 0 carries data; the rest stays zero.
	 */
	private static final int SAVE_SIZE = 2835;

	/**
	 * Milliseconds per frame in run: 400 during the splash, then 70 from the menu on, as set by
	 * update.
	 */
	private int frameDelay = 400;

	/**
	 * Frame counter, bumped at the top of every update. Screens reset it to 0 on entry and use it
	 * as a timer for the splash, the level-clear wipe, the win and lose select delay, and the
	 * thanks exit.
	 */
	private int tick = 0;

	/**
	 * loadImages fills these slots set by set. The constructor puts splash pictures in three of
	 * them, and set 9 replaces those.
	 */
	private Image backgroundImage;
	private Image spriteSheet;
	private Image playerSprites;
	private Image playerSpritesFlipped;
	private Image scrollTiles;
	private Image hudImage;
	/**
	 * Indexed [facing][kind]. Row 0 is used when actor column 3 is 0 (facing right) and row 1 when
	 * it is 1 (facing left). Kinds 0-2 are loaded by set 1.
	 */
	private Image[][] monsterSprites = new Image[2][3];
	private Image effectSheet1;
	private Image effectSheet2;
	private Image attackImage;
	private Image portraitRight;
	private Image portraitLeft;
	private Image flameImage;

	private Font font = null;

	/**
	 * keyPressed sets these held-key flags, and keyReleased, showNotice or openPause clears them.
	 * updateActors reads them each frame in a fixed priority: right, left, down, up, fire.
	 */
	private boolean fireHeld = false;
	private boolean upHeld = false;
	private boolean downHeld = false;
	private boolean leftHeld = false;
	private boolean rightHeld = false;
	/**
	 * True during the level-clear wipe, from the last monster freed until spawnMonsters starts the
	 * next level.
	 */
	private boolean clearing = false;

	/**
	 * Leap progress: 0 means no leap, 10-14 a leap to the left, 30-34 a leap to the right.
	 * updateActors advances it one step per frame unless a held key takes priority.
	 */
	private int specialMove = 0;
	/**
	 * Dialog page, equal to level*100 plus the page index. While it is non-zero, spawning and
	 * actor updates stop and fire goes to handleSelect.
	 */
	private int dialogState = 0;

	/**
	 * Player stride per frame in x and lane step in y. Monsters change lane by the same step,
	 * which keeps every feet y on one 8-px grid so the equality tests in decideAction and
	 * monsterAttack can match.
	 */
	private static final short MOVE_STEP = 8;

	/**
	 * GROUND_Y_MAX works out to 208. updateActors clamps the player's feet to 152..200, and
	 * monsters spawn at 152 or 200.
	 */
	private static final short GROUND_Y_MIN = 144;
	private static final short GROUND_Y_MAX = 16 + GROUND_Y_MIN + 48;

	/**
	 * World x of the screen's left edge. Actors keep world x and are drawn at x - cameraX.
	 */
	private int cameraX = 0;
	/**
	 * Left limit for both the player and the camera.
	 */
	private int scrollMin = 0;
	/**
	 * World width. The player stops 32 px short of it, and the camera stops once its right edge
	 * reaches it.
	 */
	private int mapWidth = 320;
	private int scratchA = 0;
	private int scratchB = 0;
	/**
	 * 1-4 while playing. spawnMonsters raises it to 5 to start the win screen. It also scales the
	 * monster attack and leap-away chances in decideAction.
	 */
	private int currentLevel = 0;
	/**
	 * Size of the current ground strip, set together with it by loadImages sets 10-40.
	 * paintBackground wraps the strip on tileWidth.
	 */
	private int tileWidth = 0;
	private int tileHeight = 0;
	private int scratchC = 0;
	private int scratchD = 0;

	/**
	 * Ranges 0 to 50. monsterTakesHit fills it on hits and kills, and the 7 key spends all of it.
	 */
	private int rageMeter;
	/**
	 * Frame 0-3 of the full-rage flame, advanced on each paintGame.
	 */
	private byte flameFrame = 0;
	/**
	 * Five actor slots: 0 is the player and 1-4 are monsters. Each is int[6]: world x, feet y,
	 * health, facing (0 right, 1 left), monster kind, and a state code. The state's tens digit is
	 * the action (1 walk, 2 jump, 3 attack, 4 hit, 5 death) and its units digit the frame. State 0
	 * means a free monster slot, or the player standing idle.
	 */
	private int[][] actors;
	/**
	 * Slot indices, sorted by feet y on each paint so that lower actors overlap higher ones.
	 */
	private int[] drawOrder;
	/**
	 * Frame height of the monster kind being drawn. paintActors sets it before drawing, so every
	 * frame of a kind shares one bottom anchor.
	 */
	private int spriteHeight = 46;
	/**
	 * Health the player loses per monster strike: 4 on levels 1-2 and 6 on levels 3-4.
	 */
	private int hitDamage;
	/**
	 * Health a monster loses per player hit.
	 */
	private int enemyDamage = 16;
	/**
	 * Cap on live monsters, equal to the level number.
	 */
	private int maxOnScreen;

	/**
	 * Monsters spawned this level, counted against spawnTotal (8, 20, 40 and 100 for levels 1-4).
	 * The level clears once the two match and every slot is free.
	 */
	private int spawnedCount;
	private int spawnTotal;
	/**
	 * Exclusive bound passed to randomInt when a spawn picks its kind.
	 */
	private int maxMonsterKind;

	/**
	 * Rage effect frame: 0 means off and 1-7 are drawing. paintSkillEffect advances it on each
	 * paint and kills the live monsters at phase 3.
	 */
	private int effectPhase;

	/**
	 * Player frames as {x, y, width, height}, stacked vertically in the sheet. Both facing sheets
	 * share these rectangles. Rows 0-1 are idle, 2-4 attack, 5-7 walk, 8 leap, and 9-11 hit and
	 * fall.
	 */
	private static short[][] playerFrames = { { 0, 0, 80, 64 }, { 0, 64, 80, 63 }, { 0, 127, 80, 37 },
			{ 0, 164, 80, 45 }, { 0, 209, 80, 54 }, { 0, 263, 80, 47 }, { 0, 310, 80, 46 }, { 0, 356, 80, 42 },
			{ 0, 398, 80, 65 }, { 0, 463, 80, 56 }, { 0, 519, 80, 32 }, { 0, 551, 80, 18 } };

	/**
	 * For each monster kind, seven frames {x, y, w, h} laid out side by side. paintActors uses 0-2
	 * for walk, 3-4 for attack, 1 and 5 for hit, 5 for death and 6 for jump. Every frame of a kind
	 * has the same height.
	 */
	private static short[][][] monsterFrames = {
			{ { 0, 0, 64, 56 }, { 64, 0, 65, 56 }, { 129, 0, 65, 56 }, { 194, 0, 46, 56 }, { 240, 0, 98, 56 },
					{ 338, 0, 66, 56 }, { 404, 0, 71, 56 } },
			{ { 0, 0, 54, 48 }, { 54, 0, 54, 48 }, { 108, 0, 49, 48 }, { 157, 0, 61, 48 }, { 218, 0, 84, 48 },
					{ 302, 0, 43, 48 }, { 345, 0, 62, 48 } },
			{ { 0, 0, 37, 45 }, { 37, 0, 35, 45 }, { 72, 0, 37, 45 }, { 109, 0, 64, 45 }, { 173, 0, 64, 45 },
					{ 237, 0, 48, 45 }, { 285, 0, 48, 45 } } };

	/**
	 * Only the splash pictures load here. The menu and game sets come later from loadImages(9)
	 * when the splash ends. A failed load leaves its slot null, because the IOException is
	 * ignored.
	 */
	GameCanvas(GTS host) {
		this.host = host;

		this.screenWidth = getWidth();
		this.screenHeight = getHeight();

		this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

		try {
			this.spriteSheet = Image.createImage("/3.png");
			this.playerSprites = Image.createImage("/g.p");
			this.backgroundImage = Image.createImage("/3.png");
		} catch (IOException e) {
		}

		// The menu opens on load when a valid save exists, and on start otherwise.
		this.hasSave = this.hasSaveData();
		if (this.hasSave) {
			this.menuIndex = 0;
		} else {
			this.menuIndex = 1;
		}

		this.screen = STATE_SPLASH;
	}

	// 重置游戏数据(栈、主角、战斗初始化)
	private void startGame() {
		// Fresh zeroed slots mean every monster slot starts free (state 0).
		this.actors = new int[][] { new int[6], new int[6], new int[6], new int[6], new int[6] };
		this.drawOrder = new int[5];
		this.currentLevel = 1;
		this.scratchA = 0;
		this.scratchB = 0;
		// Set 1 holds the monster sprites. startLevel then loads the level's background set, which
		// refills the background slot that set 1 cleared.
		this.loadImages(1);
		this.startLevel(this.currentLevel);
	}

	/**
	 * Sets the level's camera, limits, spawn quota and difficulty, and places the player at x 80,
	 * feet y 176, with 100 health. Monster slots and the player's state code are left as they
	 * were.
	 */
	private void startLevel(int level) {
		// Each level opens on page level*100 of its dialog. update keeps the level frozen until
		// handleSelect moves past the last page and sets this to 0.
		this.dialogState = level * 100;
		// A level-clear still closing when the last game was left ends here.
		this.clearing = false;
		switch (level) {
			// Level 1: a 320-px map with 8 monsters in total, one at a time, all of kind 0.
			case 1:
				this.cameraX = 0;
				this.scrollMin = 0;
				this.mapWidth = 320;
				this.rageMeter = 0;
				this.loadImages(10);
				this.spawnedCount = 0;
				this.spawnTotal = 8;
				this.maxOnScreen = 1;
				this.maxMonsterKind = 1;
				this.hitDamage = 4;
				this.effectPhase = 0;

				// init player actor
				this.actors[0][0] = 80;
				// Feet at 176, a lane on the 8-px grid between 152 and 200, so monsters stepping
				// by 8 from 152 or 200 can land on it exactly.
				this.actors[0][1] = GROUND_Y_MIN + 32;
				this.actors[0][2] = 100;
				break;
			// Level 2: a 640-px map with 20 monsters, two at once, kinds 0-1.
			case 2:
				this.cameraX = 0;
				this.scrollMin = 0;
				this.mapWidth = 640;
				this.rageMeter = 0;
				this.loadImages(20);
				this.spawnedCount = 0;
				this.spawnTotal = 20;
				this.maxOnScreen = 2;
				this.maxMonsterKind = 2;
				this.hitDamage = 4;
				this.effectPhase = 0;

				// init player actor
				this.actors[0][0] = 80;
				this.actors[0][1] = GROUND_Y_MIN + 32;
				this.actors[0][2] = 100;
				break;
			// Level 3: 40 monsters, three at once, kinds 0-2, and 6 damage per strike.
			case 3:
				this.cameraX = 0;
				this.scrollMin = 0;
				this.mapWidth = 640;
				this.rageMeter = 0;
				this.loadImages(30);
				this.spawnedCount = 0;
				this.spawnTotal = 40;
				this.maxOnScreen = 3;
				this.maxMonsterKind = 3;
				this.hitDamage = 6;
				this.effectPhase = 0;

				// init player actor
				this.actors[0][0] = 80;
				this.actors[0][1] = GROUND_Y_MIN + 32;
				this.actors[0][2] = 100;
				break;
			// Level 4: 100 monsters, four at once (every monster slot), kinds 0-2.
			case 4:
				this.cameraX = 0;
				this.scrollMin = 0;
				this.mapWidth = 640;
				this.rageMeter = 0;
				this.loadImages(40);
				this.spawnedCount = 0;
				this.spawnTotal = 100;
				this.maxOnScreen = 4;
				this.maxMonsterKind = 3;
				this.hitDamage = 6;
				this.effectPhase = 0;

				// init player actor
				this.actors[0][0] = 80;
				this.actors[0][1] = GROUND_Y_MIN + 32;
				this.actors[0][2] = 100;
				break;
		}

	}

	/**
	 * Clearing the held flags means no movement carries over when the notice closes.
	 */
	private void showNotice(String msg) {
		this.message = msg;
		this.leftHeld = false;
		this.rightHeld = false;
		this.upHeld = false;
		this.downHeld = false;
		this.fireHeld = false;
		// Help is also excluded, so a notice raised over help returns to help's own return target
		// rather than to help.
		if (this.screen != STATE_NOTICE && this.screen != STATE_PAUSE && this.screen != STATE_HELP) {
			this.previousScreen = this.screen;
		}

		this.screen = STATE_NOTICE;
	}

	private void openPause() {
		if (this.screen != STATE_NOTICE && this.screen != STATE_PAUSE) {
			this.previousScreen = this.screen;
		}

		// The pause menu always opens on resume.
		this.pauseMenuIndex = 0;
		this.leftHeld = false;
		this.rightHeld = false;
		this.upHeld = false;
		this.downHeld = false;
		this.fireHeld = false;
		this.screen = STATE_PAUSE;
	}

	/**
	 * Each call creates a new thread. An older thread leaves run at its next check, because it no
	 * longer equals gameThread.
	 */
	synchronized void startThread() {
		this.gameThread = new Thread(this);
		this.gameThread.start();
	}

	/**
	 * The loop sees null at its next check and returns. The frame already in progress still
	 * completes.
	 */
	void stopThread() {
		this.gameThread = null;
	}

	/**
	 * Called by the platform when the canvas leaves the screen. update does nothing on the notice
	 * screen, so play stays frozen until 5 or fire selects and returns to the saved screen.
	 */
	protected void hideNotify() {
		if (this.pauseState == 0) {
			this.showNotice("按5键继续");
		}

	}

	protected void showNotify() {
	}

	/**
	 * Number keys are matched by their KEY_NUM codes and soft keys by the raw codes -6 and -7. A
	 * key handled there returns before getGameAction, so a number key the device also maps to an
	 * arrow is not applied twice.
	 */
	protected synchronized void keyPressed(int keyCode) {
		// Code 0 carries no key and is ignored.
		if (keyCode == 0) {
			return;
		}
		boolean handled = false;
		switch (keyCode) {
			// Code -7 backs out: pause and help return to their saved screen, and credits go to
			// the menu. Other screens ignore it.
			case -7:
				if (this.screen == STATE_PAUSE || this.screen == STATE_HELP) {
					this.screen = this.previousScreen;
				} else if (this.screen == STATE_CREDITS) {
					this.screen = STATE_MENU;
				}
				handled = true;
				break;
			// Code -6 pauses during play, dialog pages included, and acts as select everywhere
			// else.
			case -6:
				if (STATE_PLAY == this.screen) {
					this.openPause();
				} else {
					this.handleSelect();
				}
				handled = true;
				break;
			case Canvas.KEY_NUM1:
				// left jump key during play
				if (this.screen == STATE_PLAY && this.specialMove == 0) {
					this.specialMove = 10;
				}
				handled = true;
				break;
			// Keys 2 and 8 move up and down in play and scroll help elsewhere. Keys 4 and 6 move
			// left and right in play and step through the menus, whose entries appear one at a
			// time between left and right arrows.
			case Canvas.KEY_NUM2:
				if (this.screen == STATE_PLAY && this.specialMove == 0) {
					this.upHeld = true;
				} else {
					this.scrollUp();
				}
				handled = true;
				break;
			// 3 starts a rightward leap. Like 1, it does nothing while a leap is already running.
			case Canvas.KEY_NUM3:
				if (this.screen == STATE_PLAY && this.specialMove == 0) {
					this.specialMove = 30;
				}
				handled = true;
				break;
			case Canvas.KEY_NUM4:
				if (this.screen == STATE_PLAY && this.specialMove == 0) {
					this.leftHeld = true;
				} else {
					this.moveUp();
				}
				handled = true;
				break;
			// 5 attacks only outside a leap and outside dialog. Otherwise it selects, which
			// advances dialog pages and menu entries.
			case Canvas.KEY_NUM5:
				if (this.screen == STATE_PLAY && this.specialMove == 0 && this.dialogState == 0) {
					this.fireHeld = true;
				} else {
					this.handleSelect();
				}
				handled = true;
				break;
			case Canvas.KEY_NUM6:
				if (this.screen == STATE_PLAY && this.specialMove == 0) {
					this.rightHeld = true;
				} else {
					this.moveDown();
				}
				handled = true;
				break;
			case Canvas.KEY_NUM7:
				// rage move key
				if (this.screen == STATE_PLAY && this.rageMeter == 50) {
					// Only a meter of exactly 50 fires, and monsterTakesHit caps it there.
					// paintSkillEffect then runs the effect.
					this.effectPhase = 1;
					this.rageMeter = 0;
				}
				handled = true;
				break;
			case Canvas.KEY_NUM8:
				if (this.screen == STATE_PLAY && this.specialMove == 0) {
					this.downHeld = true;
				} else {
					this.scrollDown();
				}
				handled = true;
		}
		// A matched number or soft key returns here, so getGameAction cannot apply the same press
		// a second time.
		if (handled) {
			repaint();
			return;
		}

		// Other codes go through the device's game-action mapping, which mirrors the number-key
		// handling above.
		switch (getGameAction(keyCode)) {
			case Canvas.UP:
				if (this.screen == STATE_PLAY && this.specialMove == 0) {
					this.upHeld = true;
				} else {
					this.scrollUp();
				}
				break;
			case Canvas.LEFT:
				if (this.screen == STATE_PLAY && this.specialMove == 0) {
					this.leftHeld = true;
				} else {
					this.moveUp();
				}
				break;
			case Canvas.RIGHT:
				if (this.screen == STATE_PLAY && this.specialMove == 0) {
					this.rightHeld = true;
				} else {
					this.moveDown();
				}
				break;
			case Canvas.DOWN:
				if (this.screen == STATE_PLAY && this.specialMove == 0) {
					this.downHeld = true;
				} else {
					this.scrollDown();
				}
				break;
			case Canvas.FIRE:
				if (this.screen == STATE_PLAY && this.specialMove == 0 && this.dialogState == 0) {
					this.fireHeld = true;
				} else {
					this.handleSelect();
				}
				break;
		}
		repaint();
	}

	/**
	 * Releases only clear held flags. Leaps, rage and menu steps act on press alone.
	 */
	protected void keyReleased(int keyCode) {
		if (keyCode == 0) {
			return;
		}
		boolean handled = false;
		switch (keyCode) {
			case Canvas.KEY_NUM2:
				this.upHeld = false;
				handled = true;
				break;
			case Canvas.KEY_NUM4:
				this.leftHeld = false;
				handled = true;
				break;
			case Canvas.KEY_NUM5:
				this.fireHeld = false;
				handled = true;
				break;
			case Canvas.KEY_NUM6:
				this.rightHeld = false;
				handled = true;
				break;
			case Canvas.KEY_NUM8:
				this.downHeld = false;
				handled = true;
				break;
		}
		if (handled) {
			repaint();
			return;
		}

		switch (getGameAction(keyCode)) {
			case Canvas.UP:
				this.upHeld = false;
				break;
			case Canvas.LEFT:
				this.leftHeld = false;
				break;
			case Canvas.RIGHT:
				this.rightHeld = false;
				break;
			case Canvas.DOWN:
				this.downHeld = false;
				break;
			case Canvas.FIRE:
				this.fireHeld = false;
		}
		repaint();
	}

	/**
	 * Auto-repeat replays a press. In play this just sets the held flag again; in menus it steps
	 * again.
	 */
	protected void keyRepeated(int keyCode) {
		this.keyPressed(keyCode);
	}

	/**
	 * Select action for the current screen, reached from 5, fire and code -6.
	 */
	private void handleSelect() {
		switch (this.screen) {
			case STATE_MENU:
				switch (this.menuIndex) {
					case 0: // load game
						this.startGame();
						// loadGame replaces the level 1 that startGame set whenever a valid save
						// exists. Loading goes straight to play and skips the story.
						this.loadGame();
						this.tick = 0;
						this.screen = STATE_PLAY;
						break;
					case 1: // start game
						this.startGame();
						this.tick = 0;
						this.screen = STATE_STORY;
						break;
					case 2: // help
						this.helpScroll = 0;
						// Help returns to the menu through previousScreen.
						this.previousScreen = this.screen;
						this.screen = STATE_HELP;
						break;
					case 3: // credits
						this.screen = STATE_CREDITS;
						break;
					case 4: // exit
						this.tick = 0;
						this.screen = STATE_THANKS;
				}
				break;
			case STATE_STORY: // on to play and level 1's dialog
				this.screen = STATE_PLAY;
				break;
			case STATE_PLAY: // advance the level dialog
				// Pages 100-107, 200-203, 300-303 and 400-402 advance one per select. The last
				// page of each level sets 0, and play starts.
				if (this.dialogState > 0) {
					switch (this.dialogState) {
						case 100:
						case 101:
						case 102:
						case 103:
						case 104:
						case 105:
						case 106:
						case 200:
						case 201:
						case 202:
						case 300:
						case 301:
						case 302:
						case 400:
						case 401:
							++this.dialogState;
							break;
						case 107:
						case 203:
						case 303:
						case 402:
							this.dialogState = 0;
					}
				}
				break;
			case STATE_CREDITS:
				this.screen = STATE_MENU;
				break;
			case STATE_PAUSE:
				switch (this.pauseMenuIndex) {
					case 0:
						this.screen = this.previousScreen;
						break;
					// Help opened from pause goes straight back to play, not to pause.
					case 1:
						this.helpScroll = 0;
						this.previousScreen = STATE_PLAY;
						this.screen = STATE_HELP;
						break;
					case 2:
						// When leaving, the game is saved, the default menu entry is recomputed
						// from the save, and the menu background replaces the level background.
						this.saveGame();
						this.hasSave = this.hasSaveData();
						if (this.hasSave) {
							this.menuIndex = 0;
						} else {
							this.menuIndex = 1;
						}

						this.tick = 0;
						this.loadImages(0);
						this.screen = STATE_MENU;
						break;
				}
				break;
			case STATE_NOTICE:
				this.screen = this.previousScreen;
				break;
			// Select is ignored until tick passes 6 on the win screen and 5 on the lose screen,
			// about half a second at 70 ms per frame.
			case STATE_WIN:
				if (this.tick > 6) {
					this.tick = 0;
					this.screen = STATE_THANKS;
				}
				break;
			case STATE_LOSE:
				if (this.tick > 5) {
					// Losing does not save. The menu default follows whatever save already exists.
					this.hasSave = this.hasSaveData();
					if (this.hasSave) {
						this.menuIndex = 0;
					} else {
						this.menuIndex = 1;
					}

					this.tick = 0;
					this.loadImages(0);
					this.screen = STATE_MENU;
				}
				break;
			default:
				break;
		}

	}

	/**
	 * Only the help screen scrolls, and 0 is the top.
	 */
	private void scrollUp() {
		switch (this.screen) {
			case STATE_HELP:
				--this.helpScroll;
				if (this.helpScroll < 0) {
					this.helpScroll = 0;
				}
			default:
		}
	}

	private void scrollDown() {
		switch (this.screen) {
			case STATE_HELP:
				++this.helpScroll;
				if (this.helpScroll > 40) {
					this.helpScroll = 40;
				}
			default:
		}
	}

	/**
	 * On the menu the lower bound is 1 when there is no save, which keeps the load entry out of
	 * reach. The menu case falls into default's break and never reaches the pause case below it.
	 */
	private void moveUp() {
		switch (this.screen) {
			case STATE_MENU:
				--this.menuIndex;
				if (this.hasSave) {
					if (this.menuIndex < 0) {
						this.menuIndex = 0;
					}
				} else if (this.menuIndex < 1) {
					this.menuIndex = 1;
				}
			default:
				break;
			case STATE_PAUSE:
				--this.pauseMenuIndex;
				if (this.pauseMenuIndex < 0) {
					this.pauseMenuIndex = 0;
				}
		}

	}

	/**
	 * Bounds are 0 to maxMenuIndex on the menu and 0 to 2 on pause. The menu case stops at
	 * default's break in the same way as moveUp.
	 */
	private void moveDown() {
		switch (this.screen) {
			case STATE_MENU:
				++this.menuIndex;
				if (this.menuIndex > this.maxMenuIndex) {
					this.menuIndex = this.maxMenuIndex;
				}
			default:
				break;
			case STATE_PAUSE:
				++this.pauseMenuIndex;
				if (this.pauseMenuIndex > 2) {
					this.pauseMenuIndex = 2;
				}
		}

	}

	public void run() {
		Thread thread = Thread.currentThread();

		try {
			// The loop runs until stopThread or a later startThread replaces gameThread, so only
			// the newest thread keeps looping.
			while (thread == this.gameThread) {
				long start = System.currentTimeMillis();
				// update holds the canvas monitor, which paint and keyPressed also take, so a frame
				// is never painted while the game thread is changing it.
				synchronized (this) {
					this.update();
				}

				this.repaint();

				// Frame time covers update only. repaint just requests a paint, which the UI
				// thread carries out later.
				long elapsed = System.currentTimeMillis() - start;
				if (elapsed < this.frameDelay) {
					// wait releases the canvas monitor, unlike sleep, so paint and key events can
					// run during the pause.
					synchronized (this) {
						this.wait(this.frameDelay - elapsed);
					}
				} else {
					// A frame that used the whole delay or more starts the next one at once.
					Thread.yield();
				}
			}
		} catch (InterruptedException e) {
		}

	}

	public void update() {
		// 累計幀
		++this.tick;
		switch (this.screen) {
			case STATE_SPLASH:
				// The splash holds for 11 frames of 400 ms, about 4.4 s. It then loads the shared
				// image set and switches to the faster frame rate.
				if (this.tick > 10) {
					this.loadImages(9);
					this.tick = 0;
					this.frameDelay = 70;
					this.screen = STATE_MENU;
				}
				break;
			case STATE_MENU:
				this.tick = 0;
				break;
			case STATE_PLAY:
				// Actors and spawning freeze while a dialog page is open. Pause, help and notice
				// screens reach none of this code, so play is frozen there too.
				if (this.dialogState == 0) {
					this.spawnMonsters();
					this.updateActors();
				}
				break;
			case STATE_THANKS:
				// About 1.1 s at 70 ms per frame passes before the host quits.
				if (this.tick > 15) {
					this.host.quit();
				}
		}

	}

	/**
	 * Starting health per kind. At 16 damage per hit, a monster dies on the hit that takes it
	 * below 0: kind 0 in 1 hit, kind 1 (32) in 3 hits, and kind 2 (48) in 4, since 48, 32, 16 and
	 * 0 are not below 0. Other kinds get 1.
	 */
	private int kindHealth(int kind) {
		int hp = 1;
		switch (kind) {
			case 0:
				hp = 1;
				break;
			case 1:
				hp = 32;
				break;
			case 2:
				hp = 48;
				break;
			case 3:
				hp = 64;
				break;
			case 4:
				hp = 512;
		}

		return hp;
	}

	/**
	 * Each frame this may spawn one monster. It then checks for a level clear and, once the wipe
	 * has run, starts the next level or the win screen.
	 */
	private void spawnMonsters() {
		// spawn enemies
		if (this.spawnedCount < this.spawnTotal) {
			int onScreenCount = 0;

			int i;
			// A slot counts as live when its state code is non-zero, monsters in their death
			// frames included.
			for (i = 1; i < 5; ++i) {
				if (this.actors[i][5] > 0) {
					++onScreenCount;
				}
			}

			// Free slots are tried in order 1-4, each with a 1-in-8 chance. The first that passes
			// takes the monster and the method returns, so at most one monster spawns per frame.
			if (onScreenCount < this.maxOnScreen) {
				for (i = 1; i < 5; ++i) {
					if (this.actors[i][5] == 0 && this.randomInt(8) == 1) {
						switch (this.randomInt(4)) {
							case 0: // top-left
								// Spawns appear 16 px beyond a screen edge, facing into the
								// screen, on the top lane 152 or the bottom lane 200, in walk
								// state 10.
								this.actors[i][0] = this.cameraX - 16;
								this.actors[i][1] = 152;
								this.actors[i][3] = 0;
								// startLevel sets maxMonsterKind to at most 3, so kind stays 0-2,
								// matching the three rows of monsterFrames and monsterSprites.
								this.actors[i][4] = randomInt(this.maxMonsterKind);
								this.actors[i][2] = kindHealth(this.actors[i][4]);
								this.actors[i][5] = 10;
								break;
							case 1: // bottom-left
								this.actors[i][0] = this.cameraX - 16;
								this.actors[i][1] = 200;
								this.actors[i][3] = 0;
								this.actors[i][4] = randomInt(this.maxMonsterKind);
								this.actors[i][2] = kindHealth(this.actors[i][4]);
								this.actors[i][5] = 10;
								break;
							case 2: // top-right
								this.actors[i][0] = this.cameraX + this.screenWidth + 16;
								this.actors[i][1] = 152;
								this.actors[i][3] = 1;
								this.actors[i][4] = randomInt(this.maxMonsterKind);
								this.actors[i][2] = kindHealth(this.actors[i][4]);
								this.actors[i][5] = 10;
								break;
							case 3: // bottom-right
								this.actors[i][0] = this.cameraX + this.screenWidth + 16;
								this.actors[i][1] = 200;
								this.actors[i][3] = 1;
								this.actors[i][4] = randomInt(this.maxMonsterKind);
								this.actors[i][2] = kindHealth(this.actors[i][4]);
								this.actors[i][5] = 10;
						}

						++this.spawnedCount;
						return;
					}
				}
			}
		}

		// The level clears once the quota is spawned and the four monster states sum to 0. tick
		// restarts so that the wipe drawing and the 15-frame wait below share one timer.
		if (!this.clearing && this.spawnedCount >= this.spawnTotal && this.spawnTotal > 0
				&& this.actors[1][5] + this.actors[2][5] + this.actors[3][5] + this.actors[4][5] == 0) {
			this.tick = 0;
			this.clearing = true;
		}

		// After 16 frames the next level starts. Passing level 4 makes currentLevel 5, which opens
		// the win screen.
		if (this.clearing && this.tick > 15) {
			this.clearing = false;
			++this.currentLevel;
			if (this.currentLevel == 5) {
				this.tick = 0;
				this.screen = STATE_WIN;
			} else {
				this.startLevel(this.currentLevel);
			}
		}

	}

	/**
	 * Advances the player one step from the held keys or the leap, then each live monster's state
	 * machine. While the player is hit or dying (state 40 or more), no monster moves; only the
	 * player's own sequence advances.
	 */
	private void updateActors() {
		if (this.actors[0][5] < 40) {
			int i;
			if (this.rightHeld) {
				// Moving right stops once x reaches mapWidth - 32. The camera follows once the
				// player is more than 80 px from the screen's left edge, and it stops when its
				// right edge reaches mapWidth. For example, on level 1 (320 wide) with a 176-px
				// screen, the camera can reach 144.
				if (this.actors[0][0] < this.mapWidth - 32) {
					this.actors[0][0] += MOVE_STEP;
					if (this.cameraX + this.screenWidth < this.mapWidth
							&& this.actors[0][0] - this.cameraX > 80) {
						this.cameraX += MOVE_STEP;
					}
				}

				this.actors[0][3] = 0;
				// Walk frames cycle 10, 11, 12, 10. Entering walk from any other state starts at
				// 10.
				if (this.actors[0][5] / 10 == 1) {
					++this.actors[0][5];
					if (this.actors[0][5] > 12) {
						this.actors[0][5] = 10;
					}
				} else {
					this.actors[0][5] = 10;
				}
			} else if (this.leftHeld) {
				if (this.actors[0][0] > this.scrollMin) {
					this.actors[0][0] -= MOVE_STEP;
					if (this.cameraX > this.scrollMin
							&& this.cameraX + this.screenWidth - this.actors[0][0] > 80) {
						this.cameraX -= MOVE_STEP;
					}
				}

				this.actors[0][3] = 1;
				if (this.actors[0][5] / 10 == 1) {
					++this.actors[0][5];
					if (this.actors[0][5] > 12) {
						this.actors[0][5] = 10;
					}
				} else {
					this.actors[0][5] = 10;
				}
			} else if (this.downHeld) {
				// Lanes are limited to feet y 152..200 in steps of 8.
				if (this.actors[0][1] < 200) {
					this.actors[0][1] += MOVE_STEP;
				}

				if (this.actors[0][5] / 10 == 1) {
					++this.actors[0][5];
					if (this.actors[0][5] > 12) {
						this.actors[0][5] = 10;
					}
				} else {
					this.actors[0][5] = 10;
				}
			} else if (this.upHeld) {
				if (this.actors[0][1] > 152) {
					this.actors[0][1] -= MOVE_STEP;
				}

				if (this.actors[0][5] / 10 == 1) {
					++this.actors[0][5];
					if (this.actors[0][5] > 12) {
						this.actors[0][5] = 10;
					}
				} else {
					this.actors[0][5] = 10;
				}
			} else if (this.fireHeld) {
				// Holding fire cycles attack frames 30-33. decideAction treats the player as
				// striking throughout this range.
				if (this.actors[0][5] / 10 == 3) {
					++this.actors[0][5];
					if (this.actors[0][5] > 33) {
						this.actors[0][5] = 30;
					}
				} else {
					this.actors[0][5] = 30;
				}
			} else if (this.specialMove > 29 && this.specialMove < 40) {
				if (this.actors[0][0] < this.mapWidth - 32) {
					this.actors[0][0] += MOVE_STEP;
					if (this.cameraX + this.screenWidth < this.mapWidth
							&& this.actors[0][0] - this.cameraX > 80) {
						this.cameraX += MOVE_STEP;
					}
				}

				this.actors[0][3] = 0;
				// State 20 shows the leap frame. A held direction or fire key takes priority over
				// the leap and pauses it.
				this.actors[0][5] = 20;
				switch (this.specialMove) {
					case 30:
					case 32:
						++this.specialMove;
						break;
					case 31:
						this.actors[0][1] -= 32;
						++this.specialMove;
						break;
					case 33:
						this.actors[0][1] += 32;
						++this.specialMove;
						break;
					case 34:
						this.specialMove = 0;
						this.actors[0][5] = 0;
				}
			} else if (this.specialMove > 9 && this.specialMove < 20) {
				if (this.actors[0][0] > this.scrollMin) {
					this.actors[0][0] -= MOVE_STEP;
					if (this.cameraX > this.scrollMin
							&& this.cameraX + this.screenWidth - this.actors[0][0] > 80) {
						this.cameraX -= MOVE_STEP;
					}
				}

				this.actors[0][3] = 1;
				this.actors[0][5] = 20;
				switch (this.specialMove) {
					case 10:
					case 12:
						++this.specialMove;
						break;
					case 11:
						this.actors[0][1] -= 32;
						++this.specialMove;
						break;
					case 13:
						this.actors[0][1] += 32;
						++this.specialMove;
						break;
					case 14:
						this.specialMove = 0;
						this.actors[0][5] = 0;
				}
			} else if (this.actors[0][5] < 2) {
				++this.actors[0][5];
				if (this.actors[0][5] > 1) {
					this.actors[0][5] = 0;
				}
			} else {
				this.actors[0][5] = 0;
			}

			for (i = 1; i < 5; ++i) {
				if (this.actors[i][5] != 0) {
					int offset;
					// offset is 24 px in the monster's facing direction. Jumps use it forward and
					// death frames use it backward.
					if (this.actors[i][3] == 0) {
						offset = 24;
					} else {
						offset = -24;
					}

					switch (this.actors[i][5]) {
						case 10: // walking toward the player
						case 11:
							this.moveTowardPlayer(i);
							++this.actors[i][5];
							break;
						case 12: // choose next action
							this.decideAction(i);
							break;
						case 20: // jumping
							++this.actors[i][5];
							break;
						// A monster jump covers 72 px in three moves and rises 32 px on the first
						// move, landing back on its starting lane.
						case 21:
							this.actors[i][0] += offset;
							this.actors[i][1] -= 32;
							++this.actors[i][5];
							break;
						case 22:
							this.actors[i][0] += offset;
							++this.actors[i][5];
							break;
						case 23:
							this.actors[i][0] += offset;
							this.actors[i][1] += 32;
							this.decideAction(i);
							break;
						case 30: // attacking
							++this.actors[i][5];
							break;
						case 31:
							// The strike lands on the second attack frame. If monsterAttack puts
							// the player into hit or death, every monster freezes from the next
							// frame on.
							this.monsterAttack(i);
							this.decideAction(i);
							break;
						case 40: // being hit
							++this.actors[i][5];
							break;
						case 41:
							// Damage applies on the second hit frame. If that hit killed the
							// monster, decideAction leaves the death state alone.
							this.monsterTakesHit(i);
							this.decideAction(i);
							break;
						case 50: // death throes
						case 51:
						case 52:
							// For three frames the death frames drift 24 px against the facing and
							// 10 px up. The slot is freed at 53.
							this.actors[i][0] -= offset;
							this.actors[i][1] -= 10;
							++this.actors[i][5];
							break;
						case 53: // dead - free slot
							this.actors[i][5] = 0;
					}
				}
			}
		} else {
			// The player's hit sequence 40, 41, 42 ends here: 42 resets to 0, and the increment
			// below makes it idle frame 1.
			if (this.actors[0][5] == 42) {
				this.actors[0][5] = 0;
			} else if (this.actors[0][5] >= 59) {
				this.tick = 0;
				this.screen = STATE_LOSE;
			}

			++this.actors[0][5];
		}

	}

	/**
	 * Closes horizontal distance first, 4 px per step, but only in the facing direction. Once the
	 * monster is past or level with the player that way, it changes lane 8 px toward the player's
	 * feet y. A monster facing away from the player only changes lane until a later decision turns
	 * it.
	 */
	private void moveTowardPlayer(int slot) {
		// move monster toward player
		if (this.actors[slot][3] == 0 && this.actors[slot][0] < this.actors[0][0]) {
			this.actors[slot][0] += 4;
		} else if (this.actors[slot][3] == 1 && this.actors[slot][0] > this.actors[0][0]) {
			this.actors[slot][0] -= 4;
		} else if (this.actors[slot][1] < this.actors[0][1]) {
			this.actors[slot][1] += MOVE_STEP;
		} else if (this.actors[slot][1] > this.actors[0][1]) {
			this.actors[slot][1] -= MOVE_STEP;
		}

	}

	private void decideAction(int slot) {
		// Dying monsters keep their death sequence.
		if (this.actors[slot][5] > 49) {
			return;
		}
		// After being hit, a monster leaps away with chance currentLevel in 13, e.g. 1/13 on level 1
		// and 4/13 on level 4.
		if (this.actors[slot][5] == 41 && this.randomInt(13) < this.currentLevel) {
			this.actors[slot][5] = 20;
			return;
		}


		// Hits and attacks happen only on a shared lane, which the 8-px grid makes an exact match.
		if (this.actors[slot][1] == this.actors[0][1]) {
			// The player's swing hits a monster at or up to 40 px to its right when the player
			// faces right and is in any attack frame 30-39. The swing is checked only when a
			// monster reaches a decision, so a monster mid-walk or mid-jump is not hit until then.
			if (this.actors[slot][0] >= this.actors[0][0] && this.actors[0][3] == 0
					&& this.actors[slot][0] - this.actors[0][0] < 41 && this.actors[0][5] > 29
					&& this.actors[0][5] < 40) {
				this.actors[slot][5] = 40;
				return;
			}

			// Mirror case for a player facing left, with the monster at or up to 40 px to the
			// left.
			if (this.actors[slot][0] <= this.actors[0][0] && this.actors[0][3] == 1
					&& this.actors[0][0] - this.actors[slot][0] < 41 && this.actors[0][5] > 29
					&& this.actors[0][5] < 40) {
				this.actors[slot][5] = 40;
				return;
			}

			// A monster within 40 px to the right of the player turns and attacks with chance
			// currentLevel*2 in 10: 2/10 on level 1, 8/10 on level 4. It only does so while the
			// player is not already in a hit or death state.
			if (this.actors[slot][0] >= this.actors[0][0] && this.actors[slot][0] - this.actors[0][0] < 41
					&& this.actors[0][5] < 40 && this.randomInt(10) < this.currentLevel * 2) {
				this.actors[slot][3] = 1;
				this.actors[slot][5] = 30;
				return;
			}

			if (this.actors[slot][0] <= this.actors[0][0] && this.actors[0][0] - this.actors[slot][0] < 41
					&& this.actors[0][5] < 40 && this.randomInt(10) < this.currentLevel * 2) {
				this.actors[slot][3] = 0;
				this.actors[slot][5] = 30;
				return;
			}
		}

		// After a jump, attack or hit, the monster turns to face the player. Plain walkers keep
		// their facing.
		if (this.actors[slot][5] > 19) {
			if (this.actors[slot][0] < this.actors[0][0]) {
				this.actors[slot][3] = 0;
			} else {
				this.actors[slot][3] = 1;
			}
		}

		// Otherwise the monster jumps with chance 1 in 12, or else walks.
		if (this.randomInt(12) == 1) {
			this.actors[slot][5] = 20;
		} else {
			this.actors[slot][5] = 10;
		}

	}

	/**
	 * Resolves a monster's strike on its attack frame. Damage and the hit state need the same lane
	 * and less than 42 px of horizontal distance. The player dies only when health goes below
	 * zero: with 100 health and hitDamage 4, 25 hits reach exactly 0 and the 26th starts the death
	 * sequence.
	 */
	private void monsterAttack(int slot) {
		if (this.actors[slot][1] != this.actors[0][1]) {
			return;
		}

		int distance = this.actors[slot][0] - this.actors[0][0];
		if (distance < 0) {
			distance = -distance;
		}

		if (distance >= 42) {
			return;
		}

		// For example, with hitDamage 6 on level 3, sixteen strikes leave 4 health and the
		// seventeenth starts the death sequence.
		this.actors[0][2] -= this.hitDamage;

		if (this.actors[0][2] < 0) {
			this.actors[0][2] = 0;
			this.actors[0][5] = 50;
		} else {
			this.actors[0][5] = 40;
		}

	}

	/**
	 * Each hit adds 2 rage and a kill adds 20 more, with the meter capped at 50. For example, two
	 * kind-0 kills give 44, and a third fills the meter. A kill clamps health to 0 and starts
	 * death state 50.
	 */
	private void monsterTakesHit(int slot) {
		this.actors[slot][2] -= this.enemyDamage;
		this.rageMeter += 2;
		if (this.actors[slot][2] < 0) {
			this.actors[slot][2] = 0;
			this.actors[slot][5] = 50;
			this.rageMeter += 20;
		}

		if (this.rageMeter > 50) {
			this.rageMeter = 50;
		}

	}

	/**
	 * Swaps images by set number: 0 is the menu background, 1 the monster sprites, 9 the shared
	 * menu and play images after the splash, and 10-40 a level's background and ground strip. Any
	 * other set number changes nothing.
	 */
	private void loadImages(int set) {
		this.ready = false;
		switch (set) {
			case 0:
				this.backgroundImage = null;
				this.backgroundImage = this.loadImage("/mp.png");
				break;
			case 1:
				this.backgroundImage = null;
				this.monsterSprites[0][0] = this.loadResourceImage("/b1.p", 4420);
				this.monsterSprites[0][1] = this.loadResourceImage("/b2.p", 3922);
				this.monsterSprites[0][2] = this.loadResourceImage("/b3.p", 5348);
				this.monsterSprites[1][0] = this.loadResourceImage("/b11.p", 4424);
				this.monsterSprites[1][1] = this.loadResourceImage("/b22.p", 3881);
				this.monsterSprites[1][2] = this.loadResourceImage("/b33.p", 5320);
				break;
			case 9:
				this.backgroundImage = null;
				this.spriteSheet = null;
				this.playerSprites = null;
				this.spriteSheet = this.loadImage("/dt.png");
				this.backgroundImage = this.loadImage("/mp.png");
				this.attackImage = this.loadImage("/x1.png");
				this.portraitRight = this.loadImage("/mm.png");
				this.portraitLeft = this.loadImage("/hd.png");
				this.flameImage = this.loadImage("/f.png");
				this.playerSprites = this.loadResourceImage("/rr1.p", 6385);
				this.playerSpritesFlipped = this.loadResourceImage("/rr11.p", 6411);
				this.effectSheet1 = this.loadImage("/bm1.png");
				this.effectSheet2 = this.loadImage("/bm2.png");
				this.hudImage = this.loadImage("/tl.png");
				break;
			case 10:
				this.backgroundImage = null;
				this.backgroundImage = this.loadResourceImage("/s1.p", 5454);
				this.scrollTiles = this.loadResourceImage("/s11.p", 3578);
				// Sets 10-40 also record the strip size that paintBackground wraps on.
				this.tileWidth = this.scrollTiles.getWidth();
				this.tileHeight = this.scrollTiles.getHeight();
				break;
			case 20:
				this.backgroundImage = null;
				this.backgroundImage = this.loadResourceImage("/s2.p", 3403);
				this.scrollTiles = this.loadResourceImage("/s22.p", 1784);
				this.tileWidth = this.scrollTiles.getWidth();
				this.tileHeight = this.scrollTiles.getHeight();
				break;
			case 30:
				this.backgroundImage = null;
				this.backgroundImage = this.loadResourceImage("/s3.p", 4705);
				this.scrollTiles = this.loadResourceImage("/s33.p", 3616);
				this.tileWidth = this.scrollTiles.getWidth();
				this.tileHeight = this.scrollTiles.getHeight();
				break;
			case 40:
				this.backgroundImage = null;
				this.backgroundImage = this.loadResourceImage("/s4.p", 5646);
				this.scrollTiles = this.loadResourceImage("/s44.p", 3129);
				this.tileWidth = this.scrollTiles.getWidth();
				this.tileHeight = this.scrollTiles.getHeight();
		}

		this.ready = true;
	}

	/**
	 * Draws nothing while loadImages runs. Each screen has one painter, and screens not listed
	 * draw nothing.
	 */
	protected synchronized void paint(Graphics g) {
		if (!this.ready) {
			return;
		}
		g.setFont(this.font);
		switch (this.screen) {
			case STATE_SPLASH:
				this.paintSplash(g);
				break;
			case STATE_MENU:
				this.paintMenu(g);
				break;
			case STATE_STORY:
				this.paintStory(g);
				break;
			case STATE_PLAY:
				this.paintGame(g);
				break;
			case STATE_HELP:
				this.paintHelp(g);
				break;
			case STATE_CREDITS:
				this.paintCredits(g);
				break;
			case STATE_PAUSE:
				this.paintPause(g);
				break;
			case STATE_THANKS:
				this.paintThanks(g);
				break;
			case STATE_NOTICE:
				this.paintNotice(g);
				break;
			case STATE_WIN:
				this.paintWin(g);
				break;
			case STATE_LOSE:
				this.paintLose(g);
		}

	}

	/**
	 * Shows three splash pictures centred on a filled background: the first for tick 0-4, the
	 * second for 5-8 and the third from 9 on. update leaves the splash after tick 10.
	 */
	private void paintSplash(Graphics g) {
		g.setColor(16777215);
		g.fillRect(0, 0, this.screenWidth, this.screenHeight);
		if (this.tick > 8) {
			g.drawImage(this.playerSprites, (this.screenWidth - this.playerSprites.getWidth()) / 2,
					(this.screenHeight - this.playerSprites.getHeight()) / 2, 20);
		} else if (this.tick < 5) {
			g.drawImage(this.spriteSheet, (this.screenWidth - this.spriteSheet.getWidth()) / 2,
					(this.screenHeight - this.spriteSheet.getHeight()) / 2, 20);
		} else {
			g.drawImage(this.backgroundImage, (this.screenWidth - this.backgroundImage.getWidth()) / 2,
					(this.screenHeight - this.backgroundImage.getHeight()) / 2, 20);
		}

	}

	/**
	 * Shows one entry at a time, its label centred near the bottom with arrows on either side.
	 * Keys 4 and 6 change the entry.
	 */
	private void paintMenu(Graphics g) {
		String label = "0";
		g.setColor(4214901);
		g.fillRect(0, 0, this.screenWidth, this.screenHeight);
		g.drawImage(this.backgroundImage, 0, 40, 20);
		switch (this.menuIndex) {
			case 0:
				label = "读取游戏";
				break;
			case 1:
				label = "开始游戏";
				break;
			case 2:
				label = "游戏帮助";
				break;
			case 3:
				label = "关于游戏";
				break;
			case 4:
				label = "退出游戏";
		}

		g.setColor(16777215);
		// arrowX is the label's left edge. The arrows sit 8 px before it and 3 px past its end.
		int arrowX = (this.screenWidth - this.font.stringWidth(label)) / 2;
		g.drawString(label, arrowX, this.screenHeight - 33, 20);
		this.paintArrowLeft(g, arrowX - 8, this.screenHeight - 30);
		this.paintArrowRight(g, arrowX + this.font.stringWidth(label) + 3, this.screenHeight - 30);
	}

	/**
	 * Letterboxes play with 30-px bars and shows the current page as a full-width three-line box
	 * centred vertically, with a portrait right-aligned just above the box. For example, a 208-px
	 * screen puts the box top at (208 - 42) / 2 = 83.
	 */
	private void paintDialog(Graphics g) {
		int dialogY = (this.screenHeight - lineHeight * 3) / 2;
		int leftX = this.screenWidth - this.portraitLeft.getWidth();
		int topY = dialogY - this.portraitLeft.getHeight();
		int rightX = this.screenWidth - this.portraitRight.getWidth();
		int rightTopY = dialogY - this.portraitRight.getHeight();
		g.setColor(0);
		g.fillRect(0, 0, this.screenWidth, 30);
		g.fillRect(0, this.screenHeight - 30, this.screenWidth, 30);
		// Each page names its portrait. The page numbers here must match those that handleSelect
		// steps through, or a page draws only the bars.
		switch (this.dialogState) {
			case 100:
				this.showDialog(0, dialogY, g, -1, "汪达！", "从今天开始", "你就是一个战士");
				g.drawImage(this.portraitLeft, leftX, topY, 20);
				break;
			case 101:
				this.showDialog(0, dialogY, g, -1, "啊......", "真是一个好天气", null);
				g.drawImage(this.portraitRight, rightX, rightTopY, 20);
				break;
			case 102:
				this.showDialog(0, dialogY, g, -1, "不要废话", "这就是神庙废墟", "你该出发了！");
				g.drawImage(this.portraitLeft, leftX, topY, 20);
				break;
			case 103:
				this.showDialog(0, dialogY, g, -1, "师傅还真是", "绝情啊....", null);
				g.drawImage(this.portraitRight, rightX, rightTopY, 20);
				break;
			case 104:
				this.showDialog(0, dialogY, g, -1, "少来这套", "教你的剑法", "都记住了吧！");
				g.drawImage(this.portraitLeft, leftX, topY, 20);
				break;
			case 105:
				this.showDialog(0, dialogY, g, -1, "那也能叫剑法？", "只不过是", "按住5键而已");
				g.drawImage(this.portraitRight, rightX, rightTopY, 20);
				break;
			case 106:
				this.showDialog(0, dialogY, g, -1, "如果怒火中烧", "也可按7键来", "释放怒火");
				g.drawImage(this.portraitLeft, leftX, topY, 20);
				break;
			case 107:
				this.showDialog(0, dialogY, g, -1, "快受不了了", "我走先...", null);
				g.drawImage(this.portraitRight, rightX, rightTopY, 20);
				break;
			case 200:
				this.showDialog(0, dialogY, g, -1, "汪达！", "感觉怎么样？", "敌人很弱吧");
				g.drawImage(this.portraitLeft, leftX, topY, 20);
				break;
			case 201:
				this.showDialog(0, dialogY, g, -1, "真是太简单了", "这些怪物行动缓慢", "不堪一击");
				g.drawImage(this.portraitRight, rightX, rightTopY, 20);
				break;
			case 202:
				this.showDialog(0, dialogY, g, -1, "这回的任务", "有土狼出现", "你要小心了！");
				g.drawImage(this.portraitLeft, leftX, topY, 20);
				break;
			case 203:
				this.showDialog(0, dialogY, g, -1, "放心好了", "我狠K他们", null);
				g.drawImage(this.portraitRight, rightX, rightTopY, 20);
				break;
			case 300:
				this.showDialog(0, dialogY, g, -1, "紧急任务", "有一群魔兽正在", "朝着村庄进军");
				g.drawImage(this.portraitLeft, leftX, topY, 20);
				break;
			case 301:
				this.showDialog(0, dialogY, g, -1, "明白了", "我这就去", "把它们收拾了");
				g.drawImage(this.portraitRight, rightX, rightTopY, 20);
				break;
			case 302:
				this.showDialog(0, dialogY, g, -1, "听说这群魔兽里", "有兽人", "你千万要小心");
				g.drawImage(this.portraitLeft, leftX, topY, 20);
				break;
			case 303:
				this.showDialog(0, dialogY, g, -1, "知道了", null, null);
				g.drawImage(this.portraitRight, rightX, rightTopY, 20);
				break;
			case 400:
				this.showDialog(0, dialogY, g, -1, "终于把它们",
						"消灭了！！", "好累啊....");
				g.drawImage(this.portraitRight, rightX, rightTopY, 20);
				break;
			case 401:
				this.showDialog(0, dialogY, g, -1, "远处是什么？", "不好",
						"大部队来了");
				g.drawImage(this.portraitLeft, leftX, topY, 20);
				break;
			case 402:
				this.showDialog(0, dialogY, g, -1, "这群混蛋！",
						"我拼了!!", null);
				g.drawImage(this.portraitRight, rightX, rightTopY, 20);
		}

	}

	private void paintGame(Graphics g) {
		this.paintBackground(g);
		// While a dialog page is open, only the background and the dialog are drawn.
		if (this.dialogState <= 0) {
			this.paintActors(g);
			if (this.effectPhase > 0) {
				this.paintSkillEffect(g);
			}

			g.drawImage(this.hudImage, 0, 0, 20);
			g.drawImage(this.portraitRight, 0, 0, 20);
			g.setColor(0);
			// Health bar: a 100-px black trough with a 2-px tile pattern across it, then one 1-px
			// column per health point, so 60 health fills 60 px. End caps sit at x 60 and 160.
			g.fillRect(63, 5, 100, 7);

			int i;
			for (i = 0; i < 100; i += 2) {
				this.drawSprite(g, this.spriteSheet, 63, 7, 2, 7, 63 + i, 5, 20);
			}

			for (i = 0; i < this.actors[0][2]; ++i) {
				this.drawSprite(g, this.spriteSheet, 31, 11, 1, 3, 63 + i, 7, 20);
			}

			this.drawSprite(g, this.spriteSheet, 60, 7, 3, 7, 60, 5, 20);
			this.drawSprite(g, this.spriteSheet, 65, 7, 3, 7, 160, 5, 20);
			// Rage bar built the same way, 50 px wide, so there is one column per rage point. End
			// caps sit at x 60 and 110.
			g.fillRect(63, 15, 50, 7);

			for (i = 0; i < 50; i += 2) {
				this.drawSprite(g, this.spriteSheet, 63, 7, 2, 7, 63 + i, 15, 20);
			}

			for (i = 0; i < this.rageMeter; ++i) {
				this.drawSprite(g, this.spriteSheet, 30, 11, 1, 3, 63 + i, 17, 20);
			}

			this.drawSprite(g, this.spriteSheet, 60, 7, 3, 7, 60, 15, 20);
			this.drawSprite(g, this.spriteSheet, 65, 7, 3, 7, 110, 15, 20);
			// A full meter animates a flame in the top-right corner, four frames each 25 px wide,
			// advanced once per paint.
			if (this.rageMeter >= 50) {
				this.drawSprite(g, this.flameImage, 25 * this.flameFrame, 0, 25, 40, this.screenWidth - 25, 1,
						20);
				++this.flameFrame;
				if (this.flameFrame > 3) {
					this.flameFrame = 0;
				}
			}

			// Level-clear wipe: four black squares centred on the quarter points grow 8 px per
			// tick. At tick 10 each is 80 px across.
			if (this.clearing) {
				int gap = this.screenWidth / 4;
				int gap2 = this.screenHeight / 4;
				g.setColor(0);
				g.fillRect(gap - this.tick * 4, gap2 - this.tick * 4, this.tick * 8, this.tick * 8);
				g.fillRect(3 * gap - this.tick * 4, gap2 - this.tick * 4, this.tick * 8, this.tick * 8);
				g.fillRect(gap - this.tick * 4, 3 * gap2 - this.tick * 4, this.tick * 8, this.tick * 8);
				g.fillRect(3 * gap - this.tick * 4, 3 * gap2 - this.tick * 4, this.tick * 8, this.tick * 8);
			}
		} else {
			this.paintDialog(g);
		}

	}

	/**
	 * Draws the background at y 26, then the ground strip along the bottom, scrolled by cameraX
	 * modulo the tile width and drawn in up to three pieces to wrap. For example, with a 100-px
	 * tile, cameraX 130 and a 176-px screen, segment is 30: the first piece covers x 0-70 from
	 * tile x 30, the second x 70-170, and the third x 170-176.
	 */
	private void paintBackground(Graphics g) {
		g.drawImage(this.backgroundImage, 0, 26, 20);
		// draw ground tiles scrolling with camera
		int segment = this.cameraX % this.tileWidth;
		this.drawSprite(g, this.scrollTiles, segment, 0, this.tileWidth - segment, this.tileHeight, 0,
				this.screenHeight - this.tileHeight, 20);
		if (this.tileWidth - segment < this.screenWidth) {
			this.drawSprite(g, this.scrollTiles, 0, 0, this.screenWidth - (this.tileWidth - segment),
					this.tileHeight, this.tileWidth - segment, this.screenHeight - this.tileHeight,
					20);
		}

		if (2 * this.tileWidth - segment < this.screenWidth) {
			this.drawSprite(g, this.scrollTiles, 0, 0, this.screenWidth - (2 * this.tileWidth - segment),
					this.tileHeight, 2 * this.tileWidth - segment, this.screenHeight - this.tileHeight,
					20);
		}

	}

	private void paintActors(Graphics g) {
		this.drawOrder[0] = 0;
		this.drawOrder[1] = 1;
		this.drawOrder[2] = 2;
		this.drawOrder[3] = 3;
		this.drawOrder[4] = 4;

		int i;
		int j;
		int temp;
		// Exchange sort by feet y, ascending, so actors lower on the screen are drawn last and
		// overlap those above them. Free monster slots still sort but are skipped below.
		for (i = 0; i < 5; ++i) {
			for (j = i; j < 5; ++j) {
				if (this.actors[this.drawOrder[j]][1] < this.actors[this.drawOrder[i]][1]) {
					temp = this.drawOrder[i];
					this.drawOrder[i] = this.drawOrder[j];
					this.drawOrder[j] = temp;
				}
			}
		}

		int actor;
		int kind;
		for (i = 0; i < 5; ++i) {
			actor = this.drawOrder[i];
			if (actor == 0) {
				// draw hero
				switch (this.actors[0][3] * 100 + this.actors[0][5]) {
					case 0: // idle
						this.drawSprite(g, this.playerSprites, playerFrames[0][0], playerFrames[0][1],
								playerFrames[0][2], playerFrames[0][3], this.actors[0][0] - this.cameraX,
								this.actors[0][1] - playerFrames[0][3], 20);
						break;
					case 1: // idle
						this.drawSprite(g, this.playerSprites, playerFrames[1][0], playerFrames[1][1],
								playerFrames[1][2], playerFrames[1][3], this.actors[0][0] - this.cameraX,
								this.actors[0][1] - playerFrames[1][3], 20);
						break;
					case 10: // walk
						this.drawSprite(g, this.playerSprites, playerFrames[5][0], playerFrames[5][1],
								playerFrames[5][2], playerFrames[5][3], this.actors[0][0] - this.cameraX,
								this.actors[0][1] - playerFrames[5][3], 20);
						break;
					case 11: // walk
						this.drawSprite(g, this.playerSprites, playerFrames[6][0], playerFrames[6][1],
								playerFrames[6][2], playerFrames[6][3], this.actors[0][0] - this.cameraX,
								this.actors[0][1] - playerFrames[6][3], 20);
						break;
					case 12: // walk
						this.drawSprite(g, this.playerSprites, playerFrames[7][0], playerFrames[7][1],
								playerFrames[7][2], playerFrames[7][3], this.actors[0][0] - this.cameraX,
								this.actors[0][1] - playerFrames[7][3], 20);
						break;
					case 20: // jump
						this.drawSprite(g, this.playerSprites, playerFrames[8][0], playerFrames[8][1],
								playerFrames[8][2], playerFrames[8][3], this.actors[0][0] - this.cameraX,
								this.actors[0][1] - playerFrames[8][3], 20);
						break;
					case 30: // attack
						this.drawSprite(g, this.playerSprites, playerFrames[2][0], playerFrames[2][1],
								playerFrames[2][2], playerFrames[2][3], this.actors[0][0] - this.cameraX,
								this.actors[0][1] - playerFrames[2][3], 20);
						break;
					case 31: // attack
						this.drawSprite(g, this.playerSprites, playerFrames[3][0], playerFrames[3][1],
								playerFrames[3][2], playerFrames[3][3], this.actors[0][0] - this.cameraX,
								this.actors[0][1] - playerFrames[3][3], 20);
						break;
					case 32: // attack
						// Frame 4 is drawn 40 px behind x: to the left when facing right, and to
						// the right in the flipped case.
						this.drawSprite(g, this.playerSprites, playerFrames[4][0], playerFrames[4][1],
								playerFrames[4][2], playerFrames[4][3],
								this.actors[0][0] - this.cameraX - 40, this.actors[0][1] - playerFrames[4][3], 20);
						break;
					case 33: // attack
						this.drawSprite(g, this.playerSprites, playerFrames[2][0], playerFrames[2][1],
								playerFrames[2][2], playerFrames[2][3], this.actors[0][0] - this.cameraX,
								this.actors[0][1] - playerFrames[2][3], 20);
						break;
					case 40: // hit
						this.drawSprite(g, this.playerSprites, playerFrames[9][0], playerFrames[9][1],
								playerFrames[9][2], playerFrames[9][3], this.actors[0][0] - this.cameraX,
								this.actors[0][1] - 60, 20);
						break;
					case 41: // hit
						this.drawSprite(g, this.playerSprites, playerFrames[10][0], playerFrames[10][1],
								playerFrames[10][2], playerFrames[10][3], this.actors[0][0] - this.cameraX,
								this.actors[0][1] - 60, 20);
						break;
					case 42: // hit
						this.drawSprite(g, this.playerSprites, playerFrames[11][0], playerFrames[11][1],
								playerFrames[11][2], playerFrames[11][3], this.actors[0][0] - this.cameraX,
								this.actors[0][1] - 20, 20);
						break;
					// The death frames arc the player backwards, from 20 to 100 px behind x, first
					// rising and then falling.
					case 50: // death throes
						this.drawSprite(g, this.playerSprites, playerFrames[9][0], playerFrames[9][1],
								playerFrames[9][2], playerFrames[9][3], this.actors[0][0] - this.cameraX,
								this.actors[0][1] - 60, 20);
						break;
					case 51: // death throes
						this.drawSprite(g, this.playerSprites, playerFrames[9][0], playerFrames[9][1],
								playerFrames[9][2], playerFrames[9][3], this.actors[0][0] - this.cameraX - 20,
								this.actors[0][1] - 60 - 20, 20);
						break;
					case 52: // death throes
						this.drawSprite(g, this.playerSprites, playerFrames[9][0], playerFrames[9][1],
								playerFrames[9][2], playerFrames[9][3], this.actors[0][0] - this.cameraX - 40,
								this.actors[0][1] - 60 - 40, 20);
						break;
					case 53: // death throes
						this.drawSprite(g, this.playerSprites, playerFrames[10][0], playerFrames[10][1],
								playerFrames[10][2], playerFrames[10][3], this.actors[0][0] - this.cameraX - 50,
								this.actors[0][1] - 60 - 40, 20);
						break;
					case 54: // death throes
						this.drawSprite(g, this.playerSprites, playerFrames[10][0], playerFrames[10][1],
								playerFrames[10][2], playerFrames[10][3], this.actors[0][0] - this.cameraX - 60,
								this.actors[0][1] - 60 - 20, 20);
						break;
					case 55: // death throes
						this.drawSprite(g, this.playerSprites, playerFrames[10][0], playerFrames[10][1],
								playerFrames[10][2], playerFrames[10][3], this.actors[0][0] - this.cameraX - 70,
								this.actors[0][1] - 60, 20);
						break;
					case 56: // death throes
						this.drawSprite(g, this.playerSprites, playerFrames[11][0], playerFrames[11][1],
								playerFrames[11][2], playerFrames[11][3], this.actors[0][0] - this.cameraX - 80,
								this.actors[0][1] - 40, 20);
						break;
					case 57: // death throes
						this.drawSprite(g, this.playerSprites, playerFrames[11][0], playerFrames[11][1],
								playerFrames[11][2], playerFrames[11][3], this.actors[0][0] - this.cameraX - 90,
								this.actors[0][1] - 30, 20);
						break;
					case 58: // death throes
						this.drawSprite(g, this.playerSprites, playerFrames[11][0], playerFrames[11][1],
								playerFrames[11][2], playerFrames[11][3], this.actors[0][0] - this.cameraX - 100,
								this.actors[0][1] - 30, 20);
						break;
					case 100: // idle
						this.drawSprite(g, this.playerSpritesFlipped, playerFrames[0][0], playerFrames[0][1],
								playerFrames[0][2], playerFrames[0][3], this.actors[0][0] - this.cameraX,
								this.actors[0][1] - playerFrames[0][3], 20);
						break;
					case 101: // idle
						this.drawSprite(g, this.playerSpritesFlipped, playerFrames[1][0], playerFrames[1][1],
								playerFrames[1][2], playerFrames[1][3], this.actors[0][0] - this.cameraX,
								this.actors[0][1] - playerFrames[1][3], 20);
						break;
					case 110: // walk
						this.drawSprite(g, this.playerSpritesFlipped, playerFrames[5][0], playerFrames[5][1],
								playerFrames[5][2], playerFrames[5][3], this.actors[0][0] - this.cameraX,
								this.actors[0][1] - playerFrames[5][3], 20);
						break;
					case 111: // walk
						this.drawSprite(g, this.playerSpritesFlipped, playerFrames[6][0], playerFrames[6][1],
								playerFrames[6][2], playerFrames[6][3], this.actors[0][0] - this.cameraX,
								this.actors[0][1] - playerFrames[6][3], 20);
						break;
					case 112: // walk
						this.drawSprite(g, this.playerSpritesFlipped, playerFrames[7][0], playerFrames[7][1],
								playerFrames[7][2], playerFrames[7][3], this.actors[0][0] - this.cameraX,
								this.actors[0][1] - playerFrames[7][3], 20);
						break;
					case 120: // jump
						this.drawSprite(g, this.playerSpritesFlipped, playerFrames[8][0], playerFrames[8][1],
								playerFrames[8][2], playerFrames[8][3], this.actors[0][0] - this.cameraX,
								this.actors[0][1] - playerFrames[8][3], 20);
						break;
					case 130: // attack
						this.drawSprite(g, this.playerSpritesFlipped, playerFrames[2][0], playerFrames[2][1],
								playerFrames[2][2], playerFrames[2][3], this.actors[0][0] - this.cameraX,
								this.actors[0][1] - playerFrames[2][3], 20);
						break;
					case 131: // attack
						this.drawSprite(g, this.playerSpritesFlipped, playerFrames[3][0], playerFrames[3][1],
								playerFrames[3][2], playerFrames[3][3], this.actors[0][0] - this.cameraX,
								this.actors[0][1] - playerFrames[3][3], 20);
						break;
					case 132: // attack
						this.drawSprite(g, this.playerSpritesFlipped, playerFrames[4][0], playerFrames[4][1],
								playerFrames[4][2], playerFrames[4][3],
								this.actors[0][0] - this.cameraX + 40, this.actors[0][1] - playerFrames[4][3], 20);
						break;
					case 133: // attack
						this.drawSprite(g, this.playerSpritesFlipped, playerFrames[2][0], playerFrames[2][1],
								playerFrames[2][2], playerFrames[2][3], this.actors[0][0] - this.cameraX,
								this.actors[0][1] - playerFrames[2][3], 20);
						break;
					case 140: // hit
						this.drawSprite(g, this.playerSpritesFlipped, playerFrames[9][0], playerFrames[9][1],
								playerFrames[9][2], playerFrames[9][3], this.actors[0][0] - this.cameraX,
								this.actors[0][1] - 60, 20);
						break;
					case 141: // hit
						this.drawSprite(g, this.playerSpritesFlipped, playerFrames[10][0], playerFrames[10][1],
								playerFrames[10][2], playerFrames[10][3], this.actors[0][0] - this.cameraX,
								this.actors[0][1] - 60, 20);
						break;
					case 142: // hit
						this.drawSprite(g, this.playerSpritesFlipped, playerFrames[11][0], playerFrames[11][1],
								playerFrames[11][2], playerFrames[11][3], this.actors[0][0] - this.cameraX,
								this.actors[0][1] - 20, 20);
						break;
					case 150: // death throes
						this.drawSprite(g, this.playerSpritesFlipped, playerFrames[9][0], playerFrames[9][1],
								playerFrames[9][2], playerFrames[9][3], this.actors[0][0] - this.cameraX,
								this.actors[0][1] - 60, 20);
						break;
					case 151: // death throes
						this.drawSprite(g, this.playerSpritesFlipped, playerFrames[9][0], playerFrames[9][1],
								playerFrames[9][2], playerFrames[9][3], this.actors[0][0] - this.cameraX + 20,
								this.actors[0][1] - 60 - 20, 20);
						break;
					case 152: // death throes
						this.drawSprite(g, this.playerSpritesFlipped, playerFrames[9][0], playerFrames[9][1],
								playerFrames[9][2], playerFrames[9][3], this.actors[0][0] - this.cameraX + 40,
								this.actors[0][1] - 60 - 40, 20);
						break;
					case 153: // death throes
						this.drawSprite(g, this.playerSpritesFlipped, playerFrames[10][0], playerFrames[10][1],
								playerFrames[10][2], playerFrames[10][3], this.actors[0][0] - this.cameraX + 50,
								this.actors[0][1] - 60 - 40, 20);
						break;
					case 154: // death throes
						this.drawSprite(g, this.playerSpritesFlipped, playerFrames[10][0], playerFrames[10][1],
								playerFrames[10][2], playerFrames[10][3], this.actors[0][0] - this.cameraX + 60,
								this.actors[0][1] - 60 - 20, 20);
						break;
					case 155: // death throes
						this.drawSprite(g, this.playerSpritesFlipped, playerFrames[10][0], playerFrames[10][1],
								playerFrames[10][2], playerFrames[10][3], this.actors[0][0] - this.cameraX + 70,
								this.actors[0][1] - 60, 20);
						break;
					case 156: // death throes
						this.drawSprite(g, this.playerSpritesFlipped, playerFrames[11][0], playerFrames[11][1],
								playerFrames[11][2], playerFrames[11][3], this.actors[0][0] - this.cameraX + 80,
								this.actors[0][1] - 40, 20);
						break;
					case 157: // death throes
						this.drawSprite(g, this.playerSpritesFlipped, playerFrames[11][0], playerFrames[11][1],
								playerFrames[11][2], playerFrames[11][3], this.actors[0][0] - this.cameraX + 90,
								this.actors[0][1] - 30, 20);
						break;
					case 158: // death throes
						this.drawSprite(g, this.playerSpritesFlipped, playerFrames[11][0], playerFrames[11][1],
								playerFrames[11][2], playerFrames[11][3], this.actors[0][0] - this.cameraX + 100,
								this.actors[0][1] - 30, 20);
				}
			} else if (this.actors[actor][5] != 0) {
				kind = this.actors[actor][4];
				// Every frame of a kind has this height, so the monster's feet stay on y.
				this.spriteHeight = monsterFrames[kind][0][3];
				// Same key scheme as the player, with monsterSprites[0] for facing right and [1]
				// for facing left.
				switch (this.actors[actor][3] * 100 + this.actors[actor][5]) {
					case 10:
						this.drawSprite(g, this.monsterSprites[0][kind], monsterFrames[kind][0][0],
								monsterFrames[kind][0][1], monsterFrames[kind][0][2], monsterFrames[kind][0][3],
								this.actors[actor][0] - this.cameraX, this.actors[actor][1] - this.spriteHeight,
								20);
						break;
					case 11:
						this.drawSprite(g, this.monsterSprites[0][kind], monsterFrames[kind][1][0],
								monsterFrames[kind][1][1], monsterFrames[kind][1][2], monsterFrames[kind][1][3],
								this.actors[actor][0] - this.cameraX, this.actors[actor][1] - this.spriteHeight,
								20);
						break;
					case 12:
						this.drawSprite(g, this.monsterSprites[0][kind], monsterFrames[kind][2][0],
								monsterFrames[kind][2][1], monsterFrames[kind][2][2], monsterFrames[kind][2][3],
								this.actors[actor][0] - this.cameraX, this.actors[actor][1] - this.spriteHeight,
								20);
						break;
					case 20:
						this.drawSprite(g, this.monsterSprites[0][kind], monsterFrames[kind][6][0],
								monsterFrames[kind][6][1], monsterFrames[kind][6][2], monsterFrames[kind][6][3],
								this.actors[actor][0] - this.cameraX, this.actors[actor][1] - this.spriteHeight,
								20);
						break;
					case 21:
						this.drawSprite(g, this.monsterSprites[0][kind], monsterFrames[kind][6][0],
								monsterFrames[kind][6][1], monsterFrames[kind][6][2], monsterFrames[kind][6][3],
								this.actors[actor][0] - this.cameraX, this.actors[actor][1] - this.spriteHeight,
								20);
						break;
					case 22:
						this.drawSprite(g, this.monsterSprites[0][kind], monsterFrames[kind][6][0],
								monsterFrames[kind][6][1], monsterFrames[kind][6][2], monsterFrames[kind][6][3],
								this.actors[actor][0] - this.cameraX, this.actors[actor][1] - this.spriteHeight,
								20);
						break;
					case 23:
						this.drawSprite(g, this.monsterSprites[0][kind], monsterFrames[kind][6][0],
								monsterFrames[kind][6][1], monsterFrames[kind][6][2], monsterFrames[kind][6][3],
								this.actors[actor][0] - this.cameraX, this.actors[actor][1] - this.spriteHeight,
								20);
						break;
					case 30:
						this.drawSprite(g, this.monsterSprites[0][kind], monsterFrames[kind][3][0],
								monsterFrames[kind][3][1], monsterFrames[kind][3][2], monsterFrames[kind][3][3],
								this.actors[actor][0] - this.cameraX, this.actors[actor][1] - this.spriteHeight,
								20);
						break;
					case 31:
						this.drawSprite(g, this.monsterSprites[0][kind], monsterFrames[kind][4][0],
								monsterFrames[kind][4][1], monsterFrames[kind][4][2], monsterFrames[kind][4][3],
								this.actors[actor][0] - this.cameraX, this.actors[actor][1] - this.spriteHeight,
								20);
						// The strike frame adds a slice of attackImage at the monster's top-left
						// corner.
						this.drawSprite(g, this.attackImage, 38, 0, 38, 29, this.actors[actor][0] - this.cameraX,
								this.actors[actor][1] - this.spriteHeight, 20);
						break;
					case 40:
						this.drawSprite(g, this.monsterSprites[0][kind], monsterFrames[kind][1][0],
								monsterFrames[kind][1][1], monsterFrames[kind][1][2], monsterFrames[kind][1][3],
								this.actors[actor][0] - this.cameraX, this.actors[actor][1] - this.spriteHeight,
								20);
						this.drawSprite(g, this.attackImage, 0, 0, 38, 47, this.actors[actor][0] - this.cameraX,
								this.actors[actor][1] - this.spriteHeight, 20);
						break;
					case 41:
						this.drawSprite(g, this.monsterSprites[0][kind], monsterFrames[kind][5][0],
								monsterFrames[kind][5][1], monsterFrames[kind][5][2], monsterFrames[kind][5][3],
								this.actors[actor][0] - this.cameraX, this.actors[actor][1] - this.spriteHeight,
								20);
						this.drawSprite(g, this.attackImage, 38, 0, 38, 29, this.actors[actor][0] - this.cameraX,
								this.actors[actor][1] - this.spriteHeight, 20);
						break;
					case 50: // death throes
						this.drawSprite(g, this.monsterSprites[0][kind], monsterFrames[kind][5][0],
								monsterFrames[kind][5][1], monsterFrames[kind][5][2], monsterFrames[kind][5][3],
								this.actors[actor][0] - this.cameraX,
								this.actors[actor][1] - this.spriteHeight, 20);
						break;
					case 51:
						this.drawSprite(g, this.monsterSprites[0][kind], monsterFrames[kind][5][0],
								monsterFrames[kind][5][1], monsterFrames[kind][5][2], monsterFrames[kind][5][3],
								this.actors[actor][0] - this.cameraX,
								this.actors[actor][1] - this.spriteHeight, 20);
						break;
					case 52:
						this.drawSprite(g, this.monsterSprites[0][kind], monsterFrames[kind][5][0],
								monsterFrames[kind][5][1], monsterFrames[kind][5][2], monsterFrames[kind][5][3],
								this.actors[actor][0] - this.cameraX,
								this.actors[actor][1] - this.spriteHeight, 20);
						break;
					case 53:
						this.drawSprite(g, this.monsterSprites[0][kind], monsterFrames[kind][5][0],
								monsterFrames[kind][5][1], monsterFrames[kind][5][2], monsterFrames[kind][5][3],
								this.actors[actor][0] - this.cameraX,
								this.actors[actor][1] - this.spriteHeight, 20);
						break;
					case 110:
						this.drawSprite(g, this.monsterSprites[1][kind], monsterFrames[kind][0][0],
								monsterFrames[kind][0][1], monsterFrames[kind][0][2], monsterFrames[kind][0][3],
								this.actors[actor][0] - this.cameraX, this.actors[actor][1] - this.spriteHeight,
								20);
						break;
					case 111:
						this.drawSprite(g, this.monsterSprites[1][kind], monsterFrames[kind][1][0],
								monsterFrames[kind][1][1], monsterFrames[kind][1][2], monsterFrames[kind][1][3],
								this.actors[actor][0] - this.cameraX, this.actors[actor][1] - this.spriteHeight,
								20);
						break;
					case 112:
						this.drawSprite(g, this.monsterSprites[1][kind], monsterFrames[kind][2][0],
								monsterFrames[kind][2][1], monsterFrames[kind][2][2], monsterFrames[kind][2][3],
								this.actors[actor][0] - this.cameraX, this.actors[actor][1] - this.spriteHeight,
								20);
						break;
					case 120:
						this.drawSprite(g, this.monsterSprites[1][kind], monsterFrames[kind][6][0],
								monsterFrames[kind][6][1], monsterFrames[kind][6][2], monsterFrames[kind][6][3],
								this.actors[actor][0] - this.cameraX, this.actors[actor][1] - this.spriteHeight,
								20);
						break;
					case 121:
						this.drawSprite(g, this.monsterSprites[1][kind], monsterFrames[kind][6][0],
								monsterFrames[kind][6][1], monsterFrames[kind][6][2], monsterFrames[kind][6][3],
								this.actors[actor][0] - this.cameraX, this.actors[actor][1] - this.spriteHeight,
								20);
						break;
					case 122:
						this.drawSprite(g, this.monsterSprites[1][kind], monsterFrames[kind][6][0],
								monsterFrames[kind][6][1], monsterFrames[kind][6][2], monsterFrames[kind][6][3],
								this.actors[actor][0] - this.cameraX, this.actors[actor][1] - this.spriteHeight,
								20);
						break;
					case 123:
						this.drawSprite(g, this.monsterSprites[1][kind], monsterFrames[kind][6][0],
								monsterFrames[kind][6][1], monsterFrames[kind][6][2], monsterFrames[kind][6][3],
								this.actors[actor][0] - this.cameraX, this.actors[actor][1] - this.spriteHeight,
								20);
						break;
					case 130:
						this.drawSprite(g, this.monsterSprites[1][kind], monsterFrames[kind][3][0],
								monsterFrames[kind][3][1], monsterFrames[kind][3][2], monsterFrames[kind][3][3],
								this.actors[actor][0] - this.cameraX, this.actors[actor][1] - this.spriteHeight,
								20);
						break;
					case 131:
						this.drawSprite(g, this.monsterSprites[1][kind], monsterFrames[kind][4][0],
								monsterFrames[kind][4][1], monsterFrames[kind][4][2], monsterFrames[kind][4][3],
								this.actors[actor][0] - this.cameraX, this.actors[actor][1] - this.spriteHeight,
								20);
						this.drawSprite(g, this.attackImage, 38, 0, 38, 29, this.actors[actor][0] - this.cameraX,
								this.actors[actor][1] - this.spriteHeight, 20);
						break;
					case 140:
						this.drawSprite(g, this.monsterSprites[1][kind], monsterFrames[kind][1][0],
								monsterFrames[kind][1][1], monsterFrames[kind][1][2], monsterFrames[kind][1][3],
								this.actors[actor][0] - this.cameraX, this.actors[actor][1] - this.spriteHeight,
								20);
						this.drawSprite(g, this.attackImage, 0, 0, 38, 47, this.actors[actor][0] - this.cameraX,
								this.actors[actor][1] - this.spriteHeight, 20);
						break;
					case 141:
						this.drawSprite(g, this.monsterSprites[1][kind], monsterFrames[kind][5][0],
								monsterFrames[kind][5][1], monsterFrames[kind][5][2], monsterFrames[kind][5][3],
								this.actors[actor][0] - this.cameraX, this.actors[actor][1] - this.spriteHeight,
								20);
						this.drawSprite(g, this.attackImage, 38, 0, 38, 29, this.actors[actor][0] - this.cameraX,
								this.actors[actor][1] - this.spriteHeight, 20);
						break;
					case 150: // death throes
						this.drawSprite(g, this.monsterSprites[1][kind], monsterFrames[kind][5][0],
								monsterFrames[kind][5][1], monsterFrames[kind][5][2], monsterFrames[kind][5][3],
								this.actors[actor][0] - this.cameraX,
								this.actors[actor][1] - this.spriteHeight, 20);
						break;
					case 151:
						this.drawSprite(g, this.monsterSprites[1][kind], monsterFrames[kind][5][0],
								monsterFrames[kind][5][1], monsterFrames[kind][5][2], monsterFrames[kind][5][3],
								this.actors[actor][0] - this.cameraX,
								this.actors[actor][1] - this.spriteHeight, 20);
						break;
					case 152:
						this.drawSprite(g, this.monsterSprites[1][kind], monsterFrames[kind][5][0],
								monsterFrames[kind][5][1], monsterFrames[kind][5][2], monsterFrames[kind][5][3],
								this.actors[actor][0] - this.cameraX,
								this.actors[actor][1] - this.spriteHeight, 20);
						break;
					case 153:
						this.drawSprite(g, this.monsterSprites[1][kind], monsterFrames[kind][5][0],
								monsterFrames[kind][5][1], monsterFrames[kind][5][2], monsterFrames[kind][5][3],
								this.actors[actor][0] - this.cameraX,
								this.actors[actor][1] - this.spriteHeight, 20);
				}
			}
		}

	}

	/**
	 * Steps the rage effect once per paint through phases 1-7, and goes back to 0 at 8. Its pace
	 * therefore follows paint calls, not update. Phase 3 switches every monster in states 1-49 to
	 * death state 50; those slots free after their death frames, which counts toward the level
	 * clear.
	 */
	private void paintSkillEffect(Graphics g) {
		switch (this.effectPhase) {
			case 1:
				this.drawSprite(g, this.effectSheet1, 0, 0, 78, 44, 0, 0, 20);
				break;
			case 2:
				this.drawSprite(g, this.effectSheet1, 78, 0, 50, 44, 80, 80, 20);
				this.drawSprite(g, this.effectSheet1, 0, 0, 78, 44, 0, 50, 20);
				this.drawSprite(g, this.effectSheet1, 0, 0, 78, 44, 30, 0, 20);
				break;
			case 3:
				this.drawSprite(g, this.effectSheet2, 0, 0, 37, 40, 140, 140, 20);
				this.drawSprite(g, this.effectSheet1, 78, 0, 50, 44, 80, 130, 20);
				this.drawSprite(g, this.effectSheet1, 78, 0, 50, 44, 110, 80, 20);
				this.drawSprite(g, this.effectSheet1, 0, 0, 78, 44, 0, 0, 20);

				for (int j = 1; j < 5; ++j) {
					if (this.actors[j][5] > 0 && this.actors[j][5] < 50) {
						this.actors[j][5] = 50;
					}
				}
				break;
			case 4:
				this.drawSprite(g, this.effectSheet2, 37, 0, 50, 65, 140, 110, 20);
				this.drawSprite(g, this.effectSheet2, 0, 0, 37, 40, 100, 180, 20);
				this.drawSprite(g, this.effectSheet2, 0, 0, 37, 40, 10, 140, 20);
				this.drawSprite(g, this.effectSheet1, 78, 0, 50, 44, 80, 80, 20);
				break;
			case 5:
				this.drawSprite(g, this.effectSheet2, 87, 0, 53, 65, 140, 100, 20);
				this.drawSprite(g, this.effectSheet2, 37, 0, 50, 65, 100, 160, 20);
				this.drawSprite(g, this.effectSheet2, 37, 0, 50, 65, 10, 110, 20);
				this.drawSprite(g, this.effectSheet2, 0, 0, 37, 40, 140, 140, 20);
				break;
			case 6:
				this.drawSprite(g, this.effectSheet2, 87, 0, 53, 65, 100, 150, 20);
				this.drawSprite(g, this.effectSheet2, 87, 0, 53, 65, 10, 100, 20);
				this.drawSprite(g, this.effectSheet2, 37, 0, 50, 65, 140, 110, 20);
				break;
			case 7:
				this.drawSprite(g, this.effectSheet2, 87, 0, 53, 65, 140, 100, 20);
		}

		++this.effectPhase;
		if (this.effectPhase >= 8) {
			this.effectPhase = 0;
		}

	}

	/**
	 * Twelve centred lines at lineHeight pitch from the top, 168 px in all.
	 */
	private void paintStory(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, this.screenWidth, this.screenHeight);
		g.setColor(15790160);
		String[] story = { "从前在洞庭湖畔", "有个村庄叫湖南魏氏", "村里有个姑娘叫严传",
				"失恋101次后离开村庄", "在流浪的途中结识了", "呃呵魔女---李香", "严传回到湖南魏氏",
				"用学来的呃呵魔法", "把男人都变成怪兽", "为拯救这些可怜男人", "村里的侠女易慧",
				"踏上了征程......", };

		for (int i = 0; i < 12; ++i) {
			g.drawString(story[i], (this.screenWidth - this.font.stringWidth(story[i])) / 2,
					lineHeight * i, 20);
		}

	}

	/**
	 * Draws a panel inset 20 px with a shadow offset 4 px, a title, and the selected entry between
	 * arrows.
	 */
	private void paintPause(Graphics g) {
		String label = "0";
		g.setColor(-2008002480);
		g.fillRect(24, 24, this.screenWidth - 40, this.screenHeight - 40);
		g.setColor(13689087);
		g.fillRect(20, 20, this.screenWidth - 40, this.screenHeight - 40);
		g.setColor(16843009);
		g.drawRect(23, 23, this.screenWidth - 46, this.screenHeight - 46);
		label = "暂停";
		g.setColor(16715792);
		g.drawString(label, (this.screenWidth - this.font.stringWidth(label)) / 2, 30, 20);
		g.setColor(1052688);
		switch (this.pauseMenuIndex) {
			case 0:
				label = "返回游戏";
				break;
			case 1:
				label = "游戏帮助";
				break;
			case 2:
				label = "离开游戏";
		}

		g.drawString(label, (this.screenWidth - this.font.stringWidth(label)) / 2, 70, 20);
		this.paintArrowLeft(g,
				(this.screenWidth - this.font.stringWidth(label)) / 2 - 8, 72);
		this.paintArrowRight(g, (this.screenWidth - this.font.stringWidth(label)) / 2 + 8
				+ this.font.stringWidth(label), 72);
	}

	/**
	 * The box is the message width plus 10, centred, with a shadow 3 px right and 5 px down.
	 */
	private void paintNotice(Graphics g) {
		int nW = this.font.stringWidth(this.message) + 10;
		g.setColor(5263440);
		g.fillRect((this.screenWidth - nW) / 2 + 3, 45, nW, lineHeight + 8);
		g.setColor(13680693);
		g.fillRect((this.screenWidth - nW) / 2, 40, nW, lineHeight + 8);
		g.setColor(1052688);
		g.drawString(this.message, (this.screenWidth - nW) / 2 + 6, 44, 20);
		g.setColor(16777215);
		g.drawRect((this.screenWidth - nW) / 2, 40, nW, lineHeight + 8);
	}

	private void paintLose(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, this.screenWidth, this.screenHeight);
		g.setColor(15790160);
		String msg = "游戏结束";
		g.drawString(msg, (this.screenWidth - this.font.stringWidth(msg)) / 2, 30, 20);
	}

	/**
	 * Twelve centred lines, laid out like paintStory.
	 */
	private void paintWin(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, this.screenWidth, this.screenHeight);
		g.setColor(15790160);
		String[] msg = { "易慧最终战胜严传", "湖南魏氏", "恢复了往日的平静", "在以后的日子里", "每当人们想起往事",
				"总会唱起一首歌谣", "---", "做男人哦！", "不可变怪兽", "做女人哦！", "只可易慧不可严传",
				"啦啦啦啦啦..." };

		for (int i = 0; i < 12; ++i) {
			g.drawString(msg[i], (this.screenWidth - this.font.stringWidth(msg[i])) / 2,
					lineHeight * i, 20);
		}

	}

	private void paintThanks(Graphics g) {
		g.setColor(13689087);
		g.fillRect(0, 0, this.screenWidth, this.screenHeight);
		g.setColor(1052688);
		String msg = "感谢使用星河产品";
		g.drawString(msg, (this.screenWidth - this.font.stringWidth(msg)) / 2, 20, 20);
	}

	/**
	 * Draws rows from helpScroll downward. It stops at the end of the array, or when the next row
	 * would pass the bottom; on a 208-px screen at 14 px per row, 14 rows fit.
	 */
	private void paintHelp(Graphics g) {
		String[] help = { "----游戏使用规则----", "2846或上下左右键", "用来移动角色", "5键攻击敌人",
				"7键施放怒火", "1键左跳3键右跳", "游戏中按下左功能键", "游戏暂停并弹出菜单",
				"在菜单中如果选择", "<离开游戏>就会回到", "游戏的初始画面", " " };
		g.setColor(13689087);
		g.fillRect(0, 0, this.screenWidth, this.screenHeight);
		g.setColor(1052688);

		for (int i = 0; i < 15; ++i) {
			if (i + this.helpScroll > help.length - 1 || lineHeight * (i + 1) > this.screenHeight) {
				break;
			}
			g.drawString(help[i + this.helpScroll],
					(this.screenWidth - this.font.stringWidth(help[i + this.helpScroll])) / 2,
					lineHeight * i, 20);
		}

	}

	/**
	 * Five centred rows at a 16-px pitch, starting 10 px down.
	 */
	private void paintCredits(Graphics g) {
		String[] credits = { "关   于", "", " ", "制作：星河软件", "studio@mail.example" };
		g.setColor(13689087);
		g.fillRect(0, 0, this.screenWidth, this.screenHeight);
		g.setColor(1052688);

		for (int i = 0; i < 5; ++i) {
			g.drawString(credits[i], (this.screenWidth - this.font.stringWidth(credits[i])) / 2,
					(lineHeight + 2) * i + 10, 20);
		}

	}

	/**
	 * Draws n in 6x9 digit glyphs from the top row of the sprite sheet, 7 px apart, without
	 * leading zeros. Since the divisor starts at 100000, it covers up to six digits. For example,
	 * 305 passes over 100000 to 1000 and then draws 3, 0 and 5.
	 */
	private void paintNumber(Graphics g, int x, int y, long n) {
		int nX = x;
		if (n == 0L) {
			this.drawSprite(g, this.spriteSheet, 0, 0, 6, 9, nX, y, 20);
		} else {
			int hasDigit = 0;

			// div steps 100000, 10000, and so on down to 1. Once a non-zero leading digit has
			// appeared, every later digit is drawn, zeros included.
			for (long div = 100000L; div > 0L; div /= 10L) {
				if (n / div > 0L) {
					hasDigit = 1;
				}

				int d = (int) (n / div);
				n %= div;
				if (hasDigit == 1) {
					switch (d) {
						case 0:
							this.drawSprite(g, this.spriteSheet, 0, 0, 6, 9, nX, y, 20);
							break;
						case 1:
							this.drawSprite(g, this.spriteSheet, 6, 0, 6, 9, nX, y, 20);
							break;
						case 2:
							this.drawSprite(g, this.spriteSheet, 12, 0, 6, 9, nX, y, 20);
							break;
						case 3:
							this.drawSprite(g, this.spriteSheet, 18, 0, 6, 9, nX, y, 20);
							break;
						case 4:
							this.drawSprite(g, this.spriteSheet, 24, 0, 6, 9, nX, y, 20);
							break;
						case 5:
							this.drawSprite(g, this.spriteSheet, 30, 0, 6, 9, nX, y, 20);
							break;
						case 6:
							this.drawSprite(g, this.spriteSheet, 36, 0, 6, 9, nX, y, 20);
							break;
						case 7:
							this.drawSprite(g, this.spriteSheet, 42, 0, 6, 9, nX, y, 20);
							break;
						case 8:
							this.drawSprite(g, this.spriteSheet, 48, 0, 6, 9, nX, y, 20);
							break;
						case 9:
							this.drawSprite(g, this.spriteSheet, 54, 0, 6, 9, nX, y, 20);
					}

					nX += 7;
				}
			}

		}
	}

	/**
	 * Same scheme with 3x5 glyphs taken from sheet row y 9, 4 px apart, covering up to ten digits.
	 */
	private void paintSmallNumber(Graphics g, int x, int y, long n) {
		int nX = x;
		if (n == 0L) {
			this.drawSprite(g, this.spriteSheet, 0, 9, 3, 5, nX, y, 20);
		} else {
			int hasDigit = 0;

			for (long div = 1000000000L; div > 0L; div /= 10L) {
				if (n / div > 0L) {
					hasDigit = 1;
				}

				int d = (int) (n / div);
				n %= div;
				if (hasDigit == 1) {
					switch (d) {
						case 0:
							this.drawSprite(g, this.spriteSheet, 0, 9, 3, 5, nX, y, 20);
							break;
						case 1:
							this.drawSprite(g, this.spriteSheet, 3, 9, 3, 5, nX, y, 20);
							break;
						case 2:
							this.drawSprite(g, this.spriteSheet, 6, 9, 3, 5, nX, y, 20);
							break;
						case 3:
							this.drawSprite(g, this.spriteSheet, 9, 9, 3, 5, nX, y, 20);
							break;
						case 4:
							this.drawSprite(g, this.spriteSheet, 12, 9, 3, 5, nX, y, 20);
							break;
						case 5:
							this.drawSprite(g, this.spriteSheet, 15, 9, 3, 5, nX, y, 20);
							break;
						case 6:
							this.drawSprite(g, this.spriteSheet, 18, 9, 3, 5, nX, y, 20);
							break;
						case 7:
							this.drawSprite(g, this.spriteSheet, 21, 9, 3, 5, nX, y, 20);
							break;
						case 8:
							this.drawSprite(g, this.spriteSheet, 24, 9, 3, 5, nX, y, 20);
							break;
						case 9:
							this.drawSprite(g, this.spriteSheet, 27, 9, 3, 5, nX, y, 20);
					}

					nX += 4;
				}
			}

		}
	}

	/**
	 * Draws the 4x7 arrow glyphs from the sprite sheet.
	 */
	private void paintArrowLeft(Graphics g, int x, int y) {
		this.drawSprite(g, this.spriteSheet, 60, 0, 4, 7, x, y, 20);
	}

	private void paintArrowRight(Graphics g, int x, int y) {
		this.drawSprite(g, this.spriteSheet, 64, 0, 4, 7, x, y, 20);
	}

	/**
	 * Returns a value from 0 to n-1, taken from the absolute value of the next random int. n must
	 * be positive.
	 */
	private int randomInt(int n) {
		int r = this.random.nextInt();
		if (r < 0) {
			r = -r;
		}

		return r % n;
	}

	/**
	 * Draws a bevelled box: a fill, dark outer edges, a light inner rectangle, and further lines
	 * for depth.
	 */
	private void paintFrame(Graphics g, int x, int y, int width, int height) {
		g.setColor(24704);
		g.fillRect(x, y, width, height);
		g.setColor(5263440);
		g.drawLine(x, y, x + width, y);
		g.drawLine(x, y, x, y + height);
		g.drawLine(x + 2, y + height - 2, x + width - 2, y + height - 2);
		g.drawLine(x + width - 2, y + 2, x + width - 2, y + height - 2);
		g.setColor(15790320);
		g.drawRect(x + 1, y + 1, width - 3, height - 3);
		g.setColor(10526880);
		g.drawLine(x + 2, y + 2, x + width - 2, y + 2);
		g.drawLine(x + 2, y + 2, x + 2, y + height - 2);
		g.drawLine(x + 1, y + height, x + width, y + height);
		g.drawLine(x + width, y + 1, x + width, y + height);
		g.setColor(1052688);
		g.drawLine(x + 3, y + 3, x + width - 3, y + 3);
		g.drawLine(x + 3, y + 3, x + 3, y + height - 3);
	}

	/**
	 * Sizes a box for up to three lines, skipping null ones, plus a two-button row when choose is
	 * 0 or more; choose 0 or 1 highlights that button. An x or y below 0 centres the box or aligns
	 * it to the bottom.
	 */
	private void showDialog(int x, int y, Graphics g, int choose, String text1, String text2, String text3) {
		int w = 0;
		int size = 1;
		// A negative choose means no buttons: the row count starts at 0 instead of 1, and the box
		// takes the full width.
		if (choose < 0) {
			size = 0;
		}

		if (null != text1) {
			w = this.font.stringWidth(text1);
			++size;
		}

		if (null != text2) {
			++size;
			if (this.font.stringWidth(text2) > w) {
				w = this.font.stringWidth(text2);
			}
		}

		if (null != text3) {
			++size;
			if (this.font.stringWidth(text3) > w) {
				w = this.font.stringWidth(text3);
			}
		}

		// Width is the widest line plus 10, at least 50 and at most screenWidth - 2.
		w += 10;
		if (w < 50) {
			w = 50;
		}

		if (w > this.screenWidth - 2) {
			w = this.screenWidth - 2;
		}

		if (choose < 0) {
			w = this.screenWidth - 2;
		}

		// Height is 15 px plus one lineHeight per row. For example, three lines and no buttons
		// give 14*3 + 15 = 57.
		int h = lineHeight * size + 15;
		if (x < 0) {
			// Subtraction binds tighter than >>, so this halves the free width and centres the
			// box.
			x = this.screenWidth - w >> 1;
		}

		if (y < 0) {
			y = this.screenHeight - h;
		}

		int px = x;
		this.paintFrame(g, x, y, w, h);

		int i = 0;
		if (null != text1) {
			g.setColor(1052688);
			// Each line is drawn twice, the shadow 1 px right and down, at a pitch of lineHeight +
			// 1.
			g.drawString(text1, px + 6, y + 6 + lineHeight * i + i, 20);
			g.setColor(15790320);
			g.drawString(text1, px + 5, y + 5 + lineHeight * i + i, 20);
			++i;
		}

		if (null != text2) {
			g.setColor(1052688);
			g.drawString(text2, px + 6, y + 6 + lineHeight * i + i, 20);
			g.setColor(15790320);
			g.drawString(text2, px + 5, y + 5 + lineHeight * i + i, 20);
			++i;
		}

		if (null != text3) {
			g.setColor(1052688);
			g.drawString(text3, px + 6, y + 6 + lineHeight * i + i, 20);
			g.setColor(15790320);
			g.drawString(text3, px + 5, y + 5 + lineHeight * i + i, 20);
			++i;
		}

		if (choose >= 0) {
			// Two equal buttons split the width, each w/2 - 6 wide, placed 10 px below the last
			// line.
			int bw = w / 2 - 6;
			int bh = lineHeight + 2;
			px += 3;
			y += lineHeight * i + 10;
			g.setColor(15529471);
			g.drawLine(px, y, px + bw, y);
			g.drawLine(px, y, px, y + bh);
			g.setColor(2120822);
			g.drawLine(px + bw, y, px + bw, y + bh);
			g.drawLine(px, y + bh, px + bw, y + bh);
			g.setColor(1052688);
			g.drawString("确认", px + 6, y + 1, 20);
			if (choose == 0) {
				g.setColor(15790128);
				g.drawRect(px - 1, y - 1, bw + 1, bh + 1);
			}

			px += bw + 6;
			g.setColor(15529471);
			g.drawLine(px, y, px + bw, y);
			g.drawLine(px, y, px, y + bh);
			g.setColor(2120822);
			g.drawLine(px + bw, y, px + bw, y + bh);
			g.drawLine(px, y + bh, px + bw, y + bh);
			g.setColor(1052688);
			g.drawString("放弃", px + 6, y + 1, 20);
			if (choose == 1) {
				g.setColor(15790128);
				g.drawRect(px - 1, y - 1, bw + 1, bh + 1);
			}
		}

	}

	/**
	 * A select of 1 draws the button pressed, with the edge colours swapped and lighter text; 2
	 * uses another text colour. It returns the height plus 1 so callers can stack buttons.
	 */
	private int paintButton(Graphics g, int x, int y, int width, int select, String text) {
		int h = lineHeight + 4;
		width += 6;
		g.setColor(4235466);
		g.fillRect(x, y, width, h);
		g.setColor(10540010);
		g.drawRect(x + 2, y + 2, width - 4, h - 4);
		if (select == 1) {
			g.setColor(2120822);
		} else {
			g.setColor(15529471);
		}

		g.drawLine(x, y, x + width, y);
		g.drawLine(x, y, x, y + h);
		if (select == 1) {
			g.setColor(15529471);
		} else {
			g.setColor(2120822);
		}

		g.drawLine(x + width, y, x + width, y + h);
		g.drawLine(x, y + h, x + width, y + h);
		switch (select) {
			case 1:
				g.setColor(16777215);
				break;
			case 2:
				g.setColor(15740976);
				break;
			default:
				g.setColor(1052688);
		}

		g.drawString(text, x + 3, y + 3, 20);
		return h + 1;
	}

	/**
	 * Draws lines every gap px across the area, starting at its top-left corner.
	 */
	private void paintGrid(Graphics g, int x, int y, int width, int height, int gap) {
		g.setColor(3174448);

		int i;
		for (i = y; i < y + height; i += gap) {
			g.drawLine(x, i, x + width, i);
		}

		for (i = x; i < x + width; i += gap) {
			g.drawLine(i, y, i, y + height);
		}

	}

	// resources carry a 3-byte header before the image data
	private Image loadResourceImage(String filename, int size) {
		byte[] buffer = null;
		// size is the whole file length, so the image data is size - 3 bytes; for "/b1.p", 4420
		// gives 4417.
		size -= 3;

		try {
			// The leading slash makes the path resolve from the root of the application's
			// resources.
			InputStream is = String.class.getResourceAsStream(filename);
			is.skip(3);

			buffer = new byte[size];
			// One read may return fewer bytes than asked for, so read until the buffer is full.
			new DataInputStream(is).readFully(buffer);
			is.close();
			is = null;
		} catch (Exception e) {
		}

		Image image = null;

		try {
			// When the read fails, buffer stays null, createImage throws, and the method returns
			// null.
			image = Image.createImage(buffer, 0, size);
		} catch (Exception e) {
		}

		buffer = null;
		return image;
	}

	/**
	 * Returns null when the resource is missing or unreadable.
	 */
	private Image loadImage(String filename) {
		Image image = null;

		try {
			image = Image.createImage(filename);
		} catch (IOException e) {
		}

		return image;
	}

	/**
	 * Draws the sw x sh region at (sx, sy) of the image at (sdx, sdy) by clipping to the target
	 * rectangle and offsetting the whole image. It then restores a full-canvas clip, replacing any
	 * clip the caller had set. flags 20 is TOP | LEFT.
	 */
	private void drawSprite(Graphics g, Image image, int sx, int sy, int sw, int sh, int sdx, int sdy, int flags) {
		g.setClip(sdx, sdy, sw, sh);
		g.drawImage(image, sdx - sx, sdy - sy, flags);
		g.setClip(0, 0, this.getWidth(), this.getHeight());
	}

	// 保存游戏
	private void saveGame() {
		byte[] data = new byte[SAVE_SIZE];
		RecordStore store = null;
		// The first byte holds the level being played.
		data[0] = (byte) this.currentLevel;

		try {
			// Opening creates the store on first use. Record 1 is overwritten when any record
			// exists; otherwise addRecord creates it as the first ID in a new store. Any exception
			// ends the save without a message.
			store = RecordStore.openRecordStore("SAVE_NAME", true);
			if (store.getNumRecords() > 0) {
				store.setRecord(1, data, 0, SAVE_SIZE);
			} else {
				store.addRecord(data, 0, SAVE_SIZE);
			}

			store.closeRecordStore();
			store = null;
		} catch (Exception e) {
		}

	}

	// 读取游戏
	private void loadGame() {
		byte[] data = new byte[SAVE_SIZE];
		RecordStore store = null;

		try {
			store = RecordStore.openRecordStore("SAVE_NAME", true);
			// A record of any other length counts as no save, and the level stays as startGame set
			// it.
			if (store.getNumRecords() > 0 && store.getRecord(1, data, 0) == SAVE_SIZE) {
				// A valid record resumes its level from the intro dialog.
				this.currentLevel = data[0];
				this.startLevel(this.currentLevel);
			}

			store.closeRecordStore();
			store = null;
		} catch (Exception e) {
		}

	}

	/**
	 * Uses the same validity test as loadGame. Because the store is opened with create set to
	 * true, it exists after the first check even when nothing has been saved.
	 */
	private boolean hasSaveData() {
		byte[] data = new byte[SAVE_SIZE];
		RecordStore store = null;

		try {
			store = RecordStore.openRecordStore("SAVE_NAME", true);
			if (store.getNumRecords() > 0 && store.getRecord(1, data, 0) == SAVE_SIZE) {
				store.closeRecordStore();
				return true;
			}

			store.closeRecordStore();
			store = null;
		} catch (Exception e) {
		}

		return false;
	}
}
