// Stand-in for the Bukkit 1.5.2 server: an entity with health, which dies at 0.
package org.bukkit.craftbukkit.v1_5_R2.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_5_R2.CraftServer;
import org.bukkit.entity.*;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;

/**
 * Health starts at 20 and setHealth takes any value, where CraftBukkit throws for values outside 0
 * to the maximum; potion effects are only stored, and launchProjectile always makes an arrow,
 * whatever class is asked.
 */
public class CraftLivingEntity extends CraftEntity implements LivingEntity {
	private int health = 20;
	private String customName;
	private boolean customNameVisible;
	private final List<PotionEffect> effects = new ArrayList<PotionEffect>();
	private final EntityEquipment equipment = new EntityEquipment();

	protected CraftLivingEntity(CraftServer server, EntityType type, Location location) { super(server, type, location); }

	public int getHealth() { return health; }

	public void setHealth(int health) { this.health = health; }

	public void damage(int amount, Entity source) {
		if (dead || server.callEvent(new EntityDamageByEntityEvent(source, this)).isCancelled()) return;
		health = Math.max(0, health - amount);
		if (health == 0) die();
	}

	/** Fires EntityDeathEvent with what it drops, then takes it out of the world. */
	public void die() {
		health = 0;
		dead = true;
		server.print(label() + " died");
		List<ItemStack> drops = server.callEvent(new EntityDeathEvent(this, drops())).getDrops();
		if (!drops.isEmpty()) server.print(label() + " dropped " + drops);
		afterDeath();
	}

	protected List<ItemStack> drops() { return new ArrayList<ItemStack>(); }

	protected void afterDeath() { remove(); }

	public boolean addPotionEffect(PotionEffect effect) { return effects.add(effect); }

	public <T extends Projectile> T launchProjectile(Class<? extends T> projectile) { return projectile.cast(new CraftArrow(server, getLocation(), this)); }

	public void setCustomName(String name) { customName = name; }

	public void setCustomNameVisible(boolean visible) { customNameVisible = visible; }

	public EntityEquipment getEquipment() { return equipment; }

	public String toString() {
		return super.toString() + (customName == null ? "" : " named \"" + customName + "\""
				+ (customNameVisible ? "" : " (hidden)")) + " health " + health + (effects.isEmpty() ? "" : " effects " + effects);
	}
}
