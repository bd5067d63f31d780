// Stand-in for Simple Voice Chat's client side (voicechat), which Maven Central does not serve: it
// registers a plugin, and passes each outgoing microphone frame through the ClientSoundEvent
// listeners registered, returning the audio that would be sent.
package de.maxhenkel.voicechat;

import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.events.ClientSoundEvent;
import de.maxhenkel.voicechat.api.events.EventRegistration;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class ClientVoicechat implements EventRegistration {
	private final List<Consumer<ClientSoundEvent>> soundListeners = new ArrayList<>();

	public void register(VoicechatPlugin plugin) {
		plugin.registerEvents(this);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> void registerEvent(Class<T> type, Consumer<T> onEvent) {
		// Listeners for any event type other than ClientSoundEvent are dropped in this stub.
		if (type == ClientSoundEvent.class) {
			soundListeners.add((Consumer<ClientSoundEvent>) onEvent);
		}
	}

	public short[] sendMicrophoneFrame(short[] frame) {
		ClientSoundEvent event = new ClientSoundEvent(frame);
		for (Consumer<ClientSoundEvent> listener : soundListeners) {
			listener.accept(event);
		}
		return event.getRawAudio();
	}
}
