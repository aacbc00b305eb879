import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The game's jobs, each driven with keys through GameScreen as Normal creates it behind the
 * licence check.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameJobsTest {
	static GameScreen screen;
	static int left, right, up, down, fire;

	@BeforeClass
	public static void boot() throws Exception {
		screen = Phone.game();
		left = screen.getKeyCode(Canvas.LEFT);
		right = screen.getKeyCode(Canvas.RIGHT);
		up = screen.getKeyCode(Canvas.UP);
		down = screen.getKeyCode(Canvas.DOWN);
		fire = screen.getKeyCode(Canvas.FIRE);
	}

	/** From anywhere back to the main menu, with no story running. */
	static void toMenu() throws Exception {
		// Restarted only when not already on the main menu with no sub-screen open.
		if (Phone.num("screenState") != 0 || Phone.num("subState") != 0) {
			Phone.call("startSequence", new Class[] { int.class, int.class, int.class, int.class, int.class },
					new Object[] { new Integer(0), new Integer(0), new Integer(0), new Integer(0), new Integer(0) });
		}
		Phone.waitField("screenState", 0, 15000);
		Phone.waitField("subState", 0, 5000);
		// the story is skipped; other effects run out by themselves
		long end = System.currentTimeMillis() + 10000;
		// A 10-second cap: -7, the right soft key, closes dialogs; other effects are waited out.
		while (Phone.num("effectsActive") == 1 || Phone.num("dialogOpen") == 1) {
			assertTrue(System.currentTimeMillis() < end);
			if (Phone.num("dialogOpen") == 1) {
				Phone.press(-7);
			}
			Thread.sleep(50);
		}
	}

	@Test
	public void a_splashLoadingIntroStoryAndMenu() throws Exception {
		Phone.waitField("screenState", 0, 20000);
		// the intro story: three dialogs over the intro pictures
		Phone.waitField("dialogOpen", 1, 5000);
		assertEquals(1, Phone.num("effectsActive"));
		assertEquals(0, Phone.num("dialogPage"));
		Phone.press(fire);
		assertEquals(1, Phone.num("dialogPage"));
		Phone.press(up);
		assertEquals(0, Phone.num("dialogPage"));
		// the right soft key skips the whole story
		Phone.press(-7);
		Phone.waitField("effectsActive", 0, 2000);
		assertEquals(0, Phone.num("dialogOpen"));
		// left and right cycle the six items, fire selects
		assertEquals(0, Phone.num("menuSelection"));
		Phone.press(left);
		// Left from item 0 wraps to 5. Four rights from 5 give (5 + 4) mod 6 = 3.
		assertEquals(5, Phone.num("menuSelection"));
		Phone.press(right);
		Phone.press(right);
		Phone.press(right);
		Phone.press(right);
		assertEquals(3, Phone.num("menuSelection"));
		Phone.press(fire);
		// Item 3 opens sub-screen 4, the about text, as h checks.
		assertEquals(4, Phone.num("subState"));
		Phone.press(-7);
		assertEquals(0, Phone.num("subState"));
	}

	/** Starts a new game from the menu and waits for play. */
	static void newGame() throws Exception {
		toMenu();
		Phone.set("menuSelection", new Byte((byte) 0));
		Phone.press(fire);
		Phone.waitField("screenState", 1, 15000);
		Phone.waitField("subState", 0, 5000);
	}

	/** Walks right to the column, paging through every hint on the way. */
	static void walkTo(int column) throws Exception {
		// playerX / 16 is the tile column, so column 22 is reached at x 352.
		while (Phone.num("playerX") / 16 < column) {
			if (Phone.num("dialogOpen") == 1) {
				Phone.press(fire);
			} else {
				Phone.hold(right, 300);
			}
		}
	}

	@Test
	public void b_newGameLevelOneWalkHintsItemsCamera() throws Exception {
		newGame();
		assertEquals(1, Phone.num("level"));
		assertEquals(48, Phone.num("playerX"));
		// 21 * 16 - 42 = 294: standing on ground row 21 puts y 42 above the row's top, as place
		// does.
		assertEquals(21 * 16 - 42, Phone.num("playerY"));
		// the welcome hint opens on the first step
		Phone.hold(right, 300);
		Phone.waitField("dialogOpen", 1, 2000);
		assertTrue(((boolean[]) Phone.get("hintShown"))[0]);
		// Column 22 lies past the apple at column 20 and the second hint.
		walkTo(22);
		assertTrue(((boolean[]) Phone.get("hintShown"))[1]);
		// the apple at column 20 is taken: one more item, its score
		assertEquals(1, ((int[]) Phone.get("itemCounts"))[0]);
		assertEquals(20, Phone.num("score"));
		// the camera has followed the player
		assertTrue(Phone.num("camOffsetX") < 0);
		// The player's x on screen, playerX + camOffsetX, stays at 160 or less.
		assertTrue(Phone.num("playerX") + Phone.num("camOffsetX") <= 160);
	}

	/** Waits until the player stands again, paging through any hint. */
	static void settle() throws Exception {
		Phone.waitFor(new Phone.Check() {
			public boolean ok() throws Exception {
				if (Phone.num("dialogOpen") == 1) {
					Phone.press(fire);
				}
				// State 0 is standing.
				return Phone.num("playerState") == 0;
			}
		}, 5000);
	}

	@Test
	public void c_levelOneMovesJumpCrawlPunchKickVine() throws Exception {
		// Reuses b's game when it is still on level 1.
		if (Phone.num("screenState") != 1 || Phone.num("level") != 1) {
			newGame();
		}
		walkTo(40);
		settle();
		int ground = Phone.num("playerY");
		// jump: up and back down to the same ground
		Phone.press('#');
		Phone.waitFor(new Phone.Check() {
			public boolean ok() throws Exception {
				// A jump must rise more than 30 pixels above the ground.
				return Phone.num("playerY") < ground - 30;
			}
		}, 2000);
		settle();
		assertEquals(ground, Phone.num("playerY"));
		// crouch, crawl right, stand up
		Phone.press('8');
		// States seen here: 5 crouching, 4 punching, 2 kicking, 7 climbing.
		assertEquals(5, Phone.num("playerState"));
		int x = Phone.num("playerX");
		Phone.hold(right, 500);
		assertTrue(Phone.num("playerX") > x);
		Phone.press(up);
		settle();
		assertEquals(ground, Phone.num("playerY"));
		// punch, then hold it to charge
		Phone.down('5');
		Phone.waitField("playerState", 4, 1000);
		Phone.up('5');
		settle();
		Phone.hold('5', 800);
		assertTrue(Phone.num("attackReach") > 0);
		settle();
		// kick
		Phone.press('0');
		assertEquals(2, Phone.num("playerState"));
		settle();
		// the vine at column 49: take it and climb
		walkTo(47);
		settle();
		// Column 48 is beside the vine at 49, set directly rather than walked to the exact pixel.
		place(48, 21);
		Phone.press(up);
		assertEquals(7, Phone.num("playerState"));
		int y = Phone.num("playerY");
		Phone.hold(up, 600);
		assertTrue(Phone.num("playerY") < y);
		// jump off and land
		Phone.press('#');
		settle();
		assertEquals(ground, Phone.num("playerY"));
	}

	/** The pause menu's skip item: level 1 to level 2. */
	static void skipLevelOne() throws Exception {
		newGame();
		// -6, the left soft key, opens the pause menu (subState 1). Four downs reach the skip
		// item, and '5' selects it.
		Phone.press(-6);
		assertEquals(1, Phone.num("subState"));
		for (int i = 0; i < 4; i++) {
			Phone.press(down);
		}
		Phone.press('5');
		Phone.waitField("screenState", 1, 15000);
		Phone.waitField("subState", 0, 5000);
		assertEquals(2, Phone.num("level"));
	}

	/** Keeps kicking toward enemy i until it is gone or the player dies. */
	static void fight(int i) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		// Ends on the kill, on state 44 (the player dead), or after 30 seconds. Callers check
		// which one it was.
		while (((boolean[]) Phone.get("alive"))[i] && Phone.num("playerState") != 44 && System.currentTimeMillis() < end) {
			// dx runs to the enemy's centre: its x plus half its width.
			int dx = ((int[]) Phone.get("enemyX"))[i] + ((short[]) Phone.get("enemyWidth"))[i] / 2 - Phone.num("playerX");
			if (Phone.num("dialogOpen") == 1) {
				Phone.press(fire);
			} else if (Math.abs(dx) > 40 || Phone.num("facing") != (dx > 0 ? 3 : 4)) {
				Phone.hold(dx > 0 ? right : left, stride(dx));
			} else {
				Phone.press('0');
			}
		}
	}

	@Test
	public void d_enemiesPatrolChaseAttackAreHitAndDie() throws Exception {
		skipLevelOne();
		int[] enemyX = (int[]) Phone.get("enemyX");
		// The first enemy's x and AI state. A change in either shows it has begun moving.
		int x = enemyX[0];
		byte state = ((byte[]) Phone.get("aiState"))[0];
		Phone.waitFor(new Phone.Check() {
			public boolean ok() throws Exception {
				return ((int[]) Phone.get("enemyX"))[0] != x || ((byte[]) Phone.get("aiState"))[0] != state;
			}
		}, 10000);
		// standing by it, the player is chased, attacked and hurt
		int full = Phone.num("health");
		waitBy(0, new Phone.Check() {
			public boolean ok() throws Exception {
				return Phone.num("health") < full;
			}
		});
		assertEquals(1, Phone.num("playerHit"));
		// kicks hurt it until it dies and is gone; the player must not die first
		int health = ((int[]) Phone.get("enemyHealth"))[0];
		// The player's health is raised so the enemy dies first.
		Phone.set("health", new Integer(1000));
		fight(0);
		assertFalse(((boolean[]) Phone.get("alive"))[0]);
		assertTrue(((int[]) Phone.get("enemyHealth"))[0] < health);
	}

	/** How long to hold a direction key: far from the enemy long enough to outwalk its patrol, near it a step. */
	static long stride(int dx) {
		// Beyond 60 pixels, hold for 400 ms; nearer, hold for 100 ms.
		return Math.abs(dx) > 60 ? 400 : 100;
	}

	/** Walks up to enemy i and waits there, without fighting, until the player dies. */
	static void dieAt(final int i) throws Exception {
		// Health 1, so the first hit kills.
		Phone.set("health", new Integer(1));
		waitBy(i, new Phone.Check() {
			public boolean ok() throws Exception {
				// an enemy that is gone, or goes while the player waits, comes back at once
				if (!((boolean[]) Phone.get("alive"))[i]) {
					((short[]) Phone.get("enemyTimer"))[i] = 1000;
				}
				return Phone.num("playerState") == 44;
			}
		});
	}

	/** Walks up to enemy i and waits there, without fighting, until the check holds. */
	static void waitBy(int i, Phone.Check until) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!until.ok()) {
			assertTrue(System.currentTimeMillis() < end);
			int dx = ((int[]) Phone.get("enemyX"))[i] - Phone.num("playerX");
			if (Phone.num("dialogOpen") == 1) {
				Phone.press(fire);
			} else if (Math.abs(dx) > 20) {
				Phone.hold(dx > 0 ? right : left, stride(dx));
			} else {
				Thread.sleep(100);
			}
		}
	}

	@Test
	public void e_playerDiesRespawnsLeftThenLosesAndReturnsToMenu() throws Exception {
		if (Phone.num("screenState") != 1 || Phone.num("level") != 2) {
			skipLevelOne();
		}
		// two lives: the first death respawns at the start on the left of the player
		Phone.set("lives", new Integer(2));
		dieAt(2);
		Phone.waitField("lives", 1, 10000);
		Phone.waitField("playerState", 0, 5000);
		// 2 * 16 = 32 and 33 * 16 - 42 = 486 put the player on level 2's ground row 33 at column
		// 2.
		assertEquals(2 * 16, Phone.num("playerX"));
		assertEquals(33 * 16 - 42, Phone.num("playerY"));
		assertEquals(Phone.num("maxHealth"), Phone.num("health"));
		// the last life: the "Lost" screen, then any key goes back to the menu
		dieAt(2);
		// subState 100 is the Lost screen; f waits for 101, the win screen.
		Phone.waitField("subState", 100, 20000);
		Phone.press(fire);
		Phone.waitField("screenState", 0, 15000);
	}

	/** Puts the player on the ground of a column (a test's shortcut across a level). */
	static void place(int column, int groundRow) throws Exception {
		// For example, place(48, 21) sets x 768 and y 294.
		Phone.set("playerX", new Short((short) (column * 16)));
		Phone.set("playerY", new Short((short) (groundRow * 16 - 42)));
	}

	/** Walks right, paging through dialogs, until the level changes to next. */
	static void walkUntilLevel(int next) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (Phone.num("level") != next && System.currentTimeMillis() < end) {
			if (Phone.num("dialogOpen") == 1) {
				Phone.press(fire);
			} else {
				Phone.hold(right, 200);
			}
		}
		assertEquals(next, Phone.num("level"));
		// Screen state 88 is passed through between levels before play (1) resumes.
		Phone.waitField("screenState", 88, 2000);
		Phone.waitField("screenState", 1, 15000);
	}

	@Test
	public void f_levelsEndThroughLoadingUpToTheWin() throws Exception {
		newGame();
		// level 1 ends on its last hint cell
		place(100, 21);
		walkUntilLevel(2);
		// level 2: the machine carries the player to the spring, which launches out of the level
		place(66, 33);
		walkUntilLevel(3);
		// level 3: the machine's path ends the level through its closing scene
		place(42, 22);
		walkUntilLevel(4);
		// level 4: the intro walks the player in; the machine throws the player at the boss
		Phone.waitFor(new Phone.Check() {
			public boolean ok() throws Exception {
				if (Phone.num("dialogOpen") == 1) {
					Phone.press(fire);
				}
				return Phone.num("bossActive") == 0;
			}
		}, 30000);
		// The boss's health before the machine's throw. The wait below needs a drop of at least
		// 100.
		int boss = ((int[]) Phone.get("enemyHealth"))[0];
		place(37, 20);
		Phone.waitFor(new Phone.Check() {
			public boolean ok() throws Exception {
				// Nudged left whenever the player stands, to keep the throw going.
				if (Phone.num("playerState") == 0) {
					Phone.hold(left, 200);
				}
				return ((int[]) Phone.get("enemyHealth"))[0] <= boss - 100;
			}
		}, 20000);
		// the rest of its 1800 health, taken by kicks
		((int[]) Phone.get("enemyHealth"))[0] = 30;
		Phone.set("health", new Integer(1000));
		fight(0);
		Phone.waitField("level", 5, 20000);
		Phone.waitField("screenState", 1, 15000);
		// levels 5 and 6 end at column 108
		place(104, 61);
		walkUntilLevel(6);
		place(104, 72);
		walkUntilLevel(7);
		// level 7: the last words at column 93, then the win screen
		place(88, 21);
		Phone.waitFor(new Phone.Check() {
			public boolean ok() throws Exception {
				if (Phone.num("dialogOpen") == 1) {
					Phone.press(fire);
				} else if (Phone.num("subState") == 0) {
					Phone.hold(right, 200);
				}
				return Phone.num("subState") == 101;
			}
		}, 30000);
		Phone.press(fire);
		Phone.waitField("screenState", 0, 15000);
	}

	@Test
	public void g_savedAtEachLevelStartContinueRestoresOrSaysNoSave() throws Exception {
		toMenu();
		try {
			// A missing store throws, which is ignored. Either way continue then finds no save.
			RecordStore.deleteRecordStore("yy.game");
		} catch (RecordStoreException none) {
		}
		// continue with no saved game: the no-save text floats up, a new game starts
		Phone.set("menuSelection", new Byte((byte) 1));
		Phone.press(fire);
		assertTrue(java.util.Arrays.asList((String[]) Phone.get("labels")).contains(GameStrings.noSaveText));
		Phone.waitField("screenState", 1, 15000);
		assertEquals(1, Phone.num("level"));
		// the next level's start saves it, with the score
		Phone.set("score", new Integer(123));
		Phone.press(-6);
		// Four downs reach skip. Level 2's start then saves score 123.
		for (int i = 0; i < 4; i++) {
			Phone.press(down);
		}
		Phone.press('5');
		Phone.waitField("screenState", 1, 15000);
		Phone.waitField("subState", 0, 5000);
		// back to the menu through the pause menu, then continue
		Phone.press(-6);
		// Three downs reach back to menu.
		for (int i = 0; i < 3; i++) {
			Phone.press(down);
		}
		Phone.press('5');
		Phone.waitField("screenState", 88, 2000);
		toMenu();
		// The score is zeroed so that 123 after continue can only come from the save.
		Phone.set("score", new Integer(0));
		Phone.set("menuSelection", new Byte((byte) 1));
		Phone.press(fire);
		Phone.waitField("screenState", 1, 15000);
		assertEquals(2, Phone.num("level"));
		assertEquals(123, Phone.num("score"));
	}

	@Test
	public void h_helpAndAboutScrollSettingsSoundAndVolumeMusicPlays() throws Exception {
		toMenu();
		// help: down scrolls a line, up back, the right soft key returns
		Phone.set("menuSelection", new Byte((byte) 2));
		Phone.press(fire);
		assertEquals(3, Phone.num("subState"));
		Phone.press(down);
		Phone.press(down);
		assertEquals(2, Phone.num("scrollLine"));
		Phone.press(up);
		assertEquals(1, Phone.num("scrollLine"));
		Phone.press(-7);
		assertEquals(0, Phone.num("subState"));
		// about: the company text fits the screen, so it does not scroll
		Phone.set("menuSelection", new Byte((byte) 3));
		Phone.press(fire);
		assertEquals(4, Phone.num("subState"));
		Phone.press(down);
		assertEquals(0, Phone.num("scrollLine"));
		Phone.press(-7);
		assertEquals(0, Phone.num("subState"));
		// settings: the left soft key turns the sound off and on; left and right change the volume by 10
		Phone.set("menuSelection", new Byte((byte) 4));
		Phone.press(fire);
		assertEquals(5, Phone.num("subState"));
		Phone.press(-6);
		assertEquals(0, Phone.num("musicEnabled"));
		Phone.press(-6);
		assertEquals(1, Phone.num("musicEnabled"));
		Phone.press(down);
		int volume = Phone.num("volume");
		Phone.press(left);
		assertEquals(volume - 10, Phone.num("volume"));
		Phone.press(right);
		assertEquals(volume, Phone.num("volume"));
		Phone.press(-7);
		assertEquals(0, Phone.num("subState"));
		// in play the music runs while the sound is on
		newGame();
		javax.microedition.media.Player player = (javax.microedition.media.Player) Phone.get("musicPlayer");
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return player.getState() == javax.microedition.media.Player.STARTED;
			}
		}, 5000);
	}

	/** Whether an effect of this type is running. */
	static boolean effect(int type) throws Exception {
		byte[] types = (byte[]) Phone.get("effectType");
		boolean[] active = (boolean[]) Phone.get("effectActive");
		for (int k = 0; k < types.length; k++) {
			if (active[k] && types[k] == type) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void i_inPlayStatusPanelAndPauseMenu() throws Exception {
		newGame();
		// the right soft key drops the status panel, a second press sends it back up
		Phone.press(-7);
		// softMenuState 2 with effect type 9 running is the dropped panel.
		assertEquals(2, Phone.num("softMenuState"));
		assertTrue(effect(9));
		Phone.press(-7);
		Phone.waitFor(new Phone.Check() {
			public boolean ok() throws Exception {
				return !effect(9);
			}
		}, 5000);
		// the left soft key opens the pause menu: return, help, settings (back to menu and skip are
		// the other jobs' ways)
		Phone.press(-6);
		assertEquals(1, Phone.num("subState"));
		assertEquals(0, Phone.num("menuCursor"));
		Phone.press('5');
		assertEquals(0, Phone.num("subState"));
		Phone.press(-6);
		Phone.press(down);
		Phone.press('5');
		// After a sub-screen, -7 returns to the pause menu with the cursor kept, so one more down
		// reaches the next item.
		assertEquals(5, Phone.num("subState"));
		Phone.press(-7);
		assertEquals(1, Phone.num("subState"));
		Phone.press(down);
		Phone.press('5');
		assertEquals(6, Phone.num("subState"));
		Phone.press(-7);
		assertEquals(1, Phone.num("subState"));
		// the right soft key resumes play
		Phone.press(-7);
		assertEquals(0, Phone.num("subState"));
		// back to the menu with the panel still out: the menu is not left stuck behind it
		Phone.press(-7);
		Phone.press(-6);
		for (int i = 0; i < 3; i++) {
			Phone.press(down);
		}
		Phone.press('5');
		Phone.waitField("screenState", 0, 15000);
		// The panel's effect must end too, or it stays drawn over the menu.
		Phone.waitField("effectsActive", 0, 3000);
	}

	@Test
	public void z_exitEndsTheGameLoopAndHandsOverToTheLibrary() throws Exception {
		toMenu();
		// Item 5 is exit. It stops the loop (running 0) and shows the library's MenuCanvas titled
		// Game Menu.
		Phone.set("menuSelection", new Byte((byte) 5));
		Phone.press(fire);
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return Phone.current() instanceof MenuCanvas;
			}
		}, 5000);
		assertEquals(0, Phone.num("running"));
		assertEquals("Game Menu", Phone.current().getTitle());
	}
}
