import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * A full-screen canvas that also runs its own thread. The constructor builds the fixed lookup
 * tables, sets screen size and sound state, tries to prepare looping music, and starts run() last.
 * Much of the behaviour rests on the row layout of these literal tables, so their shapes matter as
 * much as their values.
 */
public final class GameScreen extends FullCanvas implements Runnable {
    private boolean[] slotEnabled;
    /**
     * These two fields are public and static, so all instances and other classes share one pair of
     * values.
     */
    public static int screenWidth;
    public static int screenHeight;
    private static boolean soundOn;
    private int screenState;
    private int cursorX;
    private int pendingKey;
    private String appName;
    private String helpText;
    private long frameDelay;
    private boolean musicPlaying;
    private Player musicPlayer;
    private int cameraX;
    private int cameraY;
    private byte[] effectFrame;
    private byte[] collisionData;
    private int[] effectVelX;
    private int[] effectVelY;
    private int[] effectX;
    private int[] effectY;
    private int[] effectTimer;
    private int[] effectPower;
    private String[] labels;
    private boolean[] effectActive;
    private String[] dialogLines;
    private int[][] attackFrames2;
    private int[][] exitZones;
    private int[][] bodySprites;
    private int[][] handSprites;
    private int[][] pathRects;
    private int[][] blockerMap;
    private int[][] ceilingBoxes;
    private int[][] costs;
    private int[][] capeSprites;
    private byte[][][] backgroundLayer;
    private byte[][][] floorMaps;
    private byte[][][] frameSetC;
    private byte[][][] doorLayer;
    private byte[][][] fallFrames;
    private byte[][][] attackFrames;
    private byte[][][] crouchFrames;
    private byte[][][] cutsceneLayers;
    private byte[][][] climbFrames;
    private byte[][][] chargeFrames;
    private byte[][][] deathFrames;
    private int[] animTimers;
    private boolean[] partDirty;
    private String[] hints;
    private boolean[] unlocked;
    private byte[][] charMap;
    private byte[] glyphData;
    private byte[] cursor;
    private int[][][] colorGrid;
    private int[] lives2;
    private int[] buffer;
    private int[][] bufferRows;
    private int[][] bufferCols;
    private int[][] cache;
    private byte[] enemyKind;
    private boolean[] enemyDead;
    private int[] enemyX;
    private int[] enemyY;
    private short[] enemyWidth;
    private short[] enemyHeight;
    private int[] enemyAge;
    private int[] enemyHealth;
    private int[] damage;
    private int[] enemyRange;
    private byte[] direction;
    private boolean[] alive;
    private byte[] aiState;
    private short[] enemyTimer;
    private boolean[] alwaysActive;
    private boolean[] defeatedFlags;
    private FrameSet[] actors;
    private int[][][] levelMaps;
    private int[][][] mapExits;
    private Random random;
    private byte direction2;
    private byte menuCursor;
    private String[] hints2;
    private String[] menuItems2;
    private int[][] bossPath;
    private short[][][] objectList;
    private Vector activeSprites;
    private Vector queue;
    private int[][] spriteRects;
    private int[][] effectFrameTable;
    private byte[][][] animFrames;
    private int animTimer;
    private int animCount;
    private int[][] effectPositions;
    private byte[][] effectTypes;
    private boolean effectActive2;
    private int[] cameraPos;
    private int[][] enemyPositions;
    private byte[][] enemyTypes;
    private int charWidth;
    private int currentLevel;
    /**
     * This is read only when the constructor sizes sprites. Since it is static and not final,
     * changing it affects only instances created afterwards; existing sprites arrays keep their
     * length.
     */
    private static int actorCapacity = 50;
    private SpriteImage[] sprites;
    private short[][] itemPositions;

    public GameScreen() {
        // There are eight slots, and only slot 0 is enabled at start.
        this.slotEnabled = new boolean[8];
        this.slotEnabled[0] = true;
        this.screenState = -1;
        this.cursorX = 0;
        this.pendingKey = 0;
        // The name is joined from four Texts parts at construction, so changing it means changing
        // those parts; dialogLines and hints below are built the same way.
        this.appName = new StringBuffer(String.valueOf(Texts.appNamePart1)).append(Texts.appNamePart2).append(Texts.appNamePart3).append(Texts.appNamePart4).toString();
        this.helpText = Texts.helpText;
        this.frameDelay = 0;
        // This is set to true before the player is even created, and the catch below does not
        // reset it, so it does not show whether musicPlayer exists or was set up.
        this.musicPlaying = true;
        this.cameraX = 50;
        this.cameraY = 0;
        // The fields from effectFrame to effectActive are parallel arrays of 20. Index i in each
        // describes the same effect slot, so they must all keep the same length and be reused or
        // cleared together.
        this.effectFrame = new byte[20];
        this.collisionData = new byte[20];
        this.effectVelX = new int[20];
        this.effectVelY = new int[20];
        this.effectX = new int[20];
        this.effectY = new int[20];
        this.effectTimer = new int[20];
        this.effectPower = new int[20];
        this.labels = new String[20];
        this.effectActive = new boolean[20];
        this.dialogLines = new String[]{new StringBuffer(String.valueOf(Texts.dialog1Part1)).append(Texts.dialog1Part2).append(Texts.dialog1Part3).append(Texts.dialog1Part4).append(Texts.dialog1Part5).toString(), new StringBuffer(String.valueOf(Texts.dialog2Part1)).append(Texts.dialog2Part2).toString(), new StringBuffer(String.valueOf(Texts.dialog3Part1)).append(Texts.dialog3Part2).toString()};
        // Each row holds four ints. The first values step by 22 (1, 23, 45, 67) and the third and
        // fourth values are 22, so read as position and size the rows tile one strip of 22 by 22
        // cells with no overlap.
        this.attackFrames2 = new int[][]{new int[]{1, 0, 22, 22}, new int[]{23, 0, 22, 22}, new int[]{45, 0, 22, 22}, new int[]{67, 0, 22, 22}};
        this.exitZones = new int[][]{new int[]{0, 75, 21, 19}, new int[]{21, 75, 20, 20}, new int[]{0, 95, 18, 18}, new int[]{19, 95, 18, 18}, new int[]{0, 114, 30, 18}, new int[]{0, 133, 30, 18}};
        this.bodySprites = new int[][]{new int[]{32, 23, 6, 13}, new int[]{39, 23, 5, 20}, new int[]{45, 23, 5, 31}, new int[]{31, 44, 12, 9}, new int[]{31, 54, 15, 8}, new int[]{42, 63, 4, 31}, new int[]{47, 63, 4, 20}};
        this.handSprites = new int[][]{new int[]{75, 38, 12, 13}, new int[]{88, 43, 12, 8}, new int[]{59, 53, 13, 11}, new int[]{73, 52, 14, 13}, new int[]{88, 55, 14, 10}, new int[]{53, 70, 11, 11}, new int[]{65, 72, 13, 10}, new int[]{79, 68, 11, 14}, new int[]{52, 82, 15, 13}, new int[]{68, 82, 12, 14}, new int[]{81, 84, 14, 11}, new int[]{11, 64, 15, 10}};
        this.pathRects = new int[][]{new int[]{38, 95, 13, 11}, new int[]{52, 96, 11, 13}, new int[]{64, 97, 14, 9}, new int[]{79, 97, 13, 10}, new int[]{38, 109, 14, 10}, new int[]{56, 109, 9, 14}, new int[]{67, 110, 14, 12}, new int[]{38, 126, 11, 9}, new int[]{50, 126, 10, 10}, new int[]{61, 127, 13, 9}, new int[]{75, 127, 12, 10}, new int[]{38, 137, 10, 10}, new int[]{49, 137, 9, 13}, new int[]{60, 137, 11, 11}};
        this.blockerMap = new int[][]{new int[]{51, 29, 12, 11}, new int[]{51, 41, 12, 11}};
        this.ceilingBoxes = new int[][]{new int[]{51, 23, 11, 5}, new int[]{63, 23, 11, 5}, new int[]{64, 29, 10, 11}};
        this.costs = new int[][]{new int[]{31, 63, 3, 4}, new int[]{35, 63, 3, 4}, new int[]{39, 62, 3, 5}};
        // The last row is empty, unlike the four-int rows before it. Anything reading four values
        // from capeSprites must stay below index 5 or check the row length first.
        this.capeSprites = new int[][]{new int[]{47, 55, 3, 7}, new int[]{51, 55, 2, 7}, new int[]{54, 55, 4, 7}, new int[]{32, 68, 8, 3}, new int[]{32, 72, 8, 3}, new int[0]};
        // Every frame in the byte tables from backgroundLayer to deathFrames has 11 rows: rows 0
        // to 9 hold three bytes and row 10 holds two, where new byte[2] gives {0, 0}.
        // cutsceneLayers is the exception, with 13 rows per frame, adding two three-byte rows
        // after the two-byte row. Code that reaches rows by fixed number depends on this layout,
        // so new frames must follow it.
        this.backgroundLayer = new byte[][][]{new byte[][]{new byte[]{4, (byte) 0, (byte) 0}, new byte[]{(byte) 0, (byte) 15, (byte) 0}, new byte[]{(byte) 0, (byte) 15, (byte) 5}, new byte[]{(byte) 2, (byte) 20, (byte) 5}, new byte[]{(byte) 0, (byte) 12, (byte) 8}, new byte[]{(byte) 10, (byte) 17, (byte) 14}, new byte[]{(byte) 11, (byte) 11, (byte) 31}, new byte[]{(byte) 2, (byte) 9, (byte) 15}, new byte[]{(byte) -1, (byte) -18, (byte) -25}, new byte[]{(byte) 1, (byte) 4, (byte) 13}, new byte[2]}};
        // All entries are bytes, so every value must stay within -128 to 127. The (byte) casts
        // accept larger literals and wrap them silently; for example, (byte) 130 becomes -126.
        this.floorMaps = new byte[][][]{new byte[][]{new byte[]{(byte) 0, (byte) 0, (byte) 0}, new byte[]{(byte) 0, (byte) 6, (byte) 0}, new byte[]{(byte) 0, (byte) 6, (byte) 5}, new byte[]{(byte) 0, (byte) 11, (byte) 6}, new byte[]{(byte) 0, (byte) 3, (byte) 8}, new byte[]{(byte) 11, (byte) 10, (byte) 22}, new byte[]{(byte) 4, (byte) 8, (byte) 33}, new byte[]{(byte) 2, (byte) -2, (byte) 15}, new byte[]{(byte) 5, (byte) -4, (byte) 32}, new byte[]{(byte) 1, (byte) -10, (byte) 21}, new byte[2]}, new byte[][]{new byte[]{(byte) 0, (byte) 0, (byte) -1}, new byte[]{(byte) 0, (byte) 6, (byte) -1}, new byte[]{(byte) 0, (byte) 6, (byte) 4}, new byte[]{(byte) 0, (byte) 11, (byte) 5}, new byte[]{(byte) 0, (byte) 3, (byte) 7}, new byte[]{(byte) 11, (byte) 9, (byte) 21}, new byte[]{(byte) 4, (byte) 8, (byte) 33}, new byte[]{(byte) 2, (byte) -2, (byte) 14}, new byte[]{(byte) 5, (byte) -4, (byte) 32}, new byte[]{(byte) 1, (byte) -9, (byte) 20}, new byte[2]}, new byte[][]{new byte[]{(byte) 0, (byte) 0, (byte) -1}, new byte[]{(byte) 0, (byte) 6, (byte) -1}, new byte[]{(byte) 0, (byte) 6, (byte) 4}, new byte[]{(byte) 1, (byte) 11, (byte) 5}, new byte[]{(byte) 0, (byte) 3, (byte) 7}, new byte[]{(byte) 11, (byte) 9, (byte) 20}, new byte[]{(byte) 4, (byte) 8, (byte) 33}, new byte[]{(byte) 2, (byte) -2, (byte) 13}, new byte[]{(byte) 5, (byte) -4, (byte) 32}, new byte[]{(byte) 1, (byte) -9, (byte) 19}, new byte[2]}, new byte[][]{new byte[]{(byte) 0, (byte) 0, (byte) -1}, new byte[]{(byte) 0, (byte) 6, (byte) -1}, new byte[]{(byte) 0, (byte) 6, (byte) 4}, new byte[]{(byte) 1, (byte) 11, (byte) 5}, new byte[]{(byte) 0, (byte) 3, (byte) 7}, new byte[]{(byte) 11, (byte) 9, (byte) 21}, new byte[]{(byte) 4, (byte) 8, (byte) 33}, new byte[]{(byte) 2, (byte) -2, (byte) 14}, new byte[]{(byte) 5, (byte) -4, (byte) 32}, new byte[]{(byte) 1, (byte) -9, (byte) 20}, new byte[2]}, new byte[][]{new byte[]{(byte) 0, (byte) 0, (byte) 0}, new byte[]{(byte) 0, (byte) 6, (byte) 0}, new byte[]{(byte) 0, (byte) 6, (byte) 5}, new byte[]{(byte) 0, (byte) 11, (byte) 6}, new byte[]{(byte) 0, (byte) 3, (byte) 8}, new byte[]{(byte) 11, (byte) 10, (byte) 22}, new byte[]{(byte) 4, (byte) 8, (byte) 33}, new byte[]{(byte) 2, (byte) -2, (byte) 15}, new byte[]{(byte) 5, (byte) -4, (byte) 32}, new byte[]{(byte) 1, (byte) -10, (byte) 21}, new byte[2]}};
        this.frameSetC = new byte[][][]{new byte[][]{new byte[]{(byte) 3, (byte) 0, (byte) 0}, new byte[]{(byte) 0, (byte) 12, (byte) -1}, new byte[]{(byte) 0, (byte) 12, (byte) 4}, new byte[]{(byte) 0, (byte) 17, (byte) 5}, new byte[]{(byte) 2, (byte) 8, (byte) 8}, new byte[]{(byte) 10, (byte) 8, (byte) 20}, new byte[]{(byte) 0, (byte) -3, (byte) 27}, new byte[]{(byte) 1, (byte) 1, (byte) 12}, new byte[]{(byte) 5, (byte) 3, (byte) 30}, new byte[]{(byte) 1, (byte) -2, (byte) 23}, new byte[2]}, new byte[][]{new byte[]{(byte) 4, (byte) 0, (byte) 0}, new byte[]{(byte) 0, (byte) 15, (byte) 0}, new byte[]{(byte) 0, (byte) 15, (byte) 5}, new byte[]{(byte) 0, (byte) 20, (byte) 6}, new byte[]{(byte) 2, (byte) 11, (byte) 8}, new byte[]{(byte) 8, (byte) -4, (byte) 19}, new byte[]{(byte) 10, (byte) 13, (byte) 29}, new byte[]{(byte) 1, (byte) 2, (byte) 14}, new byte[]{(byte) 9, (byte) -5, (byte) 30}, new byte[]{(byte) 0, (byte) 16, (byte) 25}, new byte[2]}, new byte[][]{new byte[]{(byte) 3, (byte) 0, (byte) 0}, new byte[]{(byte) 0, (byte) 12, (byte) -1}, new byte[]{(byte) 0, (byte) 12, (byte) 4}, new byte[]{(byte) 0, (byte) 17, (byte) 5}, new byte[]{(byte) 2, (byte) 8, (byte) 7}, new byte[]{(byte) 8, (byte) -9, (byte) 16}, new byte[]{(byte) 10, (byte) 10, (byte) 27}, new byte[]{(byte) 1, (byte) -1, (byte) 12}, new byte[]{(byte) 8, (byte) -11, (byte) 24}, new byte[]{(byte) 0, (byte) 11, (byte) 24}, new byte[2]}, new byte[][]{new byte[]{(byte) 4, (byte) 0, (byte) 0}, new byte[]{(byte) 0, (byte) 15, (byte) -1}, new byte[]{(byte) 0, (byte) 15, (byte) 4}, new byte[]{(byte) 0, (byte) 20, (byte) 5}, new byte[]{(byte) 2, (byte) 11, (byte) 8}, new byte[]{(byte) 8, (byte) 0, (byte) 18}, new byte[]{(byte) 4, (byte) 6, (byte) 30}, new byte[]{(byte) 1, (byte) 2, (byte) 13}, new byte[]{(byte) 8, (byte) 0, (byte) 28}, new byte[]{(byte) 0, (byte) 4, (byte) 25}, new byte[2]}, new byte[][]{new byte[]{(byte) 3, (byte) 0, (byte) 0}, new byte[]{(byte) 0, (byte) 12, (byte) -1}, new byte[]{(byte) 0, (byte) 12, (byte) 4}, new byte[]{(byte) 0, (byte) 17, (byte) 5}, new byte[]{(byte) 2, (byte) 8, (byte) 8}, new byte[]{(byte) 7, (byte) 16, (byte) 20}, new byte[]{(byte) 9, (byte) -5, (byte) 28}, new byte[]{(byte) 0, (byte) -1, (byte) 13}, new byte[]{(byte) 10, (byte) 12, (byte) 29}, new byte[]{(byte) 1, (byte) -8, (byte) 21}, new byte[2]}, new byte[][]{new byte[]{(byte) 4, (byte) 0, (byte) 0}, new byte[]{(byte) 0, (byte) 15, (byte) -1}, new byte[]{(byte) 0, (byte) 15, (byte) 4}, new byte[]{(byte) 0, (byte) 20, (byte) 5}, new byte[]{(byte) 2, (byte) 11, (byte) 8}, new byte[]{(byte) 7, (byte) 18, (byte) 18}, new byte[]{(byte) 3, (byte) -4, (byte) 26}, new byte[]{(byte) 0, (byte) 2, (byte) 13}, new byte[]{(byte) 10, (byte) 14, (byte) 28}, new byte[]{(byte) 1, (byte) -4, (byte) 19}, new byte[2]}};
        this.doorLayer = new byte[][][]{new byte[][]{new byte[]{(byte) 0, (byte) 0, (byte) 0}, new byte[]{(byte) 0, (byte) 6, (byte) -1}, new byte[]{(byte) 0, (byte) 6, (byte) 4}, new byte[]{(byte) 0, (byte) 11, (byte) 5}, new byte[]{(byte) 1, (byte) 4, (byte) 8}, new byte[]{(byte) 13, (byte) 14, (byte) 19}, new byte[]{(byte) 9, (byte) -1, (byte) 28}, new byte[]{(byte) 2, (byte) 1, (byte) 15}, new byte[]{(byte) 4, (byte) 10, (byte) 31}, new byte[]{(byte) 6, (byte) -3, (byte) 22}, new byte[2]}, new byte[][]{new byte[]{(byte) 0, (byte) 0, (byte) 0}, new byte[]{(byte) 0, (byte) 6, (byte) -1}, new byte[]{(byte) 0, (byte) 6, (byte) 4}, new byte[]{(byte) 0, (byte) 11, (byte) 5}, new byte[]{(byte) 1, (byte) 4, (byte) 8}, new byte[]{(byte) 13, (byte) 12, (byte) 19}, new byte[]{(byte) 4, (byte) 6, (byte) 31}, new byte[]{(byte) 2, (byte) 1, (byte) 15}, new byte[]{(byte) 5, (byte) 5, (byte) 31}, new byte[]{(byte) 6, (byte) -7, (byte) 22}, new byte[]{(byte) 4, (byte) 0}}, new byte[][]{new byte[]{(byte) 0, (byte) 0, (byte) 0}, new byte[]{(byte) 0, (byte) 6, (byte) -1}, new byte[]{(byte) 0, (byte) 6, (byte) 4}, new byte[]{(byte) 0, (byte) 11, (byte) 5}, new byte[]{(byte) 1, (byte) 4, (byte) 8}, new byte[]{(byte) 13, (byte) 5, (byte) 19}, new byte[]{(byte) 9, (byte) 0, (byte) 27}, new byte[]{(byte) 3, (byte) -1, (byte) 15}, new byte[]{(byte) 7, (byte) 16, (byte) 19}, new byte[]{(byte) 6, (byte) -14, (byte) 21}, new byte[]{(byte) 10, (byte) 0}}, new byte[][]{new byte[]{(byte) 3, (byte) 0, (byte) 0}, new byte[]{(byte) 0, (byte) 11, (byte) -1}, new byte[]{(byte) 0, (byte) 11, (byte) 4}, new byte[]{(byte) 0, (byte) 16, (byte) 5}, new byte[]{(byte) 1, (byte) 9, (byte) 8}, new byte[]{(byte) 13, (byte) 3, (byte) 19}, new byte[]{(byte) 9, (byte) 4, (byte) 27}, new byte[]{(byte) 3, (byte) 5, (byte) 15}, new byte[]{(byte) 7, (byte) 25, (byte) 19}, new byte[]{(byte) 6, (byte) -11, (byte) 21}, new byte[]{(byte) 5, (byte) 0}}, new byte[][]{new byte[]{(byte) 0, (byte) 0, (byte) 0}, new byte[]{(byte) 0, (byte) 6, (byte) -1}, new byte[]{(byte) 0, (byte) 6, (byte) 4}, new byte[]{(byte) 0, (byte) 11, (byte) 5}, new byte[]{(byte) 1, (byte) 4, (byte) 8}, new byte[]{(byte) 13, (byte) 5, (byte) 19}, new byte[]{(byte) 9, (byte) 0, (byte) 27}, new byte[]{(byte) 3, (byte) -1, (byte) 15}, new byte[]{(byte) 7, (byte) 16, (byte) 19}, new byte[]{(byte) 6, (byte) -14, (byte) 21}, new byte[]{(byte) 10, (byte) 0}}, new byte[][]{new byte[]{(byte) 0, (byte) 0, (byte) 0}, new byte[]{(byte) 0, (byte) 6, (byte) -1}, new byte[]{(byte) 0, (byte) 6, (byte) 4}, new byte[]{(byte) 0, (byte) 11, (byte) 5}, new byte[]{(byte) 1, (byte) 4, (byte) 8}, new byte[]{(byte) 13, (byte) 12, (byte) 19}, new byte[]{(byte) 4, (byte) 6, (byte) 31}, new byte[]{(byte) 2, (byte) 1, (byte) 15}, new byte[]{(byte) 5, (byte) 5, (byte) 31}, new byte[]{(byte) 6, (byte) -7, (byte) 22}, new byte[]{(byte) 4, (byte) 0}}};
        this.fallFrames = new byte[][][]{new byte[][]{new byte[]{(byte) 0, (byte) 0, (byte) 0}, new byte[]{(byte) 0, (byte) 6, (byte) -1}, new byte[]{(byte) 0, (byte) 6, (byte) 4}, new byte[]{(byte) 0, (byte) 11, (byte) 5}, new byte[]{(byte) 0, (byte) 3, (byte) 8}, new byte[]{(byte) 7, (byte) -3, (byte) 21}, new byte[]{(byte) 4, (byte) 7, (byte) 30}, new byte[]{(byte) 3, (byte) 0, (byte) 15}, new byte[]{(byte) 9, (byte) -1, (byte) 27}, new byte[]{(byte) 0, (byte) 2, (byte) 25}, new byte[2]}, new byte[][]{new byte[]{(byte) 3, (byte) 0, (byte) 0}, new byte[]{(byte) 0, (byte) 12, (byte) -1}, new byte[]{(byte) 0, (byte) 12, (byte) 4}, new byte[]{(byte) 0, (byte) 17, (byte) 5}, new byte[]{(byte) 2, (byte) 8, (byte) 8}, new byte[]{(byte) 8, (byte) -7, (byte) 17}, new byte[]{(byte) 4, (byte) 2, (byte) 30}, new byte[]{(byte) 1, (byte) -1, (byte) 13}, new byte[]{(byte) 9, (byte) -11, (byte) 27}, new byte[]{(byte) 3, (byte) 8, (byte) 23}, new byte[]{(byte) 7, (byte) 0}}, new byte[][]{new byte[]{(byte) 4, (byte) 0, (byte) 0}, new byte[]{(byte) 0, (byte) 15, (byte) -1}, new byte[]{(byte) 0, (byte) 15, (byte) 4}, new byte[]{(byte) 0, (byte) 20, (byte) 5}, new byte[]{(byte) 2, (byte) 11, (byte) 8}, new byte[]{(byte) 8, (byte) -7, (byte) 14}, new byte[]{(byte) 0, (byte) 2, (byte) 28}, new byte[]{(byte) 1, (byte) 2, (byte) 13}, new byte[]{(byte) 8, (byte) -13, (byte) 20}, new byte[]{(byte) 3, (byte) 26, (byte) 17}, new byte[]{(byte) 8, (byte) 0}}};
        this.attackFrames = new byte[][][]{new byte[][]{new byte[]{(byte) 0, (byte) 0, (byte) 0}, new byte[]{(byte) 0, (byte) 6, (byte) -1}, new byte[]{(byte) 0, (byte) 6, (byte) 4}, new byte[]{(byte) 0, (byte) 11, (byte) 5}, new byte[]{(byte) 0, (byte) 3, (byte) 8}, new byte[]{(byte) 10, (byte) 10, (byte) 8}, new byte[]{(byte) 4, (byte) 0, (byte) 31}, new byte[]{(byte) 3, (byte) -1, (byte) 15}, new byte[]{(byte) 10, (byte) 9, (byte) 30}, new byte[]{(byte) 6, (byte) -3, (byte) 24}, new byte[2]}, new byte[][]{new byte[]{(byte) 0, (byte) 0, (byte) 0}, new byte[]{(byte) 0, (byte) 6, (byte) -1}, new byte[]{(byte) 0, (byte) 6, (byte) 4}, new byte[]{(byte) 0, (byte) 11, (byte) 5}, new byte[]{(byte) 0, (byte) 3, (byte) 8}, new byte[]{(byte) 10, (byte) 4, (byte) 14}, new byte[]{(byte) 4, (byte) 0, (byte) 31}, new byte[]{(byte) 3, (byte) -1, (byte) 15}, new byte[]{(byte) 10, (byte) 9, (byte) 30}, new byte[]{(byte) 6, (byte) -3, (byte) 24}, new byte[2]}, new byte[][]{new byte[]{(byte) 0, (byte) 0, (byte) 0}, new byte[]{(byte) 0, (byte) 6, (byte) -1}, new byte[]{(byte) 0, (byte) 6, (byte) 4}, new byte[]{(byte) 0, (byte) 11, (byte) 5}, new byte[]{(byte) 0, (byte) 3, (byte) 8}, new byte[]{(byte) 10, (byte) 11, (byte) 16}, new byte[]{(byte) 4, (byte) 0, (byte) 31}, new byte[]{(byte) 3, (byte) -1, (byte) 15}, new byte[]{(byte) 10, (byte) 9, (byte) 30}, new byte[]{(byte) 6, (byte) -3, (byte) 24}, new byte[2]}, new byte[][]{new byte[]{(byte) 0, (byte) 0, (byte) 0}, new byte[]{(byte) 0, (byte) 6, (byte) -1}, new byte[]{(byte) 0, (byte) 6, (byte) 4}, new byte[]{(byte) 0, (byte) 11, (byte) 5}, new byte[]{(byte) 0, (byte) 3, (byte) 8}, new byte[]{(byte) 10, (byte) 15, (byte) 12}, new byte[]{(byte) 4, (byte) 0, (byte) 31}, new byte[]{(byte) 3, (byte) -1, (byte) 15}, new byte[]{(byte) 10, (byte) 9, (byte) 30}, new byte[]{(byte) 6, (byte) -3, (byte) 24}, new byte[2]}, new byte[][]{new byte[]{(byte) 3, (byte) 0, (byte) 0}, new byte[]{(byte) 0, (byte) 12, (byte) -1}, new byte[]{(byte) 0, (byte) 12, (byte) 4}, new byte[]{(byte) 0, (byte) 17, (byte) 5}, new byte[]{(byte) 2, (byte) 8, (byte) 8}, new byte[]{(byte) 10, (byte) 26, (byte) 17}, new byte[]{(byte) 0, (byte) -8, (byte) 25}, new byte[]{(byte) 0, (byte) -2, (byte) 13}, new byte[]{(byte) 5, (byte) 5, (byte) 28}, new byte[]{(byte) 6, (byte) -12, (byte) 20}, new byte[]{(byte) 10, (byte) -1}}, new byte[][]{new byte[]{(byte) 4, (byte) 0, (byte) 0}, new byte[]{(byte) 0, (byte) 15, (byte) -1}, new byte[]{(byte) 0, (byte) 15, (byte) 4}, new byte[]{(byte) 0, (byte) 20, (byte) 5}, new byte[]{(byte) 2, (byte) 11, (byte) 8}, new byte[]{(byte) 10, (byte) 27, (byte) 16}, new byte[]{(byte) 3, (byte) -11, (byte) 23}, new byte[]{(byte) 0, (byte) 1, (byte) 13}, new byte[]{(byte) 5, (byte) 4, (byte) 31}, new byte[]{(byte) 6, (byte) -12, (byte) 14}, new byte[]{(byte) 13, (byte) -2}}};
        // In every crouchFrames frame, row 4 is {-1, 0, 0}. chargeFrames does the same, so code
        // reading row 4 has to cope with a first byte of -1.
        this.crouchFrames = new byte[][][]{new byte[][]{new byte[]{(byte) 3, (byte) 0, (byte) 0}, new byte[]{(byte) 0, (byte) 12, (byte) 1}, new byte[]{(byte) 0, (byte) 12, (byte) 5}, new byte[]{(byte) 0, (byte) 17, (byte) 6}, new byte[]{(byte) -1, (byte) 0, (byte) 0}, new byte[]{(byte) 9, (byte) 5, (byte) 16}, new byte[]{(byte) 1, (byte) -23, (byte) 12}, new byte[]{(byte) 4, (byte) -11, (byte) 6}, new byte[]{(byte) 6, (byte) -20, (byte) 13}, new byte[]{(byte) 2, (byte) 0, (byte) 17}, new byte[2]}, new byte[][]{new byte[]{(byte) 3, (byte) 0, (byte) 0}, new byte[]{(byte) 0, (byte) 12, (byte) 1}, new byte[]{(byte) 0, (byte) 12, (byte) 5}, new byte[]{(byte) 0, (byte) 17, (byte) 6}, new byte[]{(byte) -1, (byte) 0, (byte) 0}, new byte[]{(byte) 9, (byte) 2, (byte) 14}, new byte[]{(byte) 1, (byte) -21, (byte) 12}, new byte[]{(byte) 4, (byte) -11, (byte) 6}, new byte[]{(byte) 6, (byte) -15, (byte) 14}, new byte[]{(byte) 2, (byte) 13, (byte) 10}, new byte[2]}, new byte[][]{new byte[]{(byte) 3, (byte) 0, (byte) 0}, new byte[]{(byte) 0, (byte) 12, (byte) 1}, new byte[]{(byte) 0, (byte) 12, (byte) 5}, new byte[]{(byte) 0, (byte) 17, (byte) 6}, new byte[]{(byte) -1, (byte) 0, (byte) 0}, new byte[]{(byte) 9, (byte) 2, (byte) 14}, new byte[]{(byte) 1, (byte) -21, (byte) 12}, new byte[]{(byte) 4, (byte) -11, (byte) 6}, new byte[]{(byte) 6, (byte) -12, (byte) 14}, new byte[]{(byte) 2, (byte) 22, (byte) 14}, new byte[2]}, new byte[][]{new byte[]{(byte) 3, (byte) 0, (byte) 0}, new byte[]{(byte) 0, (byte) 12, (byte) 1}, new byte[]{(byte) 0, (byte) 12, (byte) 5}, new byte[]{(byte) 0, (byte) 17, (byte) 6}, new byte[]{(byte) -1, (byte) 0, (byte) 0}, new byte[]{(byte) 9, (byte) 8, (byte) 15}, new byte[]{(byte) 1, (byte) -14, (byte) 12}, new byte[]{(byte) 4, (byte) -11, (byte) 6}, new byte[]{(byte) 6, (byte) -21, (byte) 14}, new byte[]{(byte) 2, (byte) 8, (byte) 15}, new byte[2]}, new byte[][]{new byte[]{(byte) 3, (byte) 0, (byte) 0}, new byte[]{(byte) 0, (byte) 12, (byte) 1}, new byte[]{(byte) 0, (byte) 12, (byte) 5}, new byte[]{(byte) 0, (byte) 17, (byte) 6}, new byte[]{(byte) -1, (byte) 0, (byte) 0}, new byte[]{(byte) 9, (byte) 16, (byte) 7}, new byte[]{(byte) 1, (byte) -22, (byte) 12}, new byte[]{(byte) 4, (byte) -11, (byte) 6}, new byte[]{(byte) 6, (byte) -23, (byte) 11}, new byte[]{(byte) 2, (byte) 4, (byte) 15}, new byte[2]}, new byte[][]{new byte[]{(byte) 3, (byte) 0, (byte) 0}, new byte[]{(byte) 0, (byte) 12, (byte) 1}, new byte[]{(byte) 0, (byte) 12, (byte) 5}, new byte[]{(byte) 0, (byte) 17, (byte) 6}, new byte[]{(byte) -1, (byte) 0, (byte) 0}, new byte[]{(byte) 9, (byte) 20, (byte) 14}, new byte[]{(byte) 1, (byte) -9, (byte) 7}, new byte[]{(byte) 4, (byte) -11, (byte) 6}, new byte[]{(byte) 6, (byte) -25, (byte) 12}, new byte[]{(byte) 2, (byte) -1, (byte) 15}, new byte[2]}};
        this.cutsceneLayers = new byte[][][]{new byte[][]{new byte[]{(byte) 0, (byte) 0, (byte) 0}, new byte[]{(byte) 0, (byte) 6, (byte) -1}, new byte[]{(byte) 0, (byte) 6, (byte) 4}, new byte[]{(byte) 0, (byte) 11, (byte) 5}, new byte[]{(byte) 0, (byte) 3, (byte) 8}, new byte[]{(byte) 11, (byte) 11, (byte) 21}, new byte[]{(byte) 4, (byte) 9, (byte) 33}, new byte[]{(byte) 2, (byte) -1, (byte) 15}, new byte[]{(byte) 5, (byte) -3, (byte) 32}, new byte[]{(byte) 1, (byte) -10, (byte) 21}, new byte[2], new byte[]{(byte) -1, (byte) 0, (byte) 0}, new byte[]{(byte) -1, (byte) 0, (byte) 0}}, new byte[][]{new byte[]{(byte) 0, (byte) 0, (byte) 0}, new byte[]{(byte) 0, (byte) 6, (byte) -1}, new byte[]{(byte) 0, (byte) 6, (byte) 4}, new byte[]{(byte) 0, (byte) 11, (byte) 5}, new byte[]{(byte) 1, (byte) 4, (byte) 8}, new byte[]{(byte) 11, (byte) 12, (byte) 20}, new byte[]{(byte) 0, (byte) 0, (byte) 26}, new byte[]{(byte) 2, (byte) -1, (byte) 15}, new byte[]{(byte) 9, (byte) 4, (byte) 26}, new byte[]{(byte) 1, (byte) -9, (byte) 22}, new byte[]{(byte) 0, (byte) 3}, new byte[]{(byte) -1, (byte) 0, (byte) 0}, new byte[]{(byte) -1, (byte) 0, (byte) 0}}, new byte[][]{new byte[]{(byte) 2, (byte) 0, (byte) 0}, new byte[]{(byte) 1, (byte) 5, (byte) -2}, new byte[]{(byte) 0, (byte) 5, (byte) 3}, new byte[]{(byte) 0, (byte) 10, (byte) 4}, new byte[]{(byte) -1, (byte) 4, (byte) 8}, new byte[]{(byte) 11, (byte) 13, (byte) 21}, new byte[]{(byte) 0, (byte) -5, (byte) 36}, new byte[]{(byte) 2, (byte) -2, (byte) 20}, new byte[]{(byte) 10, (byte) 7, (byte) 32}, new byte[]{(byte) 1, (byte) -13, (byte) 22}, new byte[2], new byte[]{(byte) 4, (byte) 4, (byte) 14}, new byte[]{(byte) 3, (byte) 3, (byte) 17}}, new byte[][]{new byte[]{(byte) 1, (byte) 0, (byte) 0}, new byte[]{(byte) 0, (byte) 5, (byte) -1}, new byte[]{(byte) 0, (byte) 5, (byte) 4}, new byte[]{(byte) 0, (byte) 10, (byte) 5}, new byte[]{(byte) -1, (byte) 4, (byte) 8}, new byte[]{(byte) 11, (byte) 12, (byte) 15}, new byte[]{(byte) 0, (byte) -2, (byte) 28}, new byte[]{(byte) 2, (byte) -2, (byte) 15}, new byte[]{(byte) 10, (byte) 6, (byte) 27}, new byte[]{(byte) 1, (byte) -11, (byte) 17}, new byte[2], new byte[]{(byte) -1, (byte) 4, (byte) 14}, new byte[]{(byte) -1, (byte) 3, (byte) 17}}, new byte[][]{new byte[]{(byte) 5, (byte) 0, (byte) 0}, new byte[]{(byte) 2, (byte) 4, (byte) 16}, new byte[]{(byte) 0, (byte) 4, (byte) 27}, new byte[]{(byte) 0, (byte) 9, (byte) 28}, new byte[]{(byte) 1, (byte) 2, (byte) 31}, new byte[]{(byte) 12, (byte) 8, (byte) 38}, new byte[]{(byte) 2, (byte) 6, (byte) 49}, new byte[]{(byte) 2, (byte) -3, (byte) 38}, new byte[]{(byte) 10, (byte) 0, (byte) 55}, new byte[]{(byte) 6, (byte) -11, (byte) 43}, new byte[2], new byte[]{(byte) -1, (byte) 4, (byte) 14}, new byte[]{(byte) -1, (byte) 3, (byte) 17}}, new byte[][]{new byte[]{(byte) 5, (byte) 0, (byte) 0}, new byte[]{(byte) 2, (byte) 4, (byte) 16}, new byte[]{(byte) 0, (byte) 4, (byte) 27}, new byte[]{(byte) 0, (byte) 9, (byte) 28}, new byte[]{(byte) 1, (byte) 2, (byte) 31}, new byte[]{(byte) 12, (byte) 8, (byte) 38}, new byte[]{(byte) 2, (byte) 6, (byte) 49}, new byte[]{(byte) 2, (byte) -3, (byte) 38}, new byte[]{(byte) 10, (byte) 0, (byte) 55}, new byte[]{(byte) 6, (byte) -11, (byte) 43}, new byte[2], new byte[]{(byte) -1, (byte) 4, (byte) 14}, new byte[]{(byte) -1, (byte) 3, (byte) 17}}, new byte[][]{new byte[]{(byte) 6, (byte) 0, (byte) 0}, new byte[]{(byte) 2, (byte) 3, (byte) 5}, new byte[]{(byte) 0, (byte) 3, (byte) 16}, new byte[]{(byte) 0, (byte) 8, (byte) 17}, new byte[]{(byte) 1, (byte) 1, (byte) 20}, new byte[]{(byte) 12, (byte) 11, (byte) 27}, new byte[]{(byte) 2, (byte) 8, (byte) 35}, new byte[]{(byte) 2, (byte) -4, (byte) 27}, new byte[]{(byte) 10, (byte) -5, (byte) 44}, new byte[]{(byte) 6, (byte) -15, (byte) 32}, new byte[2], new byte[]{(byte) -1, (byte) 4, (byte) 14}, new byte[]{(byte) -1, (byte) 3, (byte) 17}}};
        this.climbFrames = new byte[][][]{new byte[][]{new byte[]{(byte) 0, (byte) 0, (byte) 0}, new byte[]{(byte) 0, (byte) 6, (byte) -1}, new byte[]{(byte) 0, (byte) 6, (byte) 4}, new byte[]{(byte) 0, (byte) 11, (byte) 5}, new byte[]{(byte) 0, (byte) 3, (byte) 8}, new byte[]{(byte) 12, (byte) 11, (byte) 0}, new byte[]{(byte) 2, (byte) 5, (byte) 33}, new byte[]{(byte) 3, (byte) -1, (byte) 15}, new byte[]{(byte) 10, (byte) 7, (byte) 27}, new byte[]{(byte) 5, (byte) 12, (byte) 7}, new byte[2]}, new byte[][]{new byte[]{(byte) 0, (byte) 0, (byte) 0}, new byte[]{(byte) 0, (byte) 6, (byte) -1}, new byte[]{(byte) 0, (byte) 6, (byte) 4}, new byte[]{(byte) 0, (byte) 11, (byte) 5}, new byte[]{(byte) 0, (byte) 3, (byte) 8}, new byte[]{(byte) 12, (byte) 12, (byte) 7}, new byte[]{(byte) 2, (byte) 5, (byte) 25}, new byte[]{(byte) 3, (byte) -1, (byte) 15}, new byte[]{(byte) 10, (byte) 7, (byte) 39}, new byte[]{(byte) 5, (byte) 12, (byte) -9}, new byte[2]}, new byte[][]{new byte[]{(byte) 0, (byte) 0, (byte) 0}, new byte[]{(byte) 0, (byte) 6, (byte) -1}, new byte[]{(byte) 0, (byte) 6, (byte) 4}, new byte[]{(byte) 0, (byte) 11, (byte) 5}, new byte[]{(byte) 0, (byte) 3, (byte) 8}, new byte[]{(byte) 12, (byte) 12, (byte) 4}, new byte[]{(byte) 2, (byte) 5, (byte) 23}, new byte[]{(byte) 3, (byte) -1, (byte) 15}, new byte[]{(byte) 10, (byte) 7, (byte) 34}, new byte[]{(byte) 5, (byte) 12, (byte) 9}, new byte[2]}, new byte[][]{new byte[]{(byte) 0, (byte) 0, (byte) 0}, new byte[]{(byte) 0, (byte) 6, (byte) -1}, new byte[]{(byte) 0, (byte) 6, (byte) 4}, new byte[]{(byte) 0, (byte) 11, (byte) 5}, new byte[]{(byte) 0, (byte) 3, (byte) 8}, new byte[]{(byte) 12, (byte) 12, (byte) -11}, new byte[]{(byte) 2, (byte) 5, (byte) 38}, new byte[]{(byte) 3, (byte) -1, (byte) 15}, new byte[]{(byte) 10, (byte) 7, (byte) 26}, new byte[]{(byte) 5, (byte) 13, (byte) 9}, new byte[2]}};
        this.chargeFrames = new byte[][][]{new byte[][]{new byte[]{(byte) 4, (byte) 47, (byte) 14}, new byte[]{(byte) 0, (byte) 62, (byte) 14}, new byte[]{(byte) 1, (byte) 62, (byte) 19}, new byte[]{(byte) 2, (byte) 67, (byte) 19}, new byte[]{(byte) -1, (byte) 0, (byte) 0}, new byte[]{(byte) 10, (byte) 77, (byte) 24}, new byte[]{(byte) 3, (byte) 28, (byte) 17}, new byte[]{(byte) 4, (byte) 39, (byte) 20}, new byte[]{(byte) 8, (byte) 24, (byte) 20}, new byte[]{(byte) 4, (byte) 71, (byte) 26}, new byte[2]}, new byte[][]{new byte[]{(byte) 3, (byte) 50, (byte) 14}, new byte[]{(byte) 0, (byte) 62, (byte) 14}, new byte[]{(byte) 1, (byte) 62, (byte) 19}, new byte[]{(byte) 2, (byte) 67, (byte) 19}, new byte[]{(byte) -1, (byte) 0, (byte) 0}, new byte[]{(byte) 10, (byte) 77, (byte) 24}, new byte[]{(byte) 3, (byte) 33, (byte) 12}, new byte[]{(byte) 5, (byte) 40, (byte) 20}, new byte[]{(byte) 8, (byte) 26, (byte) 14}, new byte[]{(byte) 4, (byte) 71, (byte) 26}, new byte[]{(byte) 3, (byte) 0}}, new byte[][]{new byte[]{(byte) 4, (byte) 47, (byte) 14}, new byte[]{(byte) 0, (byte) 62, (byte) 14}, new byte[]{(byte) 1, (byte) 62, (byte) 19}, new byte[]{(byte) 2, (byte) 67, (byte) 19}, new byte[]{(byte) -1, (byte) 0, (byte) 0}, new byte[]{(byte) 10, (byte) 77, (byte) 24}, new byte[]{(byte) 3, (byte) 28, (byte) 30}, new byte[]{(byte) 4, (byte) 39, (byte) 20}, new byte[]{(byte) 8, (byte) 24, (byte) 21}, new byte[]{(byte) 4, (byte) 71, (byte) 26}, new byte[2]}, new byte[][]{new byte[]{(byte) 3, (byte) 50, (byte) 14}, new byte[]{(byte) 0, (byte) 62, (byte) 14}, new byte[]{(byte) 1, (byte) 62, (byte) 19}, new byte[]{(byte) 2, (byte) 67, (byte) 19}, new byte[]{(byte) -1, (byte) 0, (byte) 0}, new byte[]{(byte) 10, (byte) 77, (byte) 24}, new byte[]{(byte) 3, (byte) 29, (byte) 33}, new byte[]{(byte) 5, (byte) 40, (byte) 20}, new byte[]{(byte) 8, (byte) 27, (byte) 26}, new byte[]{(byte) 4, (byte) 71, (byte) 26}, new byte[]{(byte) 3, (byte) 0}}};
        this.deathFrames = new byte[][][]{new byte[][]{new byte[]{(byte) 4, (byte) 0, (byte) 0}, new byte[]{(byte) 0, (byte) 15, (byte) -1}, new byte[]{(byte) 1, (byte) 15, (byte) 4}, new byte[]{(byte) 2, (byte) 20, (byte) 4}, new byte[]{(byte) 0, (byte) 12, (byte) 8}, new byte[]{(byte) 7, (byte) 8, (byte) 8}, new byte[]{(byte) 2, (byte) 24, (byte) 28}, new byte[]{(byte) 2, (byte) 11, (byte) 15}, new byte[]{(byte) 5, (byte) 15, (byte) 31}, new byte[]{(byte) 6, (byte) 0, (byte) 21}, new byte[]{(byte) -10, (byte) 0}}};
        this.animTimers = new int[8];
        this.partDirty = new boolean[10];
        this.hints = new String[]{new StringBuffer(String.valueOf(Texts.hint1Part1)).append(Texts.hint1Part2).toString(), Texts.hint2, Texts.hint3, new StringBuffer(String.valueOf(Texts.hint4Part1)).append(Texts.hint4Part2).toString(), Texts.hint5, Texts.hint6};
        this.unlocked = new boolean[7];
        this.charMap = new byte[][]{new byte[2], new byte[]{11, 21}, new byte[]{29, 21}, new byte[]{47, 21}, new byte[]{72, 21}, new byte[]{79, 15}, new byte[]{103, 21}};
        this.glyphData = new byte[2];
        this.cursor = new byte[]{(byte) -1, (byte) 0, (byte) 0};
        // colorGrid holds six lists of three-int rows whose first value is 3 or 4. The lists have
        // 25, 30, 39, 8, 25 and 2 rows, so readers must use each list's own length. The other two
        // values mostly move in steps of 16; for example, 960, 528 is followed by 960, 512.
        this.colorGrid = new int[][][]{new int[][]{new int[]{4, 1136, 528}, new int[]{4, 1111, 528}, new int[]{4, 1089, 528}, new int[]{4, 1069, 528}, new int[]{4, 1051, 528}, new int[]{4, 1036, 528}, new int[]{4, 1021, 528}, new int[]{4, 1006, 528}, new int[]{4, 991, 528}, new int[]{4, 976, 528}, new int[]{4, 960, 528}, new int[]{4, 960, 512}, new int[]{4, 960, 496}, new int[]{4, 960, 480}, new int[]{4, 960, 464}, new int[]{4, 960, 448}, new int[]{3, 960, 448}, new int[]{3, 976, 448}, new int[]{3, 992, 448}, new int[]{3, 992, 448}, new int[]{3, 992, 432}, new int[]{3, 992, 416}, new int[]{4, 992, 400}, new int[]{4, 976, 400}, new int[]{4, 960, 374}}, new int[][]{new int[]{3, 1168, 80}, new int[]{3, 1168, 96}, new int[]{3, 1168, 112}, new int[]{3, 1168, 128}, new int[]{3, 1168, 144}, new int[]{3, 1168, 176}, new int[]{3, 1184, 192}, new int[]{3, 1200, 192}, new int[]{3, 1216, 192}, new int[]{3, 1232, 192}, new int[]{3, 1264, 192}, new int[]{3, 1280, 192}, new int[]{3, 1296, 192}, new int[]{3, 1312, 192}, new int[]{3, 1328, 192}, new int[]{3, 1344, 192}, new int[]{3, 1360, 192}, new int[]{3, 1376, 196}, new int[]{3, 1392, 200}, new int[]{3, 1408, 204}, new int[]{3, 1424, 206}, new int[]{3, 1440, 208}, new int[]{3, 1456, 212}, new int[]{3, 1472, 216}, new int[]{3, 1488, 224}, new int[]{3, 1504, 232}, new int[]{3, 1520, 240}, new int[]{3, 1528, 272}, new int[]{3, 1536, 288}, new int[]{3, 1556, 288}}, new int[][]{new int[]{4, 816, 144}, new int[]{4, 816, 160}, new int[]{4, 816, 176}, new int[]{4, 816, 192}, new int[]{4, 800, 208}, new int[]{4, 784, 208}, new int[]{4, 768, 208}, new int[]{4, 752, 224}, new int[]{4, 752, 240}, new int[]{4, 768, 256}, new int[]{4, 784, 256}, new int[]{4, 800, 256}, new int[]{4, 816, 256}, new int[]{4, 832, 272}, new int[]{4, 832, 288}, new int[]{4, 816, 304}, new int[]{4, 800, 304}, new int[]{4, 784, 304}, new int[]{4, 768, 304}, new int[]{4, 752, 304}, new int[]{4, 736, 320}, new int[]{4, 752, 336}, new int[]{4, 768, 336}, new int[]{4, 784, 336}, new int[]{4, 800, 336}, new int[]{4, 816, 336}, new int[]{4, 832, 336}, new int[]{4, 848, 336}, new int[]{4, 864, 336}, new int[]{4, 880, 336}, new int[]{4, 896, 336}, new int[]{4, 912, 336}, new int[]{4, 928, 336}, new int[]{4, 944, 336}, new int[]{4, 960, 320}, new int[]{4, 976, 304}, new int[]{4, 992, 288}, new int[]{4, 1008, 272}, new int[]{4, 1024, 256}}, new int[][]{new int[]{3, 592, 192}, new int[]{3, 608, 192}, new int[]{3, 624, 192}, new int[]{3, 640, 192}, new int[]{3, 656, 192}, new int[]{3, 672, 192}, new int[]{3, 688, 192}, new int[]{3, 704, 192}}, new int[][]{new int[]{4, 1312, 96}, new int[]{4, 1296, 96}, new int[]{4, 1280, 96}, new int[]{4, 1264, 96}, new int[]{4, 1264, 80}, new int[]{4, 1264, 64}, new int[]{4, 1264, 48}, new int[]{4, 1264, 32}, new int[]{4, 1264, 16}, new int[]{3, 1280, 16}, new int[]{3, 1296, 16}, new int[]{3, 1312, 16}, new int[]{3, 1328, 16}, new int[]{3, 1344, 16}, new int[]{3, 1360, 16}, new int[]{3, 1376, 16}, new int[]{3, 1376, 32}, new int[]{3, 1376, 48}, new int[]{3, 1376, 64}, new int[]{3, 1376, 80}, new int[]{3, 1376, 96}, new int[]{3, 1392, 96}, new int[]{3, 1408, 96}, new int[]{3, 1424, 96}, new int[]{3, 1440, 70}}, new int[][]{new int[]{3, 576, 1120}, new int[]{3, 576, 1078}}};
        this.lives2 = new int[2];
        this.buffer = new int[3];
        this.bufferRows = new int[][]{new int[]{0, 15, 20}, new int[]{1, 10, 25}, new int[]{2, 18, 30}};
        // These rows stack with no gaps: each second value equals the previous second value plus
        // the previous fourth (0+22=22, 22+22=44), ending at 44+26=70. buffer, bufferRows and
        // bufferCols all have three entries, so one index in 0 to 2 is valid in all three.
        this.bufferCols = new int[][]{new int[]{0, 0, 44, 22}, new int[]{0, 22, 44, 22}, new int[]{0, 44, 44, 26}};
        this.cache = new int[][]{new int[]{50, 7, 2}, new int[]{100, 10, 4}, new int[]{1800, 10, 0}, new int[]{120, 12, 2}, new int[]{150, 15, 2}};
        // The fields from enemyKind to defeatedFlags are sixteen parallel arrays of 20, all
        // indexed by the same slot number. Changing the enemy count means resizing all of them
        // together, and an index of 20 or more fails in every one.
        this.enemyKind = new byte[20];
        this.enemyDead = new boolean[20];
        this.enemyX = new int[20];
        this.enemyY = new int[20];
        // Widths, heights and enemyTimer are shorts, so a value above 32767 wraps when it is cast
        // in.
        this.enemyWidth = new short[20];
        this.enemyHeight = new short[20];
        this.enemyAge = new int[20];
        this.enemyHealth = new int[20];
        this.damage = new int[20];
        this.enemyRange = new int[20];
        this.direction = new byte[20];
        this.alive = new boolean[20];
        this.aiState = new byte[20];
        this.enemyTimer = new short[20];
        this.alwaysActive = new boolean[20];
        this.defeatedFlags = new boolean[20];
        // Nothing in the constructor gives actors a value, so it is null when the thread starts
        // and readers must check for that.
        this.actors = null;
        // levelMaps, mapExits, objectList, unlocked and charMap all have seven entries, so an
        // index from 0 to 6 is valid in each. Entry 0 here and entries 2, 5 and 6 of objectList
        // are empty, so loops over those indexes run zero times rather than failing. Rows in
        // levelMaps and mapExits are pairs of ints.
        this.levelMaps = new int[][][]{new int[0][], new int[][]{new int[]{15, 33}, new int[]{29, 26}, new int[]{31, 33}, new int[]{11, 23}, new int[]{15, 13}, new int[]{26, 13}, new int[]{50, 28}, new int[]{60, 23}, new int[]{61, 13}}, new int[][]{new int[]{9, 22}, new int[]{19, 21}, new int[]{12, 10}, new int[]{27, 21}, new int[]{41, 17}}, new int[][]{new int[]{47, 20}}, new int[][]{new int[]{9, 61}, new int[]{22, 61}, new int[]{23, 61}, new int[]{43, 61}, new int[]{28, 19}, new int[]{33, 19}, new int[]{26, 10}, new int[]{33, 10}, new int[]{10, 9}, new int[]{67, 32}, new int[]{68, 32}, new int[]{92, 29}, new int[]{96, 29}, new int[]{86, 49}, new int[]{101, 49}}, new int[][]{new int[]{11, 75}, new int[]{19, 72}, new int[]{9, 56}, new int[]{8, 34}, new int[]{24, 32}, new int[]{55, 56}, new int[]{66, 47}}, new int[][]{new int[]{13, 18}, new int[]{20, 15}, new int[]{30, 12}}};
        this.mapExits = new int[][][]{new int[][]{new int[]{3, 21}}, new int[][]{new int[]{2, 33}, new int[]{37, 25}}, new int[][]{new int[]{4, 22}, new int[]{35, 17}}, new int[][]{new int[]{6, 20}, new int[]{30, 20}}, new int[][]{new int[]{1, 61}, new int[]{50, 45}, new int[]{109, 49}}, new int[][]{new int[]{1, 75}, new int[]{40, 71}}, new int[][]{new int[]{1, 21}}};
        // A Random created without a seed gives a different sequence on each run, so anything
        // built on it cannot be replayed from the same start.
        this.random = new Random();
        this.direction2 = (byte) 0;
        this.menuCursor = (byte) 0;
        this.hints2 = new String[]{Texts.extraHint1, Texts.extraHint2, Texts.extraHint3, Texts.extraHint4};
        this.menuItems2 = new String[]{Texts.menuItem1, Texts.menuItem2, Texts.menuItem3, Texts.menuItem4, Texts.menuItem5};
        // This starts as 15 rows of four zeros and holds no values until filled.
        this.bossPath = new int[15][4];
        this.objectList = new short[][][]{new short[][]{new short[]{10, (short) 21, (short) 15, (short) 21}, new short[]{24, (short) 21, (short) 26, (short) 21}}, new short[][]{new short[]{0, (short) 33, (short) 5, (short) 33}, new short[]{13, (short) 33, (short) 15, (short) 33}, new short[]{20, (short) 33, (short) 22, (short) 33}, new short[]{28, (short) 33, (short) 31, (short) 33}}, new short[0][], new short[][]{new short[]{6, (short) 20, (short) 10, (short) 20}, new short[]{15, (short) 20, (short) 20, (short) 20}, new short[]{22, (short) 20, (short) 23, (short) 20}, new short[]{30, (short) 20, (short) 38, (short) 20}, new short[]{42, (short) 20, (short) 45, (short) 20}}, new short[][]{new short[]{7, (short) 61, (short) 15, (short) 59}, new short[]{26, (short) 61, (short) 30, (short) 61}, new short[]{40, (short) 61, (short) 41, (short) 61}}, new short[0][], new short[0][]};
        // Vector methods are synchronized, so each single call is atomic. A size check followed by
        // elementAt is still two calls, though, and the vector can change between them if both the
        // UI thread and the thread started below use it.
        this.activeSprites = new Vector();
        this.queue = new Vector();
        // Rows 3 and 16 hold the same four values, so either index gives the same entry, but they
        // are separate arrays and editing one leaves the other unchanged.
        this.spriteRects = new int[][]{new int[]{0, 121, 9, 15}, new int[]{9, 120, 15, 16}, new int[]{24, 120, 13, 16}, new int[]{69, 166, 22, 16}, new int[]{37, 104, 22, 25}, new int[]{37, 129, 22, 18}, new int[]{37, 163, 22, 16}, new int[]{37, 147, 22, 16}, new int[]{169, 105, 22, 16}, new int[]{191, 104, 22, 25}, new int[]{155, 153, 27, 32}, new int[]{107, 126, 32, 27}, new int[]{128, 153, 27, 32}, new int[]{198, 42, 19, 42}, new int[]{107, 105, 43, 16}, new int[]{150, 105, 19, 16}, new int[]{69, 166, 22, 16}, new int[]{91, 185, 16, 16}, new int[]{107, 185, 14, 16}, new int[]{121, 185, 13, 16}, new int[]{134, 185, 13, 16}, new int[]{147, 185, 16, 16}, new int[]{163, 185, 16, 16}, new int[]{179, 185, 16, 16}, new int[]{0, 161, 36, 23}, new int[]{0, 184, 36, 9}, new int[]{0, 193, 36, 8}, new int[]{0, 136, 6, 25}, new int[]{6, 136, 5, 25}, new int[]{2, 23, 28, 51}, new int[]{107, 153, 21, 32}, new int[]{91, 153, 16, 32}, new int[]{0, 6, 56, 42}, new int[]{56, 6, 56, 42}, new int[]{112, 0, 57, 42}, new int[]{169, 0, 58, 42}, new int[]{148, 42, 50, 31}, new int[]{148, 73, 50, 31}, new int[]{107, 64, 41, 20}, new int[]{107, 84, 41, 20}, new int[]{82, 48, 25, 28}, new int[]{82, 76, 25, 28}, new int[]{54, 72, 10, 12}, new int[]{64, 72, 10, 12}, new int[]{0, 62, 54, 42}, new int[]{54, 84, 28, 20}, new int[]{139, 121, 32, 21}};
        this.effectFrameTable = new int[][]{new int[]{134, 0, 22, 24}, new int[]{134, 24, 18, 26}, new int[]{178, 22, 25, 28}, new int[]{157, 0, 9, 15}, new int[]{157, 15, 10, 14}, new int[]{159, 29, 15, 8}, new int[]{167, 5, 3, 9}, new int[]{168, 20, 4, 9}, new int[]{178, 14, 10, 8}, new int[]{79, 1, 7, 12}, new int[]{0, 0, 65, 50}, new int[]{111, 0, 23, 23}, new int[]{116, 24, 18, 26}, new int[]{65, 22, 25, 28}, new int[]{98, 5, 3, 9}, new int[]{96, 20, 4, 9}, new int[]{80, 14, 10, 8}, new int[]{102, 0, 9, 15}, new int[]{101, 15, 10, 14}, new int[]{94, 29, 15, 9}};
        this.animFrames = new byte[][][]{new byte[][]{new byte[]{0, (byte) 0, (byte) 0}, new byte[]{1, (byte) 2, (byte) 22}, new byte[]{3, (byte) -2, (byte) 20}, new byte[]{6, (byte) 15, (byte) 26}}, new byte[][]{new byte[]{0, (byte) 0, (byte) 1}, new byte[]{1, (byte) 2, (byte) 22}, new byte[]{4, (byte) -2, (byte) 21}, new byte[]{7, (byte) 15, (byte) 26}}, new byte[][]{new byte[]{0, (byte) 0, (byte) 0}, new byte[]{2, (byte) -7, (byte) 20}, new byte[]{(byte) -1, (byte) -8, (byte) 0}, new byte[]{(byte) -1, (byte) -8, (byte) 0}}, new byte[][]{new byte[]{0, (byte) 0, (byte) 0}, new byte[]{1, (byte) 11, (byte) 5}, new byte[]{5, (byte) 0, (byte) 0}, new byte[]{8, (byte) 25, (byte) 1}}, new byte[][]{new byte[]{(byte) -1, (byte) 0, (byte) 0}, new byte[]{(byte) -1, (byte) 11, (byte) 5}, new byte[]{(byte) -5, (byte) 0, (byte) 0}, new byte[]{(byte) -8, (byte) 25, (byte) 1}}};
        this.animTimer = 400;
        this.animCount = 272;
        this.effectPositions = new int[][]{new int[]{0, 34, 37, 42}, new int[]{0, 0, 39, 34}, new int[]{37, 43, 37, 33}, new int[]{47, 0, 15, 16}, new int[]{39, 16, 11, 4}, new int[]{39, 24, 11, 5}, new int[]{60, 13, 14, 23}};
        this.effectTypes = new byte[][]{new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 1, (byte) -39, (byte) 5, (byte) 4, (byte) 24, (byte) 13}, new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 2, (byte) -37, (byte) 6, (byte) 3, (byte) 19, (byte) 6}, new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 1, (byte) -39, (byte) 5, (byte) -1, (byte) 24, (byte) 13}, new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 2, (byte) -37, (byte) 6, (byte) -1, (byte) 24, (byte) 13}};
        this.effectActive2 = false;
        this.cameraPos = new int[2];
        this.enemyPositions = new int[][]{new int[]{3, 23, 16, 16}, new int[]{0, 0, 22, 19}, new int[]{23, 0, 19, 22}, new int[]{32, 24, 4, 6}, new int[]{31, 32, 6, 4}, new int[]{21, 23, 8, 7}, new int[]{20, 31, 10, 10}};
        this.enemyTypes = new byte[][]{new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 4, (byte) 3, (byte) 3}, new byte[]{(byte) 1, (byte) -4, (byte) -3, (byte) 3, (byte) -1, (byte) 3}, new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 4, (byte) 3, (byte) 3}, new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 6, (byte) 2, (byte) 1}, new byte[]{(byte) 2, (byte) -2, (byte) 2, (byte) 5, (byte) 6, (byte) 7}};
        this.charWidth = 8;
        // Level 0 is the start, and its levelMaps entry is the empty one.
        this.currentLevel = 0;
        // Every slot starts null, so code that fills or draws sprites has to skip empty entries
        // and keep indexes below actorCapacity, which is 50 unless changed.
        this.sprites = new SpriteImage[actorCapacity];
        // Every row begins with 6, 28, 23, and the rows run from 7 to 17 values long, so the first
        // value is not a length. Readers must rely on each row's own length.
        this.itemPositions = new short[][]{new short[]{6, (short) 28, (short) 23, (short) 35, (short) 36, (short) 15, (short) 27}, new short[]{6, (short) 28, (short) 23, (short) 0, (short) 2, (short) 20, (short) 21, (short) 22, (short) 29, (short) 31, (short) 32, (short) 33, (short) 3, (short) 34, (short) 13}, new short[]{6, (short) 28, (short) 23, (short) 0, (short) 2, (short) 8, (short) 9, (short) 20, (short) 21, (short) 22, (short) 29, (short) 31, (short) 32, (short) 33, (short) 3, (short) 34}, new short[]{6, (short) 28, (short) 23, (short) 1, (short) 8, (short) 9, (short) 20, (short) 21, (short) 22, (short) 29, (short) 31, (short) 32, (short) 33, (short) 3, (short) 34, (short) 7}, new short[]{6, (short) 28, (short) 23, (short) 0, (short) 2, (short) 20, (short) 21, (short) 22, (short) 29, (short) 31, (short) 32, (short) 33, (short) 3, (short) 34, (short) 4, (short) 5, (short) 12}, new short[]{6, (short) 28, (short) 23, (short) 0, (short) 2, (short) 10, (short) 11, (short) 21, (short) 22, (short) 29, (short) 31, (short) 32, (short) 33, (short) 3, (short) 34}, new short[]{6, (short) 28, (short) 23, (short) 0, (short) 2, (short) 10, (short) 11, (short) 21, (short) 22, (short) 29, (short) 31, (short) 20, (short) 32, (short) 33, (short) 3, (short) 34}, new short[]{6, (short) 28, (short) 23, (short) 1, (short) 2, (short) 10, (short) 11, (short) 21, (short) 22, (short) 29, (short) 31, (short) 32, (short) 33, (short) 3, (short) 34, (short) 4, (short) 5}};
        // soundOn is static, so constructing another GameScreen turns sound back on for every
        // reader of the field, whatever it held before.
        soundOn = true;
        // This replaces the 0 assigned at the top of the constructor, so 8888 is the value the
        // thread started below first sees.
        this.pendingKey = 8888;
        // Full-screen mode is requested only when SpriteImage.noFullScreen is false; otherwise the
        // canvas keeps its default mode.
        if (!SpriteImage.noFullScreen) {
            setFullScreenMode(true);
        }
        // The size is fixed at 240 by 320 instead of being read from the canvas, and it is written
        // after the full-screen request. Layout code that reads these two fields therefore works
        // from these numbers whatever the real display is. Because the fields are static, each new
        // GameScreen overwrites them for every reader.
        screenWidth = 240;
        screenHeight = 320;
        String musicPath = Texts.musicResource;
        // musicPlayer is assigned before realize, prefetch, the loop count and the volume lookup
        // run, so a failure in any later step still leaves a non-null player in whatever state it
        // reached. A missing resource makes getResourceAsStream return null, and a null result
        // from getControl makes the cast-and-call throw; both end in the catch below. Code that
        // uses musicPlayer must therefore allow for null, and also for a player that has no loop
        // count or volume set.
        try {
            // The audio comes from the application's own resources, with the content type taken
            // from Texts. When the resource is absent the stream is null and createPlayer throws,
            // which the catch absorbs.
            this.musicPlayer = Manager.createPlayer(getClass().getResourceAsStream(musicPath), Texts.musicContentType);
            this.musicPlayer.realize();
            // Realize and then prefetch move the player through its states in order during
            // construction, so a later start has less work left to do. The volume level set just
            // after is on the 0 to 100 scale, so 70 sits below full.
            this.musicPlayer.prefetch();
            // A loop count of -1 repeats the clip without end. The loop count can only be changed
            // while the player is not started, which holds here because it has only been
            // prefetched; keep this call before any start.
            this.musicPlayer.setLoopCount(-1);
            ((VolumeControl) this.musicPlayer.getControl(Texts.volumeControlName)).setLevel(70);
        } catch (Exception e) {
            // the game runs on without music if the player can't be set up
        }
        // The thread is started as the very last step so that every field and table above is
        // already assigned when run begins. Thread.start makes all earlier writes visible to the
        // new thread, so anything assigned after this line would get no such guarantee and could
        // be read half-built. Keep this call last.
        new Thread(this).start();
    }
}
