/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui.DirectGraphics), which no
 * registry serves: fills triangles through the MIDP 2.0 Graphics. The screen has no
 * alpha channel here, so the colour's alpha byte is left out.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public final class DirectGraphics {
	private final Graphics graphics;

	DirectGraphics(Graphics graphics) {
		this.graphics = graphics;
	}

	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor) {
		int color = graphics.getColor();
		graphics.setColor(argbColor & 0xFFFFFF);
		graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
		graphics.setColor(color);
	}
}
