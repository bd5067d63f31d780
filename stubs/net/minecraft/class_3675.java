// Stand-in for the game's input utilities (net.minecraft.class_3675), which cannot be had here:
// only the key type that a key binding names.
package net.minecraft;

public final class class_3675 {
	private class_3675() {
	}

	public enum class_307 {
		/** A keyboard key, named by its key code. */
		field_1668
	}
}
