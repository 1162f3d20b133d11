/*
 * Builds a voice chat control panel: a button per channel, mic and speaker mute toggles, volume
 * buttons and a connect/disconnect toggle. Live state is read on every build and click from two
 * places: the VoiceSessionManager held by the mod bootstrap, and HeroSocialScreen's static
 * accessors for the current session, user and mute flag. A click changes that shared state, then
 * either relabels the clicked button or calls rebuildWidgets so init runs again and recomputes
 * every label. When there is no bootstrap or voice service, only the Close button is built.
 */
package com.mivetix.mod.screen;

import com.mivetix.core.social.voice.VoiceSession;
import com.mivetix.core.social.voice.VoiceSessionManager;
import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.MiveTixBootstrap;
import com.mivetix.mod.MiveTixMod;
import com.mivetix.mod.compat.McCompat;
import com.mivetix.mod.feature.notification.NotificationManager;
import com.mivetix.mod.screen.compat.InputCompatScreen;

import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Client-only screen. Connection, mute and volume live in the core voice service
 * (bootstrap.voice()), the same session the social hub's Voice tab shows, so a rebuild or a reopen
 * shows them as they are. Only the channel picked while not connected is a field.
 */
@Environment(EnvType.CLIENT)
public class HeroVoiceScreen extends InputCompatScreen {

    /**
     * Display names of the channels; connect lowercases the picked one to get the channel id, so
     * "Party" becomes "party".
     */
    private final List<String> channels = List.of("General", "Party", "Guild");
    /**
     * Kept across rebuildWidgets because it is a field, so a channel picked while disconnected
     * stays marked; init overwrites it when a connected session's channel id matches one of the
     * names.
     */
    private String currentChannel = "General";

    public HeroVoiceScreen() {
        super(Component.literal("Voice Chat"));
    }

    @Override
    protected void init() {
        Minecraft mc = Minecraft.getInstance();
        int cx = this.width / 2;
        int y = 40;

        addRenderableWidget(Button.builder(Component.literal("Close"), btn -> McCompat.setScreen(mc, null))
            .pos(this.width - 60, 5).size(50, 20).build());
        // Without a voice service the other buttons would have nothing to act on, so init stops
        // after Close.
        VoiceSessionManager voice = voice();
        if (voice == null) return;
        // While connected, the marked channel is the session's.
        VoiceSession session = HeroSocialScreen.voiceSession();
        // Compares each lowercased name with the session's channel id, the same form connect
        // passes to createSession, so a session made here maps back to its button.
        for (String ch : channels) {
            if (session != null && ch.toLowerCase(Locale.ROOT).equals(session.channelId())) currentChannel = ch;
        }

        // The ▶ marker is set when the widgets are built, so picking a channel rebuilds; while
        // connected, picking one moves the session there.
        for (int i = 0; i < channels.size(); i++) {
            String ch = channels.get(i);
            boolean active = ch.equals(currentChannel);
            int idx = i;
            addRenderableWidget(Button.builder(
                Component.literal((active ? "§a▶ " : "  ") + ch),
                btn -> { currentChannel = ch; if (HeroSocialScreen.voiceSession() != null) connect(); rebuildWidgets(); }
            ).pos(10 + i * 90, y).size(85, 20).build());
        }
        y += 30;

        // toggleMic only warns when no session exists, so re-reading muted() afterwards leaves the
        // label unchanged in that case.
        addRenderableWidget(Button.builder(
            Component.literal("Mic: " + (HeroSocialScreen.muted() ? "§cMuted" : "§aUnmuted")),
            btn -> { toggleMic(); btn.setMessage(Component.literal("Mic: " + (HeroSocialScreen.muted() ? "§cMuted" : "§aUnmuted"))); }
        ).pos(10, y).size(100, 20).build());

        addRenderableWidget(Button.builder(
            Component.literal("Speaker: " + (voice.isSpeakerMuted() ? "§cMuted" : "§aUnmuted")),
            btn -> {
                // The new label is read back from the service after the change, so it shows what
                // the service stored.
                voice.setSpeakerMuted(!voice.isSpeakerMuted());
                btn.setMessage(Component.literal("Speaker: " + (voice.isSpeakerMuted() ? "§cMuted" : "§aUnmuted")));
            }
        ).pos(120, y).size(120, 20).build());
        y += 30;

        addRenderableWidget(Button.builder(
            Component.literal("Volume: " + voice.getVolume() + "%"),
            btn -> {
                // Relabels in place from getVolume after the call, so the shown number is whatever
                // the service kept.
                voice.setVolume(voice.getVolume() + 10);
                btn.setMessage(Component.literal("Volume: " + voice.getVolume() + "%"));
            }
        ).pos(10, y).size(90, 20).build());

        // - and + rebuild so the label shows the new value. The service keeps steps of 10 within
        // 0..100: 80 → 90 → 100 → 100.
        addRenderableWidget(Button.builder(
            Component.literal("-"),
            btn -> { voice.setVolume(voice.getVolume() - 10); rebuildWidgets(); }
        ).pos(110, y).size(30, 20).build());

        addRenderableWidget(Button.builder(
            Component.literal("+"),
            btn -> { voice.setVolume(voice.getVolume() + 10); rebuildWidgets(); }
        ).pos(145, y).size(30, 20).build());

        // The label reflects the session seen at build time, but the click checks the session
        // again, so it acts on the current state even if the label is stale.
        addRenderableWidget(Button.builder(
            Component.literal(session != null ? "§cDisconnect" : "§aConnect"),
            btn -> {
                if (HeroSocialScreen.voiceSession() != null) disconnect();
                else connect();
                btn.setMessage(Component.literal(HeroSocialScreen.voiceSession() != null ? "§cDisconnect" : "§aConnect"));
            }
        ).pos(cx - 40, this.height - 40).size(80, 20).build());
    }

    private static VoiceSessionManager voice() {
        MiveTixBootstrap b = MiveTixMod.getBootstrap();
        // Null when the bootstrap is not available, which init treats as having no voice service.
        return b != null ? b.voice() : null;
    }

    /** Joins the picked channel's session, leaving the one the player is in first. */
    private void connect() {
        VoiceSessionManager voice = voice();
        String userId = HeroSocialScreen.userId();
        VoiceSession old = HeroSocialScreen.voiceSession();
        if (old != null) voice.leaveSession(old.sessionId(), userId);
        // Picking "Guild" creates a session for "guild"; joinSession then uses that new session's
        // id with the player's id and name.
        VoiceSession session = voice.createSession(currentChannel.toLowerCase(Locale.ROOT));
        voice.joinSession(session.sessionId(), userId, HeroSocialScreen.username());
        NotificationManager.info("Joined voice channel '" + session.channelId() + "'");
    }

    private void disconnect() {
        // Only reached from the connect button after HeroSocialScreen.voiceSession() was found
        // non-null, so there is a session id to leave.
        voice().leaveSession(HeroSocialScreen.voiceSession().sessionId(), HeroSocialScreen.userId());
        NotificationManager.info("Left voice chat");
    }

    private void toggleMic() {
        VoiceSession session = HeroSocialScreen.voiceSession();
        if (session == null) {
            NotificationManager.warning("Connect first");
            return;
        }
        // Muting is per participant on the session, keyed by the player's id; muted() decides
        // which way to flip.
        if (HeroSocialScreen.muted()) session.unmuteParticipant(HeroSocialScreen.userId());
        else session.muteParticipant(HeroSocialScreen.userId());
    }

    @Override
    public void renderHero(GuiGraphics gui, int mouseX, int mouseY, float delta) {
        // The title is drawn after renderSuperHero so it sits on top of whatever that call paints.
        renderSuperHero(gui, mouseX, mouseY, delta);
        Font font = Minecraft.getInstance().font;
        int y = 24;

        DrawStringCompat.draw(gui, font, Component.literal("§6Voice Chat"), 10, y, 0xFFFFFFFF);
        y += 16;
    }

}
