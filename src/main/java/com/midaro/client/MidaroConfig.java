package com.midaro.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;

public class MidaroConfig {
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	/**
	 * Relative to the game directory, which is the working directory.
	 */
	private static final Path FILE = Path.of("config", "midaro.json");

	/**
	 * This stays null until load() has run.
	 */
	private static MidaroConfig config;

	// Each default lies inside the range that MidaroScreen clamps the setting to.
	public int volume = 80;
	public int softness = 25;
	public int voiceMusicVolume = 60;
	public int panelOpacity = 80;
	public int theme = 0;
	public boolean broadcastToVoiceChat = false;
	/**
	 * The path is resolved against the working directory, so the folder is stored as an absolute
	 * path.
	 */
	public String musicFolder = Path.of("midaro-music").toAbsolutePath().toString();

	public static MidaroConfig get() {
		return config;
	}

	public static void load() {
		// Gson builds the object through the no-argument constructor, so a field the file leaves
		// out keeps its default. Calling load() again drops changes that were not saved.
		config = new MidaroConfig();
		// A missing, empty or unreadable file keeps the defaults.
		try (Reader reader = Files.newBufferedReader(FILE)) {
			MidaroConfig loaded = GSON.fromJson(reader, MidaroConfig.class);
			// Gson gives null for an empty file.
			if (loaded != null) {
				config = loaded;
			}
		} catch (IOException | JsonParseException ignored) {
		}
	}

	public static void save() {
		try {
			Files.createDirectories(FILE.getParent());
			Files.writeString(FILE, GSON.toJson(config));
		} catch (IOException exception) {
			System.err.println("Midaro could not save its settings: " + exception);
		}
	}
}
