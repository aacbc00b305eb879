import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;

/**
 * Full-screen canvas that draws a character built from per-part sprite regions and tests those
 * parts against a tile map.
 */
public final class GameScreen extends FullCanvas implements Runnable {

    private String[] messages;
    private boolean[] stateFlags;

    // Sprite-sheet regions per body part; index 2 is the width, index 3 the height.
    private int[][] hipFrames;
    private int[][] torsoFrames;
    private int[][] legFrames;
    private int[][] armFrames;
    private int[][] faceFrames;
    private int[][] headFrames;
    private int[][] hatFrames;
    private int[][] accessoryFrames;

    // Box around the active parts: 0/1 left/top, 4/5 right/bottom, 2/3 top-right, 6/7 bottom-left.
    private int[] boundingBox;
    private boolean[] activeParts;
    private int hitTileX;
    private int hitTileY;
    private boolean helmetEquipped;
    private byte animFrame;
    private int weaponOffset;
    private boolean showSlashEffect;
    private byte[][] tileMap;
    /**
     * Position is stored as short, range -32768..32767.
     */
    private short playerX;
    private short playerY;
    private byte playerState;
    /**
     * Map size is stored in bytes, so the map can have at most 127 columns and 127 rows.
     */
    private byte mapColumns;
    private byte mapRows;
    private byte tileWidth;
    private byte tileHeight;
    /**
     * Facing 4 draws every part mirrored.
     */
    private byte facing;
    private SpriteImage[] sprites;

    /**
     * stateFlags must hold at least 20 entries.
     */
    private void clearStateFlags() {
        for (int i = 0; i < 20; i++) {
            this.stateFlags[i] = false;
        }
    }

    private static void drawOutlinedString(Graphics graphics, String text, int x, int y, int flags,
                                           int color, int outlineColor) {
        // Anchor 17 is Graphics.HCENTER | Graphics.TOP, so x is the centre of the text. The eight
        // neighbour copies come first in the outline colour, so the final pass on top leaves a
        // one-pixel border.
        applyTextFont(graphics);
        graphics.setColor(outlineColor);
        graphics.drawString(text, x - 1, y, 17);
        graphics.drawString(text, x + 1, y, 17);
        graphics.drawString(text, x, y - 1, 17);
        graphics.drawString(text, x, y + 1, 17);
        graphics.drawString(text, x - 1, y + 1, 17);
        graphics.drawString(text, x + 1, y - 1, 17);
        graphics.drawString(text, x - 1, y - 1, 17);
        graphics.drawString(text, x + 1, y + 1, 17);
        graphics.setColor(color);
        graphics.drawString(text, x, y, 17);
    }

    // frames[frame][part] = {region index, offset x, offset y}; frames[frame][10] holds the frame's own offset.
    private void drawCharacter(Graphics graphics, byte[][][] frames, int x, int y, byte frame) {
        // Each frame is drawn in this order: torso, arm slot 5, head, face, hat, accessory, leg,
        // hip, second leg, arm slot 9, then the extras. Later parts cover earlier ones. Every part
        // reuses sprite 31, so each one sets its region just before it is drawn.
        this.sprites[31].setRegion(this.torsoFrames[frames[frame][0][0]]);
        // When mirrored, a part is reflected inside the torso width: left = x - offset +
        // (torsoWidth - partWidth). Example: torso 20 wide, part 8 wide at offset 5, x 100.
        // Unmirrored it spans 105..113 (5..13 of the torso). Mirrored it spans 107..115, i.e.
        // 20-13..20-5.
        if (this.facing == 4) {
            this.sprites[31].mirror();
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
            this.sprites[31].mirror();
            // In state 6 at animation frame 6 the arm is pushed out by weaponOffset: subtracted
            // when mirrored, added otherwise.
            if (this.playerState == 6 && this.animFrame == 6) {
                this.sprites[31].draw(graphics, x - frames[frame][5][1] - frames[frame][10][0] +
                                (this.torsoFrames[frames[frame][0][0]][2] - this.armFrames[frames[frame][5][0]][2]) -
                                this.weaponOffset,
                        y + frames[frame][5][2] + frames[frame][10][1]);
            } else {
                this.sprites[31].draw(graphics, x - frames[frame][5][1] - frames[frame][10][0] +
                                (this.torsoFrames[frames[frame][0][0]][2] - this.armFrames[frames[frame][5][0]][2]),
                        y + frames[frame][5][2] + frames[frame][10][1]);
            }
            // The slash overlay is a 30x25 region of sprite 3. Mirrored drawing uses the region
            // starting at x 30, unmirrored the one at x 0. Each is placed relative to the shifted
            // arm.
            if (this.showSlashEffect && this.playerState == 6 && this.animFrame == 6) {
                this.sprites[3].setRegion(30, 0, 30, 25);
                this.sprites[3].draw(graphics, x - 20 - frames[frame][5][1] - frames[frame][10][0] +
                                (this.torsoFrames[frames[frame][0][0]][2] - this.armFrames[frames[frame][5][0]][2]) -
                                this.weaponOffset,
                        y + frames[frame][5][2] + frames[frame][10][1] - 7);
            }
        } else {
            if (this.playerState == 6 && this.animFrame == 6) {
                this.sprites[31].draw(graphics, x + frames[frame][5][1] + frames[frame][10][0] + this.weaponOffset,
                        y + frames[frame][5][2] + frames[frame][10][1]);
            } else {
                this.sprites[31].draw(graphics, x + frames[frame][5][1] + frames[frame][10][0],
                        y + frames[frame][5][2] + frames[frame][10][1]);
            }
            if (this.showSlashEffect && this.playerState == 6 && this.animFrame == 6) {
                this.sprites[3].setRegion(0, 0, 30, 25);
                this.sprites[3].draw(graphics, x - 9 + frames[frame][5][1] + frames[frame][10][0] + this.weaponOffset,
                        y - 7 + frames[frame][5][2] + frames[frame][10][1]);
            }
        }

        this.sprites[31].setRegion(this.headFrames[frames[frame][1][0]]);
        if (this.facing == 4) {
            this.sprites[31].mirror();
            this.sprites[31].draw(graphics, x - frames[frame][1][1] - frames[frame][10][0] +
                            (this.torsoFrames[frames[frame][0][0]][2] - this.headFrames[frames[frame][1][0]][2]),
                    y + frames[frame][1][2] + frames[frame][10][1]);
        } else {
            this.sprites[31].draw(graphics, x + frames[frame][1][1] + frames[frame][10][0],
                    y + frames[frame][1][2] + frames[frame][10][1]);
        }

        this.sprites[31].setRegion(this.faceFrames[frames[frame][2][0]]);
        if (this.facing == 4) {
            this.sprites[31].mirror();
            this.sprites[31].draw(graphics, x - frames[frame][2][1] - frames[frame][10][0] +
                            (this.torsoFrames[frames[frame][0][0]][2] - this.faceFrames[frames[frame][2][0]][2]),
                    y + frames[frame][2][2] + frames[frame][10][1]);
        } else {
            this.sprites[31].draw(graphics, x + frames[frame][2][1] + frames[frame][10][0],
                    y + frames[frame][2][2] + frames[frame][10][1]);
        }

        this.sprites[31].setRegion(this.hatFrames[frames[frame][3][0]]);
        // In state 0 without a helmet, hat region 0 replaces the frame's own hat region.
        if (this.playerState == 0 && !this.helmetEquipped) {
            this.sprites[31].setRegion(this.hatFrames[0]);
        }
        if (this.facing == 4) {
            this.sprites[31].mirror();
            this.sprites[31].draw(graphics, x - frames[frame][3][1] - frames[frame][10][0] +
                            (this.torsoFrames[frames[frame][0][0]][2] - this.hatFrames[frames[frame][3][0]][2]),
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
                this.sprites[31].mirror();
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
            this.sprites[31].mirror();
            this.sprites[31].draw(graphics, x - frames[frame][6][1] - frames[frame][10][0] +
                            (this.torsoFrames[frames[frame][0][0]][2] - this.legFrames[frames[frame][6][0]][2]),
                    y + frames[frame][6][2] + frames[frame][10][1]);
        } else {
            this.sprites[31].draw(graphics, x + frames[frame][6][1] + frames[frame][10][0],
                    y + frames[frame][6][2] + frames[frame][10][1]);
        }

        this.sprites[31].setRegion(this.hipFrames[frames[frame][7][0]]);
        if (this.facing == 4) {
            this.sprites[31].mirror();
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
                this.sprites[31].mirror();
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
            this.sprites[31].mirror();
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
                    this.sprites[31].mirror();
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
                    this.sprites[31].mirror();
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
        if (column >= 0 && row >= 0 && column < this.mapColumns && row < this.mapRows) {
            // tileMap is indexed [column][row]. 0 is empty, 1 is solid, and any other value is
            // passable.
            if (this.tileMap[column][row] == 0) {
                return false;
            }
            if (this.tileMap[column][row] == 1) {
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
            changeState(0);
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
                for (int px = this.boundingBox[0]; px < this.boundingBox[2]; px++) {
                    if (isSolidAt(px + offsetX, this.boundingBox[1] + offsetY, true)) {
                        return true;
                    }
                }
                break;
            case 2:
                for (int px = this.boundingBox[0]; px < this.boundingBox[2]; px++) {
                    if (isSolidAt(px + offsetX, this.boundingBox[5] + offsetY, true)) {
                        return true;
                    }
                }
                break;
            case 3:
                // Vertical edges are sampled every second pixel, horizontal edges every pixel.
                // Indices 3/5 and 1/7 hold the same top and bottom, because expandBoundingBox
                // copies them.
                for (int py = this.boundingBox[3]; py < this.boundingBox[5]; py += 2) {
                    if (isSolidAt(this.boundingBox[2] + offsetX, py + offsetY, true)) {
                        return true;
                    }
                }
                break;
            case 4:
                for (int py = this.boundingBox[1]; py < this.boundingBox[7]; py += 2) {
                    if (isSolidAt(this.boundingBox[0] + offsetX, py + offsetY, true)) {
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
        if (this.boundingBox[0] > x) {
            this.boundingBox[0] = x;
        }
        if (this.boundingBox[1] > y) {
            this.boundingBox[1] = y;
        }
        if (x + width > this.boundingBox[4]) {
            this.boundingBox[4] = x + width;
        }
        if (y + height > this.boundingBox[5]) {
            this.boundingBox[5] = y + height;
        }
        // The corner pairs are rewritten on every call, so they always agree with
        // left/top/right/bottom.
        this.boundingBox[2] = this.boundingBox[4];
        this.boundingBox[3] = this.boundingBox[1];
        this.boundingBox[6] = this.boundingBox[0];
        this.boundingBox[7] = this.boundingBox[5];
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
        this.boundingBox[0] = Integer.MAX_VALUE;
        this.boundingBox[1] = Integer.MAX_VALUE;
        this.boundingBox[2] = Integer.MIN_VALUE;
        this.boundingBox[3] = Integer.MAX_VALUE;
        this.boundingBox[4] = Integer.MIN_VALUE;
        this.boundingBox[5] = Integer.MIN_VALUE;
        this.boundingBox[6] = Integer.MAX_VALUE;
        this.boundingBox[7] = Integer.MIN_VALUE;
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
                                (this.torsoFrames[frames[frame][0][0]][2] - this.hatFrames[frames[frame][3][0]][2]),
                        this.playerY + frames[frame][3][2] + frames[frame][10][1],
                        this.hatFrames[frames[frame][3][0]][2], this.hatFrames[frames[frame][3][0]][3]);
            } else {
                expandBoundingBox(this.playerX + frames[frame][3][1] + frames[frame][10][0],
                        this.playerY + frames[frame][3][2] + frames[frame][10][1],
                        this.hatFrames[frames[frame][3][0]][2], this.hatFrames[frames[frame][3][0]][3]);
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
}
