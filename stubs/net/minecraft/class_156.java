// Stand-in for the game's utilities (net.minecraft.class_156), which cannot be had here: a
// millisecond clock, and the operating system, which here prints the folder it would open.
package net.minecraft;

import java.nio.file.Path;

public final class class_156 {
	private static final OperatingSystem OPERATING_SYSTEM = new OperatingSystem();

	private class_156() {
	}

	public static long method_658() {
		return System.nanoTime() / 1_000_000L;
	}

	public static OperatingSystem method_668() {
		return OPERATING_SYSTEM;
	}

	public static final class OperatingSystem {
		public void method_60932(Path path) {
			System.out.println("Open folder: " + path.toAbsolutePath());
		}
	}
}
