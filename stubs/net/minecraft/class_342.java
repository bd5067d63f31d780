// Stand-in for the game's text box (net.minecraft.class_342), which cannot be had here: its text, a
// placeholder drawn while it is empty, and a listener told of each new text. A new box can take over
// the text of an old one.
package net.minecraft;

import java.util.function.Consumer;

public class class_342 extends class_339 {
	private String text = "";
	private class_2561 placeholder;
	private Consumer<String> changedListener;

	public class_342(class_327 textRenderer, int x, int y, int width, int height, class_342 copyFrom, class_2561 message) {
		super(x, y, width, height);
		if (copyFrom != null) {
			text = copyFrom.text;
		}
	}

	public void method_47404(class_2561 placeholder) {
		this.placeholder = placeholder;
	}

	public void method_1863(Consumer<String> changedListener) {
		this.changedListener = changedListener;
	}

	public String method_1882() {
		return text;
	}

	/** Sets the text as typing does, and tells the listener. */
	public void setText(String text) {
		// Unlike the game's text box, no length limit truncates the text.
		this.text = text;
		if (changedListener != null) {
			changedListener.accept(text);
		}
	}

	@Override
	public void render(class_332 graphics) {
		graphics.method_25294(x, y, x + width, y + height, 0xFF000000);
		boolean empty = text.isEmpty() && placeholder != null;
		graphics.method_51433(null, empty ? placeholder.string() : text, x + 4, y + (height - 8) / 2, empty ? 0xFF808080 : 0xFFE0E0E0, false);
	}
}
