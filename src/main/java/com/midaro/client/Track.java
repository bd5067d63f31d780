/*
 * Pairs a display title with a file path; fromPath takes the title from the file name without its
 * last extension, but keeps names like ".mp3" whole.
 */
package com.midaro.client;

import java.nio.file.Path;

public record Track(String title, Path path) {
	public static Track fromPath(Path path) {
		String fileName = path.getFileName().toString();
		int extensionIndex = fileName.lastIndexOf('.');
		String title = extensionIndex > 0 ? fileName.substring(0, extensionIndex) : fileName;
		return new Track(title, path);
	}
}
