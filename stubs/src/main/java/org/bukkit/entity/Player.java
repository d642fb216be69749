// Stand-in for Bukkit's Player: what the player sees is printed to out.
package org.bukkit.entity;

import java.io.PrintStream;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
    private final Location location;
    private final PrintStream out;

    public Player(Location location, PrintStream out) {
        this.location = location;
        this.out = out;
    }

    public Location getLocation() {
        return location;
    }

    @Override
    public void sendMessage(String message) {
        out.println(message);
    }
}
