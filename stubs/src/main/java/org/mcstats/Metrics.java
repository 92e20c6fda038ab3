// Stand-in for MCStats' Metrics: keeps the server's guid and logs each report that would be posted to the stats site.
package org.mcstats;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class Metrics {

	private final JavaPlugin plugin;
	private final String guid;

	public Metrics(JavaPlugin plugin) throws IOException {
		this.plugin = plugin;
		File file = new File(plugin.getDataFolder().getParentFile(), "PluginMetrics/config.yml");
		FileConfiguration config = FileConfiguration.loadConfiguration(file);
		if (config.getString("guid") == null) {
			config.set("guid", UUID.randomUUID().toString());
			config.save(file);
		}
		this.guid = config.getString("guid");
	}

	/** Reports at once, then every 10 minutes. */
	public boolean start() {
		plugin.getServer().getScheduler().scheduleSyncRepeatingTask(plugin, () -> plugin.getLogger().info("[Metrics] "
				+ plugin.getDescription().getName() + " " + plugin.getDescription().getVersion() + ", "
				+ plugin.getServer().getOnlinePlayers().size() + " players online, guid " + guid), 0, 20 * 60 * 10);
		return true;
	}
}
