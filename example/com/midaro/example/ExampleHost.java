// Example host: plays the part of the game, its mod loader, Mod Menu and Simple Voice Chat over the
// stand-ins in stubs/, loads Midaro from fabric.mod.json as the loader does, and takes typed
// commands (see the README).
package com.midaro.example;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.terraformersmc.modmenu.api.ModMenuApi;

import de.maxhenkel.voicechat.ClientVoicechat;
import de.maxhenkel.voicechat.api.VoicechatPlugin;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import javax.imageio.ImageIO;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_437;

/**
 * Reads the entrypoint class names and lang strings from the classpath, creates each entrypoint by
 * reflection, then runs one command per line of standard input against the open screen, the key
 * bindings and the voice chat frame path. It stops at "quit" or at the end of input.
 */
public final class ExampleHost {
	private static final String USAGE = "commands: key | mods | click X Y | dclick X Y | type TEXT | esc | render [FILE] | mic N [LEVEL] | wait MS | quit";
	private static final Gson GSON = new Gson();

	/**
	 * Set in main before anything calls translate, which would throw NullPointerException while
	 * this is still null.
	 */
	private static Map<String, String> lang;

	private ExampleHost() {
	}

	public static void main(String[] args) throws Exception {
		JsonObject entrypoints = read("fabric.mod.json", JsonObject.class).getAsJsonObject("entrypoints");
		lang = read("assets/midaro/lang/en_us.json", Map.class);
		// Client entrypoints run first, in listed order, so any key bindings they register are
		// already in REGISTERED when the listing below prints.
		for (JsonElement name : entrypoints.getAsJsonArray("client")) {
			((ClientModInitializer) create(name)).onInitializeClient();
		}
		// Only the first modmenu entry is used; an empty or absent array throws, and main ends
		// there.
		ModMenuApi modMenu = (ModMenuApi) create(entrypoints.getAsJsonArray("modmenu").get(0));
		ClientVoicechat voicechat = new ClientVoicechat();
		for (JsonElement name : entrypoints.getAsJsonArray("voicechat")) {
			voicechat.register((VoicechatPlugin) create(name));
		}
		for (class_304 binding : class_304.REGISTERED) {
			System.out.println("key binding: " + translate(binding.translationKey()) + " [" + translate(binding.category().translationKey()) + "] key " + binding.code());
		}

		class_310 client = class_310.method_1551();
		BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = input.readLine()) != null && !line.trim().equals("quit")) {
			// Splits at the first space only, so "type a b" keeps "a b" whole and "click 10 20"
			// leaves "10 20" for a second split; an empty line yields "", which is ignored.
			String[] words = line.trim().split(" ", 2);
			String rest = words.length > 1 ? words[1] : "";
			// Taken once before the command runs, so click, type, esc and render act on this
			// screen, and the catch checks it too.
			class_437 screen = client.screen();
			try {
				switch (words[0]) {
					// press only raises the pending count on bindings with code 301; a listener
					// takes it with method_1436 when END_CLIENT_TICK fires, so both steps are
					// needed before any screen change shows.
					case "key" -> {
						class_304.press(301);
						ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
						printTitle(client);
					}
					case "mods" -> {
						// Opened first as the parent so that the factory's screen replaces it; the
						// test expects Close to bring this same instance back.
						class_437 mods = new class_437(class_2561.method_43470("Mods")) {
						};
						client.method_1507(mods);
						client.method_1507(modMenu.getModConfigScreenFactory().create(mods));
						printTitle(client);
					}
					case "click", "dclick" -> {
						String[] xy = rest.split(" ");
						screen.method_25402(new class_11909(Double.parseDouble(xy[0]), Double.parseDouble(xy[1])), words[0].equals("dclick"));
					}
					case "type" -> {
						for (class_339 widget : screen.widgets()) {
							if (widget instanceof class_342 textBox) {
								textBox.setText(rest);
							}
						}
					}
					case "esc" -> {
						screen.method_25419();
						printTitle(client);
					}
					case "render" -> render(screen, rest);
					case "mic" -> mic(voicechat, rest.split(" "));
					case "wait" -> Thread.sleep(Long.parseLong(rest));
					case "" -> {
					}
					default -> System.out.println(USAGE);
				}
			} catch (RuntimeException exception) {
				// A failing command prints a message and the loop goes on; with no screen, click,
				// type, esc and render throw NullPointerException. InterruptedException from wait
				// is not caught and ends main.
				System.out.println(screen == null ? "no screen is open" : USAGE);
			}
		}
	}

	/**
	 * Draws one frame into an image the window's size (854x480), prints the strings the class_332
	 * records, and saves a PNG only when a file name is given.
	 */
	private static void render(class_437 screen, String file) throws Exception {
		BufferedImage image = new BufferedImage(class_310.WIDTH, class_310.HEIGHT, BufferedImage.TYPE_INT_ARGB);
		class_332 graphics = new class_332(image);
		// The mouse is off the panel, so no row is hovered.
		screen.method_25394(graphics, -1, -1, 0.0F);
		graphics.strings().forEach(System.out::println);
		if (!file.isEmpty()) {
			ImageIO.write(image, "png", new File(file));
			System.out.println("saved " + file);
		}
	}

	private static void mic(ClientVoicechat voicechat, String[] args) {
		short[] frame = new short[Integer.parseInt(args[0])];
		Arrays.fill(frame, args.length > 1 ? Short.parseShort(args[1]) : 0);
		// A listener may write into the array it is handed, so a copy is sent and the untouched
		// frame is kept for the comparison.
		short[] sent = voicechat.sendMicrophoneFrame(frame.clone());
		int changed = 0;
		int peak = 0;
		for (int i = 0; i < sent.length; i++) {
			changed += sent[i] != frame[i] ? 1 : 0;
			// Math.abs of Short.MIN_VALUE taken as an int is 32768, so the peak can read one above
			// Short.MAX_VALUE.
			peak = Math.max(peak, Math.abs(sent[i]));
		}
		System.out.println("changed " + changed + " of " + sent.length + ", peak " + peak);
	}

	private static void printTitle(class_310 client) {
		System.out.println(client.screen() == null ? "none" : translate(client.screen().title()));
	}

	private static String translate(class_2561 text) {
		return text.translatable() ? translate(text.string()) : text.string();
	}

	private static String translate(String key) {
		return lang.getOrDefault(key, key);
	}

	private static Object create(JsonElement className) throws Exception {
		return Class.forName(className.getAsString()).getDeclaredConstructor().newInstance();
	}

	private static <T> T read(String resource, Class<T> type) throws Exception {
		try (Reader reader = new InputStreamReader(ExampleHost.class.getClassLoader().getResourceAsStream(resource), StandardCharsets.UTF_8)) {
			return GSON.fromJson(reader, type);
		}
	}
}
