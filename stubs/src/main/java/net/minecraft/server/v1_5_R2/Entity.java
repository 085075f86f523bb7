// Stand-in for the Bukkit 1.5.2 server.
package net.minecraft.server.v1_5_R2;

import org.bukkit.craftbukkit.v1_5_R2.entity.CraftEntity;

public class Entity {
	private final CraftEntity bukkitEntity;

	/**
	 * Server's takes a World instead.
	 */
	public Entity(CraftEntity bukkitEntity) { this.bukkitEntity = bukkitEntity; }

	public CraftEntity getBukkitEntity() { return bukkitEntity; }
}
