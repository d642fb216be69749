/*
 * Stores disk files in the world as wool blocks and restores them, through the two command
 * handlers read and write. Each byte becomes two consecutive blocks whose sixteen wool colours
 * encode its low nibble and then its high nibble. Data goes to chunk-ordered positions taken from
 * a shared counter in the plugin, and a name*length*x*y*z* entry goes to a separate metadata
 * strip. Each handler does its file and block arithmetic on an async thread but hands world
 * changes to a queue that a one-tick timer drains on the main thread. A second timer refreshes a
 * boss bar from a shared percent value, and setPlugin must run before either handler.
 */
package net.garvevel.minefile;

import com.mojang.brigadier.context.CommandContext;

import io.papermc.paper.command.brigadier.CommandSourceStack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;

public class FileSystem {
    /**
     * Scheduler owner for the async jobs and timers.
     */
    private static Plugin plugin;
    /**
     * The same object cast to the plugin's own class, read for the index counters, the per-tick
     * limit and the logger; Util also reaches the plugin through this field.
     */
    static MineFilePlugin mineFilePlugin;
    /**
     * Sets the main plugin instance for file system operations.
     * After this method is called, all functions in this class will function normally
     *
     * @param newPlugin the {@link Plugin} to set as the main plugin instance
     */
    @Contract("_ -> _")
    public static void setPlugin(Plugin newPlugin) {
        plugin = newPlugin;
        // The cast throws ClassCastException for any plugin that is not a MineFilePlugin.
        mineFilePlugin = (MineFilePlugin) newPlugin;
    }
    /**
     * Reads a file stored in the world back to disk based on the provided command context.
     * Meta-data is first read to obtain the starting position and file length. Once this data is retrieved the system
     * reconstructs the file from the blocks starting at the defined location and saves it in the MineFile folder.
     * The operation is executed asynchronously and a boss bar displays progress to the player.
     *
     * @param ctx the command context containing sender and file name
     * @return 1, indicating the read operation has begun
     */
    @Contract("_ -> _")
    public static int read(@NotNull CommandContext<CommandSourceStack> ctx) {
        BossBar bar = Bukkit.createBossBar(
                "Saving file...",
                BarColor.YELLOW,
                BarStyle.SEGMENTED_20);
        // Only a player can run this; any other sender makes the cast throw before any work
        // starts.
        Player player = (Player) ctx.getSource().getSender();
        bar.addPlayer(player);
        bar.setProgress(0);
        // One-element array so the async lambda can update the value that the main-thread bar
        // timer reads.
        final double[] percent = {0};
        // Set by the async job once it queues no more chunk loads, which lets the task runner
        // stop.
        final AtomicBoolean finished = new AtomicBoolean(false);

        ctx.getSource().getSender().sendMessage(
                "Loading file... this may take some time");
        // Chunk-load requests from the async job, run on the main thread by the runner below.
        Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
        Bukkit.getScheduler().runTaskAsynchronously(plugin,
                () -> {
                    World world = ctx.getSource().getLocation().getWorld();
                    String name = ctx.getArgument("path", String.class);
                    // The metadata scan always starts at index 0, so it sees every entry written
                    // so far, and it ends at the first non-wool block.
                    long index = 0;
                    List<Integer> blocks = new ArrayList<>();
                    List<Integer> bytes = new ArrayList<>();
                    BlockData block;
                    // each byte is stored as two wool blocks, low nibble first
                    while ((block = world.getBlockData(
                            Util.getMetaPosFromIndex(index, world))
                    ).getMaterial().name().contains("WOOL")) {
                        blocks.add(Util.getColourFromWoolBlock(block));
                        if (index % 2 == 1) {
                            int first = blocks.getFirst();
                            int last = blocks.getLast();
                            blocks.clear();
                            // Example: light gray (1) then orange (6) gives (6 << 4) | 1 = 0x61,
                            // the character 'a'.
                            int full = (last << 4) | first;
                            bytes.add(full);
                        }
                        index++;
                    }
                    final String[] metaDataHolder = {""};
                    // Each byte value is taken directly as one char code.
                    bytes.forEach(value ->
                            metaDataHolder[0] += Character.toChars(value)[0]);
                    String metaData = metaDataHolder[0];
                    // Entries have the form name*length*x*y*z*, so splitting on '*' yields a flat
                    // list such as [a.txt, 10, 0, -64, 0], and the four fields after a name are
                    // its length and start block.
                    List<String> metaDataList =
                            Arrays.stream(metaData.split("\\*"))
                                    .toList();
                    // The first element equal to the argument wins; write records only the file's
                    // bare name, so the argument must be that name and not a full path.
                    int listStart = metaDataList.indexOf(name);
                    if (listStart < 0) {
                        finished.set(true);
                        bar.removeAll();
                        ctx.getSource().getSender().sendMessage(
                                Component.text("File does not exist")
                                        .color(NamedTextColor.RED));
                        return;
                    }
                    String fileName = metaDataList.get(listStart);
                    long size = Long.parseLong(metaDataList.get(listStart + 1));
                    int x = Integer.parseInt(metaDataList.get(listStart + 2));
                    int y = Integer.parseInt(metaDataList.get(listStart + 3));
                    int z = Integer.parseInt(metaDataList.get(listStart + 4));
                    Location startLocation = new Location(world, x, y, z);
                    // The start block is converted back to a data index so the loop can walk
                    // consecutive positions, crossing chunk boundaries through
                    // getBlockPosFromIndex.
                    index =
                            Util.getIndexFromBlockPos(startLocation);
                    long localIndex = 0;
                    int first = 0;
                    bytes.clear();
                    // Two blocks per byte, so a 10-byte file reads 20 blocks.
                    while (localIndex < size * 2) {
                        Location l =
                                Util.getBlockPosFromIndex(index, world);
                        // Chunk loading is handed to the main-thread queue, and this thread polls
                        // every millisecond until the chunk is loaded before it reads the block.
                        if (!world.isChunkLoaded(l.getChunk())) {
                            tasks.add(() ->
                                    world.getChunkAt(l).load());
                        }
                        while (!world.isChunkLoaded(l.getChunk())) {
                            try {
                                Thread.sleep(1);
                            } catch (InterruptedException ignored) {
                            }
                        }
                        block = world.getBlockData(l);
                        // A non-wool block is logged but still decoded, so reading continues past
                        // it.
                        if (!block.getMaterial().name().contains("WOOL")) {
                            mineFilePlugin.getLogger().log(Level.WARNING,
                                    "Non-wool block detected at index " +
                                            index + "(" + l + "): " +
                                            block.getMaterial());
                        }
                        int i = Util.getColourFromWoolBlock(block);
                        // Even offsets hold the low nibble, and odd offsets hold the high nibble
                        // that completes the byte.
                        if (localIndex % 2 == 0) {
                            first = i;
                        } else {
                            bytes.add((i << 4) | first);
                        }
                        index++;
                        localIndex++;
                    }
                    // No chunk loads are queued after this point, so the runner may stop once its
                    // queue is empty.
                    finished.set(true);

                    // Output goes to MineFile/<recorded name> under the server's world container,
                    // and the parent folders are created first.
                    Path path = Paths.get(
                            plugin.getServer().getWorldContainer()
                                    .getAbsolutePath(),
                            "MineFile",
                            fileName).normalize();
                    try {
                        Files.createDirectories(path.getParent());
                    } catch (IOException e) {
                        mineFilePlugin.getLogger().log(Level.WARNING,
                                "Error occurred while writing file:", e);
                        return;
                    }
                    long written = 0;
                    try (FileOutputStream out = new FileOutputStream(
                            path.toFile())) {
                        for (int b : bytes) {
                            out.write(b);
                            written++;
                            // Progress is measured against the recorded length; for example, 5 of
                            // 10 bytes gives 50.
                            percent[0] = ((double) written / size) * 100;
                        }
                    } catch (IOException e) {
                        mineFilePlugin.getLogger().log(Level.WARNING,
                                "Error occurred while writing file:", e);
                        ctx.getSource().getSender().sendMessage(
                                Component
                                        .text("An unexpected error occurred")
                                        .color(NamedTextColor.RED));
                    }
                    ctx.getSource().getSender().sendMessage(
                            "File saved to " + path.toString());
                    bar.removeAll();
                }
        );
        // Runs up to 2000 chunk loads per tick on the main thread, a fixed number here rather than
        // blockUpdatesPerTick.
        new BukkitRunnable() {
            @Override
            public void run() {
                for (int i = 0; i < 2000 && !tasks.isEmpty(); i++) {
                    tasks.poll().run();
                }
                // Stops only when the queue is empty and the async job has left its reading loop,
                // so a load queued late still runs.
                if (tasks.isEmpty() && finished.get()) {
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 0, 1);
        // Refreshes the bar every 20 ticks and stops once removeAll has cleared its players.
        new BukkitRunnable() {
            @Override
            public void run() {
                bar.setProgress(percent[0] / 100);
                bar.setTitle("Saving file... " + (int) percent[0] + "%");
                if (bar.getPlayers().isEmpty()) {
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 0, 20);
        // Returns at once; the result reaches the player later through messages and the bar.
        return 1;
    }
    /**
     * Writes a file from disk into the world based on the provided command context.
     * The file is read at the specified path, block data is generated, and metadata (filename, length, and start)
     * is written into the world. The operation is executed asynchronously and a boss bar displays progress to the player.
     *
     * @param ctx the command context containing sender and file path
     * @return 1, indicating the task has begun
     */
    @Contract("_ -> _")
    public static int write(@NotNull CommandContext<CommandSourceStack> ctx) {
        BossBar bar = Bukkit.createBossBar(
                "Reading file...",
                BarColor.YELLOW,
                BarStyle.SEGMENTED_20);
        // As in read, the cast requires a player sender.
        Player player = (Player) ctx.getSource().getSender();
        bar.addPlayer(player);
        bar.setProgress(0);
        final double[] percent = {0};
        final AtomicBoolean finished = new AtomicBoolean(false);

        // Block placements for the file data, filled by the async job and drained by the runner.
        Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
        // One-element array so the async job can replace the queue with the one writeMetaData
        // builds; the runner reads it only after finished is set.
        Queue<Runnable>[] metaTasks = new Queue[]{
                new ConcurrentLinkedQueue<>()
        };

        Bukkit.getScheduler().runTaskAsynchronously(plugin,
                () -> {
                    World world = ctx.getSource().getLocation().getWorld();
                    Path path = Path.of(
                            ctx.getArgument("path", String.class));
                    File fileToRead = path.toFile();
                    // The length is taken before reading and is used both for the reserved range
                    // and for the progress ratio.
                    long totalBytes = fileToRead.length();
                    final long[] readBytes = {0};

                    try (FileInputStream inputStream =
                                 new FileInputStream(fileToRead)) {
                        int count = 0;
                        Location startLocation = null;
                        long index;
                        // Reserves this file's range under a lock against other writes. A 10-byte
                        // file starting at 0 takes indexes 0 to 19 and moves the counter to 21,
                        // leaving one block unused between files; the range is reserved only after
                        // the file has opened.
                        synchronized (mineFilePlugin) {
                            index = mineFilePlugin.dataStartIndex;
                            mineFilePlugin.dataStartIndex +=
                                    (totalBytes * 2) + 1;
                        }
                        for (int i;
                             (i = inputStream.read()) != -1; ) {

                            count++;
                            // The low nibble goes first, matching the order read expects: 0x61
                            // gives light gray, then orange.
                            int first = i & 0x0F;
                            int last = (i >> 4) & 0x0F;

                            BlockData firstBlock =
                                    Util.getWoolFromColour(first);
                            BlockData lastBlock =
                                    Util.getWoolFromColour(last);

                            long firstIndex = index++;
                            long lastIndex = index++;

                            // The first byte's position is the start recorded in the metadata.
                            if (count == 1) {
                                startLocation =
                                        Util.getBlockPosFromIndex(
                                                firstIndex, world);
                            }
                            tasks.add(() ->
                                    world.setBlockData(
                                            Util.getBlockPosFromIndex(
                                                    firstIndex, world),
                                            firstBlock));
                            tasks.add(() ->
                                    world.setBlockData(
                                            Util.getBlockPosFromIndex(
                                                    lastIndex, world),
                                            lastBlock));

                            // When more than 10000 placements are waiting, the reader pauses 5 ms
                            // per byte, so the queue cannot grow far ahead of the main thread.
                            if (tasks.size() > 10000) {
                                Thread.sleep(5);
                            }
                            readBytes[0]++;
                            // Each byte schedules its own main-thread update of the bar and the
                            // percent.
                            Bukkit.getScheduler().
                                    runTask(plugin,
                                            () -> {
                                                double progress =
                                                        (double) readBytes[0] / totalBytes;
                                                bar.setProgress(
                                                        Math.min(1.0, progress));
                                                percent[0] =
                                                        progress * 100;
                                            });

                        }
                        assert startLocation != null;
                        // Metadata is generated only after every data placement is queued; an
                        // empty file leaves startLocation null.
                        metaTasks[0] = Util.writeMetaData(
                                fileToRead.getName(),
                                totalBytes,
                                startLocation,
                                world);
                        finished.set(true);
                    } catch (Exception e) {
                        finished.set(true);
                        bar.removeAll();
                        ctx.getSource().getSender().sendMessage(
                                Component.text("File does not exist")
                                        .color(NamedTextColor.RED));
                    }
                });
        new BukkitRunnable() {
            @Override
            public void run() {
                bar.setProgress(percent[0] / 100);
                bar.setTitle("Reading file... " +
                        (int) percent[0] + "%");
                if (bar.getPlayers().isEmpty()) {
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 0, 20);

        // Places up to blockUpdatesPerTick blocks per tick, first all data blocks and then the
        // metadata blocks, so a metadata entry appears only after its data is in place.
        new BukkitRunnable() {
            boolean processingMeta = false;

            @Override
            public void run() {
                int perTick = mineFilePlugin.blockUpdatesPerTick;
                if (!processingMeta) {
                    for (int i = 0;
                         i < perTick && !tasks.isEmpty(); i++) {
                        tasks.poll().run();
                    }
                    // Switching to metadata needs both an empty data queue and a finished reader,
                    // because an empty queue alone may only mean the reader is behind.
                    if (tasks.isEmpty() && finished.get()) {
                        processingMeta = true;
                    }
                } else {
                    for (int i = 0;
                         i < perTick && !metaTasks[0].isEmpty();
                         i++) {
                        metaTasks[0].poll().run();
                    }
                    // When the metadata is done, the bar is removed, which also stops the progress
                    // timer.
                    if (metaTasks[0].isEmpty()) {
                        cancel();
                        player.sendMessage("Task completed.");
                        bar.removeAll();
                    }
                }
            }
        }.runTaskTimer(plugin, 0, 1);
        return 1;
    }
}
