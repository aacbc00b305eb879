import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends FullCanvas implements Runnable {
    private boolean[] savedFlags;
    public static int screenWidth;
    public static int screenHeight;
    private int menuOption;
    private int menuPage;
    private static int heldKeys = 0;
    private static int pressedKeys = 0;
    private String[] textLines;
    private int[][] floorProbes;
    private int[][] ceilingProbes;
    private byte[][][] walkFrames;
    private byte[][][] heavyAttackFrames;
    private byte[][][] lightAttackFrames;
    private byte[][][] mediumAttackFrames;
    private byte[][][] crouchFrames;
    private byte[][][] jumpFrames;
    private byte[][][] climbFrames;
    private int[] hitBox;
    private int ladderTopY;
    private int ladderBottomY;
    private int specialItemTimer;
    private boolean specialItemTaken;
    private byte ladderIndex;
    private int ladderX;
    private boolean stageFlag;
    private int jumpVelocity;
    private byte jumpDx;
    private boolean respawnGrace;
    private byte frame;
    private byte tickCounter;
    private int frameOffsetX;
    private int frameOffsetY;
    private String[] hintTexts;
    private boolean[] hintShown;
    private byte[][] hintCells;
    private byte[] hitCell;
    private byte jumpPhase;
    private int[][][] warpPaths;
    private byte warpIndex;
    private byte warpStep;
    private byte warpTick;
    private int attackReach;
    private int[] warpStepDelta;
    private boolean powerMode;
    private byte effectCounter;
    private int health;
    private int maxHealth;
    private int powerGauge;
    private int healthExp;
    private int strengthExp;
    private int strength;
    private int lives;
    private int score;
    private int[] itemCounts;
    private int[][] itemTable;
    private int[][] enemyTypes;
    private byte[] enemyType;
    private boolean[] enemyHurt;
    private int[] enemyX;
    private int[] enemyY;
    private short[] enemyWidth;
    private short[] enemyHeight;
    private int[] enemyTimer;
    private int[] enemyHealth;
    private int[] enemyPower;
    private int[] enemySpeed;
    private byte[] enemyFacing;
    private boolean[] enemyActive;
    private byte[] enemyState;
    private short[] enemyFrame;
    private boolean[] enemyFixed;
    private boolean[] enemyDead;
    private boolean dying;
    private int[][][] enemySpawns;
    private boolean cutscene;
    private boolean levelComplete;
    private byte endingStep;
    private byte[][] tileMap;
    private byte[][] objectMap;
    private byte[][] warpMap;
    private short playerX;
    private short playerY;
    private byte playerState;
    private int[][] ladders;
    private byte mapCols;
    private byte mapRows;
    private byte cellWidth;
    private byte cellHeight;
    private int cameraX;
    private int cameraY;
    private byte checkpoint;
    private int respawnX;
    private int respawnY;
    private byte exitReached;
    private byte warpStage;
    private boolean warping;
    private byte facing;
    private byte level;

    // Handles the object found in the map cell under the given point.
    private void collectAt(int x, int y) {
        int col = x / cellWidth;
        int row = y / cellHeight;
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
                byte warp = warpMap[col][row];
                warpTick = 0;
                warpStep = 0;
                playerState = 3;
                warpIndex = (byte) warp;
                warpStage = 1;
                warpStepDelta[0] = (warpPaths[warpIndex][0][1] - playerX) / 10;
                warpStepDelta[1] = (warpPaths[warpIndex][0][2] - playerY) / 10;
                warping = true;
            }
            if (objectMap[col][row] >= 17 && objectMap[col][row] <= 23) {
                hurtPlayer(0);
            }
            // The exit counts only in state 77 on frame 5.
            if (objectMap[col][row] == 25 && playerState == 77 && frame == 5) {
                exitReached = 1;
            }
        }
    }

    // Returns the index of the ladder containing the player position plus the offset, or -1.
    private byte findLadder(int offsetX, int offsetY) {
        for (int index = 0; index < ladders.length; index++) {
            // Each ladder row is x, y, width and height. The edges are excluded and the first
            // match wins. ladderX is updated only on a hit.
            if (playerX + offsetX > ladders[index][0] && playerX + offsetX < ladders[index][0] + ladders[index][2] && playerY + offsetY > ladders[index][1]
                    && playerY + offsetY < ladders[index][1] + ladders[index][3]) {
                ladderX = ladders[index][0];
                return (byte) index;
            }
        }
        return -1;
    }

    private void computeFrameOffset(int layer, byte[][][] frames, int fromFrame, int x, int y) {
        // frame is 1-based, so frame - 1 is the current frame. Row 7 holds the anchor, and the
        // offset is how far it moves relative to fromFrame. applyFrameOffset adds the stored
        // values to the player position.
        int newX = x + frames[frame - 1][7][1] - frames[fromFrame][7][1];
        int newY = y + frames[frame - 1][7][2] - frames[fromFrame][7][2];
        frameOffsetX = newX;
        frameOffsetY = newY;
    }

    private void applyFrameOffset() {
        playerX += frameOffsetX;
        playerY += frameOffsetY;
    }

    private void collectItems() {
        resetHitBox();
        updateHitBoxPoint((byte) 7);
        updateHitBoxPoint((byte) 2);
        updateHitBoxPoint((byte) 8);
        updateHitBoxPoint((byte) 6);
        switch (playerState) {
            case 0:
            case 1:
                applyFrameBox(walkFrames, 0);
                break;
            case 5:
                updateHitBoxPoint((byte) 9);
                applyFrameBox(crouchFrames, frame - 1);
                break;
            case 7:
                updateHitBoxPoint((byte) 9);
                applyFrameBox(climbFrames, frame - 1);
                break;
            case 77:
                applyFrameBox(jumpFrames, frame - 1);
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
            showMessage(hintTexts[0], -1, 2, 9, (screenWidth - 167) / 2 + 8, 4, true);
            hintShown[0] = true;
        }
        for (int hint = 0; hint < hintShown.length; hint++) {
            if (col == hintCells[hint][0] && row == hintCells[hint][1] && !hintShown[hint]) {
                // The last hint cell ends the level
                if (hint == hintShown.length - 1) {
                    finishLevel();
                    hintShown[hint] = true;
                } else {
                    showMessage(hintTexts[hint], -1, 2, 9, (screenWidth - 167) / 2 + 8, 4, true);
                    hintShown[hint] = true;
                }
            }
        }
    }

    private void checkAttackHits() {
        resetHitBox();
        int damageBonus = 0;
        switch (playerState) {
            case 2:
                updateHitBoxPoint((byte) 8);
                applyFrameBox(heavyAttackFrames, frame - 1);
                damageBonus = 4;
                break;
            case 4:
                updateHitBoxPoint((byte) 9);
                applyFrameBox(lightAttackFrames, frame - 1);
                damageBonus = 2;
                break;
            case 6:
                updateHitBoxPoint((byte) 5);
                applyFrameBox(mediumAttackFrames, frame - 1);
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
        // a heavy attack.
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
            switch (enemyType[enemy]) {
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
            if (!enemyHurt[enemy] && !enemyDead[enemy] && enemyActive[enemy]) {
                int centerDx = reachX + boxWidth / 2 - (targetX + targetWidth / 2);
                int centerDy = boxTop + boxHeight / 2 - (targetY + targetHeight / 2);
                if (Math.abs(centerDx) <= (boxWidth + targetWidth) / 2 && Math.abs(centerDy) <= (boxHeight + targetHeight) / 2) {
                    enemyHealth[enemy] -= strength + damageBonus;
                    // Death needs health below zero. An enemy left at exactly 0 stays alive.
                    if (enemyHealth[enemy] < 0) {
                        enemyFrame[enemy] = 0;
                        enemyDead[enemy] = true;
                    }
                    if (facing == 3) {
                        addEffect(55, reachX + boxWidth + cameraX, boxTop - 10 + cameraY, 0, 0, 0, Texts.hitTextRight);
                    } else {
                        addEffect(66, reachX + cameraX, boxTop - 10 + cameraY, 0, 0, 0, Texts.hitTextLeft);
                    }
                    // Fixed enemies, such as type 2, are never moved or put into the hurt state.
                    if (!enemyFixed[enemy]) {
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
                        enemyState[enemy] = 5;
                        enemyFrame[enemy] = 0;
                        enemyHurt[enemy] = true;
                        return;
                    }
                    return;
                }
            }
        }
    }

    private int checkLadderContact() {
        resetHitBox();
        updateHitBoxPoint((byte) 6);
        updateHitBoxPoint((byte) 8);
        applyFrameBox(walkFrames, 0);
        // Return codes are 1 and 2 when facing 3, and 3 and 4 when facing 4. The probes sit 4
        // pixels past the box corners.
        switch (facing) {
            case 3:
                if (ladderTileAt(hitBox[4] + 4, hitBox[5] - 4) == 1) {
                    return 1;
                }
                if (ladderTileAt(hitBox[6] + 4, hitBox[7] + 4) == 2) {
                    return 2;
                }
                break;
            case 4:
                if (ladderTileAt(hitBox[6] - 4, hitBox[7] - 4) == 2) {
                    return 3;
                }
                if (ladderTileAt(hitBox[4] - 4, hitBox[5] + 4) == 1) {
                    return 4;
                }
                break;
            default:
                break;
        }
        return 0;
    }

    private int ladderTileAt(int x, int y) {
        // This uses a fixed 16-pixel cell size, not cellWidth. On a hit, hitCell keeps the cell
        // that matched.
        int col = x / 16;
        int row = y / 16;
        if (col >= 0 && col < mapCols && row >= 0 && row < mapRows) {
            if (tileMap[col][row] == 25 || tileMap[col][row] == 16) {
                hitCell[0] = (byte) col;
                hitCell[1] = (byte) row;
                return 1;
            }
            if (tileMap[col][row] == 26 || tileMap[col][row] == 15) {
                hitCell[0] = (byte) col;
                hitCell[1] = (byte) row;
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
        resetHitBox();
        for (int point = 0; point < 10; point++) {
            updateHitBoxPoint((byte) point);
        }
        applyFrameBox(climbFrames, frame - 1);
        int probeX;
        if (facing == 3) {
            probeX = 20;
        } else {
            probeX = -20;
        }
        ladderIndex = findLadder(probeX, 0);
        // Keys are compared by equality, so each branch fires only when that key alone is held.
        if (heldKeys == 8 && !isPassable(3, 22, 0)) {
            playerX = (short) (ladderX + 22 + 10);
            frame = 1;
            facing = 4;
        }
        if (heldKeys == 4 && !isPassable(4, -22, 0)) {
            playerX = (short) (ladderX - 16);
            frame = 1;
            facing = 3;
        }
        if (heldKeys == 16) {
            frame++;
            if (frame > 4) {
                frame = 1;
            }
            int upProbeX;
            if (facing == 3) {
                upProbeX = 20;
            } else {
                upProbeX = -20;
            }
            // The player climbs 4 pixels per call, and only while a ladder is still above and no
            // ceiling is hit.
            if (findLadder(upProbeX, -4) != -1 && !hitsTerrain(0, -14, 1, 1, ceilingProbes, climbFrames, frame - 1)) {
                playerY -= 4;
            }
        }
        if (heldKeys == 32) {
            frame--;
            if (frame < 1) {
                frame = 4;
            }
            int downProbeX;
            if (facing == 3) {
                downProbeX = 20;
            } else {
                downProbeX = -20;
            }
            // Climbed off the bottom of the ladder: start falling
            if (findLadder(downProbeX, 34) == -1) {
                playerState = 77;
                frame = 5;
                jumpVelocity = 5;
                jumpDx = 0;
                jumpPhase = 3;
                return;
            }
            // On reaching the floor the player snaps to 42 pixels above the ladder bottom.
            if (hitsTerrain(0, 12, 2, 7, floorProbes, climbFrames, 0)) {
                playerState = 0;
                frame = 1;
                playerY = (short) (ladderBottomY - 42);
            } else {
                playerY += 4;
            }
        }
        if (pressedKeys == 128) {
            jumpDx = 0;
            if (heldKeys == 4) {
                jumpDx = -4;
            }
            if (heldKeys == 8) {
                jumpDx = 4;
            }
            playerState = 77;
            // The negative velocity starts an upward jump away from the ladder.
            jumpVelocity = -130;
            frame = 3;
            jumpPhase = 1;
        }
    }

    private void restoreHealth() {
        health = maxHealth;
        powerGauge = 0;
        healthExp = 0;
        strengthExp = 0;
        // respawnGrace makes playerInRange return false.
        respawnGrace = true;
        dying = false;
    }

    private boolean loadGame() {
        RecordStore store = null;
        try {
            byte[] record = (store = RecordStore.openRecordStore(Texts.loadStoreName, true)).getRecord(1);
            ByteArrayInputStream stream = new ByteArrayInputStream(record);
            DataInputStream input = new DataInputStream(stream);
            // The fields are read in exactly the order saveGame writes them, and savedFlags must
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
            for (int i = 0; i < savedFlags.length; i++) {
                savedFlags[i] = input.readBoolean();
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
            for (int i = 0; i < savedFlags.length; i++) {
                output.writeBoolean(savedFlags[i]);
            }
            byte[] data = stream.toByteArray();
            stream.close();
            output.close();
            // The first save adds the record, which becomes record 1 in a fresh store. Later saves
            // overwrite record 1, the one loadGame reads.
            if ((store = RecordStore.openRecordStore(Texts.saveStoreName, true)).getNumRecords() <= 0) {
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
        if (menuPage == 2 && menuOption == 0 && !loadGame()) {
            addEffect(5, screenWidth >> 1, screenHeight - 20, 0, 0, 0, Texts.loadFailedText);
        }
        // This runs after loadGame, so a loaded powerGauge and strengthExp are set back to 0 and
        // health is refilled to the loaded maxHealth.
        restoreHealth();
        respawnX = 400;
        respawnY = 272;
        checkpoint = 0;
        cutscene = false;
        warping = false;
        specialItemTimer = 0;
        ladderTopY = 0;
        ladderBottomY = 0;
        stageFlag = false;
        effectCounter = 0;
        dying = false;
        powerMode = false;
        attackReach = 0;
        specialItemTaken = false;
        levelComplete = false;
        endingStep = 0;
        for (int i = 0; i < hintShown.length; i++) {
            hintShown[i] = false;
        }
    }

    private void spawnEnemy(int type, int slot) {
        // An active slot is left untouched. The slot number also selects the spawn row for the
        // current level.
        if (!enemyActive[slot]) {
            enemyType[slot] = (byte) type;
            enemyTimer[slot] = 0;
            enemyHealth[slot] = enemyTypes[type][0];
            enemySpeed[slot] = enemyTypes[type][2];
            enemyPower[slot] = enemyTypes[type][1];
            enemyFacing[slot] = 4;
            enemyActive[slot] = true;
            enemyState[slot] = 0;
            enemyFrame[slot] = 0;
            enemyDead[slot] = false;
            enemyFixed[slot] = false;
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
                    enemyFixed[slot] = true;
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
            if (isSolid(enemyX[enemy] + aheadX, enemyY[enemy] - 8, false)) {
                return true;
            }
        } else if (isSolid(enemyX[enemy] + aheadX, enemyY[enemy] + enemyHeight[enemy] / 2, false)) {
            return true;
        }
        if (!isSolid(enemyX[enemy] + aheadX, enemyY[enemy] + footY + 8, false)) {
            return true;
        }
        return false;
    }

    // Checks whether the player is within the given range of the enemy and turns the enemy towards the player.
    private boolean playerInRange(int enemy, int rangeX, int rangeY) {
        if (dying) {
            return false;
        }
        resetHitBox();
        updateHitBoxPoint((byte) 7);
        updateHitBoxPoint((byte) 2);
        updateHitBoxPoint((byte) 8);
        updateHitBoxPoint((byte) 6);
        applyFrameBox(walkFrames, 0);
        // No enemy can detect the player while dying, during respawn grace, in a cutscene or after
        // the level is complete.
        if (!respawnGrace && !cutscene && !levelComplete) {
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
        // level is raised before loading, so loadLevel and startLevel receive the new level.
        level++;
        loadLevel(level);
        startLevel(level, 1, 0, 0, 1);
    }
}
