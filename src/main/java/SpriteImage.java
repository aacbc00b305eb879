/*
 * Wraps one image and a source rectangle within it. draw paints that rectangle at a screen
 * position by clipping to the destination and offsetting the whole image, optionally mirrored
 * through the Nokia DirectGraphics extension. Images load either as plain image files or as a
 * length-prefixed byte block whose first ten bytes are adjusted before decoding. setRegion clears
 * the mirror flag, so callers must set the region first and then call setFlipped before draw.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Draws a region of an image, optionally mirrored horizontally.
public final class SpriteImage {
	/**
	 * When false, mirrored draws are skipped entirely rather than drawn unmirrored.
	 */
	public static boolean useDirectDraw = true;
	/**
	 * When true, GameScreen keeps the canvas's normal mode instead of asking for the full screen.
	 */
	public static boolean noFullScreen = false;
	private int regionX;
	private int regionY;
	private int regionWidth;
	private int regionHeight;
	public Image image;
	private boolean flipped;

	public final void setRegion(int x, int y, int w, int h) {
		regionX = x;
		regionY = y;
		regionWidth = w;
		regionHeight = h;
		flipped = false;
	}

	public final void setRegion(int[] rect) {
		regionX = rect[0];
		regionY = rect[1];
		regionWidth = rect[2];
		regionHeight = rect[3];
		flipped = false;
	}

	public SpriteImage(String path) {
		try {
			if (path.endsWith(GameStrings.imageSuffix)) {
				image = Image.createImage(path);
			} else if (path.endsWith(GameStrings.zdSuffix)) {
				loadCompressed(path);
			}

			// If neither suffix matches or loading fails, image stays null and the exception is
			// swallowed; draw then prints a message and returns.
			regionWidth = image.getWidth();
			regionHeight = image.getHeight();
			regionX = 0;
			regionY = 0;
		} catch (Exception e) {
		}
	}

	public final void draw(Graphics g, int px, int py) {
		if (image == null) {
			System.out.println(GameStrings.imageNullMessage);
			return;
		}
		if (px > GameScreen.screenWidth) {
			return;
		}
		if (py > GameScreen.screenHeight) {
			return;
		}
		// Skipped only when the sprite is off both the left and the top at once; a sprite off just
		// one side still passes and can get a non-positive clip size.
		if (px + regionWidth < 0 && py + regionHeight < 0) {
			return;
		}

		int clipX = 0;
		int clipY = 0;
		int clipW = 0;
		int clipH = 0;

		// The clip is the destination rectangle cut to the screen. With px -10 and region width
		// 30, it starts at 0 and is 20 wide.
		if (px < 0) {
			clipX = 0;
			clipW = px + regionWidth;
		} else {
			clipX = px;
			clipW = regionWidth;
		}

		if (clipX + clipW > GameScreen.screenWidth) {
			clipW = GameScreen.screenWidth - clipX;
		}

		if (py < 0) {
			clipY = 0;
			clipH = py + regionHeight;
		} else {
			clipY = py;
			clipH = regionHeight;
		}

		if (clipY + clipH > GameScreen.screenHeight) {
			clipH = GameScreen.screenHeight - clipY;
		}

		g.setClip(clipX, clipY, clipW, clipH);
		if (flipped) {
			if (useDirectDraw) {
				DirectGraphics dg = DirectUtils.getDirectGraphics(g);
				// A mirrored image puts the region's right margin on the left, so the draw shifts
				// by imageWidth - regionX - regionWidth. A 100-wide image with region x 20 and
				// width 30 is drawn 50 pixels left of px.
				px -= image.getWidth() - regionX - regionWidth;
				py -= regionY;
				// Draw flipped
				dg.drawImage(image, px, py, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
			}
		} else {
			// Shifting by the region origin puts that region's corner at px,py, while the clip
			// hides the rest of the image.
			px -= regionX;
			py -= regionY;
			g.drawImage(image, px, py, Graphics.TOP | Graphics.LEFT);
		}
	}

	public final int getWidth() {
		return image.getWidth();
	}

	public final int getHeight() {
		return image.getHeight();
	}

	public final void setFlipped() {
		flipped = true;
	}

	// Reads a length-prefixed image whose first ten bytes are stored shifted up by one.
	private void loadCompressed(String path) {
		DataInputStream dis = null;
		try {
			dis = new DataInputStream(getClass().getResourceAsStream(path));
			// The block is an int byte length followed by that many bytes. readFully fails on a
			// short stream; the failure is reported by a printed message and leaves image null.
			int size = dis.readInt();
			byte[] buf = new byte[size];
			dis.readFully(buf, 0, size);
			int i = 0;
			while (i < buf.length && i < 10) {
				buf[i]--;
				i++;
			}
			image = Image.createImage(buf, 0, buf.length);
		} catch (Exception e) {
			System.out.println(GameStrings.zdReadErrorMessage);
		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
