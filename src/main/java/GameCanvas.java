import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends FullCanvas implements Runnable {
    public static int screenWidth;
    public static int screenHeight;
    private int health;
    private AnimationSet[] actors;
    private byte animFrame;
    private boolean blinking;
    private byte level;
    private Sprite[] sprites;
    private short playerX;
    private short playerY;
    private byte playerState;
    private byte facing;
    private int camOffsetX;
    private int camOffsetY;
    private byte mapHeight;
    private int[][][] levelMaps;
    private int[][][] mapExits;
    private boolean cutscenePlaying;
    private boolean gameOver;
    private byte[][] dialogFlags;
    private int[][] bufferCols;
    private byte[] enemyKind;
    private int[] enemyX;
    private int[] enemyY;
    private int[] damage;
    private int[] enemyRange;
    private boolean[] alive;
    private boolean enemyKilled;
    private int[] enemyAge;
    private byte[] direction;
    private byte[] aiState;
    private short[] enemyTimer;
    private boolean[] enemyDead;
    private boolean[] alwaysActive;
    private boolean[] defeatedFlags;

    private void updateEnemies() {
        // One scratch value serves every fall case below; it is set freshly before each use.
        int strippyFrame = 0;

        // level is 1-based. The enemy count is the length of the current level's map entry, so
        // every per-enemy array must be at least that long.
        for (int i = 0; i < this.levelMaps[this.level - 1].length; i++) {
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
                                        ++this.enemyAge[i];
                                        if (this.enemyAge[i] > 2) {
                                            this.enemyAge[i] = 1;
                                        }

                                        // Patrol rule: when canEnemyMove is true the enemy turns
                                        // (4 to 3 or back) and stays put this frame; otherwise it
                                        // steps enemyRange pixels, left for 4 and right for 3.
                                        if (this.direction[i] == 4) {
                                            if (this.canEnemyMove(i)) {
                                                this.direction[i] = 3;
                                            } else {
                                                this.enemyX[i] -= this.enemyRange[i];
                                            }
                                        } else if (this.canEnemyMove(i)) {
                                            this.direction[i] = 4;
                                        } else {
                                            this.enemyX[i] += this.enemyRange[i];
                                        }

                                        // The 20-frame wait stops an enemy that has just returned
                                        // to patrol from chasing again at once.
                                        if (this.enemyTimer[i] > 20 && this.isEnemyInRange(i, 50, 50)) {
                                            this.aiState[i] = 1;
                                            this.enemyTimer[i] = 0;
                                        }
                                    }

                                    this.enemyTimer[i]++;
                                    break;
                                case 1:
                                    if (this.enemyTimer[i] % 2 == 0) {
                                        ++this.enemyAge[i];
                                        if (this.enemyAge[i] > 2) {
                                            this.enemyAge[i] = 1;
                                        }

                                        // While chasing the enemy never turns. When canEnemyMove
                                        // is true it just stands still.
                                        if (this.direction[i] == 4) {
                                            if (!this.canEnemyMove(i)) {
                                                this.enemyX[i] -= this.enemyRange[i];
                                            }
                                        } else if (!this.canEnemyMove(i)) {
                                            this.enemyX[i] += this.enemyRange[i];
                                        }

                                        if (this.isEnemyInRange(i, 50, 50)) {
                                            if (this.isEnemyInRange(i, 30, 30)) {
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
                                    ++this.enemyAge[i];
                                    if (this.enemyAge[i] > 2) {
                                        this.enemyAge[i] = 1;
                                    }

                                    // The hit lands on the third frame of the attack and only if
                                    // the player is still within the inner 30, 30 range. Either
                                    // way the enemy returns to patrol.
                                    if (this.enemyTimer[i] == 3) {
                                        if (this.isEnemyInRange(i, 30, 30)) {
                                            this.damagePlayer(i);
                                            this.enemyKilled = true;
                                        }

                                        this.enemyTimer[i] = 0;
                                        this.aiState[i] = 0;
                                    }
                                    break;
                                case 4:
                                    this.enemyAge[i] = 3;
                                    // The fall reuses enemyRange, the patrol step, as a speed in
                                    // tenths of a pixel. It drops enemyRange / 10 pixels and then
                                    // grows by 15, so a start of 2 drops 0, 1, 3, 4, 6 … pixels on
                                    // later frames. The walking step is lost once this state runs.
                                    strippyFrame = this.enemyRange[i] / 10;
                                    this.enemyRange[i] += 15;
                                    this.enemyY[i] += strippyFrame;
                                    if (this.direction[i] == 3) {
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
                                // back to chasing and its enemyDead flag is cleared.
                                case 5:
                                    this.enemyAge[i] = 1;
                                    ++this.enemyTimer[i];
                                    if (this.enemyTimer[i] > 3) {
                                        this.aiState[i] = 1;
                                        this.enemyTimer[i] = 0;
                                        this.enemyDead[i] = false;
                                    }
                            }
                            break;
                        case 1:
                            switch (this.aiState[i]) {
                                // State -1 is this kind's patrol. It moves every other frame and
                                // can drop to idle on a random draw.
                                case -1:
                                    if (this.enemyTimer[i] % 2 == 0) {
                                        ++this.enemyAge[i];
                                        if (this.enemyAge[i] > 2) {
                                            this.enemyAge[i] = 1;
                                        }

                                        if (this.direction[i] == 4) {
                                            if (this.canEnemyMove(i)) {
                                                this.direction[i] = 3;
                                            } else {
                                                this.enemyX[i] -= this.enemyRange[i];
                                            }
                                        } else if (this.canEnemyMove(i)) {
                                            this.direction[i] = 4;
                                        } else {
                                            this.enemyX[i] += this.enemyRange[i];
                                        }

                                        // The idle switch is tried before the chase test, so a
                                        // passing chase test in the same frame overrides it.
                                        if (this.randomInt(10) == 4) {
                                            this.aiState[i] = 0;
                                        }

                                        if (this.enemyTimer[i] > 25 && this.isEnemyInRange(i, 60, 60)) {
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
                                    this.enemyAge[i] = 3;
                                    if (this.enemyTimer[i] % 4 == 0) {
                                        if (this.randomInt(4) == 2) {
                                            this.enemyAge[i] = 4;
                                        }

                                        if (this.randomInt(8) == 1) {
                                            if (this.direction[i] == 4) {
                                                this.direction[i] = 3;
                                            } else {
                                                this.direction[i] = 4;
                                            }
                                        }

                                        if (this.randomInt(4) == 2) {
                                            this.aiState[i] = -1;
                                        }

                                        if (this.enemyTimer[i] > 25 && this.isEnemyInRange(i, 60, 60)) {
                                            this.aiState[i] = 1;
                                            this.enemyTimer[i] = 0;
                                        }
                                    }

                                    this.enemyTimer[i]++;
                                    break;
                                case 1:
                                    // A windup of about 4 frames on frame 5, then the chase starts
                                    // on walking frame 1.
                                    this.enemyAge[i] = 5;
                                    if (this.enemyTimer[i] > 3) {
                                        this.aiState[i] = 2;
                                        this.enemyTimer[i] = 0;
                                        this.enemyAge[i] = 1;
                                    }

                                    this.enemyTimer[i]++;
                                    break;
                                case 2:
                                    if (this.enemyTimer[i] % 2 == 0) {
                                        ++this.enemyAge[i];
                                        if (this.enemyAge[i] > 2) {
                                            this.enemyAge[i] = 1;
                                        }

                                        if (this.direction[i] == 4) {
                                            if (this.canEnemyMove(i)) {
                                                this.direction[i] = 3;
                                            } else {
                                                this.enemyX[i] -= this.enemyRange[i];
                                            }
                                        } else if (this.canEnemyMove(i)) {
                                            this.direction[i] = 4;
                                        } else {
                                            this.enemyX[i] += this.enemyRange[i];
                                        }

                                        if (this.isEnemyInRange(i, 60, 60)) {
                                            if (this.isEnemyInRange(i, 30, 30)) {
                                                this.aiState[i] = 3;
                                                this.enemyTimer[i] = 0;
                                                this.enemyAge[i] = 6;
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
                                        this.enemyKilled = true;
                                    }

                                    // The end test runs before the increment, so idle starts with
                                    // the timer already at 1.
                                    if (this.enemyTimer[i] > 4) {
                                        this.enemyTimer[i] = 0;
                                        this.aiState[i] = 0;
                                    }

                                    this.enemyTimer[i]++;
                                    ++this.enemyAge[i];
                                    if (this.enemyAge[i] > 7) {
                                        this.enemyAge[i] = 6;
                                    }
                                    break;
                                // This kind vanishes in place after 5 frames on frame 5 instead of
                                // falling.
                                case 4:
                                    this.enemyAge[i] = 5;
                                    this.enemyTimer[i]++;
                                    if (this.enemyTimer[i] > 4) {
                                        this.alive[i] = false;
                                    }
                                    break;
                                // After recovering, the enemy usually chases again; a single
                                // randomInt(10) value sends it straight into an attack.
                                case 5:
                                    this.enemyAge[i] = 5;
                                    this.enemyTimer[i]++;
                                    if (this.enemyTimer[i] > 3) {
                                        this.aiState[i] = 2;
                                        if (this.randomInt(10) == 1) {
                                            this.aiState[i] = 3;
                                        }

                                        this.enemyTimer[i] = 0;
                                        this.enemyDead[i] = false;
                                    }
                            }
                            break;
                        case 2:
                            switch (this.aiState[i]) {
                                // The boss checks its wide 140, 200 range only on every 4th frame.
                                case 0:
                                    this.enemyAge[i] = 1;
                                    if (this.enemyTimer[i] % 4 == 0 && this.isEnemyInRange(i, 140, 200)) {
                                        this.aiState[i] = 1;
                                        this.enemyTimer[i] = 0;
                                    }

                                    this.enemyTimer[i]++;
                                    break;
                                // The windup holds frame 2 for 3 frames before the attack pattern
                                // starts.
                                case 1:
                                    this.enemyAge[i] = 2;
                                    if (this.enemyTimer[i] >= 3) {
                                        this.enemyAge[i] = 3;
                                        this.enemyTimer[i] = 0;
                                        this.aiState[i] = 2;
                                    }

                                    this.enemyTimer[i]++;
                                    break;
                                case 2:
                                    // The attack pattern alternates frames 3 and 4 every 2 frames.
                                    if (this.enemyTimer[i] % 4 < 2) {
                                        this.enemyAge[i] = 3;
                                    } else {
                                        this.enemyAge[i] = 4;
                                    }

                                    if (this.isEnemyInRange(i, 100, 200)) {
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
                                                            this.spawnEffect(1, (this.randomInt(10) + 33) << 4, 320, 0, 0, 0, Texts.bossRisingEffect);
                                                        }
                                                    }
                                                    break;
                                                case 2:
                                                    for (int k = 0; k < 1; ++k) {
                                                        if (this.level == 4) {
                                                            // The falling effect starts at y 48 and is given the
                                                            // map height in pixels (mapHeight * 16) as its other
                                                            // coordinate.
                                                            this.spawnEffect(2, (this.randomInt(10) + 33) << 4, 48, 0, this.mapHeight << 4, 0, Texts.bossFallingEffect);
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
                                        // dialogFlags[38..42][15] holds 16, one entry from index
                                        // 38 plus randomInt(6) is set to 16.
                                        this.enemyTimer[i] = 0;
                                        if (this.level == 4) {
                                            boolean pigsFound = false;

                                            for (int x = 38; x < 43; ++x) {
                                                if (this.dialogFlags[x][15] == 16) {
                                                    pigsFound = true;
                                                }
                                            }

                                            if (!pigsFound) {
                                                this.dialogFlags[38 + this.randomInt(6)][15] = 16;
                                            }
                                        }
                                    }
                                    break;
                                case 4:
                                    // The boss sinks 5 px per frame and is removed once the timer
                                    // passes 30. The timer is carried over from the forced switch,
                                    // so a timer already over 30 ends it on the first frame.
                                    this.enemyY[i] += 5;
                                    System.out.println(Texts.bossFallLog + this.enemyTimer[i]);
                                    if (this.enemyTimer[i] > 30) {
                                        // alive is cleared before completeLevel runs, so this
                                        // branch cannot fire twice for the same boss.
                                        this.alive[i] = false;
                                        this.completeLevel();
                                        System.out.println(Texts.bossDefeatedLog);
                                    }

                                    this.enemyTimer[i]++;
                            }
                            break;
                        case 3:
                            switch (this.aiState[i]) {
                                case 0:
                                    if (this.enemyTimer[i] % 2 == 0) {
                                        ++this.enemyAge[i];
                                        if (this.enemyAge[i] > 4) {
                                            this.enemyAge[i] = 1;
                                        }

                                        if (this.direction[i] == 4) {
                                            if (this.canEnemyMove(i)) {
                                                this.direction[i] = 3;
                                            } else {
                                                this.enemyX[i] -= this.enemyRange[i];
                                            }
                                        } else if (this.canEnemyMove(i)) {
                                            this.direction[i] = 4;
                                        } else {
                                            this.enemyX[i] += this.enemyRange[i];
                                        }

                                        if (this.enemyTimer[i] > 20 && this.isEnemyInRange(i, 50, 50)) {
                                            this.aiState[i] = 1;
                                            this.enemyTimer[i] = 0;
                                        }
                                    }

                                    this.enemyTimer[i]++;
                                    break;
                                case 1:
                                    if (this.enemyTimer[i] % 2 == 0) {
                                        ++this.enemyAge[i];
                                        if (this.enemyAge[i] > 4) {
                                            this.enemyAge[i] = 1;
                                        }

                                        if (this.direction[i] == 4) {
                                            if (!this.canEnemyMove(i)) {
                                                this.enemyX[i] -= this.enemyRange[i];
                                            }
                                        } else if (!this.canEnemyMove(i)) {
                                            this.enemyX[i] += this.enemyRange[i];
                                        }

                                        if (this.isEnemyInRange(i, 50, 50)) {
                                            if (this.isEnemyInRange(i, 30, 30)) {
                                                this.aiState[i] = 3;
                                                this.enemyTimer[i] = 0;
                                                this.enemyAge[i] = 6;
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
                                    ++this.enemyAge[i];
                                    if (this.enemyAge[i] > 10) {
                                        this.enemyAge[i] = 6;
                                        if (this.isEnemyInRange(i, 30, 30)) {
                                            this.damagePlayer(i);
                                            this.enemyKilled = true;
                                        }

                                        this.enemyTimer[i] = 0;
                                        this.aiState[i] = 0;
                                    }
                                    break;
                                case 4:
                                    this.enemyAge[i] = 11;
                                    strippyFrame = this.enemyRange[i] / 10;
                                    this.enemyRange[i] += 15;
                                    this.enemyY[i] += strippyFrame;
                                    if (this.direction[i] == 3) {
                                        this.enemyX[i] += 2;
                                    } else {
                                        this.enemyX[i] -= 2;
                                    }

                                    if (this.enemyX[i] + this.camOffsetX >= screenWidth || this.enemyY[i] + this.camOffsetY >= screenHeight) {
                                        this.alive[i] = false;
                                    }
                                    break;
                                case 5:
                                    this.enemyAge[i] = 1;
                                    ++this.enemyTimer[i];
                                    if (this.enemyTimer[i] > 3) {
                                        this.aiState[i] = 1;
                                        this.enemyTimer[i] = 0;
                                        this.enemyDead[i] = false;
                                    }
                            }
                            break;
                        case 4:
                            switch (this.aiState[i]) {
                                case 0:
                                    if (this.enemyTimer[i] % 2 == 0) {
                                        ++this.enemyAge[i];
                                        if (this.enemyAge[i] > 3) {
                                            this.enemyAge[i] = 1;
                                        }

                                        if (this.direction[i] == 4) {
                                            if (this.canEnemyMove(i)) {
                                                this.direction[i] = 3;
                                            } else {
                                                this.enemyX[i] -= this.enemyRange[i];
                                            }
                                        } else if (this.canEnemyMove(i)) {
                                            this.direction[i] = 4;
                                        } else {
                                            this.enemyX[i] += this.enemyRange[i];
                                        }

                                        if (this.enemyTimer[i] > 20 && this.isEnemyInRange(i, 50, 50)) {
                                            this.aiState[i] = 1;
                                            this.enemyTimer[i] = 0;
                                        }
                                    }

                                    this.enemyTimer[i]++;
                                    break;
                                case 1:
                                    if (this.enemyTimer[i] % 2 == 0) {
                                        ++this.enemyAge[i];
                                        if (this.enemyAge[i] > 3) {
                                            this.enemyAge[i] = 1;
                                        }

                                        if (this.direction[i] == 4) {
                                            if (!this.canEnemyMove(i)) {
                                                this.enemyX[i] -= this.enemyRange[i];
                                            }
                                        } else if (!this.canEnemyMove(i)) {
                                            this.enemyX[i] += this.enemyRange[i];
                                        }

                                        if (this.isEnemyInRange(i, 50, 50)) {
                                            if (this.isEnemyInRange(i, 30, 30)) {
                                                this.aiState[i] = 3;
                                                this.enemyTimer[i] = 0;
                                                this.enemyAge[i] = 4;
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
                                    ++this.enemyAge[i];
                                    if (this.enemyAge[i] > 4) {
                                        this.enemyAge[i] = 4;
                                    }

                                    if (this.enemyTimer[i] == 3) {
                                        if (this.isEnemyInRange(i, 30, 30)) {
                                            this.damagePlayer(i);
                                            this.enemyKilled = true;
                                        }

                                        this.enemyTimer[i] = 0;
                                        this.aiState[i] = 0;
                                    }
                                    break;
                                case 4:
                                    this.enemyAge[i] = 1;
                                    strippyFrame = this.enemyRange[i] / 10;
                                    this.enemyRange[i] += 15;
                                    this.enemyY[i] += strippyFrame;
                                    if (this.direction[i] == 3) {
                                        this.enemyX[i] += 2;
                                    } else {
                                        this.enemyX[i] -= 2;
                                    }

                                    if (this.enemyX[i] + this.camOffsetX >= screenWidth || this.enemyY[i] + this.camOffsetY >= screenHeight) {
                                        this.alive[i] = false;
                                    }
                                    break;
                                case 5:
                                    this.enemyAge[i] = 1;
                                    ++this.enemyTimer[i];
                                    if (this.enemyTimer[i] > 3) {
                                        this.aiState[i] = 1;
                                        this.enemyTimer[i] = 0;
                                        this.enemyDead[i] = false;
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
        int strippyX = 0;
        int strippyY = 0;

        // Drawing uses the same 40 by 20 px margin as updating but ignores alwaysActive. An
        // always-active enemy off screen is still moved but not drawn.
        for (int i = 0; i < this.levelMaps[this.level - 1].length; i++) {
            if (this.alive[i]) {
                strippyX = this.enemyX[i] + this.camOffsetX;
                strippyY = this.enemyY[i] + this.camOffsetY;
                if (strippyX > -40 && strippyX < screenWidth + 40 && strippyY > -20 && strippyY < screenHeight + 20) {
                    // Frames are 1-based and drawn with index enemyAge - 1, so a zero or negative
                    // value is clamped to 1 to keep the index in range.
                    if (this.enemyAge[i] < 1) {
                        this.enemyAge[i] = 1;
                    }

                    switch (this.enemyKind[i]) {
                        case 0:
                            // For this kind, enemyAge picks a row of bufferCols as the region to
                            // draw. Direction 4 is shown mirrored.
                            this.sprites[8].setRegion(this.bufferCols[this.enemyAge[i] - 1]);
                            if (this.direction[i] == 4) {
                                this.sprites[8].setFlipped();
                            }

                            this.sprites[8].draw(g, strippyX, strippyY);
                            break;
                        case 1:
                            // The flip byte is 1 for direction 4 and 0 otherwise, the same
                            // convention as the mirrored case 0 sprite.
                            this.actors[0].drawFrame(g, this.sprites[9], strippyX, strippyY, (short) (this.enemyAge[i] - 1), (byte) (this.direction[i] == 4 ? 1 : 0));
                            break;
                        case 2:
                            // This kind is always drawn unflipped, whatever its direction holds.
                            this.actors[0].drawFrame(g, this.sprites[12], strippyX, strippyY, (short) (this.enemyAge[i] - 1), (byte) 0);
                            break;
                        case 3:
                            this.actors[1].drawFrame(g, this.sprites[10], strippyX, strippyY, (short) (this.enemyAge[i] - 1), (byte) (this.direction[i] == 4 ? 1 : 0));
                            break;
                        case 4:
                            this.actors[2].drawFrame(g, this.sprites[11], strippyX, strippyY, (short) (this.enemyAge[i] - 1), (byte) (this.direction[i] == 4 ? 1 : 0));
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
            this.actors = AnimationSet.load(path);
        } catch (Exception e) {
            System.out.println(Texts.spriteLoadError);
        }
    }

    private void damagePlayer(int enemyIndex) {
        // Health can go below zero. Every hit that leaves it at or below zero calls showEnding(1)
        // again.
        this.health -= this.damage[enemyIndex];
        if (this.health <= 0) {
            this.showEnding(1);
        }

    }

    private void showEnding(int status) {
        // gameOver is set before any effect is spawned, for both outcomes.
        this.gameOver = true;
        if (status == 1) {
            // Status 1 spawns the death effect at the player's screen position, 10 px higher. Any
            // other status spawns the game-over effect at the origin.
            this.spawnEffect(44, this.playerX + this.camOffsetX, this.playerY + this.camOffsetY - 10, 0, 0, 0, Texts.playerDeathEffect);
        } else {
            this.spawnEffect(45, 0, 0, 0, 0, 0, Texts.gameOverEffect);
        }

    }

    private void placePlayerAtStart() {
        // Stats are reset first; the position and state set below would otherwise be left alone by
        // it.
        this.resetStats();
        int nearest = 0;
        // Exit 0 is the default. A later exit wins only if its x is at or left of the player and
        // closer than the current best. If exit 0 lies to the right, its negative distance can
        // never be beaten and it is always chosen.
        int distance = this.playerX - (this.mapExits[this.level - 1][0][0] << 4);

        int n;
        for (n = 1; n < this.mapExits[this.level - 1].length; ++n) {
            if (distance > this.playerX - (this.mapExits[this.level - 1][n][0] << 4) && this.playerX - (this.mapExits[this.level - 1][n][0] << 4) >= 0) {
                distance = Math.abs(this.playerX - (this.mapExits[this.level - 1][n][0] << 4));
                nearest = n;
            }
        }

        // Exit entries are in tiles. Shifting by 4 converts a column to pixels, so column 20
        // becomes 320. The result must fit a short, so the column must stay below 2048.
        this.playerX = (short) (this.mapExits[this.level - 1][nearest][0] << 4);
        // The player is placed 42 px above the top of the exit's tile row, so row 10 gives 160 -
        // 42 = 118.
        this.playerY = (short) (this.mapExits[this.level - 1][nearest][1] * 16 - 42);
        this.playerState = 0;
        this.animFrame = 1;
        this.blinking = true;
        this.cutscenePlaying = false;
        this.facing = 3;
    }
}
