// Stand-in for Fabric Loader's client entrypoint type (fabric-loader), which Maven Central does not
// serve.
package net.fabricmc.api;

public interface ClientModInitializer {
	void onInitializeClient();
}
