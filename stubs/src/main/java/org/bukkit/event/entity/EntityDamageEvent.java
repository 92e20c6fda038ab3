// Stand-in for Bukkit's EntityDamageEvent: an entity took damage.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityDamageEvent {

	public enum DamageCause { ENTITY_ATTACK, FALL, FIRE_TICK, BLOCK_EXPLOSION }

	private final Entity entity;

	public EntityDamageEvent(Entity entity) {
		this.entity = entity;
	}

	public Entity getEntity() { return entity; }
}
