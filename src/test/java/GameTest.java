/*
 * Drives the game as a phone would, with every check reading or writing the canvas's private
 * fields. launch starts MicroEmulator headless on a 176×208 device and waits for the game's canvas
 * to appear. Most tests first call stopLoop, through toMenu or toPlay, so that frames() alone
 * advances the game by calling its update. Key presses then go through the canvas's own keyPressed
 * and keyReleased, and the tests assert on fields such as screen, dialogState and the actors
 * table. Screen numbers used below: 1 splash, 2 menu, 3 story, 4 play, 5 help, 6 credits, 7 pause,
 * 8 thanks, 9 held, 11 win, 12 game over.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GTS in MicroEmulator as the host does and plays it through the canvas's own key handler
 * and frames. The game's classes belong to the MIDlet class loader, so they are reached by
 * reflection.
 */
class GameTest {
	/**
	 * 53 is MIDP's code for the 5 key, Canvas.KEY_NUM5. The other number keys below are also their
	 * digits' character codes, so 52 is 4, 54 is 6 and 56 is 8.
	 */
	private static final int SELECT = 53;
	/**
	 * These negative codes lie outside MIDP's numeric keys. The tests show that the left one opens
	 * the pause menu in play and selects on the menu, while the right one leaves help and credits.
	 */
	private static final int LEFT_SOFT = -6;
	private static final int RIGHT_SOFT = -7;

	private MIDlet midlet;
	private Canvas canvas;

	@BeforeEach
	void launch() throws Exception {
		// Record stores live in memory, and the device size matches the 176×208 image that paint()
		// draws on.
		Headless.main(new String[] { "--rms", "memory", "--resizableDevice", "176", "208", "GTS" });
		this.midlet = MIDletBridge.getCurrentMIDlet();
		// Polls for up to 250 × 20 ms = 5 s until the MIDlet has set its canvas as current.
		for (int i = 0; i < 250 && this.canvas == null; i++) {
			Thread.sleep(20);
			this.canvas = (Canvas) Display.getDisplay(this.midlet).getCurrent();
		}
	}

	/** Stops the game loop, so that the test runs the frames itself. */
	private void stopLoop() throws Exception {
		// Joining the thread that the field held ensures no update of the loop runs alongside the
		// test's own frames. serviceRepaints then flushes any paint still pending.
		Thread loop = (Thread) get("gameThread");
		call("stopThread");
		loop.join();
		this.canvas.serviceRepaints();
	}

	private void toMenu() throws Exception {
		stopLoop();
		// Runs the splash out frame by frame instead of waiting the seconds it takes on the loop.
		while (num("screen") == 1) {
			frames(1);
		}
	}

	/** A new game, past the story and level 1's dialog. */
	private void toPlay() throws Exception {
		toMenu();
		// The first SELECT picks the menu's default entry, New Game at index 1, and the second
		// leaves the story. Zeroing dialogState skips level 1's dialog lines.
		key(SELECT);
		key(SELECT);
		set("dialogState", 0);
	}

	private Object get(String name) throws Exception {
		Field f = this.canvas.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(this.canvas);
	}

	private int num(String name) throws Exception {
		return ((Number) get(name)).intValue();
	}

	private void set(String name, int value) throws Exception {
		Field f = this.canvas.getClass().getDeclaredField(name);
		f.setAccessible(true);
		// The field's own type decides the setter, because Field.setInt cannot store into a short
		// field.
		if (f.getType() == short.class) {
			f.setShort(this.canvas, (short) value);
		} else {
			f.setInt(this.canvas, value);
		}
	}

	private int[][] actors() throws Exception {
		return (int[][]) get("actors");
	}

	private Object call(String name, Object... args) throws Exception {
		// Only methods that the game's class itself declares are found, and the first one with a
		// matching name is taken whatever its parameters.
		for (Method m : this.canvas.getClass().getDeclaredMethods()) {
			if (m.getName().equals(name)) {
				m.setAccessible(true);
				return m.invoke(this.canvas, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	private void frames(int n) throws Exception {
		for (int i = 0; i < n; i++) {
			call("update");
		}
	}

	/** Presses a key and waits for the repaint that it asks for, as a phone paints it. */
	private void key(int code) throws Exception {
		// keyPressed only records the key. It stays held for later update calls until release()
		// sends keyReleased, so key(54) followed by frames(3) walks three steps.
		call("keyPressed", code);
		this.canvas.serviceRepaints();
	}

	private void release(int code) throws Exception {
		call("keyReleased", code);
		this.canvas.serviceRepaints();
	}

	private int action(int gameAction) {
		return this.canvas.getKeyCode(gameAction);
	}

	private void paint() throws Exception {
		call("paint", Image.createImage(176, 208).getGraphics());
	}

	private boolean running() {
		// Once the MIDlet ends, MicroEmulator's current MIDlet no longer matches the one launched.
		return MIDletBridge.getCurrentMIDlet() == this.midlet;
	}

	/** Puts a monster of the given kind and state in a slot. */
	private void monster(int slot, int x, int y, int facing, int kind, int health, int state) throws Exception {
		// Actor rows hold x, y, health, facing (1 faces left), kind and state. Slot 0 is the
		// player, and a state of 0 marks a free monster slot.
		int[] m = actors()[slot];
		m[0] = x;
		m[1] = y;
		m[2] = health;
		m[3] = facing;
		m[4] = kind;
		m[5] = state;
	}

	@Test
	void hostRunsTheSplashThenTheMenu() throws Exception {
		assertEquals(1, num("screen"));
		// The loop is still running here, so this test waits in real time, up to 10 s, for the
		// splash to end. The frame delay is 400 ms during the splash and 70 ms after it.
		assertEquals(400, num("frameDelay"));
		long start = System.currentTimeMillis();
		while (num("screen") == 1 && System.currentTimeMillis() - start < 10000) {
			Thread.sleep(50);
		}
		assertEquals(2, num("screen"));
		assertTrue(System.currentTimeMillis() - start > 3000);
		assertEquals(70, num("frameDelay"));
		assertEquals(1, num("menuIndex"));
		assertNotNull(get("backgroundImage"));
		assertTrue(((Thread) get("gameThread")).isAlive());
	}

	@Test
	void menuStepsAndSelects() throws Exception {
		toMenu();
		// With no save, 4 cannot go below index 1. Index 4 is the last entry, so after 2 + RIGHT +
		// 6 the second 6 stays at 4, and LEFT + 4 gives 2.
		key(52);
		assertEquals(1, num("menuIndex"));
		key(54);
		assertEquals(2, num("menuIndex"));
		key(action(Canvas.RIGHT));
		key(54);
		key(54);
		assertEquals(4, num("menuIndex"));
		key(action(Canvas.LEFT));
		key(52);
		assertEquals(2, num("menuIndex"));
		key(SELECT);
		assertEquals(5, num("screen"));
		// RIGHT_SOFT leaves help for the menu. Both FIRE and LEFT_SOFT then select index 2 again
		// and reopen help.
		key(RIGHT_SOFT);
		key(action(Canvas.FIRE));
		assertEquals(5, num("screen"));
		key(RIGHT_SOFT);
		key(LEFT_SOFT);
		assertEquals(5, num("screen"));
	}

	@Test
	void newGameShowsTheStoryThenTheDialog() throws Exception {
		toMenu();
		key(SELECT);
		assertEquals(3, num("screen"));
		key(SELECT);
		assertEquals(4, num("screen"));
		assertEquals(100, num("dialogState"));
		for (int line = 101; line <= 107; line++) {
			key(SELECT);
			assertEquals(line, num("dialogState"));
		}
		key(action(Canvas.FIRE));
		assertEquals(0, num("dialogState"));
	}

	@Test
	void playerWalksWithinTheMapAndLanesAndTheCameraFollows() throws Exception {
		toPlay();
		set("spawnTotal", 0);
		int[] p = actors()[0];
		key(54);
		frames(3);
		// The player starts at x 80 and moves 8 px a frame: 80 + 3 × 8 = 104. The camera keeps the
		// player 80 px from the screen's left edge, so it sits at 104 − 80 = 24.
		assertEquals(104, p[0]);
		assertEquals(24, num("cameraX"));
		release(54);
		key(action(Canvas.LEFT));
		frames(1);
		release(action(Canvas.LEFT));
		assertEquals(96, p[0]);
		assertEquals(16, num("cameraX"));
		assertEquals(1, p[3]);
		key(56);
		frames(10);
		// The lanes run from y 152 to 200, and ten frames from 176 hit each bound.
		assertEquals(200, p[1]);
		release(56);
		key(action(Canvas.UP));
		frames(10);
		assertEquals(152, p[1]);
		release(action(Canvas.UP));
		// x stays inside the map, and the camera never shows past its end.
		key(54);
		frames(40);
		// The level 1 map is 320 wide, so x stops at 320 − 32 = 288. The camera stops at 320 − 176
		// = 144, the map width less the screen width.
		assertEquals(288, p[0]);
		assertEquals(144, num("cameraX"));
		release(54);
		key(52);
		frames(40);
		assertEquals(0, p[0]);
		assertEquals(0, num("cameraX"));
	}

	@Test
	void monstersSpawnStrikeTakeHitsAndDie() throws Exception {
		toPlay();
		int[] p = actors()[0];
		key(SELECT);
		// Held fire kills the first monsters that walk up; a kill gives 2 + 20 rage.
		for (int i = 0; i < 1000 && num("rageMeter") < 22; i++) {
			frames(1);
		}
		assertEquals(22, num("rageMeter"));
		// Holding fire keeps the player unhurt while the 22 rage builds; a level 1 strike then
		// costs 4 health.
		assertEquals(100, p[2]);
		release(SELECT);
		// Unarmed, the player is struck by the next monster.
		for (int i = 0; i < 1000 && p[2] == 100; i++) {
			frames(1);
		}
		assertEquals(96, p[2]);
	}

	@Test
	void oneAndThreeLeapLeftAndRight() throws Exception {
		toPlay();
		set("spawnTotal", 0);
		int[] p = actors()[0];
		key(51);
		frames(2);
		// Key 3 lifts the player 32 px for two frames. After five frames the player is back in its
		// lane 40 px to the right, and key 1 takes it back 40 px, turned left.
		assertEquals(144, p[1]);
		frames(3);
		assertEquals(176, p[1]);
		assertEquals(120, p[0]);
		assertEquals(0, num("specialMove"));
		key(49);
		frames(5);
		assertEquals(80, p[0]);
		assertEquals(1, p[3]);
		assertEquals(0, num("specialMove"));
	}

	@Test
	void rageAtFiftyKillsEveryMonsterOnScreen() throws Exception {
		toPlay();
		set("spawnTotal", 0);
		monster(1, 120, 176, 1, 0, 1, 10);
		// This monster stands in another lane and off the player's side, yet the rage still
		// reaches it.
		monster(2, 40, 152, 0, 0, 1, 30);
		set("rageMeter", 49);
		key(55);
		// At 49 rage, 7 does nothing. At 50 it starts the effect and empties the meter.
		assertEquals(0, num("effectPhase"));
		set("rageMeter", 50);
		key(55);
		assertEquals(2, num("effectPhase"));
		assertEquals(0, num("rageMeter"));
		// The kills take effect during painting, so two paints are needed before the monsters
		// reach state 50, and four frames later their slots are free.
		paint();
		paint();
		assertEquals(50, actors()[1][5]);
		assertEquals(50, actors()[2][5]);
		frames(4);
		assertEquals(0, actors()[1][5]);
		assertEquals(0, actors()[2][5]);
	}

	@Test
	void clearedLevelsLeadToTheWinAndTheThanks() throws Exception {
		toPlay();
		set("spawnedCount", 8);
		frames(17);
		assertEquals(2, num("currentLevel"));
		assertEquals(200, num("dialogState"));
		set("dialogState", 0);
		set("currentLevel", 4);
		set("spawnedCount", 20);
		frames(17);
		assertEquals(11, num("screen"));
		frames(6);
		// The win screen ignores SELECT for its first six frames and takes it on the seventh.
		key(SELECT);
		assertEquals(11, num("screen"));
		frames(1);
		key(SELECT);
		assertEquals(8, num("screen"));
		frames(16);
		assertFalse(running());
	}

	@Test
	void thanksScreenStaysSixteenFramesAfterALongWin() throws Exception {
		toPlay();
		set("screen", 11);
		set("tick", 0);
		// A tick of 40 at the win does not shorten the thanks screen, which still ends the MIDlet
		// on its 16th frame.
		frames(40);
		key(SELECT);
		assertEquals(8, num("screen"));
		frames(15);
		assertTrue(running());
		frames(1);
		assertFalse(running());
	}

	@Test
	void deathLeadsToGameOverThenTheMenu() throws Exception {
		toPlay();
		set("spawnTotal", 0);
		// With health 3, a level 1 strike of 4 takes it to −1, which is below zero, so the player
		// enters the dying state 50.
		actors()[0][2] = 3;
		monster(1, 100, 176, 1, 0, 1, 31);
		frames(1);
		assertEquals(50, actors()[0][5]);
		frames(10);
		assertEquals(12, num("screen"));
		frames(5);
		key(SELECT);
		assertEquals(12, num("screen"));
		frames(1);
		key(SELECT);
		assertEquals(2, num("screen"));
		assertEquals(1, num("menuIndex"));
	}

	@Test
	void pauseMenuReturnsHelpsAndLeaves() throws Exception {
		toPlay();
		key(LEFT_SOFT);
		assertEquals(7, num("screen"));
		key(SELECT);
		assertEquals(4, num("screen"));
		key(LEFT_SOFT);
		key(54);
		key(SELECT);
		assertEquals(5, num("screen"));
		key(RIGHT_SOFT);
		assertEquals(4, num("screen"));
		// leaving while the level-clear squares close
		set("spawnedCount", 8);
		frames(1);
		key(LEFT_SOFT);
		// The pause menu stops at index 2, so three presses of 6 still leave it on Leave.
		key(54);
		key(54);
		key(54);
		assertEquals(2, num("pauseMenuIndex"));
		key(SELECT);
		assertEquals(2, num("screen"));
		// a new game then plays level 1
		key(54);
		key(SELECT);
		key(SELECT);
		set("dialogState", 0);
		frames(17);
		assertEquals(1, num("currentLevel"));
	}

	@Test
	void helpScrollsWithinItsTextAndGoesBack() throws Exception {
		toMenu();
		key(54);
		// This SELECT opens help from menu index 2, and key 2 at the top leaves the scroll at 0.
		key(SELECT);
		assertEquals(5, num("screen"));
		key(50);
		assertEquals(0, num("helpScroll"));
		for (int i = 0; i < 45; i++) {
			key(56);
		}
		// 45 presses of 8 stop at the scroll limit of 40.
		assertEquals(40, num("helpScroll"));
		key(action(Canvas.UP));
		assertEquals(39, num("helpScroll"));
		key(action(Canvas.DOWN));
		assertEquals(40, num("helpScroll"));
		key(RIGHT_SOFT);
		assertEquals(2, num("screen"));
	}

	@Test
	void creditsReturnToTheMenu() throws Exception {
		toMenu();
		key(54);
		key(54);
		key(SELECT);
		assertEquals(6, num("screen"));
		key(SELECT);
		assertEquals(2, num("screen"));
		// The index is still 3, so SELECT reopens the credits and RIGHT_SOFT returns to the menu.
		key(SELECT);
		key(RIGHT_SOFT);
		assertEquals(2, num("screen"));
	}

	@Test
	void exitShowsThanksThenEndsTheMidlet() throws Exception {
		toMenu();
		for (int i = 0; i < 3; i++) {
			key(54);
		}
		key(LEFT_SOFT);
		assertEquals(8, num("screen"));
		frames(15);
		assertTrue(running());
		frames(1);
		assertFalse(running());
		// Ending the MIDlet also clears the loop's thread field.
		assertNull(get("gameThread"));
	}

	@Test
	void hiddenCanvasHoldsTheGameAndHostPauseStopsTheLoop() throws Exception {
		toPlay();
		key(54);
		call("hideNotify");
		assertEquals(9, num("screen"));
		assertEquals("按5键继续", get("message"));
		// The key 6 pressed before hiding no longer moves the player, either while held or after
		// SELECT resumes. Hiding drops keys that were held.
		frames(3);
		assertEquals(80, actors()[0][0]);
		key(SELECT);
		assertEquals(4, num("screen"));
		frames(1);
		assertEquals(80, actors()[0][0]);

		// Host lifecycle calls start a new loop and stop it again, outside the test's own frames.
		MIDletBridge.getMIDletAccess(this.midlet).startApp();
		Thread loop = (Thread) get("gameThread");
		assertTrue(loop.isAlive());
		MIDletBridge.getMIDletAccess(this.midlet).pauseApp();
		loop.join(1000);
		assertFalse(loop.isAlive());
	}

	@Test
	void leavingSavesTheLevelAndLoadingResumesIt() throws Exception {
		toPlay();
		call("startLevel", 2);
		set("currentLevel", 2);
		set("dialogState", 0);
		actors()[0][2] = 30;
		key(LEFT_SOFT);
		key(54);
		key(54);
		key(SELECT);
		assertEquals(2, num("screen"));
		// A save now exists, so the menu opens on index 0, Load.
		assertEquals(0, num("menuIndex"));
		key(SELECT);
		assertEquals(4, num("screen"));
		assertEquals(2, num("currentLevel"));
		assertEquals(200, num("dialogState"));
		// Loading restarts the saved level with its dialog. Health is not restored from the save
		// but refilled to 100.
		assertEquals(100, actors()[0][2]);
	}

	@Test
	void recordOfTheWrongSizeIsNoSave() throws Exception {
		toPlay();
		RecordStore store = RecordStore.openRecordStore("SAVE_NAME", true);
		// A 10-byte record is not read as a save, so after game over the menu stays at New Game
		// and 4 cannot reach index 0.
		store.addRecord(new byte[10], 0, 10);
		store.closeRecordStore();
		actors()[0][2] = 0;
		// State 58 is later in the dying state than the 50 the death test starts from. The eight
		// frames cover the rest of the dying and the game-over screen's wait, so the following
		// SELECT returns to the menu.
		actors()[0][5] = 58;
		frames(8);
		key(SELECT);
		assertEquals(2, num("screen"));
		assertEquals(1, num("menuIndex"));
		key(52);
		assertEquals(1, num("menuIndex"));
	}

	// Rules: a monster's strike, and the hit it shows, needs the same lane and under 42 px; health
	// dies only below zero.
	@Test
	void monsterStrikesReachFortyOnePixelsAndKillBelowZero() throws Exception {
		toPlay();
		set("spawnTotal", 0);
		int[] p = actors()[0];
		// At 42 px the monster misses, and the player's state of 1 shows no hit.
		monster(1, 80 + 42, 176, 1, 0, 1, 31);
		p[5] = 0;
		frames(1);
		assertEquals(100, p[2]);
		assertEquals(1, p[5]);
		// Here the monster is 41 px away but in lane 184, not the player's lane 176, so it misses.
		monster(1, 80 + 41, 184, 1, 0, 1, 31);
		p[5] = 0;
		frames(1);
		assertEquals(100, p[2]);
		monster(1, 80 - 41, 176, 0, 0, 1, 31);
		p[2] = 4;
		p[5] = 0;
		frames(1);
		// A strike of 4 takes health from 4 to 0, which shows the hit (state 40) but does not
		// kill. The next strike, at 0, kills (state 50).
		assertEquals(0, p[2]);
		assertEquals(40, p[5]);
		monster(1, 80 + 41, 176, 1, 0, 1, 31);
		p[5] = 0;
		frames(1);
		assertEquals(50, p[5]);
	}

	// Rules: the player's swing reaches 40 px in front; damage 16 kills below zero; rage caps at 50.
	@Test
	void playerStrikesReachFortyPixelsInFront() throws Exception {
		toPlay();
		set("spawnTotal", 0);
		int[] m = actors()[1];
		key(SELECT);
		// actors()[1] is the same array that monster() writes to, so m follows each new setup.
		monster(1, 80 + 41, 176, 1, 1, 32, 12);
		frames(1);
		assertNotEquals(40, m[5]);
		monster(1, 80 + 40, 176, 1, 1, 32, 12);
		frames(1);
		assertEquals(40, m[5]);
		release(SELECT);
		key(52);
		frames(1);
		release(52);
		key(SELECT);
		// After one step left the player is at x 72 and faces left, so a monster 40 px to the
		// right is behind it and is not hit.
		monster(1, 72 + 40, 176, 1, 1, 32, 12);
		frames(1);
		assertNotEquals(40, m[5]);

		set("rageMeter", 40);
		monster(1, 120, 176, 1, 1, 32, 41);
		frames(1);
		assertEquals(16, m[2]);
		// Each hit gives 2 rage: 40 to 42, then 44. The kill adds 2 + 20, giving 66, which is
		// capped to 50.
		assertEquals(42, num("rageMeter"));
		monster(1, 120, 176, 1, 1, 16, 41);
		frames(1);
		assertEquals(0, m[2]);
		assertTrue(m[5] < 50);
		monster(1, 120, 176, 1, 1, 0, 41);
		frames(1);
		assertEquals(50, m[5]);
		assertEquals(50, num("rageMeter"));
	}

	// Rules: the level table.
	@Test
	void eachLevelSetsItsMapSpawnsAndDamage() throws Exception {
		toPlay();
		// Each row lists mapWidth, spawnTotal, maxOnScreen, maxMonsterKind and hitDamage for one
		// level.
		int[][] table = { { 320, 8, 1, 1, 4 }, { 640, 20, 2, 2, 4 }, { 640, 40, 3, 3, 6 }, { 640, 100, 4, 3, 6 } };
		for (int level = 1; level <= 4; level++) {
			actors()[0][2] = 10;
			call("startLevel", level);
			int[] row = table[level - 1];
			assertEquals(level * 100, num("dialogState"));
			assertEquals(row[0], num("mapWidth"));
			assertEquals(row[1], num("spawnTotal"));
			assertEquals(row[2], num("maxOnScreen"));
			assertEquals(row[3], num("maxMonsterKind"));
			assertEquals(row[4], num("hitDamage"));
			assertEquals(100, actors()[0][2]);
			assertNotNull(get("backgroundImage"));
		}
	}

	// Rules: spawns stay within maxOnScreen alive and the level's monster kinds.
	@Test
	void spawnsStayWithinTheLevelsLimits() throws Exception {
		toPlay();
		call("startLevel", 2);
		set("dialogState", 0);
		int maxAlive = 0;
		int kinds = 0;
		for (int i = 1; i <= 400; i++) {
			// Refilling health every frame keeps the player alive for all 400 frames.
			actors()[0][2] = 100;
			frames(1);
			int alive = 0;
			for (int slot = 1; slot < 5; slot++) {
				if (actors()[slot][5] != 0) {
					alive++;
					kinds |= 1 << actors()[slot][4];
					// Frees the slot now and then, as a death would.
					if (i % 40 == 0) {
						actors()[slot][5] = 0;
					}
				}
			}
			maxAlive = Math.max(maxAlive, alive);
		}
		assertEquals(2, maxAlive);
		// The mask 3 means only kinds 0 and 1 appeared on level 2, both below its maxMonsterKind
		// of 2.
		assertEquals(3, kinds);
		// More than the four monster slots were spawned, so freed slots are refilled.
		assertTrue(num("spawnedCount") > 4);
	}
}
