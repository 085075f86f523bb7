// Stand-in for the Bukkit 1.5.2 server.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

/**
 * Keeps a fixed target and no reason, where Bukkit's event lets listeners change the target.
 */
public class EntityTargetEvent extends EntityEvent {
	private final Entity target;

	public EntityTargetEvent(Entity entity, Entity target) {
		super(entity);
		this.target = target;
	}

	public Entity getTarget() { return target; }
}
