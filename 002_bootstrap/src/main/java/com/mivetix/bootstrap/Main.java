package com.mivetix.bootstrap;

import com.mivetix.api.module.ModuleManager;
import com.mivetix.common.log.LogLevel;
import com.mivetix.common.log.LoggerFactory;

/**
 * Main entrypoint for the Hero Client.
 */
public final class Main {
    
    private Main() {
        // Entry point only
    }
    
    /**
     * Main method - single entrypoint for the client.
     */
    public static void main(String[] args) {
        try {
            // Configure logging level
            if (Boolean.getBoolean("hero.debug")) {
                LoggerFactory.setGlobalLevel(LogLevel.DEBUG);
            }
            
            // Bootstrap Hero Client
            MiveTix client = MiveTix.bootstrap();
            
            // Register shutdown hook
            Runtime.getRuntime().addShutdownHook(new Thread(client::shutdown, "hero-shutdown"));
            
            // The hook is added before this lookup. If the lookup fails, exit(1) still runs the
            // hook and calls shutdown().
            client.services().require(ModuleManager.class);
            
        } catch (Exception e) {
            System.err.println("Failed to bootstrap Hero Client: " + e.getMessage());
            e.printStackTrace();
            System.exit(1);
        }
    }
}
