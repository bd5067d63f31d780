/*
 * Finds audio files in a music folder and narrows them by title. scan walks the folder, keeps
 * files with a listed audio extension, turns each into a Track and sorts them by title, ignoring
 * case. filter then keeps the tracks whose title contains a query.
 */
package com.midaro.client;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

public final class MusicLibrary {
	private MusicLibrary() {
	}

	public static List<Track> scan(Path folder) {
		if (!Files.exists(folder)) {
			return List.of();
		}

		// A depth of 2 reaches the folder's own entries and the files inside its direct
		// subfolders, but nothing deeper.
		try (Stream<Path> files = Files.walk(folder, 2)) {
			return files.filter(Files::isRegularFile)
					.filter(MusicLibrary::isSupported)
					.map(Track::fromPath)
					.sorted(Comparator.comparing(Track::title, String.CASE_INSENSITIVE_ORDER))
					.toList();
		} catch (IOException | UncheckedIOException ignored) {
			// Any read failure, including one thrown while the stream is consumed, gives an empty
			// list rather than a partial one.
			return List.of();
		}
	}

	public static List<Track> filter(List<Track> tracks, String query) {
		String normalized = query.trim().toLowerCase(Locale.ROOT);
		if (normalized.isEmpty()) {
			// A blank query returns the same list instance, not a copy.
			return tracks;
		}

		List<Track> filtered = new ArrayList<>();
		for (Track track : tracks) {
			if (track.title().toLowerCase(Locale.ROOT).contains(normalized)) {
				filtered.add(track);
			}
		}

		return filtered;
	}

	private static boolean isSupported(Path path) {
		String name = path.getFileName().toString().toLowerCase(Locale.ROOT);
		return name.endsWith(".mp3")
				|| name.endsWith(".wav")
				|| name.endsWith(".aiff")
				|| name.endsWith(".aif")
				|| name.endsWith(".au")
				|| name.endsWith(".ogg")
				|| name.endsWith(".flac");
	}
}
