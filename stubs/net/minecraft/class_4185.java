// Stand-in for the game's button (net.minecraft.class_4185), which cannot be had here: a label, a
// press action, and the builder that places it.
package net.minecraft;

public class class_4185 extends class_339 {
	private final class_2561 message;
	private final PressAction onPress;

	private class_4185(class_2561 message, PressAction onPress, int x, int y, int width, int height) {
		super(x, y, width, height);
		this.message = message;
		this.onPress = onPress;
	}

	public static Builder method_46430(class_2561 message, PressAction onPress) {
		return new Builder(message, onPress);
	}

	public class_2561 message() {
		return message;
	}

	@Override
	public void render(class_332 graphics) {
		graphics.method_25294(x, y, x + width, y + height, 0xFF3C4350);
		graphics.method_51433(null, message.string(), x + 5, y + (height - 8) / 2, 0xFFFFFFFF, false);
	}

	@Override
	public void onClick() {
		onPress.onPress(this);
	}

	public interface PressAction {
		void onPress(class_4185 button);
	}

	public static final class Builder {
		private final class_2561 message;
		private final PressAction onPress;
		private int x;
		private int y;
		/**
		 * The game's builder defaults to 150 by 20; here an unset size is zero.
		 */
		private int width;
		private int height;

		private Builder(class_2561 message, PressAction onPress) {
			this.message = message;
			this.onPress = onPress;
		}

		public Builder method_46434(int x, int y, int width, int height) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
			return this;
		}

		/** The host never hovers a button, so its tooltip is not kept. */
		public Builder method_46436(class_7919 tooltip) {
			return this;
		}

		public class_4185 method_46431() {
			return new class_4185(message, onPress, x, y, width, height);
		}
	}
}
