// Stand-in for Bukkit's EntityDamageEvent: an entity took damage.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityDamageEvent {

	public enum DamageCause { ENTITY_ATTACK, FALL, FIRE_TICK, BLOCK_EXPLOSION }

	private final Entity entity;
	private final DamageCause cause;

	public EntityDamageEvent(Entity entity, DamageCause cause) {
		this.entity = entity;
		this.cause = cause;
	}

	public Entity getEntity() { return entity; }
	public DamageCause getCause() { return cause; }
}
