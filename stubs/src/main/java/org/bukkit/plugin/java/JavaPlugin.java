// Stand-in for Bukkit's JavaPlugin: the base of a plug-in's main class.
package org.bukkit.plugin.java;

import io.papermc.paper.plugin.lifecycle.event.LifecycleEventManager;

import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private final FileConfiguration config = new FileConfiguration();
    private final LifecycleEventManager lifecycleManager =
            new LifecycleEventManager();

    public void onEnable() {
    }

    public void onDisable() {
    }

    public FileConfiguration getConfig() {
        return config;
    }

    public Logger getLogger() {
        // Gives the server's logger here, unlike Bukkit, where each plugin has its own
        // name-prefixed logger.
        return getServer().getLogger();
    }

    @Override
    public Server getServer() {
        return Bukkit.getServer();
    }

    public LifecycleEventManager getLifecycleManager() {
        return lifecycleManager;
    }
}
