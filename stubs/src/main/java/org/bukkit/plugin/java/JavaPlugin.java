// Stand-in for Bukkit's JavaPlugin, and its loader: a plugin's server, folder, file, description and config.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin {

	private Server server;
	private File dataFolder;
	private File file;
	private PluginDescriptionFile description;
	private FileConfiguration config;

	/** Makes the main class named by the plugin.yml in file (a jar or a folder) through a class loader over it. */
	public static JavaPlugin load(Server server, File file, File pluginsFolder) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { file.toURI().toURL() }, JavaPlugin.class.getClassLoader());
		PluginDescriptionFile description = new PluginDescriptionFile(loader.findResource("plugin.yml").openStream());
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).newInstance();
		plugin.server = server;
		plugin.file = file;
		plugin.description = description;
		plugin.dataFolder = new File(pluginsFolder, description.getName());
		return plugin;
	}

	public Server getServer() { return server; }
	/**
	 * Returns the server's logger here; Bukkit gives each plugin its own logger that prefixes
	 * messages with the plugin name.
	 */
	public Logger getLogger() { return Bukkit.getLogger(); }
	public File getDataFolder() { return dataFolder; }
	public File getFile() { return file; }
	public PluginDescriptionFile getDescription() { return description; }

	public FileConfiguration getConfig() {
		if (config == null) {
			reloadConfig();
		}
		return config;
	}

	public void reloadConfig() {
		// Unlike Bukkit, defaults from the plugin's own bundled config.yml are not applied here.
		config = FileConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
	}

	public void saveConfig() {
		try {
			getConfig().save(new File(dataFolder, "config.yml"));
		} catch (IOException e) {
			getLogger().log(Level.SEVERE, "Could not save config.yml", e);
		}
	}

	public void onEnable() {}
	public void onDisable() {}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}
}
