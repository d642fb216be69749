// Stand-in for Bukkit's Chunk: a column of 16x16 blocks of a world.
package org.bukkit;

public record Chunk(World world, int x, int z) {
    public boolean load() {
        world.load(this);
        return true;
    }
}
