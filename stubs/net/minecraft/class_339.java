// Stand-in for the game's widget base (net.minecraft.class_339), which cannot be had here: a
// rectangle that draws itself and takes a click.
package net.minecraft;

public abstract class class_339 {
	public final int x;
	public final int y;
	public final int width;
	public final int height;

	protected class_339(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * The game's widget also checks active and visible.
	 */
	public boolean isMouseOver(double mouseX, double mouseY) {
		return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
	}

	public abstract void render(class_332 graphics);

	public void onClick() {
	}
}
