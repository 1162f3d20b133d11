/*
 * Builds every client-side core system in a fixed sequence, wires the command framework to chat,
 * and exposes the built objects through getters. Stores come first because most social and
 * gameplay managers take one in their constructor. Adapters come before commands because the
 * command bridge needs the chat adapter. A single instance is published through a static field.
 * The initialized flag gates onTick, which records replay frames from the player adapter while a
 * recording is active; shutdown clears the flag.
 */
package com.mivetix.mod;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.core.accounts.ProfileManager;
import com.mivetix.core.capes.CapeManager;
import com.mivetix.core.capes.CapeOwnershipManager;
import com.mivetix.core.chat.ChatManager;
import com.mivetix.core.command.CommandManager;
import com.mivetix.core.cosmetics.CosmeticManager;
import com.mivetix.core.cosmetics.CosmeticRegistry;
import com.mivetix.core.creative.CreativeManager;
import com.mivetix.core.creative.CreativeStore;
import com.mivetix.core.creator.CreatorEconomyManager;
import com.mivetix.core.emotes.EmoteManager;
import com.mivetix.core.event.EventBusImpl;
import com.mivetix.core.ioscompanion.NotificationManager;
import com.mivetix.core.localization.LocalizationManager;
import com.mivetix.core.marketplace.MarketplaceManager;
import com.mivetix.core.permission.PermissionSystemImpl;
import com.mivetix.core.pvp.PvpManager;
import com.mivetix.core.pvp.PvpStore;
import com.mivetix.core.replaystudio.ReplayStudioManager;
import com.mivetix.core.screenshotstudio.ScreenshotStudioManager;
import com.mivetix.core.social.communities.CommunityManager;
import com.mivetix.core.social.communities.CommunityStore;
import com.mivetix.core.social.events.EventManager;
import com.mivetix.core.social.events.EventStore;
import com.mivetix.core.social.friends.FriendRequestManager;
import com.mivetix.core.social.friends.FriendStore;
import com.mivetix.core.social.guilds.GuildManager;
import com.mivetix.core.social.guilds.GuildStore;
import com.mivetix.core.social.parties.PartyManager;
import com.mivetix.core.social.presence.PresenceManager;
import com.mivetix.core.social.presence.PresenceStore;
import com.mivetix.core.social.voice.VoiceSessionManager;
import com.mivetix.core.survival.SurvivalManager;
import com.mivetix.core.survival.SurvivalStore;
import com.mivetix.mod.adapter.ChatAdapter;
import com.mivetix.mod.adapter.InventoryAdapter;
import com.mivetix.mod.adapter.PlayerAdapter;
import com.mivetix.mod.adapter.WorldAdapter;
import com.mivetix.mod.feature.command.CoreCommandBridge;
import com.mivetix.mod.feature.command.MacroService;
import com.mivetix.mod.feature.replay.ReplayManager;
import com.mivetix.mod.overlay.HeroOverlay;

import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.client.Minecraft;

/**
 * Main bootstrap class for Hero Client.
 * Initializes all core systems and wires the addon.
 */
public class MiveTixBootstrap {

    private static final Logger log = LoggerFactory.getLogger(MiveTixBootstrap.class);
    /**
     * Null until initialize is first called. It is set at the start of initialize, before any
     * system is built, so get() can return an instance whose getters still return null.
     */
    private static volatile MiveTixBootstrap instance;

    /**
     * Becomes true only after every phase of initialize completes. An exception in any phase
     * leaves it false, so onTick stays a no-op.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Zero until initialize runs.
     */
    private long startTime;

    // Core systems
    private LocalizationManager localizationManager;
    private NotificationManager notificationManager;
    /**
     * Fully qualified so it is not confused with java.lang.SecurityManager, which every Java file
     * imports implicitly.
     */
    private com.mivetix.core.security.SecurityManager securityManager;
    private ChatManager chatManager;

    // Social
    private FriendStore friendStore;
    private FriendRequestManager friendRequestManager;
    private GuildManager guildManager;
    private PartyManager partyManager;
    private PresenceManager presenceManager;
    private VoiceSessionManager voiceSessionManager;
    private CommunityManager communityManager;
    private EventManager eventManager;

    // Commerce
    private MarketplaceManager marketplaceManager;
    private CreatorEconomyManager creatorEconomyManager;

    // Cosmetics
    private CapeManager capeManager;
    private CapeOwnershipManager capeOwnershipManager;
    private CosmeticManager cosmeticManager;
    private CosmeticRegistry cosmeticRegistry;
    private EmoteManager emoteManager;

    // Tools
    private ScreenshotStudioManager screenshotStudioManager;
    private ReplayStudioManager replayStudioManager;

    // Gameplay
    private PvpManager pvpManager;
    private SurvivalManager survivalManager;
    private CreativeManager creativeManager;

    // Account
    private ProfileManager profileManager;
    private CommandManager coreCommandManager;
    private CoreCommandBridge commandBridge;

    // Adapters
    private PlayerAdapter playerAdapter;
    private WorldAdapter worldAdapter;
    private InventoryAdapter inventoryAdapter;
    private ChatAdapter chatAdapter;
    private HeroOverlay heroOverlay;

    public static MiveTixBootstrap get() {
        return instance;
    }

    public void initialize() {
        startTime = System.currentTimeMillis();
        instance = this;

        log.info("=== Hero Client Bootstrap ===");
        // getImplementationVersion reads the jar manifest and returns null when that attribute is
        // absent, which logs as "vnull".
        log.info("Hero Client v{}", getClass().getPackage().getImplementationVersion());

        // Phase 0: Stores
        GuildStore guildStore = new GuildStore();
        PresenceStore presenceStore = new PresenceStore();
        CommunityStore communityStore = new CommunityStore();
        EventStore eventStore = new EventStore();
        SurvivalStore survivalStore = new SurvivalStore();
        CreativeStore creativeStore = new CreativeStore();
        PvpStore pvpStore = new PvpStore();
        log.info("Stores initialized");

        // Phase 1: Core systems
        localizationManager = new LocalizationManager();
        notificationManager = new NotificationManager();
        securityManager = new com.mivetix.core.security.SecurityManager();
        chatManager = new ChatManager();
        log.info("Core systems initialized");

        // Phase 2: Social
        friendStore = new FriendStore();
        // The request manager holds the same FriendStore instance that friends() returns.
        friendRequestManager = new FriendRequestManager(friendStore);
        guildManager = new GuildManager(guildStore);
        partyManager = new PartyManager();
        presenceManager = new PresenceManager(presenceStore);
        voiceSessionManager = new VoiceSessionManager();
        communityManager = new CommunityManager(communityStore);
        eventManager = new EventManager(eventStore);
        log.info("Social systems initialized");

        // Phase 3: Commerce
        marketplaceManager = new MarketplaceManager();
        creatorEconomyManager = new CreatorEconomyManager();
        log.info("Commerce systems initialized");

        // Phase 4: Cosmetics
        capeManager = new CapeManager();
        capeOwnershipManager = new CapeOwnershipManager();
        cosmeticManager = new CosmeticManager();
        cosmeticRegistry = new CosmeticRegistry();
        emoteManager = new EmoteManager();
        log.info("Cosmetics systems initialized");

        // Phase 5: Tools
        screenshotStudioManager = new ScreenshotStudioManager();
        replayStudioManager = new ReplayStudioManager();
        log.info("Tools systems initialized");

        // Phase 6: Gameplay
        pvpManager = new PvpManager(pvpStore);
        survivalManager = new SurvivalManager(survivalStore);
        creativeManager = new CreativeManager(creativeStore);
        log.info("Gameplay systems initialized");

        // Phase 7: Account
        profileManager = new ProfileManager(
                Minecraft.getInstance().gameDirectory.toPath().resolve("config/mivetix/profiles.properties"));
        log.info("Account systems initialized");

        // Phase 8: Adapters
        playerAdapter = new PlayerAdapter();
        worldAdapter = new WorldAdapter();
        inventoryAdapter = new InventoryAdapter();
        chatAdapter = new ChatAdapter();
        log.info("Adapters initialized");

        // Phase 9: Commands
        coreCommandManager = new CommandManager(new PermissionSystemImpl(), new EventBusImpl());
        // The last argument is a supplier that always returns the same fixed version string.
        commandBridge = new CoreCommandBridge(coreCommandManager, chatAdapter, () -> "1.9.5");
        // Installs the chat hook only after the bridge is fully built, so chat input never reaches
        // a half-made bridge.
        commandBridge.installChatHook();
        // Gives MacroService the manager's own macro recorder together with the manager itself.
        MacroService.bind(coreCommandManager.getMacroRecorder(), coreCommandManager);
        log.info("Command framework initialized");

        // Set last, after the command hook, so isInitialized and onTick see true only once every
        // system exists.
        initialized.set(true);
        // Elapsed time is measured from the startTime set at the top. For example, a start of 1000
        // and an end of 1250 logs 250ms.
        log.info("=== Hero Client Bootstrap complete ({}ms) ===", System.currentTimeMillis() - startTime);
    }

    public void onTick() {
        // Skips all work until initialize finishes, and again after shutdown.
        if (!initialized.get()) return;
        // Record a replay frame while a recording is active
        try {
            // ReplayManager is reached through its own static get(), not through a field of this
            // class.
            ReplayManager replay = ReplayManager.get();
            // Each call during a recording adds one frame of x, y, z, yaw and pitch, read from the
            // player adapter.
            if (replay.isRecording() && playerAdapter != null) {
                replay.recordFrame(
                    playerAdapter.getX(), playerAdapter.getY(), playerAdapter.getZ(),
                    playerAdapter.getYaw(), playerAdapter.getPitch()
                );
            }
        } catch (Throwable ignored) {
            // Replay recording is best-effort; never crash the tick loop.
        }
    }

    public void shutdown() {
        // Only clears the flag. Every system stays referenced and get() still returns this
        // instance, so getters keep working after shutdown while onTick stops.
        initialized.set(false);
        log.info("Hero Client shutdown");
    }

    public boolean isInitialized() { return initialized.get(); }
    /**
     * Before initialize, startTime is zero, so this returns the current epoch time in milliseconds
     * rather than an uptime. It keeps counting after shutdown.
     */
    public long getUptimeMs() { return System.currentTimeMillis() - startTime; }

    // Getters for all systems
    public LocalizationManager localization() { return localizationManager; }
    public NotificationManager notifications() { return notificationManager; }
    public com.mivetix.core.security.SecurityManager security() { return securityManager; }
    public ChatManager chat() { return chatManager; }
    public FriendStore friends() { return friendStore; }
    public FriendRequestManager friendRequests() { return friendRequestManager; }
    public GuildManager guilds() { return guildManager; }
    public PartyManager parties() { return partyManager; }
    public PresenceManager presence() { return presenceManager; }
    public VoiceSessionManager voice() { return voiceSessionManager; }
    public CommunityManager communities() { return communityManager; }
    public EventManager events() { return eventManager; }
    public MarketplaceManager marketplace() { return marketplaceManager; }
    public CreatorEconomyManager creatorEconomy() { return creatorEconomyManager; }
    public CapeManager capes() { return capeManager; }
    public CapeOwnershipManager capeOwnership() { return capeOwnershipManager; }
    public CosmeticManager cosmetics() { return cosmeticManager; }
    public CosmeticRegistry cosmeticRegistry() { return cosmeticRegistry; }
    public EmoteManager emotes() { return emoteManager; }
    public ScreenshotStudioManager screenshots() { return screenshotStudioManager; }
    public ReplayStudioManager replay() { return replayStudioManager; }
    public PvpManager pvp() { return pvpManager; }
    public SurvivalManager survival() { return survivalManager; }
    public CreativeManager creative() { return creativeManager; }
    public ProfileManager profiles() { return profileManager; }
    public PlayerAdapter player() { return playerAdapter; }
    public WorldAdapter world() { return worldAdapter; }
    public InventoryAdapter inventory() { return inventoryAdapter; }
    public ChatAdapter chatAdapter() { return chatAdapter; }
    public CommandManager commandManager() { return coreCommandManager; }
    public CoreCommandBridge commandBridge() { return commandBridge; }
}
