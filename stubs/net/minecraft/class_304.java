// Stand-in for the game's key binding (net.minecraft.class_304), which cannot be had here. The
// bindings registered are kept in REGISTERED, and a key press counts once on each that has its code.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_304 {
	public static final List<class_304> REGISTERED = new ArrayList<>();

	private final String translationKey;
	private final int code;
	private final class_11900 category;
	private int timesPressed;

	/**
	 * This stub ignores the input type argument.
	 */
	public class_304(String translationKey, class_3675.class_307 type, int code, class_11900 category) {
		this.translationKey = translationKey;
		this.code = code;
		this.category = category;
	}

	public static void press(int code) {
		for (class_304 binding : REGISTERED) {
			if (binding.code == code) {
				binding.timesPressed++;
			}
		}
	}

	/** Takes one press, if there is one left. */
	public boolean method_1436() {
		if (timesPressed == 0) {
			return false;
		}
		timesPressed--;
		return true;
	}

	public String translationKey() {
		return translationKey;
	}

	public int code() {
		return code;
	}

	public class_11900 category() {
		return category;
	}

	public record class_11900(class_2960 id) {
		public static class_11900 method_74698(class_2960 id) {
			return new class_11900(id);
		}

		public String translationKey() {
			return "key.category." + id.namespace() + "." + id.path();
		}
	}
}
