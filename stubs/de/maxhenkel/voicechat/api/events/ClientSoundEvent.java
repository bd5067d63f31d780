// Stand-in for Simple Voice Chat's client sound event (voicechat-api), which Maven Central does not
// serve: one outgoing 48 kHz mono microphone frame, which a listener may replace.
package de.maxhenkel.voicechat.api.events;

public final class ClientSoundEvent {
	private short[] rawAudio;

	public ClientSoundEvent(short[] rawAudio) {
		this.rawAudio = rawAudio;
	}

	public short[] getRawAudio() {
		return rawAudio;
	}

	public void setRawAudio(short[] rawAudio) {
		this.rawAudio = rawAudio;
	}
}
