/*
 * Mixes music from MusicPlayer into the client's voice audio once the voice chat API registers
 * this plugin. For each ClientSoundEvent, it asks MusicPlayer for as many mono samples as the
 * frame holds. If any come back, it replaces the frame with a soft-clipped sum of voice and music.
 */
package com.midaro.client;

import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.events.ClientSoundEvent;
import de.maxhenkel.voicechat.api.events.EventRegistration;

public class MidaroVoicechatPlugin implements VoicechatPlugin {
	private static volatile boolean available;

	@Override
	public String getPluginId() {
		return MidaroClient.MOD_ID;
	}

	@Override
	public void registerEvents(EventRegistration registration) {
		// The flag is volatile, so a read of isAvailable on another thread sees the change; it is
		// never reset to false.
		available = true;
		registration.registerEvent(ClientSoundEvent.class, event -> {
			short[] raw = event.getRawAudio();
			short[] music = MusicPlayer.nextVoiceFrame(raw.length);
			if (music.length > 0) {
				event.setRawAudio(mix(raw, music));
			}
		});
	}

	public static boolean isAvailable() {
		return available;
	}

	private static short[] mix(short[] raw, short[] music) {
		short[] output = raw.clone();
		int length = Math.min(output.length, music.length);
		for (int i = 0; i < length; i++) {
			output[i] = softClip(output[i] + music[i]);
		}

		return output;
	}

	private static short softClip(int sample) {
		float value = sample / 32768.0F;
		value = Math.clamp(value, -1.0F, 1.0F);
		// The tanh curve is divided by tanh(1.35) so full scale stays full scale; a sum of 16384
		// gives tanh(0.675)/tanh(1.35) ≈ 0.588/0.874 ≈ 0.673, about 22050.
		value = (float) Math.tanh(value * 1.35F) / (float) Math.tanh(1.35F);
		return (short) Math.clamp(Math.round(value * Short.MAX_VALUE), Short.MIN_VALUE, Short.MAX_VALUE);
	}
}
