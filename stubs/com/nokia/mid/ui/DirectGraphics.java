// Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), written on MIDP 2.0 for the emulator.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Extra drawing on top of a Graphics: images drawn mirrored.
 */
public interface DirectGraphics {
	/** Mirrors the image left to right. */
	int FLIP_HORIZONTAL = 1;

	void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
