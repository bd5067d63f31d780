// Stand-in for Fabric API's key binding helper (fabric-api), which Maven Central does not serve: it
// adds the binding to those the game's key presses reach.
package net.fabricmc.fabric.api.client.keybinding.v1;

import net.minecraft.class_304;

public final class KeyBindingHelper {
	private KeyBindingHelper() {
	}

	public static class_304 registerKeyBinding(class_304 binding) {
		class_304.REGISTERED.add(binding);
		return binding;
	}
}
