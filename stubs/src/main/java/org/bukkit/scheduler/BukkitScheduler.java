// Stand-in for Bukkit's scheduler: the main thread runs tasks at each tick,
// and async tasks run on threads of their own.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private static final class Task {
        final Runnable runnable;
        final long period;
        long next;

        Task(Runnable runnable, long delay, long period) {
            this.runnable = runnable;
            this.next = delay;
            this.period = period;
        }
    }

    private final Queue<Task> added = new ConcurrentLinkedQueue<>();
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    public void runTask(Plugin plugin, Runnable task) {
        schedule(task, 0, 0);
    }

    public void runTaskAsynchronously(Plugin plugin, Runnable task) {
        Thread.ofPlatform().daemon().start(task);
    }

    /** Runs task after delay ticks, then every period ticks if over 0. */
    public void schedule(Runnable task, long delay, long period) {
        added.add(new Task(task, delay, period));
    }

    /** Runs what is due at this tick; called by the main thread only. */
    public void tick() {
        for (Task task; (task = added.poll()) != null; ) {
            task.next += currentTick;
            tasks.add(task);
        }
        tasks.removeIf(task -> {
            if (task.next > currentTick) {
                return false;
            }
            if (!cancelled(task)) {
                task.runnable.run();
            }
            task.next += task.period;
            return task.period == 0 || cancelled(task);
        });
        currentTick++;
    }

    private static boolean cancelled(Task task) {
        return task.runnable instanceof BukkitRunnable r && r.isCancelled();
    }
}
