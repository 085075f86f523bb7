// Stand-in for the Bukkit 1.5.2 server.
package org.bukkit.entity;

import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;

public interface LivingEntity extends Entity {
	int getHealth();

	void setHealth(int health);

	/** Fires EntityDamageByEntityEvent and, unless it is cancelled, takes the health; at 0 the entity dies. */
	void damage(int amount, Entity source);

	boolean addPotionEffect(PotionEffect effect);

	<T extends Projectile> T launchProjectile(Class<? extends T> projectile);

	void setCustomName(String name);

	void setCustomNameVisible(boolean visible);

	EntityEquipment getEquipment();
}
