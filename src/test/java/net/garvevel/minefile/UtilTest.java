/*
 * Checks Util's mappings without a running server: wool colour to block and back, block index to
 * location and back, and metadata index to location. Worlds are passed as null, so only
 * coordinates are compared.
 */
package net.garvevel.minefile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.bukkit.Location;
import org.bukkit.Material;
import org.junit.jupiter.api.Test;

class UtilTest {
    /**
     * One chunk column: 16 * 16 blocks over the 384 layers from y -64 to 319.
     */
    private static final int BLOCKS_PER_CHUNK = 16 * 16 * 384;
    /**
     * A row of 1024 chunks along x; CHUNK_ROW itself maps to 0,-64,16, the first block of the next
     * row in z.
     */
    private static final long CHUNK_ROW = 1024L * BLOCKS_PER_CHUNK;

    @Test
    void woolColoursMapBothWays() {
        for (int colour = 0; colour < 16; colour++) {
            assertEquals(colour, Util.getColourFromWoolBlock(
                    Util.getWoolFromColour(colour)));
        }
        // Colours outside 0-15 throw rather than map to some default.
        assertThrows(IllegalStateException.class,
                () -> Util.getWoolFromColour(16));
        assertThrows(IllegalStateException.class,
                () -> Util.getWoolFromColour(-1));
        assertEquals(-1, Util.getColourFromWoolBlock(
                Material.AIR.createBlockData()));
    }

    @Test
    void blockIndexAndPositionAreInverses() {
        // Edges of a layer, a chunk and a chunk row, plus one index inside the fourth row.
        long[] indices = {0, 15, 16, 255, 256, BLOCKS_PER_CHUNK - 1,
                BLOCKS_PER_CHUNK, CHUNK_ROW - 1, CHUNK_ROW,
                3 * CHUNK_ROW + 5L * BLOCKS_PER_CHUNK + 4321};
        for (long index : indices) {
            assertEquals(index, Util.getIndexFromBlockPos(
                    Util.getBlockPosFromIndex(index, null)));
        }
        assertEquals(new Location(null, 15, 319, 15),
                Util.getBlockPosFromIndex(BLOCKS_PER_CHUNK - 1, null));
        assertEquals(new Location(null, 16, -64, 0),
                Util.getBlockPosFromIndex(BLOCKS_PER_CHUNK, null));
        assertEquals(new Location(null, 0, -64, 16),
                Util.getBlockPosFromIndex(CHUNK_ROW, null));
    }

    @Test
    void metadataFillsLayersOfTheChunkBelowZeroZ() {
        // Metadata index 17 = 1 + 1 * 16 lands at x 1, z -15: x runs fastest, then z, and each 256
        // moves one layer up.
        assertEquals(new Location(null, 0, -64, -16),
                Util.getMetaPosFromIndex(0, null));
        assertEquals(new Location(null, 1, -64, -15),
                Util.getMetaPosFromIndex(17, null));
        assertEquals(new Location(null, 15, -64, -1),
                Util.getMetaPosFromIndex(255, null));
        assertEquals(new Location(null, 0, -63, -16),
                Util.getMetaPosFromIndex(256, null));
    }
}
