// Stand-in for Bukkit's Skeleton and its types.
package org.bukkit.entity;

public class Skeleton extends LivingEntity {

	public enum SkeletonType { NORMAL, WITHER }

	private SkeletonType skeletonType = SkeletonType.NORMAL;

	public SkeletonType getSkeletonType() { return skeletonType; }
	public void setSkeletonType(SkeletonType skeletonType) { this.skeletonType = skeletonType; }
}
