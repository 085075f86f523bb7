// Stand-in for the Bukkit 1.5.2 server.
package org.bukkit.craftbukkit.v1_5_R2.entity;

import net.minecraft.server.v1_5_R2.EntityCreature;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_5_R2.CraftServer;
import org.bukkit.entity.EntityType;

/**
 * Makes its own EntityCreature handle from itself, where CraftBukkit wraps the handle the server
 * passes in.
 */
public class CraftCreature extends CraftLivingEntity {
	private final EntityCreature handle = new EntityCreature(this);

	protected CraftCreature(CraftServer server, EntityType type, Location location) { super(server, type, location); }

	public EntityCreature getHandle() { return handle; }
}
