package io.github.elnolio.baconreloaded;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test starts the stand-in server in a temporary folder, loads the plugin from target/classes
 * as the server loads a jar, and drives it with console lines and ticks.
 */
class TacticalBaconTest {

	@TempDir
	File dir;
	private final PrintStream console = System.out;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Server server;

	/** Starts a server in dir with this config.yml (none when null) and a feed whose latest file is latest. */
	private void start(String config, String latest) throws IOException {
		File feed = new File(dir, "feed.json");
		Files.write(feed.toPath(), ("[{\"name\": \"TB: Reloaded v2.0.0\", \"downloadUrl\": \"x\"}, {\"name\": \"TB: Reloaded " + latest
				+ "\", \"downloadUrl\": \"" + feed.toURI() + "\"}]").getBytes());
		System.setProperty("updater.url", feed.toURI().toString());
		if (config != null) {
			write(config);
		}
		out.reset();
		System.setOut(new PrintStream(out, true));
		server = new Server(dir);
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

	private void run(String... lines) {
		for (String line : lines) {
			server.run(line);
		}
	}

	private void assertOutput(String... parts) {
		for (String part : parts) {
			assertTrue(out.toString().contains(part), "no " + part + " in\n" + out);
		}
	}

	@AfterEach
	void restore() {
		System.setOut(console);
	}

	@Test
	void enableWritesDefaultConfig() throws IOException {
		start(null, "v2.1.0");
		assertEquals("# TacticalBacon: Reloaded - v2.1.0 #\nItem: 368\nPower: 5\nEntity: PIG\nRemove-Drops: true\n"
				+ "Allow-Plugin-Metrics: true\nAuto-Update: notify\n", config());
		assertOutput("Item set to: 368", "Explosive power set to: 5", "Explosive entity set to: PIG", "Entity drops: true",
				"Bacon has been weaponized!");
	}
}
