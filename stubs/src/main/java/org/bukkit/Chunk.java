// Stand-in for Bukkit's Chunk: a 16 by 16 block column of the world.
package org.bukkit;

import org.bukkit.entity.Entity;

public class Chunk {

	private final World world;
	private final int x, z;

	public Chunk(World world, int x, int z) {
		this.world = world;
		this.x = x;
		this.z = z;
	}

	public int getX() { return x; }
	public int getZ() { return z; }

	public Entity[] getEntities() {
		return world.getEntities().stream().filter(e -> {
			Chunk chunk = world.getChunkAt(e.getLocation());
			return chunk.x == x && chunk.z == z;
		}).toArray(Entity[]::new);
	}
}
