// Stand-in for the Bukkit 1.5.2 server.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.Event;

public abstract class EntityEvent extends Event {
	protected final Entity entity;

	protected EntityEvent(Entity entity) { this.entity = entity; }

	public Entity getEntity() { return entity; }

	public EntityType getEntityType() { return entity.getType(); }
}
