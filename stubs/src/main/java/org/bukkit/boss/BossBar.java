// Stand-in for Bukkit's BossBar: its players see each title it shows, as a
// line of their output.
package org.bukkit.boss;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.entity.Player;

public class BossBar {
    private final List<Player> players = new CopyOnWriteArrayList<>();
    private volatile String title;

    public BossBar(String title) {
        this.title = title;
    }

    public void addPlayer(Player player) {
        players.add(player);
        player.sendMessage("[boss bar] " + title);
    }

    /**
     * Only checks the range here; the value is not kept, unlike Bukkit's bar.
     */
    public void setProgress(double progress) {
        if (progress < 0 || progress > 1) {
            throw new IllegalArgumentException(
                    "Progress must be between 0.0 and 1.0: " + progress);
        }
    }

    public void setTitle(String newTitle) {
        if (!newTitle.equals(title)) {
            title = newTitle;
            players.forEach(p -> p.sendMessage("[boss bar] " + newTitle));
        }
    }

    public List<Player> getPlayers() {
        return List.copyOf(players);
    }

    public void removeAll() {
        players.clear();
    }
}
