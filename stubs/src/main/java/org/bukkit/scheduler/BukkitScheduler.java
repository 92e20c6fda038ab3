// Stand-in for Bukkit's scheduler: repeating tasks run in the server's tick.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

	public static class Task {
		private final int id;
		private final JavaPlugin plugin;
		private final Runnable task;
		private final long period;
		private long next;

		Task(int id, JavaPlugin plugin, Runnable task, long next, long period) {
			this.id = id;
			this.plugin = plugin;
			this.task = task;
			this.next = next;
			this.period = period;
		}
	}

	private final List<Task> tasks = new ArrayList<Task>();
	private long tick;
	private int lastId;

	/**
	 * The plugin's enabled state goes unchecked here; Bukkit throws for a disabled plugin.
	 */
	public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
		tasks.add(new Task(++lastId, plugin, task, tick + delay, period));
		return lastId;
	}

	public void cancelTask(int id) {
		tasks.removeIf(t -> t.id == id);
	}

	public void cancelTasks(JavaPlugin plugin) {
		tasks.removeIf(t -> t.plugin == plugin);
	}

	public List<Task> getPendingTasks() {
		return new ArrayList<Task>(tasks);
	}

	/** Runs the tasks that are due in the next tick. */
	public void tick() {
		tick++;
		for (Task t : getPendingTasks()) {
			if (tasks.contains(t) && t.next <= tick) {
				t.next += Math.max(1, t.period);
				t.task.run();
			}
		}
	}
}
