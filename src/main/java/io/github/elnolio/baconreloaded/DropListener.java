/*
 * Reacts when a player drops the configured item: based on the player's mode in TBmodes and a
 * matching permission, it spawns the configured entity in front of them and adds it to the shared
 * hoverpigs collection, which ImpactListener detonates on damage. getEntity turns the Entity
 * config string into a spawned mob, building variants and rider stacks by hand. Mode 0 places the
 * mob, mode 1 launches it along the view direction, and mode 2 schedules a per-tick task steering
 * it toward the player's stored target. Lacking the permission clears the mode, and the dropped
 * item is consumed only while a mode remains.
 */
package io.github.elnolio.baconreloaded;

import java.util.Random;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Horse;
import org.bukkit.entity.PigZombie;
import org.bukkit.entity.Player;
import org.bukkit.entity.Skeleton;
import org.bukkit.entity.Spider;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.entity.Zombie;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.util.Vector;

public class DropListener implements Listener {

	private TacticalBacon plugin;

	public DropListener(TacticalBacon plugin) {
		this.plugin = plugin;
	}

	/**
	 * Matches the Entity value case-insensitively against the special names first; any other value
	 * goes to EntityType.valueOf, which needs an exact constant name and throws
	 * IllegalArgumentException otherwise. The player argument is not read. Each branch spawns
	 * here, so the entity is already in the world when the caller receives it.
	 */
	public Entity getEntity(World world, Player player, Location loc) {
		final String ENTITY = this.plugin.getConfig().getString("Entity");

		if (ENTITY.equalsIgnoreCase("UNDEAD_HORSE")) {
			Horse mob = (Horse) world.spawnEntity(loc, EntityType.HORSE);
			mob.setVariant(Horse.Variant.UNDEAD_HORSE);
			return mob;
		} else if (ENTITY.equalsIgnoreCase("SKELETON_HORSE")) {
			Horse mob = (Horse) world.spawnEntity(loc, EntityType.HORSE);
			mob.setVariant(Horse.Variant.SKELETON_HORSE);
			return mob;
		} else if (ENTITY.equalsIgnoreCase("MULE")) {
			Horse mob = (Horse) world.spawnEntity(loc, EntityType.HORSE);
			mob.setVariant(Horse.Variant.MULE);
			return mob;
		} else if (ENTITY.equalsIgnoreCase("DONKEY")) {
			Horse mob = (Horse) world.spawnEntity(loc, EntityType.HORSE);
			mob.setVariant(Horse.Variant.DONKEY);
			return mob;
		} else if (ENTITY.equalsIgnoreCase("ZOMBIE_VILLAGER")) {
			Zombie mob = (Zombie) world.spawnEntity(loc, EntityType.ZOMBIE);
			mob.setVillager(true);
			return mob;
		} else if (ENTITY.equalsIgnoreCase("WITHER_SKELETON")) {
			Skeleton mob = (Skeleton) world.spawnEntity(loc, EntityType.SKELETON);
			mob.setSkeletonType(Skeleton.SkeletonType.WITHER);
			return mob;
		} else if (ENTITY.equalsIgnoreCase("SPIDER_JOCKEY")) {
			Spider mob = (Spider) world.spawnEntity(loc, EntityType.SPIDER);
			Entity passenger = world.spawnEntity(loc, EntityType.SKELETON);
			mob.setPassenger(passenger);
			return mob;
		} else if (ENTITY.equalsIgnoreCase("CHICKEN_JOCKEY")) {
			Entity mob = world.spawnEntity(loc, EntityType.CHICKEN);
			// Picks one of three baby riders with equal odds; nextInt(3) returns only 0 to 2, so
			// the default branch is never reached.
			switch (new Random().nextInt(3)) {
			case 0:
				PigZombie pigZombie = (PigZombie) world.spawnEntity(loc, EntityType.PIG_ZOMBIE);
				pigZombie.setBaby(true);
				mob.setPassenger(pigZombie);
				break;
			case 1:
				Zombie zombie = (Zombie) world.spawnEntity(loc, EntityType.ZOMBIE);
				zombie.setBaby(true);
				mob.setPassenger(zombie);
				break;
			case 2:
				Zombie villagerZombie = (Zombie) world.spawnEntity(loc, EntityType.ZOMBIE);
				villagerZombie.setBaby(true);
				villagerZombie.setVillager(true);
				mob.setPassenger(villagerZombie);
				break;
			default:
			}
			return mob;
		} else if (ENTITY.equalsIgnoreCase("BABY_JOCKEY") || ENTITY.equalsIgnoreCase("BAE")) {
			Spider mob = (Spider) world.spawnEntity(loc, EntityType.CAVE_SPIDER);
			switch (new Random().nextInt(3)) {
			case 0:
				PigZombie pigZombie = (PigZombie) world.spawnEntity(loc, EntityType.PIG_ZOMBIE);
				pigZombie.setBaby(true);
				mob.setPassenger(pigZombie);
				break;
			case 1:
				Zombie zombie = (Zombie) world.spawnEntity(loc, EntityType.ZOMBIE);
				zombie.setBaby(true);
				mob.setPassenger(zombie);
				break;
			case 2:
				Zombie villagerZombie = (Zombie) world.spawnEntity(loc, EntityType.ZOMBIE);
				villagerZombie.setBaby(true);
				villagerZombie.setVillager(true);
				mob.setPassenger(villagerZombie);
				break;
			default:
			}
			return mob;
		} else if (ENTITY.equalsIgnoreCase("REVERSE_JOCKEY")) {
			// Unlike the jockeys above, the spider is the passenger and the returned mob is its
			// mount, so the caller launches or steers the bottom entity. The baby check keeps that
			// mount adult.
			Entity mob = null;
			Spider spider = (Spider) world.spawnEntity(loc, EntityType.SPIDER);
			switch (new Random().nextInt(3)) {
			case 0:
				PigZombie pigZombie = (PigZombie) world.spawnEntity(loc, EntityType.PIG_ZOMBIE);
				pigZombie.setPassenger(spider);
				if (pigZombie.isBaby()) pigZombie.setBaby(false);
				mob = pigZombie;
				break;
			case 1:
				Zombie zombie = (Zombie) world.spawnEntity(loc, EntityType.ZOMBIE);
				zombie.setPassenger(spider);
				if (zombie.isBaby()) zombie.setBaby(false);
				mob = zombie;
				break;
			case 2:
				Entity skeleton = world.spawnEntity(loc, EntityType.SKELETON);
				skeleton.setPassenger(spider);
				mob = skeleton;
				break;
			default:
			}
			return mob;
		} else if (ENTITY.equalsIgnoreCase("TNT")) {
			TNTPrimed mob = (TNTPrimed) world.spawnEntity(loc, EntityType.PRIMED_TNT);
			// At the normal 20 ticks per second this gives two seconds before the TNT explodes.
			mob.setFuseTicks(40);
			return mob;
		} else {
			return world.spawnEntity(loc, EntityType.valueOf(ENTITY));
		}
	}

	@EventHandler
	public void onPlayerDropItem(PlayerDropItemEvent event) {
		// Variables
		final int ITEM = this.plugin.getConfig().getInt("Item");

		// Listen for player dropping the item
		if (event.getItemDrop().getItemStack().getTypeId() == ITEM) {
			final Player player = event.getPlayer();
			final World world = player.getWorld();
			final Location ploc = player.getLocation();
			// Adding 90 degrees turns yaw into an angle whose cos and sin give the facing
			// direction on X and Z; yaw 0 becomes 90°, so cos is 0 and sin is 1 and the offset
			// lies along +Z. Pitch is negated so looking up yields a positive angle.
			final double pyaw = Math.toRadians((ploc.getYaw() + 90) % 360);
			final double ppitch = Math.toRadians(ploc.getPitch() * -1);
			// Spawn an entity that matches the user's permissions and drop current TB mode
			if (this.plugin.TBmodes.containsKey(player)) {
				switch (this.plugin.TBmodes.get(player)) {
				case 0:
					if (player.hasPermission("bacon.hamgrenade")) {
						// Two blocks ahead and one block up keeps the mob clear of the player; it
						// waits there until something damages it.
						final Location loc = player.getLocation().add(2 * Math.cos(pyaw), 1, 2 * Math.sin(pyaw));
						Entity hgmob = getEntity(world, player, loc);
						this.plugin.hoverpigs.add(hgmob);
						player.sendMessage("Fire in the hole!");
					} else {
						this.plugin.TBmodes.remove(player);
					}
					break;
				case 1:
					if (player.hasPermission("bacon.pigapault")) {
						final Location loc = player.getLocation().add(Math.cos(pyaw), 1, Math.sin(pyaw));
						Entity ppmob = getEntity(world, player, loc);
						this.plugin.hoverpigs.add(ppmob);
						final Vector pvec = new Vector();
						// The horizontal factor cos(p - π/4) - 1.42p/π shrinks as pitch rises: at
						// level aim p = 0 it is about 0.707 against a vertical part of 0, and
						// straight up p = π/2 it is 0.707 - 0.71, about 0, so the throw is nearly
						// vertical. Normalising then fixes the speed at 3 whatever the angle.
						pvec.setX(Math.cos(pyaw) * (Math.cos(ppitch-(Math.PI*0.25))-(1.42*ppitch)/Math.PI));
						pvec.setZ(Math.sin(pyaw) * (Math.cos(ppitch-(Math.PI*0.25))-(1.42*ppitch)/Math.PI));
						pvec.setY(Math.sin(ppitch));
						pvec.normalize().multiply(3);
						ppmob.setVelocity(pvec);
						// A large fall distance makes the landing cause fall damage, which
						// ImpactListener takes as the impact.
						ppmob.setFallDistance(50);
						player.sendMessage("Pig's away!");
					} else {
						this.plugin.TBmodes.remove(player);
					}
					break;
				case 2:
					if (player.hasPermission("bacon.hamahock")) {
						final Location loc = player.getLocation().add(2 * Math.cos(pyaw), 2, 2 * Math.sin(pyaw));
						Entity hhmob = getEntity(world, player, loc);
						this.plugin.hoverpigs.add(hhmob);
						// The task below unboxes this value to an int entity id, so the player
						// needs a TBtargets entry before firing.
						this.plugin.TBtargetsbypig.put(hhmob, this.plugin.TBtargets.get(player));
						// Runs every tick, starting one tick from now. It only steers while the
						// target is online, and ends once the mob is no longer a living entity in this world.
						final int[] hhtask = new int[1];
						// The one-element array lets the anonymous Runnable read its own task id,
						// which exists only after scheduling returns.
						hhtask[0] = this.plugin.getServer().getScheduler().scheduleSyncRepeatingTask(this.plugin, new Runnable() {
							@Override
							public void run() {
								if (!world.getLivingEntities().contains(hhmob)) {
									plugin.getServer().getScheduler().cancelTask(hhtask[0]);
									plugin.TBtargetsbypig.remove(hhmob);
									return;
								}
								UUID targetId = null;
								boolean targetOnline = false;
								int targetEntityId = plugin.TBtargetsbypig.get(hhmob);
								// The target is matched by runtime entity id, so every online
								// player is scanned; the UUID is kept only to fetch that player
								// again below.
								for (Player onlinePlayer : plugin.getServer().getOnlinePlayers()) {
									if (onlinePlayer.getEntityId() == targetEntityId) {
										targetOnline = true;
										targetId = onlinePlayer.getUniqueId();
									}
								}
								if (targetOnline) {
									final Vector pvec = new Vector();
									// Aims at the target's block coordinates from the mob's exact
									// position, so the vector points at the corner of the block
									// the player stands in.
									pvec.setX(plugin.getServer().getPlayer(targetId).getLocation().getBlockX() - hhmob.getLocation().getX());
									pvec.setZ(plugin.getServer().getPlayer(targetId).getLocation().getBlockZ() - hhmob.getLocation().getZ());
									pvec.setY(plugin.getServer().getPlayer(targetId).getLocation().getBlockY() - hhmob.getLocation().getY());
									// Within one block the mob is set burning for 20 ticks instead
									// of moved, and the fire damage it then takes is what
									// ImpactListener treats as the hit. Farther away it is pushed
									// at 1.25 blocks per tick toward the target.
									if (pvec.length() <= 1) {
										hhmob.setFireTicks(20);
									} else {
										hhmob.setVelocity(pvec.normalize().multiply(1.25));
										// Refreshed every tick so that hitting the ground along
										// the way also deals damage and triggers the explosion.
										hhmob.setFallDistance(20);
									}
								}
							}
						}, 1, 1);
						player.sendMessage("Meat-seeking missile go!");
					} else {
						this.plugin.TBmodes.remove(player);
					}
					break;
				default:
				}
			}
			// Remove the dropped item if TBmodes contains the player
			if (this.plugin.TBmodes.containsKey(player)) {
				event.getItemDrop().remove();
			}
		}
	}
}
