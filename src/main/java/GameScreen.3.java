import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A full-screen canvas whose paint both advances the game by one tick and draws it.
 */
public final class GameScreen extends FullCanvas implements Runnable {
    private boolean popupVisible;
    public static int screenWidth;
    public static int screenHeight;
    private static boolean running;
    private int screenState;
    private int subState;
    /**
     * 8888 means no key pending.
     */
    private int pendingKey;
    /**
     * 4 and 8 move -x and +x, 16 climbs to a ledge and 32 crouches; 0 means no direction held.
     */
    private static int directionInput = 0;
    /**
     * 128 means the jump key is down.
     */
    private static int jumpInput = 0;
    /**
     * 53 selects the kick (state 4) and 64 the attack (state 2).
     */
    private static int actionInput = 0;
    private boolean messageVisible;
    private boolean overlayActive;
    private String helpText;
    private String infoText;
    private int savedKey;
    private int cursorY;
    private int messageScroll;
    private byte levelPhase;
    private byte blinkTimer;
    private int[][] autoWalkFrames;
    private int[][] exitZones;
    private int[][] blockerMap;
    private int[][] ceilingBoxes;
    private byte[][][] idleFrames;
    private byte[][][] walkFrames;
    private byte[][][] attackFrames;
    private byte[][][] kickFrames;
    private byte[][][] chargeFrames;
    private byte[][][] crawlFrames;
    private byte[][][] jumpFrames;
    private byte[][][] ledgeFrames;
    private byte[][][] waitFrames;
    private byte[][][] knockbackFrames;
    /**
     * Four corners as x,y pairs, clockwise from top-left.
     */
    private int[] hitBox;
    private int collisionX;
    private int collisionY;
    private int flashTimer;
    private boolean bonusFlash;
    private byte lastLedge;
    private int ledgeX;
    private boolean inputLocked;
    private boolean idleBlink;
    /**
     * In tenths of a pixel per tick; negative is upward.
     */
    private int jumpVelocity;
    private int verticalStep;
    private byte climbCooldown;
    private byte horizontalSpeed;
    private boolean blinking;
    private byte animFrame;
    private byte fadeStep;
    private int stepX;
    private int stepY;
    private byte slideMode;
    private byte jumpPhase;
    /**
     * [0] is the attack state or -1 for none, [1] the jump frame to return to, [2] the frames
     * shown so far.
     */
    private byte[] queuedAttack;
    /**
     * Each path is a list of rows {facing, x, y}; row 0's point also ends the approach walk.
     */
    private int[][][] autoPaths;
    private byte autoPathIndex;
    private byte autoWalkPhase;
    private byte autoPathStep;
    /**
     * Ranges from 0 to 25, built up while holding the charge.
     */
    private int chargeLevel;
    private int[] autoWalkVelocity;
    private int lives;
    private int[] enemyHealth;
    private short[] enemyState;
    private boolean[] enemyDefeated;
    private boolean knockedBack;
    private boolean respawnPending;
    private boolean playerDying;
    private byte softMenuState;
    private int fontHeight;
    private int textWidth;
    private byte menuSelection;
    private byte menuFrame;
    private short playerX;
    private short playerY;
    private byte playerState;
    private byte tileSize;
    private int camOffsetX;
    private int camOffsetY;
    private int[][] spriteRects;
    private byte animIndex;
    private boolean doorVisible;
    /**
     * 0 is idle, 1 is opening for three drawn frames, 2 is launching for one frame.
     */
    private byte doorState;
    private byte doorFrame;
    private byte doorTimer;
    private int[] doorPosition;
    private byte sparkleFrame;
    private boolean sparkleActive;
    private byte sparkleTick;
    /**
     * 3 faces +x and 4 faces -x; the same values name those sides in sweepCollision.
     */
    private byte facing;
    private SpriteImage[] sprites;
    private byte level;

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
        textWidth = graphics.getFont().stringWidth(Texts.widthSample);
        if (messageVisible || popupVisible) {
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
                        showMessage(102, 0, 0, 0, 0, 0, Texts.introMessage);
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
                        if (!messageVisible && !overlayActive) {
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
                        startNewGame();
                        startSequence(level, 1, 0, 0, 1);
                        loadLevel(level);
                        break;
                    case 2:
                        startNewGame();
                        startSequence(level, 1, 0, 0, 1);
                        loadLevel(level);
                        break;
                    case 3:
                        drawScrollableText(graphics, helpText);
                        break;
                    case 4:
                        drawScrollableText(graphics, infoText);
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
                        updateFrame();
                        if (!messageVisible && !inputLocked) {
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
                                        showMessage(9, 4, 0, 0, 0, 0, Texts.softMenuMessage);
                                    }
                                    break;
                                case -6:
                                    subState = 1;
                                    openGameMenu();
                                    break;
                                default:
                                    break;
                            }
                        }
                        // Keys not handled in this tick are dropped, not kept for later.
                        pendingKey = 8888;
                        if (!sparkleActive) {
                            sparkleFrame = 1;
                        } else {
                            // The sparkle steps one frame every third tick through frames 1 to 5
                            // and stops after 15 ticks.
                            sparkleTick = (byte) (++sparkleTick % 3);
                            if (sparkleTick == 0) {
                                sparkleFrame++;
                            }
                            if (sparkleFrame > 5) {
                                sparkleFrame = 1;
                                sparkleActive = false;
                            }
                        }
                        if (!inputLocked && !messageVisible && !popupVisible) {
                            switch (playerState) {
                                case 0:
                                    // standing
                                    if (checkContact(3)) {
                                        animFrame++;
                                    }
                                    idleBlink = false;
                                    // Standing forgets the last ledge, so any ledge can be grabbed
                                    // again.
                                    lastLedge = -1;
                                    // idleBlink can only be set on frame 4 and is cleared on every
                                    // other tick.
                                    if (animFrame == 4 && random(4) > 2) {
                                        idleBlink = true;
                                    }
                                    if (animFrame > 5) {
                                        animFrame = 1;
                                    }
                                    // Each sweepCollision tests whatever resetCollisionParts,
                                    // markPartDirty and computeBounds built last, so the box must
                                    // be rebuilt before the direction checks below.
                                    resetCollisionParts();
                                    markPartDirty((byte) 6);
                                    computeBounds(idleFrames, 0);
                                    switch (directionInput) {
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
                                                // Facing +x, a ledge is searched at offsets 20 and
                                                // -6; facing -x, at -16 and 6. Hanging places the
                                                // player at ledgeX - 16 or ledgeX + 32, 7 pixels
                                                // higher.
                                                if (findLedge(20, 0) == -1 && findLedge(-6, 0) == -1) {
                                                    break;
                                                }
                                                playerX = (short) (ledgeX - 16);
                                                playerY -= 7;
                                                playerState = 7;
                                                animFrame = 1;
                                                break;
                                            }
                                            if (findLedge(-16, 0) == -1 && findLedge(6, 0) == -1) {
                                                break;
                                            }
                                            playerX = (short) (ledgeX + 22 + 10);
                                            playerY -= 7;
                                            playerState = 7;
                                            animFrame = 1;
                                            break;
                                        case 32:
                                            // Crouching needs ground within 8 pixels below. The
                                            // drop of 42 - 23 = 19 pixels is undone when standing
                                            // up from the crawl.
                                            if (sweepCollision(2, 0, 8)) {
                                                System.out.println(Texts.collisionLog + collisionY);
                                                playerState = 5;
                                                animFrame = 1;
                                                playerY = (short) (playerY + 42 - 23);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    // Later checks win. A jump replaces any walk or ledge state
                                    // chosen above, and an action key pressed in the same tick
                                    // replaces the jump. A standing jump starts with no horizontal
                                    // speed.
                                    if (jumpInput == 128) {
                                        playerState = 77;
                                        horizontalSpeed = 0;
                                        jumpVelocity = -140;
                                        animFrame = 1;
                                        jumpPhase = 0;
                                    }
                                    switch (actionInput) {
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
                                    lastLedge = -1;
                                    if (climbCooldown > 0) {
                                        climbCooldown--;
                                    }
                                    animFrame++;
                                    if (animFrame > 6) {
                                        animFrame = 1;
                                    }
                                    // Any slope contact hands the walk over to state 9 before the
                                    // flat-ground move below runs.
                                    if (getCollisionSide() != 0) {
                                        playerState = 9;
                                        slideMode = 1;
                                        break;
                                    }
                                    resetCollisionParts();
                                    markPartDirty((byte) 7);
                                    markPartDirty((byte) 9);
                                    markPartDirty((byte) 5);
                                    markPartDirty((byte) 2);
                                    markPartDirty((byte) 6);
                                    // Walking moves 6 pixels per tick. When blocked, the player is
                                    // placed flush to the wall: collisionX - 24 going +x,
                                    // collisionX + tileSize + 18 going -x.
                                    if (directionInput == 8) {
                                        facing = 3;
                                        computeBounds(idleFrames, 0);
                                        if (!sweepCollision(3, 6, -4)) {
                                            playerX += 6;
                                        } else {
                                            playerX = (short) (collisionX - 24);
                                        }
                                    }
                                    if (directionInput == 4) {
                                        facing = 4;
                                        computeBounds(idleFrames, 0);
                                        if (!sweepCollision(4, -6, -4)) {
                                            playerX -= 6;
                                        } else {
                                            playerX = (short) (collisionX + tileSize + 18);
                                        }
                                    }
                                    if (jumpInput == 128) {
                                        playerState = 77;
                                        if (facing == 4) {
                                            horizontalSpeed = -4;
                                        } else {
                                            horizontalSpeed = 4;
                                        }
                                        jumpVelocity = -140;
                                        animFrame = 1;
                                        jumpPhase = 0;
                                    }
                                    switch (actionInput) {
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
                                    resetCollisionParts();
                                    markPartDirty((byte) 6);
                                    markPartDirty((byte) 8);
                                    computeBounds(walkFrames, frame);
                                    // no ground under the feet on these walk frames: start falling
                                    if ((frame == 0 || frame == 1 || frame == 3 || frame == 4) && !sweepCollision(2, 0, 8)) {
                                        // Before falling, the player is moved clear of a wall
                                        // behind and keeps 4 pixels of forward drift. The fall
                                        // joins the jump at its falling phase with velocity 0.
                                        resetCollisionParts();
                                        markPartDirty((byte) 7);
                                        markPartDirty((byte) 9);
                                        markPartDirty((byte) 5);
                                        computeBounds(idleFrames, 0);
                                        if (facing == 3) {
                                            if (sweepCollision(4, 0, 4)) {
                                                playerX = (short) (collisionX + 10);
                                            }
                                            horizontalSpeed = 4;
                                        }
                                        if (facing == 4) {
                                            if (sweepCollision(3, 0, 4)) {
                                                playerX = (short) (collisionX - 15);
                                            }
                                            horizontalSpeed = -4;
                                        }
                                        playerState = 77;
                                        animFrame = 5;
                                        jumpPhase = 3;
                                        jumpVelocity = 0;
                                    }
                                    // Releasing the direction key leaves the player standing only
                                    // if ground lies within 4 pixels; otherwise the player falls.
                                    if (directionInput == 0) {
                                        resetCollisionParts();
                                        markPartDirty((byte) 6);
                                        markPartDirty((byte) 8);
                                        computeBounds(idleFrames, 0);
                                        if (!sweepCollision(2, 0, 4)) {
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
                                        checkMessageTriggers();
                                    }
                                    switch (level) {
                                        case 5:
                                            // Levels 5 and 6 end when the column under playerX +
                                            // 10 reaches 108. With a tileSize of 16 that means
                                            // playerX 1718 or more.
                                            if ((playerX + 10) / tileSize >= 108) {
                                                completeLevel();
                                            }
                                            break;
                                        case 6:
                                            if ((playerX + 10) / tileSize >= 108) {
                                                completeLevel();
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
                                    updateMonsters();
                                    break;
                                case 3:
                                    // walking along a scripted path
                                    animFrame++;
                                    if (animFrame > 4) {
                                        animFrame = 1;
                                    }
                                    switch (autoWalkPhase) {
                                        case 0:
                                            // The scripted walk waits until the sparkle has
                                            // finished.
                                            if (!sparkleActive) {
                                                autoWalkPhase = 1;
                                            }
                                            break;
                                        case 1:
                                            playerX += autoWalkVelocity[0];
                                            playerY += autoWalkVelocity[1];
                                            // The approach ends only once x or y is no longer
                                            // below row 0's target, so at least one velocity must
                                            // be positive. Both coordinates are then set exactly.
                                            if (playerX < autoPaths[autoPathIndex][0][1]
                                                    && playerY < autoPaths[autoPathIndex][0][2]) {
                                                break;
                                            }
                                            playerX = (short) autoPaths[autoPathIndex][0][1];
                                            playerY = (short) autoPaths[autoPathIndex][0][2];
                                            autoWalkPhase = 2;
                                            break;
                                        // Each tick takes the next row: [0] is the facing, and [1]
                                        // and [2] are the point passed to moveTo. Paths 1, 2 and 3
                                        // have their own endings at the last row; any other path
                                        // returns to standing.
                                        case 2:
                                            autoPathStep++;
                                            if (autoPathIndex == 1) {
                                                if (autoPathStep >= autoPaths[autoPathIndex].length - 1) {
                                                    // At the end of path 1 the player is placed 10
                                                    // pixels above the door once and the door starts
                                                    // (state 1). Each later tick waits here until the
                                                    // door reaches state 2, then launches the player
                                                    // upward in state 101 with velocity -230 and returns
                                                    // the door to 0.
                                                    if (doorState == 0) {
                                                        playerY = (short) (doorPosition[1] - 10);
                                                        playerX = (short) doorPosition[0];
                                                        doorState = 1;
                                                    }
                                                    if (doorState == 2) {
                                                        playerY = (short) (doorPosition[1] - 50);
                                                        playerX = (short) doorPosition[0];
                                                        animFrame = 3;
                                                        jumpPhase = 1;
                                                        jumpVelocity = -230;
                                                        playerState = 101;
                                                        doorState = 0;
                                                        System.out.println(Texts.liftXLabel + (playerX / 16)
                                                                + Texts.liftYLabel + (playerY / 16));
                                                    }
                                                    break;
                                                }
                                            } else if (autoPathIndex == 2) {
                                                // State 102 has no case in the state machine or the
                                                // draw switch, so the player neither moves nor is
                                                // drawn while it lasts.
                                                if (autoPathStep >= autoPaths[autoPathIndex].length - 1) {
                                                    System.out.println(Texts.pathFinishedLog);
                                                    facing = 3;
                                                    playerState = 102;
                                                    showMessage(100, 0, 170, 0, 0, 0, Texts.pathEndMessage);
                                                    break;
                                                }
                                            } else if (autoPathIndex == 3) {
                                                if (autoPathStep >= autoPaths[autoPathIndex].length - 1) {
                                                    facing = 3;
                                                    playerX = 696;
                                                    playerState = 77;
                                                    jumpPhase = 3;
                                                    animFrame = 5;
                                                    showMessage(55, 720 + camOffsetX, playerY + camOffsetY, 0, 0, 0, Texts.enemyHitMessage);
                                                    // The first enemy counts as defeated only below 0,
                                                    // so health of exactly 0 is not enough.
                                                    enemyHealth[0] -= 100;
                                                    if (enemyHealth[0] < 0) {
                                                        enemyState[0] = 0;
                                                        enemyDefeated[0] = true;
                                                    }
                                                }
                                            } else if (autoPathStep >= autoPaths[autoPathIndex].length - 1) {
                                                playerState = 0;
                                            }
                                            facing = (byte) autoPaths[autoPathIndex][autoPathStep][0];
                                            moveTo(autoPaths[autoPathIndex][autoPathStep][1], autoPaths[autoPathIndex][autoPathStep][2]);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 4:
                                    // && binds tighter than ||, so the kick carries on unless the
                                    // action key is still held on frame 1 or 2. That case turns
                                    // the kick into a charge.
                                    if (animFrame != 1 && animFrame != 2 || actionInput != 53) {
                                        animFrame++;
                                        if (animFrame > 3) {
                                            playerState = 0;
                                            animFrame = 1;
                                        }
                                        if (animFrame == 3) {
                                            updateMonsters();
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
                                    // player moves 3 pixels, and leaving the exit zone drops into
                                    // a fall placed from collisionX.
                                    if (directionInput == 8 && facing == 3) {
                                        animFrame++;
                                        if (animFrame > 6) {
                                            animFrame = 1;
                                        }
                                        if (climbCooldown == 0) {
                                            if (collidesWithPart(13, 7, 3, 2, blockerMap, crawlFrames, animFrame - 1)) {
                                                climbCooldown += 6;
                                            } else {
                                                playerX += 3;
                                                if (!collidesWithPart(0, 6, 2, 7, exitZones, crawlFrames, animFrame - 1)) {
                                                    playerState = 77;
                                                    animFrame = 4;
                                                    jumpVelocity = 1;
                                                    playerX = (short) (collisionX + 16 + 12);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    if (directionInput == 4 && facing == 3) {
                                        animFrame--;
                                        if (animFrame < 1) {
                                            animFrame = 6;
                                        }
                                        if (climbCooldown == 0) {
                                            if (collidesWithPart(-41, 7, 4, 2, blockerMap, crawlFrames, animFrame - 1)) {
                                                climbCooldown += 6;
                                            } else {
                                                playerX -= 3;
                                                if (!collidesWithPart(-4, 6, 2, 7, exitZones, crawlFrames, animFrame - 1)) {
                                                    playerState = 77;
                                                    animFrame = 4;
                                                    jumpVelocity = 1;
                                                    playerX = (short) (collisionX - 24);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    if (directionInput == 4 && facing == 4) {
                                        animFrame++;
                                        if (animFrame > 6) {
                                            animFrame = 1;
                                        }
                                        if (climbCooldown == 0) {
                                            if (collidesWithPart(-13, 7, 4, 2, blockerMap, crawlFrames, animFrame - 1)) {
                                                climbCooldown += 6;
                                            } else {
                                                playerX -= 3;
                                                if (!collidesWithPart(0, 6, 2, 7, exitZones, crawlFrames, animFrame - 1)) {
                                                    playerState = 77;
                                                    animFrame = 4;
                                                    jumpVelocity = 1;
                                                    playerX = (short) (collisionX - 12);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    if (directionInput == 8 && facing == 4) {
                                        animFrame--;
                                        if (animFrame < 1) {
                                            animFrame = 6;
                                        }
                                        if (climbCooldown == 0) {
                                            if (collidesWithPart(41, 7, 3, 2, blockerMap, crawlFrames, animFrame - 1)) {
                                                climbCooldown += 6;
                                            } else {
                                                playerX += 3;
                                                if (!collidesWithPart(4, 6, 2, 7, exitZones, crawlFrames, animFrame - 1)) {
                                                    playerState = 77;
                                                    animFrame = 4;
                                                    jumpVelocity = 1;
                                                    playerX = (short) (collisionX + 16 + 24);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    // Standing up needs 19 pixels of clear ceiling and lifts the
                                    // player by the same 19 pixels the crouch added.
                                    if (directionInput == 16 && !collidesWithPart(0, -19, 1, 1, ceilingBoxes, idleFrames, 0)) {
                                        animFrame = 1;
                                        playerState = 0;
                                        playerY -= 19;
                                    }
                                    collidesWithPart(0, 6, 2, 7, exitZones, crawlFrames, animFrame - 1);
                                    break;
                                case 6:
                                    // charging while the action key is held
                                    if (actionInput == 53 && animFrame <= 4) {
                                        animFrame++;
                                        if (animFrame > 4) {
                                            animFrame = 1;
                                        }
                                        chargeLevel++;
                                        if (chargeLevel >= 25) {
                                            chargeLevel = 25;
                                        }
                                        break;
                                    }
                                    animFrame++;
                                    if (animFrame > 6) {
                                        animFrame = 6;
                                    }
                                    if (animFrame == 6) {
                                        updateMonsters();
                                        chargeLevel -= 2;
                                        if (chargeLevel <= 0) {
                                            playerState = 0;
                                            animFrame = 1;
                                        }
                                    }
                                    break;
                                case 7:
                                    updatePlayer();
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
                                            if (animFrame == 4 && random(4) > 2) {
                                                idleBlink = true;
                                            }
                                            if (animFrame > 5) {
                                                animFrame = 1;
                                            }
                                            if (directionInput == 8) {
                                                if (facing == 4) {
                                                    playerX -= 14;
                                                }
                                                facing = 3;
                                                slideMode = 1;
                                                animFrame = 1;
                                                break;
                                            }
                                            if (directionInput == 4) {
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
                                            if (directionInput == 8) {
                                                facing = 3;
                                            } else if (directionInput == 4) {
                                                facing = 4;
                                            } else if (directionInput == 0) {
                                                slideMode = 0;
                                                animFrame = 1;
                                            }
                                            // Values 1 to 4 move the player 4 pixels diagonally
                                            // along the slope. 0 means off the slope: the player
                                            // goes back to walking, snapped 42 above any ground
                                            // within 4 pixels.
                                            switch (getCollisionSide()) {
                                                case 0:
                                                    playerState = 1;
                                                    if (sweepCollision(2, 0, 4)) {
                                                        playerY = (short) (collisionY - 42);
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
                                    if (jumpInput == 128) {
                                        playerState = 77;
                                        jumpVelocity = -140;
                                        animFrame = 1;
                                        jumpPhase = 0;
                                    }
                                    break;
                                case 10:
                                    // knocked back, waiting to recover
                                    animFrame = 1;
                                    // Recovery waits for checkContact(4). On recovery the player
                                    // is moved off a wall on the side opposite the facing, and
                                    // falls if no ground lies within 4 pixels.
                                    if (checkContact(4)) {
                                        playerState = 0;
                                        animFrame = 1;
                                        fadeStep = 0;
                                        knockedBack = false;
                                        resetCollisionParts();
                                        markPartDirty((byte) 6);
                                        markPartDirty((byte) 8);
                                        computeBounds(idleFrames, 0);
                                        if (facing == 3) {
                                            if (sweepCollision(4, 0, -4)) {
                                                playerX = (short) (collisionX + 10);
                                            }
                                        } else if (sweepCollision(3, 0, -4)) {
                                            playerX = (short) (collisionX - 15);
                                        }
                                        if (!sweepCollision(2, 0, 4)) {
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
                                    switch (directionInput) {
                                        case 4:
                                            facing = 4;
                                            horizontalSpeed = -4;
                                            break;
                                        case 8:
                                            facing = 3;
                                            horizontalSpeed = 4;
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
                                                computeMotion(7, jumpFrames, 2, horizontalSpeed, verticalStep);
                                                applyMotion();
                                            }
                                            animFrame++;
                                            if (animFrame == 3) {
                                                jumpPhase = 1;
                                            }
                                            break;
                                        case 1:
                                            verticalStep = jumpVelocity / 10;
                                            jumpVelocity += 18;
                                            computeMotion(7, jumpFrames, animFrame - 1, horizontalSpeed, verticalStep);
                                            resetCollisionParts();
                                            markPartDirty((byte) 7);
                                            markPartDirty((byte) 9);
                                            markPartDirty((byte) 5);
                                            computeBounds(jumpFrames, animFrame - 1);
                                            // With a wall on the facing side, the opposite side is
                                            // tested as well. Only when that side is clear is x
                                            // snapped flush to the wall; the vertical step still
                                            // applies.
                                            if (sweepCollision(facing, stepX, stepY)) {
                                                resetCollisionParts();
                                                markPartDirty((byte) 7);
                                                computeBounds(jumpFrames, animFrame - 1);
                                                int side = 3;
                                                if (facing == 3) {
                                                    side = 4;
                                                }
                                                if (!sweepCollision(side, stepX, stepY)) {
                                                    if (facing == 3) {
                                                        playerX = (short) (collisionX - 24);
                                                    }
                                                    if (facing == 4) {
                                                        playerX = (short) (collisionX + tileSize + 18);
                                                    }
                                                }
                                                playerY += stepY;
                                            } else {
                                                resetCollisionParts();
                                                markPartDirty((byte) 2);
                                                computeBounds(jumpFrames, animFrame - 1);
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
                                                if (!sweepCollision(1, stepX, stepY)) {
                                                    applyMotion();
                                                } else {
                                                    computeMotion(7, jumpFrames, 3, 0, 0);
                                                    applyMotion();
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
                                                computeMotion(7, jumpFrames, animFrame - 1 + 1, 0, 0);
                                                applyMotion();
                                                animFrame++;
                                                jumpPhase = 2;
                                            }
                                            break;
                                        case 2:
                                            // The apex lasts one tick: horizontal speed moves 1
                                            // toward zero and the fall phase begins.
                                            verticalStep = jumpVelocity / 10;
                                            jumpVelocity += 18;
                                            if (horizontalSpeed > 0) {
                                                horizontalSpeed--;
                                            } else if (horizontalSpeed < 0) {
                                                horizontalSpeed++;
                                            }
                                            jumpPhase = 3;
                                            computeMotion(7, jumpFrames, animFrame - 1 + 1, 0, 0);
                                            applyMotion();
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
                                                if (horizontalSpeed > 0) {
                                                    horizontalSpeed--;
                                                } else if (horizontalSpeed < 0) {
                                                    horizontalSpeed++;
                                                }
                                            }
                                            resetCollisionParts();
                                            markPartDirty((byte) 7);
                                            markPartDirty((byte) 9);
                                            markPartDirty((byte) 5);
                                            computeBounds(jumpFrames, animFrame - 1);
                                            computeMotion(7, jumpFrames, animFrame - 1, horizontalSpeed, verticalStep);
                                            // With a wall on the facing side, horizontal speed is
                                            // dropped and the player moves only vertically this
                                            // tick, landing if ground lies within stepY.
                                            if (sweepCollision(facing, stepX, stepY / 2)) {
                                                resetCollisionParts();
                                                markPartDirty((byte) 2);
                                                computeBounds(jumpFrames, animFrame - 1);
                                                if (!sweepCollision(1, stepX, stepY)) {
                                                    if (facing == 3) {
                                                        playerX = (short) (collisionX - 24);
                                                    }
                                                    if (facing == 4) {
                                                        playerX = (short) (collisionX + tileSize + 18);
                                                    }
                                                }
                                                horizontalSpeed = 0;
                                                resetCollisionParts();
                                                markPartDirty((byte) 8);
                                                computeBounds(jumpFrames, animFrame - 1);
                                                if (sweepCollision(2, 0, stepY)) {
                                                    jumpPhase = 4;
                                                    // On landing the jump pose is kept for one tick with
                                                    // its origin 55 above the ground. Phase 4 then
                                                    // switches to standing at 42 above the same
                                                    // collisionY, so nothing may change collisionY
                                                    // between the two ticks.
                                                    playerY = (short) (collisionY - 55);
                                                    animFrame = 7;
                                                    horizontalSpeed = 0;
                                                    break;
                                                }
                                                playerY += stepY;
                                                break;
                                            }
                                            resetCollisionParts();
                                            markPartDirty((byte) 8);
                                            computeBounds(jumpFrames, animFrame - 1);
                                            if (sweepCollision(2, stepX, stepY)) {
                                                jumpPhase = 4;
                                                playerY = (short) (collisionY - 55);
                                                animFrame = 7;
                                                horizontalSpeed = 0;
                                            } else {
                                                playerY += stepY;
                                            }
                                            // Horizontal motion is applied after the ground test,
                                            // including on the tick that lands.
                                            playerX += stepX;
                                            break;
                                        case 4:
                                            // Uses the collisionY stored by the landing test on
                                            // the previous tick.
                                            playerState = 0;
                                            animFrame = 1;
                                            playerY = (short) (collisionY - 42);
                                            break;
                                        default:
                                            break;
                                    }
                                    // grab a ledge in reach
                                    if (facing == 3) {
                                        if (findLedge(20, 0) != -1 && findLedge(20, 0) != lastLedge) {
                                            playerX = (short) (ledgeX - 16);
                                            playerState = 7;
                                            animFrame = 1;
                                            break;
                                        }
                                        if (findLedge(-6, 0) != -1 && findLedge(-6, 0) != lastLedge) {
                                            playerX = (short) (ledgeX + 22 + 10);
                                            facing = 4;
                                            playerState = 7;
                                            animFrame = 1;
                                        }
                                    } else {
                                        if (findLedge(-16, 0) != -1 && findLedge(-16, 0) != lastLedge) {
                                            playerX = (short) (ledgeX + 22 + 10);
                                            playerState = 7;
                                            animFrame = 1;
                                            break;
                                        }
                                        if (findLedge(6, 0) != -1 && findLedge(6, 0) != lastLedge) {
                                            playerX = (short) (ledgeX - 16);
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
                                            switch (actionInput) {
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
                                    // While doorState is 1, the player is held 17 pixels above the
                                    // door's y (24 - 41) in the takeoff pose. At 2 the player is
                                    // launched with velocity -160 straight into the rising phase.
                                    if (doorState == 1) {
                                        playerY = (short) (doorPosition[1] + 24 - 41);
                                        animFrame = 2;
                                        jumpPhase = 0;
                                        break;
                                    }
                                    if (doorState == 2) {
                                        playerY = (short) (doorPosition[1] - 50);
                                        animFrame = 3;
                                        jumpPhase = 1;
                                        jumpVelocity = -160;
                                        break;
                                    }
                                    // While bonusFlash is on, a jump press in the air gives one
                                    // more jump at -115 and uses up the flash.
                                    if (bonusFlash && jumpInput == 128) {
                                        jumpPhase = 0;
                                        animFrame = 2;
                                        jumpVelocity = -115;
                                        bonusFlash = false;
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
                                        completeLevel();
                                        System.out.println(Texts.exitXLabel + (playerX / 16) + Texts.exitYLabel + (playerY / 16));
                                    }
                                    break;
                                default:
                                    break;
                            }
                            updateEffects();
                        }
                        // Anything called above may have changed screenState; the rest of the
                        // frame runs only while still in play.
                        if (screenState == 1) {
                            if (!inputLocked && !messageVisible && !popupVisible) {
                                updateEnemies();
                            }
                            // A pending knockback takes effect only in the ground states 0, 1, 2,
                            // 4 and 6. The player is pushed 4 pixels against the facing direction,
                            // or flush to a wall there, loses any charge and enters state 10. In
                            // other states knockedBack stays set until one of these states is
                            // reached.
                            if (knockedBack) {
                                switch (playerState) {
                                    case 0:
                                    case 1:
                                    case 2:
                                    case 4:
                                    case 6:
                                        resetCollisionParts();
                                        markPartDirty((byte) 6);
                                        markPartDirty((byte) 8);
                                        computeBounds(idleFrames, 0);
                                        if (facing == 3) {
                                            if (sweepCollision(4, -4, -4)) {
                                                playerX = (short) (collisionX + 10);
                                            } else {
                                                playerX -= 4;
                                            }
                                        } else if (sweepCollision(3, 4, -4)) {
                                            playerX = (short) (collisionX - 15);
                                        } else {
                                            playerX += 4;
                                        }
                                        playerState = 10;
                                        chargeLevel = 0;
                                        animFrame = 1;
                                        fadeStep = 0;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // Draw order sets the layering: background, enemies, the level-7
                            // ending, player, foreground, bonus icon, door, and the HUD on top.
                            clearScreen(graphics);
                            drawBackground(graphics);
                            drawEnemies(graphics);
                            if (level == 7) {
                                switch (levelPhase) {
                                    case 0:
                                        // Level 7 stops the player 18 pixels short of the
                                        // column-93 boundary and opens the final dialog. Once the
                                        // dialog is closed, sub-state 101 shows the victory
                                        // screen.
                                        if (playerX >= 93 * tileSize && !messageVisible) {
                                            playerX = (short) (93 * tileSize - 18);
                                            playerState = 0;
                                            animFrame = 1;
                                            levelPhase = 1;
                                            showDialog(Texts.finalMessage, 0, 1, 6, screenHeight - 18, false);
                                        }
                                        break;
                                    case 1:
                                        if (!messageVisible) {
                                            subState = 101;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                animIndex = (byte) (animFrame % 2);
                                drawEnding(graphics);
                            }
                            // Set after the state machine has run, so the dying state takes effect
                            // on the next tick.
                            if (playerDying) {
                                playerState = 44;
                            }
                            if (respawnPending) {
                                respawnPlayer();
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
                                        updateMonsters();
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
                                        drawAnimation(graphics, idleFrames, drawX, drawY, (byte) (animFrame - 1));
                                        break;
                                    case 1:
                                    case 11:
                                        drawAnimation(graphics, walkFrames, drawX, drawY, (byte) (animFrame - 1));
                                        break;
                                    case 2:
                                        drawAnimation(graphics, attackFrames, drawX, drawY, (byte) (animFrame - 1));
                                        break;
                                    case 3:
                                        // The scripted walk is drawn only in its waypoint phase;
                                        // nothing is drawn while it waits or approaches.
                                        if (autoWalkPhase == 2) {
                                            sprites[31].setRegion(autoWalkFrames[animFrame - 1]);
                                            if (facing == 4) {
                                                sprites[31].mirror();
                                            }
                                            sprites[31].draw(graphics, drawX, drawY);
                                        }
                                        break;
                                    case 4:
                                        drawAnimation(graphics, kickFrames, drawX, drawY, (byte) (animFrame - 1));
                                        break;
                                    case 5:
                                        drawAnimation(graphics, crawlFrames, drawX, drawY, (byte) (animFrame - 1));
                                        break;
                                    case 6:
                                        drawAnimation(graphics, chargeFrames, drawX, drawY, (byte) (animFrame - 1));
                                        break;
                                    case 7:
                                        drawAnimation(graphics, ledgeFrames, drawX, drawY, (byte) (animFrame - 1));
                                        break;
                                    case 8:
                                        drawAnimation(graphics, waitFrames, drawX, drawY, (byte) (animFrame - 1));
                                        break;
                                    case 9:
                                        switch (slideMode) {
                                            case 0:
                                                drawAnimation(graphics, idleFrames, drawX, drawY, (byte) (animFrame - 1));
                                                break;
                                            case 1:
                                                drawAnimation(graphics, walkFrames, drawX, drawY, (byte) (animFrame - 1));
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    case 10:
                                        drawAnimation(graphics, knockbackFrames, drawX, drawY, (byte) (animFrame - 1));
                                        break;
                                    case 77:
                                        drawAnimation(graphics, jumpFrames, drawX, drawY, (byte) (animFrame - 1));
                                        break;
                                    case 101:
                                        if (jumpVelocity < 0) {
                                            sprites[31].setRegion(spriteRects[29]);
                                            if (facing == 4) {
                                                sprites[31].mirror();
                                            }
                                            sprites[31].draw(graphics, drawX, drawY);
                                            break;
                                        }
                                        drawAnimation(graphics, jumpFrames, drawX, drawY, (byte) (animFrame - 1));
                                        break;
                                    default:
                                        break;
                                }
                                if (queuedAttack[0] != -1) {
                                    playerState = 77;
                                    animFrame = queuedAttack[1];
                                }
                            }
                            drawForeground(graphics);
                            if (bonusFlash) {
                                flashTimer++;
                                if (flashTimer % 4 < 2) {
                                    sprites[22].setRegion(spriteRects[16]);
                                    sprites[22].draw(graphics, screenWidth - 22, 2);
                                }
                                // The icon shows for two frames and hides for two. The flash ends
                                // once flashTimer passes 100; the timer is not reset here.
                                if (flashTimer > 100) {
                                    bonusFlash = false;
                                }
                            }
                            if (doorVisible) {
                                // doorState 1 counts three drawn frames on door frame 0, then
                                // shows frame 2 and becomes 2. State 2 lasts one drawn frame
                                // before returning to 0. Player logic runs earlier in paint, so it
                                // sees state 2 only on the frame after it was set, and that is the
                                // only frame it can launch from.
                                if (doorState == 1) {
                                    doorTimer++;
                                    doorFrame = 0;
                                    if (doorTimer >= 3) {
                                        doorFrame = 2;
                                        doorState = 2;
                                        doorTimer = 0;
                                    }
                                } else if (doorState == 2) {
                                    doorFrame = 1;
                                    doorState = 0;
                                } else {
                                    doorFrame = 1;
                                }
                                sprites[22].setRegion(spriteRects[27]);
                                sprites[22].draw(graphics, camOffsetX + doorPosition[0], camOffsetY + doorPosition[1]);
                                sprites[22].setRegion(spriteRects[28]);
                                sprites[22].draw(graphics, camOffsetX + doorPosition[0] + 31, camOffsetY + doorPosition[1]);
                                switch (doorFrame) {
                                    case 0:
                                        sprites[22].setRegion(spriteRects[24]);
                                        break;
                                    case 1:
                                        sprites[22].setRegion(spriteRects[25]);
                                        break;
                                    case 2:
                                        sprites[22].setRegion(spriteRects[26]);
                                        break;
                                    default:
                                        break;
                                }
                                sprites[22].draw(graphics, camOffsetX + doorPosition[0], camOffsetY + doorPosition[1]);
                                // Cleared after every draw, so the door advances and appears only
                                // on frames where doorVisible was set again before this point.
                                doorVisible = false;
                            }
                            drawHud(graphics);
                        }
                        break;
                    case 1:
                        drawGameMenu(graphics);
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
                        graphics.drawString(Texts.levelPrefix + level + Texts.levelSuffix,
                                screenWidth >> 1, screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
                        drawSoftKeys(graphics, Texts.leftSoftLabel, Texts.rightSoftLabel);
                        break;
                    case 100:
                        clearScreen(graphics);
                        drawOutlinedText(graphics, Texts.gameOverText, screenWidth >> 1, screenHeight >> 1,
                                Graphics.TOP | Graphics.HCENTER, 0xE0E0E0, 0x666666);
                        // Any key (anything but 8888) leaves the end screen.
                        if (pendingKey != 8888) {
                            startSequence(0, 0, 0, 0, 0);
                        }
                        break;
                    case 101:
                        clearScreen(graphics);
                        drawOutlinedText(graphics, Texts.victoryText, screenWidth >> 1, screenHeight >> 1,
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
        if (overlayActive && (screenState == 0 || screenState == 1 && subState == 0)) {
            updateOverlay();
            drawOverlay(graphics);
        }
        if (messageVisible) {
            // The box sees the key held back at the start. savedKey goes back to 8888 afterwards
            // so the key is not used twice.
            pendingKey = savedKey;
            drawMessageBox(graphics, messageScroll, cursorY, 0xFFFFFF);
            savedKey = 8888;
        }
        if (popupVisible) {
            pendingKey = savedKey;
            drawPopup(graphics);
            savedKey = 8888;
        }
    }
}
