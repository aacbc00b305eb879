/*
 * Full-screen menu that draws a title bar, a greeting line, a logo and a list of labelled
 * commands; keys move a highlight and dispatch the chosen command to the owner. The title bar and
 * the plain list are rendered once into off-screen images and rebuilt only when the canvas width
 * changes. Each paint then redraws just the selected row over the cached list in highlight
 * colours. scrollY shifts everything below the title bar and stays at zero or below, while
 * fitsOnScreen decides whether a key moves the selection or scrolls instead.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuCanvas extends Canvas {
	private final LabeledCommand[] items;
	private final Image logo;
	private final Font font;
	private final Font smallFont;
	private final int itemHeight;
	private final int baseX;
	private final int textColor;
	private final int highlightColor;
	private final int iconTextColor;
	private final int borderColor;
	private int selected;
	private int scrollY;
	private Image icon;
	private int iconSize;
	private Image titleBar;
	private Image listImage;
	private final int rowHeight;
	private final Licensor owner;

	/**
	 * Returns null when the image can't be created, so callers must handle a missing logo or icon.
	 */
	private static Image loadImage(String key) {
		try {
			return Image.createImage(key);
		} catch (Exception e) {
			return null;
		}
	}

	public MenuCanvas(Licensor licensor, LabeledCommand[] items) {
		smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		setTitle("Game Menu");
		setFullScreenMode(true);
		owner = licensor;
		this.items = items;
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
		itemHeight = font.getHeight();
		baseX = 0;
		textColor = 0x499BD5;
		highlightColor = 0x499BD5;
		iconTextColor = 0x0E283A;
		borderColor = 0x323232;

		String iconPath = "/hovr/icon.png";
		logo = loadImage("/hovr/hovr.png");
		icon = loadImage(iconPath);
		if (icon != null) {
			iconSize = icon.getHeight();
		}
		// A row fits the taller of text and icon, plus two pixels above and below; a 20-pixel font
		// and a 16-pixel icon give 24. iconSize stays 0 if the icon failed to load.
		rowHeight = (itemHeight > iconSize ? itemHeight : iconSize) + 2 + 2;
	}

	private void drawIcon(Graphics g, int frameIndex, int x, int y) {
		if (icon == null) {
			return;
		}
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		g.setClip(x, y, iconSize, iconSize);
		// The icon image is a horizontal strip of square frames, and shifting it left by
		// frameIndex*iconSize under a one-frame clip shows that frame. For example, frame 2 of a
		// 16-pixel strip is drawn from x-32.
		g.drawImage(icon, x - frameIndex * iconSize, y, Graphics.TOP | Graphics.LEFT);
		// Restoring the caller's clip matters because paint relies on its own clip below the title
		// bar.
		g.setClip(clipX, clipY, clipW, clipH);
	}

	private Image buildListImage() {
		int width = getWidth();
		if (listImage == null || listImage.getWidth() != width) {
			// The cache holds one row per item at rowHeight, drawn on black with textColor labels.
			// Only a width change triggers a rebuild.
			listImage = Image.createImage(width, items.length * rowHeight);
			Graphics g = listImage.getGraphics();
			g.setFont(font);
			for (int i = 0; i < items.length; i++) {
				drawItem(items[i], g, width, i, 0, 0, 0, textColor);
			}
		}
		return listImage;
	}

	private void drawItem(LabeledCommand item, Graphics g, int width, int index, int yOffset, int bg, int border,
			int fg) {
		int rowY = yOffset + rowHeight * index;
		g.setColor(bg);
		g.fillRect(0, rowY, width, rowHeight);
		g.setColor(border);
		g.drawRect(0, rowY, width, rowHeight);

		String id = item.getId();
		// Unknown ids fall back to icon frame 3; the title bar uses frame 0.
		int frameIndex = 3;
		if ("cmd:start".equals(id)) {
			frameIndex = 1;
		} else if ("cmd:login".equals(id)) {
			frameIndex = 2;
		} else if ("cmd:exit".equals(id)) {
			frameIndex = 6;
		} else if ("cmd:help".equals(id)) {
			frameIndex = 4;
		} else if ("cmd:community".equals(id)) {
			frameIndex = 5;
		}

		drawIcon(g, frameIndex, baseX + 5, rowY + (rowHeight - iconSize) / 2);
		g.setColor(fg);
		g.drawString(item.getLabel(), baseX + 5 + iconSize + 5, rowY + (rowHeight - font.getHeight()) / 2,
				Graphics.TOP | Graphics.LEFT);
	}

	private Image buildTitleImage() {
		if (getTitle() == null) {
			return null;
		}
		int width = getWidth();
		if (titleBar == null || titleBar.getWidth() != width) {
			// The bar is as tall as the larger of icon and font height, plus three pixels above
			// and below.
			int barHeight = (iconSize > font.getHeight() ? iconSize : font.getHeight()) + 3 + 3;
			titleBar = Image.createImage(width, barHeight);
			Graphics g = titleBar.getGraphics();
			g.setColor(0x282828);
			g.fillRect(0, 0, width, barHeight);
			g.setColor(0x3B3B3B);
			g.drawLine(0, barHeight - 1, width, barHeight - 1);
			drawIcon(g, 0, 4, 3);
			g.setFont(font);
			g.setColor(0xFF9905);
			g.drawString(getTitle(), 4 + iconSize + 4, (barHeight - font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
		}
		return titleBar;
	}

	protected final void paint(Graphics g) {
		int width = getWidth();
		int height = getHeight();
		Image img = null;
		int yOffset = 0;
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		img = buildTitleImage();
		if (img != null) {
			g.drawImage(img, 0, 0, Graphics.TOP | Graphics.LEFT);
			yOffset = img.getHeight();
			// Clipping below the title bar keeps scrolled content from drawing over it.
			g.setClip(0, img.getHeight(), width, getHeight() - img.getHeight());
		}
		g.translate(0, scrollY);

		// The greeting uses the first field only when the cached record has exactly three fields;
		// otherwise it shows the unregistered text.
		String[] recordFields = AdCacheStore.readCacheTocFields();
		String displayName = null;
		if (recordFields != null && recordFields.length == 3) {
			displayName = recordFields[0];
		}

		g.setColor(textColor);
		g.setFont(smallFont);
		String info = "Unregistered";
		if (displayName != null) {
			info = "Welcome " + displayName;
		}

		g.drawString(info, width - smallFont.stringWidth(info) - 5, yOffset, Graphics.TOP | Graphics.LEFT);
		yOffset += smallFont.getHeight();

		img = logo;
		if (img != null) {
			g.drawImage(img, (width - img.getWidth()) / 2, yOffset, Graphics.TOP | Graphics.LEFT);
			yOffset += img.getHeight();
		}

		img = buildListImage();
		if (img != null) {
			g.drawImage(img, baseX, yOffset, Graphics.TOP | Graphics.LEFT);
			g.setFont(font);
			// Redraws only the selected row over the cached list, at the same offset, with
			// highlight colours.
			drawItem(items[selected], g, width, selected, yOffset, iconTextColor, borderColor, highlightColor);
			yOffset += img.getHeight();
		}
	}

	protected final void keyPressed(int keyCode) {
		switch (getGameAction(keyCode)) {
		case UP:
		case LEFT:
			moveUp();
			return;

		case RIGHT:
		case DOWN:
			moveDown();
			return;

		case FIRE:
			activate();
			return;

		default:
			switch (keyCode) {
			case KEY_NUM2:
				moveUp();
				return;

			case KEY_NUM8:
				moveDown();
				return;

			case KEY_NUM5:
				activate();
				return;
			}
			return;
		}
	}

	private final void activate() {
		LabeledCommand cmd = items[selected];
		if (items != null) {
			owner.dispatch(cmd);
		}
	}

	private final void moveDown() {
		if (selected + 1 < items.length) {
			// When the next row would not fit, the list scrolls up one row and the selection stays
			// put, so a later press can then move it.
			if (fitsOnScreen(selected + 1)) {
				selected++;
			} else {
				scrollY -= rowHeight;
			}
			repaint();
		}
	}

	private final void moveUp() {
		if (selected - 1 >= 0) {
			if (fitsOnScreen(selected - 1)) {
				selected--;
			} else {
				scrollY += rowHeight;
				if (scrollY > 0) {
					scrollY = 0;
				}
			}
		} else {
			// At the first item, Up still scrolls back toward the top, clamped so scrollY never
			// goes above zero.
			scrollY += rowHeight;
			if (scrollY > 0) {
				scrollY = 0;
			}
		}
		repaint();
	}

	/**
	 * Computes the row's top on screen from the scroll offset and the greeting, title bar and logo
	 * heights. A row fits only if it starts at least one rowHeight down and leaves two rows of
	 * room below it. With scrollY 0, a 12-pixel greeting, a 30-pixel title, a 50-pixel logo and
	 * 24-pixel rows, index 3 starts at 164 and fits when the screen is at least 212 tall.
	 */
	private boolean fitsOnScreen(int index) {
		int used = scrollY;
		used += smallFont.getHeight();
		Image img = buildTitleImage();
		if (img != null) {
			used += img.getHeight();
		}
		if (logo != null) {
			used += logo.getHeight();
		}
		used += index * rowHeight;
		if (used < rowHeight) {
			return false;
		}
		if (used + (rowHeight << 1) > getHeight()) {
			return false;
		}
		return true;
	}

	protected final void showNotify() {
		// Reasserts full-screen mode each time the canvas is shown.
		setFullScreenMode(true);
	}
}
