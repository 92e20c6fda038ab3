// Stand-in for Bukkit's TNTPrimed: explodes with power 4 when its fuse ends.
package org.bukkit.entity;

import org.bukkit.Location;

public class TNTPrimed extends Entity {

	private int fuseTicks = 80;

	public int getFuseTicks() { return fuseTicks; }
	public void setFuseTicks(int fuseTicks) { this.fuseTicks = fuseTicks; }

	@Override
	public void tick() {
		super.tick();
		if (--fuseTicks <= 0) {
			Location loc = getLocation();
			remove();
			loc.getWorld().createExplosion(loc, 4);
		}
	}
}
