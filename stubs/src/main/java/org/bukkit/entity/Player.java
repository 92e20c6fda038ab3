// Stand-in for Bukkit's Player: a named player who may be op and gets messages on the console.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public class Player extends LivingEntity implements CommandSender {

	private final String name;
	private boolean op;

	public Player(String name) {
		this.name = name;
	}

	public String getName() { return name; }
	public void setOp(boolean op) { this.op = op; }

	/** No permission is listed in plugin.yml, so ops alone have one. */
	public boolean hasPermission(String node) {
		return op;
	}

	@Override
	public void sendMessage(String message) {
		System.out.println("[" + name + "] " + message);
	}
}
