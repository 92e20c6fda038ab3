// Stand-in for Bukkit's EntityType: the types the plugin names and a few more, each with its class.
package org.bukkit.entity;

public enum EntityType {
	PIG(LivingEntity.class), COW(LivingEntity.class), SHEEP(LivingEntity.class), CREEPER(LivingEntity.class),
	CHICKEN(LivingEntity.class), HORSE(Horse.class), ZOMBIE(Zombie.class), PIG_ZOMBIE(PigZombie.class),
	SKELETON(Skeleton.class), SPIDER(Spider.class), CAVE_SPIDER(Spider.class), PRIMED_TNT(TNTPrimed.class),
	DROPPED_ITEM(Item.class), PLAYER(Player.class);

	private final Class<? extends Entity> entityClass;

	EntityType(Class<? extends Entity> entityClass) {
		this.entityClass = entityClass;
	}

	public Class<? extends Entity> getEntityClass() {
		return entityClass;
	}

	public boolean isAlive() {
		return LivingEntity.class.isAssignableFrom(entityClass);
	}
}
