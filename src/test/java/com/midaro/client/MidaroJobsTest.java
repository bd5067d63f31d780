/*
 * Drives the mod end to end the way the host does: pressing F12 with one tick, clicking buttons by
 * label and rows by position, and reading the strings one frame draws. It then checks screens,
 * MusicPlayer state, saved settings and voice frames. MidaroTest's reset gives each test default
 * settings, no screen and an empty temporary music folder, which the tests fill with generated
 * WAVs or empty files. Where playback state must change, waitFor polls for up to about five
 * seconds (200 tries of 25 ms).
 */
package com.midaro.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.midaro.client.gui.MidaroScreen;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;

import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_342;
import net.minecraft.class_437;

import org.junit.jupiter.api.Test;

/** One test for each job in PLAN.md, through Midaro's own code as the host joins it. */
class MidaroJobsTest extends MidaroTest {
	/**
	 * The file written before onInitializeClient must be read by it. getLast takes the newest
	 * binding, because start may already have registered one. The screen stays null until pressF12
	 * runs the tick.
	 */
	@Test
	void startLoadsSettingsAndF12OpensTheScreenAtTheEndOfTheTick() throws Exception {
		Files.createDirectories(CONFIG.getParent());
		Files.writeString(CONFIG, "{\"volume\": 40}");
		new MidaroClient().onInitializeClient();
		assertEquals(40, MidaroConfig.get().volume);

		class_304 binding = class_304.REGISTERED.getLast();
		assertEquals("key.midaro.open_menu", binding.translationKey());
		assertEquals("key.category.midaro.main", binding.category().translationKey());
		assertEquals(301, binding.code());
		assertNull(CLIENT.screen());
		assertInstanceOf(MidaroScreen.class, pressF12());
	}

	@Test
	void modMenuOpensTheScreenOverItsOwnAndCloseReturnsThere() {
		class_437 mods = new class_437(class_2561.method_43470("Mods")) {
		};
		CLIENT.method_1507(mods);
		CLIENT.method_1507(new MidaroModMenu().getModConfigScreenFactory().create(mods));
		assertInstanceOf(MidaroScreen.class, CLIENT.screen());

		press(CLIENT.screen(), "Close");
		assertSame(mods, CLIENT.screen());
	}

	/**
	 * The test expects both a real WAV and an empty MP3 to be listed. The query "ALP" must hide
	 * beta whatever the case. After Reload, the new file shows with the query still applied, and
	 * the query text survives a switch of pages.
	 */
	@Test
	void libraryListsSearchesAndReloads() throws Exception {
		wav(music.resolve("Alpha.wav"), 8000, 1, 80, 0);
		Files.writeString(music.resolve("beta.mp3"), "");
		class_437 screen = pressF12();
		List<String> rows = drawn(screen);
		assertTrue(rows.containsAll(List.of("Alpha", "WAV", "beta", "MP3")), rows.toString());

		((class_342) screen.widgets().stream().filter(class_342.class::isInstance).findFirst().orElseThrow()).setText("ALP");
		assertFalse(drawn(screen).contains("beta"));

		wav(music.resolve("Alpha Two.wav"), 8000, 1, 80, 0);
		press(screen, "Reload");
		rows = drawn(screen);
		assertTrue(rows.contains("Alpha Two") && !rows.contains("beta"), rows.toString());

		press(screen, "Settings");
		press(screen, "Library");
		rows = drawn(screen);
		assertTrue(rows.contains("ALP") && !rows.contains("beta"), rows.toString());
	}

	/**
	 * Rows sort by title, so after Reload row 1 is b.ogg and row 0 is a.wav. a.wav is 4410 frames
	 * at 44100 Hz, which is 0.1 s, so Finished comes well inside waitFor's limit.
	 */
	@Test
	void playRefusesWhatItCannotPlayAndStopStops() throws Exception {
		class_437 screen = pressF12();
		press(screen, "Play");
		assertTrue(drawn(screen).contains("Pick a track first"));

		wav(music.resolve("a.wav"), 44100, 2, 4410, 1000);
		Files.writeString(music.resolve("b.ogg"), "");
		press(screen, "Reload");
		clickRow(screen, LIBRARY_ROWS, 1, false);
		press(screen, "Play");
		assertTrue(drawn(screen).contains("Unsupported: OGG"));

		clickRow(screen, LIBRARY_ROWS, 0, true);
		assertTrue(drawn(screen).contains("Playing a"));
		waitFor(() -> MusicPlayer.status().equals("Finished"));

		press(screen, "Play");
		press(screen, "Stop");
		assertEquals("Stopped", MusicPlayer.status());
		assertNull(MusicPlayer.currentTrack());
	}

	/**
	 * press with 1 clicks the second button labelled Queue, counted in the order the screen added
	 * them. The regex keeps only one-digit numbered rows, so both duplicate b entries must show.
	 */
	@Test
	void queueKeepsDuplicatesAndAQueuedRowCanBePlayed() throws Exception {
		wav(music.resolve("a.wav"), 8000, 1, 80, 0);
		wav(music.resolve("b.wav"), 8000, 1, 80, 0);
		class_437 screen = pressF12();
		clickRow(screen, LIBRARY_ROWS, 1, false);
		press(screen, "Queue", 1);
		press(screen, "Queue", 1);
		press(screen, "Queue");
		assertEquals(List.of("1. b", "2. b"), drawn(screen).stream().filter(s -> s.matches("\\d\\. .*")).toList());

		press(screen, "Library");
		clickRow(screen, LIBRARY_ROWS, 0, false);
		press(screen, "Queue");
		clickRow(screen, QUEUE_ROWS, 1, false);
		press(screen, "Play");
		assertTrue(drawn(screen).contains("Playing b"));
	}

	/**
	 * a.wav lasts 3 s (44100 * 3 frames at 44100 Hz), so it is still playing when Now draws. The
	 * selected b shows only after Stop.
	 */
	@Test
	void nowPageShowsThePlayingTrackElseTheSelectedOne() throws Exception {
		wav(music.resolve("a.wav"), 44100, 2, 44100 * 3, 1000);
		wav(music.resolve("b.wav"), 8000, 1, 80, 0);
		class_437 screen = pressF12();
		clickRow(screen, LIBRARY_ROWS, 0, true);
		clickRow(screen, LIBRARY_ROWS, 1, false);
		press(screen, "Queue", 1);
		press(screen, "Now");
		List<String> now = drawn(screen);
		assertTrue(now.containsAll(List.of("a", MusicPlayer.status(), "Volume 80%")) && !now.contains("b"), now.toString());

		press(screen, "Stop");
		assertTrue(drawn(screen).containsAll(List.of("b", "Stopped")));
	}

	/**
	 * From the defaults: volume 80 + 5 = 85, softness 25 - 5 = 20, voice music 60 + 5 = 65. The
	 * gain the first source line must carry is 20 * log10(0.85), about -1.41 dB.
	 */
	@Test
	void voicePageChangesTheSettingsAndSpeakerVolumeReachesThePlayingLine() throws Exception {
		wav(music.resolve("a.wav"), 44100, 2, 44100 * 3, 1000);
		class_437 screen = pressF12();
		clickRow(screen, LIBRARY_ROWS, 0, true);
		waitFor(() -> lineGain() != null);
		press(screen, "Voice");
		press(screen, "+", 0);
		press(screen, "-", 1);
		press(screen, "+", 2);
		press(screen, "Broadcast: Off");

		MidaroConfig settings = MidaroConfig.get();
		assertEquals(List.of(85, 20, 65, true), List.of(settings.volume, settings.softness, settings.voiceMusicVolume, settings.broadcastToVoiceChat));
		assertEquals(20 * Math.log10(0.85), lineGain(), 0.01);
		assertTrue(drawn(screen).containsAll(List.of("85%", "20%", "65%", "Enabled", "voice chat ready", "Broadcast: On")));
	}

	/**
	 * The button's label names the current state, so pressing "Broadcast: Off" turns it on. Frames
	 * of 1000 must come back altered once music flows, and unchanged after turning it off.
	 */
	@Test
	void broadcastMixesTheMusicIntoTheMicrophoneOnlyWhileOn() throws Exception {
		wav(music.resolve("a.wav"), 44100, 2, 44100 * 3, 8000);
		class_437 screen = pressF12();
		press(screen, "Voice");
		press(screen, "Broadcast: Off");
		press(screen, "Play");
		short[] frame = new short[960];
		Arrays.fill(frame, (short) 1000);
		waitFor(() -> !Arrays.equals(frame, VOICECHAT.sendMicrophoneFrame(frame.clone())));

		press(screen, "Broadcast: On");
		assertArrayEquals(frame, VOICECHAT.sendMicrophoneFrame(frame.clone()));
	}

	/**
	 * The folder does not exist beforehand, so Open Folder must create it. The expected 72% is the
	 * opacity of 80 after one press of "-".
	 */
	@Test
	void settingsPageOpensTheFolderAndChangesThemeAndTransparency() {
		MidaroConfig.get().musicFolder = music.resolve("new").toString();
		class_437 screen = pressF12();
		press(screen, "Settings");
		press(screen, "Open Folder");
		assertTrue(Files.isDirectory(music.resolve("new")));
		press(screen, "Theme");
		press(screen, "-");
		List<String> settings = drawn(screen);
		assertTrue(settings.containsAll(List.of("Opened music folder", "Ocean", "72%")), settings.toString());
	}

	@Test
	void eachChangeIsSavedAtOnceAndReadAtTheNextStart() {
		class_437 screen = pressF12();
		press(screen, "Settings");
		press(screen, "Theme");
		MidaroConfig.load();
		assertEquals(1, MidaroConfig.get().theme);
	}

	@Test
	void escapeLeavesForNoScreenAndSaves() {
		class_437 screen = pressF12();
		MidaroConfig.get().volume = 55;
		screen.method_25419();
		assertNull(CLIENT.screen());
		MidaroConfig.load();
		assertEquals(55, MidaroConfig.get().volume);
	}

	/**
	 * Returns the master gain in decibels of the first source line found on any mixer, or null
	 * when no line is open.
	 */
	private static Float lineGain() {
		for (Mixer.Info info : AudioSystem.getMixerInfo()) {
			for (Line line : AudioSystem.getMixer(info).getSourceLines()) {
				return ((FloatControl) line.getControl(FloatControl.Type.MASTER_GAIN)).getValue();
			}
		}
		return null;
	}
}
