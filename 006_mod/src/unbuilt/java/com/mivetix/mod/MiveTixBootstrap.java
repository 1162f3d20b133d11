/*
 * Builds every client service in initialize in a fixed sequence: per-feature stores, then managers
 * (several taking a store), then game adapters, and last the command manager plus a bridge wired
 * to the chat adapter. Each service is held in a field and handed out by a plain getter, so any
 * getter returns null until initialize has run. An AtomicBoolean records whether the full sequence
 * finished. shutdown only clears that flag and logs, leaving every built service in place.
 */
package com.mivetix.mod;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.core.capes.CapeManager;
import com.mivetix.core.capes.CapeOwnershipManager;
import com.mivetix.core.cosmetics.CosmeticManager;
import com.mivetix.core.cosmetics.CosmeticRegistry;
import com.mivetix.core.creative.CreativeManager;
import com.mivetix.core.creative.CreativeStore;
import com.mivetix.core.creator.CreatorEconomyManager;
import com.mivetix.core.emotes.EmoteManager;
import com.mivetix.core.ioscompanion.NotificationManager;
import com.mivetix.core.localization.LocalizationManager;
import com.mivetix.core.marketplace.MarketplaceManager;
import com.mivetix.core.pvp.PvpManager;
import com.mivetix.core.pvp.PvpStore;
import com.mivetix.core.social.communities.CommunityManager;
import com.mivetix.core.social.communities.CommunityStore;
import com.mivetix.core.social.events.EventManager;
import com.mivetix.core.social.events.EventStore;
import com.mivetix.core.social.friends.FriendRequestManager;
import com.mivetix.core.social.friends.FriendStore;
import com.mivetix.core.social.guilds.GuildManager;
import com.mivetix.core.social.guilds.GuildStore;
import com.mivetix.core.social.presence.PresenceManager;
import com.mivetix.core.social.presence.PresenceStore;
import com.mivetix.core.social.voice.VoiceSessionManager;
import com.mivetix.core.survival.SurvivalManager;
import com.mivetix.core.survival.SurvivalStore;
import com.mivetix.mod.adapter.ChatAdapter;
import com.mivetix.mod.adapter.InventoryAdapter;
import com.mivetix.mod.adapter.PlayerAdapter;
import com.mivetix.mod.adapter.WorldAdapter;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Main bootstrap orchestrator for Hero Client.
 * Initializes all core modules, manages lifecycle, and exposes services.
 */
public class MiveTixBootstrap {
    private static final Logger log = LoggerFactory.getLogger(MiveTixBootstrap.class);

    /**
     * Set true only after every field below has been assigned, so a true value means all getters
     * return built services. The atomic type makes reads through isInitialized see the latest
     * value from any thread.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Stays 0 until initialize runs and is not reset by shutdown.
     */
    private long startTime;

    // === Core Modules ===
    private LocalizationManager localizationManager;
    private NotificationManager notificationManager;
    private com.mivetix.core.security.SecurityManager securityManager;
    private com.mivetix.core.chat.ChatManager chatManager;

    // === Social Modules ===
    private FriendStore friendStore;
    private FriendRequestManager friendRequestManager;
    private GuildManager guildManager;
    private com.mivetix.core.social.parties.PartyManager partyManager;
    private PresenceManager presenceManager;
    private VoiceSessionManager voiceSessionManager;
    private CommunityManager communityManager;
    private EventManager eventManager;

    // === Commerce Modules ===
    private MarketplaceManager marketplaceManager;
    private CreatorEconomyManager creatorEconomyManager;

    // === Cosmetics Modules ===
    private CapeManager capeManager;
    private CapeOwnershipManager capeOwnershipManager;
    private CosmeticManager cosmeticManager;
    private CosmeticRegistry cosmeticRegistry;
    private EmoteManager emoteManager;

    // === Tools ===
    private com.mivetix.core.screenshotstudio.ScreenshotStudioManager screenshotStudioManager;
    private com.mivetix.core.replaystudio.ReplayStudioManager replayStudioManager;

    // === Gameplay Modules ===
    private PvpManager pvpManager;
    private SurvivalManager survivalManager;
    private CreativeManager creativeManager;

    // === Account Module ===
    private com.mivetix.core.accounts.ProfileManager profileManager;

    // === Command Framework ===
    private com.mivetix.core.command.CommandManager coreCommandManager;
    private com.mivetix.mod.feature.command.CoreCommandBridge commandBridge;

    // === Minecraft Adapters ===
    private PlayerAdapter playerAdapter;
    private WorldAdapter worldAdapter;
    private InventoryAdapter inventoryAdapter;
    private ChatAdapter chatAdapter;

    // === Overlay ===
    private com.mivetix.mod.overlay.HeroOverlay heroOverlay;

    /**
     * Initialize all Hero Client systems.
     */
    public void initialize() {
        // Both the completion log and getUptimeMs measure from this moment.
        startTime = System.currentTimeMillis();
        log.info("=== Hero Client Bootstrap ===");
        // getImplementationVersion reads the package's manifest and returns null when no version
        // is recorded there, in which case the log shows "null".
        log.info("Hero Client v{}", getClass().getPackage().getImplementationVersion());

        // Create shared stores
        GuildStore guildStore = new GuildStore();
        // The stores are locals, so once initialize returns each is reachable only through the
        // manager it was passed to.
        PresenceStore presenceStore = new PresenceStore();
        CommunityStore communityStore = new CommunityStore();
        EventStore eventStore = new EventStore();
        SurvivalStore survivalStore = new SurvivalStore();
        CreativeStore creativeStore = new CreativeStore();
        PvpStore pvpStore = new PvpStore();
        log.info("Stores initialized");

        // === Core Systems ===
        localizationManager = new LocalizationManager();
        notificationManager = new NotificationManager();
        securityManager = new com.mivetix.core.security.SecurityManager();
        chatManager = new com.mivetix.core.chat.ChatManager();
        log.info("Core systems initialized");

        // === Social Systems ===
        friendStore = new com.mivetix.core.social.friends.FriendStore();
        // The FriendStore is kept in a field and also passed here, so friends() and
        // friendRequests() work on the same store instance.
        friendRequestManager = new FriendRequestManager(friendStore);
        guildManager = new GuildManager(guildStore);
        partyManager = new com.mivetix.core.social.parties.PartyManager();
        presenceManager = new PresenceManager(presenceStore);
        voiceSessionManager = new VoiceSessionManager();
        communityManager = new CommunityManager(communityStore);
        eventManager = new EventManager(eventStore);
        log.info("Social systems initialized");

        // === Commerce Systems ===
        marketplaceManager = new MarketplaceManager();
        creatorEconomyManager = new CreatorEconomyManager();
        log.info("Commerce systems initialized");

        // === Cosmetics Systems ===
        capeManager = new CapeManager();
        capeOwnershipManager = new CapeOwnershipManager();
        cosmeticManager = new CosmeticManager();
        cosmeticRegistry = new CosmeticRegistry();
        emoteManager = new EmoteManager();
        log.info("Cosmetics systems initialized");

        // === Tools Systems ===
        screenshotStudioManager = new com.mivetix.core.screenshotstudio.ScreenshotStudioManager();
        replayStudioManager = new com.mivetix.core.replaystudio.ReplayStudioManager();
        log.info("Tools systems initialized");

        // === Gameplay Systems ===
        pvpManager = new PvpManager(pvpStore);
        survivalManager = new SurvivalManager(survivalStore);
        creativeManager = new CreativeManager(creativeStore);
        log.info("Gameplay systems initialized");

        // === Account Systems ===
        profileManager = new com.mivetix.core.accounts.ProfileManager();
        log.info("Account systems initialized");

        // === Adapters ===
        playerAdapter = new PlayerAdapter();
        // The adapters must exist before the command framework, because the bridge below is given
        // chatAdapter; building them later would hand the bridge null.
        worldAdapter = new WorldAdapter();
        inventoryAdapter = new InventoryAdapter();
        chatAdapter = new ChatAdapter();
        log.info("Adapters initialized");

        // === Command Framework ===
        coreCommandManager = new com.mivetix.core.command.CommandManager(
            new com.mivetix.core.permission.PermissionSystemImpl(),
            new com.mivetix.core.event.EventBusImpl());
        // Ties the core command manager to chat through chatAdapter. The third argument is a
        // supplier that always returns the fixed string shown.
        commandBridge = new com.mivetix.mod.feature.command.CoreCommandBridge(
            coreCommandManager, chatAdapter, () -> "1.9.5");
        // Runs only after the bridge is fully built; what the hook intercepts is defined in the
        // bridge.
        commandBridge.installChatHook();
        log.info("Command framework initialized");

        // Set last. If any constructor above throws, the exception leaves initialize, the flag
        // stays false, and fields assigned before the failure keep their objects. initialize does
        // not check this flag, so each call rebuilds every service and installs the chat hook
        // again.
        initialized.set(true);
        // The elapsed value is now minus startTime: started at 1000 and finishing at 1250 logs
        // 250ms.
        log.info("=== Hero Client Bootstrap complete ({}ms) ===",
            System.currentTimeMillis() - startTime);
    }

    /**
     * The guard returns before initialize completes and after shutdown; once initialized, the
     * method currently does nothing further.
     */
    public void onTick() {
        if (!initialized.get()) return;
    }

    /**
     * Shut down Hero Client.
     */
    public void shutdown() {
        // Only the flag changes: services stay assigned, getters keep returning them, and
        // startTime is kept.
        initialized.set(false);
        log.info("Hero Client shutdown");
    }

    public boolean isInitialized() { return initialized.get(); }
    /**
     * Measured from startTime even after shutdown. Before initialize, startTime is 0, so the
     * result equals the current epoch time in milliseconds.
     */
    public long getUptimeMs() { return System.currentTimeMillis() - startTime; }

    // === System Accessors ===
    public LocalizationManager localization() { return localizationManager; }
    /**
     * These getters return the fields directly with no flag check, so each returns null before
     * initialize.
     */
    public NotificationManager notifications() { return notificationManager; }
    public com.mivetix.core.security.SecurityManager security() { return securityManager; }
    public com.mivetix.core.chat.ChatManager chat() { return chatManager; }

    public FriendStore friends() { return friendStore; }
    public FriendRequestManager friendRequests() { return friendRequestManager; }
    public GuildManager guilds() { return guildManager; }
    public com.mivetix.core.social.parties.PartyManager parties() { return partyManager; }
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

    public com.mivetix.core.screenshotstudio.ScreenshotStudioManager screenshots() { return screenshotStudioManager; }
    public com.mivetix.core.replaystudio.ReplayStudioManager replay() { return replayStudioManager; }

    public PvpManager pvp() { return pvpManager; }
    public SurvivalManager survival() { return survivalManager; }
    public CreativeManager creative() { return creativeManager; }

    public com.mivetix.core.accounts.ProfileManager profiles() { return profileManager; }

    /**
     * FeatureRouter fetches these adapters from here, so they must be built before any key is
     * routed.
     */
    public PlayerAdapter player() { return playerAdapter; }
    public WorldAdapter world() { return worldAdapter; }
    public InventoryAdapter inventory() { return inventoryAdapter; }
    public ChatAdapter chatAdapter() { return chatAdapter; }

    /**
     * The command manager built in initialize; the bridge getter below returns the object that
     * hooked chat.
     */
    public com.mivetix.core.command.CommandManager commandManager() { return coreCommandManager; }
    public com.mivetix.mod.feature.command.CoreCommandBridge commandBridge() { return commandBridge; }
}
