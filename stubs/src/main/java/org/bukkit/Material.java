// Stand-in for Bukkit's Material: air and the wool colours.
package org.bukkit;

import org.bukkit.block.data.BlockData;

public enum Material {
    AIR, WHITE_WOOL, LIGHT_GRAY_WOOL, GRAY_WOOL, BLACK_WOOL, BROWN_WOOL,
    RED_WOOL, ORANGE_WOOL, YELLOW_WOOL, LIME_WOOL, GREEN_WOOL, CYAN_WOOL,
    LIGHT_BLUE_WOOL, BLUE_WOOL, PURPLE_WOOL, MAGENTA_WOOL, PINK_WOOL;

    public BlockData createBlockData() {
        return new BlockData(this);
    }
}
