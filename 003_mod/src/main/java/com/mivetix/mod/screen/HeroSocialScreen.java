/*
 * Shows the local player's friends, guilds, parties and voice state on one client screen with four
 * tabs, and changes them through the services that the bootstrap exposes. Each time init runs, it
 * builds the tab buttons, a name box and the action buttons for the active tab. Every action reads
 * the typed name and/or the selected row, calls a service, writes the status line and calls
 * rebuildWidgets, so labels such as Mute and Unmute match the new state. The fields activeTab,
 * selectedRow and status are shared by input, actions and drawing. The row arithmetic in onPress
 * mirrors the line layout of the render methods, so the two must change together.
 */
package com.mivetix.mod.screen;

import com.mivetix.core.social.friends.FriendRecord;
import com.mivetix.core.social.guilds.GuildRecord;
import com.mivetix.core.social.guilds.GuildVisibility;
import com.mivetix.core.social.parties.Party;
import com.mivetix.core.social.parties.PartyMember;
import com.mivetix.core.social.parties.PartyRole;
import com.mivetix.core.social.voice.VoiceParticipant;
import com.mivetix.core.social.voice.VoiceSession;
import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.MiveTixBootstrap;
import com.mivetix.mod.MiveTixMod;
import com.mivetix.mod.compat.McCompat;
import com.mivetix.mod.feature.notification.NotificationManager;
import com.mivetix.mod.screen.compat.InputCompatScreen;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/**
 * Social Hub -- a tabbed screen for friends, guilds, parties and voice.
 *
 * All data is read/written through the services exposed by the shared
 * {@link MiveTixBootstrap}.
 */
@Environment(EnvType.CLIENT)
public class HeroSocialScreen extends InputCompatScreen {

    /**
     * Order sets the button order from left to right, one button every 70 pixels. The same strings
     * are the activeTab values matched by the switches in init, onPress, onScroll and renderHero.
     */
    private static final String[] TABS = {"Friends", "Guilds", "Parties", "Voice"};
    /**
     * Y of the first line drawn in every tab. It is also the upper bound for list clicks, so the
     * row maths in onPress starts from it.
     */
    private static final int LIST_TOP = 40;
    /**
     * Height of one list line, used both when drawing rows and when mapping a click's Y back to a
     * row index.
     */
    private static final int ROW_H = 12;
    /**
     * Channel id that joinVoice looks up, or creates a session for, when the player is not already
     * in a voice session.
     */
    private static final String VOICE_CHANNEL = "general";

    /**
     * Read by init to pick the action buttons, so it must be set before rebuildWidgets runs, as
     * the tab buttons do.
     */
    private String activeTab = "Friends";
    /**
     * init creates a new box each time without copying the old value, so text typed before an
     * action is gone once that action rebuilds the widgets.
     */
    private EditBox nameInput;

    /** Selected row index within the active tab's list. -1 means none. */
    private int selectedRow = -1;
    /** Status line shown under the tab header. */
    private String status = "";

    /**
     * Passes the screen title to the parent screen.
     */
    public HeroSocialScreen() {
        super(Component.literal("Social Hub"));
    }

    /**
     * Runs when the screen opens and again on every rebuildWidgets. All widget positions are
     * computed from the current width and height.
     */
    @Override
    protected void init() {
        Minecraft mc = Minecraft.getInstance();

        // --- top tab buttons -------------------------------------------------
        for (int i = 0; i < TABS.length; i++) {
            // Copied into a local variable per iteration so each button's lambda captures its own
            // tab name.
            String tab = TABS[i];
            // The active tab's label gets the green Minecraft formatting code and the others dark
            // grey. Colours are fixed at build time, so switching tabs must rebuild.
            boolean active = tab.equals(activeTab);
            // Switching tabs sets selectedRow back to -1, because an index into one tab's list
            // would point at an unrelated row in another.
            addRenderableWidget(Button.builder(
                            Component.literal((active ? "\u00a7a" : "\u00a78") + tab),
                            b -> { activeTab = tab; selectedRow = -1; rebuildWidgets(); })
                    .pos(10 + i * 70, 10).size(66, 18).build());
        }

        // --- close button ----------------------------------------------------
        addRenderableWidget(Button.builder(Component.literal("Close"), b -> McCompat.setScreen(mc, null))
                .pos(width - 60, 5).size(50, 20).build());

        // --- name input (used by add friend / guild name / party name / invite / kick) ---
        nameInput = new EditBox(mc.font, 10, height - 38, 140, 18, Component.literal("Name..."));
        // Caps typed names and party names at 24 characters.
        nameInput.setMaxLength(24);
        // Registered as a widget so the parent screen handles its focus, typing and drawing.
        addRenderableWidget(nameInput);

        // --- tab-specific action buttons ------------------------------------
        int by = height - 62;
        // The action row sits at height - 62 with 20-pixel buttons, ending just above the name box
        // at height - 38. A tab with no case gets no action buttons.
        switch (activeTab) {
            // Friends actions: Add uses the typed name, Accept uses a pending row, Remove uses a
            // friend row.
            case "Friends" -> {
                addRenderableWidget(Button.builder(Component.literal("\u00a7a+ Add"), b -> addFriend())
                        .pos(10, by).size(60, 20).build());
                addRenderableWidget(Button.builder(Component.literal("\u00a7eAccept"), b -> acceptPending())
                        .pos(74, by).size(60, 20).build());
                addRenderableWidget(Button.builder(Component.literal("\u00a7cRemove"), b -> removeFriend())
                        .pos(138, by).size(60, 20).build());
            }
            // Guild actions: Create uses the typed name, while Join and Leave use the selected
            // guild row.
            case "Guilds" -> {
                addRenderableWidget(Button.builder(Component.literal("\u00a7aCreate"), b -> createGuild())
                        .pos(10, by).size(60, 20).build());
                addRenderableWidget(Button.builder(Component.literal("\u00a7eJoin"), b -> joinGuild())
                        .pos(74, by).size(60, 20).build());
                addRenderableWidget(Button.builder(Component.literal("\u00a7cLeave"), b -> leaveGuild())
                        .pos(138, by).size(60, 20).build());
            }
            // Party actions: Invite and Kick need both a selected party row and a typed name, and
            // Leave acts on the player's own party.
            case "Parties" -> {
                addRenderableWidget(Button.builder(Component.literal("\u00a7aCreate"), b -> createParty())
                        .pos(10, by).size(60, 20).build());
                addRenderableWidget(Button.builder(Component.literal("\u00a7eInvite"), b -> inviteToParty())
                        .pos(74, by).size(60, 20).build());
                addRenderableWidget(Button.builder(Component.literal("\u00a7cKick"), b -> kickFromParty())
                        .pos(138, by).size(60, 20).build());
                addRenderableWidget(Button.builder(Component.literal("Leave"), b -> leaveParty())
                        .pos(202, by).size(60, 20).build());
            }
            // Voice actions act on the player's current session, and the volume buttons act on the
            // voice service.
            case "Voice" -> {
                addRenderableWidget(Button.builder(Component.literal("\u00a7aJoin"), b -> joinVoice())
                        .pos(10, by).size(55, 20).build());
                addRenderableWidget(Button.builder(Component.literal("\u00a7cLeave"), b -> leaveVoice())
                        .pos(69, by).size(55, 20).build());
                // The label is chosen from muted() only when init runs, so it changes only because
                // toggleMute rebuilds the widgets.
                addRenderableWidget(Button.builder(Component.literal(muted() ? "\u00a7cUnmute" : "\u00a7eMute"), b -> toggleMute())
                        .pos(128, by).size(60, 20).build());
                // Each volume button passes a step of 10 in its direction to adjustVolume.
                addRenderableWidget(Button.builder(Component.literal("\u00a78Vol-"), b -> adjustVolume(-10))
                        .pos(192, by).size(45, 20).build());
                addRenderableWidget(Button.builder(Component.literal("\u00a78Vol+"), b -> adjustVolume(10))
                        .pos(241, by).size(45, 20).build());
            }
            // No extra buttons for an unknown tab name.
            default -> { }
        }
    }

    // ---- service access ------------------------------------------------------

    private static MiveTixBootstrap bootstrap() {
        // Can be null, and every helper below checks for that before using a service.
        return MiveTixMod.getBootstrap();
    }

    /** Id of the local player, preferring the player's UUID. */
    static String userId() {
        // Returns the UUID string when there is a bootstrap and player with a non-empty UUID.
        // Otherwise it returns the fixed "local-player", which is then used for every owner,
        // member and voice comparison.
        MiveTixBootstrap b = bootstrap();
        if (b != null && b.player() != null) {
            String id = b.player().getUUID();
            if (id != null && !id.isEmpty()) return id;
        }
        return "local-player";
    }

    /**
     * Same fallback pattern as userId: a null name or the literal "unknown" counts as missing and
     * yields "Player".
     */
    static String username() {
        MiveTixBootstrap b = bootstrap();
        if (b != null && b.player() != null) {
            String name = b.player().getUsername();
            if (name != null && !"unknown".equals(name)) return name;
        }
        return "Player";
    }

    /**
     * Trims the box text and returns null for empty or whitespace-only input, which the actions
     * read as "nothing typed".
     */
    private String typedName() {
        String value = nameInput != null ? nameInput.getValue().trim() : "";
        return value.isEmpty() ? null : value;
    }

    /**
     * An empty list when the bootstrap or friend service is missing, so sizes and loops in the
     * callers need no null checks.
     */
    private java.util.List<FriendRecord> friends() {
        MiveTixBootstrap b = bootstrap();
        return b != null && b.friends() != null ? b.friends().getFriends() : List.of();
    }

    /**
     * Pending rows come first in the Friends tab's combined row index, so several methods call
     * this just to find the offset of the friend rows.
     */
    private java.util.List<FriendRecord> pendingIncoming() {
        MiveTixBootstrap b = bootstrap();
        return b != null && b.friends() != null ? b.friends().getPendingIncoming() : List.of();
    }

    /**
     * Reports offline when the presence service is missing.
     */
    private boolean isOnline(String userId) {
        MiveTixBootstrap b = bootstrap();
        return b != null && b.presence() != null && b.presence().isOnline(userId);
    }

    /**
     * Row i on the Guilds tab is element i of this list, as long as the list keeps its order
     * between drawing and clicking.
     */
    private java.util.List<GuildRecord> guilds() {
        MiveTixBootstrap b = bootstrap();
        return b != null && b.guilds() != null ? b.guilds().listGuilds() : List.of();
    }

    /**
     * Row i on the Parties tab is element i of this list.
     */
    private java.util.List<Party> parties() {
        MiveTixBootstrap b = bootstrap();
        return b != null && b.parties() != null ? b.parties().listParties() : List.of();
    }

    /** The core session that holds the player, or null when not in voice; the voice screen reads it too. */
    static VoiceSession voiceSession() {
        // Returns null when there is no bootstrap or voice service, so a non-null result also
        // means both exist.
        MiveTixBootstrap b = bootstrap();
        if (b == null || b.voice() == null) return null;
        // Looks the session up by userId(), so the "local-player" fallback is used when no real
        // UUID is available.
        return b.voice().findSessionOf(userId());
    }

    /** Whether the player's microphone is muted in the core session. */
    static boolean muted() {
        // Not being in voice, or having no participant entry, counts as not muted.
        VoiceSession session = voiceSession();
        VoiceParticipant me = session != null ? session.getParticipant(userId()) : null;
        return me != null && me.muted();
    }

    // ---- actions -------------------------------------------------------------

    private void addFriend() {
        // Checks the request service before the name, so an unavailable system is reported even
        // when the box is empty.
        MiveTixBootstrap b = bootstrap();
        String name = typedName();
        if (b == null || b.friendRequests() == null) {
            NotificationManager.error("Friend system unavailable");
            return;
        }
        if (name == null) {
            NotificationManager.warning("Type a player name first");
            return;
        }
        // The typed name is passed as both arguments. A null result is reported as an existing
        // relationship with that name.
        FriendRecord record = b.friendRequests().sendRequest(name, name);
        if (record != null) {
            status = "Request sent to " + name;
            NotificationManager.success("Friend request sent to " + name);
        } else {
            status = "Already have a relationship with " + name;
            NotificationManager.warning(status);
        }
        rebuildWidgets();
    }

    /**
     * Accepts the selected pending request when selectedRow lies inside the pending range, and
     * otherwise the first one. Example: with 2 pending and selectedRow 3 (a friend row),
     * pending[0] is accepted.
     */
    private void acceptPending() {
        MiveTixBootstrap b = bootstrap();
        java.util.List<FriendRecord> pending = pendingIncoming();
        if (pending.isEmpty()) {
            NotificationManager.warning("No pending friend requests");
            return;
        }
        FriendRecord target = (selectedRow >= 0 && selectedRow < pending.size())
                ? pending.get(selectedRow) : pending.get(0);
        // Checked after the list because pending requests come from the friends service, while
        // accepting goes through the separate request service.
        if (b == null || b.friendRequests() == null) return;
        b.friendRequests().acceptRequest(target.relationshipId());
        status = "Accepted " + target.displayName();
        NotificationManager.success("You are now friends with " + target.displayName());
        // Clears the selection because the pending list just lost an entry, so the old index may
        // now point elsewhere.
        selectedRow = -1;
        rebuildWidgets();
    }

    private void removeFriend() {
        MiveTixBootstrap b = bootstrap();
        java.util.List<FriendRecord> list = friends();
        // Friend rows come after the pending rows in the selection index.
        int index = selectedRow - pendingIncoming().size();
        // Example: with 2 pending requests, selectedRow 3 gives index 1, the second friend.
        // selectedRow 1 gives -1, a pending row, and produces the warning.
        if (index < 0 || index >= list.size()) {
            NotificationManager.warning("Select a friend first");
            return;
        }
        FriendRecord target = list.get(index);
        if (b == null || b.friendRequests() == null) return;
        // Removal is keyed by the relationship id, not by the friend's user id.
        b.friendRequests().removeFriend(target.relationshipId());
        status = "Removed " + target.displayName();
        NotificationManager.info("Removed " + target.displayName() + " from friends");
        selectedRow = -1;
        rebuildWidgets();
    }

    /**
     * Unlike the selection-based actions, this checks the service first and reports an error
     * rather than returning silently.
     */
    private void createGuild() {
        MiveTixBootstrap b = bootstrap();
        if (b == null || b.guilds() == null) {
            NotificationManager.error("Guild system unavailable");
            return;
        }
        String name = typedName();
        if (name == null) {
            NotificationManager.warning("Type a guild name first");
            return;
        }
        // The new guild always gets this fixed description, PUBLIC visibility and the local player
        // as owner.
        GuildRecord guild = b.guilds().createGuild(name, "Created from the Social Hub",
                userId(), username(), GuildVisibility.PUBLIC);
        status = "Created guild " + guild.name();
        NotificationManager.success("Guild '" + name + "' created");
        rebuildWidgets();
    }

    private void joinGuild() {
        MiveTixBootstrap b = bootstrap();
        java.util.List<GuildRecord> list = guilds();
        // Guild rows sit directly under one header line, so selectedRow indexes the guild list
        // with no offset.
        if (selectedRow < 0 || selectedRow >= list.size()) {
            NotificationManager.warning("Select a guild first");
            return;
        }
        if (b == null || b.guilds() == null) return;
        GuildRecord guild = list.get(selectedRow);
        // A false result from addMember is shown as "Could not join" and the selection is kept.
        boolean joined = b.guilds().addMember(guild.guildId(), userId(), username());
        status = joined ? "Joined " + guild.name() : "Could not join " + guild.name();
        NotificationManager.info(status);
        rebuildWidgets();
    }

    private void leaveGuild() {
        MiveTixBootstrap b = bootstrap();
        java.util.List<GuildRecord> list = guilds();
        if (selectedRow < 0 || selectedRow >= list.size()) {
            NotificationManager.warning("Select a guild first");
            return;
        }
        if (b == null || b.guilds() == null) return;
        GuildRecord guild = list.get(selectedRow);
        // Leave disbands the whole guild when the player owns it, and otherwise only removes the
        // player's membership.
        if (userId().equals(guild.ownerId())) {
            b.guilds().disbandGuild(guild.guildId());
            status = "Disbanded " + guild.name();
            NotificationManager.warning("Guild '" + guild.name() + "' disbanded");
        } else {
            b.guilds().removeMember(guild.guildId(), userId());
            status = "Left " + guild.name();
            NotificationManager.info("You left guild '" + guild.name() + "'");
        }
        // Cleared because the list may have lost the guild that row pointed to.
        selectedRow = -1;
        rebuildWidgets();
    }

    private void createParty() {
        MiveTixBootstrap b = bootstrap();
        if (b == null || b.parties() == null) {
            NotificationManager.error("Party system unavailable");
            return;
        }
        String name = typedName();
        // When nothing is typed, the party is named after the player, for example "Player's Party"
        // when the username fallback is used.
        if (name == null) name = username() + "'s Party";
        Party party = b.parties().createParty(name, userId(), username());
        status = "Created party " + party.name();
        NotificationManager.success("Party '" + name + "' created");
        rebuildWidgets();
    }

    private void inviteToParty() {
        MiveTixBootstrap b = bootstrap();
        String name = typedName();
        java.util.List<Party> list = parties();
        if (selectedRow < 0 || selectedRow >= list.size()) {
            NotificationManager.warning("Select a party first");
            return;
        }
        if (name == null) {
            NotificationManager.warning("Type the player name to invite first");
            return;
        }
        if (b == null || b.parties() == null) return;
        Party party = list.get(selectedRow);
        // Adds the member straight onto the selected Party object, using the typed name as both id
        // and display name, with the MEMBER role and the current time. A false result is reported
        // as the party being full.
        boolean added = party.addMember(new PartyMember(name, name, PartyRole.MEMBER, false,
                System.currentTimeMillis()));
        status = added ? "Invited " + name + " to " + party.name()
                : party.name() + " is full";
        NotificationManager.info(status);
        rebuildWidgets();
    }

    private void kickFromParty() {
        MiveTixBootstrap b = bootstrap();
        String name = typedName();
        java.util.List<Party> list = parties();
        if (selectedRow < 0 || selectedRow >= list.size()) {
            NotificationManager.warning("Select a party first");
            return;
        }
        if (name == null) {
            NotificationManager.warning("Type the player name to kick first");
            return;
        }
        if (b == null || b.parties() == null) return;
        Party party = list.get(selectedRow);
        // Removes by the typed name. Members added by Invite use that name as their id, so Kick
        // finds them the same way.
        party.removeMember(name);
        status = "Kicked " + name + " from " + party.name();
        NotificationManager.warning(status);
        rebuildWidgets();
    }

    private void leaveParty() {
        MiveTixBootstrap b = bootstrap();
        if (b == null || b.parties() == null) return;
        // Acts on whichever party holds the player, not on the selected row.
        Party myParty = b.parties().findPartyByMember(userId());
        if (myParty == null) {
            NotificationManager.warning("You are not in a party");
            return;
        }
        PartyMember me = myParty.getMember(userId());
        // A leader's Leave disbands the party through the service, while any other member just
        // removes themselves from the Party object.
        boolean iAmLeader = me != null && me.role() == PartyRole.LEADER;
        if (iAmLeader) {
            b.parties().disbandParty(myParty.id());
            status = "Disbanded party " + myParty.name();
            NotificationManager.warning(status);
        } else {
            myParty.removeMember(userId());
            status = "Left party " + myParty.name();
            NotificationManager.info(status);
        }
        rebuildWidgets();
    }

    private void joinVoice() {
        MiveTixBootstrap b = bootstrap();
        if (b == null || b.voice() == null) {
            NotificationManager.error("Voice system unavailable");
            return;
        }
        // A player already in a session stays in it. Otherwise joins go to the "general" channel:
        // an existing session for it is reused, and a new one is created only when none is found.
        VoiceSession session = voiceSession();
        if (session == null) session = b.voice().findSessionByChannel(VOICE_CHANNEL);
        if (session == null) session = b.voice().createSession(VOICE_CHANNEL);
        // joinSession returning false is reported as already being in that channel. This is the
        // expected outcome when voiceSession() found the player's own session.
        boolean joined = b.voice().joinSession(session.sessionId(), userId(), username());
        status = joined ? "Joined voice channel '" + session.channelId() + "'"
                : "Already in voice channel '" + session.channelId() + "'";
        NotificationManager.info(status);
        rebuildWidgets();
    }

    private void leaveVoice() {
        MiveTixBootstrap b = bootstrap();
        // A non-null session implies the bootstrap and voice service exist, so b can be used below
        // without its own check.
        VoiceSession session = voiceSession();
        if (session == null) {
            NotificationManager.warning("You are not in voice");
            return;
        }
        // Once the player has left, voiceSession() returns null and Mute asks to join first.
        b.voice().leaveSession(session.sessionId(), userId());
        status = "Left voice";
        NotificationManager.info("Left voice chat");
        rebuildWidgets();
    }

    private void toggleMute() {
        // Mute state lives on the session's participant entry, so a player outside voice is told
        // to join first.
        VoiceSession session = voiceSession();
        if (session == null) {
            NotificationManager.warning("Join voice first");
            return;
        }
        // The player's mute in the session is flipped; the button label reads it back.
        boolean muted = !muted();
        // Mutes or unmutes only the local player's own participant entry.
        if (muted) session.muteParticipant(userId());
        else session.unmuteParticipant(userId());
        status = muted ? "Microphone muted" : "Microphone unmuted";
        NotificationManager.info(status);
        rebuildWidgets();
    }

    private void adjustVolume(int delta) {
        MiveTixBootstrap b = bootstrap();
        if (b == null || b.voice() == null) {
            NotificationManager.error("Voice system unavailable");
            return;
        }
        // The voice service clamps the volume to 0..100; in steps of 10, from the default 80, two
        // Vol+ presses give 90 then 100, and further presses stay at 100.
        b.voice().setVolume(b.voice().getVolume() + delta);
        // Reads the volume back after setting it, so the status shows the value after any
        // clamping.
        status = "Voice volume: " + b.voice().getVolume() + "%";
        rebuildWidgets();
    }

    // ---- input ---------------------------------------------------------------

    @Override
    protected void onPress(double mouseX, double mouseY, int button) {
        // Only button 0, the primary button, selects rows.
        if (button != 0) return;
        // Clicks above the list and in the bottom 70 pixels, where the buttons and name box sit,
        // never change the selection.
        if (mouseY < LIST_TOP || mouseY >= height - 70) return;
        // Rows are 12-pixel bands counted from the first list row each render method draws after
        // its header lines: one header on Friends, Guilds and Parties, four lines on Voice. Friend
        // rows follow the pending rows (or the "None" line), a 4-pixel gap and the Friends header.
        int pendingCount = pendingIncoming().size();
        int row = switch (activeTab) {
            case "Friends" -> {
                // r counts rows from the first pending line, 12 pixels under the header. Example:
                // mouseY 60 gives floor(8 / 12) = 0, the first pending request. mouseY 45 gives
                // -1, which is rejected below.
                int r = (int) Math.floor((mouseY - LIST_TOP - ROW_H) / ROW_H);
                // Y where the first friend row starts. With 0 pending, the "None" line still takes
                // a row: 40 + 12 * 3 + 4 = 80. With 2 pending: 40 + 12 * 4 + 4 = 92.
                int friendsTop = LIST_TOP + ROW_H * (2 + Math.max(1, pendingCount)) + 4;
                // A click between the pending rows and friendsTop (the gap or the Friends header)
                // gives -1. Example: 2 pending, mouseY 95 gives r = 3, then 2 + (int)(3 / 12) = 2,
                // the first friend.
                yield r < pendingCount ? r
                        : mouseY < friendsTop ? -1 : pendingCount + (int) ((mouseY - friendsTop) / ROW_H);
            }
            // Skips the status line, the microphone line, one blank row and the Participants
            // header. Example: the first participant starts at 40 + 48 = 88.
            case "Voice" -> (int) Math.floor((mouseY - LIST_TOP - ROW_H * 4) / ROW_H);
            // Guilds and Parties have one header line, so the first row starts at Y 52.
            default -> (int) Math.floor((mouseY - LIST_TOP - ROW_H) / ROW_H);
        };
        // Friends counts pending plus friends, because both share one index range with the pending
        // rows first.
        int count = switch (activeTab) {
            case "Friends" -> friends().size() + pendingIncoming().size();
            case "Guilds" -> guilds().size();
            case "Parties" -> parties().size();
            case "Voice" -> voiceSession() != null ? voiceSession().getParticipants().size() : 0;
            default -> 0;
        };
        // Clicks outside the rows, including empty space, leave the current selection as it was
        // instead of clearing it.
        if (row >= 0 && row < count) selectedRow = row;
    }

    @Override
    protected void onScroll(double mouseX, double mouseY, double amount) {
        // Scrolling up stops at 0. Scrolling down always increments, and the clamp below pulls an
        // overshoot back.
        if (amount > 0 && selectedRow > 0) selectedRow--;
        else if (amount < 0) selectedRow++;
        int count = switch (activeTab) {
            case "Friends" -> friends().size() + pendingIncoming().size();
            case "Guilds" -> guilds().size();
            case "Parties" -> parties().size();
            case "Voice" -> voiceSession() != null ? voiceSession().getParticipants().size() : 0;
            default -> 0;
        };
        // Clamps to the last row. With an empty list this gives 0, not -1, since min(selectedRow,
        // -1) is then raised to 0.
        selectedRow = Math.max(0, Math.min(selectedRow, count - 1));
    }

    // ---- rendering -----------------------------------------------------------

    @Override
    public void renderHero(GuiGraphics gui, int mouseX, int mouseY, float delta) {
        renderSuperHero(gui, mouseX, mouseY, delta);
        Font font = Minecraft.getInstance().font;

        // A 30-pixel header band behind the tab buttons and title lines, with the body colour
        // below it.
        gui.fill(0, 0, width, 30, 0xFF0A0A0F);
        gui.fill(0, 30, width, height, 0xFF1A1A2E);

        DrawStringCompat.draw(gui, font, "\u00a7l\u00a7dMiveTix", 10, 6, 0xFF7C3AED);
        // The status text set by the last action is appended to the tab name on the second header
        // line.
        DrawStringCompat.draw(gui, font, "\u00a77Social Hub \u00b7 " + activeTab
                + (status.isEmpty() ? "" : " \u00b7 " + status), 10, 16, 0xFF6B7280);

        // Every tab starts drawing at LIST_TOP, the same origin onPress uses for its offsets.
        int y = LIST_TOP;
        switch (activeTab) {
            case "Friends" -> renderFriends(gui, font, y);
            case "Guilds" -> renderGuilds(gui, font, y);
            case "Parties" -> renderParties(gui, font, y);
            case "Voice" -> renderVoice(gui, font, y);
            default -> { }
        }

        if (nameInput != null) {
            // The label sits at X 155, just right of the 140-pixel box that starts at X 10.
            DrawStringCompat.draw(gui, font, "\u00a78Name:", 155, height - 34, 0xFF6B7280);
        }
    }

    /**
     * Draws the header, the pending rows (or one "None" line), a 4-pixel gap, the Friends header,
     * then the friend rows. onPress relies on exactly this layout.
     */
    private void renderFriends(GuiGraphics gui, Font font, int y) {
        MiveTixBootstrap b = bootstrap();
        if (b == null || b.friends() == null) {
            DrawStringCompat.draw(gui, font, "\u00a7cFriend system unavailable", 10, y, 0xFFEF4444);
            return;
        }
        DrawStringCompat.draw(gui, font, "\u00a76Pending Requests", 10, y, 0xFFB0B0C0);
        y += ROW_H;
        java.util.List<FriendRecord> pending = pendingIncoming();
        if (pending.isEmpty()) {
            // The "None" line advances y, which is why onPress reserves at least one row for
            // pending.
            DrawStringCompat.draw(gui, font, "\u00a78None", 14, y, 0xFF6B7280);
            y += ROW_H;
        }
        for (FriendRecord f : pending) {
            drawRow(gui, font, 10, y, "\u00a7e" + f.displayName() + " \u00a78(pending)",
                    pending.indexOf(f) == selectedRow);
            y += ROW_H;
        }

        // This gap is the + 4 in onPress's friendsTop.
        y += 4;
        DrawStringCompat.draw(gui, font, "\u00a76Friends", 10, y, 0xFFB0B0C0);
        y += ROW_H;
        java.util.List<FriendRecord> list = friends();
        if (list.isEmpty()) {
            DrawStringCompat.draw(gui, font, "\u00a78No friends yet \u00b7 add one below", 14, y, 0xFF6B7280);
        }
        for (int i = 0; i < list.size(); i++) {
            FriendRecord f = list.get(i);
            boolean online = isOnline(f.userId());
            String line = (online ? "\u00a7a\u25cf " : "\u00a78\u25cf ") + "\u00a7f" + f.displayName()
                    + "\u00a77 \u00b7 " + (online ? "Online" : "Offline");
            // Friend i is highlighted at index pending.size() + i, the same offset removeFriend
            // subtracts.
            drawRow(gui, font, 10, y, line, (pending.size() + i) == selectedRow);
            y += ROW_H;
        }
    }

    private void renderGuilds(GuiGraphics gui, Font font, int y) {
        MiveTixBootstrap b = bootstrap();
        if (b == null || b.guilds() == null) {
            DrawStringCompat.draw(gui, font, "\u00a7cGuild system unavailable", 10, y, 0xFFEF4444);
            return;
        }
        java.util.List<GuildRecord> list = guilds();
        DrawStringCompat.draw(gui, font, "\u00a76Guilds (" + list.size() + ")", 10, y, 0xFFB0B0C0);
        y += ROW_H;
        if (list.isEmpty()) {
            DrawStringCompat.draw(gui, font, "\u00a78No guilds yet \u00b7 type a name and press Create", 14, y, 0xFF6B7280);
        }
        for (int i = 0; i < list.size(); i++) {
            GuildRecord g = list.get(i);
            // Ownership compares the guild's owner id with userId(), so it follows the same
            // fallback id.
            boolean owner = userId().equals(g.ownerId());
            String line = (owner ? "\u00a76* " : "\u00a77- ") + "\u00a7f" + g.name()
                    + "\u00a78 \u00b7 " + b.guilds().memberCount(g.guildId()) + " members"
                    + (owner ? " \u00a76(owner)" : "");
            drawRow(gui, font, 10, y, line, i == selectedRow);
            y += ROW_H;
        }
    }

    private void renderParties(GuiGraphics gui, Font font, int y) {
        MiveTixBootstrap b = bootstrap();
        if (b == null || b.parties() == null) {
            DrawStringCompat.draw(gui, font, "\u00a7cParty system unavailable", 10, y, 0xFFEF4444);
            return;
        }
        java.util.List<Party> list = parties();
        DrawStringCompat.draw(gui, font, "\u00a76Parties (" + list.size() + ")", 10, y, 0xFFB0B0C0);
        y += ROW_H;
        if (list.isEmpty()) {
            DrawStringCompat.draw(gui, font, "\u00a78No parties yet \u00b7 type a name and press Create", 14, y, 0xFF6B7280);
        }
        for (int i = 0; i < list.size(); i++) {
            Party p = list.get(i);
            // The party is marked as the player's when the player's id is found among its members.
            boolean mine = p.getMember(userId()) != null;
            String line = (mine ? "\u00a7b* " : "\u00a77- ") + "\u00a7f" + p.name()
                    + "\u00a78 \u00b7 " + p.memberCount() + "/" + p.maxMembers() + " members"
                    + (mine ? " \u00a7b(yours)" : "");
            drawRow(gui, font, 10, y, line, i == selectedRow);
            y += ROW_H;
        }
    }

    private void renderVoice(GuiGraphics gui, Font font, int y) {
        MiveTixBootstrap b = bootstrap();
        if (b == null || b.voice() == null) {
            DrawStringCompat.draw(gui, font, "\u00a7cVoice system unavailable", 10, y, 0xFFEF4444);
            return;
        }
        VoiceSession session = voiceSession();
        // This local status is separate from the status field, which only appears in the header.
        String status = "\u00a76Voice \u00b7 "
                + (session != null ? "\u00a7aConnected to '" + session.channelId() + "'" : "\u00a78Not connected");
        DrawStringCompat.draw(gui, font, status, 10, y, 0xFFB0B0C0);
        y += ROW_H;

        DrawStringCompat.draw(gui, font, "\u00a77Microphone: " + (muted() ? "\u00a7cMUTED" : "\u00a7aLive")
                + "\u00a77 \u00b7 Volume: \u00a7f" + b.voice().getVolume() + "%", 10, y, 0xFF9CA3AF);
        // Advances two rows, leaving one blank line that onPress counts among its four offset
        // rows.
        y += ROW_H * 2;

        java.util.List<VoiceParticipant> participants = session != null
                ? session.getParticipants() : java.util.List.of();
        DrawStringCompat.draw(gui, font, "\u00a76Participants (" + participants.size() + ")", 10, y, 0xFFB0B0C0);
        y += ROW_H;
        if (participants.isEmpty()) {
            DrawStringCompat.draw(gui, font, "\u00a78Nobody in voice \u00b7 press Join", 14, y, 0xFF6B7280);
        }
        for (int i = 0; i < participants.size(); i++) {
            VoiceParticipant p = participants.get(i);
            String line = (p.muted() ? "\u00a7c[M] " : "\u00a7a[V] ")
                    + "\u00a7f" + p.displayName()
                    + (p.userId().equals(userId()) ? "\u00a7b (you)" : "");
            drawRow(gui, font, 10, y, line, i == selectedRow);
            y += ROW_H;
        }
    }

    private void drawRow(GuiGraphics gui, Font font, int x, int y, String text, boolean selected) {
        // Highlights from two pixels left of the text to 10 pixels short of the right edge,
        // covering ROW_H - 1 pixels starting one pixel above the text.
        if (selected) gui.fill(x - 2, y - 1, width - 10, y + ROW_H - 2, 0xFF252545);
        // White is the base colour, and the formatting codes inside text override it per segment.
        DrawStringCompat.draw(gui, font, text, x, y, 0xFFFFFFFF);
    }
}
