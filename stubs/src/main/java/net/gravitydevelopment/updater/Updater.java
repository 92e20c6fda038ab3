// Stand-in for the Updater library: reads a JSON files feed from the address in the updater.url property.
package net.gravitydevelopment.updater;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Updater {

	public enum UpdateType { DEFAULT, NO_DOWNLOAD }

	private String latestName;
	private String latestFileLink;

	/** The feed's last file is the latest; DEFAULT downloads it into plugins/update/ unless it is this version. */
	public Updater(JavaPlugin plugin, int id, File file, UpdateType type, boolean announce) {
		try (InputStream in = new URL(System.getProperty("updater.url")).openStream()) {
			List<Map<String, String>> files = new Yaml().load(in);
			latestName = files.get(files.size() - 1).get("name");
			latestFileLink = files.get(files.size() - 1).get("downloadUrl");
			if (type == UpdateType.DEFAULT && !latestName.endsWith(plugin.getDescription().getVersion())) {
				File target = new File(plugin.getDataFolder().getParentFile(), "update/" + file.getName());
				target.getParentFile().mkdirs();
				try (InputStream download = new URL(latestFileLink).openStream()) {
					Files.copy(download, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
				if (announce) {
					plugin.getLogger().info("[Updater] Downloaded " + latestName + " to " + target);
				}
			}
		} catch (Exception e) {
			plugin.getLogger().warning("[Updater] Could not read the files feed: " + e);
		}
	}

	public String getLatestName() {
		return latestName;
	}

	public String getLatestFileLink() {
		return latestFileLink;
	}
}
