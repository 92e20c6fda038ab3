// Stand-in for Bukkit's World: one flat world, ground at y 64, that prints what it does.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;

public class World {

	private final List<Entity> entities = new ArrayList<Entity>();

	public Entity spawnEntity(Location loc, EntityType type) {
		try {
			return add(type.getEntityClass().newInstance(), type, loc);
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("Cannot spawn " + type, e);
		}
	}

	public Entity add(Entity entity, EntityType type, Location loc) {
		entity.place(type, loc.clone());
		entities.add(entity);
		System.out.println("spawned " + entity + " at " + loc);
		return entity;
	}

	/** The world's own list: removing an entity takes it out. */
	public List<Entity> getEntities() {
		// Bukkit returns a new list on each call, so removing from that list leaves the world
		// unchanged.
		return entities;
	}

	public List<LivingEntity> getLivingEntities() {
		return entities.stream().filter(e -> e instanceof LivingEntity).map(e -> (LivingEntity) e).collect(Collectors.toList());
	}

	public Chunk getChunkAt(Location loc) {
		return getChunkAt(loc.getBlockX() >> 4, loc.getBlockZ() >> 4);
	}

	public Chunk getChunkAt(int x, int z) {
		return new Chunk(this, x, z);
	}

	public boolean createExplosion(Location loc, float power) {
		System.out.println("explosion " + power + " at " + loc);
		for (Entity e : new ArrayList<Entity>(entities)) {
			if (e.getLocation().distance(loc) <= 2 * power) {
				damage(e, DamageCause.BLOCK_EXPLOSION);
			}
		}
		return true;
	}

	public void damage(Entity entity, DamageCause cause) {
		System.out.println(entity + " damaged (" + cause + ")");
		Bukkit.getServer().getPluginManager().callEvent(new EntityDamageEvent(entity));
	}

	public void tick() {
		for (Entity e : new ArrayList<Entity>(entities)) {
			if (!(e instanceof Player) && entities.contains(e)) {
				e.tick();
			}
		}
	}
}
