// Stand-in for the Bukkit 1.5.2 server.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

/**
 * Carries no damage amount or cause, unlike Bukkit's event.
 */
public class EntityDamageByEntityEvent extends EntityDamageEvent {
	private final Entity damager;

	public EntityDamageByEntityEvent(Entity damager, Entity damagee) {
		super(damagee);
		this.damager = damager;
	}

	public Entity getDamager() { return damager; }
}
