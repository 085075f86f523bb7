// Stand-in for the Bukkit 1.5.2 server: sync tasks counted in ticks (20 a second), run as the server is ticked.
package org.bukkit.craftbukkit.v1_5_R2;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Ticks only when tick is called, not on a clock, and has no async tasks.
 */
public class CraftScheduler {
	private static class Task {
		int id;
		JavaPlugin plugin;
		Runnable work;
		long next;
		long period;
		boolean cancelled;
	}

	private final CraftServer server;
	private final List<Task> tasks = new ArrayList<Task>();
	private int lastId;
	private long currentTick;

	CraftScheduler(CraftServer server) { this.server = server; }

	public int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable work, long delay) { return scheduleSyncRepeatingTask(plugin, work, delay, -1); }

	/** A period of -1 runs the task once. */
	public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable work, long delay, long period) {
		// No null checks on plugin or work here, unlike Bukkit, which rejects them with
		// IllegalArgumentException.
		if (!plugin.isEnabled()) throw new IllegalPluginAccessException("Plugin attempted to register task while disabled");
		Task task = new Task();
		task.id = ++lastId;
		task.plugin = plugin;
		task.work = work;
		task.next = currentTick + Math.max(delay, 0);
		task.period = period;
		tasks.add(task);
		return task.id;
	}

	public void cancelTask(int id) {
		for (Task task : tasks) if (task.id == id) task.cancelled = true;
	}

	public void cancelAllTasks() {
		for (Task task : tasks) task.cancelled = true;
	}

	void tick() {
		currentTick++;
		for (Task task : new ArrayList<Task>(tasks)) {
			if (task.cancelled || task.next > currentTick) continue;
			try {
				task.work.run();
			} catch (Throwable t) {
				server.getLogger().log(Level.WARNING, "Task #" + task.id + " for " + task.plugin.getName() + " generated an exception", t);
			}
			if (task.period < 0) task.cancelled = true;
			task.next = currentTick + task.period;
		}
		for (int i = tasks.size() - 1; i >= 0; i--) if (tasks.get(i).cancelled) tasks.remove(i);
	}
}
