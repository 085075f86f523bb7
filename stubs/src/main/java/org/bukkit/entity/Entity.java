// Stand-in for the Bukkit 1.5.2 server.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

public interface Entity {
	Location getLocation();

	World getWorld();

	boolean teleport(Location location);

	boolean isDead();

	void remove();

	UUID getUniqueId();

	EntityType getType();

	void setVelocity(Vector velocity);
}
