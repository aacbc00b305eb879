import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends FullCanvas implements Runnable {

    public static int screenWidth;
    public static int screenHeight;

    private Image backImage;
    private int screenState;
    private int cursorX;
    private int pendingKey;
    private static int dirMask = 0;
    private static int fireInput = 0;

    private boolean musicPlaying;

    private byte levelPhase;
    private boolean debug;
    private byte difficulty;
    private int health;
    private int healthMax;
    private int coins;
    private int bonusCount;

    private boolean[] alive;
    private int[][][] levelMaps;
    private int[][][] mapExits;
    private long elapsedTime;
    private Random random;
    private byte direction2;
    private byte menuCursor;
    private String[] hints2;
    private String[] menuItems2;
    private byte[][] tileIds;
    private byte[][] dialogFlags;
    private byte[][] dialogIcons;
    private short playerX;
    private short playerY;
    private byte playerState;
    private int[][] bossPath;

    private byte activeLayer;
    private byte mapCols;
    private byte mapHeight;
    private byte tileWidth;
    private byte tileH;
    private byte language;
    private byte fontSize;
    private byte spawnDelay;
    private byte autoSave;
    private int camOffsetX;
    private int camOffsetY;

    private Vector activeSprites;
    private Vector queue;
    private int[][] spriteRects;

    private int animTimer;
    private int animCount;
    private boolean effectActive2;
    private int[] cameraPos;
    private byte animFrame2;
    private byte facing;

    private Image bannerImage;
    private Image hudImage;
    private byte buttonIndex;
    private byte cursorIndex;
    private byte drawMode;
    private byte loadPhase;
    private int lastFrame;
    private byte hintIndex;
    private SpriteImage[] sprites;
    private byte level;

    private static final int MONSTER_TYPE_A = 2;
    private static final int MONSTER_TYPE_B = 3;

    private static final byte SCREEN_MENU = 1;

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
        drawText(g, String.valueOf(bonusCount), 36, 6);

        // health bar
        for (int i = 0; i < (health << 4) / healthMax; i++) {
            // The loop runs (health << 4) / healthMax times, 0 to 16 while health stays within
            // healthMax. For example, 30 of 60 gives 8 segments 4 px apart from x=70. Segments
            // 0-3, 4-7 and 8 onward use three different strips.
            if (i < 4) sprites[32].setRegion(24, 0, 4, 10);
            else if (i < 8) sprites[32].setRegion(24, 20, 4, 10);
            else sprites[32].setRegion(24, 10, 4, 10);
            sprites[32].draw(g, 70 + i * 4, 5);
        }

        // meter filled in proportion to coins
        sprites[33].setRegion(0, 0, 26, 22);
        sprites[33].draw(g, screenWidth - 30, 2);
        // Coins from 0 to 100 map to 0 to 26 px: 50 coins give a 13 px overlay on the empty meter
        // drawn just before.
        sprites[33].setRegion(26, 0, (coins * 26) / 100, 22);
        sprites[33].draw(g, screenWidth - 30, 2);

        // blinking overlay, cleared after 80 frames
        if (debug) {
            // difficulty counts frames while debug is set, switching region every two frames. At
            // 80 it resets and the overlay stops, so the byte never overflows.
            difficulty++;
            if (difficulty % 4 < 2) {
                sprites[33].setRegion(26, 0, 26, 22);
                sprites[33].draw(g, screenWidth - 30, 2);
            } else {
                sprites[33].setRegion(52, 0, 26, 22);
                sprites[33].draw(g, screenWidth - 30, 2);
            }
            if (difficulty >= 80) {
                difficulty = 0;
                debug = false;
            }
        }
    }

    private void loadLevel(int index) {
        // fresh start per level
        playerState = 0;
        facing = 3;
        levelPhase = 0;

        if (level == 7) {
            animTimer = 1488;
            animCount = 264;
        }

        // place hero at the start portal
        playerX = (short) (mapExits[index - 1][0][0] << 4);
        // Exits are tile coordinates and levels are 1-based. The shift multiplies by 16 and y is
        // raised 42 px, so exit (3,5) places the hero at (48, 38).
        playerY = (short) ((mapExits[index - 1][0][1] << 4) - 42);

        // reset actor pool and spawn based on level
        for (int i = 0; i < 20; i++) alive[i] = false;

        // All 20 alive slots were cleared above, so spawning starts from an empty pool. There is
        // one enemy per entry: levels 1-3 pick type 0 or 1, level 4 always type 2, levels 5-7 type
        // 3 or 4. Other indices spawn nothing.
        int[][] place = levelMaps[index - 1];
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

        saveProgress();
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

        // Anchors are Graphics bit sets: 17 TOP|HCENTER, 20 TOP|LEFT, 36 BOTTOM|LEFT, 40
        // BOTTOM|RIGHT. Each case finds the image's top centre, so the text, drawn TOP|HCENTER,
        // sits centred 2 px below the image top. Other anchors leave the text at (0,0).
        switch (anchor) {
            case 17:
                tx = x;
                ty = y + 2;
                break;
            case 20:
                tx = x + img.getWidth() / 2;
                ty = y + 2;
                break;
            case 36:
                tx = x + img.getWidth() / 2;
                ty = y - img.getHeight() + 2;
                break;
            case 40:
                tx = x - img.getWidth() / 2;
                ty = y - img.getHeight() + 2;
                break;
        }

        resetClip(g);

        if (img != null) g.drawImage(img.image, x, y, anchor);

        g.setColor(0);
        g.drawString(text, tx, ty, 17);
    }

    private void drawSoftKeys(Graphics g, String left, String right) {
        // These are reference comparisons, so only the exact GameStrings instance hides a soft
        // key; an equal string built elsewhere is still drawn.
        if (left != GameStrings.blankTextQ)
            drawLabel(g, sprites[6], 0, screenHeight, left, 0, 36);
        if (right != GameStrings.blankTextR)
            drawLabel(g, sprites[6], screenWidth, screenHeight, right, 0, 40);
    }

    private void drawSplash(Graphics g) {

        // cursorX is post-incremented, so each case runs once as the counter passes its value.
        // Counting up, -11 runs before -1 and 0, with blank frames in between.
        switch (cursorX++) {
            case 0:
                try {
                    backImage = null;      // free previous image reference
                    direction2 = 0;              // reset scene/state
                    startSequence(0, 0, 0xFFFFFFFF, 0, 0);

                    System.gc();
                    try {
                        // Sleeps out the rest of 1.5 s since the last logo appeared. With 400 ms
                        // elapsed it sleeps 1100 ms; past 1500 ms it does not sleep.
                        long dt = FADE_DELAY_MS - (System.currentTimeMillis() - elapsedTime);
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

                    backImage = Image.createImage(GameStrings.logo1Path);
                    g.drawImage(backImage,
                            ((screenWidth - backImage.getWidth()) >> 1),
                            ((screenHeight - backImage.getHeight()) >> 1),
                            20);

                    // Restarting the timer here keeps each logo on screen at least FADE_DELAY_MS
                    // before the next step.
                    elapsedTime = System.currentTimeMillis();
                    bannerImage = Image.createImage(GameStrings.loadPath);
                    hudImage = Image.createImage(GameStrings.load2Path);
                } catch (Exception e) {
                }
                break;

            case -11:
                try {
                    backImage = null;

                    try {
                        long dt = FADE_DELAY_MS - (System.currentTimeMillis() - elapsedTime);
                        if (dt > 0) Thread.sleep(dt);
                    } catch (Exception e) {
                    }

                    g.setColor(0xFFFFFF);
                    g.fillRect(0, 0, screenWidth, screenHeight);

                    backImage = Image.createImage(GameStrings.logo2Path);
                    g.drawImage(backImage,
                            ((screenWidth - backImage.getWidth()) >> 1),
                            ((screenHeight - backImage.getHeight()) >> 1),
                            20);

                    elapsedTime = System.currentTimeMillis();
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

        if (musicPlaying) stopMusic();
        if (screenState == SCREEN_MENU) {
            cursorX = 1;
            menuCursor = 0;
        }

        dirMask = 0;
        // 8888 is the no-key value that drawMenu also writes back. Clearing it along with
        // direction and fire input stops keys held before the interruption from acting after it.
        pendingKey = 8888;
        fireInput = 0;
    }

    private void drawMenu(Graphics g) {

        drawBackground(g);

        // tiled background
        SpriteImage image = sprites[23];
        int x = 0;
        int y = 0;
        int w = screenWidth;
        int h = screenHeight;
        Graphics p = g;
        p.setClip(x, y, w, h);
        // The +1 covers the partial tile at the right and bottom edges: 176 px with 40 px tiles
        // draws 5 columns.
        for (int yy = 0; yy < h / image.getHeight() + 1; yy++) {
            for (int xx = 0; xx < w / image.getWidth() + 1; xx++) {
                p.drawImage(image.image, x + xx * image.getWidth(), y + yy * image.getHeight(), 20);
            }
        }
        p.setClip(0, 0, screenWidth, screenHeight);

        resetClip(g);

        int menuCount = 0;
        int i = 0;
        if (level == 1) {
            menuCount = menuItems2.length;
            for (i = 0; i < menuItems2.length; i++) {
                // Items are 22 px apart starting at y=30, and the selected one is shifted 4 px
                // right.
                int xoff = i == menuCursor ? 4 : 0;
                drawLabel(g, sprites[28], xoff + (screenWidth >> 1), 30 + i * 22, menuItems2[i], 0, 17);
            }
        } else {
            menuCount = hints2.length;
            for (i = 0; i < hints2.length; i++) {
                int xoff = i == menuCursor ? 4 : 0;
                drawLabel(g, sprites[28], xoff + (screenWidth >> 1), 30 + i * 22, hints2[i], 0, 17);
            }
        }

        drawSoftKeys(g, GameStrings.okLabel, GameStrings.backLabelB);

        switch (pendingKey) {
            // -6 and -7 are the soft key codes, 53 is the 5 key, and 16 and 32 are UP and DOWN as
            // bit values.
            case -7:                             // right soft key
                cursorX = 0;
                break;

            case 53: // key 5 / select
            case -6:                             // left soft key: apply selected menu option
                switch (menuCursor) {
                    case 0:
                        cursorX = 0;
                        break;
                    case 1:
                        cursorX = 5;
                        break;
                    case 2:
                        cursorX = 6;
                        break;
                    case 3:
                        startSequence(0, 0, 0, 0, 0);
                        break;
                    case 4:
                        cursorX = 0;
                        menuCursor = 0;
                        level++;
                        hintIndex = level;
                        // The screen and cursor are stored before switching to screen 88. level is
                        // incremented first, so loadLevel receives the new index.
                        buttonIndex = (byte) screenState;
                        cursorIndex = (byte) cursorX;
                        loadPhase = 0;
                        drawMode = 1;
                        screenState = 88;
                        cursorX = 0;
                        lastFrame = 0;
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

        // Loading takes two calls. When autoSave is 0, the else branch clears queue, stores
        // layerId and sets autoSave. The next call reads the resource named mapLabel plus
        // activeLayer and ignores its own argument.
        if (autoSave != 0) {
            tileIds = null;
            dialogIcons = null;
            dialogFlags = null;
            for (int i = 0; i < 15; i++) {
                for (int j = 0; j < 4; j++) {
                    bossPath[i][j] = 0;
                }
            }
            System.gc();
            DataInputStream in = null;
            int ii = 0;
            try {
                InputStream resourceStream = Normal.instance.getClass().getResourceAsStream(GameStrings.mapLabel + activeLayer);
                in = new DataInputStream(resourceStream);
                mapCols = in.readByte();
                if (mapCols < 0) {
                    mapCols = (byte) (256 + mapCols);
                }

                mapHeight = in.readByte();
                if (mapHeight < 0) {
                    mapHeight = (byte) (256 + mapHeight);
                }

                tileWidth = in.readByte();
                if (tileWidth < 0) {
                    tileWidth = (byte) (256 + tileWidth);
                }

                tileH = in.readByte();
                if (tileH < 0) {
                    tileH = (byte) (256 + tileH);
                }

                // Tiles needed to cover the screen, rounded up: 176 px with 16 px tiles gives 11,
                // and 177 px gives 12.
                language = (byte) ((screenWidth % tileWidth) == 0 ? (screenWidth / tileWidth) : ((screenWidth / tileWidth) + 1));
                fontSize = (byte) ((screenHeight % tileH) == 0 ? (screenHeight / tileH) : ((screenHeight / tileH) + 1));
                spawnDelay = 11;
                tileIds = new byte[mapCols][mapHeight];
                dialogIcons = new byte[mapCols][mapHeight];
                dialogFlags = new byte[mapCols][mapHeight];

                // The stream stores the map row by row (j outer) with three bytes per cell, but
                // the arrays are indexed [column][row].
                for (int j = 0; j < mapHeight; j++) {
                    for (int i = 0; i < mapCols; i++) {
                        tileIds[i][j] = in.readByte();
                        dialogIcons[i][j] = in.readByte();
                        dialogFlags[i][j] = in.readByte();

                        // Cells of type 7 and 8 go into queue and get a box in bossPath: x, y,
                        // width 22, and a height that grows 17 px for each icon step above 2. Type
                        // 7 at (2,10) with icons 4 and 16 px tiles gives (32, 101, 22, 75).
                        // bossPath holds 15 boxes.
                        if (dialogFlags[i][j] == 7) {
                            queue.addElement(new ShortPair(i, j));
                            bossPath[ii][0] = i * tileWidth;
                            bossPath[ii][1] = (j * tileWidth) - ((dialogIcons[i][j] - 2) * 17) - 25;
                            bossPath[ii][2] = 22;
                            bossPath[ii][3] = 41 + ((dialogIcons[i][j] - 2) * 17);
                            ii++;
                        } else if (dialogFlags[i][j] == 8) {
                            queue.addElement(new ShortPair(i, j));
                            bossPath[ii][0] = i * tileWidth;
                            bossPath[ii][1] = j * tileWidth;
                            bossPath[ii][2] = 22;
                            bossPath[ii][3] = 41 + ((dialogIcons[i][j] - 2) * 17);
                            ii++;
                        }
                    }
                }
                in.close();

                System.gc();
            } catch (Exception e) {
                // On any read error only a message is printed. The camera reset and the autoSave
                // clear below still run, so the load is not tried again.
                System.out.println(GameStrings.loadMapErrorText);
            }
            camOffsetX = 0;
            camOffsetY = 0;
            autoSave = 0;
        } else {
            for (int i = 0; i < queue.size(); i++) {
                queue.setElementAt(null, i);
            }
            queue.removeAllElements();
            activeLayer = (byte) layerId;
            autoSave = 1;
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

        int sx = camOffsetX;
        int sy = camOffsetY;

        int y = 0;
        // An image shorter than the map is bottom-aligned: a 320 px map with a 200 px image gives
        // y=120, and the 120 px strip above is filled with sky colour.
        if (sprites[si].getHeight() >= mapHeight * tileH) y = 0;
        else y = mapHeight * tileH - sprites[si].getHeight();

        for (int i = 0; i < ((mapCols * tileWidth) / sprites[si].getWidth()) + 1; i++) {
            int xx = sx + i * sprites[si].getWidth();
            int yy = sy;

            // Copies more than one image width left of the origin, or beyond two widths, are
            // skipped.
            if (xx < -(sprites[si].getWidth()) || xx > 2 * sprites[si].getWidth()) continue;

            sprites[si].draw(g, xx, yy + y);
            resetClip(g);
            g.setColor(0x229FE6);
            g.fillRect(xx, yy, screenWidth, y);
        }
    }

    private void drawWorld(Graphics g) {

        for (int i = 0; i < activeSprites.size(); i++) {
            ShortPair s = ((ShortPair) activeSprites.elementAt(i));
            // dialogFlags picks the piece. Values 0-3 and 16-23 are drawn at the tile's top-left
            // corner, and 10-12 are aligned to the tile's bottom edge. Values 13-15 are stacked by
            // dialogIcons, and 24-26 only record cameraPos and set effectActive2. Values 32-46 are
            // drawn plainly, and 100 and 101 go to drawPart with the last flag false or true.
            // Types 7 and 8 are drawn from queue below.
            if (dialogFlags[s.offsetX][s.offsetY] <= 3) {
                sprites[22].setRegion(spriteRects[dialogFlags[s.offsetX][s.offsetY]]);
                sprites[22].draw(g, camOffsetX + (s.offsetX * tileWidth), camOffsetY + (s.offsetY * tileH));
            } else if (dialogFlags[s.offsetX][s.offsetY] > 9) {

                if (dialogFlags[s.offsetX][s.offsetY] <= 12) {
                    sprites[22].setRegion(spriteRects[dialogFlags[s.offsetX][s.offsetY]]);
                    sprites[22].draw(g,
                            camOffsetX + (s.offsetX * tileWidth),
                            camOffsetY + ((s.offsetY + 1) * tileH) - spriteRects[dialogFlags[s.offsetX][s.offsetY]][3]);
                } else if (dialogFlags[s.offsetX][s.offsetY] <= 15) {
                    int x = camOffsetX + (s.offsetX * tileWidth);
                    int y = camOffsetY + (s.offsetY * tileH);
                    byte height = dialogIcons[s.offsetX][s.offsetY];
                    // stack of one to three pieces, drawn top to bottom
                    if (height < 2) {
                        sprites[22].setRegion(spriteRects[13]);
                        sprites[22].draw(g, x, y);
                    } else if (height < 3) {
                        sprites[22].setRegion(spriteRects[15]);
                        sprites[22].draw(g, x, y);
                        sprites[22].setRegion(spriteRects[13]);
                        sprites[22].draw(g, x, y + spriteRects[15][3]);
                    } else {
                        sprites[22].setRegion(spriteRects[14]);
                        sprites[22].draw(g, x, y);
                        sprites[22].setRegion(spriteRects[15]);
                        sprites[22].draw(g, x, y + spriteRects[14][3]);
                        sprites[22].setRegion(spriteRects[13]);
                        sprites[22].draw(g, x, y + spriteRects[14][3] + spriteRects[15][3]);
                    }
                } else if (dialogFlags[s.offsetX][s.offsetY] <= 16) {
                    sprites[22].setRegion(spriteRects[dialogFlags[s.offsetX][s.offsetY]]);
                    sprites[22].draw(g, camOffsetX + (s.offsetX * tileWidth), camOffsetY + (s.offsetY * tileH));
                } else if (dialogFlags[s.offsetX][s.offsetY] <= 23) {
                    sprites[22].setRegion(spriteRects[dialogFlags[s.offsetX][s.offsetY]]);
                    sprites[22].draw(g, camOffsetX + (s.offsetX * tileWidth), camOffsetY + (s.offsetY * tileH));
                } else if (dialogFlags[s.offsetX][s.offsetY] <= 26) {
                    cameraPos[0] = s.offsetX * tileWidth;
                    cameraPos[1] = (s.offsetY * tileH) + 7;
                    effectActive2 = true;
                }
            }

            if (dialogFlags[s.offsetX][s.offsetY] >= 32 && dialogFlags[s.offsetX][s.offsetY] <= 46) {
                sprites[22].setRegion(spriteRects[dialogFlags[s.offsetX][s.offsetY]]);
                sprites[22].draw(g, camOffsetX + (s.offsetX * tileWidth), camOffsetY + (s.offsetY * tileH));
            }

            if (dialogFlags[s.offsetX][s.offsetY] == 100) {
                drawPart(g,
                        camOffsetX + (s.offsetX * tileWidth),
                        camOffsetY + (s.offsetY * tileH),
                        animFrame2 - 1, false);
            }
            if (dialogFlags[s.offsetX][s.offsetY] == 101) {
                drawPart(g,
                        camOffsetX + (s.offsetX * tileWidth),
                        camOffsetY + (s.offsetY * tileH),
                        animFrame2 - 1, true);
            }
        }

        for (int i = 0; i < queue.size(); i++) {
            ShortPair s = ((ShortPair) queue.elementAt(i));
            // Only pieces within 32 px of the screen horizontally are drawn.
            if (camOffsetX + (s.offsetX * tileWidth) > -32 && camOffsetX + (s.offsetX * tileWidth) < screenWidth + 32) {
                int x = camOffsetX + (s.offsetX * tileWidth);
                int y = camOffsetY + (s.offsetY * tileH);
                byte type = dialogFlags[s.offsetX][s.offsetY];
                byte height = dialogIcons[s.offsetX][s.offsetY];
                if (type == 7) {
                    // base piece, then alternating segments stacked upward, capped on top
                    sprites[22].setRegion(spriteRects[type]);
                    sprites[22].draw(g, x, y);
                    // There are height-2 middle segments, alternating 6 and 5. Height 4 draws the
                    // base, 6, 5 and then cap 4; height 2 or less draws only the base and the cap.
                    for (int k = 0; k < height - 2; k++) {
                        if (k % 2 == 0) {
                            y -= spriteRects[6][3];
                            sprites[22].setRegion(spriteRects[6]);
                            sprites[22].draw(g, x, y);
                        } else {
                            y -= spriteRects[5][3];
                            sprites[22].setRegion(spriteRects[5]);
                            sprites[22].draw(g, x, y);
                        }
                    }
                    y -= spriteRects[4][3];
                    sprites[22].setRegion(spriteRects[4]);
                    sprites[22].draw(g, x, y);
                } else if (type == 8) {
                    // top piece, then alternating segments stacked downward, closed at the bottom
                    sprites[22].setRegion(spriteRects[type]);
                    sprites[22].draw(g, x, y);
                    y += spriteRects[type][3];
                    // Same pattern as type 7 but going downward from the top piece, closed with
                    // piece 9.
                    for (int k = 0; k < height - 2; k++) {
                        if (k % 2 == 0) {
                            sprites[22].setRegion(spriteRects[6]);
                            sprites[22].draw(g, x, y);
                            y += spriteRects[6][3];
                        } else {
                            sprites[22].setRegion(spriteRects[5]);
                            sprites[22].draw(g, x, y);
                            y += spriteRects[5][3];
                        }
                    }
                    sprites[22].setRegion(spriteRects[9]);
                    sprites[22].draw(g, x, y);
                }
            }
        }
    }
}
