// Stand-in for Bukkit's LivingEntity; plain living types (PIG, COW, ...) are made as this class.
package org.bukkit.entity;

public class LivingEntity extends Entity {
}
