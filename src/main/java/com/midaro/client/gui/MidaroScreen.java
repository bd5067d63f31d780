/*
 * Draws a 468 by 268 pixel music panel centred on the screen, with five sidebar page buttons and a
 * content area for the library, the current track, a session queue, voice settings or display
 * settings. The page field drives both halves: method_25426 rescans the music folder and adds only
 * the widgets that page needs, while method_25394 repaints every frame from page, the selection
 * and MidaroConfig. Mouse clicks are hit-tested against the same row geometry the draw methods
 * use, so those numbers must change together. Each -, +, Theme and Broadcast handler changes
 * MidaroConfig, saves it and calls method_41843. The look comes from the Theme chosen by the
 * stored theme index.
 */
package com.midaro.client.gui;

import com.midaro.client.MidaroConfig;
import com.midaro.client.MidaroVoicechatPlugin;
import com.midaro.client.MusicLibrary;
import com.midaro.client.MusicPlayer;
import com.midaro.client.Track;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_11909;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7919;

/**
 * All layout uses fixed offsets from left() and top(). The sidebar takes the first 112 pixels,
 * content starts at x+130, and the player bar sits below y+218.
 */
public class MidaroScreen extends class_437 {
    private static final int BACKDROP = 0x44000000;
    private static final int TEXT = 0xFFEAF0F6;
    private static final int MUTED = 0xFF98A3B3;

    private final class_437 parent;
    /**
     * Holds tracks added with the Queue button, in order and with duplicates. Only this instance
     * holds them and nothing here writes them to MidaroConfig, so each new MidaroScreen starts
     * with an empty queue.
     */
    private final List<Track> queue = new ArrayList<>();

    /**
     * Null until the Library page is first built. After that it keeps the last box created, and
     * reloadLibrary reads its text even on other pages. A new box takes over the old box's text.
     */
    private class_342 searchBox;
    /**
     * Each new instance starts on LIBRARY. This value decides which widgets method_25426 adds and
     * which draw method drawContent calls.
     */
    private Page page = Page.LIBRARY;
    /**
     * Full result of the last folder scan. visibleTracks is the part that passes the search text,
     * and rows, hit tests and the default selection all use visibleTracks.
     */
    private List<Track> tracks = List.of();
    private List<Track> visibleTracks = List.of();
    /**
     * May be null. Row clicks and reloadLibrary set it. The search listener leaves it alone, so it
     * can point at a track the filter no longer shows.
     */
    private Track selectedTrack;
    /**
     * Drawn at the top right of the content area. Each action overwrites it and nothing shortens
     * it.
     */
    private String message = "Ready";

    public MidaroScreen() {
        // Gives a null parent, so closing passes null to field_22787.method_1507.
        this(null);
    }

    public MidaroScreen(class_437 parent) {
        super(class_2561.method_43471("screen.midaro.title"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        method_37067();
        // The rescan runs at the start of every method_25426 call, before any widget exists. At
        // this point searchBox is still the box from the previous build, or null the first time,
        // so its text keeps filtering the new scan.
        reloadLibrary();

        int left = left();
        int top = top();

        // One button per Page value, 28 pixels apart from top+56. The call order here is the order
        // shown on screen.
        addNavButton(Page.LIBRARY, left + 14, top + 56);
        addNavButton(Page.NOW_PLAYING, left + 14, top + 84);
        addNavButton(Page.QUEUE, left + 14, top + 112);
        addNavButton(Page.VOICE, left + 14, top + 140);
        addNavButton(Page.SETTINGS, left + 14, top + 168);

        if (page == Page.LIBRARY) {
            // Built only on the Library page. On other pages the field keeps the older box, which
            // is not added as a widget but still feeds reloadLibrary.
            searchBox = new class_342(field_22793, left + 130, top + 34, 236, 22, searchBox, class_2561.method_43470("Search"));
            searchBox.method_47404(class_2561.method_43470("Search local tracks"));
            // Refilters the last scan on every text change. It neither rescans the folder nor
            // changes selectedTrack.
            searchBox.method_1863(query -> visibleTracks = MusicLibrary.filter(tracks, query));
            method_37063(searchBox);

            // Rescans and refilters. The selection survives only if it is still visible.
            method_37063(class_4185.method_46430(class_2561.method_43470("Reload"), button -> {
                reloadLibrary();
                message = "Library refreshed";
            }).method_46434(left + 374, top + 34, 70, 22).method_46436(class_7919.method_47407(class_2561.method_43470("Scan the Midaro music folder"))).method_46431());
        }

        // Play, Stop, Queue and Close are added on every page, in a row at top+232. Queue adds
        // whatever selectedTrack holds, so pressing it on the Queue page after clicking a queued
        // row adds that track again.
        method_37063(class_4185.method_46430(class_2561.method_43470("Play"), button -> playSelected()).method_46434(left + 130, top + 232, 58, 22).method_46436(class_7919.method_47407(class_2561.method_43470("Play selected track"))).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Stop"), button -> {
            MusicPlayer.stop();
            message = "Stopped";
        }).method_46434(left + 194, top + 232, 58, 22).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Queue"), button -> queueSelected()).method_46434(left + 258, top + 232, 58, 22).method_46436(class_7919.method_47407(class_2561.method_43470("Add selected track to queue"))).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Close"), button -> method_25419()).method_46434(left + 374, top + 232, 70, 22).method_46431());

        if (page == Page.SETTINGS) {
            // Opacity moves in steps of 8 within 25..92. For example, 90 + 8 = 98 is clamped to
            // 92.
            method_37063(class_4185.method_46430(class_2561.method_43470("Open Folder"), button -> openMusicFolder()).method_46434(left + 344, top + 62, 100, 22).method_46436(class_7919.method_47407(class_2561.method_43470("Open the folder where Midaro reads music"))).method_46431());
            method_37063(class_4185.method_46430(class_2561.method_43470("Theme"), button -> cycleTheme()).method_46434(left + 344, top + 98, 100, 22).method_46431());
            method_37063(class_4185.method_46430(class_2561.method_43470("-"), button -> changeOpacity(-8)).method_46434(left + 344, top + 134, 28, 22).method_46431());
            method_37063(class_4185.method_46430(class_2561.method_43470("+"), button -> changeOpacity(8)).method_46434(left + 416, top + 134, 28, 22).method_46431());
        }

        if (page == Page.VOICE) {
            // Each -/+ pair steps one value by 5 and clamps it to 0..100.
            method_37063(class_4185.method_46430(class_2561.method_43470("-"), button -> changeVolume(-5)).method_46434(left + 344, top + 70, 28, 22).method_46431());
            method_37063(class_4185.method_46430(class_2561.method_43470("+"), button -> changeVolume(5)).method_46434(left + 416, top + 70, 28, 22).method_46431());
            method_37063(class_4185.method_46430(class_2561.method_43470("-"), button -> changeSoftness(-5)).method_46434(left + 344, top + 106, 28, 22).method_46431());
            method_37063(class_4185.method_46430(class_2561.method_43470("+"), button -> changeSoftness(5)).method_46434(left + 416, top + 106, 28, 22).method_46431());
            method_37063(class_4185.method_46430(class_2561.method_43470("-"), button -> changeVoiceMusicVolume(-5)).method_46434(left + 344, top + 142, 28, 22).method_46431());
            method_37063(class_4185.method_46430(class_2561.method_43470("+"), button -> changeVoiceMusicVolume(5)).method_46434(left + 416, top + 142, 28, 22).method_46431());
            // toggleLabel() is read once, when this button is built, so the text does not follow
            // the flag by itself. The handler flips the flag, saves, and then calls method_41843
            // like the other setting handlers.
            method_37063(class_4185.method_46430(class_2561.method_43470("Broadcast: " + toggleLabel()), button -> {
                MidaroConfig.get().broadcastToVoiceChat = !MidaroConfig.get().broadcastToVoiceChat;
                MidaroConfig.save();
                method_41843();
            }).method_46434(left + 328, top + 178, 116, 22).method_46436(class_7919.method_47407(class_2561.method_43470("Mix music into outgoing Simple Voice Chat audio"))).method_46431());
        }
    }

    @Override
    public void method_25432() {
        // Saves once more here on top of the save each setting change already makes.
        MidaroConfig.save();
    }

    @Override
    public void method_25419() {
        // Guards field_22787 being null. parent can itself be null when the no-arg constructor was
        // used.
        if (field_22787 != null) {
            field_22787.method_1507(parent);
        }
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // Fills the whole screen first, then draws the panel layers from back to front.
        graphics.method_25294(0, 0, field_22789, field_22790, BACKDROP);
        int left = left();
        int top = top();
        drawThemeShell(graphics, left, top);
        graphics.method_25294(left + 1, top + 1, left + 467, top + 2, 0x55FFFFFF);
        // The sidebar alpha is the panel alpha plus 48, capped at 230. At panelOpacity 50 that is
        // 127 + 48 = 175.
        graphics.method_25294(left, top, left + 112, top + 268, alpha(0xFF080B10, Math.min(230, opacity() + 48)));
        graphics.method_25294(left + 112, top, left + 113, top + 268, 0x33111111);
        drawBrand(graphics, left, top);
        drawContent(graphics, left, top, mouseX, mouseY);
        drawPlayerBar(graphics, left, top);
        // The super call comes last, so whatever it draws lands over the custom fills above.
        super.method_25394(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        // Rows are tested before super, so a click on a row is consumed and never reaches the
        // widgets. A click anywhere else falls through.
        if (page == Page.LIBRARY) {
            Track clicked = trackAt(click.comp_4798(), click.comp_4799());
            if (clicked != null) {
                selectedTrack = clicked;
                message = clicked.title();
                if (doubled) {
                    // Selection happens even for tracks MusicPlayer cannot play. playSelected then
                    // reports the format instead of playing.
                    playSelected();
                }
                return true;
            }
        } else if (page == Page.QUEUE) {
            // Queue rows only select; a double click here does not start playback.
            Track queued = queuedTrackAt(click.comp_4798(), click.comp_4799());
            if (queued != null) {
                selectedTrack = queued;
                message = queued.title();
                return true;
            }
        }
        return super.method_25402(click, doubled);
    }

    private void drawBrand(class_332 graphics, int left, int top) {
        drawLogoMark(graphics, left + 16, top + 15);
        graphics.method_51433(field_22793, "Midaro", left + 42, top + 16, TEXT, false);
        graphics.method_51433(field_22793, "By: ExampleMaker", left + 42, top + 29, theme().accent, false);
        graphics.method_51433(field_22793, theme().name + " theme", left + 18, top + 42, MUTED, false);
    }

    private void drawLogoMark(class_332 graphics, int x, int y) {
        // Built from fills inside an 18 by 19 pixel box starting at (x, y). Two accent blocks sit
        // on top and two small text-coloured squares below.
        graphics.method_25294(x, y + 4, x + 18, y + 19, alpha(0xFF0A0D13, Math.min(245, opacity() + 35)));
        graphics.method_25294(x + 2, y + 2, x + 8, y + 7, theme().accent);
        graphics.method_25294(x + 10, y, x + 16, y + 7, theme().secondAccent);
        graphics.method_25294(x + 5, y + 8, x + 14, y + 11, theme().accent);
        graphics.method_25294(x + 4, y + 13, x + 7, y + 16, TEXT);
        graphics.method_25294(x + 11, y + 13, x + 14, y + 16, TEXT);
    }

    private void drawContent(class_332 graphics, int left, int top, int mouseX, int mouseY) {
        // The page label goes on the left and message starts 174 pixels to the right of it.
        graphics.method_51433(field_22793, page.label, left + 130, top + 18, TEXT, false);
        graphics.method_51433(field_22793, message, left + 304, top + 18, MUTED, false);

        if (page == Page.LIBRARY) {
            drawLibrary(graphics, left + 130, top + 68, mouseX, mouseY);
        } else if (page == Page.NOW_PLAYING) {
            drawNowPlaying(graphics, left + 130, top + 50);
        } else if (page == Page.QUEUE) {
            drawQueue(graphics, left + 130, top + 50, mouseX, mouseY);
        } else if (page == Page.VOICE) {
            drawVoice(graphics, left + 130, top + 54);
        } else {
            drawSettings(graphics, left + 130, top + 54);
        }
    }

    private void drawLibrary(class_332 graphics, int x, int y, int mouseX, int mouseY) {
        if (visibleTracks.isEmpty()) {
            drawPanelText(graphics, x, y, 314, 64, "No tracks found", "Drop MP3/WAV files into minecraft/midaro-music");
            return;
        }

        // Shows at most 7 rows, 22 pixels apart and 19 tall, which leaves a 3 pixel gap. trackAt
        // repeats these numbers, so a change here needs the same change there.
        int count = Math.min(visibleTracks.size(), 7);
        for (int i = 0; i < count; i++) {
            Track track = visibleTracks.get(i);
            int rowY = y + i * 22;
            boolean hovered = mouseX >= x && mouseX <= x + 314 && mouseY >= rowY && mouseY <= rowY + 19;
            // The selected colour wins over the hover colour. Tracks are compared with
            // Track.equals, not by identity.
            boolean selected = track.equals(selectedTrack);
            graphics.method_25294(x, rowY, x + 314, rowY + 19, selected ? accentDim() : hovered ? alpha(0xFF414A58, 136) : alpha(0xFF303744, 102));
            graphics.method_51433(field_22793, shorten(track.title(), 40), x + 10, rowY + 6, TEXT, false);
            // The badge is drawn in the accent colour when MusicPlayer.canPlay accepts the track,
            // otherwise in MUTED.
            graphics.method_51433(field_22793, formatBadge(track), x + 260, rowY + 6, MusicPlayer.canPlay(track) ? theme().accent : MUTED, false);
        }
    }

    private void drawNowPlaying(class_332 graphics, int x, int y) {
        Track active = MusicPlayer.currentTrack();
        // A playing track takes precedence; selectedTrack is shown only when nothing is playing.
        Track shown = active == null ? selectedTrack : active;
        graphics.method_25294(x, y, x + 314, y + 124, innerPanel());
        graphics.method_25294(x + 18, y + 18, x + 78, y + 78, 0xFF101822);
        graphics.method_25294(x + 34, y + 34, x + 62, y + 62, theme().accent);
        graphics.method_51433(field_22793, shown == null ? "Nothing selected" : shorten(shown.title(), 28), x + 94, y + 24, TEXT, false);
        graphics.method_51433(field_22793, MusicPlayer.status(), x + 94, y + 42, MUTED, false);
        graphics.method_51433(field_22793, "Volume " + MidaroConfig.get().volume + "%", x + 94, y + 60, MUTED, false);
        graphics.method_51433(field_22793, "Double-click a library track to play.", x + 18, y + 98, MUTED, false);
    }

    private void drawQueue(class_332 graphics, int x, int y, int mouseX, int mouseY) {
        if (queue.isEmpty()) {
            drawPanelText(graphics, x, y, 314, 64, "Queue is empty", "Select a track and press Queue");
            return;
        }

        // Only the first 7 queued tracks are drawn, numbered from 1. queuedTrackAt covers the same
        // 7.
        for (int i = 0; i < Math.min(queue.size(), 7); i++) {
            Track track = queue.get(i);
            int rowY = y + i * 22;
            boolean hovered = mouseX >= x && mouseX <= x + 314 && mouseY >= rowY && mouseY <= rowY + 19;
            graphics.method_25294(x, rowY, x + 314, rowY + 19, hovered ? alpha(0xFF414A58, 136) : alpha(0xFF303744, 102));
            graphics.method_51433(field_22793, (i + 1) + ". " + shorten(track.title(), 35), x + 10, rowY + 6, TEXT, false);
        }
    }

    private void drawVoice(class_332 graphics, int x, int y) {
        graphics.method_25294(x, y, x + 314, y + 166, innerPanel());
        graphics.method_51433(field_22793, "Voice broadcast", x + 14, y + 14, TEXT, false);
        // The flag is read every frame, so the text changes as soon as the config value does.
        graphics.method_51433(field_22793, MidaroConfig.get().broadcastToVoiceChat ? "Enabled" : "Disabled", x + 14, y + 30, MidaroConfig.get().broadcastToVoiceChat ? theme().accent : MUTED, false);
        // Asked every frame, so the text follows plugin state without any rebuild.
        graphics.method_51433(field_22793, MidaroVoicechatPlugin.isAvailable() ? "voice chat ready" : "voice chat not ready", x + 86, y + 30, MUTED, false);
        graphics.method_51433(field_22793, "Speaker volume", x + 14, y + 62, TEXT, false);
        graphics.method_51433(field_22793, MidaroConfig.get().volume + "%", x + 152, y + 76, MUTED, false);
        graphics.method_51433(field_22793, "Softness", x + 14, y + 98, TEXT, false);
        graphics.method_51433(field_22793, MidaroConfig.get().softness + "%", x + 152, y + 112, MUTED, false);
        graphics.method_51433(field_22793, "Voice music", x + 14, y + 134, TEXT, false);
        graphics.method_51433(field_22793, MidaroConfig.get().voiceMusicVolume + "%", x + 152, y + 148, MUTED, false);
        graphics.method_51433(field_22793, "Hold push-to-talk or use open mic.", x + 14, y + 182, MUTED, false);
    }

    private void drawSettings(class_332 graphics, int x, int y) {
        graphics.method_25294(x, y, x + 314, y + 156, innerPanel());
        graphics.method_51433(field_22793, "Music folder", x + 14, y + 14, TEXT, false);
        // Long paths are cut to 39 characters. A 50-character path shows its first 36 characters
        // plus "...".
        graphics.method_51433(field_22793, shorten(MidaroConfig.get().musicFolder, 39), x + 14, y + 30, theme().accent, false);
        graphics.method_51433(field_22793, "Theme", x + 14, y + 50, TEXT, false);
        graphics.method_51433(field_22793, theme().name, x + 14, y + 66, MUTED, false);
        graphics.method_51433(field_22793, "Transparency", x + 14, y + 86, TEXT, false);
        graphics.method_51433(field_22793, MidaroConfig.get().panelOpacity + "%", x + 14, y + 102, MUTED, false);
        graphics.method_51433(field_22793, "Some themes animate ears or petals.", x + 14, y + 128, MUTED, false);
    }

    private void drawPlayerBar(class_332 graphics, int left, int top) {
        graphics.method_25294(left + 112, top + 218, left + 468, top + 219, 0x33111111);
        // Uses the same precedence as drawNowPlaying: the playing track first, then the selection.
        Track shown = MusicPlayer.currentTrack() == null ? selectedTrack : MusicPlayer.currentTrack();
        String title = shown == null ? "Select a track" : shorten(shown.title(), 28);
        graphics.method_51433(field_22793, title, left + 130, top + 212, TEXT, false);
        graphics.method_51433(field_22793, MusicPlayer.status(), left + 130, top + 224, MUTED, false);
    }

    private void drawPanelText(class_332 graphics, int x, int y, int w, int h, String title, String body) {
        graphics.method_25294(x, y, x + w, y + h, innerPanel());
        graphics.method_51433(field_22793, title, x + 14, y + 15, TEXT, false);
        graphics.method_51433(field_22793, body, x + 14, y + 35, MUTED, false);
    }

    private void addNavButton(Page target, int x, int y) {
        boolean selected = page == target;
        // The "> " prefix is chosen when the button is built, from the page value at that moment.
        method_37063(class_4185.method_46430(class_2561.method_43470((selected ? "> " : "") + target.label), button -> {
            page = target;
            method_41843();
        }).method_46434(x, y, 84, 22).method_46431());
    }

    private void drawThemeShell(class_332 graphics, int left, int top) {
        // The base fill uses the panel alpha. Gradient themes add translucent bands over the top
        // 90 pixels and the 90 below, and every theme gets a 4 pixel accent stripe.
        graphics.method_25294(left, top, left + 468, top + 268, alpha(0xFF0D1118, opacity()));
        if (theme().gradient) {
            graphics.method_25294(left, top, left + 468, top + 90, alpha(theme().accent, 46));
            graphics.method_25294(left, top + 90, left + 468, top + 180, alpha(theme().secondAccent, 30));
        }
        graphics.method_25294(left, top, left + 468, top + 4, theme().accent);
        if (theme().petals) {
            drawPetals(graphics, left, top);
        }
        // Only one ear style is drawn, in the order cat, dog, elephant. Petals are independent of
        // the ears.
        if (theme().cat) {
            drawCatEars(graphics, left, top);
        } else if (theme().dog) {
            drawDogEars(graphics, left, top);
        } else if (theme().elephant) {
            drawElephantEars(graphics, left, top);
        }
    }

    private void drawCatEars(class_332 graphics, int left, int top) {
        int accent = theme().accent;
        // Derived from method_658 divided by 180 and truncated, giving an offset from -4 to 4 that
        // repeats about every 1131 ms (2π × 180). Negative y offsets put the ears above the
        // panel's top edge.
        int flap = (int) (Math.sin(class_156.method_658() / 180.0D) * 4.0D);
        graphics.method_25294(left + 34, top - 15 + flap, left + 48, top, alpha(0xFF0D1118, opacity()));
        graphics.method_25294(left + 48, top - 10 + flap / 2, left + 60, top, alpha(0xFF0D1118, opacity()));
        graphics.method_25294(left + 39, top - 9 + flap, left + 49, top - 2, accent);
        // The right ear uses the opposite sign of flap, so the two sides move in mirror image.
        graphics.method_25294(left + 408, top - 10 - flap / 2, left + 420, top, alpha(0xFF0D1118, opacity()));
        graphics.method_25294(left + 420, top - 15 - flap, left + 434, top, alpha(0xFF0D1118, opacity()));
        graphics.method_25294(left + 419, top - 9 - flap, left + 429, top - 2, accent);
    }

    private void drawDogEars(class_332 graphics, int left, int top) {
        int ear = alpha(0xFF1B1410, Math.min(245, opacity() + 30));
        // The same scheme with divisor 230 and amplitude 3, so it stays within -3..3 and repeats
        // about every 1445 ms.
        int wobble = (int) (Math.sin(class_156.method_658() / 230.0D) * 3.0D);
        graphics.method_25294(left + 30, top - 8 + wobble, left + 52, top + 20, ear);
        graphics.method_25294(left + 38, top - 2 + wobble, left + 60, top + 30, ear);
        graphics.method_25294(left + 410, top - 8 - wobble, left + 432, top + 20, ear);
        graphics.method_25294(left + 402, top - 2 - wobble, left + 424, top + 30, ear);
        graphics.method_25294(left + 40, top + 2 + wobble, left + 50, top + 18, theme().accent);
        graphics.method_25294(left + 418, top + 2 - wobble, left + 428, top + 18, theme().accent);
    }

    private void drawElephantEars(class_332 graphics, int left, int top) {
        int ear = alpha(0xFF2A3038, Math.min(245, opacity() + 28));
        // Amplitude 5 with divisor 260, repeating about every 1634 ms. It shifts the whole ear,
        // top and bottom alike.
        int sway = (int) (Math.sin(class_156.method_658() / 260.0D) * 5.0D);
        graphics.method_25294(left + 20, top + 12 + sway, left + 72, top + 74 + sway, ear);
        graphics.method_25294(left + 396, top + 12 - sway, left + 448, top + 74 - sway, ear);
        graphics.method_25294(left + 40, top + 30 + sway, left + 58, top + 58 + sway, theme().accent);
        graphics.method_25294(left + 410, top + 30 - sway, left + 428, top + 58 - sway, theme().accent);
    }

    private void drawPetals(class_332 graphics, int left, int top) {
        long time = class_156.method_658();
        int petal = theme().secondAccent;
        for (int i = 0; i < 24; i++) {
            // floorMod keeps each of the 24 petals inside a 320 by 190 area that wraps around. For
            // example, i=2 at time 9000 gives x = left+120+(74+200)%320 = left+394 and y =
            // top+12+(58+150)%190 = top+30.
            int x = left + 120 + Math.floorMod(i * 37 + (int) (time / 45L), 320);
            int y = top + 12 + Math.floorMod(i * 29 + (int) (time / 60L), 190);
            // Adding i to the phase staggers the ±5 sideways drift so the petals do not sway in
            // step.
            int drift = (int) (Math.sin(time / 220.0D + i) * 5.0D);
            graphics.method_25294(x + drift, y, x + drift + 4, y + 3, alpha(petal, 160));
            graphics.method_25294(x + drift + 1, y + 3, x + drift + 3, y + 5, alpha(0xFFFFFFFF, 90));
        }
    }

    /**
     * Must match drawLibrary: origin (left+130, top+68), rows 22 apart and 19 tall, at most 7. Row
     * 2 therefore spans top+112 to top+131, and clicks in the gaps return null.
     */
    private Track trackAt(double mouseX, double mouseY) {
        int x = left() + 130;
        int y = top() + 68;
        int count = Math.min(visibleTracks.size(), 7);
        for (int i = 0; i < count; i++) {
            int rowY = y + i * 22;
            if (mouseX >= x && mouseX <= x + 314 && mouseY >= rowY && mouseY <= rowY + 19) {
                return visibleTracks.get(i);
            }
        }
        return null;
    }

    /**
     * Mirrors drawQueue. The geometry is the same as trackAt except that the origin is top+50.
     */
    private Track queuedTrackAt(double mouseX, double mouseY) {
        int x = left() + 130;
        int y = top() + 50;
        for (int i = 0; i < Math.min(queue.size(), 7); i++) {
            int rowY = y + i * 22;
            if (mouseX >= x && mouseX <= x + 314 && mouseY >= rowY && mouseY <= rowY + 19) {
                return queue.get(i);
            }
        }
        return null;
    }

    private void playSelected() {
        // Each failure path leaves only a message; nothing reaches MusicPlayer.
        if (selectedTrack == null) {
            message = "Pick a track first";
            return;
        }
        if (!MusicPlayer.canPlay(selectedTrack)) {
            message = "Unsupported: " + formatBadge(selectedTrack);
            return;
        }
        MusicPlayer.play(selectedTrack);
        message = "Playing " + selectedTrack.title();
    }

    private void queueSelected() {
        if (selectedTrack == null) {
            message = "Pick a track first";
            return;
        }
        // No duplicate check, so queueing the same track twice lists it twice.
        queue.add(selectedTrack);
        message = "Queued " + selectedTrack.title();
    }

    private void reloadLibrary() {
        Path musicFolder = Path.of(MidaroConfig.get().musicFolder);
        tracks = MusicLibrary.scan(musicFolder);
        String query = searchBox == null ? "" : searchBox.method_1882();
        visibleTracks = MusicLibrary.filter(tracks, query);
        // Keeps the selection if the new visible list still contains it. Otherwise it falls back
        // to the first visible track, or to null when nothing matches.
        if (selectedTrack == null || !visibleTracks.contains(selectedTrack)) {
            selectedTrack = visibleTracks.isEmpty() ? null : visibleTracks.getFirst();
        }
    }

    private void changeVolume(int amount) {
        // Clamps to 0..100, so 98 + 5 gives 100. Only volume also calls MusicPlayer.applyVolume.
        MidaroConfig.get().volume = Math.clamp(MidaroConfig.get().volume + amount, 0, 100);
        MidaroConfig.save();
        MusicPlayer.applyVolume();
        method_41843();
    }

    private void changeSoftness(int amount) {
        MidaroConfig.get().softness = Math.clamp(MidaroConfig.get().softness + amount, 0, 100);
        MidaroConfig.save();
        method_41843();
    }

    private void changeVoiceMusicVolume(int amount) {
        MidaroConfig.get().voiceMusicVolume = Math.clamp(MidaroConfig.get().voiceMusicVolume + amount, 0, 100);
        MidaroConfig.save();
        method_41843();
    }

    private void changeOpacity(int amount) {
        // Uses a narrower range than the other settings. opacity() then maps 25 to 64 and 92 to
        // 234.
        MidaroConfig.get().panelOpacity = Math.clamp(MidaroConfig.get().panelOpacity + amount, 25, 92);
        MidaroConfig.save();
        method_41843();
    }

    private void cycleTheme() {
        // Wraps on the count of Theme constants: with 25 of them, 24 + 1 becomes 0. theme()
        // applies floorMod again for stored values outside the range.
        MidaroConfig.get().theme = (MidaroConfig.get().theme + 1) % Theme.values().length;
        MidaroConfig.save();
        method_41843();
    }

    private void openMusicFolder() {
        Path path = Path.of(MidaroConfig.get().musicFolder);
        try {
            // The folder is created first so the open call has a real directory. Only IOException
            // is caught, and it sets the failure message.
            Files.createDirectories(path);
            class_156.method_668().method_60932(path);
            message = "Opened music folder";
        } catch (IOException exception) {
            message = "Could not open folder";
        }
    }

    private int left() {
        // Half the panel width off the screen centre. A width of 854 gives 427 - 234 = 193.
        return field_22789 / 2 - 234;
    }

    private int top() {
        return field_22790 / 2 - 134;
    }

    private String toggleLabel() {
        return MidaroConfig.get().broadcastToVoiceChat ? "On" : "Off";
    }

    private int opacity() {
        // Maps a percentage to an alpha byte with integer division, clamped to 64..235. 50 gives
        // 12750 / 100 = 127; 25 gives 63, which is raised to 64.
        return Math.clamp(MidaroConfig.get().panelOpacity * 255 / 100, 64, 235);
    }

    private int innerPanel() {
        // Sits 18 alpha steps above the panel, capped at 230, so inner panels stay a little more
        // solid than the shell.
        return alpha(0xFF171C25, Math.min(230, opacity() + 18));
    }

    private int accentDim() {
        return alpha(theme().accent, 112);
    }

    // Replaces the alpha channel of an ARGB colour.
    private int alpha(int color, int alpha) {
        // alpha(0xFF303744, 102) gives 0x66303744. An alpha of 300 is clamped to 255 before the
        // shift.
        return (Math.clamp(alpha, 0, 255) << 24) | (color & 0x00FFFFFF);
    }

    private Theme theme() {
        Theme[] themes = Theme.values();
        // floorMod maps any stored index, including a negative one, onto a valid constant. With 25
        // themes, -1 picks the last.
        int index = Math.floorMod(MidaroConfig.get().theme, themes.length);
        return themes[index];
    }

    private String formatBadge(Track track) {
        // Takes the text after the last dot in the file name and uppercases it. "song.mp3" gives
        // "MP3", ".hidden" gives "HIDDEN", "README" gives "FILE", and "track." gives an empty
        // badge.
        String fileName = track.path().getFileName().toString();
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "FILE" : fileName.substring(dot + 1).toUpperCase();
    }

    private String shorten(String value, int maxLength) {
        if (value.length() <= maxLength) {
            return value;
        }
        // The result is at most maxLength characters. "Hello World" with 8 gives "Hello...";
        // Math.max stops a negative cut when maxLength is below 3.
        return value.substring(0, Math.max(0, maxLength - 3)) + "...";
    }

    /**
     * label is used for the sidebar buttons and the content header. Button positions are set
     * explicitly, not from the declaration order.
     */
    private enum Page {
        LIBRARY("Library"),
        NOW_PLAYING("Now"),
        QUEUE("Queue"),
        VOICE("Voice"),
        SETTINGS("Settings");

        private final String label;

        Page(String label) {
            this.label = label;
        }
    }

    /**
     * The config stores a position in values(), so inserting or reordering constants changes which
     * theme a saved index picks.
     */
    private enum Theme {
        EMERALD("Emerald", 0xFF38D979),
        OCEAN("Ocean", 0xFF4DB7FF),
        ROSE("Rose", 0xFFFF6F91),
        CAT_PINK("Cat Pink", 0xFFFFB3C7, 0xFFFFD8E7, true, false, false, false, false),
        CAT_MINT("Cat Mint", 0xFF8EF7C4, 0xFFD7FFE9, true, false, false, false, false),
        CAT_LAVENDER("Cat Lavender", 0xFFC9B6FF, 0xFFE8DEFF, true, false, false, false, false),
        CAT_BLUE("Cat Blue", 0xFF9BD7FF, 0xFFE1F3FF, true, false, false, false, false),
        CAT_FIRE("Cat Fire", 0xFFFF7A38, 0xFFFFD1A6, true, false, false, true, false),
        DOG("Dog", 0xFFD8A15D, 0xFFFFD7A1, false, true, false, false, false),
        DOG_BLUE("Dog Blue", 0xFF7DB7FF, 0xFFBFD9FF, false, true, false, false, false),
        ELEPHANT("Elephant", 0xFFB6C2D1, 0xFFE1E8F0, false, false, true, false, false),
        ELEPHANT_ROSE("Elephant Rose", 0xFFFF9EB8, 0xFFFFD7E2, false, false, true, false, false),
        AFRIKA_RED("Afrika Red", 0xFFFF3030),
        AFRIKA_SUNSET("Afrika Sunset", 0xFFFF3030, 0xFFFFC857, false, false, false, true, false),
        SAKURA("Sakura", 0xFFFF8FB8, 0xFFFFC7DA, false, false, false, true, true),
        PETAL_DREAM("Petal Dream", 0xFFC9B6FF, 0xFFFFB3C7, false, false, false, true, true),
        FOREST("Forest", 0xFF5DDA74),
        ICE("Ice", 0xFF8DEBFF),
        LAVA("Lava", 0xFFFF5A36, 0xFFFFC857, false, false, false, true, false),
        CANDY("Candy", 0xFFFF7BC8, 0xFF77E7FF, false, false, false, true, true),
        MIDNIGHT("Midnight", 0xFF7C8CFF),
        GOLD("Gold", 0xFFFFC857),
        NEON_GRADIENT("Neon Gradient", 0xFF38D979, 0xFF4DB7FF, false, true),
        SUNSET_GRADIENT("Sunset Gradient", 0xFFFF6F91, 0xFFFFC857, false, true),
        AFRIKA_GRADIENT("Afrika Gradient", 0xFFFF3030, 0xFF38D979, false, true);

        private final String name;
        private final int accent;
        private final int secondAccent;
        private final boolean cat;
        private final boolean dog;
        private final boolean elephant;
        private final boolean gradient;
        private final boolean petals;

        /**
         * Plain themes: the second accent equals the accent and every decoration flag is off.
         */
        Theme(String name, int accent) {
            this(name, accent, accent, false, false, false, false, false);
        }

        Theme(String name, int accent, boolean cat) {
            this(name, accent, accent, cat, false, false, false, false);
        }

        /**
         * Leaves dog, elephant and petals off. The gradient themes call it with cat false and
         * gradient true.
         */
        Theme(String name, int accent, int secondAccent, boolean cat, boolean gradient) {
            this(name, accent, secondAccent, cat, false, false, gradient, false);
        }

        /**
         * The flag order is cat, dog, elephant, gradient, petals. For example, SAKURA turns on
         * gradient and petals, and CAT_FIRE turns on cat and gradient.
         */
        Theme(String name, int accent, int secondAccent, boolean cat, boolean dog, boolean elephant, boolean gradient, boolean petals) {
            this.name = name;
            this.accent = accent;
            this.secondAccent = secondAccent;
            this.cat = cat;
            this.dog = dog;
            this.elephant = elephant;
            this.gradient = gradient;
            this.petals = petals;
        }
    }
}
