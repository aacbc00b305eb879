// Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), written on MIDP 2.0 for the emulator.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * A canvas that takes the whole screen, with no title or soft-key labels drawn by the phone.
 */
public abstract class FullCanvas extends Canvas {
	/**
	 * Unlike Nokia's FullCanvas, addCommand here does not throw.
	 */
	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
