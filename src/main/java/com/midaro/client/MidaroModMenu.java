package com.midaro.client;

import com.midaro.client.gui.MidaroScreen;
import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public class MidaroModMenu implements ModMenuApi {
	@Override
	public ConfigScreenFactory<MidaroScreen> getModConfigScreenFactory() {
		// The constructor reference is the factory, so every request builds a fresh screen. The
		// parent screen is passed in, so closing returns to Mod Menu.
		return MidaroScreen::new;
	}
}
