// Stand-in for the Bukkit 1.5.2 server.
package org.bukkit.entity;

public enum EntityType {
	ARROW, PLAYER, VILLAGER, ZOMBIE;

	/**
	 * This gives the constant name; Bukkit gives names like Zombie, and null for PLAYER.
	 */
	public String getName() { return name(); }
}
