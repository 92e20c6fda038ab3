/*
 * Bukkit plugin entry point that loads and checks its YAML config, optionally starts MCStats
 * metrics and an update check, and registers an ImpactListener and a DropListener, passing each
 * the plugin itself. Chat commands put each player into a numbered weapon mode in TBmodes, and the
 * hamahock command also records a target entity id in TBtargets. These maps are protected, so
 * other classes in the package can reach them through the plugin instance. On enable, entList must
 * be filled before the config is validated against it.
 */
package io.github.elnolio.baconreloaded;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

import net.gravitydevelopment.updater.Updater;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.mcstats.Metrics;

public final class TacticalBacon extends JavaPlugin {
	
	private String version = "v2.1.0";
	protected ImpactListener iListener;
	protected DropListener dListener;
	/**
	 * Set of entities, emptied on every enable; nothing in this class adds to it.
	 */
	protected Set<Entity> hoverpigs = new HashSet<Entity>();
	/**
	 * Weapon mode per player: 0 for hamgrenade, 1 for pigapault, 2 for hamahock. A player with no
	 * entry has no mode, which is the state "/tb exit" returns them to.
	 */
	protected HashMap<Player, Integer> TBmodes = new HashMap<Player, Integer>();
	/**
	 * Entity id of the hamahock target, keyed by the player who chose it; it is written only by
	 * the hamahock command.
	 */
	protected HashMap<Player, Integer> TBtargets = new HashMap<Player, Integer>();
	protected HashMap<Entity, Integer> TBtargetsbypig = new HashMap<Entity, Integer>();
	/**
	 * Upper-case entity names accepted for the "Entity" config key; defineEntities fills it.
	 */
	private ArrayList<String> entList = new ArrayList<String>();
	private Logger log = Bukkit.getLogger();
	/**
	 * These hold the latest command's sender, world and hamahock target; they are plugin-wide, so
	 * each command call overwrites them.
	 */
	private Player target;
	private Player player;
	private World world;
	private Metrics metrics;
	private Updater updater;

	@Override
	public void onDisable() {
		// Cancels every scheduler task owned by this plugin.
		getServer().getScheduler().cancelTasks(this);
	}

	@Override
	public void onEnable() {

		// defineEntities must run before readConfig, because rewriteConfig checks "Entity" with
		// isValidEntity; with an empty entList even "PIG" would be reset to the default.
		defineEntities();
		readConfig();
		echoConfigValues();
		
		final PluginManager pm = this.getServer().getPluginManager();
		
		// Submit plugin statistics to http://mcstats.org
		if (getConfig().getBoolean("Allow-Plugin-Metrics", true)) {
			try {
				metrics = new Metrics(this);
				metrics.start();
				this.getLogger().info("[TB:Reloaded] Succesfully submitting stats to MCStats.org!");
			} catch (IOException e) {
			    this.getLogger().info("[TB:Reloaded] Failed to submit stats to MCStats.org! Error: " + e);
			}
		} else {
		    this.getLogger().info("[TB:Reloaded] Plugin Metrics disallowed! Disabling submission of stats to MCStats.org...");
		}
		
		// Check for a new version of the plugin
		if(getConfig().getString("Auto-Update").equalsIgnoreCase("download")) {
			updater = new Updater(this, 34626, this.getFile(), Updater.UpdateType.DEFAULT, true);
		} else if (getConfig().getString("Auto-Update").equalsIgnoreCase("notify")) {
			updater = new Updater(this, 34626, this.getFile(), Updater.UpdateType.NO_DOWNLOAD, false);
			// The first 13 characters of the latest file name are cut off and the rest is compared
			// with the version field. The name must therefore be at least 13 characters long, or
			// substring throws.
			String latest = updater.getLatestName().substring(13);
			if(version.equalsIgnoreCase(latest)) {
				getLogger().info("[TB:Reloaded] No updates available.");
			} else {
				getLogger().info("[TB:Reloaded] Update available! (" + latest + ")");
				getLogger().info("[TB:Reloaded] Download here: " + updater.getLatestFileLink());
			}
		}

		this.iListener = new ImpactListener(this);
		this.dListener = new DropListener(this);
		
		pm.registerEvents(this.iListener, this);
		pm.registerEvents(this.dListener, this);
		
		// The set starts empty on each enable, so no entities carry over from an earlier run.
		hoverpigs.clear();
		
		log.info("[TB:Reloaded] Bacon has been weaponized!");

	}

	/**
	 * Dispatches on the command name rather than the alias. It always returns true, so Bukkit
	 * never prints the command's usage text.
	 */
	public boolean onCommand(final CommandSender sender, Command cmd, String commandLabel, String[] args) {

		if(cmd.getName().equalsIgnoreCase("tacticalbacon")) {
			// With no arguments the version is shown. More than two arguments is an error.
			// Otherwise only args[0] counts, so "/tb exit foo" still exits.
			if(args.length < 1) {
				if(sender instanceof Player) {
					player = (Player) sender;
					world = player.getWorld();
					if(player.hasPermission("bacon.info")) {
						player.sendMessage("TacticalBacon: Reloaded - " + version);
					} else {
						player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cYou don't have permission!"));
					}
				} else {
					sender.sendMessage("TacticalBacon: Reloaded - " + version);
				}						
			} else if(args.length > 2) {
				if(sender instanceof Player) {
					player = (Player) sender;
					player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cToo many arguments!"));
				} else {
					sender.sendMessage("[TB: Reloaded] This command can only be run by a player!");
				}
			} else if(args[0].equalsIgnoreCase("exit")) {
				if(sender instanceof Player) {
					player = (Player) sender;
					// Any one of the three weapon permissions is enough to leave a mode.
					if (!player.hasPermission("bacon.hamgrenade") && !player.hasPermission("bacon.pigapault") && !player.hasPermission("bacon.hamahock")) {
						player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cYou don't have permission!"));
					} else {
						world = player.getWorld();
						TBmodes.remove(player);
						player.sendMessage(ChatColor.translateAlternateColorCodes('&', "The bacon has been disarmed!"));
					}
				} else {
					sender.sendMessage("[TB: Reloaded] This command can only be run by a player!");
				}
			} else if(args[0].equalsIgnoreCase("reload")) {
				if(sender instanceof Player) {
					player = (Player) sender;
					world = player.getWorld();
					if(player.hasPermission("bacon.reload")) {
						readConfig();
						echoConfigValues();
						player.sendMessage("TacticalBacon: Config reloaded!");
					} else {
						player.sendMessage(ChatColor.translateAlternateColorCodes('&',"&cYou don't have permission!"));
					}
				} else {
					// Console reloads need no permission check.
					readConfig();
					echoConfigValues();
					sender.sendMessage("[TB:Reloaded] Configuration reloaded!");
				}
			} else {
				sender.sendMessage("Invalid arguments!");
			}
		} else if(cmd.getName().equalsIgnoreCase("pigapault")) {
			if(sender instanceof Player) {
				player = (Player) sender;
				world = player.getWorld();
				if(player.hasPermission("bacon.pigapault")) {
					// Putting a new value replaces the player's previous mode, so switching
					// weapons needs no exit first.
					TBmodes.put(player, 1);
					player.sendMessage("Tactical Bacon Mode: Pigapault");
					player.sendMessage(ChatColor.translateAlternateColorCodes('&', "Use &b/tb exit &fto exit Pigapault mode."));
				} else {
					player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cYou don't have permission!"));
				}
			} else {
				sender.sendMessage("[TB: Reloaded] This command can only be run by a player!");
			}
		} else if(cmd.getName().equalsIgnoreCase("hamgrenade")) {
			if(sender instanceof Player) {
				player = (Player) sender;
				world = player.getWorld();
				if(player.hasPermission("bacon.hamgrenade")) {
					TBmodes.put(player, 0);
					player.sendMessage("Tactical Bacon Mode: Hamgrenade");
					player.sendMessage(ChatColor.translateAlternateColorCodes('&', "Use &b/tb exit &fto exit Hamgrenade mode."));
				} else {
					player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cYou don't have permission!"));
				}
			} else {
				sender.sendMessage("[TB: Reloaded] This command can only be run by a player!");
			}
		} else if(cmd.getName().equalsIgnoreCase("hamahock")) {
			if(sender instanceof Player) {
				player = (Player) sender;
				world = player.getWorld();
				if(player.hasPermission("bacon.hamahock")) {
					// Exactly one name must be given.
					if(args.length < 1) {
						player.sendMessage("Use: /hamahock <player>");
					} else if(args.length > 1) {
						player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cPlease only enter one name!"));
					} else {
						target = null;
						// This loop variable hides the player field, so after the loop "player" is
						// again the command sender. Names match case-insensitively, and if several
						// match, the last one wins.
						for(Player player : getServer().getOnlinePlayers()) {
							if(player.getName().equalsIgnoreCase(args[0])) {
								target = getServer().getPlayer(player.getUniqueId());
							}
						}
						if(target != null) {
							TBmodes.put(player, 2);
							// The numeric entity id is stored, not the Player object.
							TBtargets.put(player, target.getEntityId());
							player.sendMessage("Tactical Bacon Mode: Hamahock Missile");
							player.sendMessage("Tactical Bacon Target: " + target.getName());
							player.sendMessage(ChatColor.translateAlternateColorCodes('&', "Use &b/tb exit &fto exit Hamahock mode."));
						} else {
							player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cPlayer not found."));
						}
					}
				} else {
					player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cYou don't have permission!"));
				}
			} else {
				sender.sendMessage("[TB: Reloaded] This command can only be run by a player!");
			}
		}
		
		return true;
	
	}

	/**
	 * Reloads the file from disk. It then checks an existing config, or adds defaults for a new
	 * one, stamps the header with the version and saves. Any exception is only logged and leaves
	 * whatever config state was reached.
	 */
	public void readConfig() {

		reloadConfig();
		try {
			if (new File(getDataFolder(), "config.yml").exists()) {
				rewriteConfig();
			} else {
				log.info("[TB:Reloaded] Config not found; Creating one.");
				writeConfig();
			}
			getConfig().options().header("TacticalBacon: Reloaded - " + version + " #");
			getConfig().options().copyHeader(true);
			saveConfig();
		} catch (Exception e) {
			log.warning("[TB:Reloaded] Error while loading config!");
		}

	}
	
	public void echoConfigValues() {
		
		// getInt and getBoolean return 0 or false for a missing key. getString returning null for
		// "Entity" would throw here, because this method has no try block.
		int ITEM = getConfig().getInt("Item");
		log.info("[TB:Reloaded] Item set to: " + ITEM);
		
		int POWER = getConfig().getInt("Power");
		log.info("[TB:Reloaded] Explosive power set to: " + POWER);
		
		String ENTITY = getConfig().getString("Entity").toUpperCase();
		log.info("[TB:Reloaded] Explosive entity set to: " + ENTITY);
		
		Boolean DROPS = getConfig().getBoolean("Remove-Drops");
		log.info("[TB:Reloaded] Entity drops: " + DROPS);
		
	}

	/**
	 * addDefault together with copyDefaults(true) makes the saveConfig call in readConfig write
	 * all six keys into the new file.
	 */
	public void writeConfig() {

		try {
			getConfig().addDefault("Item", 368);
			getConfig().addDefault("Power", 5);
			getConfig().addDefault("Entity", "PIG");
			getConfig().addDefault("Remove-Drops", true);
			getConfig().addDefault("Allow-Plugin-Metrics", true);
			getConfig().addDefault("Auto-Update", "notify");
			getConfig().options().copyDefaults(true);
		} catch (Exception e) {
			log.warning("[TB:Reloaded] Error while writing config!");
		}

	}
	
	/**
	 * Each key that is missing or of the wrong type is reset to its default, with a log line. For
	 * example, "Power: high" is read as a String, not an Integer, and so becomes 5.
	 */
	public void rewriteConfig() {
		
		try {
			if(getConfig().get("Item") == null) {
				getConfig().set("Item", 368);
				log.info("[TB:Reloaded] Invalid item set in config, changing to default (368)");
			} else if(!(getConfig().get("Item") instanceof Integer)) {
				getConfig().set("Item", 368);
				log.info("[TB:Reloaded] Invalid item set in config, changing to default (368)");
			}
			
			
			if(getConfig().get("Power") == null) {
				getConfig().set("Power", 5);
				log.info("[TB:Reloaded] Invalid power set in config, changing to default (5)");
			} else if(!(getConfig().get("Power") instanceof Integer)) {
				getConfig().set("Power", 5);
				log.info("[TB:Reloaded] Invalid power set in config, changing to default (5)");
			}
			
			
			if(getConfig().get("Entity") == null) {
				log.info("[TB:Reloaded] Invalid entity set in config, changing to default (PIG)");
				// Stored in lower case here and upper-cased again at the end of this method.
				getConfig().set("Entity", "pig");
			} else if(!(getConfig().get("Entity") instanceof String)) {
				log.info("[TB:Reloaded] " + getConfig().get("Entity") + " is not a valid entity! Changing to default (PIG)");
				getConfig().set("Entity", "pig");
			} else if(!isValidEntity()) {
				log.info("[TB:Reloaded] " + getConfig().get("Entity") + " is not a valid entity! Changing to default (PIG)");
				getConfig().set("Entity", "pig");
			}
			
			
			if(getConfig().get("Remove-Drops") == null) {
				getConfig().set("Remove-Drops", true);
				log.info("[TB:Reloaded] Invalid drops setting in config, changing to default (true)");
			} else if(!(getConfig().get("Remove-Drops") instanceof Boolean)) {
				getConfig().set("Remove-Drops", true);
				log.info("[TB:Reloaded] Invalid drops setting in config, changing to default (true)");
			}
			
			
			// A missing key becomes true. Any value other than a true boolean is rewritten as
			// false, since getBoolean returns false for it; for example, "yes" becomes false.
			if(!getConfig().contains("Allow-Plugin-Metrics")) {
				getConfig().set("Allow-Plugin-Metrics", true);		
			} else if(!getConfig().getBoolean("Allow-Plugin-Metrics")) {
				getConfig().set("Allow-Plugin-Metrics", false);
			}
			
			
			// A missing key becomes "notify". Unknown values such as "always" become "none", which
			// onEnable ignores.
			if(!getConfig().contains("Auto-Update")) {
				getConfig().set("Auto-Update", "notify");		
			} else if(!(getConfig().getString("Auto-Update").equalsIgnoreCase("download")) && !(getConfig().getString("Auto-Update").equalsIgnoreCase("notify"))) {
				getConfig().set("Auto-Update", "none");
			}
			
			
			// Upper-casing keeps the stored name in the same form as the entries in entList, e.g.
			// "creeper" is saved as "CREEPER".
			getConfig().set("Entity", getConfig().get("Entity").toString().toUpperCase());
			
		} catch (Exception e) {
			log.warning("[TB:Reloaded] Error while writing config!");
		}
		
	}
	
	/**
	 * Collects the names of all living EntityTypes. It appends on every call, but duplicate names
	 * do not change the result of isValidEntity.
	 */
	public void defineEntities() {
		for( EntityType ent : EntityType.values()) {
			if(ent.isAlive()) {
				entList.add(ent.name());
			}
		}
		// Removing PLAYER keeps players out of the accepted names for the "Entity" key.
		entList.remove("PLAYER");
		// Extra names accepted for entity variants and riding combinations
		entList.add("UNDEAD_HORSE");
		entList.add("SKELETON_HORSE");
		entList.add("MULE");
		entList.add("DONKEY");
		entList.add("ZOMBIE_VILLAGER");
		entList.add("WITHER_SKELETON");
		entList.add("SPIDER_JOCKEY");
		entList.add("CHICKEN_JOCKEY");
		entList.add("BABY_JOCKEY");
		entList.add("BAE");
		entList.add("REVERSE_JOCKEY");
		entList.add("TNT");
	}
	
	/**
	 * Linear case-insensitive search of entList, so "pig" matches "PIG". It returns false when
	 * entList is empty.
	 */
	public Boolean isValidEntity() {
		Boolean valid = false;
		for(String entityName : entList) {
			if(getConfig().getString("Entity").equalsIgnoreCase(entityName)) {
				valid = true;
				break;
			}
		}
		return valid;
	}
}
