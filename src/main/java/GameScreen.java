import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import java.util.Vector;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Font;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.rms.RecordStore;
import java.io.InputStream;

/**
 * A full-screen canvas that also runs its own thread: run() repaints about every 70 ms, and each
 * paint advances the game by one tick and draws it. The constructor builds the fixed lookup
 * tables, sets screen size and sound state, tries to prepare looping music, and starts run() last.
 * Much of the behaviour rests on the row layout of these literal tables, so their shapes matter as
 * much as their values. Effect state sits in parallel arrays of 20 slots that share one index. The
 * player is drawn from per-part sprite regions, and those parts are tested against the tile map.
 */
public final class GameScreen extends FullCanvas implements Runnable {
    private boolean[] slotEnabled;
    /**
     * These two fields are public and static, so all instances and other classes share one pair of
     * values.
     */
    public static int screenWidth;
    public static int screenHeight;
    private static boolean running;
    private int screenState;
    private int subState;
    /**
     * 8888 means no key pending.
     */
    private int pendingKey;
    private String helpText;
    private String aboutText;
    // 帧延时
    private long frameDelay;
    private boolean musicEnabled;
    private Player musicPlayer;
    private int volume;
    private int optionRow;
    private byte[] effectFrame;
    private byte[] effectType;
    private int[] effectVelX;
    private int[] effectVelY;
    private int[] effectX;
    private int[] effectY;
    private int[] effectTimer;
    private int[] effectPower;
    private String[] labels;
    private boolean[] effectActive;
    private String[] dialogLines;
    private int[][] warpWalkFrames;
    // Sprite-sheet regions per body part; index 2 is the width, index 3 the height.
    private int[][] hipFrames;
    private int[][] torsoFrames;
    private int[][] legFrames;
    private int[][] armFrames;
    private int[][] faceFrames;
    private int[][] headFrames;
    private int[][] eyeFrames;
    private int[][] accessoryFrames;
    private byte[][][] deathFrames;
    private byte[][][] idleFrames;
    private byte[][][] walkFrames;
    private byte[][][] kickFrames;
    private byte[][][] punchFrames;
    private byte[][][] chargeFrames;
    private byte[][][] crouchFrames;
    private byte[][][] jumpFrames;
    private byte[][][] climbFrames;
    private byte[][][] waitFrames;
    private byte[][][] knockbackFrames;
    // Box around the active parts: 0/1 left/top, 4/5 right/bottom, 2/3 top-right, 6/7 bottom-left.
    private int[] hitBox;
    private boolean[] activeParts;
    private String[] hints;
    private boolean[] hintShown;
    private byte[][] hintCells;
    private byte[] slopeCell;
    /**
     * [0] is the attack state or -1 for none, [1] the jump frame to return to, [2] the frames
     * shown so far.
     */
    private byte[] queuedAttack;
    /**
     * Each path is a list of rows {facing, x, y}; row 0's point also ends the approach walk.
     */
    private int[][][] warpPaths;
    private int[] warpStepDelta;
    private int[] itemCounts;
    private int[][] itemTable;
    private int[][] enemy0Regions;
    private int[][] enemyStats;
    private byte[] enemyKind;
    private boolean[] enemyHurt;
    private int[] enemyX;
    private int[] enemyY;
    private short[] enemyWidth;
    private short[] enemyHeight;
    private int[] enemyFrame;
    private int[] enemyHealth;
    private int[] damage;
    private int[] enemySpeed;
    private byte[] enemyFacing;
    private boolean[] alive;
    private byte[] aiState;
    private short[] enemyTimer;
    private boolean[] alwaysActive;
    private boolean[] defeatedFlags;
    private FrameSet[] actors;
    private int[][][] enemySpawns;
    private int[][][] respawnPoints;
    private Random random;
    private byte direction2;
    private byte menuCursor;
    private String[] menuLabels;
    private String[] firstLevelMenuLabels;
    private int[][] vines;
    private short[][][] trees;
    private Vector visibleObjects;
    private Vector vineCells;
    private int[][] objectRects;
    private int[][] bossRegions;
    private byte[][][] bossParts;
    private int bossX;
    private int bossY;
    private int[][] cloudRegions;
    private byte[][] cloudParts;
    private boolean springVisible;
    private int[] springPosition;
    private int[][] machineRegions;
    private byte[][] machineParts;
    private int charWidth;
    private int currentLevel;
    /**
     * This is read only when the constructor sizes sprites. Since it is static and not final,
     * changing it affects only instances created afterwards; existing sprites arrays keep their
     * length.
     */
    private static int spriteCapacity = 50;
    private SpriteImage[] sprites;
    private short[][] spriteLists;

    public GameScreen() {
        // There are eight slots, and only slot 0 is enabled at start.
        this.slotEnabled = new boolean[8];
        this.slotEnabled[0] = true;
        this.screenState = -1;
        this.subState = 0;
        this.pendingKey = 0;
        // The help text is joined from four GameStrings parts at construction, so changing it
        // means changing those parts; dialogLines and hints below are built the same way.
        this.helpText = new StringBuffer(String.valueOf(GameStrings.storyBackgroundText)).append(GameStrings.helpIntroText).append(GameStrings.controlsHelpText).append(GameStrings.itemHelpText).toString();
        this.aboutText = GameStrings.companyInfoText;
        this.frameDelay = 0;
        // This is set to true before the player is even created, and the catch below does not
        // reset it, so it does not show whether musicPlayer exists or was set up.
        this.musicEnabled = true;
        this.volume = 50;
        this.optionRow = 0;
        // The fields from effectFrame to effectActive are parallel arrays of 20. Index i in each
        // describes the same effect slot, so they must all keep the same length and be reused or
        // cleared together.
        this.effectFrame = new byte[20];
        this.effectType = new byte[20];
        this.effectVelX = new int[20];
        this.effectVelY = new int[20];
        this.effectX = new int[20];
        this.effectY = new int[20];
        this.effectTimer = new int[20];
        this.effectPower = new int[20];
        this.labels = new String[20];
        this.effectActive = new boolean[20];
        this.dialogLines = new String[]{new StringBuffer(String.valueOf(GameStrings.storyIntroA)).append(GameStrings.storyIntroB).append(GameStrings.storyIntroC).append(GameStrings.storyIntroD).append(GameStrings.storyIntroE).toString(), new StringBuffer(String.valueOf(GameStrings.storyIntroF)).append(GameStrings.storyIntroG).toString(), new StringBuffer(String.valueOf(GameStrings.storyIntroH)).append(GameStrings.ellipsisText).toString()};
        // Each row holds four ints. The first values step by 22 (1, 23, 45, 67) and the third and
        // fourth values are 22, so read as position and size the rows tile one strip of 22 by 22
        // cells with no overlap.
        this.warpWalkFrames = new int[][]{new int[]{1, 0, 22, 22}, new int[]{23, 0, 22, 22}, new int[]{45, 0, 22, 22}, new int[]{67, 0, 22, 22}};
        this.hipFrames = new int[][]{new int[]{0, 75, 21, 19}, new int[]{21, 75, 20, 20}, new int[]{0, 95, 18, 18}, new int[]{19, 95, 18, 18}, new int[]{0, 114, 30, 18}, new int[]{0, 133, 30, 18}};
        this.torsoFrames = new int[][]{new int[]{32, 23, 6, 13}, new int[]{39, 23, 5, 20}, new int[]{45, 23, 5, 31}, new int[]{31, 44, 12, 9}, new int[]{31, 54, 15, 8}, new int[]{42, 63, 4, 31}, new int[]{47, 63, 4, 20}};
        this.legFrames = new int[][]{new int[]{75, 38, 12, 13}, new int[]{88, 43, 12, 8}, new int[]{59, 53, 13, 11}, new int[]{73, 52, 14, 13}, new int[]{88, 55, 14, 10}, new int[]{53, 70, 11, 11}, new int[]{65, 72, 13, 10}, new int[]{79, 68, 11, 14}, new int[]{52, 82, 15, 13}, new int[]{68, 82, 12, 14}, new int[]{81, 84, 14, 11}, new int[]{11, 64, 15, 10}};
        this.armFrames = new int[][]{new int[]{38, 95, 13, 11}, new int[]{52, 96, 11, 13}, new int[]{64, 97, 14, 9}, new int[]{79, 97, 13, 10}, new int[]{38, 109, 14, 10}, new int[]{56, 109, 9, 14}, new int[]{67, 110, 14, 12}, new int[]{38, 126, 11, 9}, new int[]{50, 126, 10, 10}, new int[]{61, 127, 13, 9}, new int[]{75, 127, 12, 10}, new int[]{38, 137, 10, 10}, new int[]{49, 137, 9, 13}, new int[]{60, 137, 11, 11}};
        this.faceFrames = new int[][]{new int[]{51, 29, 12, 11}, new int[]{51, 41, 12, 11}};
        this.headFrames = new int[][]{new int[]{51, 23, 11, 5}, new int[]{63, 23, 11, 5}, new int[]{64, 29, 10, 11}};
        this.eyeFrames = new int[][]{new int[]{31, 63, 3, 4}, new int[]{35, 63, 3, 4}, new int[]{39, 62, 3, 5}};
        // The last row is empty, unlike the four-int rows before it. Anything reading four values
        // from accessoryFrames must stay below index 5 or check the row length first.
        this.accessoryFrames = new int[][]{new int[]{47, 55, 3, 7}, new int[]{51, 55, 2, 7}, new int[]{54, 55, 4, 7}, new int[]{32, 68, 8, 3}, new int[]{32, 72, 8, 3}, new int[0]};
        // Every frame in the byte tables from deathFrames to knockbackFrames has 11 rows: rows 0
        // to 9 hold three bytes and row 10 holds two, where new byte[2] gives {0, 0}.
        // jumpFrames is the exception, with 13 rows per frame, adding two three-byte rows
        // after the two-byte row. Code that reaches rows by fixed number depends on this layout,
        // so new frames must follow it.
        this.deathFrames = new byte[][][]{new byte[][]{new byte[]{4, 0, 0}, new byte[]{0, 15, 0}, new byte[]{0, 15, 5}, new byte[]{2, 20, 5}, new byte[]{0, 12, 8}, new byte[]{10, 17, 14}, new byte[]{11, 11, 31}, new byte[]{2, 9, 15}, new byte[]{-1, -18, -25}, new byte[]{1, 4, 13}, new byte[2]}};
        // All entries are bytes, so every value must stay within -128 to 127; a larger literal
        // does not compile.
        this.idleFrames = new byte[][][]{new byte[][]{new byte[]{0, 0, 0}, new byte[]{0, 6, 0}, new byte[]{0, 6, 5}, new byte[]{0, 11, 6}, new byte[]{0, 3, 8}, new byte[]{11, 10, 22}, new byte[]{4, 8, 33}, new byte[]{2, -2, 15}, new byte[]{5, -4, 32}, new byte[]{1, -10, 21}, new byte[2]}, new byte[][]{new byte[]{0, 0, -1}, new byte[]{0, 6, -1}, new byte[]{0, 6, 4}, new byte[]{0, 11, 5}, new byte[]{0, 3, 7}, new byte[]{11, 9, 21}, new byte[]{4, 8, 33}, new byte[]{2, -2, 14}, new byte[]{5, -4, 32}, new byte[]{1, -9, 20}, new byte[2]}, new byte[][]{new byte[]{0, 0, -1}, new byte[]{0, 6, -1}, new byte[]{0, 6, 4}, new byte[]{1, 11, 5}, new byte[]{0, 3, 7}, new byte[]{11, 9, 20}, new byte[]{4, 8, 33}, new byte[]{2, -2, 13}, new byte[]{5, -4, 32}, new byte[]{1, -9, 19}, new byte[2]}, new byte[][]{new byte[]{0, 0, -1}, new byte[]{0, 6, -1}, new byte[]{0, 6, 4}, new byte[]{1, 11, 5}, new byte[]{0, 3, 7}, new byte[]{11, 9, 21}, new byte[]{4, 8, 33}, new byte[]{2, -2, 14}, new byte[]{5, -4, 32}, new byte[]{1, -9, 20}, new byte[2]}, new byte[][]{new byte[]{0, 0, 0}, new byte[]{0, 6, 0}, new byte[]{0, 6, 5}, new byte[]{0, 11, 6}, new byte[]{0, 3, 8}, new byte[]{11, 10, 22}, new byte[]{4, 8, 33}, new byte[]{2, -2, 15}, new byte[]{5, -4, 32}, new byte[]{1, -10, 21}, new byte[2]}};
        this.walkFrames = new byte[][][]{new byte[][]{new byte[]{3, 0, 0}, new byte[]{0, 12, -1}, new byte[]{0, 12, 4}, new byte[]{0, 17, 5}, new byte[]{2, 8, 8}, new byte[]{10, 8, 20}, new byte[]{0, -3, 27}, new byte[]{1, 1, 12}, new byte[]{5, 3, 30}, new byte[]{1, -2, 23}, new byte[2]}, new byte[][]{new byte[]{4, 0, 0}, new byte[]{0, 15, 0}, new byte[]{0, 15, 5}, new byte[]{0, 20, 6}, new byte[]{2, 11, 8}, new byte[]{8, -4, 19}, new byte[]{10, 13, 29}, new byte[]{1, 2, 14}, new byte[]{9, -5, 30}, new byte[]{0, 16, 25}, new byte[2]}, new byte[][]{new byte[]{3, 0, 0}, new byte[]{0, 12, -1}, new byte[]{0, 12, 4}, new byte[]{0, 17, 5}, new byte[]{2, 8, 7}, new byte[]{8, -9, 16}, new byte[]{10, 10, 27}, new byte[]{1, -1, 12}, new byte[]{8, -11, 24}, new byte[]{0, 11, 24}, new byte[2]}, new byte[][]{new byte[]{4, 0, 0}, new byte[]{0, 15, -1}, new byte[]{0, 15, 4}, new byte[]{0, 20, 5}, new byte[]{2, 11, 8}, new byte[]{8, 0, 18}, new byte[]{4, 6, 30}, new byte[]{1, 2, 13}, new byte[]{8, 0, 28}, new byte[]{0, 4, 25}, new byte[2]}, new byte[][]{new byte[]{3, 0, 0}, new byte[]{0, 12, -1}, new byte[]{0, 12, 4}, new byte[]{0, 17, 5}, new byte[]{2, 8, 8}, new byte[]{7, 16, 20}, new byte[]{9, -5, 28}, new byte[]{0, -1, 13}, new byte[]{10, 12, 29}, new byte[]{1, -8, 21}, new byte[2]}, new byte[][]{new byte[]{4, 0, 0}, new byte[]{0, 15, -1}, new byte[]{0, 15, 4}, new byte[]{0, 20, 5}, new byte[]{2, 11, 8}, new byte[]{7, 18, 18}, new byte[]{3, -4, 26}, new byte[]{0, 2, 13}, new byte[]{10, 14, 28}, new byte[]{1, -4, 19}, new byte[2]}};
        this.kickFrames = new byte[][][]{new byte[][]{new byte[]{0, 0, 0}, new byte[]{0, 6, -1}, new byte[]{0, 6, 4}, new byte[]{0, 11, 5}, new byte[]{1, 4, 8}, new byte[]{13, 14, 19}, new byte[]{9, -1, 28}, new byte[]{2, 1, 15}, new byte[]{4, 10, 31}, new byte[]{6, -3, 22}, new byte[2]}, new byte[][]{new byte[]{0, 0, 0}, new byte[]{0, 6, -1}, new byte[]{0, 6, 4}, new byte[]{0, 11, 5}, new byte[]{1, 4, 8}, new byte[]{13, 12, 19}, new byte[]{4, 6, 31}, new byte[]{2, 1, 15}, new byte[]{5, 5, 31}, new byte[]{6, -7, 22}, new byte[]{4, 0}}, new byte[][]{new byte[]{0, 0, 0}, new byte[]{0, 6, -1}, new byte[]{0, 6, 4}, new byte[]{0, 11, 5}, new byte[]{1, 4, 8}, new byte[]{13, 5, 19}, new byte[]{9, 0, 27}, new byte[]{3, -1, 15}, new byte[]{7, 16, 19}, new byte[]{6, -14, 21}, new byte[]{10, 0}}, new byte[][]{new byte[]{3, 0, 0}, new byte[]{0, 11, -1}, new byte[]{0, 11, 4}, new byte[]{0, 16, 5}, new byte[]{1, 9, 8}, new byte[]{13, 3, 19}, new byte[]{9, 4, 27}, new byte[]{3, 5, 15}, new byte[]{7, 25, 19}, new byte[]{6, -11, 21}, new byte[]{5, 0}}, new byte[][]{new byte[]{0, 0, 0}, new byte[]{0, 6, -1}, new byte[]{0, 6, 4}, new byte[]{0, 11, 5}, new byte[]{1, 4, 8}, new byte[]{13, 5, 19}, new byte[]{9, 0, 27}, new byte[]{3, -1, 15}, new byte[]{7, 16, 19}, new byte[]{6, -14, 21}, new byte[]{10, 0}}, new byte[][]{new byte[]{0, 0, 0}, new byte[]{0, 6, -1}, new byte[]{0, 6, 4}, new byte[]{0, 11, 5}, new byte[]{1, 4, 8}, new byte[]{13, 12, 19}, new byte[]{4, 6, 31}, new byte[]{2, 1, 15}, new byte[]{5, 5, 31}, new byte[]{6, -7, 22}, new byte[]{4, 0}}};
        this.punchFrames = new byte[][][]{new byte[][]{new byte[]{0, 0, 0}, new byte[]{0, 6, -1}, new byte[]{0, 6, 4}, new byte[]{0, 11, 5}, new byte[]{0, 3, 8}, new byte[]{7, -3, 21}, new byte[]{4, 7, 30}, new byte[]{3, 0, 15}, new byte[]{9, -1, 27}, new byte[]{0, 2, 25}, new byte[2]}, new byte[][]{new byte[]{3, 0, 0}, new byte[]{0, 12, -1}, new byte[]{0, 12, 4}, new byte[]{0, 17, 5}, new byte[]{2, 8, 8}, new byte[]{8, -7, 17}, new byte[]{4, 2, 30}, new byte[]{1, -1, 13}, new byte[]{9, -11, 27}, new byte[]{3, 8, 23}, new byte[]{7, 0}}, new byte[][]{new byte[]{4, 0, 0}, new byte[]{0, 15, -1}, new byte[]{0, 15, 4}, new byte[]{0, 20, 5}, new byte[]{2, 11, 8}, new byte[]{8, -7, 14}, new byte[]{0, 2, 28}, new byte[]{1, 2, 13}, new byte[]{8, -13, 20}, new byte[]{3, 26, 17}, new byte[]{8, 0}}};
        this.chargeFrames = new byte[][][]{new byte[][]{new byte[]{0, 0, 0}, new byte[]{0, 6, -1}, new byte[]{0, 6, 4}, new byte[]{0, 11, 5}, new byte[]{0, 3, 8}, new byte[]{10, 10, 8}, new byte[]{4, 0, 31}, new byte[]{3, -1, 15}, new byte[]{10, 9, 30}, new byte[]{6, -3, 24}, new byte[2]}, new byte[][]{new byte[]{0, 0, 0}, new byte[]{0, 6, -1}, new byte[]{0, 6, 4}, new byte[]{0, 11, 5}, new byte[]{0, 3, 8}, new byte[]{10, 4, 14}, new byte[]{4, 0, 31}, new byte[]{3, -1, 15}, new byte[]{10, 9, 30}, new byte[]{6, -3, 24}, new byte[2]}, new byte[][]{new byte[]{0, 0, 0}, new byte[]{0, 6, -1}, new byte[]{0, 6, 4}, new byte[]{0, 11, 5}, new byte[]{0, 3, 8}, new byte[]{10, 11, 16}, new byte[]{4, 0, 31}, new byte[]{3, -1, 15}, new byte[]{10, 9, 30}, new byte[]{6, -3, 24}, new byte[2]}, new byte[][]{new byte[]{0, 0, 0}, new byte[]{0, 6, -1}, new byte[]{0, 6, 4}, new byte[]{0, 11, 5}, new byte[]{0, 3, 8}, new byte[]{10, 15, 12}, new byte[]{4, 0, 31}, new byte[]{3, -1, 15}, new byte[]{10, 9, 30}, new byte[]{6, -3, 24}, new byte[2]}, new byte[][]{new byte[]{3, 0, 0}, new byte[]{0, 12, -1}, new byte[]{0, 12, 4}, new byte[]{0, 17, 5}, new byte[]{2, 8, 8}, new byte[]{10, 26, 17}, new byte[]{0, -8, 25}, new byte[]{0, -2, 13}, new byte[]{5, 5, 28}, new byte[]{6, -12, 20}, new byte[]{10, -1}}, new byte[][]{new byte[]{4, 0, 0}, new byte[]{0, 15, -1}, new byte[]{0, 15, 4}, new byte[]{0, 20, 5}, new byte[]{2, 11, 8}, new byte[]{10, 27, 16}, new byte[]{3, -11, 23}, new byte[]{0, 1, 13}, new byte[]{5, 4, 31}, new byte[]{6, -12, 14}, new byte[]{13, -2}}};
        // In every crouchFrames frame, row 4 is {-1, 0, 0}. waitFrames does the same, so code
        // reading row 4 has to cope with a first byte of -1.
        this.crouchFrames = new byte[][][]{new byte[][]{new byte[]{3, 0, 0}, new byte[]{0, 12, 1}, new byte[]{0, 12, 5}, new byte[]{0, 17, 6}, new byte[]{-1, 0, 0}, new byte[]{9, 5, 16}, new byte[]{1, -23, 12}, new byte[]{4, -11, 6}, new byte[]{6, -20, 13}, new byte[]{2, 0, 17}, new byte[2]}, new byte[][]{new byte[]{3, 0, 0}, new byte[]{0, 12, 1}, new byte[]{0, 12, 5}, new byte[]{0, 17, 6}, new byte[]{-1, 0, 0}, new byte[]{9, 2, 14}, new byte[]{1, -21, 12}, new byte[]{4, -11, 6}, new byte[]{6, -15, 14}, new byte[]{2, 13, 10}, new byte[2]}, new byte[][]{new byte[]{3, 0, 0}, new byte[]{0, 12, 1}, new byte[]{0, 12, 5}, new byte[]{0, 17, 6}, new byte[]{-1, 0, 0}, new byte[]{9, 2, 14}, new byte[]{1, -21, 12}, new byte[]{4, -11, 6}, new byte[]{6, -12, 14}, new byte[]{2, 22, 14}, new byte[2]}, new byte[][]{new byte[]{3, 0, 0}, new byte[]{0, 12, 1}, new byte[]{0, 12, 5}, new byte[]{0, 17, 6}, new byte[]{-1, 0, 0}, new byte[]{9, 8, 15}, new byte[]{1, -14, 12}, new byte[]{4, -11, 6}, new byte[]{6, -21, 14}, new byte[]{2, 8, 15}, new byte[2]}, new byte[][]{new byte[]{3, 0, 0}, new byte[]{0, 12, 1}, new byte[]{0, 12, 5}, new byte[]{0, 17, 6}, new byte[]{-1, 0, 0}, new byte[]{9, 16, 7}, new byte[]{1, -22, 12}, new byte[]{4, -11, 6}, new byte[]{6, -23, 11}, new byte[]{2, 4, 15}, new byte[2]}, new byte[][]{new byte[]{3, 0, 0}, new byte[]{0, 12, 1}, new byte[]{0, 12, 5}, new byte[]{0, 17, 6}, new byte[]{-1, 0, 0}, new byte[]{9, 20, 14}, new byte[]{1, -9, 7}, new byte[]{4, -11, 6}, new byte[]{6, -25, 12}, new byte[]{2, -1, 15}, new byte[2]}};
        this.jumpFrames = new byte[][][]{new byte[][]{new byte[]{0, 0, 0}, new byte[]{0, 6, -1}, new byte[]{0, 6, 4}, new byte[]{0, 11, 5}, new byte[]{0, 3, 8}, new byte[]{11, 11, 21}, new byte[]{4, 9, 33}, new byte[]{2, -1, 15}, new byte[]{5, -3, 32}, new byte[]{1, -10, 21}, new byte[2], new byte[]{-1, 0, 0}, new byte[]{-1, 0, 0}}, new byte[][]{new byte[]{0, 0, 0}, new byte[]{0, 6, -1}, new byte[]{0, 6, 4}, new byte[]{0, 11, 5}, new byte[]{1, 4, 8}, new byte[]{11, 12, 20}, new byte[]{0, 0, 26}, new byte[]{2, -1, 15}, new byte[]{9, 4, 26}, new byte[]{1, -9, 22}, new byte[]{0, 3}, new byte[]{-1, 0, 0}, new byte[]{-1, 0, 0}}, new byte[][]{new byte[]{2, 0, 0}, new byte[]{1, 5, -2}, new byte[]{0, 5, 3}, new byte[]{0, 10, 4}, new byte[]{-1, 4, 8}, new byte[]{11, 13, 21}, new byte[]{0, -5, 36}, new byte[]{2, -2, 20}, new byte[]{10, 7, 32}, new byte[]{1, -13, 22}, new byte[2], new byte[]{4, 4, 14}, new byte[]{3, 3, 17}}, new byte[][]{new byte[]{1, 0, 0}, new byte[]{0, 5, -1}, new byte[]{0, 5, 4}, new byte[]{0, 10, 5}, new byte[]{-1, 4, 8}, new byte[]{11, 12, 15}, new byte[]{0, -2, 28}, new byte[]{2, -2, 15}, new byte[]{10, 6, 27}, new byte[]{1, -11, 17}, new byte[2], new byte[]{-1, 4, 14}, new byte[]{-1, 3, 17}}, new byte[][]{new byte[]{5, 0, 0}, new byte[]{2, 4, 16}, new byte[]{0, 4, 27}, new byte[]{0, 9, 28}, new byte[]{1, 2, 31}, new byte[]{12, 8, 38}, new byte[]{2, 6, 49}, new byte[]{2, -3, 38}, new byte[]{10, 0, 55}, new byte[]{6, -11, 43}, new byte[2], new byte[]{-1, 4, 14}, new byte[]{-1, 3, 17}}, new byte[][]{new byte[]{5, 0, 0}, new byte[]{2, 4, 16}, new byte[]{0, 4, 27}, new byte[]{0, 9, 28}, new byte[]{1, 2, 31}, new byte[]{12, 8, 38}, new byte[]{2, 6, 49}, new byte[]{2, -3, 38}, new byte[]{10, 0, 55}, new byte[]{6, -11, 43}, new byte[2], new byte[]{-1, 4, 14}, new byte[]{-1, 3, 17}}, new byte[][]{new byte[]{6, 0, 0}, new byte[]{2, 3, 5}, new byte[]{0, 3, 16}, new byte[]{0, 8, 17}, new byte[]{1, 1, 20}, new byte[]{12, 11, 27}, new byte[]{2, 8, 35}, new byte[]{2, -4, 27}, new byte[]{10, -5, 44}, new byte[]{6, -15, 32}, new byte[2], new byte[]{-1, 4, 14}, new byte[]{-1, 3, 17}}};
        this.climbFrames = new byte[][][]{new byte[][]{new byte[]{0, 0, 0}, new byte[]{0, 6, -1}, new byte[]{0, 6, 4}, new byte[]{0, 11, 5}, new byte[]{0, 3, 8}, new byte[]{12, 11, 0}, new byte[]{2, 5, 33}, new byte[]{3, -1, 15}, new byte[]{10, 7, 27}, new byte[]{5, 12, 7}, new byte[2]}, new byte[][]{new byte[]{0, 0, 0}, new byte[]{0, 6, -1}, new byte[]{0, 6, 4}, new byte[]{0, 11, 5}, new byte[]{0, 3, 8}, new byte[]{12, 12, 7}, new byte[]{2, 5, 25}, new byte[]{3, -1, 15}, new byte[]{10, 7, 39}, new byte[]{5, 12, -9}, new byte[2]}, new byte[][]{new byte[]{0, 0, 0}, new byte[]{0, 6, -1}, new byte[]{0, 6, 4}, new byte[]{0, 11, 5}, new byte[]{0, 3, 8}, new byte[]{12, 12, 4}, new byte[]{2, 5, 23}, new byte[]{3, -1, 15}, new byte[]{10, 7, 34}, new byte[]{5, 12, 9}, new byte[2]}, new byte[][]{new byte[]{0, 0, 0}, new byte[]{0, 6, -1}, new byte[]{0, 6, 4}, new byte[]{0, 11, 5}, new byte[]{0, 3, 8}, new byte[]{12, 12, -11}, new byte[]{2, 5, 38}, new byte[]{3, -1, 15}, new byte[]{10, 7, 26}, new byte[]{5, 13, 9}, new byte[2]}};
        this.waitFrames = new byte[][][]{new byte[][]{new byte[]{4, 47, 14}, new byte[]{0, 62, 14}, new byte[]{1, 62, 19}, new byte[]{2, 67, 19}, new byte[]{-1, 0, 0}, new byte[]{10, 77, 24}, new byte[]{3, 28, 17}, new byte[]{4, 39, 20}, new byte[]{8, 24, 20}, new byte[]{4, 71, 26}, new byte[2]}, new byte[][]{new byte[]{3, 50, 14}, new byte[]{0, 62, 14}, new byte[]{1, 62, 19}, new byte[]{2, 67, 19}, new byte[]{-1, 0, 0}, new byte[]{10, 77, 24}, new byte[]{3, 33, 12}, new byte[]{5, 40, 20}, new byte[]{8, 26, 14}, new byte[]{4, 71, 26}, new byte[]{3, 0}}, new byte[][]{new byte[]{4, 47, 14}, new byte[]{0, 62, 14}, new byte[]{1, 62, 19}, new byte[]{2, 67, 19}, new byte[]{-1, 0, 0}, new byte[]{10, 77, 24}, new byte[]{3, 28, 30}, new byte[]{4, 39, 20}, new byte[]{8, 24, 21}, new byte[]{4, 71, 26}, new byte[2]}, new byte[][]{new byte[]{3, 50, 14}, new byte[]{0, 62, 14}, new byte[]{1, 62, 19}, new byte[]{2, 67, 19}, new byte[]{-1, 0, 0}, new byte[]{10, 77, 24}, new byte[]{3, 29, 33}, new byte[]{5, 40, 20}, new byte[]{8, 27, 26}, new byte[]{4, 71, 26}, new byte[]{3, 0}}};
        this.knockbackFrames = new byte[][][]{new byte[][]{new byte[]{4, 0, 0}, new byte[]{0, 15, -1}, new byte[]{1, 15, 4}, new byte[]{2, 20, 4}, new byte[]{0, 12, 8}, new byte[]{7, 8, 8}, new byte[]{2, 24, 28}, new byte[]{2, 11, 15}, new byte[]{5, 15, 31}, new byte[]{6, 0, 21}, new byte[]{-10, 0}}};
        this.hitBox = new int[8];
        this.activeParts = new boolean[10];
        this.hints = new String[]{new StringBuffer(String.valueOf(GameStrings.welcomeHintText)).append(GameStrings.moveHintText).toString(), GameStrings.jumpHintText, GameStrings.climbHintText, new StringBuffer(String.valueOf(GameStrings.vineHintText)).append(GameStrings.vineJumpHintText).toString(), GameStrings.doubleJumpHintText, GameStrings.toolHintText};
        this.hintShown = new boolean[7];
        this.hintCells = new byte[][]{new byte[2], new byte[]{11, 21}, new byte[]{29, 21}, new byte[]{47, 21}, new byte[]{72, 21}, new byte[]{79, 15}, new byte[]{103, 21}};
        this.slopeCell = new byte[2];
        this.queuedAttack = new byte[]{-1, 0, 0};
        // warpPaths holds six lists of three-int rows whose first value is 3 or 4. The lists have
        // 25, 30, 39, 8, 25 and 2 rows, so readers must use each list's own length. The other two
        // values mostly move in steps of 16; for example, 960, 528 is followed by 960, 512.
        this.warpPaths = new int[][][]{new int[][]{new int[]{4, 1136, 528}, new int[]{4, 1111, 528}, new int[]{4, 1089, 528}, new int[]{4, 1069, 528}, new int[]{4, 1051, 528}, new int[]{4, 1036, 528}, new int[]{4, 1021, 528}, new int[]{4, 1006, 528}, new int[]{4, 991, 528}, new int[]{4, 976, 528}, new int[]{4, 960, 528}, new int[]{4, 960, 512}, new int[]{4, 960, 496}, new int[]{4, 960, 480}, new int[]{4, 960, 464}, new int[]{4, 960, 448}, new int[]{3, 960, 448}, new int[]{3, 976, 448}, new int[]{3, 992, 448}, new int[]{3, 992, 448}, new int[]{3, 992, 432}, new int[]{3, 992, 416}, new int[]{4, 992, 400}, new int[]{4, 976, 400}, new int[]{4, 960, 374}}, new int[][]{new int[]{3, 1168, 80}, new int[]{3, 1168, 96}, new int[]{3, 1168, 112}, new int[]{3, 1168, 128}, new int[]{3, 1168, 144}, new int[]{3, 1168, 176}, new int[]{3, 1184, 192}, new int[]{3, 1200, 192}, new int[]{3, 1216, 192}, new int[]{3, 1232, 192}, new int[]{3, 1264, 192}, new int[]{3, 1280, 192}, new int[]{3, 1296, 192}, new int[]{3, 1312, 192}, new int[]{3, 1328, 192}, new int[]{3, 1344, 192}, new int[]{3, 1360, 192}, new int[]{3, 1376, 196}, new int[]{3, 1392, 200}, new int[]{3, 1408, 204}, new int[]{3, 1424, 206}, new int[]{3, 1440, 208}, new int[]{3, 1456, 212}, new int[]{3, 1472, 216}, new int[]{3, 1488, 224}, new int[]{3, 1504, 232}, new int[]{3, 1520, 240}, new int[]{3, 1528, 272}, new int[]{3, 1536, 288}, new int[]{3, 1556, 288}}, new int[][]{new int[]{4, 816, 144}, new int[]{4, 816, 160}, new int[]{4, 816, 176}, new int[]{4, 816, 192}, new int[]{4, 800, 208}, new int[]{4, 784, 208}, new int[]{4, 768, 208}, new int[]{4, 752, 224}, new int[]{4, 752, 240}, new int[]{4, 768, 256}, new int[]{4, 784, 256}, new int[]{4, 800, 256}, new int[]{4, 816, 256}, new int[]{4, 832, 272}, new int[]{4, 832, 288}, new int[]{4, 816, 304}, new int[]{4, 800, 304}, new int[]{4, 784, 304}, new int[]{4, 768, 304}, new int[]{4, 752, 304}, new int[]{4, 736, 320}, new int[]{4, 752, 336}, new int[]{4, 768, 336}, new int[]{4, 784, 336}, new int[]{4, 800, 336}, new int[]{4, 816, 336}, new int[]{4, 832, 336}, new int[]{4, 848, 336}, new int[]{4, 864, 336}, new int[]{4, 880, 336}, new int[]{4, 896, 336}, new int[]{4, 912, 336}, new int[]{4, 928, 336}, new int[]{4, 944, 336}, new int[]{4, 960, 320}, new int[]{4, 976, 304}, new int[]{4, 992, 288}, new int[]{4, 1008, 272}, new int[]{4, 1024, 256}}, new int[][]{new int[]{3, 592, 192}, new int[]{3, 608, 192}, new int[]{3, 624, 192}, new int[]{3, 640, 192}, new int[]{3, 656, 192}, new int[]{3, 672, 192}, new int[]{3, 688, 192}, new int[]{3, 704, 192}}, new int[][]{new int[]{4, 1312, 96}, new int[]{4, 1296, 96}, new int[]{4, 1280, 96}, new int[]{4, 1264, 96}, new int[]{4, 1264, 80}, new int[]{4, 1264, 64}, new int[]{4, 1264, 48}, new int[]{4, 1264, 32}, new int[]{4, 1264, 16}, new int[]{3, 1280, 16}, new int[]{3, 1296, 16}, new int[]{3, 1312, 16}, new int[]{3, 1328, 16}, new int[]{3, 1344, 16}, new int[]{3, 1360, 16}, new int[]{3, 1376, 16}, new int[]{3, 1376, 32}, new int[]{3, 1376, 48}, new int[]{3, 1376, 64}, new int[]{3, 1376, 80}, new int[]{3, 1376, 96}, new int[]{3, 1392, 96}, new int[]{3, 1408, 96}, new int[]{3, 1424, 96}, new int[]{3, 1440, 70}}, new int[][]{new int[]{3, 576, 1120}, new int[]{3, 576, 1078}}};
        this.warpStepDelta = new int[2];
        this.itemCounts = new int[3];
        this.itemTable = new int[][]{new int[]{0, 15, 20}, new int[]{1, 10, 25}, new int[]{2, 18, 30}};
        // These rows stack with no gaps: each second value equals the previous second value plus
        // the previous fourth (0+22=22, 22+22=44), ending at 44+26=70. itemCounts, itemTable and
        // enemy0Regions all have three entries, so one index in 0 to 2 is valid in all three.
        this.enemy0Regions = new int[][]{new int[]{0, 0, 44, 22}, new int[]{0, 22, 44, 22}, new int[]{0, 44, 44, 26}};
        this.enemyStats = new int[][]{new int[]{50, 7, 2}, new int[]{100, 10, 4}, new int[]{1800, 10, 0}, new int[]{120, 12, 2}, new int[]{150, 15, 2}};
        // The fields from enemyKind to defeatedFlags are sixteen parallel arrays of 20, all
        // indexed by the same slot number. Changing the enemy count means resizing all of them
        // together, and an index of 20 or more fails in every one.
        this.enemyKind = new byte[20];
        this.enemyHurt = new boolean[20];
        this.enemyX = new int[20];
        this.enemyY = new int[20];
        // Widths, heights and enemyTimer are shorts, so a value above 32767 wraps when it is cast
        // in.
        this.enemyWidth = new short[20];
        this.enemyHeight = new short[20];
        this.enemyFrame = new int[20];
        this.enemyHealth = new int[20];
        this.damage = new int[20];
        this.enemySpeed = new int[20];
        this.enemyFacing = new byte[20];
        this.alive = new boolean[20];
        this.aiState = new byte[20];
        this.enemyTimer = new short[20];
        this.alwaysActive = new boolean[20];
        this.defeatedFlags = new boolean[20];
        // Nothing in the constructor gives actors a value, so it is null when the thread starts
        // and readers must check for that.
        this.actors = null;
        // enemySpawns, respawnPoints, trees, hintShown and hintCells all have seven entries, so an
        // index from 0 to 6 is valid in each. Entry 0 here and entries 2, 5 and 6 of trees
        // are empty, so loops over those indexes run zero times rather than failing. Rows in
        // enemySpawns and respawnPoints are pairs of ints.
        this.enemySpawns = new int[][][]{new int[0][], new int[][]{new int[]{15, 33}, new int[]{29, 26}, new int[]{31, 33}, new int[]{11, 23}, new int[]{15, 13}, new int[]{26, 13}, new int[]{50, 28}, new int[]{60, 23}, new int[]{61, 13}}, new int[][]{new int[]{9, 22}, new int[]{19, 21}, new int[]{12, 10}, new int[]{27, 21}, new int[]{41, 17}}, new int[][]{new int[]{47, 20}}, new int[][]{new int[]{9, 61}, new int[]{22, 61}, new int[]{23, 61}, new int[]{43, 61}, new int[]{28, 19}, new int[]{33, 19}, new int[]{26, 10}, new int[]{33, 10}, new int[]{10, 9}, new int[]{67, 32}, new int[]{68, 32}, new int[]{92, 29}, new int[]{96, 29}, new int[]{86, 49}, new int[]{101, 49}}, new int[][]{new int[]{11, 75}, new int[]{19, 72}, new int[]{9, 56}, new int[]{8, 34}, new int[]{24, 32}, new int[]{55, 56}, new int[]{66, 47}}, new int[][]{new int[]{13, 18}, new int[]{20, 15}, new int[]{30, 12}}};
        this.respawnPoints = new int[][][]{new int[][]{new int[]{3, 21}}, new int[][]{new int[]{2, 33}, new int[]{37, 25}}, new int[][]{new int[]{4, 22}, new int[]{35, 17}}, new int[][]{new int[]{6, 20}, new int[]{30, 20}}, new int[][]{new int[]{1, 61}, new int[]{50, 45}, new int[]{109, 49}}, new int[][]{new int[]{1, 75}, new int[]{40, 71}}, new int[][]{new int[]{1, 21}}};
        // A Random created without a seed gives a different sequence on each run, so anything
        // built on it cannot be replayed from the same start.
        this.random = new Random();
        this.direction2 = 0;
        this.menuCursor = 0;
        this.menuLabels = new String[]{GameStrings.returnLabel, GameStrings.helpLabel, GameStrings.settingLabel, GameStrings.backToMenuLabel};
        this.firstLevelMenuLabels = new String[]{GameStrings.returnLabelAlt, GameStrings.helpLabelAlt, GameStrings.settingLabelAlt, GameStrings.backToMenuLabelAlt, GameStrings.skipLabel};
        // This starts as 15 rows of four zeros and holds no values until filled.
        this.vines = new int[15][4];
        this.trees = new short[][][]{new short[][]{new short[]{10, 21, 15, 21}, new short[]{24, 21, 26, 21}}, new short[][]{new short[]{0, 33, 5, 33}, new short[]{13, 33, 15, 33}, new short[]{20, 33, 22, 33}, new short[]{28, 33, 31, 33}}, new short[0][], new short[][]{new short[]{6, 20, 10, 20}, new short[]{15, 20, 20, 20}, new short[]{22, 20, 23, 20}, new short[]{30, 20, 38, 20}, new short[]{42, 20, 45, 20}}, new short[][]{new short[]{7, 61, 15, 59}, new short[]{26, 61, 30, 61}, new short[]{40, 61, 41, 61}}, new short[0][], new short[0][]};
        // Vector methods are synchronized, so each single call is atomic. A size check followed by
        // elementAt is still two calls, though, and the vector can change between them if both the
        // UI thread and the thread started below use it.
        this.visibleObjects = new Vector();
        this.vineCells = new Vector();
        // Rows 3 and 16 hold the same four values, so either index gives the same entry, but they
        // are separate arrays and editing one leaves the other unchanged.
        this.objectRects = new int[][]{new int[]{0, 121, 9, 15}, new int[]{9, 120, 15, 16}, new int[]{24, 120, 13, 16}, new int[]{69, 166, 22, 16}, new int[]{37, 104, 22, 25}, new int[]{37, 129, 22, 18}, new int[]{37, 163, 22, 16}, new int[]{37, 147, 22, 16}, new int[]{169, 105, 22, 16}, new int[]{191, 104, 22, 25}, new int[]{155, 153, 27, 32}, new int[]{107, 126, 32, 27}, new int[]{128, 153, 27, 32}, new int[]{198, 42, 19, 42}, new int[]{107, 105, 43, 16}, new int[]{150, 105, 19, 16}, new int[]{69, 166, 22, 16}, new int[]{91, 185, 16, 16}, new int[]{107, 185, 14, 16}, new int[]{121, 185, 13, 16}, new int[]{134, 185, 13, 16}, new int[]{147, 185, 16, 16}, new int[]{163, 185, 16, 16}, new int[]{179, 185, 16, 16}, new int[]{0, 161, 36, 23}, new int[]{0, 184, 36, 9}, new int[]{0, 193, 36, 8}, new int[]{0, 136, 6, 25}, new int[]{6, 136, 5, 25}, new int[]{2, 23, 28, 51}, new int[]{107, 153, 21, 32}, new int[]{91, 153, 16, 32}, new int[]{0, 6, 56, 42}, new int[]{56, 6, 56, 42}, new int[]{112, 0, 57, 42}, new int[]{169, 0, 58, 42}, new int[]{148, 42, 50, 31}, new int[]{148, 73, 50, 31}, new int[]{107, 64, 41, 20}, new int[]{107, 84, 41, 20}, new int[]{82, 48, 25, 28}, new int[]{82, 76, 25, 28}, new int[]{54, 72, 10, 12}, new int[]{64, 72, 10, 12}, new int[]{0, 62, 54, 42}, new int[]{54, 84, 28, 20}, new int[]{139, 121, 32, 21}};
        this.bossRegions = new int[][]{new int[]{134, 0, 22, 24}, new int[]{134, 24, 18, 26}, new int[]{178, 22, 25, 28}, new int[]{157, 0, 9, 15}, new int[]{157, 15, 10, 14}, new int[]{159, 29, 15, 8}, new int[]{167, 5, 3, 9}, new int[]{168, 20, 4, 9}, new int[]{178, 14, 10, 8}, new int[]{79, 1, 7, 12}, new int[]{0, 0, 65, 50}, new int[]{111, 0, 23, 23}, new int[]{116, 24, 18, 26}, new int[]{65, 22, 25, 28}, new int[]{98, 5, 3, 9}, new int[]{96, 20, 4, 9}, new int[]{80, 14, 10, 8}, new int[]{102, 0, 9, 15}, new int[]{101, 15, 10, 14}, new int[]{94, 29, 15, 9}};
        this.bossParts = new byte[][][]{new byte[][]{new byte[]{0, 0, 0}, new byte[]{1, 2, 22}, new byte[]{3, -2, 20}, new byte[]{6, 15, 26}}, new byte[][]{new byte[]{0, 0, 1}, new byte[]{1, 2, 22}, new byte[]{4, -2, 21}, new byte[]{7, 15, 26}}, new byte[][]{new byte[]{0, 0, 0}, new byte[]{2, -7, 20}, new byte[]{-1, -8, 0}, new byte[]{-1, -8, 0}}, new byte[][]{new byte[]{0, 0, 0}, new byte[]{1, 11, 5}, new byte[]{5, 0, 0}, new byte[]{8, 25, 1}}, new byte[][]{new byte[]{-1, 0, 0}, new byte[]{-1, 11, 5}, new byte[]{-5, 0, 0}, new byte[]{-8, 25, 1}}};
        this.bossX = 400;
        this.bossY = 272;
        this.cloudRegions = new int[][]{new int[]{0, 34, 37, 42}, new int[]{0, 0, 39, 34}, new int[]{37, 43, 37, 33}, new int[]{47, 0, 15, 16}, new int[]{39, 16, 11, 4}, new int[]{39, 24, 11, 5}, new int[]{60, 13, 14, 23}};
        this.cloudParts = new byte[][]{new byte[]{0, 0, 0, 1, -39, 5, 4, 24, 13}, new byte[]{0, 0, 0, 2, -37, 6, 3, 19, 6}, new byte[]{0, 0, 0, 1, -39, 5, -1, 24, 13}, new byte[]{0, 0, 0, 2, -37, 6, -1, 24, 13}};
        this.springVisible = false;
        this.springPosition = new int[2];
        this.machineRegions = new int[][]{new int[]{3, 23, 16, 16}, new int[]{0, 0, 22, 19}, new int[]{23, 0, 19, 22}, new int[]{32, 24, 4, 6}, new int[]{31, 32, 6, 4}, new int[]{21, 23, 8, 7}, new int[]{20, 31, 10, 10}};
        this.machineParts = new byte[][]{new byte[]{0, 0, 0, 4, 3, 3}, new byte[]{1, -4, -3, 3, -1, 3}, new byte[]{0, 0, 0, 4, 3, 3}, new byte[]{0, 0, 0, 6, 2, 1}, new byte[]{2, -2, 2, 5, 6, 7}};
        this.charWidth = 8;
        // Level 0 is the start, and its enemySpawns entry is the empty one.
        this.currentLevel = 0;
        // Every slot starts null, so code that fills or draws sprites has to skip empty entries
        // and keep indexes below spriteCapacity, which is 50 unless changed.
        this.sprites = new SpriteImage[spriteCapacity];
        // Every row begins with 6, 28, 23, and the rows run from 7 to 17 values long, so the first
        // value is not a length. Readers must rely on each row's own length.
        this.spriteLists = new short[][]{new short[]{6, 28, 23, 35, 36, 15, 27}, new short[]{6, 28, 23, 0, 2, 20, 21, 22, 29, 31, 32, 33, 3, 34, 13}, new short[]{6, 28, 23, 0, 2, 8, 9, 20, 21, 22, 29, 31, 32, 33, 3, 34}, new short[]{6, 28, 23, 1, 8, 9, 20, 21, 22, 29, 31, 32, 33, 3, 34, 7}, new short[]{6, 28, 23, 0, 2, 20, 21, 22, 29, 31, 32, 33, 3, 34, 4, 5, 12}, new short[]{6, 28, 23, 0, 2, 10, 11, 21, 22, 29, 31, 32, 33, 3, 34}, new short[]{6, 28, 23, 0, 2, 10, 11, 21, 22, 29, 31, 20, 32, 33, 3, 34}, new short[]{6, 28, 23, 1, 2, 10, 11, 21, 22, 29, 31, 32, 33, 3, 34, 4, 5}};
        // running is static, so constructing another GameScreen sets it again for every reader
        // of the field, whatever it held before.
        running = true;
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
        // musicPlayer is assigned before realize, prefetch, the loop count and the volume lookup
        // run, so a failure in any later step still leaves a non-null player in whatever state it
        // reached. A missing resource makes getResourceAsStream return null, and a null result
        // from getControl makes the cast-and-call throw; both end in the catch below. Code that
        // uses musicPlayer must therefore allow for null, and also for a player that has no loop
        // count or volume set.
        try {
            // The audio comes from the application's own resources, with the content type taken
            // from GameStrings. When the resource is absent the stream is null and createPlayer throws,
            // which the catch absorbs.
            this.musicPlayer = Manager.createPlayer(getClass().getResourceAsStream(GameStrings.musicPath), GameStrings.midiMimeType);
            this.musicPlayer.realize();
            // Realize and then prefetch move the player through its states in order during
            // construction, so a later start has less work left to do. The volume level set just
            // after is on the 0 to 100 scale, so 70 sits below full.
            this.musicPlayer.prefetch();
            // A loop count of -1 repeats the clip without end. The loop count can only be changed
            // while the player is not started, which holds here because it has only been
            // prefetched; keep this call before any start.
            this.musicPlayer.setLoopCount(-1);
            ((VolumeControl) this.musicPlayer.getControl(GameStrings.volumeControlName)).setLevel(70);
        } catch (Exception e) {
            // the game runs on without music if the player can't be set up
        }
        // The thread is started as the very last step so that every field and table above is
        // already assigned when run begins. Thread.start makes all earlier writes visible to the
        // new thread, so anything assigned after this line would get no such guarantee and could
        // be read half-built. Keep this call last.
        new Thread(this).start();
    }

	private boolean busy;
	private byte mode;
	private byte state;
	private byte stateTicks;
	private SmsSender menu;
	private Image logoImage;
    /**
     * 4 and 8 move -x and +x, 16 takes a vine and 32 crouches; 0 means no direction held.
     */
	private static int directionMask = 0;
    /**
     * 128 means the jump key is down.
     */
	private static int hashKeyMask = 0;
    /**
     * 53 selects the punch (state 4) and 64 the kick (state 2).
     */
	private static int actionKeyMask = 0;
	private boolean dialogOpen;
	private long lastFrameTime;
	private int savedKey;
	private int messageY;
	private byte levelPhase;
	private byte spriteListIndex;
	private int score;
	private int health;
	private int bonusCount;
	private boolean bossActive;
	private boolean respawnPending;
	private boolean playerDying;
	private int fontHeight;
	private byte screenTilesX;
	private byte screenTilesY;
	private byte tilesetColumns;
    /**
     * Position is stored as short, range -32768..32767.
     */
	private short playerX;
	private short playerY;
	private byte playerState;
	private byte mapNumber;
    /**
     * Map size is read from unsigned bytes, so the map can have up to 255 columns and 255 rows.
     */
	private short mapCols;
	private short tileWidth;
	private byte animFrame;
	private int camOffsetX;
	private int camOffsetY;
	private boolean blinking;
	private byte springFrame;
	private byte springTimer;
	private byte nextScreenState;
	private int loadedSprites;
	private byte nextSubState;
	private byte loadingType;
	private byte loadPhase;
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
					String t = GameStrings.dotText;
					for(int i = 0; i < stateTicks % 5; i++)
						t += GameStrings.dotTextAlt;
					gg.drawString(t, screenWidth >> 1, screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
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
				slotEnabled[level - 1] = true;
				nextLevel();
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
				System.out.println((new StringBuffer(String.valueOf(GameStrings.gameSubStateKey))).append(subState).toString());
				subState = 100;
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
    private boolean effectsActive;
    private int messageX;
    private byte blinkTimer;
    private int hitTileX;
    private int hitTileY;
    private int specialItemTimer;
    private boolean specialItemTaken;
    private byte vineIndex;
    private int vineX;
    private boolean idleBlink;
    /**
     * In tenths of a pixel per tick; negative is upward.
     */
    private int jumpVelocity;
    private int verticalStep;
    private byte climbCooldown;
    private byte jumpDx;
    private byte tickCounter;
    private int frameOffsetX;
    private int frameOffsetY;
    private byte slideMode;
    private byte jumpPhase;
    private byte warpIndex;
    private byte warpStep;
    private byte warpTick;
    /**
     * Ranges from 0 to 25, built up while holding the charge.
     */
    private int attackReach;
    private int lives;
    private boolean playerHit;
    private byte softMenuState;
    private int textWidth;
    private byte menuSelection;
    private byte menuFrame;
    private byte bossFrame;
    /**
     * 0 is idle, 1 is opening for three drawn frames, 2 is launching for one frame.
     */
    private byte springState;
    private byte warpStage;
    private boolean warping;
    private byte sparkleTick;
    /**
     * 3 faces +x and 4 faces -x; the same values name those sides in collidesOnSide. Facing 4
     * draws every part mirrored.
     */
    private byte facing;

    /**
     * Each call runs one tick of the current screen and then draws it. screenState picks splash
     * (-1), menu (0), play (1) or loading (88), and subState the step within it. The message box
     * and popup are drawn last, on top.
     */
    public final void paint(Graphics graphics) {
        // Font metrics are read on every paint, so fontHeight and textWidth are current for
        // everything drawn after this.
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        fontHeight = graphics.getFont().getHeight();
        textWidth = graphics.getFont().stringWidth(GameStrings.youChar);
        if (dialogOpen || busy) {
            // keep the key for the message box or popup drawn at the end
            savedKey = pendingKey;
            // 8888 means no key. Hiding the key from the screen logic stops a press meant for the
            // box from also driving the menu or the player; it is restored just before the box is
            // drawn.
            pendingKey = 8888;
        }
        switch (screenState) {
            case -1:
                drawSplash(graphics);
                break;
            case 0:
                switch (subState) {
                    case -1:
                        // Shows the intro message once, then moves to the menu itself.
                        spawnEffect(102, 0, 0, 0, 0, 0, GameStrings.blankTextK);
                        subState = 0;
                        break;
                    case 0:
                        resetClip(graphics);
                        sprites[35].draw(graphics, 0, 0);
                        // Centres the 176-pixel-wide image: a 240-pixel-wide screen gives x = 32.
                        sprites[36].draw(graphics, (screenWidth - 176) / 2, 0);
                        resetClip(graphics);
                        // menuFrame cycles 0 to 3. The two arrows sit one pixel further out on
                        // frames 2 and 3, so they shift every two frames.
                        menuFrame = (byte) (++menuFrame % 4);
                        sprites[27].setRegion(0, 0, 16, 13);
                        if (menuFrame < 2) {
                            sprites[27].draw(graphics, 72, 260);
                        } else {
                            sprites[27].draw(graphics, 71, 260);
                        }
                        sprites[27].setRegion(16, 0, 16, 13);
                        if (menuFrame < 2) {
                            sprites[27].draw(graphics, 148, 260);
                        } else {
                            sprites[27].draw(graphics, 149, 260);
                        }
                        // Label rows are 13 pixels high below a 13-pixel top row, so selection 2
                        // reads from y 39.
                        sprites[27].setRegion(0, 13 + menuSelection * 13, 56, 13);
                        sprites[27].draw(graphics, 90, 261);
                        if (!dialogOpen && !effectsActive) {
                            switch (pendingKey) {
                                case -6:
                                case -5:
                                case 53:
                                    // Selections 0 to 5 map to sub-states 1 to 6. 1 and 2 both
                                    // start a game, 3 shows help, 4 info, 5 options, and 6 clears
                                    // running.
                                    subState = menuSelection + 1;
                                    pendingKey = 8888;
                                    break;
                                case 4:
                                    // The selection wraps between 0 and 5 in both directions.
                                    if (menuSelection > 0) {
                                        menuSelection--;
                                    } else {
                                        menuSelection = 5;
                                    }
                                    pendingKey = 8888;
                                    break;
                                case 8:
                                    if (menuSelection < 5) {
                                        menuSelection++;
                                    } else {
                                        menuSelection = 0;
                                    }
                                    pendingKey = 8888;
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case 1:
                        newGame();
                        startSequence(level, 1, 0, 0, 1);
                        loadLevel(level);
                        break;
                    case 2:
                        newGame();
                        startSequence(level, 1, 0, 0, 1);
                        loadLevel(level);
                        break;
                    case 3:
                        drawScrollableText(graphics, helpText);
                        break;
                    case 4:
                        drawScrollableText(graphics, aboutText);
                        break;
                    case 5:
                        drawOptionsMenu(graphics);
                        break;
                    case 6:
                        running = false;
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (subState) {
                    case 0:
                        startMusic();
                        if (!dialogOpen && !bossActive) {
                            switch (pendingKey) {
                                case -7:
                                    // Order matters: 2 becomes 1 before 0 is tested, so one press
                                    // moves only one step. From 0 a press shows the soft-key
                                    // message and enters 2; state 1 stays as it is.
                                    if (softMenuState == 2) {
                                        softMenuState = 1;
                                    }
                                    if (softMenuState == 0) {
                                        softMenuState = 2;
                                        spawnEffect(9, 4, 0, 0, 0, 0, GameStrings.blankTextM);
                                    }
                                    break;
                                case -6:
                                    subState = 1;
                                    hideNotify();
                                    break;
                                default:
                                    break;
                            }
                        }
                        // Keys not handled in this tick are dropped, not kept for later.
                        pendingKey = 8888;
                        if (!warping) {
                            warpStage = 1;
                        } else {
                            // The sparkle steps one frame every third tick through frames 1 to 5
                            // and stops after 15 ticks.
                            sparkleTick = (byte) (++sparkleTick % 3);
                            if (sparkleTick == 0) {
                                warpStage++;
                            }
                            if (warpStage > 5) {
                                warpStage = 1;
                                warping = false;
                            }
                        }
                        if (!bossActive && !dialogOpen && !busy) {
                            switch (playerState) {
                                case 0:
                                    // standing
                                    if (everyTicks(3)) {
                                        animFrame++;
                                    }
                                    idleBlink = false;
                                    // Standing forgets the last vine, so any vine can be grabbed
                                    // again.
                                    vineIndex = -1;
                                    // idleBlink can only be set on frame 4 and is cleared on every
                                    // other tick.
                                    if (animFrame == 4 && randomInt(4) > 2) {
                                        idleBlink = true;
                                    }
                                    if (animFrame > 5) {
                                        animFrame = 1;
                                    }
                                    // Each collidesOnSide tests whatever clearActiveParts,
                                    // activatePart and computeBoundingBox built last, so the box must
                                    // be rebuilt before the direction checks below.
                                    clearActiveParts();
                                    activatePart((byte) 6);
                                    computeBoundingBox(idleFrames, 0);
                                    switch (directionMask) {
                                        case 4:
                                            playerState = 1;
                                            animFrame = 1;
                                            facing = 4;
                                            break;
                                        case 8:
                                            playerState = 1;
                                            animFrame = 1;
                                            facing = 3;
                                            break;
                                        case 16:
                                            if (facing == 3) {
                                                // Facing +x, a vine is searched at offsets 20 and
                                                // -6; facing -x, at -16 and 6. Hanging places the
                                                // player at vineX - 16 or vineX + 32, 7 pixels
                                                // higher.
                                                if (findVine(20, 0) == -1 && findVine(-6, 0) == -1) {
                                                    break;
                                                }
                                                playerX = (short) (vineX - 16);
                                                playerY -= 7;
                                                playerState = 7;
                                                animFrame = 1;
                                                break;
                                            }
                                            if (findVine(-16, 0) == -1 && findVine(6, 0) == -1) {
                                                break;
                                            }
                                            playerX = (short) (vineX + 22 + 10);
                                            playerY -= 7;
                                            playerState = 7;
                                            animFrame = 1;
                                            break;
                                        case 32:
                                            // Crouching needs ground within 8 pixels below. The
                                            // drop of 42 - 23 = 19 pixels is undone when standing
                                            // up from the crawl.
                                            if (collidesOnSide(2, 0, 8)) {
                                                System.out.println(GameStrings.coLabel + hitTileY);
                                                playerState = 5;
                                                animFrame = 1;
                                                playerY = (short) (playerY + 42 - 23);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    // Later checks win. A jump replaces any walk or vine state
                                    // chosen above, and an action key pressed in the same tick
                                    // replaces the jump. A standing jump starts with no horizontal
                                    // speed.
                                    if (hashKeyMask == 128) {
                                        playerState = 77;
                                        jumpDx = 0;
                                        jumpVelocity = -140;
                                        animFrame = 1;
                                        jumpPhase = 0;
                                    }
                                    switch (actionKeyMask) {
                                        case 53:
                                            playerState = 4;
                                            animFrame = 1;
                                            break;
                                        case 64:
                                            playerState = 2;
                                            animFrame = 1;
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 1:
                                    // walking
                                    vineIndex = -1;
                                    if (climbCooldown > 0) {
                                        climbCooldown--;
                                    }
                                    animFrame++;
                                    if (animFrame > 6) {
                                        animFrame = 1;
                                    }
                                    // Any slope contact hands the walk over to state 9 before the
                                    // flat-ground move below runs.
                                    if (slopeContact() != 0) {
                                        playerState = 9;
                                        slideMode = 1;
                                        break;
                                    }
                                    clearActiveParts();
                                    activatePart((byte) 7);
                                    activatePart((byte) 9);
                                    activatePart((byte) 5);
                                    activatePart((byte) 2);
                                    activatePart((byte) 6);
                                    // Walking moves 6 pixels per tick. When blocked, the player is
                                    // placed flush to the wall: hitTileX - 24 going +x,
                                    // hitTileX + tileWidth + 18 going -x.
                                    if (directionMask == 8) {
                                        facing = 3;
                                        computeBoundingBox(idleFrames, 0);
                                        if (!collidesOnSide(3, 6, -4)) {
                                            playerX += 6;
                                        } else {
                                            playerX = (short) (hitTileX - 24);
                                        }
                                    }
                                    if (directionMask == 4) {
                                        facing = 4;
                                        computeBoundingBox(idleFrames, 0);
                                        if (!collidesOnSide(4, -6, -4)) {
                                            playerX -= 6;
                                        } else {
                                            playerX = (short) (hitTileX + tileWidth + 18);
                                        }
                                    }
                                    if (hashKeyMask == 128) {
                                        playerState = 77;
                                        if (facing == 4) {
                                            jumpDx = -4;
                                        } else {
                                            jumpDx = 4;
                                        }
                                        jumpVelocity = -140;
                                        animFrame = 1;
                                        jumpPhase = 0;
                                    }
                                    switch (actionKeyMask) {
                                        case 53:
                                            playerState = 4;
                                            animFrame = 1;
                                            break;
                                        case 64:
                                            playerState = 2;
                                            animFrame = 1;
                                            break;
                                        default:
                                            break;
                                    }
                                    // frame is 0-based: walkFrames holds six poses for animFrame 1
                                    // to 6.
                                    int frame = animFrame - 1;
                                    clearActiveParts();
                                    activatePart((byte) 6);
                                    activatePart((byte) 8);
                                    computeBoundingBox(walkFrames, frame);
                                    // no ground under the feet on these walk frames: start falling
                                    if ((frame == 0 || frame == 1 || frame == 3 || frame == 4) && !collidesOnSide(2, 0, 8)) {
                                        // Before falling, the player is moved clear of a wall
                                        // behind and keeps 4 pixels of forward drift. The fall
                                        // joins the jump at its falling phase with velocity 0.
                                        clearActiveParts();
                                        activatePart((byte) 7);
                                        activatePart((byte) 9);
                                        activatePart((byte) 5);
                                        computeBoundingBox(idleFrames, 0);
                                        if (facing == 3) {
                                            if (collidesOnSide(4, 0, 4)) {
                                                playerX = (short) (hitTileX + 10);
                                            }
                                            jumpDx = 4;
                                        }
                                        if (facing == 4) {
                                            if (collidesOnSide(3, 0, 4)) {
                                                playerX = (short) (hitTileX - 15);
                                            }
                                            jumpDx = -4;
                                        }
                                        playerState = 77;
                                        animFrame = 5;
                                        jumpPhase = 3;
                                        jumpVelocity = 0;
                                    }
                                    // Releasing the direction key leaves the player standing only
                                    // if ground lies within 4 pixels; otherwise the player falls.
                                    if (directionMask == 0) {
                                        clearActiveParts();
                                        activatePart((byte) 6);
                                        activatePart((byte) 8);
                                        computeBoundingBox(idleFrames, 0);
                                        if (!collidesOnSide(2, 0, 4)) {
                                            playerState = 77;
                                            animFrame = 5;
                                            jumpPhase = 3;
                                            jumpVelocity = 0;
                                        } else {
                                            climbCooldown = 0;
                                            playerState = 0;
                                            animFrame = 1;
                                        }
                                    }
                                    if (level == 1) {
                                        checkHints();
                                    }
                                    switch (level) {
                                        case 5:
                                            // Levels 5 and 6 end when the column under playerX +
                                            // 10 reaches 108. With a tileWidth of 16 that means
                                            // playerX 1718 or more.
                                            if ((playerX + 10) / tileWidth >= 108) {
                                                finishLevel();
                                            }
                                            break;
                                        case 6:
                                            if ((playerX + 10) / tileWidth >= 108) {
                                                finishLevel();
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 2:
                                    animFrame++;
                                    if (animFrame > 6) {
                                        playerState = 0;
                                        animFrame = 1;
                                    }
                                    // The hit check runs on frames 3 and 4 only, so twice per
                                    // attack.
                                    if (animFrame != 3 && animFrame != 4) {
                                        break;
                                    }
                                    checkAttackHits();
                                    break;
                                case 3:
                                    // walking along a scripted path
                                    animFrame++;
                                    if (animFrame > 4) {
                                        animFrame = 1;
                                    }
                                    switch (warpStep) {
                                        case 0:
                                            // The scripted walk waits until the sparkle has
                                            // finished.
                                            if (!warping) {
                                                warpStep = 1;
                                            }
                                            break;
                                        case 1:
                                            playerX += warpStepDelta[0];
                                            playerY += warpStepDelta[1];
                                            // The approach ends only once x or y is no longer
                                            // below row 0's target, so at least one velocity must
                                            // be positive. Both coordinates are then set exactly.
                                            if (playerX < warpPaths[warpIndex][0][1]
                                                    && playerY < warpPaths[warpIndex][0][2]) {
                                                break;
                                            }
                                            playerX = (short) warpPaths[warpIndex][0][1];
                                            playerY = (short) warpPaths[warpIndex][0][2];
                                            warpStep = 2;
                                            break;
                                        // Each tick takes the next row: [0] is the facing, and [1]
                                        // and [2] are the point passed to moveTo. Paths 1, 2 and 3
                                        // have their own endings at the last row; any other path
                                        // returns to standing.
                                        case 2:
                                            warpTick++;
                                            if (warpIndex == 1) {
                                                if (warpTick >= warpPaths[warpIndex].length - 1) {
                                                    // At the end of path 1 the player is placed 10
                                                    // pixels above the spring once and the spring starts
                                                    // (state 1). Each later tick waits here until the
                                                    // spring reaches state 2, then launches the player
                                                    // upward in state 101 with velocity -230 and returns
                                                    // the spring to 0.
                                                    if (springState == 0) {
                                                        playerY = (short) (springPosition[1] - 10);
                                                        playerX = (short) springPosition[0];
                                                        springState = 1;
                                                    }
                                                    if (springState == 2) {
                                                        playerY = (short) (springPosition[1] - 50);
                                                        playerX = (short) springPosition[0];
                                                        animFrame = 3;
                                                        jumpPhase = 1;
                                                        jumpVelocity = -230;
                                                        playerState = 101;
                                                        springState = 0;
                                                        System.out.println(GameStrings.xCoordLabel + (playerX / 16)
                                                                + GameStrings.yCoordLabel + (playerY / 16));
                                                    }
                                                    break;
                                                }
                                            } else if (warpIndex == 2) {
                                                // State 102 has no case in the state machine or the
                                                // draw switch, so the player neither moves nor is
                                                // drawn while it lasts.
                                                if (warpTick >= warpPaths[warpIndex].length - 1) {
                                                    System.out.println(GameStrings.finishedText);
                                                    facing = 3;
                                                    playerState = 102;
                                                    spawnEffect(100, 0, 170, 0, 0, 0, GameStrings.blankTextN);
                                                    break;
                                                }
                                            } else if (warpIndex == 3) {
                                                if (warpTick >= warpPaths[warpIndex].length - 1) {
                                                    facing = 3;
                                                    playerX = 696;
                                                    playerState = 77;
                                                    jumpPhase = 3;
                                                    animFrame = 5;
                                                    spawnEffect(55, 720 + camOffsetX, playerY + camOffsetY, 0, 0, 0, GameStrings.blankTextS);
                                                    // The first enemy counts as defeated only below 0,
                                                    // so health of exactly 0 is not enough.
                                                    enemyHealth[0] -= 100;
                                                    if (enemyHealth[0] < 0) {
                                                        enemyTimer[0] = 0;
                                                        defeatedFlags[0] = true;
                                                    }
                                                }
                                            } else if (warpTick >= warpPaths[warpIndex].length - 1) {
                                                playerState = 0;
                                            }
                                            facing = (byte) warpPaths[warpIndex][warpTick][0];
                                            moveTo(warpPaths[warpIndex][warpTick][1], warpPaths[warpIndex][warpTick][2]);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 4:
                                    // && binds tighter than ||, so the punch carries on unless the
                                    // action key is still held on frame 1 or 2. That case turns
                                    // the punch into a charge.
                                    if (animFrame != 1 && animFrame != 2 || actionKeyMask != 53) {
                                        animFrame++;
                                        if (animFrame > 3) {
                                            playerState = 0;
                                            animFrame = 1;
                                        }
                                        if (animFrame == 3) {
                                            checkAttackHits();
                                        }
                                        break;
                                    }
                                    playerState = 6;
                                    animFrame = 1;
                                    break;
                                case 5:
                                    // crawling
                                    if (climbCooldown > 0) {
                                        climbCooldown--;
                                    }
                                    // Facing never changes while crawling. Moving with the facing
                                    // plays the frames forward; moving against it plays them
                                    // backward. A blocker ahead sets a 6-tick pause. Otherwise the
                                    // player moves 3 pixels, and losing the ground under the hip
                                    // drops into a fall placed from hitTileX.
                                    if (directionMask == 8 && facing == 3) {
                                        animFrame++;
                                        if (animFrame > 6) {
                                            animFrame = 1;
                                        }
                                        if (climbCooldown == 0) {
                                            if (partCollides(13, 7, 3, 2, faceFrames, crouchFrames, animFrame - 1)) {
                                                climbCooldown += 6;
                                            } else {
                                                playerX += 3;
                                                if (!partCollides(0, 6, 2, 7, hipFrames, crouchFrames, animFrame - 1)) {
                                                    playerState = 77;
                                                    animFrame = 4;
                                                    jumpVelocity = 1;
                                                    playerX = (short) (hitTileX + 16 + 12);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    if (directionMask == 4 && facing == 3) {
                                        animFrame--;
                                        if (animFrame < 1) {
                                            animFrame = 6;
                                        }
                                        if (climbCooldown == 0) {
                                            if (partCollides(-41, 7, 4, 2, faceFrames, crouchFrames, animFrame - 1)) {
                                                climbCooldown += 6;
                                            } else {
                                                playerX -= 3;
                                                if (!partCollides(-4, 6, 2, 7, hipFrames, crouchFrames, animFrame - 1)) {
                                                    playerState = 77;
                                                    animFrame = 4;
                                                    jumpVelocity = 1;
                                                    playerX = (short) (hitTileX - 24);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    if (directionMask == 4 && facing == 4) {
                                        animFrame++;
                                        if (animFrame > 6) {
                                            animFrame = 1;
                                        }
                                        if (climbCooldown == 0) {
                                            if (partCollides(-13, 7, 4, 2, faceFrames, crouchFrames, animFrame - 1)) {
                                                climbCooldown += 6;
                                            } else {
                                                playerX -= 3;
                                                if (!partCollides(0, 6, 2, 7, hipFrames, crouchFrames, animFrame - 1)) {
                                                    playerState = 77;
                                                    animFrame = 4;
                                                    jumpVelocity = 1;
                                                    playerX = (short) (hitTileX - 12);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    if (directionMask == 8 && facing == 4) {
                                        animFrame--;
                                        if (animFrame < 1) {
                                            animFrame = 6;
                                        }
                                        if (climbCooldown == 0) {
                                            if (partCollides(41, 7, 3, 2, faceFrames, crouchFrames, animFrame - 1)) {
                                                climbCooldown += 6;
                                            } else {
                                                playerX += 3;
                                                if (!partCollides(4, 6, 2, 7, hipFrames, crouchFrames, animFrame - 1)) {
                                                    playerState = 77;
                                                    animFrame = 4;
                                                    jumpVelocity = 1;
                                                    playerX = (short) (hitTileX + 16 + 24);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    // Standing up needs 19 pixels of clear ceiling and lifts the
                                    // player by the same 19 pixels the crouch added.
                                    if (directionMask == 16 && !partCollides(0, -19, 1, 1, headFrames, idleFrames, 0)) {
                                        animFrame = 1;
                                        playerState = 0;
                                        playerY -= 19;
                                    }
                                    partCollides(0, 6, 2, 7, hipFrames, crouchFrames, animFrame - 1);
                                    break;
                                case 6:
                                    // charging while the action key is held
                                    if (actionKeyMask == 53 && animFrame <= 4) {
                                        animFrame++;
                                        if (animFrame > 4) {
                                            animFrame = 1;
                                        }
                                        attackReach++;
                                        if (attackReach >= 25) {
                                            attackReach = 25;
                                        }
                                        break;
                                    }
                                    animFrame++;
                                    if (animFrame > 6) {
                                        animFrame = 6;
                                    }
                                    if (animFrame == 6) {
                                        checkAttackHits();
                                        attackReach -= 2;
                                        if (attackReach <= 0) {
                                            playerState = 0;
                                            animFrame = 1;
                                        }
                                    }
                                    break;
                                case 7:
                                    updateClimbing();
                                    break;
                                case 8:
                                    animFrame++;
                                    if (animFrame > 4) {
                                        animFrame = 1;
                                    }
                                    break;
                                case 9:
                                    // on a slope
                                    switch (slideMode) {
                                        case 0:
                                            animFrame++;
                                            idleBlink = false;
                                            if (animFrame == 4 && randomInt(4) > 2) {
                                                idleBlink = true;
                                            }
                                            if (animFrame > 5) {
                                                animFrame = 1;
                                            }
                                            if (directionMask == 8) {
                                                if (facing == 4) {
                                                    playerX -= 14;
                                                }
                                                facing = 3;
                                                slideMode = 1;
                                                animFrame = 1;
                                                break;
                                            }
                                            if (directionMask == 4) {
                                                if (facing == 3) {
                                                    playerX += 14;
                                                }
                                                facing = 4;
                                                slideMode = 1;
                                                animFrame = 1;
                                            }
                                            break;
                                        case 1:
                                            animFrame++;
                                            if (animFrame > 6) {
                                                animFrame = 1;
                                            }
                                            if (directionMask == 8) {
                                                facing = 3;
                                            } else if (directionMask == 4) {
                                                facing = 4;
                                            } else if (directionMask == 0) {
                                                slideMode = 0;
                                                animFrame = 1;
                                            }
                                            // Values 1 to 4 move the player 4 pixels diagonally
                                            // along the slope. 0 means off the slope: the player
                                            // goes back to walking, snapped 42 above any ground
                                            // within 4 pixels.
                                            switch (slopeContact()) {
                                                case 0:
                                                    playerState = 1;
                                                    if (collidesOnSide(2, 0, 4)) {
                                                        playerY = (short) (hitTileY - 42);
                                                    }
                                                    break;
                                                case 1:
                                                    playerX += 4;
                                                    playerY -= 4;
                                                    break;
                                                case 2:
                                                    playerX += 4;
                                                    playerY += 4;
                                                    break;
                                                case 3:
                                                    playerX -= 4;
                                                    playerY -= 4;
                                                    break;
                                                case 4:
                                                    playerX -= 4;
                                                    playerY += 4;
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    // A jump from a slope keeps the current horizontal speed.
                                    if (hashKeyMask == 128) {
                                        playerState = 77;
                                        jumpVelocity = -140;
                                        animFrame = 1;
                                        jumpPhase = 0;
                                    }
                                    break;
                                case 10:
                                    // knocked back, waiting to recover
                                    animFrame = 1;
                                    // Recovery waits for everyTicks(4). On recovery the player
                                    // is moved off a wall on the side opposite the facing, and
                                    // falls if no ground lies within 4 pixels.
                                    if (everyTicks(4)) {
                                        playerState = 0;
                                        animFrame = 1;
                                        tickCounter = 0;
                                        playerHit = false;
                                        clearActiveParts();
                                        activatePart((byte) 6);
                                        activatePart((byte) 8);
                                        computeBoundingBox(idleFrames, 0);
                                        if (facing == 3) {
                                            if (collidesOnSide(4, 0, -4)) {
                                                playerX = (short) (hitTileX + 10);
                                            }
                                        } else if (collidesOnSide(3, 0, -4)) {
                                            playerX = (short) (hitTileX - 15);
                                        }
                                        if (!collidesOnSide(2, 0, 4)) {
                                            playerState = 77;
                                            animFrame = 5;
                                            jumpPhase = 3;
                                            jumpVelocity = 0;
                                        }
                                    }
                                    break;
                                case 44:
                                    // dying
                                    if (!playerDying) {
                                        lives--;
                                        if (lives < 1) {
                                            subState = 100;
                                            break;
                                        }
                                        respawnPending = true;
                                    }
                                    break;
                                case 77:
                                    // jumping or falling
                                    switch (directionMask) {
                                        case 4:
                                            facing = 4;
                                            jumpDx = -4;
                                            break;
                                        case 8:
                                            facing = 3;
                                            jumpDx = 4;
                                            break;
                                        default:
                                            break;
                                    }
                                    switch (jumpPhase) {
                                        case 0:
                                            // The first tick of a jump, on frame 1, only advances
                                            // the pose. Motion starts on frame 2, and frame 3
                                            // begins the rising phase.
                                            if (animFrame == 2) {
                                                // Velocity is in tenths of a pixel, so -140 gives a
                                                // first step of -14. With +18 per tick the following
                                                // steps are -12, -10, -8, -6, -5, -3 and -1 (integer
                                                // division truncates toward zero). After eight
                                                // additions velocity is 4, which ends the rise.
                                                verticalStep = jumpVelocity / 10;
                                                jumpVelocity += 18;
                                                computeFrameOffset(7, jumpFrames, 2, jumpDx, verticalStep);
                                                applyFrameOffset();
                                            }
                                            animFrame++;
                                            if (animFrame == 3) {
                                                jumpPhase = 1;
                                            }
                                            break;
                                        case 1:
                                            verticalStep = jumpVelocity / 10;
                                            jumpVelocity += 18;
                                            computeFrameOffset(7, jumpFrames, animFrame - 1, jumpDx, verticalStep);
                                            clearActiveParts();
                                            activatePart((byte) 7);
                                            activatePart((byte) 9);
                                            activatePart((byte) 5);
                                            computeBoundingBox(jumpFrames, animFrame - 1);
                                            // With a wall on the facing side, the opposite side is
                                            // tested as well. Only when that side is clear is x
                                            // snapped flush to the wall; the vertical step still
                                            // applies.
                                            if (collidesOnSide(facing, frameOffsetX, frameOffsetY)) {
                                                clearActiveParts();
                                                activatePart((byte) 7);
                                                computeBoundingBox(jumpFrames, animFrame - 1);
                                                int side = 3;
                                                if (facing == 3) {
                                                    side = 4;
                                                }
                                                if (!collidesOnSide(side, frameOffsetX, frameOffsetY)) {
                                                    if (facing == 3) {
                                                        playerX = (short) (hitTileX - 24);
                                                    }
                                                    if (facing == 4) {
                                                        playerX = (short) (hitTileX + tileWidth + 18);
                                                    }
                                                }
                                                playerY += frameOffsetY;
                                            } else {
                                                clearActiveParts();
                                                activatePart((byte) 2);
                                                computeBoundingBox(jumpFrames, animFrame - 1);
                                                // shrink the hit box to half its size around its centre
                                                int left = hitBox[0] + (hitBox[2] - hitBox[0]) * 50 / 200;
                                                int top = hitBox[1] + (hitBox[7] - hitBox[1]) * 50 / 200;
                                                int width = (hitBox[2] - hitBox[0]) * 50 / 100;
                                                int height = (hitBox[7] - hitBox[1]) * 50 / 100;
                                                // All eight values are rewritten so the four corners
                                                // still form a rectangle. The shrunk box is used
                                                // only for the ceiling test that follows.
                                                hitBox[0] = left;
                                                hitBox[1] = top;
                                                hitBox[4] = left + width;
                                                hitBox[5] = top + height;
                                                hitBox[2] = hitBox[4];
                                                hitBox[3] = hitBox[1];
                                                hitBox[6] = hitBox[0];
                                                hitBox[7] = hitBox[5];
                                                // A hit on this test cuts the rise short: velocity
                                                // drops to 0 and the jump moves on to the apex phase
                                                // early.
                                                if (!collidesOnSide(1, frameOffsetX, frameOffsetY)) {
                                                    applyFrameOffset();
                                                } else {
                                                    computeFrameOffset(7, jumpFrames, 3, 0, 0);
                                                    applyFrameOffset();
                                                    // Hitting a ceiling zeroes the velocity and starts
                                                    // the apex phase, ending the rise early.
                                                    jumpVelocity = 0;
                                                    jumpPhase = 2;
                                                    animFrame++;
                                                }
                                            }
                                            // Once velocity is no longer negative, the apex pose
                                            // is shown and phase 2 follows.
                                            if (jumpVelocity >= 0) {
                                                computeFrameOffset(7, jumpFrames, animFrame, 0, 0);
                                                applyFrameOffset();
                                                animFrame++;
                                                jumpPhase = 2;
                                            }
                                            break;
                                        case 2:
                                            // The apex lasts one tick: horizontal speed moves 1
                                            // toward zero and the fall phase begins.
                                            verticalStep = jumpVelocity / 10;
                                            jumpVelocity += 18;
                                            if (jumpDx > 0) {
                                                jumpDx--;
                                            } else if (jumpDx < 0) {
                                                jumpDx++;
                                            }
                                            jumpPhase = 3;
                                            computeFrameOffset(7, jumpFrames, animFrame, 0, 0);
                                            applyFrameOffset();
                                            animFrame++;
                                            break;
                                        case 3:
                                            verticalStep = jumpVelocity / 10;
                                            // Gravity stops once velocity reaches 130, so the fall
                                            // speed settles between 130 and 147. Starting from 0
                                            // it runs 18, 36, up to 126, then 144, a step of 14
                                            // pixels per tick.
                                            if (jumpVelocity < 130) {
                                                jumpVelocity += 18;
                                            }
                                            // Horizontal drift is damped by 1 per tick, and only
                                            // once the fall is faster than 120.
                                            if (jumpVelocity > 120) {
                                                if (jumpDx > 0) {
                                                    jumpDx--;
                                                } else if (jumpDx < 0) {
                                                    jumpDx++;
                                                }
                                            }
                                            clearActiveParts();
                                            activatePart((byte) 7);
                                            activatePart((byte) 9);
                                            activatePart((byte) 5);
                                            computeBoundingBox(jumpFrames, animFrame - 1);
                                            computeFrameOffset(7, jumpFrames, animFrame - 1, jumpDx, verticalStep);
                                            // With a wall on the facing side, horizontal speed is
                                            // dropped and the player moves only vertically this
                                            // tick, landing if ground lies within frameOffsetY.
                                            if (collidesOnSide(facing, frameOffsetX, frameOffsetY / 2)) {
                                                clearActiveParts();
                                                activatePart((byte) 2);
                                                computeBoundingBox(jumpFrames, animFrame - 1);
                                                if (!collidesOnSide(1, frameOffsetX, frameOffsetY)) {
                                                    if (facing == 3) {
                                                        playerX = (short) (hitTileX - 24);
                                                    }
                                                    if (facing == 4) {
                                                        playerX = (short) (hitTileX + tileWidth + 18);
                                                    }
                                                }
                                                jumpDx = 0;
                                                clearActiveParts();
                                                activatePart((byte) 8);
                                                computeBoundingBox(jumpFrames, animFrame - 1);
                                                if (collidesOnSide(2, 0, frameOffsetY)) {
                                                    jumpPhase = 4;
                                                    // On landing the jump pose is kept for one tick with
                                                    // its origin 55 above the ground. Phase 4 then
                                                    // switches to standing at 42 above the same
                                                    // hitTileY, so nothing may change hitTileY
                                                    // between the two ticks.
                                                    playerY = (short) (hitTileY - 55);
                                                    animFrame = 7;
                                                    jumpDx = 0;
                                                    break;
                                                }
                                                playerY += frameOffsetY;
                                                break;
                                            }
                                            clearActiveParts();
                                            activatePart((byte) 8);
                                            computeBoundingBox(jumpFrames, animFrame - 1);
                                            if (collidesOnSide(2, frameOffsetX, frameOffsetY)) {
                                                jumpPhase = 4;
                                                playerY = (short) (hitTileY - 55);
                                                animFrame = 7;
                                                jumpDx = 0;
                                            } else {
                                                playerY += frameOffsetY;
                                            }
                                            // Horizontal motion is applied after the ground test,
                                            // including on the tick that lands.
                                            playerX += frameOffsetX;
                                            break;
                                        case 4:
                                            // Uses the hitTileY stored by the landing test on
                                            // the previous tick.
                                            playerState = 0;
                                            animFrame = 1;
                                            playerY = (short) (hitTileY - 42);
                                            break;
                                        default:
                                            break;
                                    }
                                    // grab a vine in reach
                                    if (facing == 3) {
                                        if (findVine(20, 0) != -1 && findVine(20, 0) != vineIndex) {
                                            playerX = (short) (vineX - 16);
                                            playerState = 7;
                                            animFrame = 1;
                                            break;
                                        }
                                        if (findVine(-6, 0) != -1 && findVine(-6, 0) != vineIndex) {
                                            playerX = (short) (vineX + 22 + 10);
                                            facing = 4;
                                            playerState = 7;
                                            animFrame = 1;
                                        }
                                    } else {
                                        if (findVine(-16, 0) != -1 && findVine(-16, 0) != vineIndex) {
                                            playerX = (short) (vineX + 22 + 10);
                                            playerState = 7;
                                            animFrame = 1;
                                            break;
                                        }
                                        if (findVine(6, 0) != -1 && findVine(6, 0) != vineIndex) {
                                            playerX = (short) (vineX - 16);
                                            facing = 3;
                                            playerState = 7;
                                            animFrame = 1;
                                        }
                                    }
                                    // queue an attack started in the air
                                    if (queuedAttack[0] == -1) {
                                        // Only the rising phase (1) and the falling phase (3)
                                        // accept a new air attack; takeoff and apex ignore the
                                        // action key.
                                        if (jumpPhase == 1 || jumpPhase == 3) {
                                            switch (actionKeyMask) {
                                                case 53:
                                                    queuedAttack[0] = 4;
                                                    queuedAttack[1] = animFrame;
                                                    queuedAttack[2] = 0;
                                                    break;
                                                case 64:
                                                    queuedAttack[0] = 2;
                                                    queuedAttack[1] = animFrame;
                                                    queuedAttack[2] = 0;
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    } else {
                                        queuedAttack[1] = animFrame;
                                    }
                                    // While springState is 1, the player is held 17 pixels above the
                                    // spring's y (24 - 41) in the takeoff pose. At 2 the player is
                                    // launched with velocity -160 straight into the rising phase.
                                    if (springState == 1) {
                                        playerY = (short) (springPosition[1] + 24 - 41);
                                        animFrame = 2;
                                        jumpPhase = 0;
                                        break;
                                    }
                                    if (springState == 2) {
                                        playerY = (short) (springPosition[1] - 50);
                                        animFrame = 3;
                                        jumpPhase = 1;
                                        jumpVelocity = -160;
                                        break;
                                    }
                                    // While specialItemTaken is on, a jump press in the air gives one
                                    // more jump at -115 and uses up the flash.
                                    if (specialItemTaken && hashKeyMask == 128) {
                                        jumpPhase = 0;
                                        animFrame = 2;
                                        jumpVelocity = -115;
                                        specialItemTaken = false;
                                    }
                                    break;
                                case 101:
                                    // carried upwards out of the level
                                    jumpVelocity += 15;
                                    verticalStep = jumpVelocity / 10;
                                    if (verticalStep <= -16) {
                                        verticalStep = -16;
                                    }
                                    if (jumpVelocity > -90) {
                                        jumpVelocity = -90;
                                    }
                                    playerY += verticalStep;
                                    // The level ends as soon as the player rises above y 0.
                                    if (playerY < 0) {
                                        finishLevel();
                                        System.out.println(GameStrings.xCoordLabelAlt + (playerX / 16) + GameStrings.yCoordLabelAlt + (playerY / 16));
                                    }
                                    break;
                                default:
                                    break;
                            }
                            collectItems();
                        }
                        // Anything called above may have changed screenState; the rest of the
                        // frame runs only while still in play.
                        if (screenState == 1) {
                            if (!bossActive && !dialogOpen && !busy) {
                                updateEnemies();
                            }
                            // A pending knockback takes effect only in the ground states 0, 1, 2,
                            // 4 and 6. The player is pushed 4 pixels against the facing direction,
                            // or flush to a wall there, loses any charge and enters state 10. In
                            // other states playerHit stays set until one of these states is
                            // reached.
                            if (playerHit) {
                                switch (playerState) {
                                    case 0:
                                    case 1:
                                    case 2:
                                    case 4:
                                    case 6:
                                        clearActiveParts();
                                        activatePart((byte) 6);
                                        activatePart((byte) 8);
                                        computeBoundingBox(idleFrames, 0);
                                        if (facing == 3) {
                                            if (collidesOnSide(4, -4, -4)) {
                                                playerX = (short) (hitTileX + 10);
                                            } else {
                                                playerX -= 4;
                                            }
                                        } else if (collidesOnSide(3, 4, -4)) {
                                            playerX = (short) (hitTileX - 15);
                                        } else {
                                            playerX += 4;
                                        }
                                        playerState = 10;
                                        attackReach = 0;
                                        animFrame = 1;
                                        tickCounter = 0;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // Draw order sets the layering: background, enemies, the level-7
                            // ending, player, foreground, bonus icon, spring, and the HUD on top.
                            clearScreen(graphics);
                            drawMap(graphics);
                            drawEnemies(graphics);
                            if (level == 7) {
                                switch (levelPhase) {
                                    case 0:
                                        // Level 7 stops the player 18 pixels short of the
                                        // column-93 boundary and opens the final dialog. Once the
                                        // dialog is closed, sub-state 101 shows the victory
                                        // screen.
                                        if (playerX >= 93 * tileWidth && !dialogOpen) {
                                            playerX = (short) (93 * tileWidth - 18);
                                            playerState = 0;
                                            animFrame = 1;
                                            levelPhase = 1;
                                            showMessage(GameStrings.tipLoseText, 0, 1, 6, screenHeight - 18, false);
                                        }
                                        break;
                                    case 1:
                                        if (!dialogOpen) {
                                            subState = 101;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                bossFrame = (byte) (animFrame % 2);
                                drawBoss(graphics);
                            }
                            // Set after the state machine has run, so the dying state takes effect
                            // on the next tick.
                            if (playerDying) {
                                playerState = 44;
                            }
                            if (respawnPending) {
                                placePlayerAtStart();
                            }
                            // while blinking the player is hidden on some frames
                            boolean playerHidden = false;
                            // Blinking lasts 12 ticks. The player is hidden when blinkTimer % 4 is
                            // 3 (ticks 3, 7 and 11) and on the tick the blink ends.
                            if (blinking) {
                                blinkTimer++;
                                if (blinkTimer >= 12) {
                                    blinkTimer = 0;
                                    blinking = false;
                                    playerHidden = true;
                                } else if (blinkTimer % 4 >= 3) {
                                    playerHidden = true;
                                }
                            }
                            if (!playerHidden) {
                                // An air attack borrows playerState and animFrame only for this
                                // draw and its hit check. Both are set back to 77 and the stored
                                // frame after drawing. Because this sits inside the visible
                                // branch, the attack counter does not advance on frames hidden by
                                // blinking.
                                queued:
                                if (queuedAttack[0] != -1) {
                                    playerState = queuedAttack[0];
                                    queuedAttack[2]++;
                                    switch (queuedAttack[0]) {
                                        case 2:
                                            // Attack 2 runs for six counted frames and attack 4
                                            // for three. After that the slot is freed with -1 and
                                            // the jump resumes in the same frame.
                                            if (queuedAttack[2] > 6) {
                                                playerState = 77;
                                                queuedAttack[0] = -1;
                                                break queued;
                                            }
                                            break;
                                        case 4:
                                            if (queuedAttack[2] > 3) {
                                                playerState = 77;
                                                queuedAttack[0] = -1;
                                                break queued;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    animFrame = queuedAttack[2];
                                    // For either air attack, the hit check runs once, on the third
                                    // counted frame.
                                    if (animFrame == 3) {
                                        checkAttackHits();
                                    }
                                }
                                resetClip(graphics);
                                int drawX = playerX + camOffsetX;
                                int drawY = playerY + camOffsetY;
                                // An air attack drawn during the fall phase is shown 22 pixels
                                // below the player position.
                                if (queuedAttack[0] != -1 && jumpPhase == 3) {
                                    drawY += 22;
                                }
                                switch (playerState) {
                                    case 0:
                                        // Every animation here is indexed by animFrame - 1, so
                                        // animFrame must be at least 1 in every drawn state.
                                        drawCharacter(graphics, idleFrames, drawX, drawY, (byte) (animFrame - 1));
                                        break;
                                    case 1:
                                    case 11:
                                        drawCharacter(graphics, walkFrames, drawX, drawY, (byte) (animFrame - 1));
                                        break;
                                    case 2:
                                        drawCharacter(graphics, kickFrames, drawX, drawY, (byte) (animFrame - 1));
                                        break;
                                    case 3:
                                        // The scripted walk is drawn only in its waypoint phase;
                                        // nothing is drawn while it waits or approaches.
                                        if (warpStep == 2) {
                                            sprites[31].setRegion(warpWalkFrames[animFrame - 1]);
                                            if (facing == 4) {
                                                sprites[31].setFlipped();
                                            }
                                            sprites[31].draw(graphics, drawX, drawY);
                                        }
                                        break;
                                    case 4:
                                        drawCharacter(graphics, punchFrames, drawX, drawY, (byte) (animFrame - 1));
                                        break;
                                    case 5:
                                        drawCharacter(graphics, crouchFrames, drawX, drawY, (byte) (animFrame - 1));
                                        break;
                                    case 6:
                                        drawCharacter(graphics, chargeFrames, drawX, drawY, (byte) (animFrame - 1));
                                        break;
                                    case 7:
                                        drawCharacter(graphics, climbFrames, drawX, drawY, (byte) (animFrame - 1));
                                        break;
                                    case 8:
                                        drawCharacter(graphics, waitFrames, drawX, drawY, (byte) (animFrame - 1));
                                        break;
                                    case 9:
                                        switch (slideMode) {
                                            case 0:
                                                drawCharacter(graphics, idleFrames, drawX, drawY, (byte) (animFrame - 1));
                                                break;
                                            case 1:
                                                drawCharacter(graphics, walkFrames, drawX, drawY, (byte) (animFrame - 1));
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    case 10:
                                        drawCharacter(graphics, knockbackFrames, drawX, drawY, (byte) (animFrame - 1));
                                        break;
                                    case 77:
                                        drawCharacter(graphics, jumpFrames, drawX, drawY, (byte) (animFrame - 1));
                                        break;
                                    case 101:
                                        if (jumpVelocity < 0) {
                                            sprites[31].setRegion(objectRects[29]);
                                            if (facing == 4) {
                                                sprites[31].setFlipped();
                                            }
                                            sprites[31].draw(graphics, drawX, drawY);
                                            break;
                                        }
                                        drawCharacter(graphics, jumpFrames, drawX, drawY, (byte) (animFrame - 1));
                                        break;
                                    default:
                                        break;
                                }
                                if (queuedAttack[0] != -1) {
                                    playerState = 77;
                                    animFrame = queuedAttack[1];
                                }
                            }
                            drawObjects(graphics);
                            if (specialItemTaken) {
                                specialItemTimer++;
                                if (specialItemTimer % 4 < 2) {
                                    sprites[22].setRegion(objectRects[16]);
                                    sprites[22].draw(graphics, screenWidth - 22, 2);
                                }
                                // The icon shows for two frames and hides for two. The flash ends
                                // once specialItemTimer passes 100; the timer is not reset here.
                                if (specialItemTimer > 100) {
                                    specialItemTaken = false;
                                }
                            }
                            if (springVisible) {
                                // springState 1 counts three drawn frames on spring frame 0, then
                                // shows frame 2 and becomes 2. State 2 lasts one drawn frame
                                // before returning to 0. Player logic runs earlier in paint, so it
                                // sees state 2 only on the frame after it was set, and that is the
                                // only frame it can launch from.
                                if (springState == 1) {
                                    springTimer++;
                                    springFrame = 0;
                                    if (springTimer >= 3) {
                                        springFrame = 2;
                                        springState = 2;
                                        springTimer = 0;
                                    }
                                } else if (springState == 2) {
                                    springFrame = 1;
                                    springState = 0;
                                } else {
                                    springFrame = 1;
                                }
                                sprites[22].setRegion(objectRects[27]);
                                sprites[22].draw(graphics, camOffsetX + springPosition[0], camOffsetY + springPosition[1]);
                                sprites[22].setRegion(objectRects[28]);
                                sprites[22].draw(graphics, camOffsetX + springPosition[0] + 31, camOffsetY + springPosition[1]);
                                switch (springFrame) {
                                    case 0:
                                        sprites[22].setRegion(objectRects[24]);
                                        break;
                                    case 1:
                                        sprites[22].setRegion(objectRects[25]);
                                        break;
                                    case 2:
                                        sprites[22].setRegion(objectRects[26]);
                                        break;
                                    default:
                                        break;
                                }
                                sprites[22].draw(graphics, camOffsetX + springPosition[0], camOffsetY + springPosition[1]);
                                // Cleared after every draw, so the spring advances and appears only
                                // on frames where springVisible was set again before this point.
                                springVisible = false;
                            }
                            drawHud(graphics);
                        }
                        break;
                    case 1:
                        drawMenu(graphics);
                        break;
                    case 5:
                        drawScrollableText(graphics, helpText);
                        break;
                    case 6:
                        drawOptionsMenu(graphics);
                        break;
                    case 88:
                        clearScreen(graphics);
                        graphics.setColor(0xFFFFFF);
                        graphics.drawString(GameStrings.levelPrefix + level + GameStrings.levelSuffix,
                                screenWidth >> 1, screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
                        drawSoftKeys(graphics, GameStrings.blankTextL, GameStrings.continueLabel);
                        break;
                    case 100:
                        clearScreen(graphics);
                        drawOutlinedString(graphics, GameStrings.lostLabel, screenWidth >> 1, screenHeight >> 1,
                                Graphics.TOP | Graphics.HCENTER, 0xE0E0E0, 0x666666);
                        // Any key (anything but 8888) leaves the end screen.
                        if (pendingKey != 8888) {
                            startSequence(0, 0, 0, 0, 0);
                        }
                        break;
                    case 101:
                        clearScreen(graphics);
                        drawOutlinedString(graphics, GameStrings.winLabel, screenWidth >> 1, screenHeight >> 1,
                                Graphics.TOP | Graphics.HCENTER, 0xE0E0E0, 0x666666);
                        if (pendingKey != 8888) {
                            startSequence(0, 0, 0, 0, 0);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 88:
                drawLoadingScreen(graphics);
                break;
            default:
                break;
        }
        // The overlay updates and draws only on the main menu or during play (sub-state 0), above
        // the screen but below any message box or popup.
        if (effectsActive && (screenState == 0 || screenState == 1 && subState == 0)) {
            updateEffects();
            drawEffects(graphics);
        }
        if (dialogOpen) {
            // The box sees the key held back at the start. savedKey goes back to 8888 afterwards
            // so the key is not used twice.
            pendingKey = savedKey;
            drawDialog(graphics, messageX, messageY, 0xFFFFFF);
            savedKey = 8888;
        }
        if (busy) {
            pendingKey = savedKey;
            drawState(graphics);
            savedKey = 8888;
        }
    }

    private String dialogText;

    private int portrait;
    private int dialogPage;

    // 输入的键值

    // 执行睡眠动作,约每70毫秒重绘一帧
    public final void run() {
        // -1 matches neither 0 nor 1, the values the back-key handlers test, so no menu branch
        // fires until something sets these.
        screenState = -1;
        subState = -1;

        while (running) {
            try {
                repaint();
                serviceRepaints();
                // Sleeps only what is left of a 70 ms frame. If painting took 25 ms the thread
                // sleeps 45 ms. lastFrameTime is taken after the sleep, so the next delay
                // subtracts just the paint time.
                frameDelay = 70 - (System.currentTimeMillis() - lastFrameTime);
                if (frameDelay <= 0) {
                    // Even an overrun frame sleeps 2 ms, so the loop always yields.
                    frameDelay = 2;
                }
                Thread.sleep(frameDelay);
                lastFrameTime = System.currentTimeMillis();
            } catch (Exception e) {
            }
        }
        // The loop ends only when running turns false. The MIDlet is then destroyed if an instance
        // is registered.
        if (Normal.instance != null) {
            Normal.instance.destroyApp(true);
        }
    }

    private int dialogRows;
    /**
     * A message page holds rows rows of charsPerRow characters. A portrait other than -1 also
     * draws sprite 5 in the lower right corner.
     */
    private void showMessage(String text, int portrait, int rows, int charsPerRow, int messageY, boolean isBoss)
    {
        dialogText = text;
        this.portrait = portrait;
        dialogRows = rows;
        messageX = 4;
        this.messageY = messageY;
        hasTitleBar = false;
        this.charsPerRow = charsPerRow;
        dialogOpen = true;
    }

    /**
     * Title dialogs always page 2 rows of 9 characters, 18 per page, at messageY 4 under the title
     * bar sprite, with no corner sprite.
     */
    private void showTitle(String text, int rows, int portrait, int charsPerRow, int messageX,
                             int reserved, boolean isBoss)
    {
        dialogText = text;
        this.portrait = -1;
        this.dialogRows = 2;
        this.messageX = messageX;
        this.messageY = 4;
        hasTitleBar = true;
        this.charsPerRow = 9;
        dialogOpen = true;
    }

    private boolean hasTitleBar;

    private int charsPerRow;

    // 分页绘制对话文字,翻页结束时返回true
    private boolean drawDialog(Graphics graphics, int x, int y, int color)
    {
        // Here dialogPage is the page number. Page p starts at p * rows * charsPerRow, so with 4 rows
        // of 7, page 2 starts at character 56.
        int rowIndex = 0;
        String row = GameStrings.blankTextB;

        int lineHeight = fontHeight + 4;

        if (hasTitleBar && sprites[13] != null)
        {
            sprites[13].draw(graphics, (screenWidth - sprites[13].getWidth()) / 2, 2);
        }
        if (portrait != -1 && sprites[5] != null)
        {
            sprites[5].draw(graphics, screenWidth - 65, screenHeight - 65);
        }

        resetClip(graphics);

        graphics.setColor(color);

        if (hasTitleBar)
        {
            graphics.setColor(3342489);
            // Rows under a title bar sit 3 px closer together.
            lineHeight = fontHeight + 1;
        }
        int i = dialogPage * dialogRows * charsPerRow;

        // A new row starts once i passes the page start plus charsPerRow * (row + 1). The growing
        // row string is redrawn after each added character, so the last draw of each row is the
        // complete one.
        for (; (i < dialogText.length()) && (i - (dialogPage * dialogRows * charsPerRow) < dialogRows * charsPerRow); i++)
        {
            if (i < dialogPage * dialogRows * charsPerRow + charsPerRow + charsPerRow * rowIndex){
                row = new StringBuffer(String.valueOf(row)).append(dialogText.charAt(i)).toString();
            }else{
                rowIndex++;
                row = new StringBuffer(String.valueOf(GameStrings.blankTextC)).append(dialogText.charAt(i)).toString();
            }
            graphics.drawString(row, x, y + lineHeight * rowIndex, Graphics.TOP | Graphics.LEFT);
        }

        switch (pendingKey)
        {
            case -5:
            case -6:
            case 32:
            case 53:
                // Confirm keys turn the page while another page has text. Past the last page the
                // dialog closes and true is returned.
                if ((dialogPage + 1) * dialogRows * charsPerRow < dialogText.length())
                {
                    dialogPage += 1;
                    break;
                }

                dialogPage = 0;
                dialogOpen = false;
                dialogText = GameStrings.blankTextD;
                // 8888 marks the key as consumed, so one press acts on one frame only.
                pendingKey = 8888;
                return true;
            case 16:
                // Key 16 steps back a page, never below the first.
                dialogPage -= 1;
                if (dialogPage < 0)
                    dialogPage = 0;
                break;
        }

        // Key -7 closes the dialog only while some effect is running. Unlike finishing the text,
        // this path returns false.
        if (effectsActive && (pendingKey == -7))
        {
            clearStateFlags();
            dialogText = GameStrings.blankTextA;
            portrait = -1;
            dialogPage = 0;
            dialogOpen = false;
        }
        pendingKey = 8888;

        return false;
    }

    // 可上下卷动的文字页面
    private void drawScrollableText(Graphics g, String text)
    {
        // scrollLine is the index of the first visible line. Lines above it, and lines from
        // scrollLine + visibleLines on, are laid out but not drawn.
        String line = GameStrings.blankTextE;
        int lineIndex = 0;
        int lineWidth = 0;

        int length = text.length();
        int lineHeight = fontHeight + 4;
        // For example, a 208 px screen with 16 px rows shows (208 - 50) / 16 = 9 lines.
        int visibleLines = (screenHeight - 50) / lineHeight;
        resetClip(g);
        g.setColor(0xADEFFF);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0x000000);
        if (scrollArrows == null)
        {
            try {
                scrollArrows = new SpriteImage(GameStrings.updownImagePath);
            } catch (Exception _ex)
            {
            }
        }

        for (int i = 0; i < length; i++)
        {

            // Width is checked before a character is added, so a line can run one character past
            // screenWidth - 16. The character that finds it full starts the next line.
            if (lineWidth < screenWidth - 16)
            {
                if (text.charAt(i) == '\n'){
                    if ((lineIndex < scrollLine + visibleLines) && (lineIndex >= scrollLine)) {
                        g.drawString(line, 4, 16 + lineIndex * lineHeight - scrollLine * lineHeight, Graphics.TOP | Graphics.LEFT);
                    }
                    lineIndex++;

                    line = GameStrings.blankTextF;
                    lineWidth = 0;
                }else{
                    line = new StringBuffer(String.valueOf(line)).append(text.charAt(i)).toString();
                    lineWidth = g.getFont().stringWidth(line);
                }
            }else{
                if ((lineIndex >= scrollLine + visibleLines) || (lineIndex < scrollLine)) {

                }else{
                    g.drawString(line, 4, 16 + lineIndex * lineHeight - scrollLine * lineHeight, Graphics.TOP | Graphics.LEFT);
                }
                lineWidth = 0;
                lineIndex++;

                line = GameStrings.blankTextG;
                line = new StringBuffer(String.valueOf(line)).append(text.charAt(i)).toString();

            }

        }

        // The last line has no newline to flush it, so it is drawn here.
        if ((lineIndex < scrollLine + visibleLines) && (lineIndex >= scrollLine))
        {
            g.drawString(line, 4, 16 + lineIndex * lineHeight - scrollLine * lineHeight, Graphics.TOP | Graphics.LEFT);
        }

        // The updown image holds two 11x7 arrows. Rows 7-13 give the top marker, shown once
        // scrolled. Rows 0-6 give the bottom marker.
        if (scrollLine > 0)
        {
            scrollArrows.setRegion(0, 7, 11, 7);
            scrollArrows.draw(g, screenWidth / 2 - 5, 2);
        }

        // lineIndex + 1 is the line count. The lower arrow shows while lines remain below the
        // view.
        if (scrollLine + visibleLines < lineIndex + 1)
        {
            scrollArrows.setRegion(0, 0, 11, 7);
            scrollArrows.draw(g, screenWidth / 2 - 5, screenHeight - 2 - 7);
        }

        drawSoftKeys(g, GameStrings.blankTextH, GameStrings.backLabel);

        switch (pendingKey)
        {
            case -7:
                // Back always resets the scroll, so the page reopens at the top.
                if (screenState == 0)
                {
                    subState = 0;
                    scrollLine = 0;
                } else if (screenState == 1)
                {
                    subState = 1;
                }
                scrollLine = 0;
                break;
            case 16:
                scrollLine -= 1;
                if (scrollLine < 0)
                    scrollLine = 0;
                break;
            case 32:
                // Scrolling down needs more lines than fit. It stops when the last line reaches
                // the bottom row, at most lineIndex + 1 - visibleLines.
                if (lineIndex >= visibleLines)
                {
                    scrollLine += 1;
                    if (scrollLine + visibleLines > lineIndex + 1){
                        scrollLine = lineIndex + 1 - visibleLines;
                    }

                }
        }

        pendingKey = 8888;
    }

    private void startMusic()
    {
        // Starts only while music is enabled. A failing or absent player is ignored because every
        // exception is swallowed.
        if (musicEnabled){
            try{
                musicPlayer.start();

            }catch (Exception _ex){
            }

        }
    }

    private void stopMusic()
    {
        try{
            // Runs whatever musicEnabled says. Errors are swallowed as in startMusic.
            musicPlayer.stop();

        }catch (Exception _ex){
        }
    }

    // 在选项两侧绘制左右箭头
    private void drawSlider(Graphics graphics, int x, int y, int width){
        // Loaded on first use. If loading fails, arrowImage stays null and the load is tried again
        // on the next call.
        if (arrowImage == null)
            try {
                arrowImage = Image.createImage(GameStrings.rightleftImagePath);
            } catch (Exception _ex)
            {
            }

        // The image holds two 5x9 arrows stacked. The clip shows the top one left of the option.
        // Drawing the image 9 px higher shows the bottom one on the right.
        graphics.setClip(x - width / 2 - 5, y - 4, 5, 9);
        graphics.drawImage(arrowImage, x - width / 2 - 5, y - 4, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(x + width / 2, y - 4, 5, 9);
        graphics.drawImage(arrowImage, x + width / 2, y - 4 - 9, Graphics.TOP | Graphics.LEFT);
        resetClip(graphics);
    }
    private Image arrowImage;

    private void drawOptionsMenu(Graphics graphics)
    {
        int centerX = screenWidth >> 1;
        resetClip(graphics);
        // animTick cycles 0..5. The selected row's arrows show on ticks 0-3: on for 4 frames, off
        // for 2.
        animTick = (byte) (++animTick % 6);
        graphics.setColor(11399167);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setColor(0);
        drawLabel(graphics, sprites[28], centerX, 40, GameStrings.voiceSettingLabel, 0, Graphics.TOP | Graphics.HCENTER);
        // optionRow is the selected row: 0 for sound on/off, 1 for volume.
        if ((animTick < 4) && (optionRow == 0)){
            drawSlider(graphics, centerX, 70, 50);
        }

        if(musicEnabled){
            graphics.drawString(GameStrings.openLabel, centerX, 65, Graphics.TOP | Graphics.HCENTER);

        }else{
            graphics.drawString(GameStrings.closeLabel, centerX, 65, Graphics.TOP | Graphics.HCENTER);

        }

        drawLabel(graphics, sprites[28], centerX, 90, GameStrings.volumeSettingLabel, 0, Graphics.TOP | Graphics.HCENTER);
        if ((animTick < 4) && (optionRow == 1)){
            drawSlider(graphics, centerX, 130, 90);
        }

        int barsX = (screenWidth - 50) / 2;
        int barsY = 120;

        // 音量条
        for (int j = 0; j < volume / 10; j++){

            // One bar per 10 volume steps. Bar j is 2j px tall, 3 px wide and 5 px from the last,
            // bottom-aligned at y 140, so bar 0 has no height. At volume 98, bars 0..8 are drawn
            // and the tallest is 16 px. Colour rises by 10000 per bar.
            int midColor = 730917 + j * 10000;
            graphics.setColor(midColor);
            graphics.fillRect(barsX + j * 5, barsY + 20 - (j << 1), 3, j * 2);
        }

        drawSoftKeys(graphics, GameStrings.blankTextI, GameStrings.backLabelAlt);

        switch (pendingKey)
        {

            case -7:
                if (screenState == 0)
                {
                    subState = 0;
                } else if (screenState == 1)
                {
                    subState = 1;
                }
                break;

            case -6:
                // Toggling musicEnabled does not start or stop the player here; startMusic reads
                // it later.
                if (optionRow == 0)
                    musicEnabled = !musicEnabled;

                break;

            // Key 4 lowers and key 8 raises the volume by 10. On row 0 both just toggle music.
            case 4:
                if (optionRow == 0)
                {
                    musicEnabled = !musicEnabled;
                } else if (volume > 0)
                {
                    volume -= 10;
                    // A step below zero lands on 1, not 0. Decreasing from 8 gives 1, and from 1
                    // gives 1 again.
                    if (volume < 0)
                        volume = 1;
                    VolumeControl vc = (VolumeControl) musicPlayer.getControl(GameStrings.volumeControlName);
                    vc.setLevel(volume);
                }
                break;

            case 8:
                if (optionRow == 0)
                {
                    musicEnabled = !musicEnabled;
                } else if (volume < 99)
                {
                    volume += 10;
                    // Increases stop at 98, so 88 + 10 becomes 98. Both ends stay inside the
                    // 0..100 range of VolumeControl.setLevel.
                    if (volume >= 99)
                        volume = 98;
                    VolumeControl vc = (VolumeControl) musicPlayer.getControl(GameStrings.volumeControlLabel);
                    vc.setLevel(volume);
                }
                break;

            case 16:
                // Keys 16 and 32 move between the two rows without wrapping.
                if (optionRow == 1)
                    optionRow -= 1;
                break;

            case 32:
                if (optionRow == 0)
                    optionRow += 1;
                break;
        }

        pendingKey = 8888;
    }

    private SpriteImage scrollArrows;

    private int scrollLine;

    // 占用第一个空闲的效果槽
    private void spawnEffect(int type, int x, int y, int dir, int targetX, int targetY, String text)
    {
        // Takes the lowest free of 20 slots. When all are busy the effect is dropped. The fifth
        // argument seeds effectVelY, whose meaning depends on the type.
        for (int i = 0; i < 20; i++){
            if (!effectActive[i]){
                effectsActive = true;
               effectActive[i] = true;
               effectType[i] = (byte) type;
               effectFrame[i] = 0;
               effectVelX[i] = dir;
               effectVelY[i] = targetX;
               effectX[i] = x;
               effectY[i] = y;
               effectTimer[i] = 0;
               effectPower[i] = 0;
               // Only type 5 draws labels.
               labels[i] = text;

               break;
            }

        }

    }

    private void updateEffects()
    {
        // Recomputed on every pass: it stays true only if some slot was active when the pass
        // began. drawEffects skips everything while it is false, so effect timers pause too.
        effectsActive = false;

        for (int k = 0; k < 20; k++){
            if(!effectActive[k]){

            }else{
                effectsActive = true;
                switch (effectType[k]){
                    case 1:
                        switch (effectFrame[k])
                        {
                            case 0:
                                // Type 1 grows 2 px taller while moving 2 px up, so its bottom
                                // edge stays put. Once it reaches the full height
                                // objectRects[31][3], it shrinks back the same way.
                                effectVelY[k] += 2;
                                effectY[k] -= 2;

                                if (effectVelY[k] >= objectRects[31][3])
                                {
                                    effectVelY[k] = objectRects[31][3];
                                    effectFrame[k] = 1;
                                }
                                break;
                            case 1:
                                effectVelY[k] = effectVelY[k] - 2;
                                effectY[k] += 2;
                                if (effectVelY[k] <= 0){
                                    effectActive[k] = false;
                                }
                                break;
                            default:
                        }

                        // It hurts only while taller than 28 px and within 16 px of playerX,
                        // costing 10 health on every such frame.
                        if ((Math.abs(effectX[k] - playerX) < 16) && (effectVelY[k] > 28)){
                            health -= 10;
                            playerHit = true;

                            if (health <= 0){
                                killPlayer(1);
                            }
                        }
                        break;
                    case 2:
                        // Falls at effectPower / 10 px per frame: 1, 2, ... up to 10 px after ten
                        // frames.
                        effectPower[k] += 10;
                        if (effectPower[k] >= 100){
                            effectPower[k] = 100;
                        }

                        effectY[k] += effectPower[k] / 10;
                        // Tests the point 30 px below effectY, where the sprite's base is taken to
                        // be.
                        if (isSolidAt(effectX[k], effectY[k] + 30, false)){
                            effectActive[k] = false;
                        }

                        if ((effectY[k] + 30 > playerY) && (Math.abs(effectX[k] - playerX) < 30))
                        {
                            effectActive[k] = false;
                            health -= 10;
                            playerHit = true;
                            if (health <= 0){
                                killPlayer(1);
                            }
                        }
                        break;
                    case 3:
                        effectX[k] -= effectVelX[k];
                        effectY[k] += effectVelY[k];

                        if ((effectX[k] < 0) || (effectY[k] > screenHeight)){
                            effectActive[k] = false;
                            // Type 3 replaces itself on leaving the screen. Freeing slot k first
                            // guarantees spawnEffect finds room, so the count stays constant. The
                            // new one moves 2 px left and 8 px down per frame.
                            spawnEffect(3, randomInt(screenWidth), randomInt(screenHeight >> 1),
                                    2, 8, 0, GameStrings.blankTextJ);
                        }
                        break;
                    case 5:
                        effectY[k] -= 3;
                        break;
                    case 9:
                        switch (effectFrame[k]){
                            case 0:
                                // Speed grows by 15 tenths of a pixel per frame, giving steps of
                                // 1, 3, 4, 6 ... px, and the drop stops at y 40.
                                effectVelY[k] += 15;
                                effectY[k] += effectVelY[k] / 10;

                                if (effectY[k] >= 40){
                                    effectY[k] = 40;
                                    effectFrame[k] += 1;
                                    effectTimer[k] = 0;
                                }

                                // softMenuState 1 sends the panel straight back up, skipping the
                                // hold.
                                if (softMenuState == 1){
                                    effectFrame[k] = 2;
                                    effectVelY[k] = 0;
                                }
                                break;
                            case 1:
                                // Holds for 20 drawn frames. effectTimer was zeroed on arrival and
                                // is counted in drawEffects.
                                if ((effectTimer[k] >= 20) || (softMenuState == 1)){
                                    effectFrame[k] += 1;
                                    effectVelY[k] = 0;

                                }

                                break;
                            case 2:
                                effectVelY[k] -= 15;
                                effectY[k] += effectVelY[k] / 10;

                                if (effectY[k] <= 0){
                                    effectY[k] = 0;
                                    // Leaving clears softMenuState, so the next panel is not
                                    // dismissed at once.
                                    softMenuState = 0;
                                    effectActive[k] = false;
                                }
                                break;
                            default:
                        }
                        break;
                    case 10:
                        bossActive = true;
                        // During the first three stages bossFrame toggles every 2 frames.
                        if ((effectFrame[k] == 0) || (effectFrame[k] == 1) || (effectFrame[k] == 2))
                        {
                            if (effectTimer[k] % 4 < 2)
                                bossFrame = 0;
                            else
                                bossFrame = 1;
                        }

                        switch (effectFrame[k])
                        {

                            case 0:
                                // Letterbox bars slide in 2 px per frame until they are 20 px
                                // tall.
                                effectY[k] += 2;
                                playerState = 0;

                                animFrame += 1;

                                if (animFrame > 5)
                                {
                                    animFrame = 1;
                                }

                                if (effectY[k] >= 20)
                                {
                                    effectY[k] = 20;
                                    effectFrame[k] = 1;
                                    playerState = 1;
                                    animFrame = 1;
                                }
                                break;

                            case 1:
                                playerX += 6;
                                animFrame += 1;
                                if (animFrame > 6)
                                {
                                    animFrame = 1;
                                }

                                // Walks 6 px per frame and parks 18 px short of tile column 25,
                                // then shows the tip and waits for it to close.
                                if (playerX >= 25 * tileWidth)
                                {
                                    playerX = (short)(25 * tileWidth - 18);
                                    playerState = 0;
                                    animFrame = 1;
                                    effectFrame[k] = 2;
                                    showMessage(GameStrings.tipEscapeText, 0, 1, 6, screenHeight - 18, false);
                                }

                                break;

                            case 2:
                                animFrame += 1;
                                if (animFrame > 5)
                                {
                                    animFrame = 1;
                                }
                                if (dialogOpen == false)
                                {
                                    effectFrame[k] = 3;
                                    // The timer restarts at 2 and draws add one each, so stage 3
                                    // lasts two frames.
                                    effectTimer[k] = 2;
                                }
                                break;

                            case 3:
                                animFrame += 1;
                                if (animFrame > 5)
                                {
                                    animFrame = 1;
                                }
                                bossFrame = 2;

                                if (effectTimer[k] > 3)
                                {
                                    effectFrame[k] = 4;
                                }
                                break;

                            case 4:
                                animFrame += 1;
                                if (animFrame > 5)
                                {
                                    animFrame = 1;
                                }

                                bossFrame = 3;
                                effectFrame[k] = 5;
                                break;

                            case 5:
                                animFrame += 1;
                                if (animFrame > 5)
                                {
                                    animFrame = 1;
                                }
                                // Shifts bossX 4 px once. drawBoss is drawn only while
                                // bossX + camOffsetX falls on screen.
                                bossX += 4;
                                effectFrame[k] = 6;
                                break;

                            case 6:
                                playerState = 1;

                                animFrame += 1;
                                if (animFrame > 6)
                                {
                                    animFrame = 1;
                                }

                                playerX += 6;

                                // The second walk ends exactly at column 40. The bars then
                                // retract, and bossActive clears once they are gone.
                                if (playerX >= 40 * tileWidth)
                                {
                                    playerX = (short)(40 * tileWidth);
                                    playerState = 0;
                                    animFrame = 1;
                                    effectFrame[k] = 7;
                                }

                                break;

                            case 7:
                                effectY[k] -= 2;

                                if (effectY[k] <= 0)
                                {
                                    bossActive = false;
                                    effectActive[k] = false;
                                }

                                break;
                        }

                        break;
                    case 44:
                        // Falls with the same accelerating step as type 9, and clears playerDying
                        // once below the screen.
                        effectVelY[k] += 15;
                        effectY[k] += effectVelY[k] / 10;

                        if (effectY[k] > screenHeight)
                        {
                            effectActive[k] = false;
                            playerDying = false;
                        }
                        break;

                    case 45:

                        if (effectTimer[k] >= 8)
                        {
                            effectActive[k] = false;
                            playerDying = false;
                        }
                        break;

                    case 100:

                        // For type 100, effectVelX and effectVelY act as the scene's camera
                        // offset. It is zero near the origin, then tracks so the effect stays at
                        // screenWidth / 5, then stays fixed at the edge of a backdrop 4 sprite-1
                        // widths wide.
                        if (effectX[k] < (screenWidth / 5))
                        {
                            effectVelX[k] = 0;
                        } else if (effectX[k] < (4 * sprites[1].getWidth()) - (screenWidth - screenWidth / 5))
                        {
                            effectVelX[k] = (screenWidth / 5) - effectX[k];
                        } else
                        {
                            effectVelX[k] = screenWidth - 4 * sprites[1].getWidth();
                        }

                        if (effectY[k] < (screenHeight / 2))
                        {
                            effectVelY[k] = 0;
                        } else if (effectY[k] < 320 - (screenHeight / 2))
                        {
                            // The backdrop is 320 px tall. On a 208 px screen the offset is 0
                            // while y < 104, 104 - y up to y 216, and -112 beyond, meeting the
                            // previous value at 216.
                            effectVelY[k] = (screenHeight / 2) - effectY[k];
                        } else
                        {
                            effectVelY[k] = screenHeight - 320;
                        }
                        switch (effectFrame[k])
                        {

                            case 0:
                                // Waits 15 drawn frames. It then moves 8 px up and right until x
                                // reaches 40, then 10 px right per frame.
                                if (effectTimer[k] >= 15)
                                {
                                    effectFrame[k] = (byte) (effectFrame[k] + 1);
                                }
                                break;

                            case 1:
                                effectX[k] += 8;
                                effectY[k] -= 8;
                                if (effectX[k] >= 40)
                                {
                                    effectFrame[k] = 2;
                                    effectTimer[k] = 0;
                                }
                                break;

                            case 2:
                                effectX[k] += 10;
                                if (effectX[k] > (4 * sprites[1].getWidth()) - 150)
                                {
                                    effectFrame[k] = 3;
                                    effectTimer[k] = 0;
                                }
                                break;

                            // Drifts down and right until drawEffects ends it after 20 frames with
                            // finishLevel.
                            case 3:
                                effectY[k] += 8;
                                effectX[k] += 2;
                                break;

                        }
                        break;

                    case 102:
                        switch (effectFrame[k])
                        {
                            case 0:
                                // Each line opens only after the previous dialog has closed. The
                                // slot frees once the last one is dismissed.
                                showMessage(dialogLines[0], -1, 4, 7, 200, false);
                                effectFrame[k] = 1;
                                break;

                            case 1:
                                if (dialogOpen == false)
                                {
                                    showMessage(dialogLines[1], -1, 4, 7, 200, false);
                                    effectFrame[k] = 2;
                                }
                                break;

                            case 2:
                                if (dialogOpen == false)
                                {
                                    showMessage(dialogLines[2], -1, 3, 7, 210, false);
                                    effectFrame[k] = 3;
                                }
                                break;

                            case 3:
                                if (dialogOpen == false)
                                {
                                    effectActive[k] = false;
                                }
                                break;

                            default:
                                break;
                        }

                        break;

                }
            }
        }
    }

    private void drawEffects(Graphics g)
    {
        // Clip reset to the full screen, since earlier draws may have narrowed it.
        g.setClip(0, 0, screenWidth, screenHeight);

        if (effectsActive){
            for (int k = 0; k < 20; k++) {
                if (effectActive[k]) {
                    switch (effectType[k]){
                        case 1:
                            sprites[22].setRegion(objectRects[31][0], objectRects[31][1],
                                    objectRects[31][2], effectVelY[k]);
                            sprites[22].draw(g, effectX[k] + camOffsetX, effectY[k] + camOffsetY);
                            break;
                        case 2:
                            // For type 2, effectVelY is the landing y passed to spawnEffect.
                            // Reaching it frees the slot, though the effect is still drawn this
                            // frame.
                            if(effectY[k] >= effectVelY[k]){
                                effectActive[k]= false;
                            }

                            sprites[22].setRegion(objectRects[30]);
                            sprites[22].draw(g, effectX[k] + camOffsetX, effectY[k] + camOffsetY);
                            break;
                        case 3:
                            g.setColor(16777215);
                            g.drawLine(effectX[k], effectY[k], effectX[k] - 2, effectY[k] + 6);
                            break;
                        case 5:
                            g.setColor(16777215);
                            g.drawString(labels[k], effectX[k], effectY[k], Graphics.TOP | Graphics.LEFT);

                            // Shown while the timer reads 0..8 and freed on that ninth draw.
                            if (effectTimer[k] >= 8){
                                effectActive[k] = false;
                            }
                            break;

                        case 9:

                            // The panel sits 40 px above effectY, so effectY going from 0 to 40
                            // moves its top from -40 to 0.
                            int panelY = effectY[k] - 40;

                            resetClip(g);
                            sprites[34].draw(g, effectX[k], panelY);
                            drawText(g, String.valueOf(itemCounts[0]), effectX[k] + 27, panelY + 8);
                            drawText(g, String.valueOf(itemCounts[1]), effectX[k] + 88, panelY + 8);
                            drawText(g, String.valueOf(itemCounts[2]), effectX[k] + 141, panelY + 8);

                            resetClip(g);
                            g.setColor(3342489);

                            g.drawString(GameStrings.scoreLabel, effectX[k] + 4, panelY + 22, Graphics.TOP | Graphics.LEFT);
                            drawText(g, String.valueOf(score), effectX[k] + 2 + charWidth * 3, panelY + 22 + 4);

                            g.drawString(GameStrings.attackLabel, screenWidth >> 1, panelY + 22, Graphics.TOP | Graphics.LEFT);
                            drawText(g, String.valueOf(strength), (screenWidth / 2) + 3 * charWidth, panelY + 22 + 4);
                            break;

                        case 10:
                            g.setColor(0);
                            // The top bar is effectY tall. The bottom bar is always 20 px tall and
                            // starts effectY above the bottom edge.
                            g.fillRect(0, 0, screenWidth, effectY[k]);
                            g.fillRect(0, screenHeight - effectY[k], screenWidth, 20);
                            switch (effectFrame[k])
                            {
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                case 5:
                                    if ((bossX + camOffsetX <= screenWidth) && (bossX + camOffsetX >= 0))
                                    {
                                        drawBoss(g);
                                    }

                                    break;

                                default:
                                    break;
                            }

                            break;

                        case 44:
                            drawCharacter(g, deathFrames, effectX[k], effectY[k],
                                    (byte) 0);
                            break;
                        case 55:
                            sprites[31].setRegion(92, 9, 19, 31);
                            sprites[31].draw(g, effectX[k], effectY[k]);
                            // Drawn at timer 0, 1 and 2, and freed on the third draw.
                            if (effectTimer[k] > 1)
                            {
                                effectActive[k] = false;
                            }
                            break;
                        case 66:
                            sprites[31].setRegion(93, 110, 19, 32);
                            sprites[31].draw(g, effectX[k], effectY[k]);
                            if (effectTimer[k] > 1)
                            {
                                effectActive[k] = false;
                            }
                            break;
                        case 100:
                            // Five copies of sprite 1 at 176 px steps form the backdrop, shifted
                            // by the camera offset.
                            for (int i1 = 0; i1 < 5; i1++)
                            {
                                sprites[1].draw(g, effectVelX[k] + i1 * 176, effectVelY[k]);
                            }

                            switch (effectFrame[k])
                            {
                                case 0:
                                    drawCloud(g, 0,
                                            100 + effectVelX[k], 152 + effectVelY[k]);
                                    break;
                                case 1:

                                    drawCloud(g, 1,
                                            100 + effectVelX[k], 152 + effectVelY[k]);
                                    // warpWalkFrames needs at least 4 rects; the index cycles with
                                    // the timer.
                                    sprites[31].setRegion(warpWalkFrames[effectTimer[k] % 4]);
                                    sprites[31].draw(g, effectVelX[k] + effectX[k],
                                            effectVelY[k] + effectY[k]);
                                    break;

                                case 2:

                                    drawCloud(g, 2 + (effectTimer[k] % 2),
                                            100 + effectVelX[k] + 10 * effectTimer[k], 152 + effectVelY[k]);
                                    drawCharacter(g, waitFrames, effectVelX[k] + effectX[k],
                                            effectVelY[k] + effectY[k],
                                            (byte) (effectTimer[k] % 4));

                                    break;

                                case 3:

                                    drawCloud(g, 2 + (effectTimer[k] % 2),
                                            100 + effectVelX[k] + 10 * effectTimer[k], 152 + effectVelY[k]);
                                    drawCharacter(g, jumpFrames, effectVelX[k] + effectX[k],
                                            effectVelY[k] + effectY[k],
                                            (byte) 4);
                                    // Ends the level 20 drawn frames into stage 3.
                                    if (effectTimer[k] >= 20)
                                    {
                                        effectActive[k] = false;
                                        finishLevel();
                                    }

                                    break;
                            }
                            break;
                        case 102:
                            clearScreen(g);

                            // Stage 0 draws only the cleared screen. After that, the strip shown
                            // follows the current line of dialog.
                            switch (effectFrame[k])
                            {
                                case 1:
                                    sprites[15].setRegion(0, 0, 240, 118);
                                    sprites[15].draw(g, 0, 20);
                                    break;

                                case 2:
                                    sprites[15].setRegion(0, 118, 240, 115);
                                    sprites[15].draw(g, 0, 20);
                                    break;

                                case 3:
                                    sprites[15].setRegion(0, 233, 240, 196);
                                    sprites[15].draw(g, 0, 0);
                            }
                            break;
                        default:
                            break;
                    }

                    // Every active slot's timer advances once per draw, so all timers count drawn
                    // frames, not updates.
                    effectTimer[k]++;
                }

            }
        }
    }

    private int strength;
    private byte animTick;

    private boolean powerMode;
    private byte[][] tileIds;
    private short mapRows;
    private short tileHeight;

    /**
     * effectActive must hold at least 20 entries.
     */
    private void clearStateFlags() {
        for (int i = 0; i < 20; i++) {
            this.effectActive[i] = false;
        }
    }

    private static void drawOutlinedString(Graphics graphics, String text, int x, int y, int flags,
                                           int color, int outlineColor) {
        // The anchor is Graphics.TOP | Graphics.HCENTER, so x is the centre of the text. The eight
        // neighbour copies come first in the outline colour, so the final pass on top leaves a
        // one-pixel border.
        resetClip(graphics);
        graphics.setColor(outlineColor);
        graphics.drawString(text, x - 1, y, Graphics.TOP | Graphics.HCENTER);
        graphics.drawString(text, x + 1, y, Graphics.TOP | Graphics.HCENTER);
        graphics.drawString(text, x, y - 1, Graphics.TOP | Graphics.HCENTER);
        graphics.drawString(text, x, y + 1, Graphics.TOP | Graphics.HCENTER);
        graphics.drawString(text, x - 1, y + 1, Graphics.TOP | Graphics.HCENTER);
        graphics.drawString(text, x + 1, y - 1, Graphics.TOP | Graphics.HCENTER);
        graphics.drawString(text, x - 1, y - 1, Graphics.TOP | Graphics.HCENTER);
        graphics.drawString(text, x + 1, y + 1, Graphics.TOP | Graphics.HCENTER);
        graphics.setColor(color);
        graphics.drawString(text, x, y, Graphics.TOP | Graphics.HCENTER);
    }

    // frames[frame][part] = {region index, offset x, offset y}; frames[frame][10] holds the frame's own offset.
    private void drawCharacter(Graphics graphics, byte[][][] frames, int x, int y, byte frame) {
        // Each frame is drawn in this order: torso, arm slot 5, head, face, eye, accessory, leg,
        // hip, second leg, arm slot 9, then the extras. Later parts cover earlier ones. Every part
        // reuses sprite 31, so each one sets its region just before it is drawn.
        this.sprites[31].setRegion(this.torsoFrames[frames[frame][0][0]]);
        // When mirrored, a part is reflected inside the torso width: left = x - offset +
        // (torsoWidth - partWidth). Example: torso 20 wide, part 8 wide at offset 5, x 100.
        // Unmirrored it spans 105..113 (5..13 of the torso). Mirrored it spans 107..115, i.e.
        // 20-13..20-5.
        if (this.facing == 4) {
            this.sprites[31].setFlipped();
            // For the torso the width term is torsoWidth - torsoWidth = 0. The mirrored torso
            // therefore starts at x minus its offsets, and the other parts are reflected within
            // it.
            this.sprites[31].draw(graphics, x - frames[frame][0][1] - frames[frame][10][0] +
                            (this.torsoFrames[frames[frame][0][0]][2] - this.torsoFrames[frames[frame][0][0]][2]),
                    y + frames[frame][0][2] + frames[frame][10][1]);
        } else {
            this.sprites[31].draw(graphics, x + frames[frame][0][1] + frames[frame][10][0],
                    y + frames[frame][0][2] + frames[frame][10][1]);
        }

        this.sprites[31].setRegion(this.armFrames[frames[frame][5][0]]);
        if (this.facing == 4) {
            this.sprites[31].setFlipped();
            // In state 6 at animation frame 6 the arm is pushed out by attackReach: subtracted
            // when mirrored, added otherwise.
            if (this.playerState == 6 && this.animFrame == 6) {
                this.sprites[31].draw(graphics, x - frames[frame][5][1] - frames[frame][10][0] +
                                (this.torsoFrames[frames[frame][0][0]][2] - this.armFrames[frames[frame][5][0]][2]) -
                                this.attackReach,
                        y + frames[frame][5][2] + frames[frame][10][1]);
            } else {
                this.sprites[31].draw(graphics, x - frames[frame][5][1] - frames[frame][10][0] +
                                (this.torsoFrames[frames[frame][0][0]][2] - this.armFrames[frames[frame][5][0]][2]),
                        y + frames[frame][5][2] + frames[frame][10][1]);
            }
            // The slash overlay is a 30x25 region of sprite 3. Mirrored drawing uses the region
            // starting at x 30, unmirrored the one at x 0. Each is placed relative to the shifted
            // arm.
            if (this.powerMode && this.playerState == 6 && this.animFrame == 6) {
                this.sprites[3].setRegion(30, 0, 30, 25);
                this.sprites[3].draw(graphics, x - 20 - frames[frame][5][1] - frames[frame][10][0] +
                                (this.torsoFrames[frames[frame][0][0]][2] - this.armFrames[frames[frame][5][0]][2]) -
                                this.attackReach,
                        y + frames[frame][5][2] + frames[frame][10][1] - 7);
            }
        } else {
            if (this.playerState == 6 && this.animFrame == 6) {
                this.sprites[31].draw(graphics, x + frames[frame][5][1] + frames[frame][10][0] + this.attackReach,
                        y + frames[frame][5][2] + frames[frame][10][1]);
            } else {
                this.sprites[31].draw(graphics, x + frames[frame][5][1] + frames[frame][10][0],
                        y + frames[frame][5][2] + frames[frame][10][1]);
            }
            if (this.powerMode && this.playerState == 6 && this.animFrame == 6) {
                this.sprites[3].setRegion(0, 0, 30, 25);
                this.sprites[3].draw(graphics, x - 9 + frames[frame][5][1] + frames[frame][10][0] + this.attackReach,
                        y - 7 + frames[frame][5][2] + frames[frame][10][1]);
            }
        }

        this.sprites[31].setRegion(this.headFrames[frames[frame][1][0]]);
        if (this.facing == 4) {
            this.sprites[31].setFlipped();
            this.sprites[31].draw(graphics, x - frames[frame][1][1] - frames[frame][10][0] +
                            (this.torsoFrames[frames[frame][0][0]][2] - this.headFrames[frames[frame][1][0]][2]),
                    y + frames[frame][1][2] + frames[frame][10][1]);
        } else {
            this.sprites[31].draw(graphics, x + frames[frame][1][1] + frames[frame][10][0],
                    y + frames[frame][1][2] + frames[frame][10][1]);
        }

        this.sprites[31].setRegion(this.faceFrames[frames[frame][2][0]]);
        if (this.facing == 4) {
            this.sprites[31].setFlipped();
            this.sprites[31].draw(graphics, x - frames[frame][2][1] - frames[frame][10][0] +
                            (this.torsoFrames[frames[frame][0][0]][2] - this.faceFrames[frames[frame][2][0]][2]),
                    y + frames[frame][2][2] + frames[frame][10][1]);
        } else {
            this.sprites[31].draw(graphics, x + frames[frame][2][1] + frames[frame][10][0],
                    y + frames[frame][2][2] + frames[frame][10][1]);
        }

        this.sprites[31].setRegion(this.eyeFrames[frames[frame][3][0]]);
        // Standing without a blink, eye region 0 replaces the frame's own eye region.
        if (this.playerState == 0 && !this.idleBlink) {
            this.sprites[31].setRegion(this.eyeFrames[0]);
        }
        if (this.facing == 4) {
            this.sprites[31].setFlipped();
            this.sprites[31].draw(graphics, x - frames[frame][3][1] - frames[frame][10][0] +
                            (this.torsoFrames[frames[frame][0][0]][2] - this.eyeFrames[frames[frame][3][0]][2]),
                    y + frames[frame][3][2] + frames[frame][10][1]);
        } else {
            this.sprites[31].draw(graphics, x + frames[frame][3][1] + frames[frame][10][0],
                    y + frames[frame][3][2] + frames[frame][10][1]);
        }

        // A negative region index in slots 4, 8, 11 and 12 means the frame has no such part. Slots
        // 0-3, 5-7 and 9 are always drawn and must index valid regions.
        if (frames[frame][4][0] >= 0) {
            this.sprites[31].setRegion(this.accessoryFrames[frames[frame][4][0]]);
            if (this.facing == 4) {
                this.sprites[31].setFlipped();
                this.sprites[31].draw(graphics, x - frames[frame][4][1] - frames[frame][10][0] +
                                (this.torsoFrames[frames[frame][0][0]][2] - this.accessoryFrames[frames[frame][4][0]][2]),
                        y + frames[frame][4][2] + frames[frame][10][1]);
            } else {
                this.sprites[31].draw(graphics, x + frames[frame][4][1] + frames[frame][10][0],
                        y + frames[frame][4][2] + frames[frame][10][1]);
            }
        }

        this.sprites[31].setRegion(this.legFrames[frames[frame][6][0]]);
        if (this.facing == 4) {
            this.sprites[31].setFlipped();
            this.sprites[31].draw(graphics, x - frames[frame][6][1] - frames[frame][10][0] +
                            (this.torsoFrames[frames[frame][0][0]][2] - this.legFrames[frames[frame][6][0]][2]),
                    y + frames[frame][6][2] + frames[frame][10][1]);
        } else {
            this.sprites[31].draw(graphics, x + frames[frame][6][1] + frames[frame][10][0],
                    y + frames[frame][6][2] + frames[frame][10][1]);
        }

        this.sprites[31].setRegion(this.hipFrames[frames[frame][7][0]]);
        if (this.facing == 4) {
            this.sprites[31].setFlipped();
            this.sprites[31].draw(graphics, x - frames[frame][7][1] - frames[frame][10][0] +
                            (this.torsoFrames[frames[frame][0][0]][2] - this.hipFrames[frames[frame][7][0]][2]),
                    y + frames[frame][7][2] + frames[frame][10][1]);
        } else {
            this.sprites[31].draw(graphics, x + frames[frame][7][1] + frames[frame][10][0],
                    y + frames[frame][7][2] + frames[frame][10][1]);
        }

        if (frames[frame][8][0] >= 0) {
            this.sprites[31].setRegion(this.legFrames[frames[frame][8][0]]);
            if (this.facing == 4) {
                this.sprites[31].setFlipped();
                this.sprites[31].draw(graphics, x - frames[frame][8][1] - frames[frame][10][0] +
                                (this.torsoFrames[frames[frame][0][0]][2] - this.legFrames[frames[frame][8][0]][2]),
                        y + frames[frame][8][2] + frames[frame][10][1]);
            } else {
                this.sprites[31].draw(graphics, x + frames[frame][8][1] + frames[frame][10][0],
                        y + frames[frame][8][2] + frames[frame][10][1]);
            }
        }

        this.sprites[31].setRegion(this.armFrames[frames[frame][9][0]]);
        if (this.facing == 4) {
            this.sprites[31].setFlipped();
            this.sprites[31].draw(graphics, x - frames[frame][9][1] - frames[frame][10][0] +
                            (this.torsoFrames[frames[frame][0][0]][2] - this.armFrames[frames[frame][9][0]][2]),
                    y + frames[frame][9][2] + frames[frame][10][1]);
        } else {
            this.sprites[31].draw(graphics, x + frames[frame][9][1] + frames[frame][10][0],
                    y + frames[frame][9][2] + frames[frame][10][1]);
        }

        // Extra parts are only drawn in these two states
        if (this.playerState == 77 || this.playerState == 101) {
            // Frames used in these states need slots 11 and 12. Other frames only need slots 0-10.
            if (frames[frame][11][0] >= 0) {
                this.sprites[31].setRegion(this.accessoryFrames[frames[frame][11][0]]);
                if (this.facing == 4) {
                    this.sprites[31].setFlipped();
                    this.sprites[31].draw(graphics, x - frames[frame][11][1] - frames[frame][10][0] +
                                    (this.torsoFrames[frames[frame][0][0]][2] - this.accessoryFrames[frames[frame][11][0]][2]),
                            y + frames[frame][11][2] + frames[frame][10][1]);
                } else {
                    this.sprites[31].draw(graphics, x + frames[frame][11][1] + frames[frame][10][0],
                            y + frames[frame][11][2] + frames[frame][10][1]);
                }
            }
            if (frames[frame][12][0] >= 0) {
                this.sprites[31].setRegion(this.accessoryFrames[frames[frame][12][0]]);
                if (this.facing == 4) {
                    this.sprites[31].setFlipped();
                    this.sprites[31].draw(graphics, x - frames[frame][12][1] - frames[frame][10][0] +
                                    (this.torsoFrames[frames[frame][0][0]][2] - this.accessoryFrames[frames[frame][12][0]][2]),
                            y + frames[frame][12][2] + frames[frame][10][1]);
                } else {
                    this.sprites[31].draw(graphics, x + frames[frame][12][1] + frames[frame][10][0],
                            y + frames[frame][12][2] + frames[frame][10][1]);
                }
            }
        }
    }

    // Anything outside the map counts as solid; when snapping, the hit tile's corner is stored.
    private boolean isSolidAt(int x, int y, boolean snap) {
        // Java division truncates toward zero, so x from -1 to -(tileWidth-1) still gives column 0
        // and is looked up in the map. A tileWidth or tileHeight of zero throws
        // ArithmeticException.
        int column = x / this.tileWidth;
        int row = y / this.tileHeight;
        if (column >= 0 && row >= 0 && column < this.mapCols && row < this.mapRows) {
            // tileIds is indexed [column][row]. 0 is empty, 1 is solid, and any other value is
            // passable.
            if (this.tileIds[column][row] == 0) {
                return false;
            }
            if (this.tileIds[column][row] == 1) {
                if (snap) {
                    // Example: tileWidth 16 and column 3 give hitTileX 48, the tile's left edge.
                    this.hitTileX = column * this.tileWidth;
                    this.hitTileY = row * this.tileHeight;
                }
                return true;
            }
            return false;
        }
        // Below the bottom edge of the map
        if (snap && row >= this.mapRows) {
            // Only snapping calls change state here. Points left, right or above the map return
            // solid without a state change.
            killPlayer(0);
        }
        return true;
    }

    // Side: 1 top, 2 bottom, 3 right, 4 left edge of the bounding box.
    private boolean collidesOnSide(int side, int offsetX, int offsetY) {
        // The offsets are the candidate move added to every sample point. The scan stops at the
        // first solid point, so hitTileX/Y come from that point. Right and bottom are one past the
        // last pixel (x + width). If no part is active, the box keeps its sentinels, no loop runs
        // and nothing collides.
        switch (side) {
            case 1:
                for (int px = this.hitBox[0]; px < this.hitBox[2]; px++) {
                    if (isSolidAt(px + offsetX, this.hitBox[1] + offsetY, true)) {
                        return true;
                    }
                }
                break;
            case 2:
                for (int px = this.hitBox[0]; px < this.hitBox[2]; px++) {
                    if (isSolidAt(px + offsetX, this.hitBox[5] + offsetY, true)) {
                        return true;
                    }
                }
                break;
            case 3:
                // Vertical edges are sampled every second pixel, horizontal edges every pixel.
                // Indices 3/5 and 1/7 hold the same top and bottom, because expandBoundingBox
                // copies them.
                for (int py = this.hitBox[3]; py < this.hitBox[5]; py += 2) {
                    if (isSolidAt(this.hitBox[2] + offsetX, py + offsetY, true)) {
                        return true;
                    }
                }
                break;
            case 4:
                for (int py = this.hitBox[1]; py < this.hitBox[7]; py += 2) {
                    if (isSolidAt(this.hitBox[0] + offsetX, py + offsetY, true)) {
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Grows the box to cover x..x+width and y..y+height, with right and bottom exclusive. Example:
     * a part at (10,20) sized 8x12 pushes right to 18 and bottom to 32 if they are smaller.
     */
    private void expandBoundingBox(int x, int y, int width, int height) {
        if (this.hitBox[0] > x) {
            this.hitBox[0] = x;
        }
        if (this.hitBox[1] > y) {
            this.hitBox[1] = y;
        }
        if (x + width > this.hitBox[4]) {
            this.hitBox[4] = x + width;
        }
        if (y + height > this.hitBox[5]) {
            this.hitBox[5] = y + height;
        }
        // The corner pairs are rewritten on every call, so they always agree with
        // left/top/right/bottom.
        this.hitBox[2] = this.hitBox[4];
        this.hitBox[3] = this.hitBox[1];
        this.hitBox[6] = this.hitBox[0];
        this.hitBox[7] = this.hitBox[5];
    }

    /**
     * Slots 0-9 match a frame's part slots, so activeParts needs at least 10 entries.
     */
    private void clearActiveParts() {
        for (int i = 0; i < 10; i++) {
            this.activeParts[i] = false;
        }
    }

    private void activatePart(byte part) {
        // A negative slot stands for "no part" and is ignored.
        if (part > -1) {
            this.activeParts[part] = true;
        }
    }

    private void computeBoundingBox(byte[][][] frames, int frame) {
        // The sentinels let the first expanded part set every edge. Only active parts count, so
        // the collision box can be smaller than the drawn character.
        this.hitBox[0] = Integer.MAX_VALUE;
        this.hitBox[1] = Integer.MAX_VALUE;
        this.hitBox[2] = Integer.MIN_VALUE;
        this.hitBox[3] = Integer.MAX_VALUE;
        this.hitBox[4] = Integer.MIN_VALUE;
        this.hitBox[5] = Integer.MIN_VALUE;
        this.hitBox[6] = Integer.MAX_VALUE;
        this.hitBox[7] = Integer.MIN_VALUE;
        if (this.activeParts[0]) {
            if (this.facing == 4) {
                expandBoundingBox(this.playerX - frames[frame][0][1] - frames[frame][10][0] +
                                (this.torsoFrames[frames[frame][0][0]][2] - this.torsoFrames[frames[frame][0][0]][2]),
                        this.playerY + frames[frame][0][2] + frames[frame][10][1],
                        this.torsoFrames[frames[frame][0][0]][2], this.torsoFrames[frames[frame][0][0]][3]);
            } else {
                expandBoundingBox(this.playerX + frames[frame][0][1] + frames[frame][10][0],
                        this.playerY + frames[frame][0][2] + frames[frame][10][1],
                        this.torsoFrames[frames[frame][0][0]][2], this.torsoFrames[frames[frame][0][0]][3]);
            }
        }
        if (this.activeParts[5]) {
            if (this.facing == 4) {
                expandBoundingBox(this.playerX - frames[frame][5][1] - frames[frame][10][0] +
                                (this.torsoFrames[frames[frame][0][0]][2] - this.armFrames[frames[frame][5][0]][2]),
                        this.playerY + frames[frame][5][2] + frames[frame][10][1],
                        this.armFrames[frames[frame][5][0]][2], this.armFrames[frames[frame][5][0]][3]);
            } else {
                expandBoundingBox(this.playerX + frames[frame][5][1] + frames[frame][10][0],
                        this.playerY + frames[frame][5][2] + frames[frame][10][1],
                        this.armFrames[frames[frame][5][0]][2], this.armFrames[frames[frame][5][0]][3]);
            }
        }
        if (this.activeParts[1]) {
            if (this.facing == 4) {
                expandBoundingBox(this.playerX - frames[frame][1][1] - frames[frame][10][0] +
                                (this.torsoFrames[frames[frame][0][0]][2] - this.headFrames[frames[frame][1][0]][2]),
                        this.playerY + frames[frame][1][2] + frames[frame][10][1],
                        this.headFrames[frames[frame][1][0]][2], this.headFrames[frames[frame][1][0]][3]);
            } else {
                expandBoundingBox(this.playerX + frames[frame][1][1] + frames[frame][10][0],
                        this.playerY + frames[frame][1][2] + frames[frame][10][1],
                        this.headFrames[frames[frame][1][0]][2], this.headFrames[frames[frame][1][0]][3]);
            }
        }
        if (this.activeParts[2]) {
            if (this.facing == 4) {
                expandBoundingBox(this.playerX - frames[frame][2][1] - frames[frame][10][0] +
                                (this.torsoFrames[frames[frame][0][0]][2] - this.faceFrames[frames[frame][2][0]][2]),
                        this.playerY + frames[frame][2][2] + frames[frame][10][1],
                        this.faceFrames[frames[frame][2][0]][2], this.faceFrames[frames[frame][2][0]][3]);
            } else {
                expandBoundingBox(this.playerX + frames[frame][2][1] + frames[frame][10][0],
                        this.playerY + frames[frame][2][2] + frames[frame][10][1],
                        this.faceFrames[frames[frame][2][0]][2], this.faceFrames[frames[frame][2][0]][3]);
            }
        }
        if (this.activeParts[3]) {
            if (this.facing == 4) {
                expandBoundingBox(this.playerX - frames[frame][3][1] - frames[frame][10][0] +
                                (this.torsoFrames[frames[frame][0][0]][2] - this.eyeFrames[frames[frame][3][0]][2]),
                        this.playerY + frames[frame][3][2] + frames[frame][10][1],
                        this.eyeFrames[frames[frame][3][0]][2], this.eyeFrames[frames[frame][3][0]][3]);
            } else {
                expandBoundingBox(this.playerX + frames[frame][3][1] + frames[frame][10][0],
                        this.playerY + frames[frame][3][2] + frames[frame][10][1],
                        this.eyeFrames[frames[frame][3][0]][2], this.eyeFrames[frames[frame][3][0]][3]);
            }
        }
        if (this.activeParts[4] && frames[frame][4][0] >= 0) {
            if (this.facing == 4) {
                expandBoundingBox(this.playerX - frames[frame][4][1] - frames[frame][10][0] +
                                (this.torsoFrames[frames[frame][0][0]][2] - this.accessoryFrames[frames[frame][4][0]][2]),
                        this.playerY + frames[frame][4][2] + frames[frame][10][1],
                        this.accessoryFrames[frames[frame][4][0]][2], this.accessoryFrames[frames[frame][4][0]][3]);
            } else {
                expandBoundingBox(this.playerX + frames[frame][4][1] + frames[frame][10][0],
                        this.playerY + frames[frame][4][2] + frames[frame][10][1],
                        this.accessoryFrames[frames[frame][4][0]][2], this.accessoryFrames[frames[frame][4][0]][3]);
            }
        }
        if (this.activeParts[6]) {
            if (this.facing == 4) {
                expandBoundingBox(this.playerX - frames[frame][6][1] - frames[frame][10][0] +
                                (this.torsoFrames[frames[frame][0][0]][2] - this.legFrames[frames[frame][6][0]][2]),
                        this.playerY + frames[frame][6][2] + frames[frame][10][1],
                        this.legFrames[frames[frame][6][0]][2], this.legFrames[frames[frame][6][0]][3]);
            } else {
                expandBoundingBox(this.playerX + frames[frame][6][1] + frames[frame][10][0],
                        this.playerY + frames[frame][6][2] + frames[frame][10][1],
                        this.legFrames[frames[frame][6][0]][2], this.legFrames[frames[frame][6][0]][3]);
            }
        }
        if (this.activeParts[7]) {
            if (this.facing == 4) {
                expandBoundingBox(this.playerX - frames[frame][7][1] - frames[frame][10][0] +
                                (this.torsoFrames[frames[frame][0][0]][2] - this.hipFrames[frames[frame][7][0]][2]),
                        this.playerY + frames[frame][7][2] + frames[frame][10][1],
                        this.hipFrames[frames[frame][7][0]][2], this.hipFrames[frames[frame][7][0]][3]);
            } else {
                expandBoundingBox(this.playerX + frames[frame][7][1] + frames[frame][10][0],
                        this.playerY + frames[frame][7][2] + frames[frame][10][1],
                        this.hipFrames[frames[frame][7][0]][2], this.hipFrames[frames[frame][7][0]][3]);
            }
        }
        if (this.activeParts[8]) {
            if (this.facing == 4) {
                expandBoundingBox(this.playerX - frames[frame][8][1] - frames[frame][10][0] +
                                (this.torsoFrames[frames[frame][0][0]][2] - this.legFrames[frames[frame][8][0]][2]),
                        this.playerY + frames[frame][8][2] + frames[frame][10][1],
                        this.legFrames[frames[frame][8][0]][2], this.legFrames[frames[frame][8][0]][3]);
            } else {
                expandBoundingBox(this.playerX + frames[frame][8][1] + frames[frame][10][0],
                        this.playerY + frames[frame][8][2] + frames[frame][10][1],
                        this.legFrames[frames[frame][8][0]][2], this.legFrames[frames[frame][8][0]][3]);
            }
        }
        if (this.activeParts[9]) {
            if (this.facing == 4) {
                expandBoundingBox(this.playerX - frames[frame][9][1] - frames[frame][10][0] +
                                (this.torsoFrames[frames[frame][0][0]][2] - this.armFrames[frames[frame][9][0]][2]),
                        this.playerY + frames[frame][9][2] + frames[frame][10][1],
                        this.armFrames[frames[frame][9][0]][2], this.armFrames[frames[frame][9][0]][3]);
            } else {
                expandBoundingBox(this.playerX + frames[frame][9][1] + frames[frame][10][0],
                        this.playerY + frames[frame][9][2] + frames[frame][10][1],
                        this.armFrames[frames[frame][9][0]][2], this.armFrames[frames[frame][9][0]][3]);
            }
        }
    }

    // Tests two corner points of one body part's edge (side 1 top, 2 bottom, 3 right, 4 left).
    private boolean partCollides(int offsetX, int offsetY, int side, int part, int[][] partFrames,
                                 byte[][][] frames, int frame) {
        // Samples only two points of one part's edge, not the whole edge. Sides 1-3 treat facing 3
        // as unmirrored and any other facing as mirrored. Side 4 treats facing 4 as mirrored and
        // any other facing as unmirrored.
        switch (side) {
            case 1: {
                int edgeX;
                if (this.facing == 3) {
                    edgeX = this.playerX + frames[frame][part][1] + frames[frame][10][0];
                } else {
                    edgeX = this.playerX - frames[frame][part][1] - frames[frame][10][0] +
                            (this.torsoFrames[frames[frame][0][0]][2] - partFrames[frames[frame][part][0]][2]);
                }
                int edgeY = this.playerY + frames[frame][part][2] + frames[frame][10][1];
                if (isSolidAt(edgeX + offsetX, edgeY + offsetY, true)) {
                    return true;
                }
                int farX;
                if (this.facing == 3) {
                    farX = this.playerX + frames[frame][part][1] + frames[frame][10][0] +
                            partFrames[frames[frame][part][0]][2];
                } else {
                    // Mirrored right edge = mirrored left (x - offset + torsoWidth - partWidth) +
                    // partWidth, which reduces to x - offset + torsoWidth.
                    farX = this.playerX - frames[frame][part][1] - frames[frame][10][0] +
                            this.torsoFrames[frames[frame][0][0]][2];
                }
                if (isSolidAt(farX + offsetX, edgeY + offsetY, true)) {
                    return true;
                }
                break;
            }
            case 2: {
                int edgeX;
                if (this.facing == 3) {
                    edgeX = this.playerX + frames[frame][part][1] + frames[frame][10][0];
                } else {
                    edgeX = this.playerX - frames[frame][part][1] - frames[frame][10][0] +
                            (this.torsoFrames[frames[frame][0][0]][2] - partFrames[frames[frame][part][0]][2]);
                }
                int edgeY = this.playerY + partFrames[frames[frame][part][0]][3] + frames[frame][part][2] +
                        frames[frame][10][1];
                if (isSolidAt(edgeX + offsetX, edgeY + offsetY, true)) {
                    return true;
                }
                int farX;
                if (this.facing == 3) {
                    farX = this.playerX + frames[frame][part][1] + frames[frame][10][0] +
                            partFrames[frames[frame][part][0]][2];
                } else {
                    farX = this.playerX - frames[frame][part][1] - frames[frame][10][0] +
                            this.torsoFrames[frames[frame][0][0]][2];
                }
                if (isSolidAt(farX + offsetX, edgeY + offsetY, true)) {
                    return true;
                }
                break;
            }
            case 3: {
                int edgeX;
                if (this.facing == 3) {
                    edgeX = this.playerX + partFrames[frames[frame][part][0]][2] + frames[frame][part][1] +
                            frames[frame][10][0];
                } else {
                    edgeX = this.playerX - frames[frame][part][1] - frames[frame][10][0] +
                            this.torsoFrames[frames[frame][0][0]][2];
                }
                // Both right-side samples are raised 2 pixels, at part bottom - 2 and part top -
                // 2. Which one is tested first decides hitTileX/Y when both are solid.
                if (isSolidAt(edgeX + offsetX, this.playerY + partFrames[frames[frame][part][0]][3] +
                        frames[frame][part][2] + frames[frame][10][1] + offsetY - 2, true)) {
                    return true;
                }
                if (isSolidAt(edgeX + offsetX, this.playerY + frames[frame][part][2] + frames[frame][10][1] +
                        offsetY - 2, true)) {
                    return true;
                }
                break;
            }
            case 4: {
                int edgeX;
                if (this.facing == 4) {
                    edgeX = this.playerX - frames[frame][part][1] - frames[frame][10][0] +
                            (this.torsoFrames[frames[frame][0][0]][2] - partFrames[frames[frame][part][0]][2]);
                } else {
                    edgeX = this.playerX + frames[frame][part][1] + frames[frame][10][0];
                }
                // The left-side samples are also raised 2 pixels: top - 2 first, then bottom - 2.
                if (isSolidAt(edgeX + offsetX, this.playerY + frames[frame][part][2] + frames[frame][10][1] +
                        offsetY - 2, true)) {
                    return true;
                }
                if (isSolidAt(edgeX + offsetX, this.playerY + frames[frame][part][2] + frames[frame][10][1] +
                        partFrames[frames[frame][part][0]][3] + offsetY - 2, true)) {
                    return true;
                }
                break;
            }
            default:
                break;
        }
        return false;
    }
    private byte effectCounter;
    private int maxHealth;
    private int powerGauge;
    private int healthExp;
    private int strengthExp;
    private byte endingStep;
    private byte[][] objectMap;
    private byte[][] objectParams;
    private byte checkpoint;
    private int respawnX;
    private int respawnY;

    // Handles the object found in the map cell under the given point.
    private void collectAt(int x, int y) {
        int col = x / tileWidth;
        int row = y / tileHeight;
        if (col >= 0 && row >= 0 && col < mapCols && row < mapRows && objectMap[col][row] > -1) {
            // Object ids 0..3 are items indexing itemTable. Column 0 is the kind, column 1 the
            // amount and column 2 the score.
            if (objectMap[col][row] <= 3) {
                byte item = objectMap[col][row];
                switch (itemTable[item][0]) {
                    case 0:
                        health += itemTable[item][1];
                        if (health > maxHealth) {
                            health = maxHealth;
                        }
                        // Experience counts the full amount even when health was capped. Levelling
                        // needs more than 100 and keeps the remainder. For example, 95 + 10 gives
                        // 105, so maxHealth rises by 5 and 5 is carried over.
                        healthExp += itemTable[item][1];
                        if (healthExp > 100) {
                            maxHealth += 5;
                            healthExp -= 100;
                        }
                        break;
                    case 1:
                        strengthExp += itemTable[item][1];
                        if (strengthExp > 100) {
                            strength += 5;
                            strengthExp -= 100;
                        }
                        break;
                    case 2:
                        powerGauge += itemTable[item][1];
                        // A gauge over 100 switches on power mode and drops any excess, restarting
                        // from 0.
                        if (powerGauge > 100) {
                            powerGauge = 0;
                            powerMode = true;
                        }
                        break;
                    default:
                        break;
                }
                itemCounts[item]++;
                score += itemTable[item][2];
                if (score / 5000 == 1) {
                    score = 0;
                    lives++;
                }
                // The cell is cleared so the item is taken once. The later checks then see -1 and
                // do nothing for this cell.
                objectMap[col][row] = -1;
            }
            if (objectMap[col][row] == 16) {
                specialItemTaken = true;
                specialItemTimer = 0;
                objectMap[col][row] = -1;
            }
            // The state check keeps a warp from restarting while one is in progress. The distance
            // to the first path point is split into ten steps, truncated. For example, a target
            // 105 pixels away moves 10 per step.
            if ((objectMap[col][row] == 100 || objectMap[col][row] == 101) && playerState != 3) {
                warpTick = 0;
                warpStep = 0;
                playerState = 3;
                warpIndex = objectParams[col][row];
                warpStage = 1;
                warpStepDelta[0] = (warpPaths[warpIndex][0][1] - playerX) / 10;
                warpStepDelta[1] = (warpPaths[warpIndex][0][2] - playerY) / 10;
                warping = true;
            }
            if (objectMap[col][row] >= 17 && objectMap[col][row] <= 23) {
                killPlayer(0);
            }
            // The exit counts only in state 77 on animFrame 5.
            if (objectMap[col][row] == 25 && playerState == 77 && animFrame == 5) {
                springState = 1;
            }
        }
    }

    // Returns the index of the vine containing the player position plus the offset, or -1.
    private byte findVine(int offsetX, int offsetY) {
        for (int index = 0; index < vines.length; index++) {
            // Each vine row is x, y, width and height. The edges are excluded and the first
            // match wins. vineX is updated only on a hit.
            if (playerX + offsetX > vines[index][0] && playerX + offsetX < vines[index][0] + vines[index][2] && playerY + offsetY > vines[index][1]
                    && playerY + offsetY < vines[index][1] + vines[index][3]) {
                vineX = vines[index][0];
                return (byte) index;
            }
        }
        return -1;
    }

    private void computeFrameOffset(int layer, byte[][][] frames, int fromFrame, int x, int y) {
        // animFrame is 1-based, so animFrame - 1 is the current animFrame. Row 7 holds the anchor, and the
        // offset is how far it moves relative to fromFrame. applyFrameOffset adds the stored
        // values to the player position.
        int newX = x + frames[animFrame - 1][7][1] - frames[fromFrame][7][1];
        int newY = y + frames[animFrame - 1][7][2] - frames[fromFrame][7][2];
        frameOffsetX = newX;
        frameOffsetY = newY;
    }

    private void applyFrameOffset() {
        playerX += frameOffsetX;
        playerY += frameOffsetY;
    }

    private void collectItems() {
        clearActiveParts();
        activatePart((byte) 7);
        activatePart((byte) 2);
        activatePart((byte) 8);
        activatePart((byte) 6);
        switch (playerState) {
            case 0:
            case 1:
                computeBoundingBox(idleFrames, 0);
                break;
            case 5:
                activatePart((byte) 9);
                computeBoundingBox(crouchFrames, animFrame - 1);
                break;
            case 7:
                activatePart((byte) 9);
                computeBoundingBox(climbFrames, animFrame - 1);
                break;
            case 77:
                computeBoundingBox(jumpFrames, animFrame - 1);
                break;
            default:
                break;
        }
        if (playerState == 0 || playerState == 1 || playerState == 5 || playerState == 7 || playerState == 77) {
            // The box is sampled on a 16-pixel grid from its left and top edges. For example, a
            // box spanning 0..40 is sampled at x = 0, 16 and 32. Attacking, warping and other
            // states collect nothing.
            for (int x = hitBox[0]; x < hitBox[2]; x += 16) {
                for (int y = hitBox[1]; y < hitBox[7]; y += 16) {
                    collectAt(x, y);
                }
            }
            return;
        }
    }

    private void checkHints() {
        // The special item is put back at this cell on every call until it has been taken.
        if (objectMap[75][17] != 16 && !specialItemTaken) {
            objectMap[75][17] = 16;
        }
        int col = playerX / 16;
        int row = (playerY + 50) / 16;
        // The first hint is shown on the first call wherever the player stands.
        if (!hintShown[0]) {
            showTitle(hints[0], -1, 2, 9, (screenWidth - 167) / 2 + 8, 4, true);
            hintShown[0] = true;
        }
        for (int hint = 0; hint < hintShown.length; hint++) {
            if (col == hintCells[hint][0] && row == hintCells[hint][1] && !hintShown[hint]) {
                // The last hint cell ends the level
                if (hint == hintShown.length - 1) {
                    finishLevel();
                    hintShown[hint] = true;
                } else {
                    showTitle(hints[hint], -1, 2, 9, (screenWidth - 167) / 2 + 8, 4, true);
                    hintShown[hint] = true;
                }
            }
        }
    }

    private void checkAttackHits() {
        clearActiveParts();
        int damageBonus = 0;
        switch (playerState) {
            case 2:
                activatePart((byte) 8);
                computeBoundingBox(kickFrames, animFrame - 1);
                damageBonus = 4;
                break;
            case 4:
                activatePart((byte) 9);
                computeBoundingBox(punchFrames, animFrame - 1);
                damageBonus = 2;
                break;
            case 6:
                activatePart((byte) 5);
                computeBoundingBox(chargeFrames, animFrame - 1);
                damageBonus = 3;
                break;
            default:
                break;
        }
        if (powerMode) {
            damageBonus += 10;
        }
        int targetX = 0;
        int targetY = 0;
        // Only the first enemy struck takes damage per call, because both hit paths return. Damage
        // is strength plus the move bonus plus 10 in power mode. For example, 10 + 4 + 10 = 24 for
        // a kick.
        for (int enemy = 0; enemy < enemySpawns[level - 1].length; enemy++) {
            int boxLeft = hitBox[0];
            int boxTop = hitBox[1];
            int boxWidth = hitBox[2] - hitBox[0];
            int boxHeight = hitBox[5] - hitBox[3];
            int reachX;
            if (facing == 3) {
                reachX = boxLeft + attackReach;
            } else {
                reachX = boxLeft - attackReach;
            }
            // Types 1, 3 and 4 have negative sizes, so adding the height moves the anchor up to
            // the top edge. Sizes are then taken as absolute values.
            switch (enemyKind[enemy]) {
                case 0:
                    targetX = enemyX[enemy];
                    targetY = enemyY[enemy];
                    break;
                case 1:
                case 3:
                case 4:
                    targetX = enemyX[enemy] - 10;
                    targetY = enemyY[enemy] + enemyHeight[enemy];
                    break;
                case 2:
                    targetX = enemyX[enemy] + enemyWidth[enemy];
                    targetY = enemyY[enemy] + enemyHeight[enemy];
                    break;
                default:
                    break;
            }
            int targetWidth = Math.abs(enemyWidth[enemy]);
            int targetHeight = Math.abs(enemyHeight[enemy]);
            // An enemy already hurt, dead or inactive is skipped, so it takes no damage while
            // enemyHurt stays set.
            if (!enemyHurt[enemy] && !defeatedFlags[enemy] && alive[enemy]) {
                int centerDx = reachX + boxWidth / 2 - (targetX + targetWidth / 2);
                int centerDy = boxTop + boxHeight / 2 - (targetY + targetHeight / 2);
                if (Math.abs(centerDx) <= (boxWidth + targetWidth) / 2 && Math.abs(centerDy) <= (boxHeight + targetHeight) / 2) {
                    enemyHealth[enemy] -= strength + damageBonus;
                    // Death needs health below zero. An enemy left at exactly 0 stays alive.
                    if (enemyHealth[enemy] < 0) {
                        enemyTimer[enemy] = 0;
                        defeatedFlags[enemy] = true;
                    }
                    if (facing == 3) {
                        spawnEffect(55, reachX + boxWidth + camOffsetX, boxTop - 10 + camOffsetY, 0, 0, 0, GameStrings.blankTextO);
                    } else {
                        spawnEffect(66, reachX + camOffsetX, boxTop - 10 + camOffsetY, 0, 0, 0, GameStrings.blankTextP);
                    }
                    // Fixed enemies, such as type 2, are never moved or put into the hurt state.
                    if (!alwaysActive[enemy]) {
                        // Knock the enemy back unless the way is blocked
                        enemyFacing[enemy] = facing;
                        if (enemyBlocked(enemy)) {
                            if (enemyFacing[enemy] == 3) {
                                enemyX[enemy] += enemySpeed[enemy];
                                enemyFacing[enemy] = 4;
                            } else {
                                enemyX[enemy] -= enemySpeed[enemy];
                                enemyFacing[enemy] = 3;
                            }
                        }
                        aiState[enemy] = 5;
                        enemyTimer[enemy] = 0;
                        enemyHurt[enemy] = true;
                        return;
                    }
                    return;
                }
            }
        }
    }

    private int slopeContact() {
        clearActiveParts();
        activatePart((byte) 6);
        activatePart((byte) 8);
        computeBoundingBox(idleFrames, 0);
        // Return codes are 1 and 2 when facing 3, and 3 and 4 when facing 4. The probes sit 4
        // pixels past the box corners.
        switch (facing) {
            case 3:
                if (slopeTileAt(hitBox[4] + 4, hitBox[5] - 4) == 1) {
                    return 1;
                }
                if (slopeTileAt(hitBox[6] + 4, hitBox[7] + 4) == 2) {
                    return 2;
                }
                break;
            case 4:
                if (slopeTileAt(hitBox[6] - 4, hitBox[7] - 4) == 2) {
                    return 3;
                }
                if (slopeTileAt(hitBox[4] - 4, hitBox[5] + 4) == 1) {
                    return 4;
                }
                break;
            default:
                break;
        }
        return 0;
    }

    private int slopeTileAt(int x, int y) {
        // This uses a fixed 16-pixel cell size, not tileWidth. On a hit, slopeCell keeps the cell
        // that matched.
        int col = x / 16;
        int row = y / 16;
        if (col >= 0 && col < mapCols && row >= 0 && row < mapRows) {
            if (tileIds[col][row] == 25 || tileIds[col][row] == 16) {
                slopeCell[0] = (byte) col;
                slopeCell[1] = (byte) row;
                return 1;
            }
            if (tileIds[col][row] == 26 || tileIds[col][row] == 15) {
                slopeCell[0] = (byte) col;
                slopeCell[1] = (byte) row;
                return 2;
            }
        }
        return 0;
    }

    // Counts ticks and returns true on every interval-th call.
    private boolean everyTicks(int interval) {
        // tickCounter is a byte and one counter is shared by every caller, so the count wraps from
        // 127 to -128. It is then reset to 0, which shifts the cadence once. For example, with
        // interval 5 the count goes 127, wraps, is reset to 0, and then becomes 1.
        if (tickCounter < 0) {
            tickCounter = 0;
        }
        tickCounter++;
        if (tickCounter % interval == 0) {
            return true;
        }
        return false;
    }

    // Moves the player in four steps, collecting objects along the way.
    private void moveTo(int x, int y) {
        // The samples fall at steps 0..3 with a truncated step, so the destination itself is never
        // sampled. For example, 10 pixels gives a step of 2 and samples at +0, +2, +4 and +6.
        int stepX = (x - playerX) / 4;
        int stepY = (y - playerY) / 4;
        for (int step = 0; step < 4; step++) {
            collectAt(playerX + step * stepX, playerY + step * stepY);
        }
        playerX = (short) x;
        playerY = (short) y;
    }

    private void updateClimbing() {
        clearActiveParts();
        for (int point = 0; point < 10; point++) {
            activatePart((byte) point);
        }
        computeBoundingBox(climbFrames, animFrame - 1);
        int probeX;
        if (facing == 3) {
            probeX = 20;
        } else {
            probeX = -20;
        }
        vineIndex = findVine(probeX, 0);
        // Keys are compared by equality, so each branch fires only when that key alone is held.
        if (directionMask == 8 && !collidesOnSide(3, 22, 0)) {
            playerX = (short) (vineX + 22 + 10);
            animFrame = 1;
            facing = 4;
        }
        if (directionMask == 4 && !collidesOnSide(4, -22, 0)) {
            playerX = (short) (vineX - 16);
            animFrame = 1;
            facing = 3;
        }
        if (directionMask == 16) {
            animFrame++;
            if (animFrame > 4) {
                animFrame = 1;
            }
            int upProbeX;
            if (facing == 3) {
                upProbeX = 20;
            } else {
                upProbeX = -20;
            }
            // The player climbs 4 pixels per call, and only while the vine still goes on above and no
            // ceiling is hit.
            if (findVine(upProbeX, -4) != -1 && !partCollides(0, -14, 1, 1, headFrames, climbFrames, animFrame - 1)) {
                playerY -= 4;
            }
        }
        if (directionMask == 32) {
            animFrame--;
            if (animFrame < 1) {
                animFrame = 4;
            }
            int downProbeX;
            if (facing == 3) {
                downProbeX = 20;
            } else {
                downProbeX = -20;
            }
            // Climbed off the bottom of the vine: start falling
            if (findVine(downProbeX, 34) == -1) {
                playerState = 77;
                animFrame = 5;
                jumpVelocity = 5;
                jumpDx = 0;
                jumpPhase = 3;
                return;
            }
            // On reaching the floor the player snaps to 42 pixels above the floor it hit.
            if (partCollides(0, 12, 2, 7, hipFrames, climbFrames, 0)) {
                playerState = 0;
                animFrame = 1;
                playerY = (short) (hitTileY - 42);
            } else {
                playerY += 4;
            }
        }
        if (hashKeyMask == 128) {
            jumpDx = 0;
            if (directionMask == 4) {
                jumpDx = -4;
            }
            if (directionMask == 8) {
                jumpDx = 4;
            }
            playerState = 77;
            // The negative velocity starts an upward jump away from the vine.
            jumpVelocity = -130;
            animFrame = 3;
            jumpPhase = 1;
        }
    }

    private void restoreHealth() {
        health = maxHealth;
        powerGauge = 0;
        healthExp = 0;
        strengthExp = 0;
        // blinking makes playerInRange return false.
        blinking = true;
        playerHit = false;
    }

    private boolean loadGame() {
        RecordStore store = null;
        try {
            byte[] record = (store = RecordStore.openRecordStore(GameStrings.gameRecordName, true)).getRecord(1);
            ByteArrayInputStream stream = new ByteArrayInputStream(record);
            DataInputStream input = new DataInputStream(stream);
            // The fields are read in exactly the order saveGame writes them, and slotEnabled must
            // have the same length as when saved. A short record throws part way, after the fields
            // read so far are already assigned.
            level = input.readByte();
            // maxHealth, strengthExp, powerGauge and lives are stored as one signed byte each, so
            // they round-trip only within -128..127. For example, a maxHealth of 130 reads back as
            // -126.
            maxHealth = input.readByte();
            strengthExp = input.readByte();
            strength = input.readInt();
            score = input.readInt();
            powerGauge = input.readByte();
            lives = input.readByte();
            for (int i = 0; i < slotEnabled.length; i++) {
                slotEnabled[i] = input.readBoolean();
            }
            input.close();
            stream.close();
            return true;
        } catch (Exception e) {} finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception e) {}
            }
        }
        return false;
    }

    private boolean saveGame() {
        RecordStore store = null;
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream output;
            (output = new DataOutputStream(stream)).writeByte(level);
            output.writeByte(maxHealth);
            output.writeByte(strengthExp);
            output.writeInt(strength);
            output.writeInt(score);
            output.writeByte(powerGauge);
            output.writeByte(lives);
            for (int i = 0; i < slotEnabled.length; i++) {
                output.writeBoolean(slotEnabled[i]);
            }
            byte[] data = stream.toByteArray();
            stream.close();
            output.close();
            // The first save adds the record, which becomes record 1 in a fresh store. Later saves
            // overwrite record 1, the one loadGame reads.
            if ((store = RecordStore.openRecordStore(GameStrings.gameRecordNameCopy, true)).getNumRecords() <= 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            return true;
        } catch (Exception e) {} finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception e) {}
            }
        }
        return false;
    }

    private void newGame() {
        level = 1;
        strength = 10;
        lives = 1;
        maxHealth = 100;
        score = 0;
        // Defaults are set first so that a failed load still starts a playable game. Only menu
        // page 2, option 0 tries to load.
        if (subState == 2 && screenState == 0 && !loadGame()) {
            spawnEffect(5, screenWidth >> 1, screenHeight - 20, 0, 0, 0, GameStrings.noSaveText);
        }
        // This runs after loadGame, so a loaded powerGauge and strengthExp are set back to 0 and
        // health is refilled to the loaded maxHealth.
        restoreHealth();
        respawnX = 400;
        respawnY = 272;
        checkpoint = 0;
        respawnPending = false;
        warping = false;
        specialItemTimer = 0;
        hitTileX = 0;
        hitTileY = 0;
        bossActive = false;
        effectCounter = 0;
        playerHit = false;
        powerMode = false;
        attackReach = 0;
        specialItemTaken = false;
        playerDying = false;
        endingStep = 0;
        for (int i = 0; i < hintShown.length; i++) {
            hintShown[i] = false;
        }
    }

    private void spawnEnemy(int type, int slot) {
        // An active slot is left untouched. The slot number also selects the spawn row for the
        // current level.
        if (!alive[slot]) {
            enemyKind[slot] = (byte) type;
            enemyFrame[slot] = 0;
            enemyHealth[slot] = enemyStats[type][0];
            enemySpeed[slot] = enemyStats[type][2];
            damage[slot] = enemyStats[type][1];
            enemyFacing[slot] = 4;
            alive[slot] = true;
            aiState[slot] = 0;
            enemyTimer[slot] = 0;
            defeatedFlags[slot] = false;
            alwaysActive[slot] = false;
            enemyHurt[slot] = false;
            switch (type) {
                case 0:
                    // Spawn positions are in 16-pixel cells. For example, cell (5, 10) gives x 80
                    // and, for type 0, y 160 - 22 = 138.
                    enemyX[slot] = enemySpawns[level - 1][slot][0] << 4;
                    enemyY[slot] = (enemySpawns[level - 1][slot][1] << 4) - 22;
                    enemyWidth[slot] = 44;
                    enemyHeight[slot] = 22;
                    return;
                case 1:
                    enemyX[slot] = enemySpawns[level - 1][slot][0] << 4;
                    enemyY[slot] = (enemySpawns[level - 1][slot][1] << 4) - 1;
                    // A negative size makes the box extend left and up from the anchor.
                    enemyWidth[slot] = -30;
                    enemyHeight[slot] = -40;
                    return;
                case 2:
                    enemyX[slot] = enemySpawns[level - 1][slot][0] << 4;
                    enemyY[slot] = enemySpawns[level - 1][slot][1] << 4;
                    enemyWidth[slot] = -48;
                    enemyHeight[slot] = -180;
                    alwaysActive[slot] = true;
                    return;
                case 3:
                    enemyX[slot] = enemySpawns[level - 1][slot][0] << 4;
                    enemyY[slot] = enemySpawns[level - 1][slot][1] << 4;
                    enemyWidth[slot] = -25;
                    enemyHeight[slot] = -35;
                    return;
                case 4:
                    enemyX[slot] = enemySpawns[level - 1][slot][0] << 4;
                    enemyY[slot] = enemySpawns[level - 1][slot][1] << 4;
                    enemyWidth[slot] = -25;
                    enemyHeight[slot] = -22;
                    break;
                default:
                    break;
            }
        }
    }

    // True when a wall is ahead of the enemy or there is no ground below the next step.
    private boolean enemyBlocked(int enemy) {
        int aheadX;
        if (enemyFacing[enemy] == 3) {
            // The probe lies half the width plus one step ahead. For example, width -30 and speed
            // 2 give 17 pixels.
            aheadX = Math.abs(enemyWidth[enemy] / 2) + enemySpeed[enemy];
        } else {
            aheadX = -Math.abs(enemyWidth[enemy] / 2) - enemySpeed[enemy];
        }
        short footY;
        // With a negative height the anchor is the bottom, so the wall probe is 8 pixels above it.
        // The ground probe is 8 pixels below the feet.
        if (enemyHeight[enemy] < 0) {
            footY = 0;
        } else {
            footY = enemyHeight[enemy];
        }
        if (enemyHeight[enemy] < 0) {
            if (isSolidAt(enemyX[enemy] + aheadX, enemyY[enemy] - 8, false)) {
                return true;
            }
        } else if (isSolidAt(enemyX[enemy] + aheadX, enemyY[enemy] + enemyHeight[enemy] / 2, false)) {
            return true;
        }
        if (!isSolidAt(enemyX[enemy] + aheadX, enemyY[enemy] + footY + 8, false)) {
            return true;
        }
        return false;
    }

    // Checks whether the player is within the given range of the enemy and turns the enemy towards the player.
    private boolean playerInRange(int enemy, int rangeX, int rangeY) {
        if (playerHit) {
            return false;
        }
        clearActiveParts();
        activatePart((byte) 7);
        activatePart((byte) 2);
        activatePart((byte) 8);
        activatePart((byte) 6);
        computeBoundingBox(idleFrames, 0);
        // No enemy can detect the player right after a hit, during respawn grace, while a respawn
        // is pending or while the player is dying.
        if (!blinking && !respawnPending && !playerDying) {
            int distanceX = enemyX[enemy] + enemyWidth[enemy] / 2 - (hitBox[0] + (hitBox[2] - hitBox[0]) / 2);
            int distanceY = enemyY[enemy] + enemyHeight[enemy] / 2 - (hitBox[3] + (hitBox[5] - hitBox[3]) / 2);
            if (Math.abs(distanceX) <= rangeX && Math.abs(distanceY) <= rangeY) {
                // The enemy turns to face 4 when its centre lies at a larger x than the player's.
                if (distanceX > 0) {
                    enemyFacing[enemy] = 4;
                } else {
                    enemyFacing[enemy] = 3;
                }
                return true;
            }
            return false;
        }
        return false;
    }

    private void finishLevel() {
        nextLevel();
    }

    private void nextLevel() {
        // level is raised before loading, so loadLevel and startSequence receive the new level.
        level++;
        loadLevel(level);
        startSequence(level, 1, 0, 0, 1);
    }

    private long logoShownAt;

    private byte mapLoadPending;

    private static final int MONSTER_TYPE_A = 2;
    private static final int MONSTER_TYPE_B = 3;

    private static final byte SCREEN_PLAY = 1;

    private static final long FADE_DELAY_MS = 1500L;

    // background image slots in the sprite table
    private static final int LAYER_0 = 0;
    private static final int LAYER_1 = 1;

    private void drawHud(Graphics g) {
        // status icon and counter
        resetClip(g);
        sprites[32].setRegion(0, 0, 23, 19);
        sprites[32].draw(g, 0, 0);
        sprites[32].setRegion(0, 19, 9, 7);
        sprites[32].draw(g, 26, 6);
        drawText(g, String.valueOf(lives), 36, 6);

        // health bar
        for (int i = 0; i < (health << 4) / maxHealth; i++) {
            // The loop runs (health << 4) / maxHealth times, 0 to 16 while health stays within
            // maxHealth. For example, 30 of 60 gives 8 segments 4 px apart from x=70. Segments
            // 0-3, 4-7 and 8 onward use three different strips.
            if (i < 4) sprites[32].setRegion(24, 0, 4, 10);
            else if (i < 8) sprites[32].setRegion(24, 20, 4, 10);
            else sprites[32].setRegion(24, 10, 4, 10);
            sprites[32].draw(g, 70 + i * 4, 5);
        }

        // meter filled in proportion to powerGauge
        sprites[33].setRegion(0, 0, 26, 22);
        sprites[33].draw(g, screenWidth - 30, 2);
        // Coins from 0 to 100 map to 0 to 26 px: 50 powerGauge give a 13 px overlay on the empty meter
        // drawn just before.
        sprites[33].setRegion(26, 0, (powerGauge * 26) / 100, 22);
        sprites[33].draw(g, screenWidth - 30, 2);

        // blinking overlay, cleared after 80 frames
        if (powerMode) {
            // effectCounter counts frames while powerMode is set, switching region every two frames. At
            // 80 it resets and the overlay stops, so the byte never overflows.
            effectCounter++;
            if (effectCounter % 4 < 2) {
                sprites[33].setRegion(26, 0, 26, 22);
                sprites[33].draw(g, screenWidth - 30, 2);
            } else {
                sprites[33].setRegion(52, 0, 26, 22);
                sprites[33].draw(g, screenWidth - 30, 2);
            }
            if (effectCounter >= 80) {
                effectCounter = 0;
                powerMode = false;
            }
        }
    }

    private void loadLevel(int index) {
        // fresh start per level
        playerState = 0;
        facing = 3;
        levelPhase = 0;

        if (level == 7) {
            bossX = 1488;
            bossY = 264;
        }

        // place hero at the start portal
        playerX = (short) (respawnPoints[index - 1][0][0] << 4);
        // Exits are tile coordinates and levels are 1-based. The shift multiplies by 16 and y is
        // raised 42 px, so exit (3,5) places the hero at (48, 38).
        playerY = (short) ((respawnPoints[index - 1][0][1] << 4) - 42);

        // reset actor pool and spawn based on level
        for (int i = 0; i < 20; i++) alive[i] = false;

        // All 20 alive slots were cleared above, so spawning starts from an empty pool. There is
        // one enemy per entry: levels 1-3 pick type 0 or 1, level 4 always type 2, levels 5-7 type
        // 3 or 4. Other indices spawn nothing.
        int[][] place = enemySpawns[index - 1];
        for (int i = 0; i < place.length; i++) {
            switch (index) {
                case 1:
                case 2:
                case 3:
                    spawnEnemy(randomInt(MONSTER_TYPE_A), i);
                    break;
                case 4:
                    spawnEnemy(MONSTER_TYPE_A, i);
                    break;
                case 5:
                case 6:
                case 7:
                    spawnEnemy(randomInt(MONSTER_TYPE_A) + MONSTER_TYPE_B, i);
                    break;
                default:
                    break;
            }
        }

        // finally load the level map
        loadMap(index);

        saveGame();
        stopMusic();
    }

    private static void clearScreen(Graphics g) {
        resetClip(g);
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    private static void drawLabel(Graphics g, SpriteImage img, int x, int y, String text, int unused, int anchor) {

        int tx = 0;
        int ty = 0;

        // Each case finds the image's top centre, so the text, drawn TOP|HCENTER, sits centred
        // 2 px below the image top. Other anchors leave the text at (0,0).
        switch (anchor) {
            case Graphics.TOP | Graphics.HCENTER:
                tx = x;
                ty = y + 2;
                break;
            case Graphics.TOP | Graphics.LEFT:
                tx = x + img.getWidth() / 2;
                ty = y + 2;
                break;
            case Graphics.BOTTOM | Graphics.LEFT:
                tx = x + img.getWidth() / 2;
                ty = y - img.getHeight() + 2;
                break;
            case Graphics.BOTTOM | Graphics.RIGHT:
                tx = x - img.getWidth() / 2;
                ty = y - img.getHeight() + 2;
                break;
        }

        resetClip(g);

        if (img != null) g.drawImage(img.image, x, y, anchor);

        g.setColor(0);
        g.drawString(text, tx, ty, Graphics.TOP | Graphics.HCENTER);
    }

    private void drawSoftKeys(Graphics g, String left, String right) {
        // These are reference comparisons, so only the exact GameStrings instance hides a soft
        // key; an equal string built elsewhere is still drawn.
        if (left != GameStrings.blankTextQ)
            drawLabel(g, sprites[6], 0, screenHeight, left, 0, Graphics.BOTTOM | Graphics.LEFT);
        if (right != GameStrings.blankTextR)
            drawLabel(g, sprites[6], screenWidth, screenHeight, right, 0, Graphics.BOTTOM | Graphics.RIGHT);
    }

    private void drawSplash(Graphics g) {

        // subState is post-incremented, so each case runs once as the counter passes its value.
        // Counting up, -11 runs before -1 and 0, with blank frames in between.
        switch (subState++) {
            case 0:
                try {
                    logoImage = null;      // free previous image reference
                    direction2 = 0;              // reset scene/state
                    startSequence(0, 0, 0xFFFFFFFF, 0, 0);

                    System.gc();
                    try {
                        // Sleeps out the rest of 1.5 s since the last logo appeared. With 400 ms
                        // elapsed it sleeps 1100 ms; past 1500 ms it does not sleep.
                        long dt = FADE_DELAY_MS - (System.currentTimeMillis() - logoShownAt);
                        if (dt > 0) Thread.sleep(dt);
                    } catch (Exception e) {
                    }
                } catch (Exception e) {
                }
                break;

            case -1:
                try {
                    // The clip is set to the full screen first, since earlier drawing may have
                    // left a smaller clip that would mask the fill.
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.setColor(0xFFFFFF);
                    g.fillRect(0, 0, screenWidth, screenHeight);

                    logoImage = Image.createImage(GameStrings.logo1Path);
                    g.drawImage(logoImage,
                            ((screenWidth - logoImage.getWidth()) >> 1),
                            ((screenHeight - logoImage.getHeight()) >> 1),
                            Graphics.TOP | Graphics.LEFT);

                    // Restarting the timer here keeps each logo on screen at least FADE_DELAY_MS
                    // before the next step.
                    logoShownAt = System.currentTimeMillis();
                    loadingImage = Image.createImage(GameStrings.loadPath);
                    progressBarImage = Image.createImage(GameStrings.load2Path);
                } catch (Exception e) {
                }
                break;

            case -11:
                try {
                    logoImage = null;

                    try {
                        long dt = FADE_DELAY_MS - (System.currentTimeMillis() - logoShownAt);
                        if (dt > 0) Thread.sleep(dt);
                    } catch (Exception e) {
                    }

                    g.setColor(0xFFFFFF);
                    g.fillRect(0, 0, screenWidth, screenHeight);

                    logoImage = Image.createImage(GameStrings.logo2Path);
                    g.drawImage(logoImage,
                            ((screenWidth - logoImage.getWidth()) >> 1),
                            ((screenHeight - logoImage.getHeight()) >> 1),
                            Graphics.TOP | Graphics.LEFT);

                    logoShownAt = System.currentTimeMillis();
                    System.gc();
                } catch (Exception e) {
                }
                break;
        }
    }

    private int randomInt(int range) {
        // nextInt may be negative, so the remainder lies between -(range-1) and range-1, and abs
        // folds it into 0 to range-1. range must be positive.
        return Math.abs(random.nextInt() % range);
    }

    public final void hideNotify() {

        if (musicEnabled) stopMusic();
        if (screenState == SCREEN_PLAY) {
            subState = 1;
            menuCursor = 0;
        }

        directionMask = 0;
        // 8888 is the no-key value that drawMenu also writes back. Clearing it along with
        // direction and fire input stops keys held before the interruption from acting after it.
        pendingKey = 8888;
        actionKeyMask = 0;
    }

    private void drawMenu(Graphics g) {

        drawBackground(g);

        // tiled background
        SpriteImage image = sprites[23];
        int x = 0;
        int y = 0;
        int w = screenWidth;
        int h = screenHeight;
        g.setClip(x, y, w, h);
        // The +1 covers the partial tile at the right and bottom edges: 176 px with 40 px tiles
        // draws 5 columns.
        for (int yy = 0; yy < h / image.getHeight() + 1; yy++) {
            for (int xx = 0; xx < w / image.getWidth() + 1; xx++) {
                g.drawImage(image.image, x + xx * image.getWidth(), y + yy * image.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setClip(0, 0, screenWidth, screenHeight);

        resetClip(g);

        int menuCount = 0;
        int i = 0;
        if (level == 1) {
            menuCount = firstLevelMenuLabels.length;
            for (i = 0; i < firstLevelMenuLabels.length; i++) {
                // Items are 22 px apart starting at y=30, and the selected one is shifted 4 px
                // right.
                int xoff = i == menuCursor ? 4 : 0;
                drawLabel(g, sprites[28], xoff + (screenWidth >> 1), 30 + i * 22, firstLevelMenuLabels[i], 0, Graphics.TOP | Graphics.HCENTER);
            }
        } else {
            menuCount = menuLabels.length;
            for (i = 0; i < menuLabels.length; i++) {
                int xoff = i == menuCursor ? 4 : 0;
                drawLabel(g, sprites[28], xoff + (screenWidth >> 1), 30 + i * 22, menuLabels[i], 0, Graphics.TOP | Graphics.HCENTER);
            }
        }

        drawSoftKeys(g, GameStrings.okLabel, GameStrings.backLabelB);

        switch (pendingKey) {
            // -6 and -7 are the soft key codes, 53 is the 5 key, and 16 and 32 are UP and DOWN as
            // bit values.
            case -7:                             // right soft key
                subState = 0;
                break;

            case 53: // key 5 / select
            case -6:                             // left soft key: apply selected menu option
                switch (menuCursor) {
                    case 0:
                        subState = 0;
                        break;
                    case 1:
                        subState = 5;
                        break;
                    case 2:
                        subState = 6;
                        break;
                    case 3:
                        startSequence(0, 0, 0, 0, 0);
                        break;
                    case 4:
                        subState = 0;
                        menuCursor = 0;
                        level++;
                        spriteListIndex = level;
                        // The screen and cursor are stored before switching to screen 88. level is
                        // incremented first, so loadLevel receives the new index.
                        nextScreenState = (byte) screenState;
                        nextSubState = (byte) subState;
                        loadPhase = 0;
                        loadingType = 1;
                        screenState = 88;
                        subState = 0;
                        loadedSprites = 0;
                        loadLevel(level);
                        break;
                }
                break;
            // UP
            case 16:
                menuCursor = menuCursor == 0
                        ? (byte) (menuCount - 1)
                        : (byte) (menuCursor - 1);
                break;
            // DOWN
            case 32:
                // The cursor wraps in both directions; this needs a non-empty list.
                menuCursor = (byte) ((menuCursor + 1) % menuCount);
                break;
        }
        // The key is consumed each frame, so one press triggers a single action.
        pendingKey = 8888;
    }

    private void loadMap(int layerId) {

        // Loading takes two calls. When mapLoadPending is 0, the else branch clears vineCells, stores
        // layerId and sets mapLoadPending. The next call reads the resource named mapLabel plus
        // mapNumber and ignores its own argument.
        if (mapLoadPending != 0) {
            tileIds = null;
            objectParams = null;
            objectMap = null;
            for (int i = 0; i < 15; i++) {
                for (int j = 0; j < 4; j++) {
                    vines[i][j] = 0;
                }
            }
            System.gc();
            DataInputStream in = null;
            int vineCount = 0;
            try {
                InputStream resourceStream = Normal.instance.getClass().getResourceAsStream(GameStrings.mapLabel + mapNumber);
                in = new DataInputStream(resourceStream);
                mapCols = in.readByte();
                if (mapCols < 0) {
                    mapCols = (short) (256 + mapCols);
                }

                mapRows = in.readByte();
                if (mapRows < 0) {
                    mapRows = (short) (256 + mapRows);
                }

                tileWidth = in.readByte();
                if (tileWidth < 0) {
                    tileWidth = (short) (256 + tileWidth);
                }

                tileHeight = in.readByte();
                if (tileHeight < 0) {
                    tileHeight = (short) (256 + tileHeight);
                }

                // Tiles needed to cover the screen, rounded up: 176 px with 16 px tiles gives 11,
                // and 177 px gives 12.
                screenTilesX = (byte) ((screenWidth % tileWidth) == 0 ? (screenWidth / tileWidth) : ((screenWidth / tileWidth) + 1));
                screenTilesY = (byte) ((screenHeight % tileHeight) == 0 ? (screenHeight / tileHeight) : ((screenHeight / tileHeight) + 1));
                tilesetColumns = 11;
                tileIds = new byte[mapCols][mapRows];
                objectParams = new byte[mapCols][mapRows];
                objectMap = new byte[mapCols][mapRows];

                // The stream stores the map row by row (j outer) with three bytes per cell, but
                // the arrays are indexed [column][row].
                for (int j = 0; j < mapRows; j++) {
                    for (int i = 0; i < mapCols; i++) {
                        tileIds[i][j] = in.readByte();
                        objectParams[i][j] = in.readByte();
                        objectMap[i][j] = in.readByte();

                        // Cells of type 7 and 8 go into vineCells and get a box in vines: x, y,
                        // width 22, and a height that grows 17 px for each icon step above 2. Type
                        // 7 at (2,10) with icons 4 and 16 px tiles gives (32, 101, 22, 75).
                        // vines holds 15 boxes.
                        if (objectMap[i][j] == 7) {
                            vineCells.addElement(new ShortPair(i, j));
                            vines[vineCount][0] = i * tileWidth;
                            vines[vineCount][1] = (j * tileHeight) - ((objectParams[i][j] - 2) * 17) - 25;
                            vines[vineCount][2] = 22;
                            vines[vineCount][3] = 41 + ((objectParams[i][j] - 2) * 17);
                            vineCount++;
                        } else if (objectMap[i][j] == 8) {
                            vineCells.addElement(new ShortPair(i, j));
                            vines[vineCount][0] = i * tileWidth;
                            vines[vineCount][1] = j * tileHeight;
                            vines[vineCount][2] = 22;
                            vines[vineCount][3] = 41 + ((objectParams[i][j] - 2) * 17);
                            vineCount++;
                        }
                    }
                }

                System.gc();
            } catch (Exception e) {
                // On any read error only a message is printed. The camera reset and the mapLoadPending
                // clear below still run, so the load is not tried again.
                System.out.println(GameStrings.loadMapErrorText);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {}
                }
            }
            camOffsetX = 0;
            camOffsetY = 0;
            mapLoadPending = 0;
        } else {
            for (int i = 0; i < vineCells.size(); i++) {
                vineCells.setElementAt(null, i);
            }
            vineCells.removeAllElements();
            mapNumber = (byte) layerId;
            mapLoadPending = 1;
        }
    }

    private void drawBackground(Graphics g) {

        int si = 0;
        switch (level) {
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
                si = LAYER_0;
                break;
            case 3:
            case 7:
                si = LAYER_1;
                break;
        }

        int y = 0;
        // An image shorter than the map is bottom-aligned: a 320 px map with a 200 px image gives
        // y=120, and the 120 px strip above is filled with sky colour.
        if (sprites[si].getHeight() >= mapRows * tileHeight) y = 0;
        else y = mapRows * tileHeight - sprites[si].getHeight();

        for (int i = 0; i < ((mapCols * tileWidth) / sprites[si].getWidth()) + 1; i++) {
            int xx = camOffsetX + i * sprites[si].getWidth();

            // Copies more than one image width left of the origin, or beyond two widths, are
            // skipped.
            if (xx < -(sprites[si].getWidth()) || xx > 2 * sprites[si].getWidth()) continue;

            sprites[si].draw(g, xx, camOffsetY + y);
            resetClip(g);
            g.setColor(0x229FE6);
            g.fillRect(xx, camOffsetY, screenWidth, y);
        }
    }

    private void drawObjects(Graphics g) {

        for (int i = 0; i < visibleObjects.size(); i++) {
            ShortPair s = ((ShortPair) visibleObjects.elementAt(i));
            // objectMap picks the piece. Values 0-3 and 16-23 are drawn at the tile's top-left
            // corner, and 10-12 are aligned to the tile's bottom edge. Values 13-15 are stacked by
            // objectParams, and 24-26 only record springPosition and set springVisible. Values 32-46 are
            // drawn plainly, and 100 and 101 go to drawMachine with the last flag false or true.
            // Types 7 and 8 are drawn from vineCells below.
            if (objectMap[s.col][s.row] <= 3) {
                sprites[22].setRegion(objectRects[objectMap[s.col][s.row]]);
                sprites[22].draw(g, camOffsetX + (s.col * tileWidth), camOffsetY + (s.row * tileHeight));
            } else if (objectMap[s.col][s.row] > 9) {

                if (objectMap[s.col][s.row] <= 12) {
                    sprites[22].setRegion(objectRects[objectMap[s.col][s.row]]);
                    sprites[22].draw(g,
                            camOffsetX + (s.col * tileWidth),
                            camOffsetY + ((s.row + 1) * tileHeight) - objectRects[objectMap[s.col][s.row]][3]);
                } else if (objectMap[s.col][s.row] <= 15) {
                    int x = camOffsetX + (s.col * tileWidth);
                    int y = camOffsetY + (s.row * tileHeight);
                    byte height = objectParams[s.col][s.row];
                    // stack of one to three pieces, drawn top to bottom
                    if (height < 2) {
                        sprites[22].setRegion(objectRects[13]);
                        sprites[22].draw(g, x, y);
                    } else if (height < 3) {
                        sprites[22].setRegion(objectRects[15]);
                        sprites[22].draw(g, x, y);
                        sprites[22].setRegion(objectRects[13]);
                        sprites[22].draw(g, x, y + objectRects[15][3]);
                    } else {
                        sprites[22].setRegion(objectRects[14]);
                        sprites[22].draw(g, x, y);
                        sprites[22].setRegion(objectRects[15]);
                        sprites[22].draw(g, x, y + objectRects[14][3]);
                        sprites[22].setRegion(objectRects[13]);
                        sprites[22].draw(g, x, y + objectRects[14][3] + objectRects[15][3]);
                    }
                } else if (objectMap[s.col][s.row] <= 16) {
                    sprites[22].setRegion(objectRects[objectMap[s.col][s.row]]);
                    sprites[22].draw(g, camOffsetX + (s.col * tileWidth), camOffsetY + (s.row * tileHeight));
                } else if (objectMap[s.col][s.row] <= 23) {
                    sprites[22].setRegion(objectRects[objectMap[s.col][s.row]]);
                    sprites[22].draw(g, camOffsetX + (s.col * tileWidth), camOffsetY + (s.row * tileHeight));
                } else if (objectMap[s.col][s.row] <= 26) {
                    springPosition[0] = s.col * tileWidth;
                    springPosition[1] = (s.row * tileHeight) + 7;
                    springVisible = true;
                }
            }

            if (objectMap[s.col][s.row] >= 32 && objectMap[s.col][s.row] <= 46) {
                sprites[22].setRegion(objectRects[objectMap[s.col][s.row]]);
                sprites[22].draw(g, camOffsetX + (s.col * tileWidth), camOffsetY + (s.row * tileHeight));
            }

            if (objectMap[s.col][s.row] == 100) {
                drawMachine(g,
                        camOffsetX + (s.col * tileWidth),
                        camOffsetY + (s.row * tileHeight),
                        warpStage - 1, false);
            }
            if (objectMap[s.col][s.row] == 101) {
                drawMachine(g,
                        camOffsetX + (s.col * tileWidth),
                        camOffsetY + (s.row * tileHeight),
                        warpStage - 1, true);
            }
        }

        for (int i = 0; i < vineCells.size(); i++) {
            ShortPair s = ((ShortPair) vineCells.elementAt(i));
            // Only pieces within 32 px of the screen horizontally are drawn.
            if (camOffsetX + (s.col * tileWidth) > -32 && camOffsetX + (s.col * tileWidth) < screenWidth + 32) {
                int x = camOffsetX + (s.col * tileWidth);
                int y = camOffsetY + (s.row * tileHeight);
                byte type = objectMap[s.col][s.row];
                byte height = objectParams[s.col][s.row];
                if (type == 7) {
                    // base piece, then alternating segments stacked upward, capped on top
                    sprites[22].setRegion(objectRects[type]);
                    sprites[22].draw(g, x, y);
                    // There are height-2 middle segments, alternating 6 and 5. Height 4 draws the
                    // base, 6, 5 and then cap 4; height 2 or less draws only the base and the cap.
                    for (int k = 0; k < height - 2; k++) {
                        if (k % 2 == 0) {
                            y -= objectRects[6][3];
                            sprites[22].setRegion(objectRects[6]);
                            sprites[22].draw(g, x, y);
                        } else {
                            y -= objectRects[5][3];
                            sprites[22].setRegion(objectRects[5]);
                            sprites[22].draw(g, x, y);
                        }
                    }
                    y -= objectRects[4][3];
                    sprites[22].setRegion(objectRects[4]);
                    sprites[22].draw(g, x, y);
                } else if (type == 8) {
                    // top piece, then alternating segments stacked downward, closed at the bottom
                    sprites[22].setRegion(objectRects[type]);
                    sprites[22].draw(g, x, y);
                    y += objectRects[type][3];
                    // Same pattern as type 7 but going downward from the top piece, closed with
                    // piece 9.
                    for (int k = 0; k < height - 2; k++) {
                        if (k % 2 == 0) {
                            sprites[22].setRegion(objectRects[6]);
                            sprites[22].draw(g, x, y);
                            y += objectRects[6][3];
                        } else {
                            sprites[22].setRegion(objectRects[5]);
                            sprites[22].draw(g, x, y);
                            y += objectRects[5][3];
                        }
                    }
                    sprites[22].setRegion(objectRects[9]);
                    sprites[22].draw(g, x, y);
                }
            }
        }
    }

	private int focusX;
	private int focusY;

	private Image digitsImage;
	private Image loadingImage;
	private Image progressBarImage;

	private void drawMap(Graphics g) {
		// The vector is rebuilt on every call from the object cells found below.
		for (int i = 0; i < visibleObjects.size(); i++) {
			visibleObjects.setElementAt(null, i);
		}
		visibleObjects.removeAllElements();

		resetClip(g);

		// The frame lookups use animFrame - 1, so 0 would index -1.
		if (animFrame < 1) {
			animFrame = 1;
		}
		clearActiveParts();
		activatePart((byte) 7);
		switch (playerState) {
		case 0:
			computeBoundingBox(idleFrames, animFrame - 1);
			// The focus is the middle of the frame bounds, so x bounds of 10 and 30 give 20.
			focusY = (hitBox[5] + hitBox[3]) / 2;
			focusX = (hitBox[2] + hitBox[0]) / 2;
			break;
		case 1:
			computeBoundingBox(walkFrames, animFrame - 1);
			focusY = (hitBox[5] + hitBox[3]) / 2;
			focusX = (hitBox[2] + hitBox[0]) / 2;
			break;
		case 2:
			computeBoundingBox(kickFrames, animFrame - 1);
			focusY = (hitBox[5] + hitBox[3]) / 2;
			focusX = (hitBox[2] + hitBox[0]) / 2;
			break;
		case 3:
			focusX = playerX;
			focusY = playerY;
			break;
		case 4:
			computeBoundingBox(punchFrames, animFrame - 1);
			focusY = (hitBox[5] + hitBox[3]) / 2;
			focusX = (hitBox[2] + hitBox[0]) / 2;
			break;
		case 5:
			focusX = playerX;
			focusY = playerY;
			break;
		case 6:
			computeBoundingBox(chargeFrames, animFrame - 1);
			focusY = (hitBox[5] + hitBox[3]) / 2;
			focusX = (hitBox[2] + hitBox[0]) / 2;
			break;
		case 7:
			computeBoundingBox(climbFrames, animFrame - 1);
			focusY = (hitBox[5] + hitBox[3]) / 2;
			focusX = (hitBox[2] + hitBox[0]) / 2;
			break;
		case 8:
			focusX = playerX;
			focusY = playerY;
			break;
		case 9:
			// Always frame 0, whatever animFrame is.
			computeBoundingBox(idleFrames, 0);
			focusY = (hitBox[5] + hitBox[3]) / 2;
			focusX = (hitBox[2] + hitBox[0]) / 2;
			break;
		case 44:
			focusX = playerX;
			focusY = playerY;
			break;
		case 77:
			computeBoundingBox(jumpFrames, animFrame - 1);
			focusY = (hitBox[5] + hitBox[3]) / 2;
			focusX = (hitBox[2] + hitBox[0]) / 2;
			break;
		case 101:
			focusX = playerX;
			focusY = playerY;
			break;
		case 102:
			focusX = playerX;
			focusY = playerY;
			break;
		default:
			focusX = playerX;
			focusY = playerY;
			break;
		}

		// scroll so the focus point stays near the middle, without leaving the map
		int worldWidth = mapCols * tileWidth;
		int worldHeight = mapRows * tileHeight;
		// The horizontal dead zone is the middle third. With a width of 176, scrolling starts once
		// the focus passes 117 or drops under 58.
		if (focusX + camOffsetX > (screenWidth << 1) / 3) {
			camOffsetX = ((screenWidth << 1) / 3) - focusX;
			// Stop at the right edge of the world.
			if (camOffsetX + worldWidth < screenWidth) {
				camOffsetX = screenWidth - worldWidth;
			}
		} else if (focusX + camOffsetX < screenWidth / 3) {
			camOffsetX = (screenWidth / 3) - focusX;
			// Stop at the left edge, so camOffsetX stays zero or negative.
			if (camOffsetX > 0) {
				camOffsetX = 0;
			}
		}
		// The vertical dead zone runs from a quarter to two thirds of the height.
		if (focusY + camOffsetY > (screenHeight << 1) / 3) {
			camOffsetY = ((screenHeight << 1) / 3) - focusY;
			if (camOffsetY + worldHeight < screenHeight) {
				camOffsetY = screenHeight - worldHeight;
			}
		} else if (focusY + camOffsetY < screenHeight / 4) {
			camOffsetY = (screenHeight / 4) - focusY;
			if (camOffsetY > 0) {
				camOffsetY = 0;
			}
		}

		drawBackground(g);
		// level counts from 1. Entries hold positions in 16-pixel units, and only those
		// within one screen of the view are drawn. Each is drawn bottom-anchored, since 108 is the
		// region height.
		for (int index = 0; index < trees[level - 1].length; index++) {
			if ((trees[level - 1][index][2] << 4) + camOffsetX > -screenWidth
					&& (trees[level - 1][index][2] << 4) + camOffsetX < 2 * screenWidth
					&& (trees[level - 1][index][3] << 4) - 108
							+ camOffsetY > -screenHeight
					&& (trees[level - 1][index][3] << 4) - 108
							+ camOffsetY < 2 * screenHeight) {
				sprites[2].setRegion(143, 66, 99, 108);
				sprites[2].draw(g, (trees[level - 1][index][2] << 4)
						+ camOffsetX, (trees[level - 1][index][3] << 4)
						- 108 + camOffsetY);
			}
		}

		// This pass runs after the whole first pass, so its images cover every first-pass image.
		// The test uses the [2],[3] position, while the draw uses [0],[1].
		for (int index = 0; index < trees[level - 1].length; index++) {
			if ((trees[level - 1][index][2] << 4) + camOffsetX > -screenWidth
					&& (trees[level - 1][index][2] << 4) + camOffsetX < 2 * screenWidth
					&& (trees[level - 1][index][3] << 4) - 108
							+ camOffsetY > -screenHeight
					&& (trees[level - 1][index][3] << 4) - 108
							+ camOffsetY < 2 * screenHeight) {
				sprites[2].setRegion(0, 21, 141, 153);
				sprites[2].draw(g, (trees[level - 1][index][0] << 4)
						+ camOffsetX, (trees[level - 1][index][1] << 4)
						- 153 + camOffsetY);
			}
		}

		// visible tile range, with a margin of one tile
		int firstCol = -camOffsetX / tileWidth;
		int firstRow = -camOffsetY / tileHeight;
		int lastCol = firstCol + screenTilesX + 2;
		int lastRow = firstRow + screenTilesY + 2;
		for (int col = firstCol; col < lastCol; col++) {
			for (int row = firstRow; row < lastRow; row++) {
				if (col >= 0 && col < mapCols && row >= 0
						&& row < mapRows) {
					// Values of 55 and up draw no tile. For example, value 13 with 5 columns and
					// 16-pixel tiles cuts the tileset at 48, 32.
					if (tileIds[col][row] < 55) {
						int srcX = tileIds[col][row] % tilesetColumns * tileWidth;
						int srcY = tileIds[col][row] / tilesetColumns * tileHeight;
						sprites[21].setRegion(srcX, srcY, tileWidth, tileHeight);
						sprites[21].draw(g, camOffsetX + (col * tileWidth),
								camOffsetY + (row * tileHeight));
					}
					// -1 marks an empty cell. Other cells are queued in visibleObjects.
					if (objectMap[col][row] > -1) {
						visibleObjects.addElement(new ShortPair(col, row));
					}
				}
			}
		}

	}

	private void drawBoss(Graphics g) {
		// Each part row holds a frame, an x offset and a y offset relative to bossX and bossY. A
		// frame of -1 skips the part.
		if (bossParts[bossFrame][0][0] > -1) {
			sprites[4].setRegion(bossRegions[bossParts[bossFrame][0][0]]);
			sprites[4].draw(
					g,
					bossX
							+ (camOffsetX + bossParts[bossFrame][0][1]),
					bossY
							+ (camOffsetY + bossParts[bossFrame][0][2]));
		}

		if (bossParts[bossFrame][1][0] > -1) {
			sprites[4].setRegion(bossRegions[bossParts[bossFrame][1][0]]);
			sprites[4].draw(
					g,
					bossX
							+ (camOffsetX + bossParts[bossFrame][1][1]),
					bossY
							+ (camOffsetY + bossParts[bossFrame][1][2]));
		}
		if (bossParts[bossFrame][2][0] > -1) {
			sprites[4].setRegion(bossRegions[bossParts[bossFrame][2][0]]);
			sprites[4].draw(
					g,
					bossX
							+ (camOffsetX + bossParts[bossFrame][2][1]),
					bossY
							+ (camOffsetY + bossParts[bossFrame][2][2]));
		}
		if (bossParts[bossFrame][3][0] > -1) {
			sprites[4].setRegion(bossRegions[bossParts[bossFrame][3][0]]);
			sprites[4].draw(g, bossX
							+ (camOffsetX + bossParts[bossFrame][3][1]),
					bossY
							+ (camOffsetY + bossParts[bossFrame][3][2]));
		}

		// These overlays are drawn last, at the origin, so they cover the parts.
		if (bossFrame == 3 || bossFrame == 4) {
			sprites[4].setRegion(bossRegions[10]);
			sprites[4].draw(g, bossX + camOffsetX,
					bossY + camOffsetY);
		}

		if (bossFrame == 2) {
			sprites[4].setRegion(bossRegions[9]);
			sprites[4].draw(g, bossX + camOffsetX,
					bossY + camOffsetY);
		}
	}

	private void drawCloud(Graphics g, int sprite_index, int x, int y) {
		// Parts draw in the order 0, 6, 3, so later ones cover earlier ones, and -1 skips a part.
		// [7],[8] and [4],[5] are the offsets.
		if (cloudParts[sprite_index][0] > -1) {
			sprites[7].setRegion(cloudRegions[cloudParts[sprite_index][0]]);
			sprites[7].draw(g, x, y);
		}
		if (cloudParts[sprite_index][6] > -1) {
			sprites[7].setRegion(cloudRegions[cloudParts[sprite_index][6]]);
			sprites[7].draw(g, x + cloudParts[sprite_index][7], y + cloudParts[sprite_index][8]);
		}
		if (cloudParts[sprite_index][3] > -1) {
			sprites[7].setRegion(cloudRegions[cloudParts[sprite_index][3]]);
			sprites[7].draw(g, x + cloudParts[sprite_index][4], y + cloudParts[sprite_index][5]);
		}
	}

	private void drawMachine(Graphics g, int x, int y, int p, boolean flip) {
		sprites[20].setRegion(machineRegions[machineParts[p][0]]);
		if (flip) {
			sprites[20].setFlipped();
		}
		sprites[20].draw(g, x + machineParts[p][1], y + machineParts[p][2]);
		sprites[20].setRegion(machineRegions[machineParts[p][3]]);
		if (flip) {
			sprites[20].setFlipped();
			// When flipped, the second part's x offset is negated and shifted by the width
			// difference of the two regions, so it lines up with the flipped first part.
			sprites[20].draw(g, x - machineParts[p][4]
					+ (machineRegions[machineParts[p][0]][2] - machineRegions[machineParts[p][3]][2]), y
					+ machineParts[p][5]);
		} else {
			sprites[20].draw(g, x + machineParts[p][4], y + machineParts[p][5]);
		}
	}

	private static void resetClip(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	private void drawText(Graphics g, String s, int x, int y) {
		if (digitsImage == null) {
			try {
				digitsImage = Image.createImage(GameStrings.numImagePath);
			} catch (Exception _ex) {
			}
		}
		int glyph = 0;
		int cellX = 0;
		// each character is cut out of the font strip by its code
		for (int i = 0; i < s.length(); i++) {
			// glyph is the char code minus 32. The strip starts at code 48, so '5' (53) gives
			// glyph 21 and shifts the strip left by 5 cells.
			cellX = i * charWidth + x;
			glyph = s.charAt(i) - 32;
			// Clip to one character cell so only that glyph of the strip shows. The clip is reset
			// after the loop.
			g.setClip(cellX, y, charWidth, digitsImage.getHeight());
			g.drawImage(digitsImage, cellX - (glyph - 16) * charWidth, y, Graphics.TOP | Graphics.LEFT);
		}
		resetClip(g);
	}

	private void drawLoadingScreen(Graphics g) {
		int progress = 0;
		if (subState == 1) {
			switch (loadPhase) {

			case 0:
				// free the sprites this sequence does not need
				if (loadedSprites == 0) {
					for (int i = 0; i < spriteCapacity; i++) {
						boolean needed = false;
						for (int n = 0; n < spriteLists[spriteListIndex].length; n++) {
							if (spriteLists[spriteListIndex][n] != i) {
								continue;
							}
							needed = true;
							break;
						}

						if (!needed) {
							sprites[i] = null;
						}
					}

				}
				// falls through

			case 1:
				int j = spriteLists[spriteListIndex][loadedSprites];
				if (sprites[j] == null) {
					sprites[j] = new SpriteImage(TextLookup.getText(j));
				}
				loadedSprites++;
				// For example, 3 of 12 sprites loaded gives 25. The value reaches 100 only once
				// every listed sprite is loaded.
				progress = (loadedSprites * 100) / spriteLists[spriteListIndex].length;
				break;

			default:
				progress = 0;
				break;
			}
			if (mapLoadPending == 1) {
				loadMap(level);
				switch (level) {
					case 2:
					case 3:
					case 5:
					case 6:
					case 7:
						loadSpriteSets(GameStrings.enemyAnimPath);
						break;
					case 4:
						loadSpriteSets(GameStrings.bossTreeAnimPath);
						break;
					default:
						break;
				}
			}
		}
		switch (loadingType) {
		default:
			break;

		case 0:
			g.setColor(0);
			clearScreen(g);
			String nstr = GameStrings.lodingText;
			// One dot is added per 10 percent, so 57 gives five dots.
			for (int dotcount = 0; dotcount < progress / 10; dotcount++) {
				nstr = new StringBuffer(String.valueOf(nstr)).append(GameStrings.dotTextB).toString();
			}
			g.setColor(0xFFFFFF);
			g
					.drawString(nstr, screenWidth - 100, screenHeight - 4,
							Graphics.BOTTOM | Graphics.LEFT);

			break;

		case 1:
			resetClip(g);
			try {
				if (loadingImage == null) {
					loadingImage = Image.createImage(TextLookup
							.getText(16));
				}
				if (progressBarImage == null) {
					progressBarImage = Image
							.createImage(TextLookup.getText(17));
				}

			} catch (Exception _ex) {
				System.out.println(GameStrings.loadImgErrorText);
			}
			g.drawImage(loadingImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			// The bar width follows progress: a width of 240 at 50 percent shows 120 pixels.
			g.setClip(0, 268, (screenWidth * progress) / 100, 39);
			g.drawImage(progressBarImage, 0, 268, Graphics.TOP | Graphics.LEFT);
			break;
		}
		// The first call after startSequence only draws, with progress at 0. Loading starts on the
		// next call, one sprite per call.
		subState = 1;
		if (progress == 100) {
			// Restore the state and sub-state that startSequence saved.
			screenState = nextScreenState;
			subState = nextSubState;

			if (level == 4 && screenState == 1) {
				spawnEffect(10, 0, 0, 0, 0, 0, GameStrings.blankTextV);
			}
		}
	}

	private void startSequence(int spriteList, int nextState, int nextSub, int unused, int type) {
		spriteListIndex = (byte) spriteList;
		nextScreenState = (byte) nextState;
		nextSubState = (byte) nextSub;
		loadPhase = 0;
		loadingType = (byte) type;
		// 88 holds the loading screen. The target state and sub-state wait in nextScreenState and
		// nextSubState until progress reaches 100.
		screenState = 88;
		subState = 0;
		loadedSprites = 0;
		// Effects left running in play would draw on the menu with sprites the loading frees.
		if (nextState == 0) {
			clearStateFlags();
		}
	}

    private void updateEnemies() {
        // One scratch value serves every fall case below; it is set freshly before each use.
        int fallStep = 0;

        // level is 1-based. The enemy count is the length of the current level's map entry, so
        // every per-enemy array must be at least that long.
        for (int i = 0; i < this.enemySpawns[this.level - 1].length; i++) {
            if (this.alive[i]) {
                int screenX = this.enemyX[i] + this.camOffsetX;
                int screenY = this.enemyY[i] + this.camOffsetY;
                // Only enemies within 40 px left or right and 20 px above or below the screen are
                // updated. Everything else freezes, timers included, unless alwaysActive is set.
                if (screenX > -40 && screenX < screenWidth + 40 && screenY > -20 && screenY < screenHeight + 20 || this.alwaysActive[i]) {
                    // While the flag is set the enemy is forced back into state 4 on every active
                    // frame. The switch keeps enemyTimer as it was, so state 4 starts counting
                    // from whatever the previous state left there.
                    if (this.defeatedFlags[i]) {
                        this.aiState[i] = 4;
                    }

                    switch (this.enemyKind[i]) {
                        case 0:
                            switch (this.aiState[i]) {
                                case 0:
                                    // The patrol advances only on every 4th frame, but the timer
                                    // still counts every frame.
                                    if (this.enemyTimer[i] % 4 == 0) {
                                        ++this.enemyFrame[i];
                                        if (this.enemyFrame[i] > 2) {
                                            this.enemyFrame[i] = 1;
                                        }

                                        // Patrol rule: when enemyBlocked is true the enemy turns
                                        // (4 to 3 or back) and stays put this frame; otherwise it
                                        // steps enemySpeed pixels, left for 4 and right for 3.
                                        if (this.enemyFacing[i] == 4) {
                                            if (this.enemyBlocked(i)) {
                                                this.enemyFacing[i] = 3;
                                            } else {
                                                this.enemyX[i] -= this.enemySpeed[i];
                                            }
                                        } else if (this.enemyBlocked(i)) {
                                            this.enemyFacing[i] = 4;
                                        } else {
                                            this.enemyX[i] += this.enemySpeed[i];
                                        }

                                        // The 20-frame wait stops an enemy that has just returned
                                        // to patrol from chasing again at once.
                                        if (this.enemyTimer[i] > 20 && this.playerInRange(i, 50, 50)) {
                                            this.aiState[i] = 1;
                                            this.enemyTimer[i] = 0;
                                        }
                                    }

                                    this.enemyTimer[i]++;
                                    break;
                                case 1:
                                    if (this.enemyTimer[i] % 2 == 0) {
                                        ++this.enemyFrame[i];
                                        if (this.enemyFrame[i] > 2) {
                                            this.enemyFrame[i] = 1;
                                        }

                                        // While chasing the enemy never turns. When enemyBlocked
                                        // is true it just stands still.
                                        if (this.enemyFacing[i] == 4) {
                                            if (!this.enemyBlocked(i)) {
                                                this.enemyX[i] -= this.enemySpeed[i];
                                            }
                                        } else if (!this.enemyBlocked(i)) {
                                            this.enemyX[i] += this.enemySpeed[i];
                                        }

                                        if (this.playerInRange(i, 50, 50)) {
                                            if (this.playerInRange(i, 30, 30)) {
                                                this.aiState[i] = 3;
                                                this.enemyTimer[i] = 0;
                                            }
                                        } else {
                                            this.aiState[i] = 0;
                                            this.enemyTimer[i] = 0;
                                        }
                                    }

                                    this.enemyTimer[i]++;
                                    // A chase that lasts more than 100 frames without a hit drops
                                    // back to patrol.
                                    if (this.enemyTimer[i] > 100) {
                                        this.aiState[i] = 0;
                                        this.enemyTimer[i] = 0;
                                    }
                                    break;
                                case 3:
                                    ++this.enemyTimer[i];
                                    ++this.enemyFrame[i];
                                    if (this.enemyFrame[i] > 2) {
                                        this.enemyFrame[i] = 1;
                                    }

                                    // The hit lands on the third frame of the attack and only if
                                    // the player is still within the inner 30, 30 range. Either
                                    // way the enemy returns to patrol.
                                    if (this.enemyTimer[i] == 3) {
                                        if (this.playerInRange(i, 30, 30)) {
                                            this.damagePlayer(i);
                                            this.playerHit = true;
                                        }

                                        this.enemyTimer[i] = 0;
                                        this.aiState[i] = 0;
                                    }
                                    break;
                                case 4:
                                    this.enemyFrame[i] = 3;
                                    // The fall reuses enemySpeed, the patrol step, as a speed in
                                    // tenths of a pixel. It drops enemySpeed / 10 pixels and then
                                    // grows by 15, so a start of 2 drops 0, 1, 3, 4, 6 … pixels on
                                    // later frames. The walking step is lost once this state runs.
                                    fallStep = this.enemySpeed[i] / 10;
                                    this.enemySpeed[i] += 15;
                                    this.enemyY[i] += fallStep;
                                    if (this.enemyFacing[i] == 3) {
                                        this.enemyX[i] += 2;
                                    } else {
                                        this.enemyX[i] -= 2;
                                    }

                                    // Removal happens only past the right edge or the bottom. An
                                    // enemy falling leftwards leaves only through the bottom test.
                                    if (this.enemyX[i] + this.camOffsetX >= screenWidth || this.enemyY[i] + this.camOffsetY >= screenHeight) {
                                        this.alive[i] = false;
                                    }
                                    break;
                                // After more than 3 frames in this state the enemy goes straight
                                // back to chasing and its enemyHurt flag is cleared.
                                case 5:
                                    this.enemyFrame[i] = 1;
                                    ++this.enemyTimer[i];
                                    if (this.enemyTimer[i] > 3) {
                                        this.aiState[i] = 1;
                                        this.enemyTimer[i] = 0;
                                        this.enemyHurt[i] = false;
                                    }
                            }
                            break;
                        case 1:
                            switch (this.aiState[i]) {
                                // State -1 is this kind's patrol. It moves every other frame and
                                // can drop to idle on a random draw.
                                case -1:
                                    if (this.enemyTimer[i] % 2 == 0) {
                                        ++this.enemyFrame[i];
                                        if (this.enemyFrame[i] > 2) {
                                            this.enemyFrame[i] = 1;
                                        }

                                        if (this.enemyFacing[i] == 4) {
                                            if (this.enemyBlocked(i)) {
                                                this.enemyFacing[i] = 3;
                                            } else {
                                                this.enemyX[i] -= this.enemySpeed[i];
                                            }
                                        } else if (this.enemyBlocked(i)) {
                                            this.enemyFacing[i] = 4;
                                        } else {
                                            this.enemyX[i] += this.enemySpeed[i];
                                        }

                                        // The idle switch is tried before the chase test, so a
                                        // passing chase test in the same frame overrides it.
                                        if (this.randomInt(10) == 4) {
                                            this.aiState[i] = 0;
                                        }

                                        if (this.enemyTimer[i] > 25 && this.playerInRange(i, 60, 60)) {
                                            this.aiState[i] = 1;
                                            this.enemyTimer[i] = 0;
                                        }
                                    }

                                    this.enemyTimer[i]++;
                                    break;
                                // Idle holds frame 3 and sometimes shows frame 4. It may turn
                                // around or return to patrol, and still enters the windup once the
                                // timer is over 25 and the player is in range.
                                case 0:
                                    this.enemyFrame[i] = 3;
                                    if (this.enemyTimer[i] % 4 == 0) {
                                        if (this.randomInt(4) == 2) {
                                            this.enemyFrame[i] = 4;
                                        }

                                        if (this.randomInt(8) == 1) {
                                            if (this.enemyFacing[i] == 4) {
                                                this.enemyFacing[i] = 3;
                                            } else {
                                                this.enemyFacing[i] = 4;
                                            }
                                        }

                                        if (this.randomInt(4) == 2) {
                                            this.aiState[i] = -1;
                                        }

                                        if (this.enemyTimer[i] > 25 && this.playerInRange(i, 60, 60)) {
                                            this.aiState[i] = 1;
                                            this.enemyTimer[i] = 0;
                                        }
                                    }

                                    this.enemyTimer[i]++;
                                    break;
                                case 1:
                                    // A windup of about 4 frames on frame 5, then the chase starts
                                    // on walking frame 1.
                                    this.enemyFrame[i] = 5;
                                    if (this.enemyTimer[i] > 3) {
                                        this.aiState[i] = 2;
                                        this.enemyTimer[i] = 0;
                                        this.enemyFrame[i] = 1;
                                    }

                                    this.enemyTimer[i]++;
                                    break;
                                case 2:
                                    if (this.enemyTimer[i] % 2 == 0) {
                                        ++this.enemyFrame[i];
                                        if (this.enemyFrame[i] > 2) {
                                            this.enemyFrame[i] = 1;
                                        }

                                        if (this.enemyFacing[i] == 4) {
                                            if (this.enemyBlocked(i)) {
                                                this.enemyFacing[i] = 3;
                                            } else {
                                                this.enemyX[i] -= this.enemySpeed[i];
                                            }
                                        } else if (this.enemyBlocked(i)) {
                                            this.enemyFacing[i] = 4;
                                        } else {
                                            this.enemyX[i] += this.enemySpeed[i];
                                        }

                                        if (this.playerInRange(i, 60, 60)) {
                                            if (this.playerInRange(i, 30, 30)) {
                                                this.aiState[i] = 3;
                                                this.enemyTimer[i] = 0;
                                                this.enemyFrame[i] = 6;
                                            }
                                        } else {
                                            this.aiState[i] = 0;
                                            this.enemyTimer[i] = 0;
                                        }
                                    }

                                    this.enemyTimer[i]++;
                                    if (this.enemyTimer[i] > 100) {
                                        this.aiState[i] = -1;
                                        this.enemyTimer[i] = 0;
                                    }
                                    break;
                                // Unlike the other kinds, this attack hits on timer 3 without a
                                // second range check. The attack frames cycle between 6 and 7.
                                case 3:
                                    if (this.enemyTimer[i] == 3) {
                                        this.damagePlayer(i);
                                        this.playerHit = true;
                                    }

                                    // The end test runs before the increment, so idle starts with
                                    // the timer already at 1.
                                    if (this.enemyTimer[i] > 4) {
                                        this.enemyTimer[i] = 0;
                                        this.aiState[i] = 0;
                                    }

                                    this.enemyTimer[i]++;
                                    ++this.enemyFrame[i];
                                    if (this.enemyFrame[i] > 7) {
                                        this.enemyFrame[i] = 6;
                                    }
                                    break;
                                // This kind vanishes in place after 5 frames on frame 5 instead of
                                // falling.
                                case 4:
                                    this.enemyFrame[i] = 5;
                                    this.enemyTimer[i]++;
                                    if (this.enemyTimer[i] > 4) {
                                        this.alive[i] = false;
                                    }
                                    break;
                                // After recovering, the enemy usually chases again; a single
                                // randomInt(10) value sends it straight into an attack.
                                case 5:
                                    this.enemyFrame[i] = 5;
                                    this.enemyTimer[i]++;
                                    if (this.enemyTimer[i] > 3) {
                                        this.aiState[i] = 2;
                                        if (this.randomInt(10) == 1) {
                                            this.aiState[i] = 3;
                                        }

                                        this.enemyTimer[i] = 0;
                                        this.enemyHurt[i] = false;
                                    }
                            }
                            break;
                        case 2:
                            switch (this.aiState[i]) {
                                // The boss checks its wide 140, 200 range only on every 4th frame.
                                case 0:
                                    this.enemyFrame[i] = 1;
                                    if (this.enemyTimer[i] % 4 == 0 && this.playerInRange(i, 140, 200)) {
                                        this.aiState[i] = 1;
                                        this.enemyTimer[i] = 0;
                                    }

                                    this.enemyTimer[i]++;
                                    break;
                                // The windup holds frame 2 for 3 frames before the attack pattern
                                // starts.
                                case 1:
                                    this.enemyFrame[i] = 2;
                                    if (this.enemyTimer[i] >= 3) {
                                        this.enemyFrame[i] = 3;
                                        this.enemyTimer[i] = 0;
                                        this.aiState[i] = 2;
                                    }

                                    this.enemyTimer[i]++;
                                    break;
                                case 2:
                                    // The attack pattern alternates frames 3 and 4 every 2 frames.
                                    if (this.enemyTimer[i] % 4 < 2) {
                                        this.enemyFrame[i] = 3;
                                    } else {
                                        this.enemyFrame[i] = 4;
                                    }

                                    if (this.playerInRange(i, 100, 200)) {
                                        // Shots come in bursts of one every 8 frames while the
                                        // timer is in the first 30 of each 50. Because the timer
                                        // wraps after 100, the values 0, 8, 16, 24, 56, 64, 72 and
                                        // 80 fire, eight per cycle. They fire only while the wider
                                        // 100, 200 range test holds.
                                        if (this.enemyTimer[i] % 50 < 30 && this.enemyTimer[i] % 8 == 0) {
                                            switch (this.randomInt(2) + 1) {
                                                case 1:
                                                    for (int k = 0; k < 1; ++k) {
                                                        if (this.level == 4) {
                                                            // The x is a map column, 33 plus randomInt(10),
                                                            // shifted by 4 to pixels at 16 per tile. A draw of 5
                                                            // gives 38 * 16 = 608. These loops run exactly once
                                                            // and spawn only on level 4.
                                                            this.spawnEffect(1, (this.randomInt(10) + 33) << 4, 320, 0, 0, 0, GameStrings.blankTextT);
                                                        }
                                                    }
                                                    break;
                                                case 2:
                                                    for (int k = 0; k < 1; ++k) {
                                                        if (this.level == 4) {
                                                            // The falling effect starts at y 48 and is given the
                                                            // map height in pixels (mapRows * 16) as its other
                                                            // coordinate.
                                                            this.spawnEffect(2, (this.randomInt(10) + 33) << 4, 48, 0, this.mapRows << 4, 0, GameStrings.blankTextU);
                                                        }
                                                    }
                                            }
                                        }
                                    } else {
                                        this.aiState[i] = 0;
                                        this.enemyTimer[i] = 0;
                                    }

                                    this.enemyTimer[i]++;
                                    if (this.enemyTimer[i] > 100) {
                                        // Every 101 frames on level 4, if none of
                                        // objectMap[38..42][15] holds 16, one entry from index
                                        // 38 plus randomInt(5) is set to 16.
                                        this.enemyTimer[i] = 0;
                                        if (this.level == 4) {
                                            boolean specialItemFound = false;

                                            for (int x = 38; x < 43; ++x) {
                                                if (this.objectMap[x][15] == 16) {
                                                    specialItemFound = true;
                                                }
                                            }

                                            if (!specialItemFound) {
                                                this.objectMap[38 + this.randomInt(5)][15] = 16;
                                            }
                                        }
                                    }
                                    break;
                                case 4:
                                    // The boss sinks 5 px per frame and is removed once the timer
                                    // passes 30. The timer is carried over from the forced switch,
                                    // so a timer already over 30 ends it on the first frame.
                                    this.enemyY[i] += 5;
                                    System.out.println(GameStrings.enemyTimeLabel + this.enemyTimer[i]);
                                    if (this.enemyTimer[i] > 30) {
                                        // alive is cleared before finishLevel runs, so this
                                        // branch cannot fire twice for the same boss.
                                        this.alive[i] = false;
                                        this.finishLevel();
                                        System.out.println(GameStrings.exeDebugText);
                                    }

                                    this.enemyTimer[i]++;
                            }
                            break;
                        case 3:
                            switch (this.aiState[i]) {
                                case 0:
                                    if (this.enemyTimer[i] % 2 == 0) {
                                        ++this.enemyFrame[i];
                                        if (this.enemyFrame[i] > 4) {
                                            this.enemyFrame[i] = 1;
                                        }

                                        if (this.enemyFacing[i] == 4) {
                                            if (this.enemyBlocked(i)) {
                                                this.enemyFacing[i] = 3;
                                            } else {
                                                this.enemyX[i] -= this.enemySpeed[i];
                                            }
                                        } else if (this.enemyBlocked(i)) {
                                            this.enemyFacing[i] = 4;
                                        } else {
                                            this.enemyX[i] += this.enemySpeed[i];
                                        }

                                        if (this.enemyTimer[i] > 20 && this.playerInRange(i, 50, 50)) {
                                            this.aiState[i] = 1;
                                            this.enemyTimer[i] = 0;
                                        }
                                    }

                                    this.enemyTimer[i]++;
                                    break;
                                case 1:
                                    if (this.enemyTimer[i] % 2 == 0) {
                                        ++this.enemyFrame[i];
                                        if (this.enemyFrame[i] > 4) {
                                            this.enemyFrame[i] = 1;
                                        }

                                        if (this.enemyFacing[i] == 4) {
                                            if (!this.enemyBlocked(i)) {
                                                this.enemyX[i] -= this.enemySpeed[i];
                                            }
                                        } else if (!this.enemyBlocked(i)) {
                                            this.enemyX[i] += this.enemySpeed[i];
                                        }

                                        if (this.playerInRange(i, 50, 50)) {
                                            if (this.playerInRange(i, 30, 30)) {
                                                this.aiState[i] = 3;
                                                this.enemyTimer[i] = 0;
                                                this.enemyFrame[i] = 6;
                                            }
                                        } else {
                                            this.aiState[i] = 0;
                                            this.enemyTimer[i] = 0;
                                        }
                                    }

                                    this.enemyTimer[i]++;
                                    if (this.enemyTimer[i] > 100) {
                                        this.aiState[i] = 0;
                                        this.enemyTimer[i] = 0;
                                    }
                                    break;
                                // For this kind the hit comes when the attack animation passes
                                // frame 10, not on a fixed timer value.
                                case 3:
                                    ++this.enemyTimer[i];
                                    ++this.enemyFrame[i];
                                    if (this.enemyFrame[i] > 10) {
                                        this.enemyFrame[i] = 6;
                                        if (this.playerInRange(i, 30, 30)) {
                                            this.damagePlayer(i);
                                            this.playerHit = true;
                                        }

                                        this.enemyTimer[i] = 0;
                                        this.aiState[i] = 0;
                                    }
                                    break;
                                case 4:
                                    this.enemyFrame[i] = 11;
                                    fallStep = this.enemySpeed[i] / 10;
                                    this.enemySpeed[i] += 15;
                                    this.enemyY[i] += fallStep;
                                    if (this.enemyFacing[i] == 3) {
                                        this.enemyX[i] += 2;
                                    } else {
                                        this.enemyX[i] -= 2;
                                    }

                                    if (this.enemyX[i] + this.camOffsetX >= screenWidth || this.enemyY[i] + this.camOffsetY >= screenHeight) {
                                        this.alive[i] = false;
                                    }
                                    break;
                                case 5:
                                    this.enemyFrame[i] = 1;
                                    ++this.enemyTimer[i];
                                    if (this.enemyTimer[i] > 3) {
                                        this.aiState[i] = 1;
                                        this.enemyTimer[i] = 0;
                                        this.enemyHurt[i] = false;
                                    }
                            }
                            break;
                        case 4:
                            switch (this.aiState[i]) {
                                case 0:
                                    if (this.enemyTimer[i] % 2 == 0) {
                                        ++this.enemyFrame[i];
                                        if (this.enemyFrame[i] > 3) {
                                            this.enemyFrame[i] = 1;
                                        }

                                        if (this.enemyFacing[i] == 4) {
                                            if (this.enemyBlocked(i)) {
                                                this.enemyFacing[i] = 3;
                                            } else {
                                                this.enemyX[i] -= this.enemySpeed[i];
                                            }
                                        } else if (this.enemyBlocked(i)) {
                                            this.enemyFacing[i] = 4;
                                        } else {
                                            this.enemyX[i] += this.enemySpeed[i];
                                        }

                                        if (this.enemyTimer[i] > 20 && this.playerInRange(i, 50, 50)) {
                                            this.aiState[i] = 1;
                                            this.enemyTimer[i] = 0;
                                        }
                                    }

                                    this.enemyTimer[i]++;
                                    break;
                                case 1:
                                    if (this.enemyTimer[i] % 2 == 0) {
                                        ++this.enemyFrame[i];
                                        if (this.enemyFrame[i] > 3) {
                                            this.enemyFrame[i] = 1;
                                        }

                                        if (this.enemyFacing[i] == 4) {
                                            if (!this.enemyBlocked(i)) {
                                                this.enemyX[i] -= this.enemySpeed[i];
                                            }
                                        } else if (!this.enemyBlocked(i)) {
                                            this.enemyX[i] += this.enemySpeed[i];
                                        }

                                        if (this.playerInRange(i, 50, 50)) {
                                            if (this.playerInRange(i, 30, 30)) {
                                                this.aiState[i] = 3;
                                                this.enemyTimer[i] = 0;
                                                this.enemyFrame[i] = 4;
                                            }
                                        } else {
                                            this.aiState[i] = 0;
                                            this.enemyTimer[i] = 0;
                                        }
                                    }

                                    this.enemyTimer[i]++;
                                    if (this.enemyTimer[i] > 100) {
                                        this.aiState[i] = 0;
                                        this.enemyTimer[i] = 0;
                                    }
                                    break;
                                // For this kind the attack frame stays at 4, and the hit lands on
                                // timer 3 if the player is in range.
                                case 3:
                                    ++this.enemyTimer[i];
                                    ++this.enemyFrame[i];
                                    if (this.enemyFrame[i] > 4) {
                                        this.enemyFrame[i] = 4;
                                    }

                                    if (this.enemyTimer[i] == 3) {
                                        if (this.playerInRange(i, 30, 30)) {
                                            this.damagePlayer(i);
                                            this.playerHit = true;
                                        }

                                        this.enemyTimer[i] = 0;
                                        this.aiState[i] = 0;
                                    }
                                    break;
                                case 4:
                                    this.enemyFrame[i] = 1;
                                    fallStep = this.enemySpeed[i] / 10;
                                    this.enemySpeed[i] += 15;
                                    this.enemyY[i] += fallStep;
                                    if (this.enemyFacing[i] == 3) {
                                        this.enemyX[i] += 2;
                                    } else {
                                        this.enemyX[i] -= 2;
                                    }

                                    if (this.enemyX[i] + this.camOffsetX >= screenWidth || this.enemyY[i] + this.camOffsetY >= screenHeight) {
                                        this.alive[i] = false;
                                    }
                                    break;
                                case 5:
                                    this.enemyFrame[i] = 1;
                                    ++this.enemyTimer[i];
                                    if (this.enemyTimer[i] > 3) {
                                        this.aiState[i] = 1;
                                        this.enemyTimer[i] = 0;
                                        this.enemyHurt[i] = false;
                                    }
                            }
                    }
                }
            } else {
                // a gone enemy comes back once its timer has run long enough
                if (this.enemyTimer[i] >= 1000 && !this.alwaysActive[i]) {
                    this.spawnEnemy(this.enemyKind[i], i);
                }

                // The timer keeps counting while the enemy is gone, even off screen. Enemies
                // flagged alwaysActive are never respawned here.
                this.enemyTimer[i]++;
            }
        }
    }

    private void drawEnemies(Graphics g) {
        int screenX = 0;
        int screenY = 0;

        // Drawing uses the same 40 by 20 px margin as updating but ignores alwaysActive. An
        // always-active enemy off screen is still moved but not drawn.
        for (int i = 0; i < this.enemySpawns[this.level - 1].length; i++) {
            if (this.alive[i]) {
                screenX = this.enemyX[i] + this.camOffsetX;
                screenY = this.enemyY[i] + this.camOffsetY;
                if (screenX > -40 && screenX < screenWidth + 40 && screenY > -20 && screenY < screenHeight + 20) {
                    // Frames are 1-based and drawn with index enemyFrame - 1, so a zero or negative
                    // value is clamped to 1 to keep the index in range.
                    if (this.enemyFrame[i] < 1) {
                        this.enemyFrame[i] = 1;
                    }

                    switch (this.enemyKind[i]) {
                        case 0:
                            // For this kind, enemyFrame picks a row of enemy0Regions as the region to
                            // draw. Direction 4 is shown mirrored.
                            this.sprites[8].setRegion(this.enemy0Regions[this.enemyFrame[i] - 1]);
                            if (this.enemyFacing[i] == 4) {
                                this.sprites[8].setFlipped();
                            }

                            this.sprites[8].draw(g, screenX, screenY);
                            break;
                        case 1:
                            // The flip byte is 1 for direction 4 and 0 otherwise, the same
                            // convention as the mirrored case 0 sprite.
                            this.actors[0].drawFrame(g, this.sprites[9], screenX, screenY, (short) (this.enemyFrame[i] - 1), (byte) (this.enemyFacing[i] == 4 ? 1 : 0));
                            break;
                        case 2:
                            // This kind is always drawn unflipped, whatever its direction holds.
                            this.actors[0].drawFrame(g, this.sprites[12], screenX, screenY, (short) (this.enemyFrame[i] - 1), (byte) 0);
                            break;
                        case 3:
                            this.actors[1].drawFrame(g, this.sprites[10], screenX, screenY, (short) (this.enemyFrame[i] - 1), (byte) (this.enemyFacing[i] == 4 ? 1 : 0));
                            break;
                        case 4:
                            this.actors[2].drawFrame(g, this.sprites[11], screenX, screenY, (short) (this.enemyFrame[i] - 1), (byte) (this.enemyFacing[i] == 4 ? 1 : 0));
                    }
                }
            }
        }
    }

    private void loadSpriteSets(String path) {
        try {
            // actors is cleared first, so a failed load leaves it null rather than holding the
            // previous level's set. The error is only logged.
            this.actors = null;
            this.actors = FrameSet.load(path);
        } catch (Exception e) {
            System.out.println(GameStrings.loadCaErrorText);
        }
    }

    private void damagePlayer(int enemyIndex) {
        // Health can go below zero. Every hit that leaves it at or below zero calls killPlayer(1)
        // again.
        this.health -= this.damage[enemyIndex];
        if (this.health <= 0) {
            this.killPlayer(1);
        }

    }

    private void killPlayer(int status) {
        // playerDying is set before any effect is spawned, for both outcomes.
        this.playerDying = true;
        if (status == 1) {
            // Status 1 spawns the death effect at the player's screen position, 10 px higher. Any
            // other status spawns the game-over effect at the origin.
            this.spawnEffect(44, this.playerX + this.camOffsetX, this.playerY + this.camOffsetY - 10, 0, 0, 0, GameStrings.blankTextX);
        } else {
            this.spawnEffect(45, 0, 0, 0, 0, 0, GameStrings.blankTextY);
        }

    }

    private void placePlayerAtStart() {
        // Stats are reset first; the position and state set below would otherwise be left alone by
        // it.
        this.restoreHealth();
        int nearest = 0;
        // Exit 0 is the default. A later exit wins only if its x is at or left of the player and
        // closer than the current best. If exit 0 lies to the right, its negative distance can
        // never be beaten and it is always chosen.
        int distance = this.playerX - (this.respawnPoints[this.level - 1][0][0] << 4);

        int n;
        for (n = 1; n < this.respawnPoints[this.level - 1].length; ++n) {
            if (distance > this.playerX - (this.respawnPoints[this.level - 1][n][0] << 4) && this.playerX - (this.respawnPoints[this.level - 1][n][0] << 4) >= 0) {
                distance = Math.abs(this.playerX - (this.respawnPoints[this.level - 1][n][0] << 4));
                nearest = n;
            }
        }

        // Exit entries are in tiles. Shifting by 4 converts a column to pixels, so column 20
        // becomes 320. The result must fit a short, so the column must stay below 2048.
        this.playerX = (short) (this.respawnPoints[this.level - 1][nearest][0] << 4);
        // The player is placed 42 px above the top of the exit's tile row, so row 10 gives 160 -
        // 42 = 118.
        this.playerY = (short) (this.respawnPoints[this.level - 1][nearest][1] * 16 - 42);
        this.playerState = 0;
        this.animFrame = 1;
        this.blinking = true;
        this.respawnPending = false;
        this.facing = 3;
    }
}
