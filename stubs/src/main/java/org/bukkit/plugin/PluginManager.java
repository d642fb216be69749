// Stand-in for Bukkit's PluginManager: the stand-in server fires no events,
// so a listener has nothing to be called for.
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public class PluginManager {
    public void registerEvents(Listener listener, Plugin plugin) {
    }
}
