// Stand-in for Bukkit's Spider, made for SPIDER and CAVE_SPIDER.
package org.bukkit.entity;

public class Spider extends LivingEntity {
}
