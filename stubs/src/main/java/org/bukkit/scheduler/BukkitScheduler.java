/* Stand-in for Bukkit's scheduler: a delayed task runs on the server's thread once its delay in ticks has passed. */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    private final Map<Long, List<Runnable>> tasks = new TreeMap<>();
    private long currentTick;
    private int lastTaskId;

    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
        tasks.computeIfAbsent(currentTick + Math.max(delay, 1), tick -> new ArrayList<>()).add(task);
        return ++lastTaskId;
    }

    /** One server tick, of which there are 20 a second. */
    public void tick() {
        List<Runnable> due = tasks.remove(++currentTick);
        for (Runnable task : due == null ? List.<Runnable>of() : due) {
            try {
                task.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}
