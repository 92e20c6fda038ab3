// Stand-in for Bukkit's plugin command: a command from plugin.yml, run by its plugin.
package org.bukkit.command;

import org.bukkit.plugin.java.JavaPlugin;

public class Command {

	private final String name;
	private final JavaPlugin plugin;

	public Command(String name, JavaPlugin plugin) {
		this.name = name;
		this.plugin = plugin;
	}

	public String getName() {
		return name;
	}

	public boolean execute(CommandSender sender, String label, String[] args) {
		return plugin.onCommand(sender, this, label, args);
	}
}
