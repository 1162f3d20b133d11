/*
 * Builds the client's core services, registers them in a shared service container, runs the
 * lifecycle phases in a fixed order and keeps one process-wide instance. bootstrap creates the
 * single instance and calls initialize, which registers services and a core lifecycle hook before
 * running pre-init, init, post-init and enable. shutdown reverses this by stopping the lifecycle,
 * cancelling scheduled work, saving configuration and clearing the instance. The accessors return
 * the same objects that are registered in the container.
 */
package com.mivetix.bootstrap;

import com.mivetix.api.config.ConfigManager;
import com.mivetix.api.event.EventBus;
import com.mivetix.api.lifecycle.Lifecycle;
import com.mivetix.api.lifecycle.LifecycleManager;
import com.mivetix.api.module.ModuleManager;
import com.mivetix.api.scheduler.Scheduler;
import com.mivetix.api.service.ServiceContainer;
import com.mivetix.api.version.VersionContainer;
import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.core.config.ConfigManagerImpl;
import com.mivetix.core.event.EventBusImpl;
import com.mivetix.core.lifecycle.LifecycleManagerImpl;
import com.mivetix.core.module.ModuleManagerImpl;
import com.mivetix.core.scheduler.SchedulerImpl;
import com.mivetix.core.service.ServiceContainerImpl;
import com.mivetix.version.container.VersionContainerImpl;

import java.nio.file.Path;

/**
 * Main bootstrap class for the Hero Client.
 * This is the single entrypoint for initializing the client.
 */
public final class MiveTix {
    
    private static final Logger log = LoggerFactory.getLogger(MiveTix.class);
    
    /**
     * Set by bootstrap and cleared by shutdown, so at most one instance exists at a time, and a
     * new one can be bootstrapped after shutdown.
     */
    private static MiveTix instance;
    
    private final ServiceContainer services;
    private final EventBus eventBus;
    private final ModuleManager moduleManager;
    private final LifecycleManager lifecycleManager;
    private final Scheduler scheduler;
    private final ConfigManager configManager;
    private final VersionContainer versionContainer;
    
    /**
     * Becomes true only after every lifecycle phase finishes, so if initialization throws partway,
     * a later shutdown call returns without doing anything.
     */
    private volatile boolean running;
    
    /**
     * The lifecycle manager gets the same event bus object that is later registered as a service,
     * and the config directory is resolved once, here.
     */
    private MiveTix() {
        this.services = new ServiceContainerImpl();
        this.eventBus = new EventBusImpl();
        this.moduleManager = new ModuleManagerImpl();
        this.lifecycleManager = new LifecycleManagerImpl(eventBus);
        this.scheduler = new SchedulerImpl();
        this.configManager = new ConfigManagerImpl(getConfigDir());
        this.versionContainer = new VersionContainerImpl();
    }
    
    /**
     * Bootstraps the Hero Client.
     * This is the main entrypoint called from Main.
     */
    public static synchronized MiveTix bootstrap() {
        // A second call while an instance exists throws rather than returning the existing one.
        if (instance != null) {
            throw new IllegalStateException("MiveTix is already bootstrapped");
        }
        
        // Assigned before initialize runs, so getInstance already works inside lifecycle hooks; if
        // initialize throws, the field stays set and later bootstrap calls throw.
        instance = new MiveTix();
        instance.initialize();
        return instance;
    }
    
    /**
     * Gets the current bootstrap instance.
     */
    public static MiveTix getInstance() {
        if (instance == null) {
            throw new IllegalStateException("MiveTix has not been bootstrapped yet");
        }
        return instance;
    }
    
    /**
     * Services are registered before the hooks and phases run, so hook code can look them up
     * through the container.
     */
    private void initialize() {
        log.info("Initializing Hero Client v{}", getVersion());
        
        // Register core services
        registerCoreServices();
        
        // Register core lifecycle hooks
        lifecycleManager.register(new CoreLifecycle());
        
        // Execute lifecycle phases
        lifecycleManager.preInit();
        lifecycleManager.init();
        lifecycleManager.postInit();
        lifecycleManager.enable();
        
        running = true;
        
        log.info("Hero Client initialization complete");
    }
    
    private void registerCoreServices() {
        // The container registers itself, so requiring ServiceContainer returns this same object.
        services.register(ServiceContainer.class, services);
        services.register(EventBus.class, eventBus);
        services.register(ModuleManager.class, moduleManager);
        services.register(LifecycleManager.class, lifecycleManager);
        services.register(Scheduler.class, scheduler);
        services.register(ConfigManager.class, configManager);
        services.register(VersionContainer.class, versionContainer);
    }
    
    /**
     * Core lifecycle implementation for basic initialization.
     */
    private static class CoreLifecycle implements com.mivetix.api.lifecycle.Lifecycle {
        /**
         * Only the init phase is overridden here, and it just logs.
         */
        @Override
        public void onInit() {
            log.info("Core lifecycle initialized");
        }
    }
    
    /**
     * The running flag makes repeated calls return at once, for example when the shutdown hook
     * runs after an explicit call. Lifecycle shutdown runs before tasks are cancelled and configs
     * are saved.
     */
    public void shutdown() {
        if (!running) {
            return;
        }
        
        running = false;
        log.info("Shutting down Hero Client...");
        
        lifecycleManager.shutdown();
        scheduler.cancelAll();
        configManager.saveAll();
        
        // Clearing the instance makes getInstance throw again and allows a fresh bootstrap.
        instance = null;
        log.info("Hero Client shutdown complete");
    }
    
    // Service accessors
    
    public ServiceContainer services() {
        return services;
    }
    
    public EventBus eventBus() {
        return eventBus;
    }
    
    public ModuleManager moduleManager() {
        return moduleManager;
    }
    
    public LifecycleManager lifecycleManager() {
        return lifecycleManager;
    }
    
    public Scheduler scheduler() {
        return scheduler;
    }
    
    public ConfigManager configManager() {
        return configManager;
    }
    
    public VersionContainer versionContainer() {
        return versionContainer;
    }
    
    public boolean isRunning() {
        return running;
    }
    
    /**
     * Falls back to "0.1.0-dev" when the package carries no implementation version, as happens
     * when the classes are not loaded from a jar whose manifest sets one.
     */
    public static String getVersion() {
        return MiveTix.class.getPackage().getImplementationVersion() != null ?
               MiveTix.class.getPackage().getImplementationVersion() : "0.1.0-dev";
    }
    
    private static Path getConfigDir() {
        // The hero.client.config.dir property overrides the default. With user.home=/home/a, the
        // default is /home/a/.mivetix/config.
        return Path.of(System.getProperty("hero.client.config.dir",
                System.getProperty("user.home") + "/.mivetix/config"));
    }
}
