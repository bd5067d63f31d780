/*
 * Plays one track at a time on a daemon thread. When voice broadcasting is on in MidaroConfig, it
 * also keeps a bounded queue of 48 kHz mono samples for the voice chat plugin. play stops the
 * previous playback, waits for its thread, then starts runPlayer. runPlayer decodes MP3 through
 * JLayer and WAV, AIFF and AU through Java Sound, writes 16-bit little-endian PCM to a
 * SourceDataLine and hands the same samples to feedVoiceSamples. nextVoiceFrame drains that queue
 * from the voice side. The static fields are shared by the calling, player and voice threads, and
 * stopping ends the read loops.
 */
package com.midaro.client;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Locale;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.SourceDataLine;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;
import javazoom.jl.player.advanced.AdvancedPlayer;

public final class MusicPlayer {
	private static final int VOICE_SAMPLE_RATE = 48000;
	/**
	 * 480000 samples, ten seconds at 48 kHz; older samples are dropped past this.
	 */
	private static final int MAX_VOICE_SAMPLES = VOICE_SAMPLE_RATE * 10;

	private static Thread playbackThread;
	private static volatile boolean stopping;
	private static volatile String status = "Idle";
	private static volatile Track currentTrack;
	private static SourceDataLine currentLine;
	private static AdvancedPlayer currentMp3Player;
	/**
	 * Guarded by its own monitor rather than the class lock, so nextVoiceFrame does not wait while
	 * play holds the class lock during join.
	 */
	private static final ArrayDeque<Short> voiceSamples = new ArrayDeque<>();

	private MusicPlayer() {
	}

	public static synchronized void play(Track track) {
		// Any previous track is stopped first, and its thread is waited for so that it cannot clear
		// the new track's state. The stopping flag is then reset so the new thread does not quit at
		// once.
		Thread previous = playbackThread;
		stop();
		if (previous != null) {
			try {
				previous.join();
			} catch (InterruptedException exception) {
				Thread.currentThread().interrupt();
			}
		}
		currentTrack = track;
		stopping = false;
		clearVoiceSamples();
		status = "Starting " + track.title();
		playbackThread = new Thread(() -> runPlayer(track), "Midaro-Player");
		// A daemon thread does not keep the JVM running on exit.
		playbackThread.setDaemon(true);
		playbackThread.start();
	}

	public static synchronized void stop() {
		stopping = true;
		if (currentMp3Player != null) {
			currentMp3Player.close();
			currentMp3Player = null;
		}

		SourceDataLine line = currentLine;
		if (line != null) {
			// Stopping and closing the line makes a blocked write on the player thread return, so
			// the read loop reaches its stopping check.
			line.stop();
			line.close();
			currentLine = null;
		}

		// Cleared at once, so isPlaying turns false before the player thread has actually ended.
		currentTrack = null;
		clearVoiceSamples();
		status = "Stopped";
	}

	public static boolean isPlaying() {
		return currentTrack != null && playbackThread != null && playbackThread.isAlive() && !stopping;
	}

	public static String status() {
		return status;
	}

	public static Track currentTrack() {
		return currentTrack;
	}

	/**
	 * Only these five extensions are accepted; other scanned files, such as .ogg or .flac, end in
	 * an "Unsupported format" status in runPlayer.
	 */
	public static boolean canPlay(Track track) {
		String extension = extension(track.path());
		return extension.equals("mp3")
				|| extension.equals("wav")
				|| extension.equals("aiff")
				|| extension.equals("aif")
				|| extension.equals("au");
	}

	/**
	 * Applies the configured volume to the line that is playing; between tracks this does nothing,
	 * and each new line takes the volume when it opens.
	 */
	public static void applyVolume() {
		SourceDataLine line = currentLine;
		if (line != null && line.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
			setLineVolume(line, MidaroConfig.get().volume);
		}
	}

	/**
	 * Returns an empty array when broadcasting is off, the length is not positive or the queue is
	 * empty. Otherwise it returns exactly requestedLength samples, padded with zeros at the end: a
	 * request for 960 with 300 queued gives 300 music samples and 660 zeros.
	 */
	public static short[] nextVoiceFrame(int requestedLength) {
		if (!MidaroConfig.get().broadcastToVoiceChat || requestedLength <= 0) {
			return new short[0];
		}

		synchronized (voiceSamples) {
			if (voiceSamples.isEmpty()) {
				return new short[0];
			}

			short[] output = new short[requestedLength];
			for (int i = 0; i < requestedLength && !voiceSamples.isEmpty(); i++) {
				output[i] = voiceSamples.removeFirst();
			}

			return output;
		}
	}

	private static void runPlayer(Track track) {
		try {
			String extension = extension(track.path());
			if (extension.equals("mp3")) {
				playMp3(track.path());
			} else if (canPlay(track)) {
				playJavaSound(track.path());
			} else {
				status = "Unsupported format: " + extension.toUpperCase(Locale.ROOT);
			}
		} catch (Exception exception) {
			status = "Could not play: " + exception.getClass().getSimpleName();
		} finally {
			// The finally block clears the shared playback state however playback ended, whether
			// normally, by stop, or by an exception.
			currentTrack = null;
			SourceDataLine line = currentLine;
			if (line != null) {
				line.close();
			}
			currentLine = null;
			currentMp3Player = null;
			// "Finished" only replaces a "Playing" status when no stop was asked for; error,
			// unsupported and "Stopped" statuses are kept.
			if (!stopping && status.startsWith("Playing")) {
				status = "Finished";
			}
		}
	}

	private static void playMp3(Path path) throws Exception {
		try (InputStream inputStream = new BufferedInputStream(Files.newInputStream(path))) {
			Bitstream bitstream = new Bitstream(inputStream);
			Decoder decoder = new Decoder();
			SourceDataLine line = null;
			Header header;
			status = "Playing MP3";

			// The loop ends at the end of the stream, when readFrame returns null, or when
			// stopping is set between frames.
			while (!stopping && (header = bitstream.readFrame()) != null) {
				SampleBuffer output = (SampleBuffer) decoder.decodeFrame(header, bitstream);
				short[] samples = output.getBuffer();
				int sampleCount = output.getBufferLength();

				AudioFormat format = new AudioFormat(
						output.getSampleFrequency(),
						16,
						output.getChannelCount(),
						true,
						false
				);

				// The line is opened with the first frame's format; later frames are written to it
				// even if their header reports a different rate or channel count.
				if (line == null) {
					line = AudioSystem.getSourceDataLine(format);
					currentLine = line;
					line.open(format);
					setLineVolume(line, MidaroConfig.get().volume);
					line.start();
				}

				// The decoder gives 16-bit shorts, which are turned into little-endian bytes to
				// match the line format, which is signed with bigEndian false.
				byte[] pcm = shortsToBytes(samples, sampleCount);
				line.write(pcm, 0, pcm.length);
				feedVoiceSamples(samples, sampleCount, output.getChannelCount(), output.getSampleFrequency());
				// Releases the frame taken by readFrame before the loop reads the next one.
				bitstream.closeFrame();
			}

			if (line != null) {
				line.drain();
				line.stop();
				line.close();
			}
		}
	}

	private static void playJavaSound(Path path) throws Exception {
		try (AudioInputStream source = AudioSystem.getAudioInputStream(path.toFile())) {
			AudioFormat baseFormat = source.getFormat();
			// Any source encoding is converted to signed 16-bit little-endian PCM at the source
			// rate and channel count; a frame is channels × 2 bytes, so stereo uses 4.
			AudioFormat decodedFormat = new AudioFormat(
					AudioFormat.Encoding.PCM_SIGNED,
					baseFormat.getSampleRate(),
					16,
					baseFormat.getChannels(),
					baseFormat.getChannels() * 2,
					baseFormat.getSampleRate(),
					false
			);

			try (AudioInputStream decoded = AudioSystem.getAudioInputStream(decodedFormat, source)) {
				SourceDataLine line = AudioSystem.getSourceDataLine(decodedFormat);
				currentLine = line;
				line.open(decodedFormat);
				setLineVolume(line, MidaroConfig.get().volume);
				line.start();
				status = "Playing";

				byte[] buffer = new byte[8192];
				int read;
				while (!stopping && (read = decoded.read(buffer, 0, buffer.length)) != -1) {
					line.write(buffer, 0, read);
					// The 8192-byte buffer yields read / 2 samples, for example 4096 samples or
					// 2048 stereo frames; an odd trailing byte is left out of the voice copy.
					feedVoiceSamples(bytesToShorts(buffer, read), read / 2, decodedFormat.getChannels(), (int) decodedFormat.getSampleRate());
				}

				line.drain();
				line.stop();
				line.close();
			}
		}
	}

	private static void setLineVolume(SourceDataLine line, int volume) {
		if (!line.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
			return;
		}

		FloatControl control = (FloatControl) line.getControl(FloatControl.Type.MASTER_GAIN);
		// Zero or a negative value maps to the control's minimum, since log10(0) would be negative
		// infinity.
		if (volume <= 0) {
			control.setValue(control.getMinimum());
			return;
		}

		float linearVolume = Math.clamp(volume / 100.0F, 0.0F, 1.0F);
		// Volume 50 gives 0.5, and 20 × log10(0.5) ≈ -6.02 dB; 100 gives 0 dB. The result is
		// clamped to the control's range.
		float decibels = (float) (20.0D * Math.log10(linearVolume));
		control.setValue(Math.clamp(decibels, control.getMinimum(), control.getMaximum()));
	}

	private static void feedVoiceSamples(short[] samples, int sampleCount, int channels, int sampleRate) {
		if (!MidaroConfig.get().broadcastToVoiceChat || sampleCount <= 0 || channels <= 0) {
			return;
		}

		float gain = Math.clamp(MidaroConfig.get().voiceMusicVolume / 100.0F, 0.0F, 1.0F);
		float softness = Math.clamp(MidaroConfig.get().softness / 100.0F, 0.0F, 1.0F);
		// Softness lowers the gain by up to 55%: voiceMusicVolume 80 with softness 50 gives 0.8 ×
		// (1 − 0.275) = 0.58.
		gain *= (1.0F - softness * 0.55F);
		int frames = sampleCount / channels;
		if (frames <= 0) {
			return;
		}

		synchronized (voiceSamples) {
			// Resamples to 48 kHz by picking an input frame for each output sample: 1152 frames at
			// 44100 Hz give 1253 outputs, and output n reads frame n × 44100 / 48000.
			for (int outIndex = 0; outIndex < frames * VOICE_SAMPLE_RATE / Math.max(1, sampleRate); outIndex++) {
				int inFrame = Math.min(frames - 1, outIndex * sampleRate / VOICE_SAMPLE_RATE);
				int base = inFrame * channels;
				int sum = 0;
				// Averages the channels into mono; the bound check skips samples past sampleCount,
				// but the sum is still divided by the full channel count.
				for (int ch = 0; ch < channels && base + ch < sampleCount; ch++) {
					sum += samples[base + ch];
				}

				short mono = softClip((sum / channels) * gain);
				// When the queue is full, the oldest sample is dropped, so the queue keeps the
				// latest ten seconds.
				if (voiceSamples.size() >= MAX_VOICE_SAMPLES) {
					voiceSamples.removeFirst();
				}
				voiceSamples.addLast(mono);
			}
		}
	}

	private static short softClip(float sample) {
		float value = Math.clamp(sample / 32768.0F, -1.0F, 1.0F);
		// The same normalized tanh curve as the voice plugin's, with a slightly steeper factor of
		// 1.4.
		value = (float) Math.tanh(value * 1.4F) / (float) Math.tanh(1.4F);
		return (short) Math.clamp(Math.round(value * Short.MAX_VALUE), Short.MIN_VALUE, Short.MAX_VALUE);
	}

	private static short[] bytesToShorts(byte[] buffer, int length) {
		short[] output = new short[length / 2];
		for (int i = 0; i < output.length; i++) {
			int low = buffer[i * 2] & 0xFF;
			// The low byte is masked to 0–255 while the high byte keeps its sign, so bytes 0x34,
			// 0x12 give 0x1234 and a high byte of 0xFF gives a negative sample.
			int high = buffer[i * 2 + 1];
			output[i] = (short) ((high << 8) | low);
		}

		return output;
	}

	private static byte[] shortsToBytes(short[] samples, int sampleCount) {
		byte[] output = new byte[sampleCount * 2];
		for (int i = 0; i < sampleCount; i++) {
			short sample = samples[i];
			output[i * 2] = (byte) (sample & 0xFF);
			output[i * 2 + 1] = (byte) ((sample >> 8) & 0xFF);
		}

		return output;
	}

	private static void clearVoiceSamples() {
		synchronized (voiceSamples) {
			voiceSamples.clear();
		}
	}

	private static String extension(Path path) {
		String name = path.getFileName().toString();
		// Returns the text after the last dot, lowercased, so "a.tar.MP3" gives "mp3"; a name with
		// no dot gives "".
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
	}
}
