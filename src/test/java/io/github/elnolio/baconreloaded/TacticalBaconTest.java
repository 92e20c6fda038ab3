/*
 * Runs the plugin end to end through a server that works only from console lines and ticks. Each
 * test calls start, which writes a JSON update feed into the temporary folder, points the
 * updater.url property at it, swaps System.out for a buffer and loads the compiled plugin. Tests
 * then drive it with lines such as join, op, tp, drop, hit and "as <player> /<command>". They
 * check the buffered output, the config.yml on disk, the world's entity list and the pending
 * scheduler tasks. The output buffer is reset on every start, so after a second start only that
 * run's output is checked.
 */
package io.github.elnolio.baconreloaded;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Horse;
import org.bukkit.entity.Item;
import org.bukkit.entity.Skeleton;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.entity.Zombie;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test starts the stand-in server in a temporary folder, loads the plugin from target/classes
 * as the server loads a jar, and drives it with console lines and ticks.
 */
class TacticalBaconTest {

	/**
	 * Some tests reassign this to a subfolder before a second start, so the second server gets its
	 * own plugins folder and config.
	 */
	@TempDir
	File dir;
	/**
	 * The real standard output, kept so restore can put it back.
	 */
	private final PrintStream console = System.out;
	/**
	 * Collects all printed text: console replies, player messages prefixed with [name], log lines,
	 * and world events such as spawned, damaged and explosion.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Server server;

	/** Starts a server in dir with this config.yml (none when null) and a feed whose latest file is latest. */
	private void start(String config, String latest) throws IOException {
		dir.mkdirs();
		File feed = new File(dir, "feed.json");
		// The feed lists two files, and the updater takes the last one as latest, so latest
		// decides whether an update is found. Its download link points back at the feed file,
		// which gives download mode a real file to copy.
		Files.write(feed.toPath(), ("[{\"name\": \"TB: Reloaded v2.0.0\", \"downloadUrl\": \"x\"}, {\"name\": \"TB: Reloaded " + latest
				+ "\", \"downloadUrl\": \"" + feed.toURI() + "\"}]").getBytes());
		// The plugin reads this while it enables, so the property must be set before load.
		System.setProperty("updater.url", feed.toURI().toString());
		if (config != null) {
			write(config);
		}
		// Drops any output from an earlier start in the same test, so assertions see only this
		// server's run.
		out.reset();
		// Autoflush keeps the buffer current for every check.
		System.setOut(new PrintStream(out, true));
		server = new Server(dir);
		// Loads the plugin from the build output folder, so the main classes must be compiled
		// before these tests run.
		server.load(new File("target/classes"));
	}

	private void write(String config) throws IOException {
		configFile().getParentFile().mkdirs();
		Files.write(configFile().toPath(), config.getBytes());
	}

	private File configFile() {
		return new File(dir, "plugins/TacticalBacon/config.yml");
	}

	private String config() throws IOException {
		return new String(Files.readAllBytes(configFile().toPath()));
	}

	/** Sets a config value in the file, then reloads it from the console. */
	private void set(String key, String value) throws IOException {
		// (?m) makes ^ match at the start of each line, so only the line that begins with the key
		// and a colon is replaced. A key missing from the file leaves the file unchanged.
		write(config().replaceAll("(?m)^" + key + ": .*", key + ": " + value));
		run("tb reload");
	}

	private List<Entity> world() {
		// Al must have joined. This is the world's live list, so it reflects later spawns and
		// removals.
		return server.getPlayer("Al").getWorld().getEntities();
	}

	/** Al drops the item with this Entity set; the entities it spawned. */
	private List<Entity> spawn(String entity) throws IOException {
		set("Entity", entity);
		// Entities are appended, so everything from this index on was added by the drop.
		int before = world().size();
		run("drop Al 368");
		// Copied so that later spawns and ticks don't change the returned list.
		return new ArrayList<Entity>(world().subList(before, world().size()));
	}

	private void ticks(int n) {
		for (int i = 0; i < n; i++) {
			server.tick();
		}
	}

	private void run(String... lines) {
		for (String line : lines) {
			server.run(line);
		}
	}

	/**
	 * Searches all output since the last start, not just the output of the most recent command.
	 */
	private void assertOutput(String... parts) {
		for (String part : parts) {
			assertTrue(out.toString().contains(part), "no " + part + " in\n" + out);
		}
	}

	@AfterEach
	void restore() {
		// Runs even when a test fails, so later tests print to the real console again.
		System.setOut(console);
	}

	@Test
	void enableWritesDefaultConfig() throws IOException {
		// There is no config file, so enabling writes every default. The expected text is the
		// whole file, header and key order included.
		start(null, "v2.1.0");
		assertEquals("# TacticalBacon: Reloaded - v2.1.0 #\nItem: 368\nPower: 5\nEntity: PIG\nRemove-Drops: true\n"
				+ "Allow-Plugin-Metrics: true\nAuto-Update: notify\n", config());
		assertOutput("Item set to: 368", "Explosive power set to: 5", "Explosive entity set to: PIG", "Entity drops: true",
				"Bacon has been weaponized!");
	}

	@Test
	void badConfigIsRepaired() throws IOException {
		// Every value has the wrong type or is not a known choice. The expected file shows how
		// each is handled: Item becomes 368, Power 5.0 becomes 5, cow becomes COW, Remove-Drops
		// becomes true, but the metrics and update values become false and none rather than their
		// defaults.
		start("Item: abc\nPower: 5.0\nEntity: cow\nRemove-Drops: often\nAllow-Plugin-Metrics: maybe\nAuto-Update: weekly\n", "v2.1.0");
		assertEquals("# TacticalBacon: Reloaded - v2.1.0 #\nItem: 368\nPower: 5\nEntity: COW\nRemove-Drops: true\n"
				+ "Allow-Plugin-Metrics: false\nAuto-Update: none\n", config());
		// An unknown entity name and PLAYER both fall back to PIG after the reload.
		for (String entity : new String[] { "DRAGONX", "PLAYER" }) {
			set("Entity", entity);
			assertTrue(config().contains("Entity: PIG\n"), config());
		}
	}

	@Test
	void versionForConsoleAndOps() throws IOException {
		start(null, "v2.1.0");
		// The console reply has no [name] prefix, which is why the expected text starts with a
		// newline.
		run("join Al", "op Al", "join Bo", "tacticalbacon", "as Al /tb", "as Bo /tb");
		assertOutput("\nTacticalBacon: Reloaded - v2.1.0\n", "[Al] TacticalBacon: Reloaded - v2.1.0", "[Bo] \u00a7cYou don't have permission!");
	}

	@Test
	void reloadRereadsConfig() throws IOException {
		start(null, "v2.1.0");
		// Al is op and Bo is not, so the two reload commands below check both replies.
		run("join Al", "op Al", "join Bo");
		set("Remove-Drops", "false");
		// The console reload done by set has already printed the new Entity drops value.
		run("as Al /tb reload", "as Bo /tb reload");
		assertOutput("Entity drops: false", "[TB:Reloaded] Configuration reloaded!", "[Al] TacticalBacon: Config reloaded!",
				"[Bo] \u00a7cYou don't have permission!");
	}

	@Test
	void exitAndCommandErrors() throws IOException {
		start(null, "v2.1.0");
		// Al arms the grenade and then disarms it with /tb exit before dropping the bacon. The
		// remaining lines send the console a player-only command, give bad arguments and an
		// unknown name, and have a non-op use hamahock.
		run("join Al", "op Al", "join Bo", "as Al /hamgrenade", "as Al /tb exit", "drop Al 368", "tb exit", "as Al /tb a b c",
				"as Al /tb foo", "as Al /hamahock", "as Al /hamahock Bo Al", "as Al /hamahock Cy", "as Bo /hamahock Al", "hamahock Al");
		assertOutput("[Al] The bacon has been disarmed!", "[TB: Reloaded] This command can only be run by a player!",
				"[Al] \u00a7cToo many arguments!", "[Al] Invalid arguments!", "[Al] Use: /hamahock <player>",
				"[Al] \u00a7cPlease only enter one name!", "[Al] \u00a7cPlayer not found.", "[Bo] \u00a7cYou don't have permission!");
		// No pig was spawned, so the disarm took effect before the drop.
		assertFalse(out.toString().contains("spawned PIG"));
	}

	@Test
	void hamgrenadeExplodesWhenHit() throws IOException {
		start(null, "v2.1.0");
		run("join Al", "op Al", "as Al /hamgrenade", "drop Al 368");
		// Index 0 is Al and index 1 is the pig, and the size check shows the dropped bacon item is
		// gone.
		Entity pig = world().get(1);
		assertEquals(2, world().size());
		// Al stands at 0.5 64 0.5, so the pig appears one block up and two blocks along z.
		assertEquals("PIG at 0.50 65.00 2.50", pig.getType() + " at " + pig.getLocation());
		run("hit " + pig.getEntityId());
		assertOutput("[Al] Fire in the hole!", "explosion 5.0 at 0.50 65.00 2.50");
		// The hit set off the explosion, which removed the pig and left only Al.
		assertEquals(1, world().size());
	}

	@Test
	void pigapaultExplodesOnLanding() throws IOException {
		start(null, "v2.1.0");
		run("join Al", "op Al", "as Al /pigapault", "drop Al 368");
		Entity pig = world().get(1);
		assertEquals("0.50 65.00 1.50", pig.getLocation().toString());
		assertEquals(3, pig.getVelocity().length(), 1e-9);
		// The preset fall distance of 50 makes the first touch on the ground at y 64 count as a
		// fall, and the world deals FALL damage, which triggers the explosion.
		assertEquals(50, pig.getFallDistance());
		// The assertions need the pig to land within these 20 ticks.
		ticks(20);
		assertOutput("[Al] Pig's away!", pig + " damaged (FALL)", "explosion 5.0");
		assertFalse(world().contains(pig));
	}

	@Test
	void hamahockHomesInOnTarget() throws IOException {
		start(null, "v2.1.0");
		// Bo stands ten blocks from Al along z, and the target is typed in lower case.
		run("join Al", "op Al", "join Bo", "tp Bo 0.5 64 10.5", "as Al /hamahock bo", "drop Al 368");
		Entity pig = world().get(2);
		// Index 2 follows Al and Bo. The missile starts two blocks up and two along z from Al.
		assertEquals("0.50 66.00 2.50", pig.getLocation().toString());
		ticks(1);
		// A single tick moves it exactly 1.25 blocks from where it spawned.
		assertEquals(1.25, pig.getLocation().distance(new org.bukkit.Location(null, 0.5, 66, 2.5)), 1e-9);
		ticks(20);
		assertFalse(world().contains(pig));
		// It must explode within 1.5 blocks of Bo.
		assertTrue(pig.getLocation().distance(server.getPlayer("Bo").getLocation()) < 1.5, pig.getLocation().toString());
		assertOutput("[Al] Meat-seeking missile go!", "explosion 5.0");
		// The steering task ends with its missile; the metrics task stays.
		ticks(1);
		assertEquals(1, server.getScheduler().getPendingTasks().size());
	}

	@Test
	void impactSweepsDropsWhenSet() throws IOException {
		start(null, "v2.1.0");
		// Two plain items (id 1) land, one at 0.5 64 0.5 and one at 100 64 100. Al is then hit
		// with no bacon armed.
		run("join Al", "op Al", "drop Al 1", "tp Al 100 64 100", "drop Al 1", "tp Al 0.5 64 0.5");
		run("hit " + server.getPlayer("Al").getEntityId());
		// A hit on a player with no armed bacon sets nothing off.
		assertFalse(out.toString().contains("explosion"));
		run("as Al /hamgrenade", "drop Al 368");
		// The list is Al, the two items, then the pig at index 3.
		run("hit " + world().get(3).getEntityId());
		// With Remove-Drops true, only one of the two items survives the blast.
		assertEquals(1, world().stream().filter(e -> e instanceof Item).count());
		set("Remove-Drops", "false");
		// After the first blast the list holds Al and one item. The new item takes index 2, so the
		// pig is again at index 3.
		run("drop Al 1", "drop Al 368");
		run("hit " + world().get(3).getEntityId());
		// With the setting off, the new item survives, so two items remain.
		assertEquals(2, world().stream().filter(e -> e instanceof Item).count());
	}

	@Test
	void entitySettingSpawnsVariantsAndRiders() throws IOException {
		start(null, "v2.1.0");
		run("join Al", "op Al", "as Al /hamgrenade");
		// Each of these variant names spawns a horse with that variant.
		for (Horse.Variant variant : new Horse.Variant[] { Horse.Variant.UNDEAD_HORSE, Horse.Variant.SKELETON_HORSE, Horse.Variant.MULE, Horse.Variant.DONKEY }) {
			assertEquals(variant, ((Horse) spawn(variant.name()).get(0)).getVariant());
		}
		assertTrue(((Zombie) spawn("ZOMBIE_VILLAGER").get(0)).isVillager());
		assertEquals(Skeleton.SkeletonType.WITHER, ((Skeleton) spawn("WITHER_SKELETON").get(0)).getSkeletonType());
		List<Entity> mobs = spawn("SPIDER_JOCKEY");
		assertEquals(EntityType.SKELETON, mobs.get(0).getPassenger().getType());
		for (String jockey : new String[] { "CHICKEN_JOCKEY", "BABY_JOCKEY", "BAE" }) {
			mobs = spawn(jockey);
			// BAE is expected to give the same cave spider with a baby zombie rider as
			// BABY_JOCKEY.
			assertEquals(jockey.startsWith("C") ? EntityType.CHICKEN : EntityType.CAVE_SPIDER, mobs.get(0).getType());
			assertTrue(((Zombie) mobs.get(0).getPassenger()).isBaby());
		}
		mobs = spawn("REVERSE_JOCKEY");
		// Here it is the second spawned entity that carries a spider.
		assertEquals(EntityType.SPIDER, mobs.get(1).getPassenger().getType());
		assertEquals(EntityType.COW, spawn("COW").get(0).getType());
		TNTPrimed tnt = (TNTPrimed) spawn("TNT").get(0);
		// TNT spawns already lit with a 40-tick fuse. After 40 ticks it is gone, and the explosion
		// has power 4.0, not the configured 5.
		assertEquals(40, tnt.getFuseTicks());
		ticks(40);
		assertFalse(world().contains(tnt));
		assertOutput("explosion 4.0");
	}

	@Test
	void metricsFollowSetting() throws IOException {
		start(null, "v2.1.0");
		// One tick runs the metrics task that was scheduled on enable.
		ticks(1);
		assertOutput("Succesfully submitting stats", "[Metrics] TacticalBacon 2.1.0, 0 players online, guid ");
		// A subfolder gives the second server a fresh config, and start resets the output, so the
		// checks below see only that run.
		dir = new File(dir, "off");
		start("Allow-Plugin-Metrics: false\n", "v2.1.0");
		ticks(1);
		assertOutput("Plugin Metrics disallowed!");
		assertFalse(out.toString().contains("[Metrics]"));
	}

	@Test
	void updateCheckFollowsSetting() throws IOException {
		start(null, "v2.1.0");
		// The feed's latest name matches the plugin's own version.
		assertOutput("No updates available.");
		dir = new File(dir, "newer");
		start(null, "v2.2.0");
		// The download link shown is the feed file's URI, as written by start.
		assertOutput("Update available! (v2.2.0)", "Download here: " + new File(dir, "feed.json").toURI());
		dir = new File(dir, "download");
		start("Auto-Update: download\n", "v2.2.0");
		// The download is stored under plugins/update with the name of the loaded file, here the
		// classes folder.
		assertTrue(new File(dir, "plugins/update/classes").exists());
		dir = new File(dir, "none");
		start("Auto-Update: none\n", "v2.2.0");
		// With none there is no check at all, so no line mentions Update.
		assertFalse(out.toString().contains("Update"));
	}

	@Test
	void disableCancelsTasks() throws IOException {
		start(null, "v2.1.0");
		run("join Al", "op Al", "as Al /hamahock Al", "drop Al 368");
		// The two tasks are the metrics task and the homing task of the missile still in flight.
		assertEquals(2, server.getScheduler().getPendingTasks().size());
		// stop disables the plugin and returns false. Disabling must cancel both tasks.
		assertFalse(server.run("stop"));
		assertTrue(server.getScheduler().getPendingTasks().isEmpty());
	}
}
