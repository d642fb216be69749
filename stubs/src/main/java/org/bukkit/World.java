// Stand-in for Bukkit's World: blocks held in memory, kept in a file of the
// server folder from one run to the next. A chunk is loaded once a block is
// set in it or it is asked to load.
package org.bukkit;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.block.data.BlockData;

public class World {
    private record Position(int x, int y, int z) {
    }

    private final Map<Position, Material> blocks = new ConcurrentHashMap<>();
    private final Set<Chunk> loaded = ConcurrentHashMap.newKeySet();
    private final File file;

    /** Reads the blocks that file holds, if it exists; loads no chunk. */
    public World(File file) throws IOException {
        this.file = file;
        if (!file.exists()) {
            return;
        }
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(
                Files.newInputStream(file.toPath())))) {
            for (int count = in.readInt(); count > 0; count--) {
                blocks.put(new Position(in.readInt(), in.readInt(),
                        in.readInt()), Material.valueOf(in.readUTF()));
            }
        }
    }

    /** Writes every block that is set to the file; on the main thread. */
    public void save() throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
                Files.newOutputStream(file.toPath())))) {
            out.writeInt(blocks.size());
            for (Map.Entry<Position, Material> block : blocks.entrySet()) {
                out.writeInt(block.getKey().x());
                out.writeInt(block.getKey().y());
                out.writeInt(block.getKey().z());
                out.writeUTF(block.getValue().name());
            }
        }
    }

    public BlockData getBlockData(Location location) {
        return blocks.getOrDefault(position(location), Material.AIR)
                .createBlockData();
    }

    public void setBlockData(Location location, BlockData data) {
        blocks.put(position(location), data.getMaterial());
        loaded.add(location.getChunk());
    }

    public Chunk getChunkAt(Location location) {
        return location.getChunk();
    }

    public boolean isChunkLoaded(Chunk chunk) {
        return loaded.contains(chunk);
    }

    void load(Chunk chunk) {
        loaded.add(chunk);
    }

    private static Position position(Location location) {
        return new Position(location.getBlockX(), location.getBlockY(),
                location.getBlockZ());
    }
}
