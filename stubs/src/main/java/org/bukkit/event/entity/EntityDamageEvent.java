// Stand-in for the Bukkit 1.5.2 server.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityDamageEvent extends EntityEvent {
	public EntityDamageEvent(Entity damagee) { super(damagee); }
}
