import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class GameScreen extends FullCanvas implements Runnable {

	private boolean started = false;
	private String[] menuItems = { GameStrings.smsSentCreditNotice, GameStrings.paymentFailedDetails, GameStrings.userCancelledSmsMessage, GameStrings.smsRecoveryMessage };
	private boolean[] activeFlags;
	private boolean busy;
	private byte mode;
	private byte state;
	private byte stateTicks;
	private SmsSender menu;
	public static int screenWidth;
	public static int screenHeight;
	private static boolean soundOn;
	private Image backImage;
	private int gameState;
	private int gameSubState;
	private int pendingKey;
	private static int directionMask = 0;
	private static int hashKeyMask = 0;
	private static int actionKeyMask = 0;
	private boolean dialogOpen;
	private boolean confirmOpen;
	private String appName;
	private String helpText;
	private long lastFrameTime;
	private long frameDelay;
	private int savedKey;
	private String messageText;
	private int messageX;
	private int messageLineCount;
	private int messageY;
	private int messageWidth;
	private int messageHeight;
	private boolean messageVisible;
	private int messageColor;
	private CSprite hero;
	private int scrollOffset;
	private boolean musicPlaying;
	private Player musicPlayer;
	private int cameraX;
	private int cameraY;
	private Image tilesImage;
	private byte levelPhase;
	private byte[] tileTypes;
	private byte[] tileFlags;
	private int[] enemyX;
	private int[] enemyY;
	private int[] enemySpeedX;
	private int[] enemySpeedY;
	private int[] enemyHealth;
	private int[] enemyTimer;
	private String[] dialogLines;
	private boolean[] dialogShown;
	private byte dialogIndex;
	private String[] hints;
	private byte hintIndex;
	private int[][] platformData;
	private int[][] movingPlatforms;
	private int[][] triggerZones;
	private int[][] itemPositions;
	private int[][] doorPositions;
	private int[][] switchPositions;
	private int[][] ladderPositions;
	private int[][] spikePositions;
	private int[][] checkpointPositions;
	private byte[][][] backgroundLayer;
	private byte[][][] foregroundLayer;
	private byte[][][] collisionLayer;
	private byte[][][] decorationLayer;
	private byte[][][] objectLayer;
	private byte[][][] enemyLayer;
	private byte[][][] itemLayer;
	private byte[][][] bonusLayer;
	private byte[][][] waterLayer;
	private byte[][][] overlayLayer;
	private byte[][][] shadowLayer;
	private int[] scoreTable;
	private boolean[] achievements;
	private int score;
	private int highScore;
	private int bonusScore;
	private boolean newHighScore;
	private byte difficulty;
	private int timeLeft;
	private boolean timerRunning;
	private boolean levelComplete;
	private int coins;
	private int coinsTotal;
	private byte selectedItem;
	private byte itemCount;
	private boolean inventoryOpen;
	private byte menuCursor;
	private byte menuPage;
	private int scrollX;
	private int scrollY;
	private int targetScrollX;
	private int targetScrollY;
	private String[] menuLabels;
	private boolean[] menuEnabled;
	private byte[][] levelStars;
	private byte[] levelScores;
	private byte worldIndex;
	private byte worldCount;
	private byte[] tileAnimFrames;
	private int[][][] colorGrid;
	private byte bgMode;
	private byte fgMode;
	private byte borderMode;
	private int jumpCharge;
	private int[] jumpHeights;
	private boolean debug;
	private byte playerDirection;
	private int health;
	private int healthMax;
	private int healthCharge;
	private int deaths;
	private int coinsCollected;
	private int keysCollected;
	private int bonusCount;
	private int bossHealth;
	private int[] particleData;
	private int[][] particlePositions;
	private int[][] particleVelocities;
	private int[][] particleColors;
	private byte[] projectileTypes;
	private boolean[] projectileActive;
	private int[] projectileX;
	private int[] projectileY;
	private short[] projectileSpeedX;
	private short[] projectileSpeedY;
	private int[] bulletX;
	private int[] bulletY;
	private int[] bulletDx;
	private int[] bulletDy;
	private byte[] bulletOwner;
	private boolean[] bulletActive;
	private byte[] pickupTypes;
	private short[] pickupTimers;
	private boolean[] pickupActive;
	private boolean[] pickupCollected;
	private boolean bossActive;
	private GameObject[] entities;
	private int[][][] entityPaths;
	private int[][][] entityWaypoints;
	private boolean cutscenePlaying;
	private boolean gameOver;
	private byte cutsceneStep;
	private int eventCount;
	private int frameCounter;
	private long startTime;
	private Random random;
	private byte language;
	private byte fontSize;
	private byte spawnDelay;
	private String[] creditsLines;
	private String[] tutorialLines;
	private byte[][] mapTiles;
	private byte[][] mapFlags;
	private byte[][] mapObjects;
	private short playerX;
	private short playerY;
	private byte playerState;
	private int[][] bossPath;
	private byte activeLayer;
	private byte mapCols;
	private byte mapRows;
	private byte tileWidth;
	private byte tileHeight;
	private byte animFrame;
	private byte fadeStep;
	private byte animTimer;
	private byte animCount;
	private short[][][] spawnTable;
	private int camOffsetX;
	private int camOffsetY;
	private Vector activeSprites;
	private Vector queue;
	private int[][] enemyPositions;
	private int[][] enemyStates;
	private byte[][][] roomData;
	private byte roomIndex;
	private int roomX;
	private int roomY;
	private int[][] warpPoints;
	private byte[][] enemyTypes;
	private boolean blinking;
	private byte blinkCounter;
	private byte doorFrame;
	private byte doorTimer;
	private int[] cameraPos;
	private int[][] shakeOffsets;
	private byte shakeTimer;
	private boolean effectActive;
	private byte effectFrame;
	private byte[][] effectFrames;
	private byte buttonIndex;
	private int lastFrame;
	private int frameTime;
	private Image fontImage;
	private Image bannerImage;
	private Image iconImage;
	private byte cursorIndex;
	private byte drawMode;
	private byte actionMode;
	private byte actionPhase;
	private int loadStep;
	private byte loadPhase;
	private static int frameInterval = 50;
	private CSprite[] sprites;
	private short[][] spriteFrames;
	private byte level;

	private void drawState(Graphics gg) {
		// Each call advances one step: 0 sends through SmsSender, 1 polls its status, 2 applies
		// the result for the current mode, 3 returns to 0 to send again, 4 waits for a key or a
		// timeout.
		switch(state) {
		case 0:
			state = 1;
			stateTicks = 0;
			menu = null;
			switch(mode) {
			case 0:
				menu = new SmsSender((byte) 14);
				break;
			case 1:
				menu = new SmsSender((byte) 12);
				break;
			}
			// Only modes 0 and 1 create a sender, so mode must be one of them on entry to state 0.
			menu.send();
			break;
		case 1:
			resetClip(gg);
			stateTicks++;
			if(menu != null) {
				// Status 0 goes through state 3 back to state 0, which sends again; status 2 moves
				// on to state 2; any other status keeps polling.
				switch(SmsSender.getStatus()) {
				case 0:
					busy = true;
					mode = mode;
					state = 0;
					stateTicks = 0;
					state = 3;
					stateTicks = 0;
					break;
				case 1:
					// progress text with one dot per tick, cycling through five steps
					String t = GameStrings.waitingText;
					for(int i = 0; i < stateTicks % 5; i++)
						t += GameStrings.waitingDot;
					break;
				case 2:
					state = 2;
					stateTicks = 0;
					break;
				}
			}
			break;
		case 2:
			switch(mode) {
			case 0:
				// The level number counts from 1 here, so level 1 sets flag 0.
				activeFlags[level - 1] = true;
				advanceLevel();
				break;
			case 1:
				placePlayerAtStart();
				bonusCount = 3;
				break;
			}
			busy = false;
			menu = null;
			break;
		case 3:
			state = 0;
			stateTicks = 0;
			break;
		case 4:
			stateTicks++;
			// Waits up to 80 calls, but leaves early once a key has been pressed since the
			// previous call.
			if(stateTicks <= 80 && pendingKey == 8888)
				break;
			switch(mode) {
			case 0:
				placePlayerAtStart();
				break;
			case 1:
				System.out.println((new StringBuffer(String.valueOf(GameStrings.gameSubStateKey))).append(gameSubState).toString());
				gameSubState = 100;
				break;
			}
			busy = false;
			break;
		}
		// This runs after every state, so each key press is seen by at most one call; 8888 is the
		// same no-key value that keyReleased stores.
		pendingKey = 8888;
	}

	/**
	 * Map Canvas keys to keyMask constants
	 */
	private int keyToMask(int i) {
		// Game actions are checked before raw key codes, so a digit that the device maps to a
		// direction returns that direction's mask.
		switch(getGameAction(i)) {
		case Canvas.UP:
			return 16;
		case Canvas.LEFT:
			return 4;
		case Canvas.RIGHT:
			return 8;
		case Canvas.DOWN:
			return 32;
		}
		switch(i) {
		case Canvas.KEY_POUND:
			return 128;
		case Canvas.KEY_STAR:
			// setKeyMask does not track 512, so star changes no held-key mask.
			return 512;
		case Canvas.KEY_NUM0:
			return 64;
		case Canvas.KEY_NUM2:
			return 16;
		case Canvas.KEY_NUM4:
			return 4;
		case Canvas.KEY_NUM5:
			// 53 is the key code of '5' itself, and is also what keyPressed stores for FIRE, so
			// both inputs look the same to callers.
			return 53;
		case Canvas.KEY_NUM6:
			return 8;
		case Canvas.KEY_NUM8:
			return 32;
		}
		// Unmapped keys give 0, which setKeyMask ignores.
		return 0;
	}

	/**
	 * Set or clear a key in the held-key bitmasks
	 */
	private static void setKeyMask(int k, boolean set) {
		// The masks are static, so every instance shares the same held-key state.
		if(set) {
			if(k == 16 || k == 32 || k == 4 || k == 8)
				directionMask |= k;
			if(k == 128)
				hashKeyMask |= k;
			if(k == 53 || k == 64) {
				actionKeyMask |= k;
				return;
			}
		} else {
			if(k == 16 || k == 32 || k == 4 || k == 8)
				directionMask &= ~k;
			if(k == 128)
				hashKeyMask &= ~k;
			// 53 and 64 share no bits, so holding 5 and 0 gives 117; releasing 0 leaves 53 and
			// releasing 5 leaves 64.
			if(k == 53 || k == 64)
				actionKeyMask &= ~k;
		}
	}

	public final void keyPressed(int i) {

		int keyCode = keyToMask(i);
		setKeyMask(keyCode, true);
		// The raw code is stored first and a game action overrides it. The soft-key switch runs
		// last, so it wins over both.
		pendingKey = i;
		switch(getGameAction(i)) {
		case Canvas.UP:
			pendingKey = 16;
			break;
		case Canvas.LEFT:
			pendingKey = 4;
			break;
		case Canvas.RIGHT:
			pendingKey = 8;
			break;
		case Canvas.DOWN:
			pendingKey = 32;
			break;
		case Canvas.FIRE:
			pendingKey = 53;
			break;
		}
		// soft keys report different codes on different devices
		switch(i) {
		// All three codes for each soft key collapse to one value, so callers only compare against
		// -7, -6 or -5.
		case -22:
		case -7:
		case 22:
			pendingKey = -7;
			return;
		case -21:
		case -6:
		case 21:
			pendingKey = -6;
			return;
		case -20:
		case -5:
		case 20:
			pendingKey = -5;
			break;
		}
	}

	/**
	 * Handle key release
	 */
	public final void keyReleased(int i) {
		setKeyMask(keyToMask(i), false);
		getGameAction(i);
		// Any release clears the pending key, even while another key is still held.
		pendingKey = 8888;
	}
}
