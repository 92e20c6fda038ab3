// Stand-in for Bukkit's static access to the running server and its logger.
package org.bukkit;

import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public final class Bukkit {

	private static final Logger LOG = Logger.getLogger("Minecraft");
	static Server server;

	static {
		// Log lines go to the console as "[LEVEL] message".
		LOG.setUseParentHandlers(false);
		LOG.addHandler(new Handler() {
			public void publish(LogRecord r) {
				System.out.println("[" + r.getLevel() + "] " + r.getMessage() + (r.getThrown() == null ? "" : ": " + r.getThrown()));
			}
			public void flush() {}
			public void close() {}
		});
	}

	public static Server getServer() {
		return server;
	}

	public static Logger getLogger() {
		return LOG;
	}
}
