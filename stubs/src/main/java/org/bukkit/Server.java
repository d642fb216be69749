// Stand-in for Bukkit's Server and for the host program itself: loads the
// plug-in that plugin.yml names, ticks 20 times a second, and runs each
// console line as the command of its one player. The server folder is the
// working directory; the world is kept in its world.dat.
package org.bukkit;

import com.mojang.brigadier.tree.LiteralCommandNode;

import io.papermc.paper.command.brigadier.CommandSourceStack;
import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final Logger logger = Logger.getAnonymousLogger();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final List<LiteralCommandNode<CommandSourceStack>> commands =
            new ArrayList<>();
    private final BufferedReader console;
    private final PrintStream out;
    private final World world;
    private final CommandSourceStack source;
    private volatile boolean running = true;

    public Server(BufferedReader console, PrintStream out) throws IOException {
        this.console = console;
        this.out = out;
        logger.setUseParentHandlers(false);
        logger.addHandler(new StreamHandler(out, new SimpleFormatter()) {
            @Override
            public synchronized void publish(LogRecord record) {
                super.publish(record);
                flush();
            }
        });
        world = new World(new File(getWorldContainer(), "world.dat"));
        Player player = new Player(new Location(world, 0, 64, 0), out);
        source = new CommandSourceStack() {
            @Override
            public CommandSender getSender() {
                return player;
            }

            @Override
            public Location getLocation() {
                return player.getLocation();
            }
        };
    }

    public static void main(String[] args) throws Exception {
        new Server(new BufferedReader(new InputStreamReader(System.in)),
                System.out).run();
    }

    /** Runs the server until `stop` or the end of the console's input. */
    public void run() throws Exception {
        Bukkit.setServer(this);
        Map<String, Object> description;
        try (InputStream in = Server.class.getClassLoader()
                .getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(
                        (String) description.get("main"))
                .getDeclaredConstructor().newInstance();
        plugin.onEnable();
        Commands registrar = commands::add;
        plugin.getLifecycleManager().fire(LifecycleEvents.COMMANDS,
                () -> registrar);
        Thread.ofPlatform().daemon().start(() -> {
            try {
                for (String line; (line = console.readLine()) != null; ) {
                    String command = line;
                    // The player is the sender of every console line here, where a real server
                    // uses its console sender.
                    scheduler.runTask(plugin, () -> dispatch(command));
                }
            } catch (IOException e) {
                logger.warning("Console closed: " + e);
            }
            scheduler.runTask(plugin, () -> running = false);
        });
        while (running) {
            long next = System.nanoTime() + 50_000_000;
            scheduler.tick();
            Thread.sleep(Math.max(0, (next - System.nanoTime()) / 1_000_000));
        }
        plugin.onDisable();
        world.save();
    }

    private void dispatch(String line) {
        String command = line.strip();
        if (command.startsWith("/")) {
            command = command.substring(1);
        }
        if (command.equals("stop")) {
            running = false;
            return;
        }
        for (LiteralCommandNode<CommandSourceStack> node : commands) {
            if (node.execute(command, source, new HashMap<>()) != null) {
                return;
            }
        }
        out.println("Unknown or incomplete command: " + line);
    }

    public File getWorldContainer() {
        return new File(".");
    }

    public List<World> getWorlds() {
        return List.of(world);
    }

    public Logger getLogger() {
        return logger;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }
}
