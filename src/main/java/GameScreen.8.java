import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends FullCanvas implements Runnable {
	public static int screenWidth;
	public static int screenHeight;

	private int screen_state;
	private int cursor_x;

	private byte[][][] framein;
	private byte[][][] framec;
	private byte[][][] frames;
	private byte[][][] framet;
	private byte[][][] framee;
	private byte[][][] framed;
	private byte[][][] framed_s;
	private int[] tempClipb;
	private byte framesIndex;
	private int focusX;
	private int focusY;

	private byte[][] maps;
	private byte[][] objectMap;
	private short play_x;
	private short play_y;
	private byte type_state;
	private byte levelIndex;

	private byte mapWidth;
	private byte mapHeight;
	private byte tileWidth;
	private byte tileHeight;
	private byte screenTilesX;
	private byte screenTilesY;
	private byte tilesetColumns;
	private byte mapLoadPending;
	private short[][][] swapBuf;
	private int sx;
	private int sy;
	private Vector spriteVector;
	private int[][] backshadows;
	private byte[][][] dormitory;
	private byte animationIndex;

	private int animina;
	private int animb;
	private int[][] maps_t;
	private byte[][] spritePartTable;
	private int[][] xyIndexes_t;
	private byte[][] treesa;
	private int charWidth;
	private Image smallFont;
	private Image screenBackground2;
	private Image healthIndicator;
	private byte screenState;
	private byte cursorX;
	private byte screenType;
	private byte loadPhase;
	private int lastFrame;
	private byte hintIndex;
	private static int MAX_SPRITES = 50;
	private SpriteImage[] spriteRef;
	private short[][] player;
	private byte session;

	private void drawWorld2(Graphics g) {
		// The vector is rebuilt on every call from the object cells found below.
		for (int i = 0; i < spriteVector.size(); i++) {
			spriteVector.setElementAt(null, i);
		}
		spriteVector.removeAllElements();

		resetClip(g);

		// The frame lookups use framesIndex - 1, so 0 would index -1.
		if (framesIndex < 1) {
			framesIndex = 1;
		}
		updateWorld();
		applyMode((byte) 7);
		switch (type_state) {
		case 0:
			computeFrameBounds(framein, framesIndex - 1);
			// The focus is the middle of the frame bounds, so x bounds of 10 and 30 give 20.
			focusY = (tempClipb[5] + tempClipb[3]) / 2;
			focusX = (tempClipb[2] + tempClipb[0]) / 2;
			break;
		case 1:
			computeFrameBounds(framec, framesIndex - 1);
			focusY = (tempClipb[5] + tempClipb[3]) / 2;
			focusX = (tempClipb[2] + tempClipb[0]) / 2;
			break;
		case 2:
			computeFrameBounds(frames, framesIndex - 1);
			focusY = (tempClipb[5] + tempClipb[3]) / 2;
			focusX = (tempClipb[2] + tempClipb[0]) / 2;
			break;
		case 3:
			focusX = play_x;
			focusY = play_y;
			break;
		case 4:
			computeFrameBounds(framet, framesIndex - 1);
			focusY = (tempClipb[5] + tempClipb[3]) / 2;
			focusX = (tempClipb[2] + tempClipb[0]) / 2;
			break;
		case 5:
			focusX = play_x;
			focusY = play_y;
			break;
		case 6:
			computeFrameBounds(framee, framesIndex - 1);
			focusY = (tempClipb[5] + tempClipb[3]) / 2;
			focusX = (tempClipb[2] + tempClipb[0]) / 2;
			break;
		case 7:
			computeFrameBounds(framed_s, framesIndex - 1);
			focusY = (tempClipb[5] + tempClipb[3]) / 2;
			focusX = (tempClipb[2] + tempClipb[0]) / 2;
			break;
		case 8:
			focusX = play_x;
			focusY = play_y;
			break;
		case 9:
			// Always frame 0, whatever framesIndex is.
			computeFrameBounds(framein, 0);
			focusY = (tempClipb[5] + tempClipb[3]) / 2;
			focusX = (tempClipb[2] + tempClipb[0]) / 2;
			break;
		case 44:
			focusX = play_x;
			focusY = play_y;
			break;
		case 77:
			computeFrameBounds(framed, framesIndex - 1);
			focusY = (tempClipb[5] + tempClipb[3]) / 2;
			focusX = (tempClipb[2] + tempClipb[0]) / 2;
			break;
		case 101:
			focusX = play_x;
			focusY = play_y;
			break;
		case 102:
			focusX = play_x;
			focusY = play_y;
			break;
		default:
			focusX = play_x;
			focusY = play_y;
			break;
		}

		// scroll so the focus point stays near the middle, without leaving the map
		int worldWidth = mapWidth * tileWidth;
		int worldHeight = mapHeight * tileHeight;
		// The horizontal dead zone is the middle third. With a width of 176, scrolling starts once
		// the focus passes 117 or drops under 58.
		if (focusX + sx > (screenWidth << 1) / 3) {
			sx = ((screenWidth << 1) / 3) - focusX;
			// Stop at the right edge of the world.
			if (sx + worldWidth < screenWidth) {
				sx = screenWidth - worldWidth;
			}
		} else if (focusX + sx < screenWidth / 3) {
			sx = (screenWidth / 3) - focusX;
			// Stop at the left edge, so sx stays zero or negative.
			if (sx > 0) {
				sx = 0;
			}
		}
		// The vertical dead zone runs from a quarter to two thirds of the height.
		if (focusY + sy > (screenHeight << 1) / 3) {
			sy = ((screenHeight << 1) / 3) - focusY;
			if (sy + worldHeight < screenHeight) {
				sy = screenHeight - worldHeight;
			}
		} else if (focusY + sy < screenHeight / 4) {
			sy = (screenHeight / 4) - focusY;
			if (sy > 0) {
				sy = 0;
			}
		}

		drawBackground(g);
		// levelIndex counts from 1. Entries hold positions in 16-pixel units, and only those
		// within one screen of the view are drawn. Each is drawn bottom-anchored, since 108 is the
		// region height.
		for (int index = 0; index < swapBuf[levelIndex - 1].length; index++) {
			if ((swapBuf[levelIndex - 1][index][2] << 4) + sx > -screenWidth
					&& (swapBuf[levelIndex - 1][index][2] << 4) + sx < 2 * screenWidth
					&& (swapBuf[levelIndex - 1][index][3] << 4) - 108
							+ sy > -screenHeight
					&& (swapBuf[levelIndex - 1][index][3] << 4) - 108
							+ sy < 2 * screenHeight) {
				spriteRef[2].setRegion(143, 66, 99, 108);
				spriteRef[2].draw(g, (swapBuf[levelIndex - 1][index][2] << 4)
						+ sx, (swapBuf[levelIndex - 1][index][3] << 4)
						- 108 + sy);
			}
		}

		// This pass runs after the whole first pass, so its images cover every first-pass image.
		// The test uses the [2],[3] position, while the draw uses [0],[1].
		for (int index = 0; index < swapBuf[levelIndex - 1].length; index++) {
			if ((swapBuf[levelIndex - 1][index][2] << 4) + sx > -screenWidth
					&& (swapBuf[levelIndex - 1][index][2] << 4) + sx < 2 * screenWidth
					&& (swapBuf[levelIndex - 1][index][3] << 4) - 108
							+ sy > -screenHeight
					&& (swapBuf[levelIndex - 1][index][3] << 4) - 108
							+ sy < 2 * screenHeight) {
				spriteRef[2].setRegion(0, 21, 141, 153);
				spriteRef[2].draw(g, (swapBuf[levelIndex - 1][index][0] << 4)
						+ sx, (swapBuf[levelIndex - 1][index][1] << 4)
						- 153 + sy);
			}
		}

		// visible tile range, with a margin of one tile
		int firstCol = -sx / tileWidth;
		int firstRow = -sy / tileHeight;
		int lastCol = firstCol + screenTilesX + 2;
		int lastRow = firstRow + screenTilesY + 2;
		for (int col = firstCol; col < lastCol; col++) {
			for (int row = firstRow; row < lastRow; row++) {
				if (col >= 0 && col < mapWidth && row >= 0
						&& row < mapHeight) {
					// Values of 55 and up draw no tile. For example, value 13 with 5 columns and
					// 16-pixel tiles cuts the tileset at 48, 32.
					if (maps[col][row] < 55) {
						int srcX = maps[col][row] % tilesetColumns * tileWidth;
						int srcY = maps[col][row] / tilesetColumns * tileHeight;
						spriteRef[21].setRegion(srcX, srcY, tileWidth, tileHeight);
						spriteRef[21].draw(g, sx + (col * tileWidth),
								sy + (row * tileHeight));
					}
					// -1 marks an empty cell. Other cells are queued in spriteVector.
					if (objectMap[col][row] > -1) {
						spriteVector.addElement(new ShortPair(col, row));
					}
				}
			}
		}

	}

	private void drawEffects2(Graphics g) {
		// Each part row holds a frame, an x offset and a y offset relative to animina and animb. A
		// frame of -1 skips the part.
		if (dormitory[animationIndex][0][0] > -1) {
			spriteRef[4].setRegion(backshadows[dormitory[animationIndex][0][0]]);
			spriteRef[4].draw(
					g,
					animina
							+ (sx + dormitory[animationIndex][0][1]),
					animb
							+ (sy + dormitory[animationIndex][0][2]));
		}

		if (dormitory[animationIndex][1][0] > -1) {
			spriteRef[4].setRegion(backshadows[dormitory[animationIndex][1][0]]);
			spriteRef[4].draw(
					g,
					animina
							+ (sx + dormitory[animationIndex][1][1]),
					animb
							+ (sy + dormitory[animationIndex][1][2]));
		}
		if (dormitory[animationIndex][2][0] > -1) {
			spriteRef[4].setRegion(backshadows[dormitory[animationIndex][2][0]]);
			spriteRef[4].draw(
					g,
					animina
							+ (sx + dormitory[animationIndex][2][1]),
					animb
							+ (sy + dormitory[animationIndex][2][2]));
		}
		if (dormitory[animationIndex][3][0] > -1) {
			spriteRef[4].setRegion(backshadows[dormitory[animationIndex][3][0]]);
			spriteRef[4].draw(g, animina
							+ (sx + dormitory[animationIndex][3][1]),
					animb
							+ (sy + dormitory[animationIndex][3][2]));
		}

		// These overlays are drawn last, at the origin, so they cover the parts.
		if (animationIndex == 3 || animationIndex == 4) {
			spriteRef[4].setRegion(backshadows[10]);
			spriteRef[4].draw(g, animina + (sx + 0),
					animb + (sy + 0));
		}

		if (animationIndex == 2) {
			spriteRef[4].setRegion(backshadows[9]);
			spriteRef[4].draw(g, animina + (sx + 0),
					animb + (sy + 0));
		}
	}

	private void drawSpriteFrames(Graphics g, int sprite_index, int x, int y) {
		// Parts draw in the order 0, 6, 3, so later ones cover earlier ones, and -1 skips a part.
		// [7],[8] and [4],[5] are the offsets.
		if (spritePartTable[sprite_index][0] > -1) {
			spriteRef[7].setRegion(maps_t[spritePartTable[sprite_index][0]]);
			spriteRef[7].draw(g, x, y);
		}
		if (spritePartTable[sprite_index][6] > -1) {
			spriteRef[7].setRegion(maps_t[spritePartTable[sprite_index][6]]);
			spriteRef[7].draw(g, x + spritePartTable[sprite_index][7], y + spritePartTable[sprite_index][8]);
		}
		if (spritePartTable[sprite_index][3] > -1) {
			spriteRef[7].setRegion(maps_t[spritePartTable[sprite_index][3]]);
			spriteRef[7].draw(g, x + spritePartTable[sprite_index][4], y + spritePartTable[sprite_index][5]);
		}
	}

	private void drawComposite(Graphics g, int x, int y, int p, boolean flip) {
		spriteRef[20].setRegion(xyIndexes_t[treesa[p][0]]);
		if (flip) {
			spriteRef[20].setFlipped();
		}
		spriteRef[20].draw(g, x + treesa[p][1], y + treesa[p][2]);
		spriteRef[20].setRegion(xyIndexes_t[treesa[p][3]]);
		if (flip) {
			spriteRef[20].setFlipped();
			// When flipped, the second part's x offset is negated and shifted by the width
			// difference of the two regions, so it lines up with the flipped first part.
			spriteRef[20].draw(g, x - treesa[p][4]
					+ (xyIndexes_t[treesa[p][0]][2] - xyIndexes_t[treesa[p][3]][2]), y
					+ treesa[p][5]);
		} else {
			spriteRef[20].draw(g, x + treesa[p][4], y + treesa[p][5]);
		}
	}

	private static void resetClip(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	private void drawText(Graphics g, String s, int x, int y) {
		if (smallFont == null) {
			try {
				smallFont = Image.createImage(GameStrings.numImagePath);
			} catch (Exception _ex) {
			}
		}
		int ri = 0;
		int h = 0;
		int z = 0;
		// each character is cut out of the font strip by its code
		for (int i = 0; i < s.length(); i++) {
			// For a one-character string hashCode equals the char code, so ri is the code minus
			// 32. The strip starts at code 48, so '5' (53) gives ri 21 and shifts the strip left
			// by 5 cells.
			int number = s.substring(i, i + 1).hashCode();
			z = i * charWidth + x;
			h = y;
			ri = number - 32;
			// Clip to one character cell so only that glyph of the strip shows. The clip is reset
			// after the loop.
			g.setClip(z, h, charWidth, smallFont.getHeight());
			g.drawImage(smallFont, z - (ri - 16) * charWidth, h, 20);
		}
		resetClip(g);
	}

	private void drawLoadingScreen(Graphics g) {
		int c = 0;
		if (cursor_x == 1) {
			switch (loadPhase) {

			case 0:
				// free the sprites this sequence does not need
				if (lastFrame == 0) {
					for (int i = 0; i < MAX_SPRITES; i++) {
						boolean needed = false;
						for (int n = 0; n < player[hintIndex].length; n++) {
							if (player[hintIndex][n] != i) {
								continue;
							}
							needed = true;
							break;
						}

						if (!needed) {
							spriteRef[i] = null;
						}
					}

				}
				// falls through

			case 1:
				int j = player[hintIndex][lastFrame];
				if (spriteRef[j] == null) {
					spriteRef[j] = new SpriteImage(TextLookup.getText(j));
				}
				lastFrame++;
				// For example, 3 of 12 sprites loaded gives 25. The value reaches 100 only once
				// every listed sprite is loaded.
				c = (lastFrame * 100) / player[hintIndex].length;
				break;

			default:
				c = 0;
				break;
			}
			if (mapLoadPending == 1) {
				loadMap(levelIndex);
				switch (session) {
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
		switch (screenType) {
		default:
			break;

		case 0:
			g.setColor(0);
			clearScreen(g);
			String nstr = GameStrings.lodingText;
			// One dot is added per 10 percent, so 57 gives five dots.
			for (int dotcount = 0; dotcount < c / 10; dotcount++) {
				nstr = new StringBuffer(String.valueOf(nstr)).append(GameStrings.dotTextB).toString();
			}
			g.setColor(0xFFFFFF);
			g
					.drawString(nstr, screenWidth - 100, screenHeight - 4,
							36);

			break;

		case 1:
			resetClip(g);
			try {
				if (screenBackground2 == null) {
					screenBackground2 = Image.createImage(TextLookup
							.getText(16));
				}
				if (healthIndicator == null) {
					healthIndicator = Image
							.createImage(TextLookup.getText(17));
				}

			} catch (Exception _ex) {
				System.out.println(GameStrings.loadImgErrorText);
			}
			g.drawImage(screenBackground2, 0, 0, 20);
			// The bar width follows progress: a width of 240 at 50 percent shows 120 pixels.
			g.setClip(0, 268, (screenWidth * c) / 100, 39);
			g.drawImage(healthIndicator, 0, 268, 20);
			break;
		}
		// The first call after startSequence only draws, with c at 0. Loading starts on the next
		// call, one sprite per call.
		cursor_x = 1;
		if (c == 100) {
			// Restore the state and direction that startSequence saved.
			screen_state = screenState;
			cursor_x = cursorX;

			if (session == 4 && screen_state == 1) {
				spawnEffect(10, 0, 0, 0, 0, 0, GameStrings.blankTextV);
			}
		}
	}

	private void startSequence(int hint, int next, int dir, int screen_type, int type) {
		hintIndex = (byte) hint;
		screenState = (byte) next;
		cursorX = (byte) dir;
		loadPhase = 0;
		screenType = (byte) type;
		// 88 holds the loading screen. The target state and direction wait in screenState and
		// cursorX until c reaches 100.
		screen_state = 88;
		cursor_x = 0;
		lastFrame = 0;
	}
}
