package com.midaro.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.maxhenkel.voicechat.ClientVoicechat;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_11909;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts Midaro once as the host does (client entrypoint, voice chat plugin), and gives each test
 * default settings, no screen, no playback and an empty music folder of its own.
 */
abstract class MidaroTest {
	static final class_310 CLIENT = class_310.method_1551();
	static final ClientVoicechat VOICECHAT = new ClientVoicechat();
	/**
	 * This is the same relative path that MidaroConfig uses, so tests write into the working
	 * directory's config folder.
	 */
	static final Path CONFIG = Path.of("config", "midaro.json");
	/** Where the Library and Queue rows start on the 854x480 screen. */
	static final int LIBRARY_ROWS = 174;
	/**
	 * This is where the Queue rows start on the 854x480 screen.
	 */
	static final int QUEUE_ROWS = 156;

	@TempDir
	Path music;

	@BeforeAll
	static void start() {
		// The client, its bindings and its listeners are static and outlive one test class, so
		// Midaro is started only once per JVM.
		if (class_304.REGISTERED.isEmpty()) {
			new MidaroClient().onInitializeClient();
			VOICECHAT.register(new MidaroVoicechatPlugin());
		}
	}

	@BeforeEach
	void reset() throws IOException {
		// The open screen is closed and playback is stopped before the settings are reset.
		CLIENT.method_1507(null);
		MusicPlayer.stop();
		Files.deleteIfExists(CONFIG);
		MidaroConfig.load();
		// This points at the test's own temporary folder and is not saved.
		MidaroConfig.get().musicFolder = music.toString();
	}

	/** Presses F12 and runs one client tick. */
	static class_437 pressF12() {
		class_304.press(301);
		ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(CLIENT);
		return CLIENT.screen();
	}

	/** The strings one frame draws, with the mouse off the panel. */
	static List<String> drawn(class_437 screen) {
		class_332 graphics = new class_332(new BufferedImage(class_310.WIDTH, class_310.HEIGHT, BufferedImage.TYPE_INT_ARGB));
		screen.method_25394(graphics, -1, -1, 0.0F);
		return graphics.strings().stream().map(string -> string.substring(string.indexOf(' ') + 1)).toList();
	}

	/** Clicks the nth button labelled so, counting from 0 in the order the screen added them. */
	static void press(class_437 screen, String label, int nth) {
		class_4185 button = screen.widgets().stream()
				.filter(widget -> widget instanceof class_4185 b && b.message().string().equals(label))
				.map(class_4185.class::cast).toList().get(nth);
		// The extra 1 puts the click just inside the button's corner.
		screen.method_25402(new class_11909(button.x + 1, button.y + 1), false);
	}

	static void press(class_437 screen, String label) {
		press(screen, label, 0);
	}

	static void clickRow(class_437 screen, int rowsTop, int row, boolean doubled) {
		// Rows are 22 pixels apart. Adding 5 and using x = 400 puts the click inside the row.
		screen.method_25402(new class_11909(400, rowsTop + 22 * row + 5), doubled);
	}

	/** Writes a WAV of the given number of frames, every sample at one level. */
	static Path wav(Path file, float rate, int channels, int frames, int level) throws IOException {
		// The samples are 16-bit signed little-endian, 2 bytes per sample per channel.
		ByteBuffer bytes = ByteBuffer.allocate(frames * channels * 2).order(ByteOrder.LITTLE_ENDIAN);
		while (bytes.hasRemaining()) {
			bytes.putShort((short) level);
		}
		AudioFormat format = new AudioFormat(rate, 16, channels, true, false);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(bytes.array()), format, frames), AudioFileFormat.Type.WAVE, file.toFile());
		return file;
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The wait gives up after 200 × 25 ms = 5 s.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
		}
		assertTrue(condition.getAsBoolean(), "timed out");
	}
}
