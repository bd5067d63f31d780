// Stand-in for the game's draw context (net.minecraft.class_332), which cannot be had here: it
// fills rectangles in their ARGB colours on an image, draws strings in a small font, and keeps
// each string drawn as "X,Y text".
package net.minecraft;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

public class class_332 {
	private final Graphics2D graphics;
	private final List<String> strings = new ArrayList<>();

	public class_332(BufferedImage image) {
		graphics = image.createGraphics();
		graphics.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 9));
	}

	public List<String> strings() {
		return strings;
	}

	public void method_25294(int x1, int y1, int x2, int y2, int color) {
		graphics.setColor(new Color(color, true));
		graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
	}

	/**
	 * Unlike the game's draw context, the shadow flag is ignored; no shadow is drawn.
	 */
	public void method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
		strings.add(x + "," + y + " " + text);
		graphics.setColor(new Color(color, true));
		graphics.drawString(text, x, y + 8);
	}
}
