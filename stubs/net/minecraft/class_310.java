// Stand-in for the game's client (net.minecraft.class_310), which cannot be had here: the one
// instance, and the screen open in its 854x480 window.
package net.minecraft;

public class class_310 {
	public static final int WIDTH = 854;
	public static final int HEIGHT = 480;
	private static final class_310 INSTANCE = new class_310();

	private final class_327 textRenderer = new class_327();
	private class_437 screen;

	public static class_310 method_1551() {
		return INSTANCE;
	}

	/** Removes the open screen and opens the given one at the window size; null means none. */
	public void method_1507(class_437 screen) {
		if (this.screen != null) {
			this.screen.method_25432();
		}
		this.screen = screen;
		if (screen != null) {
			screen.init(this, textRenderer, WIDTH, HEIGHT);
		}
	}

	public class_437 screen() {
		return screen;
	}
}
