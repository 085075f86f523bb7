// Stand-in for the Bukkit 1.5.2 server.
package org.bukkit.craftbukkit.v1_5_R2.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_5_R2.CraftServer;
import org.bukkit.craftbukkit.v1_5_R2.CraftWorld;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.util.Vector;

/**
 * Keeps the given Location object and returns that same object, where CraftBukkit builds a new one
 * per call; teleport always returns true, even for a dead entity.
 */
public abstract class CraftEntity implements Entity {
	protected final CraftServer server;
	private final int id;
	private final UUID uuid = UUID.randomUUID();
	private final EntityType type;
	private Location location;
	private Vector velocity;
	protected boolean dead;

	protected CraftEntity(CraftServer server, EntityType type, Location location) {
		this.server = server;
		this.type = type;
		this.location = location;
		id = server.nextEntityId();
		((CraftWorld) location.getWorld()).entities.add(this);
	}

	public int getEntityId() { return id; }

	/** How the console names it. */
	public String label() { return type + " " + id; }

	public Location getLocation() { return location; }

	public World getWorld() { return location.getWorld(); }

	public boolean teleport(Location to) {
		location = to;
		return true;
	}

	public boolean isDead() { return dead; }

	public void remove() {
		dead = true;
		((CraftWorld) getWorld()).entities.remove(this);
	}

	public UUID getUniqueId() { return uuid; }

	public EntityType getType() { return type; }

	public void setVelocity(Vector velocity) { this.velocity = velocity; }

	public String toString() { return label() + " at " + location + (velocity == null ? "" : " velocity " + velocity); }
}
