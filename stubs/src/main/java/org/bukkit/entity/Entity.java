// Stand-in for Bukkit's Entity, with the stand-in world's physics for one tick.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.util.Vector;

public class Entity {

	private static int lastId;
	private final int id = ++lastId;
	private final UUID uuid = UUID.randomUUID();
	private EntityType type;
	private Location location;
	private Vector velocity = new Vector();
	private float fallDistance;
	private int fireTicks;
	private Entity passenger;

	/** Called by the world that adds this entity. */
	public void place(EntityType type, Location location) {
		this.type = type;
		this.location = location;
	}

	public int getEntityId() { return id; }
	public UUID getUniqueId() { return uuid; }
	public EntityType getType() { return type; }
	public World getWorld() { return location.getWorld(); }
	public Location getLocation() { return location.clone(); }
	public void teleport(Location location) { this.location = location.clone(); }
	/**
	 * Returns the live vector, so changing it moves the entity. Bukkit returns a new copy on each
	 * call.
	 */
	public Vector getVelocity() { return velocity; }
	public void setVelocity(Vector velocity) { this.velocity = velocity; }
	public float getFallDistance() { return fallDistance; }
	public void setFallDistance(float fallDistance) { this.fallDistance = fallDistance; }
	public void setFireTicks(int fireTicks) { this.fireTicks = fireTicks; }
	public Entity getPassenger() { return passenger; }

	public boolean setPassenger(Entity passenger) {
		this.passenger = passenger;
		return true;
	}

	public void remove() {
		// Removes the entity at once, whereas Bukkit marks it dead and takes it out of the world
		// later.
		if (getWorld().getEntities().remove(this)) {
			System.out.println(this + " removed");
		}
	}

	/** Moves by the velocity under gravity and drag; landing and burning deal damage. */
	public void tick() {
		double y = location.getY();
		location.add(velocity.getX(), velocity.getY(), velocity.getZ());
		if (location.getY() > 64) {
			fallDistance += Math.max(0, y - location.getY());
			velocity.setY(velocity.getY() - 0.08).multiply(0.98);
		} else {
			location.setY(64);
			velocity = new Vector();
			if (this instanceof LivingEntity && fallDistance + Math.max(0, y - 64) > 3) {
				getWorld().damage(this, DamageCause.FALL);
			}
			fallDistance = 0;
		}
		if (fireTicks > 0 && fireTicks-- % 20 == 0) {
			getWorld().damage(this, DamageCause.FIRE_TICK);
		}
	}

	@Override
	public String toString() {
		return type + " " + id;
	}
}
