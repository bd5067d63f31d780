// Stand-in for Simple Voice Chat's event registration (voicechat-api), which Maven Central does not
// serve.
package de.maxhenkel.voicechat.api.events;

import java.util.function.Consumer;

public interface EventRegistration {
	<T> void registerEvent(Class<T> type, Consumer<T> onEvent);
}
