/*
 * Loads the storage counters and the per-tick block limit from minefile-config.yml, connects
 * FileSystem to this instance, and registers /file read and /file write, each taking the rest of
 * the line as a path. The counters are public fields that FileSystem and Util advance while
 * writing, and onDisable saves them back so later writes continue after the space already used.
 */
package net.garvevel.minefile;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import io.papermc.paper.command.brigadier.CommandSourceStack;
import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;

import java.io.IOException;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class MineFilePlugin extends JavaPlugin implements Listener {
    /**
     * Next free metadata index, advanced by Util.writeMetaData.
     */
    public long metaDataStartIndex = 0;
    /**
     * Next free data index; FileSystem.write reserves ranges from it under a lock on this object.
     */
    public long dataStartIndex = 0;
    /**
     * Maximum number of block placements FileSystem.write runs per tick.
     */
    public int blockUpdatesPerTick = 2000;

    @Override
    public void onEnable() {
        // A missing or unreadable config file is ignored, and the getters below then fall back to
        // their defaults, such as 2000 for the limit.
        try {
            getConfig().load("minefile-config.yml");
        } catch (Exception ignored) {
        }
        metaDataStartIndex = getConfig().getLong("metaDataStartIndex");
        dataStartIndex = getConfig().getLong("dataStartIndex");
        blockUpdatesPerTick = getConfig()
                .getInt("blockUpdatesPerTick", 2000);
        getLogger().log(Level.INFO, "updates per tick: "
                + blockUpdatesPerTick);
        // Must run before any command executes, because the handlers reach the plugin through
        // FileSystem's static fields.
        FileSystem.setPlugin(this);
        Bukkit.getPluginManager().registerEvents(this, this);

        getLifecycleManager().registerEventHandler(
                LifecycleEvents.COMMANDS, e -> {
                    LiteralArgumentBuilder<CommandSourceStack> command =
                            Commands.literal("file");
                    command.then(Commands.literal("read")
                            .then(Commands.argument("path",
                                            StringArgumentType.greedyString())
                                    .executes(FileSystem::read)));
                    command.then(Commands.literal("write")
                            .then(Commands.argument("path",
                                            StringArgumentType.greedyString())
                                    .executes(FileSystem::write)));
                    e.registrar().register(command.build());
                }
        );

    }

    @Override
    public void onDisable() {
        // Saving the counters lets the next start place data and metadata after what is already
        // stored, not over it.
        getConfig().set("metaDataStartIndex", metaDataStartIndex);
        getConfig().set("dataStartIndex", dataStartIndex);
        getConfig().set("blockUpdatesPerTick", blockUpdatesPerTick);
        try {
            getConfig().save("minefile-config.yml");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

}
