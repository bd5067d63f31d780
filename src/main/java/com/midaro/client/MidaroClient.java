package com.midaro.client;

import com.midaro.client.gui.MidaroScreen;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

public class MidaroClient implements ClientModInitializer {
	public static final String MOD_ID = "midaro";

	private static class_304 openMenuKey;

	@Override
	public void onInitializeClient() {
		// Settings are loaded before the key binding and tick handler are registered, so neither
		// runs before the config exists.
		MidaroConfig.load();

		openMenuKey = KeyBindingHelper.registerKeyBinding(new class_304(
				"key.midaro.open_menu",
				class_3675.class_307.field_1668,
				GLFW.GLFW_KEY_F12,
				class_304.class_11900.method_74698(class_2960.method_60655(MOD_ID, "main"))
		));

		// Runs at the end of every client tick. Each pass of the loop builds a new
		// MidaroScreen; a screen is never reused.
		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			while (openMenuKey.method_1436()) {
				class_310.method_1551().method_1507(new MidaroScreen());
			}
		});
	}
}
