// Stand-in for Mod Menu's entrypoint type (modmenu), which Maven Central does not serve.
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
	ConfigScreenFactory<?> getModConfigScreenFactory();
}
