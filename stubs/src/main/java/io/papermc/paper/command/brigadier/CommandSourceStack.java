// Stand-in for Paper's CommandSourceStack: who runs a command, and where.
package io.papermc.paper.command.brigadier;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

public interface CommandSourceStack {
    CommandSender getSender();

    Location getLocation();
}
