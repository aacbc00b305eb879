import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on, called one step at a time while the game loop idles on a screen
 * state that draws nothing.
 */
public class GameRulesTest {
	static final Class[] NONE = {};
	static final Class[] INT = { int.class };
	static final Class[] BYTE = { byte.class };
	static final Class[] FRAMES = { byte[][][].class, int.class };
	static final Class[] SIDE = { int.class, int.class, int.class };

	@BeforeClass
	public static void park() throws Exception {
		Phone.game();
		Phone.waitField("screenState", 0, 20000);
		// Screen state 77 parks the loop, so the rule calls below are not raced by frames.
		Phone.set("screenState", new Integer(77));
	}

	@Before
	public void levelTwo() throws Exception {
		Phone.call("newGame", NONE, new Object[0]);
		Phone.set("level", new Byte((byte) 2));
		Phone.call("loadLevel", INT, new Object[] { new Integer(2) });
		Phone.call("loadMap", INT, new Object[] { new Integer(2) });
		Phone.set("screenState", new Integer(77));
	}

	static Object call(String name, Class[] types, Object... args) throws Exception {
		return Phone.call(name, types, args);
	}

	static boolean solid(int x, int y, boolean snap) throws Exception {
		return ((Boolean) call("isSolidAt", new Class[] { int.class, int.class, boolean.class }, new Integer(x),
				new Integer(y), new Boolean(snap))).booleanValue();
	}

	/** The player's standing box: hip and legs of the first idle frame. */
	static void standingBox() throws Exception {
		call("clearActiveParts", NONE);
		call("activatePart", BYTE, new Byte((byte) 6));
		call("activatePart", BYTE, new Byte((byte) 8));
		call("computeBoundingBox", FRAMES, Phone.get("idleFrames"), new Integer(0));
	}

	static boolean side(int side, int dx, int dy) throws Exception {
		return ((Boolean) call("collidesOnSide", SIDE, new Integer(side), new Integer(dx), new Integer(dy)))
				.booleanValue();
	}

	@Test
	public void collisionGroundWallsAndTheMapEdges() throws Exception {
		// tile 1 is solid, air is not; outside the map counts as solid
		assertTrue(solid(5 * 16, 33 * 16 + 1, false));
		assertFalse(solid(5 * 16, 30 * 16, false));
		// x -20 lies left of the map.
		assertTrue(solid(-20, 30 * 16, false));
		// snapping stores the tile's corner
		assertTrue(solid(5 * 16 + 7, 33 * 16 + 3, true));
		assertEquals(5 * 16, Phone.num("hitTileX"));
		assertEquals(33 * 16, Phone.num("hitTileY"));
		// standing at the start: ground below, nothing above, the map's left edge is a wall
		standingBox();
		// Sides: 1 above, 2 below, 3 toward +x, 4 toward -x.
		assertTrue(side(2, 0, 8));
		assertFalse(side(1, 0, -4));
		assertFalse(side(3, 6, -4));
		Phone.set("playerX", new Short((short) 0));
		standingBox();
		int left = ((int[]) Phone.get("hitBox"))[0];
		// Moves the box's left edge 16 pixels past x 0, off the map.
		assertTrue(side(4, -left - 16, -4));
		// a probe that snaps below the map's bottom row ends the life
		assertFalse(Phone.num("playerDying") == 1);
		// Row 40 is below level 2's 35 rows.
		solid(5 * 16, 40 * 16, true);
		assertEquals(1, Phone.num("playerDying"));
	}

	@Test
	public void slopesTurnTheWalkDiagonal() throws Exception {
		byte[][] tiles = (byte[][]) Phone.get("tileIds");
		Phone.set("facing", new Byte((byte) 3));
		standingBox();
		int[] box = (int[]) Phone.get("hitBox");
		// The column 4 pixels past hitBox[4]. Row 32 lies just above ground row 33.
		int col = (box[4] + 4) / 16;
		// a rising slope (25) just ahead of the feet, facing +x
		tiles[col][32] = 25;
		int code = ((Integer) call("slopeContact", NONE)).intValue();
		assertEquals(1, code);
		// Tile 99 is not a slope and gives 0.
		tiles[col][32] = 99;
		assertEquals(0, ((Integer) call("slopeContact", NONE)).intValue());
	}

	/** One enemy of the kind next to the player; the others gone. */
	static void oneEnemy(int kind, int x) throws Exception {
		boolean[] alive = (boolean[]) Phone.get("alive");
		for (int i = 0; i < alive.length; i++) {
			alive[i] = false;
		}
		call("spawnEnemy", new Class[] { int.class, int.class }, new Integer(kind), new Integer(0));
		((int[]) Phone.get("enemyX"))[0] = x;
		Phone.set("blinking", Boolean.FALSE);
	}

	static void tick(int n) throws Exception {
		for (int i = 0; i < n; i++) {
			call("updateEnemies", NONE);
		}
	}

	static int state() throws Exception {
		return ((byte[]) Phone.get("aiState"))[0];
	}

	@Test
	public void enemyPatrolChaseAttackHurtAndFall() throws Exception {
		int playerX = Phone.num("playerX");
		// far away: it patrols, stepping its range
		oneEnemy(0, playerX + 150);
		// The camera puts the player at screen x 40, so the enemy at +150 is on screen at 190.
		Phone.set("camOffsetX", new Integer(-(playerX - 40)));
		Phone.set("camOffsetY", new Integer(200 - Phone.num("playerY")));
		tick(1);
		assertEquals(0, state());
		// One patrol tick moves it by its speed toward -x.
		assertEquals(playerX + 150 - ((int[]) Phone.get("enemySpeed"))[0], ((int[]) Phone.get("enemyX"))[0]);
		// near: after its 20-tick wait it chases, then attacks and hurts the player
		((int[]) Phone.get("enemyX"))[0] = playerX + 10;
		// 25 ticks outlast its 20-tick wait. After that, state 1 is chasing and 3 is attacking.
		tick(25);
		assertTrue(state() == 1 || state() == 3);
		int health = Phone.num("health");
		tick(10);
		assertTrue(Phone.num("health") < health);
		assertEquals(1, Phone.num("playerHit"));
		// hurt: back to the chase after three ticks
		((byte[]) Phone.get("aiState"))[0] = 5;
		((short[]) Phone.get("enemyTimer"))[0] = 0;
		tick(4);
		assertEquals(1, state());
		// defeated: it falls and is gone once off the screen
		((boolean[]) Phone.get("defeatedFlags"))[0] = true;
		// 60 ticks is long enough to fall off the screen.
		tick(60);
		assertFalse(((boolean[]) Phone.get("alive"))[0]);
	}

	@Test
	public void aFallingObjectThatEmptiesHealthEndsTheLife() throws Exception {
		boolean[] active = (boolean[]) Phone.get("effectActive");
		for (int i = 0; i < active.length; i++) {
			active[i] = false;
		}
		Phone.set("playerDying", Boolean.FALSE);
		Phone.set("health", new Integer(10));
		// type 2 falls from just above the player's head and hits on its first step
		call("spawnEffect", new Class[] { int.class, int.class, int.class, int.class, int.class, int.class, String.class },
				new Integer(2), new Integer(Phone.num("playerX")), new Integer(Phone.num("playerY") - 29),
				new Integer(0), new Integer(0), new Integer(0), "");
		call("updateEffects", NONE);
		assertEquals(0, Phone.num("health"));
		assertEquals(1, Phone.num("playerDying"));
	}

	@Test
	public void keyMasksFollowHeldKeys() throws Exception {
		GameScreen screen = Phone.screen;
		screen.keyPressed('4');
		screen.keyPressed('#');
		assertEquals(4, Phone.num("directionMask"));
		assertEquals(128, Phone.num("hashKeyMask"));
		screen.keyReleased('4');
		assertEquals(0, Phone.num("directionMask"));
		assertEquals(8888, Phone.num("pendingKey"));
		screen.keyReleased('#');
		// punch and kick together, then one let go
		screen.keyPressed('5');
		screen.keyPressed('0');
		assertEquals(117, Phone.num("actionKeyMask"));
		screen.keyReleased('0');
		assertEquals(53, Phone.num("actionKeyMask"));
		screen.keyReleased('5');
		assertEquals(0, Phone.num("actionKeyMask"));
		// every device's soft key codes become -6, -7 and -5
		screen.keyPressed(21);
		assertEquals(-6, Phone.num("pendingKey"));
		screen.keyPressed(-22);
		assertEquals(-7, Phone.num("pendingKey"));
		screen.keyPressed(20);
		assertEquals(-5, Phone.num("pendingKey"));
		// Released so no key stays held for later tests.
		screen.keyReleased(20);
	}

	@Test
	public void saveAndLoadRoundTrip() throws Exception {
		Phone.set("level", new Byte((byte) 5));
		Phone.set("maxHealth", new Integer(120));
		Phone.set("strength", new Integer(25));
		Phone.set("score", new Integer(4321));
		Phone.set("lives", new Integer(3));
		((boolean[]) Phone.get("slotEnabled"))[4] = true;
		assertTrue(((Boolean) call("saveGame", NONE)).booleanValue());
		Phone.set("level", new Byte((byte) 1));
		Phone.set("score", new Integer(0));
		((boolean[]) Phone.get("slotEnabled"))[4] = false;
		assertTrue(((Boolean) call("loadGame", NONE)).booleanValue());
		assertEquals(5, Phone.num("level"));
		assertEquals(120, Phone.num("maxHealth"));
		assertEquals(25, Phone.num("strength"));
		assertEquals(4321, Phone.num("score"));
		assertEquals(3, Phone.num("lives"));
		assertTrue(((boolean[]) Phone.get("slotEnabled"))[4]);
		// only "continue" on the main menu loads; the health is refilled to the loaded maximum
		Phone.serially(new Runnable() {
			public void run() {
				try {
					// Sub-state 2 on the main menu marks continue, so newGame loads the save
					// instead of starting over. The loop is parked again inside the same run.
					Phone.set("screenState", new Integer(0));
					Phone.set("subState", new Integer(2));
					call("newGame", NONE);
					Phone.set("screenState", new Integer(77));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		assertEquals(5, Phone.num("level"));
		assertEquals(120, Phone.num("health"));
		assertEquals(0, Phone.num("powerGauge"));
	}

	@Test
	public void everyMapAnimationSetAndImageLoads() throws Exception {
		// Columns and rows of maps 1 to 7. Level 2's 100 x 35 is the map the other tests use.
		int[][] sizes = { { 108, 24 }, { 100, 35 }, { 70, 24 }, { 50, 22 }, { 110, 63 }, { 110, 77 }, { 95, 23 } };
		for (int level = 1; level <= 7; level++) {
			// the first call names the map, the second reads it
			call("loadMap", INT, new Integer(level));
			// Cleared between the calls, so a non-null result comes from the second call's read.
			Phone.set("tileIds", null);
			call("loadMap", INT, new Integer(level));
			assertTrue(Phone.get("tileIds") != null);
			assertEquals(sizes[level - 1][0], Phone.num("mapCols"));
			assertEquals(sizes[level - 1][1], Phone.num("mapRows"));
			assertEquals(16, Phone.num("tileWidth"));
		}
		// a map wider than 127 columns: its sizes are unsigned bytes
		FileOutputStream wide = new FileOutputStream("target/test-classes/map8");
		// Header: 130 columns, stored as byte -126, 2 rows and 16 x 16 tiles. Then come 130 * 2 =
		// 260 cells of three bytes each.
		wide.write(new byte[] { (byte) 130, 2, 16, 16 });
		for (int i = 0; i < 130 * 2; i++) {
			wide.write(new byte[] { 99, 0, -1 });
		}
		wide.close();
		call("loadMap", INT, new Integer(8));
		Phone.set("tileIds", null);
		call("loadMap", INT, new Integer(8));
		assertTrue(Phone.get("tileIds") != null);
		assertEquals(130, Phone.num("mapCols"));
		call("loadSpriteSets", new Class[] { String.class }, GameStrings.enemyAnimPath);
		// The enemy set holds three actors; the boss tree set holds one.
		assertEquals(3, ((FrameSet[]) Phone.get("actors")).length);
		call("loadSpriteSets", new Class[] { String.class }, GameStrings.bossTreeAnimPath);
		assertEquals(1, ((FrameSet[]) Phone.get("actors")).length);
		// The first 38 texts are image paths, and each must load.
		for (int i = 0; i < 38; i++) {
			assertTrue(TextLookup.getText(i), new SpriteImage(TextLookup.getText(i)).image != null);
		}
		String[] more = { GameStrings.logo1Path, GameStrings.logo2Path, GameStrings.loadPath, GameStrings.load2Path,
				GameStrings.numImagePath, GameStrings.updownImagePath, GameStrings.rightleftImagePath, "/hovr/icon.png",
				"/hovr/hovr.png" };
		for (int i = 0; i < more.length; i++) {
			assertTrue(more[i], new SpriteImage(more[i]).image != null);
		}
	}
}
