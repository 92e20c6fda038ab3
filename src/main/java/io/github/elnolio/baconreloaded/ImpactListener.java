package io.github.elnolio.baconreloaded;

import org.bukkit.Chunk;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;

/**
 * Any damage to a tracked entity counts as a collision.
 */
public class ImpactListener implements Listener {
	
	private TacticalBacon plugin;

	public ImpactListener(TacticalBacon plugin) {
		this.plugin = plugin;
	}
	
	@EventHandler
	public void onEntityDamage(EntityDamageEvent event) {
		// Variables
		final int POWER = this.plugin.getConfig().getInt("Power");
		
		// Listen for a TB entity to take damage which indicates a collision
		Entity mob = event.getEntity();
		// The entity is untracked before the explosion, so damage from its own blast does not
		// trigger this handler again.
		if (this.plugin.hoverpigs.contains(mob)) {
			// Remove the collided entity
			this.plugin.hoverpigs.remove(mob);
			// Explosion effects
			mob.getWorld().createExplosion(mob.getLocation(), POWER);
			// Sweep for any ground item drops if this option is enabled in the config
			if (this.plugin.getConfig().getBoolean("Remove-Drops")) {
				Chunk ch = mob.getWorld().getChunkAt(mob.getLocation());
				for (Entity e : ch.getEntities()) {
					if (e instanceof Item) {
						e.remove();
					}
				}
				// POWER/2 is integer division, so POWER 5 gives 2 and sweeps chunks from x-2 to
				// x+2 and from z-2 to z+2.
				for (int x=ch.getX()-Math.round(POWER/2);x<=ch.getX()+Math.round(POWER/2);x++) {
					for (int z=ch.getZ()-Math.round(POWER/2);z<=ch.getZ()+Math.round(POWER/2);z++) {
						Chunk _ch = mob.getWorld().getChunkAt(x, z);
						for (Entity _e : _ch.getEntities()) {
							if (_e instanceof Item) {
								_e.remove();
							}
						}
					}
				}
			}
			// Kill the collided entity
			mob.remove();
		}
	}
}
