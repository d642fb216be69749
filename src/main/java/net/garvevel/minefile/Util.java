package net.garvevel.minefile;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;

public class Util {
    /**
     * turns an int into a wool block
     * @param woolColour as a 0-indexed int
     * @return wool block as BlockData
     */
    public static @NotNull BlockData getWoolFromColour(int woolColour) {
        BlockData data;
        switch (woolColour) {
            case 0 -> data = Material.WHITE_WOOL.createBlockData();
            case 1 -> data = Material.LIGHT_GRAY_WOOL.createBlockData();
            case 2 -> data = Material.GRAY_WOOL.createBlockData();
            case 3 -> data = Material.BLACK_WOOL.createBlockData();
            case 4 -> data = Material.BROWN_WOOL.createBlockData();
            case 5 -> data = Material.RED_WOOL.createBlockData();
            case 6 -> data = Material.ORANGE_WOOL.createBlockData();
            case 7 -> data = Material.YELLOW_WOOL.createBlockData();
            case 8 -> data = Material.LIME_WOOL.createBlockData();
            case 9 -> data = Material.GREEN_WOOL.createBlockData();
            case 10 -> data = Material.CYAN_WOOL.createBlockData();
            case 11 -> data = Material.LIGHT_BLUE_WOOL.createBlockData();
            case 12 -> data = Material.BLUE_WOOL.createBlockData();
            case 13 -> data = Material.PURPLE_WOOL.createBlockData();
            case 14 -> data = Material.MAGENTA_WOOL.createBlockData();
            case 15 -> data = Material.PINK_WOOL.createBlockData();
            default -> throw new IllegalStateException(
                    "Invalid wool state: " + woolColour);
        }
        return data;
    }
    /**
     * turns a wool block into an int
     * @param block wool block with BlockData
     * @return 0-indexed colour of block, -1 if not a wool block
     */
    public static int getColourFromWoolBlock(@NotNull BlockData block) {
        int i;
        switch (block.getMaterial()) {
            case WHITE_WOOL -> i = 0;
            case LIGHT_GRAY_WOOL -> i = 1;
            case GRAY_WOOL -> i = 2;
            case BLACK_WOOL -> i = 3;
            case BROWN_WOOL -> i = 4;
            case RED_WOOL -> i = 5;
            case ORANGE_WOOL -> i = 6;
            case YELLOW_WOOL -> i = 7;
            case LIME_WOOL -> i = 8;
            case GREEN_WOOL -> i = 9;
            case CYAN_WOOL -> i = 10;
            case LIGHT_BLUE_WOOL -> i = 11;
            case BLUE_WOOL -> i = 12;
            case PURPLE_WOOL -> i = 13;
            case MAGENTA_WOOL -> i = 14;
            case PINK_WOOL -> i = 15;
            default -> i = -1;
        }
        return i;
    }
    /**
     *
     * @param index index of block based on position
     * @param world world that block resides in
     * @return Location of corresponding block
     */
    @Contract(value = "_, _ -> new", pure = true)
    public static @NotNull Location getBlockPosFromIndex(long index,
                                                         World world) {
        int blocksPerChunk = 16 * 16 * 384;
        long chunkLocalIndex = index % blocksPerChunk;
        long chunkIndex = index / blocksPerChunk;
        int x = (int) (chunkLocalIndex % 16);
        int z = (int) ((chunkLocalIndex / 16) % 16);
        int y = -64 + (int)(chunkLocalIndex / 256);
        int chunksPerRow = 64 * 16;
        int chunkX = (int)(chunkIndex % chunksPerRow);
        int chunkZ = (int)(chunkIndex / chunksPerRow);
        int worldX = chunkX * 16 + x;
        int worldZ = chunkZ * 16 + z;
        return new Location(world, worldX, y, worldZ);
    }
    /**
     * Return the location of the metadata block at a specific index.
     *
     * @param index position (x first, then z, then upwards in y)
     * @param world the World the block belongs to
     * @return an absolute location representing the metadata block
     */
    @Contract(value = "_, _ -> new", pure = true)
    public static @NotNull Location getMetaPosFromIndex(long index,
                                                        World world) {
        int x = (int)(index % 16);
        int z = (int)((index / 16) % 16);
        int y = (int)(-64 + (index / 256));
        z -= 16;
        return new Location(world, x, y, z);
    }

    /**
     * Generates a run queue that when run,
     * writes relevant metadata to the world.
     *
     * @param name of the file being written
     * @param length length of the file
     * @param start location this file was written from
     * @param world world this file was written from
     * @return a Queue of Runnables that write the metadata when run
     */
    static synchronized @NotNull ConcurrentLinkedQueue<Runnable> writeMetaData(
            String name, long length, @NotNull Location start, World world) {
        ConcurrentLinkedQueue<Runnable> list = new ConcurrentLinkedQueue<>();
        String data = name + '*' + length + '*' + (int) start.x() +
                '*' + (int) start.y() + '*' + (int) start.z() + '*';
        byte[] rawBytes = data.getBytes(StandardCharsets.UTF_8);
        int[] bytes = new int[rawBytes.length];
        for (int i = 0; i < rawBytes.length; i++) {
            bytes[i] = rawBytes[i] & 0xFF;
        }
        long index = FileSystem.mineFilePlugin.metaDataStartIndex;
        for (int i : bytes) {
            int first = i & 0x0F;
            int last = (i >> 4) & 0x0F;

            BlockData firstBlock = getWoolFromColour(first);
            BlockData lastBlock = getWoolFromColour(last);


            long firstIndex = index++;
            long lastIndex = index++;

            list.add(() -> world.setBlockData(
                    getMetaPosFromIndex(firstIndex,
                            world), firstBlock));
            list.add(() -> world.setBlockData(
                    getMetaPosFromIndex(lastIndex,
                            world), lastBlock));

        }
        FileSystem.mineFilePlugin.metaDataStartIndex = index;
        return list;
    }

    /**
     *
     * @param loc position of the block being queried
     * @return the block's coordinates as a unique block index
     */
    public static long getIndexFromBlockPos(Location loc) {
        int worldX = loc.getBlockX();
        int worldZ = loc.getBlockZ();
        int y = loc.getBlockY();
        final int chunksPerRow = 64 * 16;
        final int blocksPerChunk = 16 * 16 * 384;
        int chunkX = worldX / 16;
        int chunkZ = worldZ / 16;
        long chunkIndex = (long) chunkZ * chunksPerRow + chunkX;
        int x = worldX % 16;
        int z = worldZ % 16;
        int localY = y + 64;
        long chunkLocalIndex = (long) localY * 16 * 16 +
                z * 16 + x;
        return chunkIndex * blocksPerChunk + chunkLocalIndex;
    }
}
