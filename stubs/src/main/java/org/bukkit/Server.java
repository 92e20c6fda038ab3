// Stand-in for a Bukkit server: loads plugins, runs console lines and ticks one world 20 times a second.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {

	private final File folder;
	private final World world = new World();
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final List<Player> players = new ArrayList<Player>();
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	private final Map<String, Command> commands = new HashMap<String, Command>();
	private final CommandSender console = message -> System.out.println(message);

	public Server(File folder) {
		this.folder = folder;
		Bukkit.server = this;
	}

	/** Starts in the current folder with the jars in plugins/ and reads console lines between ticks. */
	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."));
		File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars) {
			server.load(jar);
		}
		BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		Thread reader = new Thread(() -> {
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			try {
				for (String line; (line = in.readLine()) != null; ) {
					lines.add(line);
				}
			} catch (Exception e) {
				// end of input
			}
			lines.add("stop");
		});
		reader.setDaemon(true);
		reader.start();
		while (true) {
			long next = System.currentTimeMillis() + 50;
			try {
				for (String line; (line = lines.poll()) != null; ) {
					if (!server.run(line)) {
						return;
					}
				}
				server.tick();
			} catch (RuntimeException e) {
				Bukkit.getLogger().log(Level.SEVERE, "Error in the server", e);
			}
			Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
		}
	}

	/** Loads and enables the plugin in a jar, or in a folder of classes; an exception leaves it disabled. */
	public void load(File file) {
		try {
			JavaPlugin plugin = JavaPlugin.load(this, file, new File(folder, "plugins"));
			plugin.onEnable();
			plugins.add(plugin);
			// Commands are registered only after onEnable returns, whereas Bukkit registers a
			// plugin's plugin.yml commands before calling onEnable.
			plugin.getDescription().getCommands().forEach((name, info) -> {
				Command command = new Command(name, plugin);
				commands.put(name.toLowerCase(), command);
				if (info != null && info.get("aliases") instanceof List) {
					for (Object alias : (List<?>) info.get("aliases")) {
						commands.put(alias.toString().toLowerCase(), command);
					}
				}
			});
		} catch (Throwable e) {
			Bukkit.getLogger().log(Level.SEVERE, "Could not enable " + file, e);
		}
	}

	/** One console line; false after stop. */
	public boolean run(String line) {
		String[] w = line.trim().split(" +");
		Player player = w.length > 1 ? getPlayer(w[1]) : null;
		switch (w[0]) {
		case "join":
			players.add((Player) world.add(new Player(w[1]), EntityType.PLAYER, new Location(world, 0.5, 64, 0.5)));
			break;
		case "op":
		case "deop":
			player.setOp(w[0].equals("op"));
			break;
		case "tp":
			float yaw = w.length > 5 ? Float.parseFloat(w[5]) : 0;
			float pitch = w.length > 6 ? Float.parseFloat(w[6]) : 0;
			player.teleport(new Location(world, Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]), yaw, pitch));
			break;
		case "as":
			dispatchCommand(player, line.substring(line.indexOf('/') + 1));
			break;
		case "drop":
			Item item = (Item) world.spawnEntity(player.getLocation(), EntityType.DROPPED_ITEM);
			item.setItemStack(new ItemStack(Integer.parseInt(w[2])));
			pluginManager.callEvent(new PlayerDropItemEvent(player, item));
			break;
		case "hit":
			for (Entity e : new ArrayList<Entity>(world.getEntities())) {
				if (e.getEntityId() == Integer.parseInt(w[1])) {
					world.damage(e, DamageCause.ENTITY_ATTACK);
				}
			}
			break;
		case "stop":
			for (JavaPlugin plugin : plugins) {
				plugin.onDisable();
			}
			return false;
		default:
			dispatchCommand(console, line);
		}
		return true;
	}

	public boolean dispatchCommand(CommandSender sender, String line) {
		String[] w = line.trim().split(" +");
		Command command = commands.get(w[0].toLowerCase());
		if (command == null) {
			sender.sendMessage("Unknown command");
			return false;
		}
		// Returns onCommand's result and prints no usage text when it is false. Bukkit instead
		// shows the plugin.yml usage message in that case and still returns true.
		return command.execute(sender, w[0], Arrays.copyOfRange(w, 1, w.length));
	}

	/** The due tasks, then the world. */
	public void tick() {
		scheduler.tick();
		world.tick();
	}

	public PluginManager getPluginManager() { return pluginManager; }
	public BukkitScheduler getScheduler() { return scheduler; }
	public Collection<Player> getOnlinePlayers() { return players; }

	public Player getPlayer(String name) {
		for (Player p : players) {
			// Only a full name matches here, ignoring case. Bukkit's getPlayer also returns a
			// player whose name starts with the given text.
			if (p.getName().equalsIgnoreCase(name)) {
				return p;
			}
		}
		return null;
	}

	public Player getPlayer(UUID id) {
		for (Player p : players) {
			if (p.getUniqueId().equals(id)) {
				return p;
			}
		}
		return null;
	}
}
