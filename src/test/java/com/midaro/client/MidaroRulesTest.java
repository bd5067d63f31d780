/*
 * Checks the rules that the job tests rest on: which files MusicLibrary.scan takes and in what
 * order, how filter matches, how many library rows accept a click, where settings clamp and themes
 * wrap, which formats MusicPlayer accepts, and the arithmetic of the voice feed. Where no screen
 * is needed, it calls MusicLibrary and MusicPlayer directly. Each test gets MidaroTest's fresh
 * settings and folder.
 */
package com.midaro.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.minecraft.class_437;

import org.junit.jupiter.api.Test;

/** The rules that the jobs rest on. */
class MidaroRulesTest extends MidaroTest {
	/**
	 * Seven of nine names are kept: h.txt is not a listed format, and sub/deeper/i.wav is two
	 * levels down, while sub/a.aiff one level down stays. Sorting ignores case (B falls between a
	 * and c). A missing folder gives an empty list.
	 */
	@Test
	void scanTakesTheListedFormatsOneLevelDownSortedByTitleWhateverTheCase() throws Exception {
		Files.createDirectories(music.resolve("sub/deeper"));
		for (String name : List.of("c.mp3", "B.wav", "sub/a.aiff", "d.aif", "e.au", "f.ogg", "g.FLAC", "h.txt", "sub/deeper/i.wav")) {
			Files.writeString(music.resolve(name), "");
		}
		List<String> titles = MusicLibrary.scan(music).stream().map(Track::title).toList();
		assertEquals(List.of("a", "B", "c", "d", "e", "f", "g"), titles);
		assertEquals(List.of(), MusicLibrary.scan(music.resolve("missing")));
	}

	/**
	 * A blank query must return the very same list object. " DRIVE " matches after trimming and
	 * ignoring case.
	 */
	@Test
	void filterIgnoresCaseAndABlankQueryGivesTheSameListAndTitlesKeepADotName() {
		List<Track> tracks = List.of(Track.fromPath(Path.of("Night Drive.mp3")), Track.fromPath(Path.of(".mp3")));
		assertSame(tracks, MusicLibrary.filter(tracks, "  "));
		assertEquals(List.of(tracks.getFirst()), MusicLibrary.filter(tracks, " DRIVE "));
		assertEquals(".mp3", tracks.getLast().title());
	}

	/**
	 * Row index 7 is clicked at y = 174 + 22 * 7 + 5 = 333, below the seventh drawn row, and must
	 * leave the status at Ready.
	 */
	@Test
	void libraryShowsSevenRowsAndOnlyThoseTakeAClick() throws Exception {
		for (int i = 1; i <= 8; i++) {
			Files.writeString(music.resolve("t" + i + ".wav"), "");
		}
		class_437 screen = pressF12();
		assertEquals(7, drawn(screen).stream().filter("WAV"::equals).count());
		clickRow(screen, LIBRARY_ROWS, 7, false);
		assertTrue(drawn(screen).contains("Ready"));
	}

	/**
	 * Each value must stop at its limit: volume 98 + 5 stops at 100, and softness 3 - 5 stops at
	 * 0. Opacity 90 must end at 92, and theme 24 must wrap to 0.
	 */
	@Test
	void settingsStayWithinTheirRangesAndThemesWrap() {
		MidaroConfig settings = MidaroConfig.get();
		settings.volume = 98;
		settings.softness = 3;
		settings.panelOpacity = 90;
		settings.theme = 24;
		class_437 screen = pressF12();
		press(screen, "Voice");
		press(screen, "+", 0);
		press(screen, "-", 1);
		press(screen, "Settings");
		press(screen, "+");
		press(screen, "Theme");
		assertEquals(List.of(100, 0, 92, 0), List.of(settings.volume, settings.softness, settings.panelOpacity, settings.theme));
	}

	@Test
	void playerPlaysAnMp3ToTheEndAndRefusesAnOgg() throws Exception {
		Path mp3 = music.resolve("tone.mp3");
		Files.copy(getClass().getResourceAsStream("/tone.mp3"), mp3);
		MusicPlayer.play(Track.fromPath(mp3));
		waitFor(() -> MusicPlayer.status().equals("Finished"));

		Path ogg = music.resolve("x.ogg");
		Files.writeString(ogg, "");
		MusicPlayer.play(Track.fromPath(ogg));
		waitFor(() -> MusicPlayer.status().equals("Unsupported format: OGG"));
	}

	@Test
	void anotherTrackTakesOverFromThePlayingOne() throws Exception {
		Track first = Track.fromPath(wav(music.resolve("a.wav"), 44100, 2, 44100 * 3, 1000));
		Track second = Track.fromPath(wav(music.resolve("b.wav"), 44100, 2, 44100 * 3, 1000));
		MusicPlayer.play(first);
		waitFor(() -> MusicPlayer.status().equals("Playing"));
		MusicPlayer.play(second);
		Thread.sleep(200);
		assertSame(second, MusicPlayer.currentTrack());
	}

	/**
	 * 4410 stereo frames at 44100 Hz are 0.1 s, which is 4800 mono samples at 48 kHz. So a request
	 * for 6000 must return about 4800 non-zero samples followed by zeros, and the next request an
	 * empty array. At 50% volume, 16384 would be 8192 before softness 100 is applied; the test
	 * expects about 5781.
	 */
	@Test
	void voiceFeedIsResampledTo48kMonoScaledAndPaddedWithZeros() throws Exception {
		MidaroConfig.get().broadcastToVoiceChat = true;
		MidaroConfig.get().voiceMusicVolume = 50;
		MidaroConfig.get().softness = 100;
		MusicPlayer.play(Track.fromPath(wav(music.resolve("a.wav"), 44100, 2, 4410, 16384)));
		waitFor(() -> MusicPlayer.status().equals("Finished"));

		short[] frame = MusicPlayer.nextVoiceFrame(6000);
		int queued = (int) Arrays.stream(toInts(frame)).filter(sample -> sample != 0).count();
		assertEquals(4800, queued, 3);
		assertEquals(5781, frame[0], 2);
		assertEquals(0, frame[frame.length - 1]);
		assertEquals(0, MusicPlayer.nextVoiceFrame(960).length);
	}

	/**
	 * Full-scale music at 100% added to a microphone level of 30000 overflows a short. With
	 * softness 0, the minimum must still equal 32767, which makes every sample exactly
	 * Short.MAX_VALUE.
	 */
	@Test
	void softClippingKeepsAFullScaleMixInRange() throws Exception {
		MidaroConfig.get().broadcastToVoiceChat = true;
		MidaroConfig.get().voiceMusicVolume = 100;
		MidaroConfig.get().softness = 0;
		MusicPlayer.play(Track.fromPath(wav(music.resolve("a.wav"), 48000, 1, 4800, Short.MAX_VALUE)));
		waitFor(() -> MusicPlayer.status().equals("Finished"));

		short[] frame = new short[960];
		Arrays.fill(frame, (short) 30000);
		int[] sent = toInts(VOICECHAT.sendMicrophoneFrame(frame));
		assertEquals(Short.MAX_VALUE, Arrays.stream(sent).min().orElseThrow());
	}

	@Test
	void aMissingOrBrokenSettingsFileGivesTheDefaults() throws Exception {
		MidaroConfig.load();
		assertEquals(80, MidaroConfig.get().volume);
		Files.createDirectories(CONFIG.getParent());
		Files.writeString(CONFIG, "{\"volume\": \"loud\"");
		MidaroConfig.load();
		assertEquals(80, MidaroConfig.get().volume);
	}

	private static int[] toInts(short[] samples) {
		int[] ints = new int[samples.length];
		for (int i = 0; i < samples.length; i++) {
			ints[i] = samples[i];
		}
		return ints;
	}
}
