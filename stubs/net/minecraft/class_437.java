// Stand-in for the game's screen (net.minecraft.class_437), which cannot be had here: a title, the
// client and size it is opened with, and its widgets, drawn and clicked in the order added.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 {
	private final class_2561 title;
	private final List<class_339> widgets = new ArrayList<>();
	protected class_310 field_22787;
	protected int field_22789;
	protected int field_22790;
	protected class_327 field_22793;

	protected class_437(class_2561 title) {
		this.title = title;
	}

	public class_2561 title() {
		return title;
	}

	public List<class_339> widgets() {
		return widgets;
	}

	public final void init(class_310 client, class_327 textRenderer, int width, int height) {
		field_22787 = client;
		field_22793 = textRenderer;
		field_22789 = width;
		field_22790 = height;
		method_41843();
	}

	protected void method_25426() {
	}

	protected <T extends class_339> T method_37063(T widget) {
		widgets.add(widget);
		return widget;
	}

	protected void method_37067() {
		widgets.clear();
	}

	protected void method_41843() {
		method_37067();
		method_25426();
	}

	public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
		for (class_339 widget : widgets) {
			widget.render(graphics);
		}
	}

	/** Hands the click to the first widget under it; a widget may rebuild the screen. */
	public boolean method_25402(class_11909 click, boolean doubled) {
		for (class_339 widget : List.copyOf(widgets)) {
			if (widget.isMouseOver(click.comp_4798(), click.comp_4799())) {
				widget.onClick();
				return true;
			}
		}
		return false;
	}

	public void method_25419() {
		field_22787.method_1507(null);
	}

	public void method_25432() {
	}
}
