// Stand-in for Bukkit's Horse and its variants.
package org.bukkit.entity;

public class Horse extends LivingEntity {

	public enum Variant { HORSE, DONKEY, MULE, UNDEAD_HORSE, SKELETON_HORSE }

	private Variant variant = Variant.HORSE;

	public Variant getVariant() { return variant; }
	public void setVariant(Variant variant) { this.variant = variant; }
}
